package com.obvovan.pdfrasterizer;

public final class R {
    public static final class string {
        public static int app_name = 0x7f10001c;
    }
}
