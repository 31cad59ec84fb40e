package com.ralratra.sdui.internal.util

import android.content.Context
import android.graphics.Typeface
import java.util.Locale

/**
 * Font loader that handles font resolution and caching.
 * Uses FontFamilyRegistry for availability checks and HashMap for Typeface cache.
 */
internal class FontLoader {

    /**
     * The cache lives in the companion, so it is shared process-wide and never evicted.
     */
    companion object TypefaceLoader {

        /**
         * The cache is keyed by the inputs after defaults, not by the resolved key. "SF Pro" and
         * "Inter" therefore get separate entries for the same file, and each unknown font gets its
         * own entry holding the default typeface.
         */
        private val typefaceCache = HashMap<String, Typeface>()

        /**
         * Load a Typeface for the given font parameters.
         *
         * @param fontFamilyInput The font family name (e.g., "SF Pro", "Helvetica")
         * @param fontStyleInput The font style (e.g., "normal", "italic")
         * @param fontWeightInput The font weight (e.g., "regular", "bold")
         * @param context Android context for asset loading
         * @return Typeface for the requested font, or default font if not available
         */
        fun loadTypeface(
            fontFamilyInput: String = "Sofia Pro",
            fontStyleInput: String = "normal",
            fontWeightInput: String = "regular",
            context: Context
        ): Typeface {
            // Handle empty inputs with defaults
            val fontFamily = if (fontFamilyInput.isEmpty()) "Sofia Pro" else fontFamilyInput
            // Only empty strings take the default. A blank " " becomes "" after space removal,
            // misses the registry and resolves to DEFAULT_FONT.
            val fontStyle = if (fontStyleInput.isEmpty()) "normal" else fontStyleInput
            val fontWeight = if (fontWeightInput.isEmpty()) "regular" else fontWeightInput

            // Cache key using the input values after defaults are applied
            val cacheKey = "${fontFamily}_${fontStyle}_${fontWeight}"
            
            // Check cache first
            typefaceCache[cacheKey]?.let { return it }
            
            // Resolve to availableFont key
            val fontKey = resolveFontKey(fontFamily, fontStyle, fontWeight)
            
            // Load from assets
            val assetPath = "fonts/${fontKey}.otf"
            // This throws if the asset is missing, and nothing is cached on failure.
            val typeface = Typeface.createFromAsset(context.assets, assetPath)
            // Cache it
            typefaceCache[cacheKey] = typeface
            
            return typeface
        }

        /**
         * Resolve input font parameters to an availableFont key.
         * - Normalize family: "SF Pro" → "inter"
         * - Remove spaces from style and weight
         * - Check against availableFonts
         * - Return default if not available
         */
        fun resolveFontKey(
            fontFamily: String,
            fontStyle: String,
            fontWeight: String
        ): String {
            // Normalize family name
            val normalizedFamily = when (fontFamily) {
                "SF Pro" -> "inter"           // SF Pro → inter font files
                "Enter Sansman" -> "entsan"
                "Franklin Gothic Medium" -> "optifranklingothic"
                else -> fontFamily.replace(" ", "").lowercase(Locale.US)
            }
            
            // Remove spaces and lowercase style/weight
            val normalizedStyle = fontStyle.replace(" ", "").lowercase(Locale.US)
            // Locale.US keeps lowercasing independent of the device locale, for example the
            // Turkish dotted and dotless i.
            val normalizedWeight = fontWeight.replace(" ", "").lowercase(Locale.US)
            
            // Build the key
            val fontKey = "${normalizedFamily}_${normalizedStyle}_${normalizedWeight}"
            
            // Check if available
            return if (fontKey in FontFamilyRegistry.availableFonts) {
                fontKey
            } else {
                // The fallback replaces the whole key. ("Helvetica", "Italic", "Semi Bold")
                // becomes "helvetica_italic_semibold", which is not listed, so the result is
                // "sofiapro_normal_regular".
                FontFamilyRegistry.DEFAULT_FONT
            }
        }
    }
    
}
