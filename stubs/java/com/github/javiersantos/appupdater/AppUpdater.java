/*
 * Stand-in for AppUpdater (com.github.javiersantos:AppUpdater), which no registry serves here.
 * Only the members the app calls. The real one asks the store for a newer version; the store
 * can't be had here, so there is never anything to report.
 */
package com.github.javiersantos.appupdater;

import android.content.Context;

public class AppUpdater {

    public AppUpdater(Context context) {
    }

    /** Does nothing visible: no store to ask, so no update is ever found. */
    public void start() {
    }
}
