/*
 * A string is blank when it is null, empty, or made only of characters that trim removes (those up
 * to and including the space character).
 */
package com.obvovan.bflog.utils;

public final class StringUtils {
    public static Boolean isBlank(String str) {
        if(str == null || str.trim().length() == 0) return true;
        else return false;
    }
}
