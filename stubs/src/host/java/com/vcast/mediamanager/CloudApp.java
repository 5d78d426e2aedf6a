/*
 * With "none" the package is removed; otherwise its apk and provider are installed, with app.state
 * 1 for "done", else 0.
 */
package com.vcast.mediamanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.garrobex.resources.ResourcesPackage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the Verizon Cloud app com.vcast.mediamanager (host side): installs the aapt-built
 * apk of its setup UI assets (stubs/cloud-app) and its settings provider.
 */
public class CloudApp {

    public static final String PACKAGE = "com.vcast.mediamanager";
    public static final String APK = "target/vcast-cloud.apk";

    /** none: not installed; ready: installed, setup not done; done: setup done. */
    public static void install(String state) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (state.equals("none")) {
            shadowOf(app.getPackageManager()).removePackage(PACKAGE);
            return;
        }
        ResourcesPackage.install(PACKAGE, APK);
        Robolectric.setupContentProvider(CloudSettingsProvider.class, CloudSettingsProvider.AUTHORITY);
        CloudSettingsProvider.appState = state.equals("done") ? 1 : 0;
    }
}
