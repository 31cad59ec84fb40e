/*
 * Lists the font keys that FontLoader.resolveFontKey accepts, each written as family_style_weight
 * in lowercase with no spaces, and names the fallback key for anything not listed. resolveFontKey
 * lowercases its inputs, strips their spaces, builds the key and checks it against this set. A
 * listed key becomes the asset path fonts/<key>.otf, and an unlisted one yields DEFAULT_FONT. The
 * set is a mutable var, so a change affects the next resolution, but FontLoader caches Typefaces
 * by input key, so inputs it has already loaded are not resolved again.
 */
package com.ralratra.sdui.internal.util

/**
 * Registry of available fonts for efficient lookup.
 * Uses HashSet for fast contains() checks.
 */
internal object FontFamilyRegistry {

    /**
     * Set of available fonts in the format: family_style_weight (all lowercase)
     * Example: sofiapro_normal_regular, helvetica_italic_bold
     */
    var availableFonts: HashSet<String> = HashSet<String>(128).apply {
        // Sofia Pro - Normal
        add("sofiapro_normal_ultralight")
        // Example: family "Sofia Pro", style "Normal" and weight "Extra Light" become
        // sofiapro_normal_extralight, which matches this entry.
        add("sofiapro_normal_extralight")
        add("sofiapro_normal_light")
        add("sofiapro_normal_regular")
        add("sofiapro_normal_medium")
        add("sofiapro_normal_semibold")
        add("sofiapro_normal_bold")
        add("sofiapro_normal_black")
        // Sofia Pro - Italic
        add("sofiapro_italic_ultralight")
        add("sofiapro_italic_extralight")
        add("sofiapro_italic_light")
        add("sofiapro_italic_regular")
        add("sofiapro_italic_medium")
        add("sofiapro_italic_semibold")
        add("sofiapro_italic_bold")
        add("sofiapro_italic_black")

        // helvetica - Normal
        add("helvetica_normal_light")
        // Helvetica has only light, regular and bold, so a request for helvetica_normal_medium
        // falls back to DEFAULT_FONT rather than to another Helvetica weight.
        add("helvetica_normal_regular")
        add("helvetica_normal_bold")
        // helvetica - Italic
        add("helvetica_italic_light")
        add("helvetica_italic_regular")
        add("helvetica_italic_bold")
        // Montserrat - Italic
        add("montserrat_italic_black")
        add("montserrat_italic_bold")
        add("montserrat_italic_extrabold")
        add("montserrat_italic_extralight")
        add("montserrat_italic_light")
        add("montserrat_italic_medium")
        add("montserrat_italic_regular")
        add("montserrat_italic_semibold")
        add("montserrat_italic_thin")
        // Montserrat - Normal
        add("montserrat_normal_black")
        add("montserrat_normal_bold")
        add("montserrat_normal_extrabold")
        add("montserrat_normal_extralight")
        add("montserrat_normal_light")
        add("montserrat_normal_medium")
        add("montserrat_normal_regular")
        add("montserrat_normal_semibold")
        add("montserrat_normal_thin")
        // SF Pro (inter) - Italic
        add("inter_italic_black")
        // resolveFontKey maps the family "SF Pro" to inter, so these entries serve SF Pro
        // requests.
        add("inter_italic_bold")
        add("inter_italic_extrabold")
        add("inter_italic_extralight")
        add("inter_italic_light")
        add("inter_italic_medium")
        add("inter_italic_regular")
        add("inter_italic_semibold")
        add("inter_italic_thin")
        // SF Pro (inter) - Normal
        add("inter_normal_black")
        add("inter_normal_bold")
        add("inter_normal_extrabold")
        add("inter_normal_extralight")
        add("inter_normal_light")
        add("inter_normal_medium")
        add("inter_normal_regular")
        add("inter_normal_semibold")
        add("inter_normal_thin")
        // Open Sans - Italic
        add("opensans_italic_bold")
        add("opensans_italic_extrabold")
        add("opensans_italic_light")
        add("opensans_italic_regular")
        add("opensans_italic_semibold")
        // Open Sans - Normal
        add("opensans_normal_bold")
        add("opensans_normal_extrabold")
        add("opensans_normal_light")
        add("opensans_normal_regular")
        add("opensans_normal_semibold")
        // Enter Sansman - Normal, Italic
        add("entsan_normal_regular")
        // Only the exact family string "Enter Sansman" maps to entsan; other spellings normalize
        // to entersansman, which is not listed.
        add("entsan_italic_regular")
        // Franklin Gothic Medium (optifranklingothic) - Normal, Italic
        add("optifranklingothic_normal_medium")
        // Only the exact family string "Franklin Gothic Medium" maps here; other spellings fall
        // back to DEFAULT_FONT.
        add("optifranklingothic_italic_medium")
        // Roboto - Italic
        add("roboto_italic_black")
        add("roboto_italic_bold")
        add("roboto_italic_light")
        add("roboto_italic_medium")
        add("roboto_italic_regular")
        add("roboto_italic_thin")
        // Roboto - Normal
        add("roboto_normal_black")
        add("roboto_normal_bold")
        add("roboto_normal_light")
        add("roboto_normal_medium")
        add("roboto_normal_regular")
        add("roboto_normal_thin")
        // Roboto Condensed - Italic, Normal
        add("robotocondensed_italic_bold")
        // No special mapping is needed here, because "Roboto Condensed" loses its space and is
        // lowercased to robotocondensed.
        add("robotocondensed_italic_light")
        add("robotocondensed_italic_regular")
        add("robotocondensed_normal_bold")
        add("robotocondensed_normal_light")
        add("robotocondensed_normal_regular")
    }

    /**
     * resolveFontKey returns this key without checking the set, so it must name a font with a
     * matching .otf asset.
     */
    const val DEFAULT_FONT = "sofiapro_normal_regular"
}
