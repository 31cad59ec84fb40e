package com.ralratra.sdui.internal.comps.screen

import kotlin.comparisons.compareValues

class PopupPriorityComparator : Comparator<PopupEntry> {

    /**
     * Lower priority values sort first; compareValues orders a null before any value.
     */
    override fun compare(o1: PopupEntry, o2: PopupEntry): Int {
        return compareValues(o1.priority, o2.priority)
    }
}
