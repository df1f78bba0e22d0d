/*
 * Creates one ad controller when the process starts and keeps it in a public field that activities
 * reach through the Application object. It gets its four ad unit ids from string resources, an
 * error reporter, and the premium flag, which isPremiumUser always returns as false.
 */
package com.dalsarix.halloweenphotoeditor;

import a1.ErrorReporter;
import a1.StringIds;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import l0.AdController;

public class HalloweenApplication extends Application {
    public AdController adManager;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so that classes in secondary dex
        // files can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        adManager = AdController.builder(this, isPremiumUser(), getPackageName())
                .setBannerId(getString(StringIds.bannerAdId))
                .setInterstitialId(getString(StringIds.interstitialAdId))
                .setNativeId(getString(StringIds.nativeAdId))
                .setRewardedId(getString(StringIds.rewardedAdId))
                .setErrorReporter(new ErrorReporter())
                .build();
    }

    public boolean isPremiumUser() {
        return false;
    }
}
