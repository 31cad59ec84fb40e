// Stand-in for the Siren app-update checker's SirenAlertType: only the members this SDK calls.
package com.eggheadgames.siren;

/** How Siren reacts to an update of a given level (major, minor, patch or revision). */
public enum SirenAlertType {
    /** A dialog the user cannot dismiss, whose only button opens the store page. */
    FORCE,
    /** No dialog; the listener's onDetectNewVersionWithoutAlert is called instead. */
    NONE
}
