/*
 * Holds one template variable replacement: a target chosen by variable name or by index, the
 * replacement text and its encoding. Each public constructor sets type along with the matching
 * field, so type tells which of name or index applies. The charset helper turns the encoding into
 * a Java Charset, and the companion Parceler moves the fields through an Android Parcel in a fixed
 * order.
 */
package com.obvovan.sdk.lmprinter

import android.os.Parcel
import android.os.Parcelable
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import kotlinx.android.parcel.Parceler
import kotlinx.android.parcel.Parcelize

/**
 * 変数値置き換えクラス
 *
 */
@Parcelize
class TemplateObjectReplacer
/**
 * Leaves the defaults below in place and is the starting point the Parceler fills in field by
 * field.
 */
private constructor () : Parcelable {
    enum class Type {
        Name,
        Index
    }

    enum class Encode(val id: Int) {
        UTF_8(0),
        SHIFT_JIS(1),
        GB_18030_2000(2)
    }

    /**
     * 変数名とその値、および値のエンコードを使用してオブジェクトを初期化します。
     * @param name 変数名
     * @param value 変数値
     * @param encode エンコード
     */
    constructor(name: String, value: String, encode: Encode) : this() {
        type = Type.Name
        this.name = name
        this.value = value
        this.encode = encode
    }

    /**
     * 変数のインデックスとその値、および値のエンコードを使用してオブジェクトを初期化します。
     * @param index 変数インデックス
     * @param value 変数値
     * @param encode エンコード
     */
    constructor(index: Int, value: String, encode: Encode) : this() {
        type = Type.Index
        this.index = index
        this.value = value
        this.encode = encode
    }

    internal var type: Type = Type.Name
    internal var name: String = ""
    internal var index: Int = 0
    internal var value: String = ""
    internal var encode: Encode = Encode.UTF_8

    // Resolves SHIFT_JIS and GB_18030_2000 by charset name, and UTF-8 from the standard constants.
    internal fun charsetForEncode(): Charset {
        return when (encode) {
            Encode.UTF_8 -> StandardCharsets.UTF_8
            Encode.SHIFT_JIS -> Charset.forName("SJIS")
            Encode.GB_18030_2000 -> Charset.forName("GB18030")
        }
    }

    // These accessors only read the stored values and the resolved charset.
    @Suppress("FunctionName")
    fun getNameForDebug(): String {
        return name
    }

    @Suppress("FunctionName")
    fun getIndexForDebug(): Int {
        return index
    }

    @Suppress("FunctionName")
    fun getValueForDebug(): String {
        return value
    }

    @Suppress("FunctionName")
    fun getEncodeForDebug(): Encode {
        return encode
    }

    @Suppress("FunctionName")
    fun getTypeForDebug(): Type {
        return type
    }

    @Suppress("FunctionName")
    fun getCharsetForEncodeForDebug(): Charset {
        return charsetForEncode()
    }

    companion object : Parceler<TemplateObjectReplacer> {
        override fun TemplateObjectReplacer.write(parcel: Parcel, flags: Int) {
            // Enums are stored by ordinal, so reordering Type or Encode entries changes how
            // existing parcels are read, and this write order must match the read order in create.
            parcel.writeInt(type.ordinal)
            parcel.writeString(name)
            parcel.writeInt(index)
            parcel.writeString(value)
            parcel.writeInt(encode.ordinal)
        }

        override fun create(parcel: Parcel): TemplateObjectReplacer {
            val replacer = TemplateObjectReplacer()
            replacer.type = Type.values()[parcel.readInt()]
            // A null string read from the parcel falls back to empty.
            replacer.name = parcel.readString() ?: ""
            replacer.index = parcel.readInt()
            replacer.value = parcel.readString() ?: ""
            replacer.encode = Encode.values()[parcel.readInt()]
            return replacer
        }
    }
}
