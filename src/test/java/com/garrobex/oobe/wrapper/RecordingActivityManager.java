/*
 * Shadows ActivityManagerNative so that getDefault returns a proxy that ignores every call except
 * updateConfiguration, whose configuration's first locale it appends to the shared static list.
 */
package com.garrobex.oobe.wrapper;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.res.Configuration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The activity manager as the tests see it: it records the locales the app sets. */
@Implements(ActivityManagerNative.class)
public class RecordingActivityManager {

    public static final List<Locale> locales = new ArrayList<Locale>();

    @Implementation
    protected static IActivityManager getDefault() {
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class<?>[] {IActivityManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("updateConfiguration")) {
                        // Only the first locale is kept: a configuration listing fr-FR then en-US
                        // records fr-FR.
                        locales.add(((Configuration) args[0]).getLocales().get(0));
                    }
                    // Boolean methods get true, because null cannot unbox to a primitive; all
                    // other methods get null.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
    }
}
