/*
 * Wraps text in a new StringBuilder; a null string appends the text "null".
 */
package com.ralratra.sdui.internal.comps.anal;

public final class StringBuilders {

    public static StringBuilder startBuilder(String text) {
        return new StringBuilder().append(text);
    }
}
