/*
 * Builds the single ObjectBox store when the app process starts, and hands out both that store and
 * the application instance to the rest of the code.
 */
package com.galnevia.chinesehkdrama.activity;

import android.support.multidex.MultiDexApplication;

import com.galnevia.chinesehkdrama.entity.MyObjectBox;

import io.objectbox.BoxStore;

public class App extends MultiDexApplication {

    private static App mApp = null;
    private BoxStore boxStore;
    @Override
    public void onCreate() {
        super.onCreate();

        mApp = this;

        boxStore = MyObjectBox.builder()
                .androidContext(App.this)
                .build();

    }

    /**
     * Returns null until onCreate has run.
     */
    public static App getApp()
    {
        return mApp;
    }

    public BoxStore getBoxStore() {
        return boxStore;
    }

}
