package com.vcast.mediamanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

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
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.sourceDir = new File(APK).getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(info);
        AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(info.applicationInfo.sourceDir);
        ShadowPackageManager.resources.put(PACKAGE, new Resources(assets,
                app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()));
        Robolectric.setupContentProvider(CloudSettingsProvider.class, CloudSettingsProvider.AUTHORITY);
        CloudSettingsProvider.appState = state.equals("done") ? 1 : 0;
    }
}
