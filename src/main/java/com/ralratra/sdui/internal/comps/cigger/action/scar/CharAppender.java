/*
 * Appends a string and then one character to the caller's builder, changing it in place, and
 * returns the builder's whole contents, not just the appended part.
 */
package com.ralratra.sdui.internal.comps.cigger.action.scar;

public final class CharAppender {

    public static String appendChar(StringBuilder builder, String what, char suffix) {
        return builder.append(what).append(suffix).toString();
    }
}
