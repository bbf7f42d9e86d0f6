/*
 * Stand-in for the RateThisApp library (com.kobakei:ratethisapp), which no registry serves here.
 * Only the members the app calls. It counts launches and keeps the first-launch time in
 * SharedPreferences and shows the rate dialog once both thresholds are passed.
 */
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {

    private static final String PREF_NAME = "RateThisApp";
    private static final String KEY_FIRST_LAUNCH = "rta_first_launch";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";

    private static Config sConfig = new Config(7, 10);

    public static class Config {
        int daysUntilPrompt;
        int launchesUntilPrompt;
        int titleId;
        int messageId;
        int yesButtonTextId;
        int noButtonTextId;
        int cancelButtonTextId;

        public Config(int daysUntilPrompt, int launchesUntilPrompt) {
            this.daysUntilPrompt = daysUntilPrompt;
            this.launchesUntilPrompt = launchesUntilPrompt;
        }

        public void setTitle(int stringId) {
            titleId = stringId;
        }

        public void setMessage(int stringId) {
            messageId = stringId;
        }

        public void setYesButtonText(int stringId) {
            yesButtonTextId = stringId;
        }

        public void setNoButtonText(int stringId) {
            noButtonTextId = stringId;
        }

        public void setCancelButtonText(int stringId) {
            cancelButtonTextId = stringId;
        }
    }

    public static void init(Config config) {
        sConfig = config;
    }

    /** Counts this launch and records the first-launch time when there is none yet. */
    public static void onStart(Context context) {
        SharedPreferences pref = prefs(context);
        SharedPreferences.Editor editor = pref.edit();
        if (!pref.contains(KEY_FIRST_LAUNCH)) {
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, pref.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    /** Shows the rate dialog when both thresholds are passed and the user has not answered; true if shown. */
    public static boolean showRateDialogIfNeeded(final Context context) {
        SharedPreferences pref = prefs(context);
        if (pref.getBoolean(KEY_OPT_OUT, false)) {
            return false;
        }
        long firstLaunch = pref.getLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        long days = (System.currentTimeMillis() - firstLaunch) / (24L * 60 * 60 * 1000);
        // This stub shows the dialog only when both the launch count and the days since first
        // launch reach their thresholds, unlike the RateThisApp library, which shows it once
        // either one is reached. With the default Config(7, 10), twelve launches three days after
        // the first one give false here.
        if (pref.getInt(KEY_LAUNCH_TIMES, 0) < sConfig.launchesUntilPrompt || days < sConfig.daysUntilPrompt) {
            return false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(text(context, sConfig.titleId, "Rate this app"));
        builder.setMessage(text(context, sConfig.messageId, "If you enjoy this app, please rate it."));
        builder.setPositiveButton(text(context, sConfig.yesButtonTextId, "Rate now"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                optOut(context);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(text(context, sConfig.noButtonTextId, "No, thanks"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                optOut(context);
            }
        });
        builder.setNeutralButton(text(context, sConfig.cancelButtonTextId, "Later"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetCounters(context);
            }
        });
        // Dismissing the dialog with Back counts as "later".
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetCounters(context);
            }
        });
        builder.show();
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static CharSequence text(Context context, int stringId, String fallback) {
        return stringId != 0 ? context.getString(stringId) : fallback;
    }

    private static void optOut(Context context) {
        prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }

    private static void resetCounters(Context context) {
        prefs(context).edit()
                .putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())
                .putInt(KEY_LAUNCH_TIMES, 0)
                .apply();
    }
}
