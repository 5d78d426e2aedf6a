package com.garrobex.oobe.activities;

import static com.garrobex.oobe.LegalDocuments.content;
import static com.garrobex.oobe.LegalDocuments.dialog;
import static com.garrobex.oobe.LegalDocuments.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.setupwizard.Device;
import com.garrobex.oobe.LegalDocuments;
import com.garrobex.oobe.R;
import com.garrobex.oobe.Wizard;
import com.garrobex.oobe.bl.OOBELegalDocXmlParser;
import com.garrobex.oobe.tctsib.SibDoc;
import com.garrobex.oobe.tctsib.SibHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OOBEAgreementActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        LegalDocuments.install();
        Device.set("owner", "yes");
        Device.set("wifi", "on");
    }

    private static ActivityController<OOBEAgreementActivity> open(Intent intent) {
        return Robolectric.buildActivity(OOBEAgreementActivity.class, intent).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String asset(String name) throws Exception {
        java.util.Scanner s = new java.util.Scanner(new java.io.File("stubs/resources-package/assets/legal/" + name), "UTF-8").useDelimiter("\\A");
        return s.next();
    }

    @Test
    public void partsThenTheDialogThenOkSavesTheSignatureAndMovesOn() throws Exception {
        OOBEAgreementActivity first = open(Wizard.screen(OOBEAgreementActivity.class)).get();
        assertEquals("License agreement, part 1 of 2", text(first, R.id.header_txt));
        assertEquals(asset("eulanew_en_1.txt").substring(0, 800), text(first, R.id.eula_preview));

        first.findViewById(R.id.btn_next).performClick();
        ShadowActivity.IntentForResult part2 = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(123, part2.requestCode);
        OOBEAgreementActivity second = open(part2.intent).get();
        assertEquals("License agreement, part 2 of 2", text(second, R.id.header_txt));
        assertEquals(asset("eulanew_en_2.txt"), text(second, R.id.eula_preview));

        second.findViewById(R.id.btn_next).performClick();
        assertEquals(app.getString(R.string.agreement_view_title), title(second));
        assertTrue(content(second).contains("oobe://com.garrobex.oobe.agreement/warranty"));
        dialog(second).getView().findViewById(R.id.button_ok).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("en_US", prefs.getString("eulalocale", null));
        assertEquals("1.4", prefs.getString("eulaversion", null));
        assertEquals("en_US", Settings.Global.getString(app.getContentResolver(), "eula_locale"));
        assertEquals(Integer.valueOf(Activity.RESULT_FIRST_USER), Wizard.result(second));
    }

    @Test
    public void attReportsResult50() {
        Device.set("ro.oem.tag", "att");
        OOBEAgreementActivity activity = open(Wizard.screen(OOBEAgreementActivity.class)
                .putExtra("current_eula_part_index", 1)).get();
        activity.findViewById(R.id.btn_next).performClick();
        dialog(activity).getView().findViewById(R.id.button_ok).performClick();
        assertEquals(Integer.valueOf(50), Wizard.result(activity));
    }

    @Test
    public void cancelSelectsDisagreeAndKeepsNextOff() {
        OOBEAgreementActivity activity = open(Wizard.screen(OOBEAgreementActivity.class)
                .putExtra("current_eula_part_index", 1)).get();
        activity.findViewById(R.id.btn_next).performClick();
        dialog(activity).getView().findViewById(R.id.button_cancel).performClick();
        assertEquals(R.id.n_agree, ((android.widget.RadioGroup) activity.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
        assertFalse(activity.findViewById(R.id.btn_next).isEnabled());
    }

    @Test
    public void previewAndLinkOpenTheEulaAtThatPart() throws Exception {
        OOBEAgreementActivity activity = open(Wizard.screen(OOBEAgreementActivity.class)
                .putExtra("current_eula_part_index", 1)).get();
        activity.findViewById(R.id.eula_preview).performClick();
        assertEquals(app.getString(R.string.title_eula_new), title(activity));
        assertTrue(content(activity).contains("LICENSE AGREEMENT, PART TWO."));
        dialog(activity).getView().findViewById(R.id.button_ok).performClick();

        activity.findViewById(R.id.full_bbsla).performClick();
        assertTrue(content(activity).contains("LICENSE AGREEMENT, PART TWO."));
    }

    @Test
    public void aSecondaryUserGetsAnAcceptButtonAndNoChoice() {
        Device.set("owner", "no");
        OOBEAgreementActivity activity = open(Wizard.screen(OOBEAgreementActivity.class)).get();
        assertEquals(View.GONE, activity.findViewById(R.id.radio_group).getVisibility());
        Button next = activity.findViewById(R.id.btn_next);
        assertTrue(next.isEnabled());
        assertEquals(app.getString(R.string.agreement_accept_button_text), next.getText().toString());
    }

    private static OOBEAgreementActivity link(String uri) {
        ActivityController<OOBEAgreementActivity> controller = open(Wizard.screen(OOBEAgreementActivity.class));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        return controller.get();
    }

    @Test
    public void privacyLinkOpensThePolicyOnlineAndTheOfflineDialogWithout() {
        OOBEAgreementActivity activity = link("oobe://com.garrobex.oobe.agreement/privacy");
        assertEquals(app.getString(R.string.title_privacy_policy), title(activity));
        assertTrue(content(activity).endsWith("privacy-policy.shtml?locale=en_US"));

        Device.set("wifi", "off");
        activity = link("oobe://com.garrobex.oobe.agreement/privacy");
        assertTrue(content(activity).contains("You are offline"));
    }

    @Test
    public void gdprOfflineAndServerErrorLinksOpenTheirDialogs() {
        assertTrue(content(link("oobe://com.garrobex.oobe.agreement/gdpr")).contains("Additional privacy notice."));
        assertTrue(content(link("oobe://com.garrobex.oobe.agreement/offline")).contains("You are offline"));
        assertTrue(content(link("oobe://com.garrobex.oobe.agreement/server_error")).contains("could not be loaded"));
    }

    @Test
    public void warrantyFallsBackToTheLanguage() {
        RuntimeEnvironment.setQualifiers("fr-rCA");
        OOBEAgreementActivity activity = link("oobe://com.garrobex.oobe.agreement/warranty");
        assertEquals(app.getString(R.string.title_warranty_info), title(activity));
        assertTrue(content(activity).contains("Garantie limitée"));
    }

    @Test
    public void sibStartsTheModelsDocumentInTheCurrentLanguage() {
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "BBF-1002");
        RuntimeEnvironment.setQualifiers("fr-rFR");
        OOBEAgreementActivity activity = link("oobe://com.garrobex.oobe.agreement/sib");
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals("file:///oem/media/pdf/SIB_BBF1002_FCC_fr.pdf", pdf.getDataString());
        assertEquals("com.google.android.apps.viewer.PdfViewerActivity", pdf.getComponent().getClassName());

        Device.set("ro.product.google.services", "disabled");
        activity = link("oobe://com.garrobex.oobe.agreement/sib");
        assertEquals("cn.wps.moffice_eng", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void sibForAModelWithoutAnIndexEntryOnlyToasts() {
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "BBX-9999");
        OOBEAgreementActivity activity = link("oobe://com.garrobex.oobe.agreement/sib");
        assertEquals("SIB index is not configured for this model", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sibWithoutADocumentForTheLanguageOrADefaultNamesNone() {
        SibHelper helper = new SibHelper(app);
        RuntimeEnvironment.setQualifiers("de-rDE");
        assertEquals("", helper.getTargetDoc(new HashMap<String, SibDoc>()));
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertEquals("", helper.getTargetDoc(new HashMap<String, SibDoc>()));
    }

    @Test
    public void aDocumentWithoutLocaleIsSkippedAndTheOthersKept() {
        String xml = "<documents><document locale=\"\">legal/eula_en.txt</document>"
                + "<document locale=\"en-rUS\" displayText=\"English\" version=\"1\">legal/eula_en.txt</document></documents>";
        Map<String, OOBELegalDocXmlParser.Document> documents =
                new OOBELegalDocXmlParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals("legal/eula_en.txt", documents.get("en-rUS").parts.get(0));
    }

    private OOBEAgreementActivity vzwAgreement() {
        Device.set("ro.ecid", "538");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        shadowOf(tm).setNetworkOperatorName("Verizon Wireless");
        return open(Wizard.screen(OOBEAgreementActivity.class)).get();
    }

    private static void tapHeader(Activity activity, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(R.id.header_txt).performClick();
        }
    }

    private static void password(Activity activity, String password) {
        View view = dialog(activity).getView();
        ((EditText) view.findViewById(R.id.edit_password)).setText(password);
        view.findViewById(R.id.button_ok).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void vzwDemoModeTenTapsThenPasswordAndTwoConfirmationsEnableIt() throws Exception {
        android.content.pm.PackageInfo demo = new android.content.pm.PackageInfo();
        demo.packageName = "com.customermobile.preload.vzw";
        shadowOf(app.getPackageManager()).installPackage(demo);
        OOBEAgreementActivity activity = vzwAgreement();
        tapHeader(activity, 9);
        assertNull(dialog(activity));
        tapHeader(activity, 1);
        assertTrue(dialog(activity) != null);
        password(activity, "#VerizonDemoUnit#");
        for (int popup = 1; popup <= 2; popup++) {
            android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "store_demo_mode"));
        assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getApplicationEnabledSetting("com.customermobile.preload.vzw"));
        assertEquals("com.customermobile.preload.ManualStart",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());
        assertEquals(Integer.valueOf(Activity.RESULT_OK), Wizard.result(activity));
        assertEquals("com.verizon.llkagent.intent.action.Launch", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void vzwDemoModeThreeWrongPasswordsDisableTheGestureForGood() {
        OOBEAgreementActivity activity = vzwAgreement();
        tapHeader(activity, 10);
        password(activity, "a");
        password(activity, "b");
        password(activity, "c");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("vzwRetailDemoEnabled", true));

        activity = open(Wizard.screen(OOBEAgreementActivity.class)).get();
        tapHeader(activity, 10);
        assertNull(dialog(activity));
    }
}
