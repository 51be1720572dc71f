package com.obvovan.sdk.common.device;

/**
 * Paper and label sizes, each with its width and height in inches. Roll media ("By1m") are one
 * metre long. CustomTD stands for a user-defined label: createCustomMediaSize gives it a name and
 * a size, read through customName, customWidth and customHeight (inches); every other size keeps
 * those empty.
 */
public enum MediaSize {
    Undefined(0, 0),
    A3(mm(297), mm(420)),
    A4(mm(210), mm(297)),
    A5(mm(148), mm(210)),
    A6(mm(105), mm(148)),
    A7(mm(74), mm(105)),
    B4(mm(250), mm(353)),
    B5(mm(176), mm(250)),
    B6(mm(125), mm(176)),
    JISB4(mm(257), mm(364)),
    JISB5(mm(182), mm(257)),
    Letter(8.5, 11),
    Legal(8.5, 14),
    Ledger(11, 17),
    Index4x6(4, 6),
    PhotoL(3.5, 5),
    Photo2L(5, 7),
    Hagaki(mm(100), mm(148)),
    CDLabel(mm(120), mm(120)),
    Receipt2InBy1M(2, mm(1000)),
    Receipt2InA4(2, mm(297)),
    Receipt58MmBy1m(mm(58), mm(1000)),
    Receipt58MmA4(mm(58), mm(297)),
    Receipt102MmByA4(mm(102), mm(297)),
    Receipt102MmBy152Mm(mm(102), mm(152)),
    Receipt102MmBy102Mm(mm(102), mm(102)),
    Receipt102MmBy76Mm(mm(102), mm(76)),
    Receipt102MmBy50Mm(mm(102), mm(50)),
    Receipt102MmBy26Mm(mm(102), mm(26)),
    Receipt102MmBy1M(mm(102), mm(1000)),
    Receipt17MmBy54Mm(mm(17), mm(54)),
    Receipt29MmBy90mm(mm(29), mm(90)),
    Receipt29MmBy1m(mm(29), mm(1000)),
    Receipt38MmBy90Mm(mm(38), mm(90)),
    Receipt60MmBy86Mm(mm(60), mm(86)),
    Receipt62MmBy29mm(mm(62), mm(29)),
    Receipt62MmBy100Mm(mm(62), mm(100)),
    Receipt62MmBy1m(mm(62), mm(1000)),
    Receipt62MmBy1mRd(mm(62), mm(1000)),
    Receipt101MmBy152Mm(mm(101), mm(152)),
    Receipt103MmBy164Mm(mm(103), mm(164)),
    Receipt103MmBy1m(mm(103), mm(1000)),
    Receipt30MmBy30Mm(mm(30), mm(30)),
    Receipt39MmBy1M(mm(39), mm(1000)),
    Receipt40MmBy40Mm(mm(40), mm(40)),
    Receipt40MmBy50Mm(mm(40), mm(50)),
    Receipt40MmBy60Mm(mm(40), mm(60)),
    Receipt50MmBy30Mm(mm(50), mm(30)),
    Receipt50MmBy85Mm(mm(50), mm(85)),
    Receipt51MmBy26Mm(mm(51), mm(26)),
    Receipt55MmBy40Mm(mm(55), mm(40)),
    Receipt60MmBy60Mm(mm(60), mm(60)),
    Receipt60MmBy80Mm(mm(60), mm(80)),
    Receipt60MmBy92Mm(mm(60), mm(92)),
    Receipt60MmBy100Mm(mm(60), mm(100)),
    Receipt60MmBy1M(mm(60), mm(1000)),
    Receipt76MmBy26Mm(mm(76), mm(26)),
    Receipt76MmBy44Mm(mm(76), mm(44)),
    Receipt76MmBy1M(mm(76), mm(1000)),
    Receipt80MmBy1M(mm(80), mm(1000)),
    Receipt90MmBy1M(mm(90), mm(1000)),
    Receipt106MmBy1M(mm(106), mm(1000)),
    CustomTD(0, 0);

    /** Width and height in inches; for CustomTD see customWidth and customHeight. */
    public final double width;
    public final double height;

    public String customName;
    public double customWidth;
    public double customHeight;

    MediaSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    private static double mm(double millimetres) {
        return millimetres / 25.4;
    }

    /**
     * Gives CustomTD the named custom size; width and height are in thousandths of an inch (mils),
     * as Android's print attributes give them. For example 2000 x 3000 is 2 x 3 inches.
     */
    public static MediaSize createCustomMediaSize(String name, float widthMils, float heightMils) {
        CustomTD.customName = name;
        CustomTD.customWidth = widthMils / 1000.0;
        CustomTD.customHeight = heightMils / 1000.0;
        return CustomTD;
    }

    public static MediaSize createCustomMediaSize(String name, int widthMils, int heightMils) {
        return createCustomMediaSize(name, (float) widthMils, (float) heightMils);
    }
}
