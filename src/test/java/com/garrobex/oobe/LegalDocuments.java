/*
 * Test helper that resets the app's legal-document singletons to the state of a fresh process. It
 * also reads the shown dialog's title and document through Robolectric shadows. Call install
 * before building a screen, so the documents load from the resources just installed.
 */
package com.garrobex.oobe;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrobex.oobe.bl.OOBELegalDocManager;
import com.garrobex.oobe.fragments.OOBEDialogFragment;
import com.garrobex.oobe.models.OOBEDocumentModel;
import com.garrobex.resources.ResourcesPackage;

import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

/** The legal documents as a fresh process sees them, and what their dialogs show. */
public final class LegalDocuments {

    /** Installs the resource package and forgets the documents and dialogs of earlier tests. */
    public static void install() throws Exception {
        ResourcesPackage.install();
        // Nulling the singletons makes the next access rebuild them, so a device property set
        // between calls takes effect.
        ReflectionHelpers.setStaticField(OOBELegalDocManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(OOBEDocumentModel.class, "mInstance", null);
        ((EnumSet<?>) ReflectionHelpers.getStaticField(OOBEDialogFragment.class, "mDialogMask")).clear();
    }

    public static DialogFragment dialog(Activity activity) {
        // Idling the main looper first lets a pending fragment transaction commit. The result is
        // null when no fragment has the tag dialog.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
    }

    public static String title(Activity activity) {
        return ((TextView) dialog(activity).getView().findViewById(R.id.textview_title)).getText().toString();
    }

    /** The dialog's document: the HTML it loaded (Base64 in the load), or the URL. */
    public static String content(Activity activity) {
        WebView web = (WebView) ((FrameLayout) dialog(activity).getView().findViewById(R.id.webview_placeholder)).getChildAt(0);
        // Data loaded through loadData wins over a URL; both come from the shadow's last load.
        return Shadows.shadowOf(web).getLastLoadData() != null
                ? new String(Base64.decode(Shadows.shadowOf(web).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8)
                : Shadows.shadowOf(web).getLastLoadedUrl();
    }
}
