/*
 * Default slider style that adds nothing to the subtitled slider style it inherits from.
 */
package com.ralratra.sdui.internal.comps.style

class DefaultSliderStyle : SubtitledSliderStyle()
