/*
 * Static helpers plus one singleton that holds the MyResponse listener for the retry prompt. The
 * progress dialog lives in the static pd: initPD replaces it for the calling screen, and MyDB's
 * error path dismisses it, so one dialog at a time is tracked. Dialogs are built on the context
 * passed in, which must be an activity able to show them. The download receiver is likewise kept
 * statically so that each new registration can remove the previous one.
 */
package com.solteto.visiongroup.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Shared helpers: the progress dialog, the network check and its retry prompt, the alerts and the
 * date and time formats the screens show.
 */
public class Utility {

    /**
     * Shared message texts, so screens that use them show the same wording for a missing field, a
     * failed reply and an unreachable server.
     */
    public static final String error = "This field is required";
    public static final String failureError = "Something went wrong, please try again";
    public static final String volleyError = "Could not reach the server, please try again";
    public static final String TAG = "VisionGroup";
    public static final String shpVersionCode = "shpversioncode";
    public static final int REQ_CODE = 201;
    /**
     * RES_CODE is the result code ImageCaptureActivity sets when a picture was saved, so callers
     * compare against it rather than RESULT_OK.
     */
    public static final int RES_CODE = 202;
    public static String INBOX_IMG_URL = "";
    /**
     * One dialog for the whole app: each initPD call replaces it, so it belongs to whichever
     * screen called last.
     */
    public static ProgressDialog pd;

    private static Utility myUtil;
    private static BroadcastReceiver downloadReceiver;
    private static Context downloadContext;
    /**
     * Held by the singleton, so only the screen that registered last is answered by showMsg.
     */
    MyResponse listener;

    public static Utility getMyUtil() {
        if (myUtil == null) {
            myUtil = new Utility();
        }
        return myUtil;
    }

    public void registerMyListener(MyResponse listener) {
        this.listener = listener;
    }

    public static void initPD(Context context) {
        // Not cancelable, so Back does not close it; it stays up until code dismisses it, as MyDB
        // does when a request fails.
        pd = new ProgressDialog(context);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline. A
        // network that is still connecting also counts as offline, because isConnected is false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks the user to connect; Retry answers the registered listener with 1 once connected and
     * with 0 while still offline.
     */
    public void showMsg(final Context context) {
        // Captured when the prompt opens, so Retry answers the listener registered at that moment
        // even if another registers while the dialog is up. registerMyListener must therefore have
        // run before this call.
        final MyResponse target = listener;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("No Internet Connection");
        builder.setMessage("Please check your internet connection and try again.");
        // With no cancel, Retry is the only way out, and each Retry dismisses the dialog. A caller
        // that gets 0 must call showMsg again to ask once more.
        builder.setCancelable(false);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                target.onMyResponse(isNetworkConnected(context) ? 1 : 0);
            }
        });
        builder.create().show();
    }

    public void alertForBatch(Context context) {
        alert(context, "No batch is available for this course yet.");
    }

    public void alertForCourse(Context context) {
        alert(context, "No course is available in this branch yet.");
    }

    /**
     * Static so that alertForBatch, alertForCourse and the download receiver share one
     * single-button dialog that only closes itself.
     */
    static void alert(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("DONE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Alerts on this screen when the system DownloadManager reports a finished download; the
     * screen that called last is the one that alerts.
     */
    public static void alertDownloadSuccess(final Context context) {
        // Only one receiver is kept: the previous one is removed from the context that registered
        // it before the new one is added. Each completion therefore raises one alert, not one per
        // earlier call.
        if (downloadReceiver != null) {
            try {
                downloadContext.unregisterReceiver(downloadReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        downloadContext = context;
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // Alerts on the context captured at registration, not on receiverContext. No
                // download id is compared, so every completion broadcast this receiver gets raises
                // the alert.
                alert(context, "File Successfully Downloaded");
            }
        };
        context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Offers the store listing, as the splash screen does for an outdated install.
     */
    public static void checkUpdate(Context context, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("A new version is available. Update your app from Playstore");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The market: scheme opens the store app. When no app handles it,
                // ActivityNotFoundException falls back to the store's web page for the same
                // package name.
                String packageName = activity.getPackageName();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                // Update finishes the calling activity after either store link opens, so the
                // outdated screen does not stay behind; Cancel only closes the dialog.
                activity.finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * True unless one of this app's processes runs in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null. That case gives true, just as a list with no
        // foreground process naming this package does.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only IMPORTANCE_FOREGROUND counts, so an app that is merely visible is reported
                // as in the background.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    for (String name : process.pkgList) {
                        if (name.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * "2017-08-14" becomes "14 Aug 2017"; text in another form is shown as it came.
     */
    public static String getFormattedDate(String date) {
        return reformat(date, "yyyy-MM-dd", "dd MMM yyyy");
    }

    /**
     * "14:05:00" becomes "02:05 PM"; text in another form is shown as it came.
     */
    public static String getFormattedTime(String time) {
        return reformat(time, "HH:mm:ss", "hh:mm a");
    }

    static String reformat(String value, String from, String to) {
        try {
            // Both formats use the device's default locale, so month names and AM/PM follow it.
            // Parsing is lenient and reads only from the start of the text. So "2017-08-14 09:00"
            // still gives "14 Aug 2017" in an English locale, and "2017-13-01" rolls over to "01
            // Jan 2018".
            return new SimpleDateFormat(to).format(new SimpleDateFormat(from).parse(value));
        } catch (ParseException e) {
            // On a ParseException the text comes back untouched, so callers can display the result
            // without a second check.
            return value;
        }
    }
}
