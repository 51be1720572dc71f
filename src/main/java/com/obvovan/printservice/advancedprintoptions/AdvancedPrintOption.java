package com.obvovan.printservice.advancedprintoptions;

/**
 * 印刷オプションのクラス<br>
 * エントリー毎のオプション名称・設定値の保持
 */
class AdvancedPrintOption {

    /**
     * The name is fixed at construction, while value, code and enabled can change afterwards
     * through the setters.
     */
    public final String name;
    public String value;
    public int code;
    public boolean enabled;

    /**
     * コンストラクタ
     *
     * @param name  オプション名称
     * @param value 設定値
     * @param code  コード
     */
    public AdvancedPrintOption(String name, String value, int code) {
        this.name = name;
        this.value = value;
        this.code = code;
        // New options start enabled. The adapter draws disabled ones in light gray and reports
        // them as not selectable.
        this.enabled = true;
    }

    /**
     * 印刷オプション設定値を取得
     *
     * @return 設定値
     */
    public String getValue() {
        return value;
    }

    /**
     * 印刷オプション名称を取得
     *
     * @return 名称
     */
    public String getName() {
        return name;
    }

    /**
     * コードを返します。
     *
     * @return コード
     */
    public int getCode() {
        return code;
    }

    /**
     * 有効・無効を取得します。
     *
     * @return true: 有効 false: 無効
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 印刷オプション設定値を設定
     *
     * @param value 設定値
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 表示の有効・無効を設定します。
     *
     * @param enabled true: 有効 false: 無効
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * コードを設定します。
     *
     * @param code コード
     */
    public void setCode(int code) {
        this.code = code;
    }
}
