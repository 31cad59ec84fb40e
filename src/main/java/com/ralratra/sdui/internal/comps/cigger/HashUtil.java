/*
 * Mixes a string's hash with a base and a multiplier: "a" (hash 97) with base 1 and multiplier 31
 * gives (97 + 1) * 31 = 3038, and int overflow wraps silently.
 */
package com.ralratra.sdui.internal.comps.cigger;

public final class HashUtil {

    public static int hashCombine(String str, int base, int multiplier) {
        return (str.hashCode() + base) * multiplier;
    }
}
