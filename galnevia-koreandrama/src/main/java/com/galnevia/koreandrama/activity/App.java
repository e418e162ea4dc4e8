/*
 * Application subclass that, on creation, keeps itself in a static field and builds the single
 * ObjectBox store, which other code fetches through getApp().getBoxStore(); both stay null until
 * onCreate runs.
 */
package com.galnevia.koreandrama.activity;

import android.support.multidex.MultiDexApplication;

import com.galnevia.koreandrama.entity.MyObjectBox;

import io.objectbox.BoxStore;

public class App extends MultiDexApplication
{
    private static App mApp;
    private BoxStore boxStore;

    @Override
    public void onCreate()
    {
        super.onCreate();
        mApp = this;
        boxStore = MyObjectBox.builder().androidContext(App.this).build();
    }

    public static App getApp()
    {
        return mApp;
    }

    public BoxStore getBoxStore()
    {
        return boxStore;
    }
}
