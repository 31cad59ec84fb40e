// Stand-in for the LoopView wheel library's OnItemSelectedListener: only the members this SDK calls.
package com.weigan.loopview;

/** Told the index of the item the wheel settled on after the user moved it. */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
