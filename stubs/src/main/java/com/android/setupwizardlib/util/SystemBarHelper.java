package com.android.setupwizardlib.util;

import android.view.View;
import android.view.Window;

/**
 * Stand-in for the setup-wizard library's SystemBarHelper: hides the status and navigation bars
 * of a window.
 */
public class SystemBarHelper {

    private static final int HIDE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void hideSystemBars(Window window) {
        View decor = window.getDecorView();
        // Only the decor view's flags change, while the library also makes the bar colours
        // transparent.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | HIDE_FLAGS);
    }
}
