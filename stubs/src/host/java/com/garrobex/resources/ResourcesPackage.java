/*
 * Registers a package whose sourceDir is the apk's absolute path. A Resources over that apk's
 * assets, with the app's metrics and configuration, goes into Robolectric's per-package map.
 */
package com.garrobex.resources;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

/**
 * Stand-in for the resource package com.garrobex.resources (host side): installs the aapt-built
 * apk of legal document assets (stubs/resources-package) so that getResourcesForApplication
 * serves it.
 */
public class ResourcesPackage {

    public static final String PACKAGE = "com.garrobex.resources";
    public static final String APK = "target/garrobex-resources.apk";

    public static void install() throws Exception {
        install(PACKAGE, APK);
    }

    /** Installs a package whose resources and assets come from an aapt-built apk. */
    public static void install(String pkg, String apk) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = new File(apk).getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(info);
        AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(info.applicationInfo.sourceDir);
        ShadowPackageManager.resources.put(pkg, new Resources(assets,
                app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()));
    }
}
