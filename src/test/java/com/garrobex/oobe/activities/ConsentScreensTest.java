/*
 * Checks the consent screens. On the diagnostics screen it covers the choice, its broadcast and
 * the learn-more document. On the legal screen it covers the policy link, whose dialog content
 * depends on the device's ecid and OEM tag. Each document check reads the dialog's WebView through
 * LegalDocuments, which must be reset whenever a device property changes.
 */
package com.garrobex.oobe.activities;

import static com.garrobex.oobe.LegalDocuments.content;
import static com.garrobex.oobe.LegalDocuments.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.TextView;

import com.android.setupwizard.Device;
import com.garrobex.oobe.LegalDocuments;
import com.garrobex.oobe.R;
import com.garrobex.oobe.Wizard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsentScreensTest {

    @Before
    public void setUp() throws Exception {
        // Reset before every test so the documents load fresh.
        LegalDocuments.install();
    }

    private static OOBECCLActivity ccl() {
        return Robolectric.buildActivity(OOBECCLActivity.class, Wizard.screen(OOBECCLActivity.class)).setup().get();
    }

    private static Intent lastBroadcast() {
        // Broadcasts pile up over the test, so the last entry belongs to the latest click.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void diagnosticsNeedAChoiceAndTellTheSettingsReceiver() {
        OOBECCLActivity activity = ccl();
        Button next = activity.findViewById(R.id.btn_next);
        // Next stays disabled until agree or decline is chosen.
        assertFalse(next.isEnabled());
        activity.findViewById(R.id.agree).performClick();
        assertTrue(next.isEnabled());
        next.performClick();
        // Agreeing sends TELEMETRY_ACCEPTANCE addressed explicitly to the settings consent
        // receiver, and the screen leaves with RESULT_FIRST_USER. Declining sends
        // TELEMETRY_DECLINED.
        assertEquals("com.garrobex.ddt.intent.TELEMETRY_ACCEPTANCE", lastBroadcast().getAction());
        assertEquals("com.android.settings.BbTelemetryConsentReceiver", lastBroadcast().getComponent().getClassName());
        assertEquals(Integer.valueOf(Activity.RESULT_FIRST_USER), Wizard.result(activity));

        activity = ccl();
        activity.findViewById(R.id.n_agree).performClick();
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals("com.garrobex.ddt.intent.TELEMETRY_DECLINED", lastBroadcast().getAction());
    }

    @Test
    public void learnMoreShowsTheDiagnosticsTextWithTheAttPartOnAtt() throws Exception {
        OOBECCLActivity activity = ccl();
        activity.findViewById(R.id.learn_more_textview).performClick();
        assertTrue(content(activity).contains("Diagnostic data tells us"));
        // Without the att OEM tag, the carrier-sharing paragraph is absent.
        assertFalse(content(activity).contains("shared with your carrier"));
        dialog(activity).getView().findViewById(R.id.button_ok).performClick();

        // The documents are reset after the tag is set, so the next screen loads that tag's
        // variant.
        Device.set("ro.oem.tag", "att");
        LegalDocuments.install();
        activity = ccl();
        activity.findViewById(R.id.learn_more_textview).performClick();
        assertTrue(content(activity).contains("shared with your carrier"));
    }

    private static OOBETCTLegalActivity policyLink(String ecid) throws Exception {
        // Each call resets the documents before setting the ecid, so every region loads its own
        // documents.
        LegalDocuments.install();
        Device.set("ro.ecid", ecid);
        OOBETCTLegalActivity activity = Robolectric.buildActivity(OOBETCTLegalActivity.class,
                Wizard.screen(OOBETCTLegalActivity.class)).setup().get();
        TextView help = activity.findViewById(R.id.experience_help);
        Spanned text = (Spanned) help.getText();
        // The help text's first clickable span is the policy link; clicking it opens the policy
        // dialog.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(help);
        return activity;
    }

    @Test
    public void policyScreenComesBackAfterTheProcessIsRestored() {
        Bundle state = new Bundle();
        // State saved from one instance is fed into a second, as after a process restore; the help
        // text must still be shown.
        Robolectric.buildActivity(OOBETCTLegalActivity.class, Wizard.screen(OOBETCTLegalActivity.class)).setup().saveInstanceState(state);
        OOBETCTLegalActivity restored = Robolectric.buildActivity(OOBETCTLegalActivity.class,
                Wizard.screen(OOBETCTLegalActivity.class)).setup(state).get();
        assertTrue(restored.findViewById(R.id.experience_help).isShown());
    }

    @Test
    public void policyLinkOpensTheDialogOfTheEcidsRegion() throws Exception {
        // The ecid-to-region mapping checked here: 10029 China, 538 United States, 10001 European
        // Union, 10018 Russia, 20025 Asia-Pacific.
        assertTrue(content(policyLink("10029")).contains("(China)"));
        assertTrue(content(policyLink("538")).contains("(United States)"));
        assertTrue(content(policyLink("10001")).contains("(European Union)"));
        assertTrue(content(policyLink("10018")).contains("(Russia)"));
        assertTrue(content(policyLink("20025")).contains("(Asia-Pacific)"));
    }

    @Test
    public void apacOn10025ShowsTheFirstPartWithNextThenTheDocument() throws Exception {
        // Ecid 10025 first shows the phone maker's policy part with a NEXT button. Pressing it
        // shows the Asia-Pacific document and gives the same button the usual OK label.
        OOBETCTLegalActivity activity = policyLink("10025");
        Button ok = dialog(activity).getView().findViewById(R.id.button_ok);
        assertTrue(content(activity).contains("Privacy policy of the phone maker"));
        assertEquals("NEXT", ok.getText().toString());
        ok.performClick();
        assertTrue(content(activity).contains("(Asia-Pacific)"));
        assertEquals(activity.getString(R.string.agreement_view_ok), ok.getText().toString());
    }
}
