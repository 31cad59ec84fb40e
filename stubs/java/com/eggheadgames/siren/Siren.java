// Stand-in for the Siren app-update checker's Siren class: only the members this SDK calls.
//
// Version document (fetched with a GET from the URL given to checkVersion), a JSON object keyed by
// application id:
//   { "com.example.app": { "minVersionName": "1.2.0" }, "other.app": { ... } }
// The installed versionName is compared with minVersionName of this app's package, component by
// component (major.minor.patch.revision, missing parts count as 0, non-digits after a part's
// leading digits are ignored). If the installed version is lower, the first component that
// differs picks the alert type set for that level: FORCE shows a dialog that cannot be dismissed
// and whose button opens the app's store page; NONE calls onDetectNewVersionWithoutAlert. A
// document without this package, or an installed version that is not lower, reports nothing.
package com.eggheadgames.siren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Checks a JSON version document and asks the user to update when the app is too old. */
public final class Siren {
    static final String MIN_VERSION_KEY = "minVersionName";
    private static final int TIMEOUT_MS = 15000;

    private static Siren instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ISirenListener listener;
    private SirenAlertType majorAlert = SirenAlertType.FORCE;
    private SirenAlertType minorAlert = SirenAlertType.FORCE;
    private SirenAlertType patchAlert = SirenAlertType.NONE;
    private SirenAlertType revisionAlert = SirenAlertType.NONE;

    private Siren(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Siren getInstance(Context context) {
        if (instance == null) {
            instance = new Siren(context);
        }
        return instance;
    }

    public void setSirenListener(ISirenListener listener) {
        this.listener = listener;
    }

    public void setMajorUpdateAlertType(SirenAlertType type) {
        majorAlert = type;
    }

    public void setMinorUpdateAlertType(SirenAlertType type) {
        minorAlert = type;
    }

    public void setPatchUpdateAlertType(SirenAlertType type) {
        patchAlert = type;
    }

    public void setRevisionUpdateAlertType(SirenAlertType type) {
        revisionAlert = type;
    }

    /**
     * Fetches the version document on a background thread and reports on the main thread. The
     * dialog, if any, is shown on the given activity.
     */
    public void checkVersion(Activity activity, SirenVersionCheckType checkType, final String documentUrl) {
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        final ISirenListener l = listener;
        final SirenAlertType[] alerts = {majorAlert, minorAlert, patchAlert, revisionAlert};
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = fetch(documentUrl);
                    final String installed = installedVersionName();
                    final String minimum = minimumVersionName(body, context.getPackageName());
                    if (minimum == null) {
                        return;
                    }
                    final int level = firstLowerComponent(installed, minimum);
                    if (level < 0) {
                        return;
                    }
                    final SirenAlertType type = alerts[level];
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            report(activityRef.get(), l, type, minimum);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (l != null) {
                                l.onError(e);
                            }
                        }
                    });
                }
            }
        }, "siren-version-check");
        worker.start();
    }

    private void report(Activity activity, final ISirenListener l, SirenAlertType type, String minimum) {
        String appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        String message = "A new version of " + appName + " is available. Please update to version "
                + minimum + " now.";
        if (type == SirenAlertType.NONE) {
            if (l != null) {
                l.onDetectNewVersionWithoutAlert(message);
            }
            return;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        final Activity host = activity;
        new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStore(host);
                        if (l != null) {
                            l.onLaunchGooglePlay();
                        }
                    }
                })
                .show();
        if (l != null) {
            l.onShowUpdateDialog();
        }
    }

    private void openStore(Activity activity) {
        String pkg = context.getPackageName();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        try {
            activity.startActivity(market);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    private String installedVersionName() throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return info.versionName != null ? info.versionName : "0";
    }

    /** The package's minimum version in the document, or null when the package is not listed. */
    static String minimumVersionName(String document, String packageName) throws Exception {
        JSONObject root = new JSONObject(document);
        JSONObject entry = root.optJSONObject(packageName);
        if (entry == null) {
            return null;
        }
        String min = entry.optString(MIN_VERSION_KEY, "");
        return min.isEmpty() ? null : min;
    }

    /**
     * Index (0 major, 1 minor, 2 patch, 3 revision) of the first component in which installed is
     * lower than minimum, or -1 when installed is not lower.
     */
    static int firstLowerComponent(String installed, String minimum) {
        int[] have = components(installed);
        int[] need = components(minimum);
        for (int i = 0; i < 4; i++) {
            if (have[i] < need[i]) {
                return i;
            }
            if (have[i] > need[i]) {
                return -1;
            }
        }
        return -1;
    }

    private static int[] components(String version) {
        int[] out = new int[4];
        String[] parts = version.trim().split("\\.");
        for (int i = 0; i < 4 && i < parts.length; i++) {
            int value = 0;
            String part = parts[i];
            for (int j = 0; j < part.length() && Character.isDigit(part.charAt(j)); j++) {
                value = value * 10 + (part.charAt(j) - '0');
            }
            out[i] = value;
        }
        return out;
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setUseCaches(false);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("Version document request failed with HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
