/*
 * Joins two strings with +, so a null argument becomes the text "null".
 */
package com.ralratra.sdui.internal.comps.model;

public final class StringConcat {

    public static String concat(String x, String y) {
        return x + y;
    }
}
