package com.ralratra.sdui.internal.comps.palette

/**
 * A palette of colors that map color names to their hex equivalents.
 */
internal object ColorPalette {
    /**
     * Insertion order is kept, and lookups must match a key exactly, including its case and its
     * hyphen or underscore.
     */
    @JvmField
    val COLORS = LinkedHashMap<String, String>(32).apply {
        put("primary", "#247BA0")
        put("primary-dark", "#151E3F")
        put("secondary", "#ECA400")
        put("secondary-dark", "#CC5803")
        put("tertiary", "#F7DD72")
        put("ui_80", "#2C2D36")
        put("ui_70", "#484953")
        put("ui_60", "#5F606B")
        put("ui_40", "#94949E")
        put("ui_25", "#BABAC1")
        put("ui_10", "#DEDEE2")
        put("ui_03", "#F7F7F8")
        put("white", "#FFFFFF")
        put("system-red", "#EB5757")
        put("system-green", "#6FCF97")
        put("system-yellow", "#F2C94C")
        put("black", "#000000")
        put("pact-purple", "#484EAA")
        // Maps to the same hex as "primary", so both names render identically.
        put("primary_2", "#247BA0")
    }

    /**
     * Finds the hex equivalent of a color name.
     *
     * @param colorName The name of the color to find.
     *
     * @return The hex equivalent of the color name, or null if the color name does not exist in the palette.
     */
    fun findColor(colorName: String): String? = COLORS[colorName]
}
