/*
 * Orders confirmation popups by ascending priority, so a lower priority value sorts earlier.
 */
package com.ralratra.sdui.internal.comps.screen

import kotlin.comparisons.compareValues

class PopupPriorityComparator : Comparator<ActionConfirmationPopup> {

    override fun compare(o1: ActionConfirmationPopup, o2: ActionConfirmationPopup): Int {
        return compareValues(o1.priority, o2.priority)
    }
}
