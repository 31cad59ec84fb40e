// Stand-in for the Siren app-update checker's ISirenListener: only the members this SDK calls.
package com.eggheadgames.siren;

/** What a version check reports. Siren calls these on the main thread. */
public interface ISirenListener {
    /** The forced-update dialog was shown. */
    void onShowUpdateDialog();

    /** The user pressed the dialog's update button and the store page was opened. */
    void onLaunchGooglePlay();

    /** The user chose to skip this version. */
    void onSkipVersion();

    /** The user dismissed the dialog. */
    void onCancel();

    /** A newer version exists, but its alert type is NONE, so no dialog was shown. */
    void onDetectNewVersionWithoutAlert(String message);

    /** The version document could not be fetched or read. */
    void onError(Exception e);
}
