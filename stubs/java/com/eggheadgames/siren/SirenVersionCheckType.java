// Stand-in for the Siren app-update checker's SirenVersionCheckType: only the members this SDK calls.
package com.eggheadgames.siren;

/** When Siren checks the version document. */
public enum SirenVersionCheckType {
    /** Fetch and compare at once, on every checkVersion call. */
    IMMEDIATELY
}
