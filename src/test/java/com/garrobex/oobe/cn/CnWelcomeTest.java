package com.garrobex.oobe.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garrobex.oobe.R;
import com.garrobex.oobe.Wizard;
import com.garrobex.oobe.cn.activities.AddUserChooseActivity;
import com.garrobex.oobe.cn.activities.CnCustomeWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CnWelcomeTest {

    @Test
    public void welcomeShowsLanguageAndItsButtonsWork() {
        Locale.setDefault(Locale.US);
        CnCustomeWelcomeActivity activity = Robolectric.buildActivity(CnCustomeWelcomeActivity.class,
                Wizard.screen(CnCustomeWelcomeActivity.class)).setup().get();
        TextView language = activity.findViewById(R.id.tv_language);
        assertEquals("English (United States)", language.getText().toString());

        activity.findViewById(R.id.layout_select_lanuage).performClick();
        ShadowActivity.IntentForResult select = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.garrobex.oobe.SELECT_LOCALE", select.intent.getAction());
        assertEquals(202, select.requestCode);
        Locale.setDefault(Locale.FRANCE);
        shadowOf(activity).receiveResult(select.intent, Activity.RESULT_OK, null);
        assertEquals("Français (France)", language.getText().toString());

        activity.findViewById(R.id.btn_emergency).performClick();
        assertEquals("com.android.phone.EmergencyDialer.DIAL", shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(Integer.valueOf(Activity.RESULT_OK), Wizard.result(activity));
    }

    @Test
    public void addUserChooseReturns101OnlyOnAChinaDevice() {
        ShadowSystemProperties.override("ro.ecid", "10029");
        AddUserChooseActivity cn = Robolectric.buildActivity(AddUserChooseActivity.class,
                Wizard.screen(AddUserChooseActivity.class)).create().get();
        assertEquals(Integer.valueOf(101), Wizard.result(cn));
        assertTrue(cn.isFinishing());

        ShadowSystemProperties.override("ro.ecid", "538");
        AddUserChooseActivity other = Robolectric.buildActivity(AddUserChooseActivity.class,
                Wizard.screen(AddUserChooseActivity.class)).create().get();
        assertEquals(Integer.valueOf(Activity.RESULT_OK), Wizard.result(other));
    }
}
