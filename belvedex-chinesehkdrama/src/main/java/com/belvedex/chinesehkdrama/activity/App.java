/*
 * Builds one ObjectBox store per process in onCreate and keeps it, with a static reference to the
 * application, so screens such as BookmarkActivity share it through getBoxStore.
 */
package com.belvedex.chinesehkdrama.activity;

import android.support.multidex.MultiDexApplication;

import com.belvedex.chinesehkdrama.entity.MyObjectBox;

import io.objectbox.BoxStore;

public class App extends MultiDexApplication {

    private BoxStore boxStore;
    private static App mApp;

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;

        boxStore = MyObjectBox.builder().androidContext(this).build();
    }

    public static App getApp() {
        return mApp;
    }

    public BoxStore getBoxStore() {
        return boxStore;
    }

}
