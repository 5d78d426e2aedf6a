/*
 * Runs the pre-setup flow end to end on a simulated phone, driven by text commands. The transcript
 * is checked for wizard transitions and screens: agreement, diagnostics and legal, then the
 * all-set screen and the completion broadcast.
 */
package com.garrobex.oobe;

import static org.junit.Assert.assertTrue;

import com.android.setupwizard.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static void assertShows(String out, String expected) {
        assertTrue("expected " + expected + " in\n" + out, out.contains(expected));
    }

    @Test
    public void thePreSetupWalksThroughTheOemScriptAndBackToTheMainScript() throws Exception {
        // Documents are reset first so the agreement pages load fresh.
        LegalDocuments.install();
        Phone phone = new Phone();
        String out = phone.run("start com.android.setupwizard.OEM_PRE_SETUP");
        assertShows(out, "wizard: oobe_oem_pre_setup_wizard_script oem_pre_setup result -1 -> fota_prepare");
        assertShows(out, "screen: com.garrobex.oobe.activities.OOBEAgreementActivity");

        // The agreement spans two pages; the next click after the second page opens a dialog,
        // which button_ok closes.
        assertShows(phone.run("click btn_next"), "License agreement, part 2 of 2");
        phone.run("click btn_next");
        assertShows(phone.run("click button_ok"), "screen: com.garrobex.oobe.activities.OOBECCLActivity");
        phone.run("click agree");
        assertShows(phone.run("click btn_next"), "screen: com.garrobex.oobe.activities.OOBETCTLegalActivity");
        // Leaving the legal screen ends the OEM script and hands control back to the main script,
        // which opens the all-set screen.
        out = phone.run("click btn_next");
        assertShows(out, "fota_check result -1 -> finish");
        assertShows(out, "wizard: main_script oem_pre_setup result -1 -> oem_post_setup");
        assertShows(out, "screen: com.garrobex.oobe.activities.OOBEAllSetActivity");

        out = phone.run("click btn_next");
        assertShows(out, "broadcast: com.garrobex.oobe.intent.COMPLETE");
        assertShows(out, "wizard: main_script oem_post_setup result -1 -> done");
    }
}
