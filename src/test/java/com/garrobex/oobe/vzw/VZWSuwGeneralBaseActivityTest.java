/*
 * Tests the base activity that the setup screens build on. It sets the headers and switches
 * between the navigation bar types, checking which buttons show for each type. It also checks the
 * emergency button's toast and that the header image is taken from the drawable resource it was
 * given.
 */
package com.garrobex.oobe.vzw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.oobe.R;
import com.garrobex.oobe.vzw.base.VZWSuwGeneralBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VZWSuwGeneralBaseActivityTest {

    /**
     * Encodes visibility as three characters, in the order emergency button, single button and
     * two-button bar, with 1 meaning VISIBLE. For example, "101" means the emergency button and
     * the bar show while the single button is hidden.
     */
    private static String shown(VZWSuwGeneralBaseActivity activity) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.btn_emergency, R.id.btn_single, R.id.layout_navbar_double}) {
            s.append(activity.findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
        }
        return s.toString();
    }

    @Test
    public void navBarTypesShowTheirButtons() {
        VZWSuwGeneralBaseActivity activity = Robolectric.setupActivity(VZWSuwGeneralBaseActivity.class);
        activity.setTvMainHeader("Main");
        activity.setTvSecondaryHeader("Second");
        assertEquals("Main", ((TextView) activity.findViewById(R.id.tv_main_header)).getText().toString());
        assertEquals("Second", ((TextView) activity.findViewById(R.id.tv_secondary_header)).getText().toString());

        // The emergency type shows only the emergency button, the single type only the single
        // button, and the bottom-two type only the two-button bar.
        activity.setNavBarType(VZWSuwGeneralBaseActivity.NavBarType_EMERGENCY);
        assertEquals("100", shown(activity));
        activity.setNavBarType(VZWSuwGeneralBaseActivity.NavBarType_SINGLE);
        assertEquals("010", shown(activity));
        activity.setNavBarType(VZWSuwGeneralBaseActivity.NavBarType_BOTTOM_TWO);
        assertEquals("001", shown(activity));
        // The three type shows the emergency button together with the two-button bar.
        activity.setNavBarType(VZWSuwGeneralBaseActivity.NavBarType_THREE);
        assertEquals("101", shown(activity));
        // An unknown type, 99, set right after the three type, leaves the pattern at "101".
        activity.setNavBarType(99);
        assertEquals("101", shown(activity));

        activity.findViewById(R.id.btn_emergency).performClick();
        // On the base class the emergency button only shows a toast reading "emergency"; it opens
        // no dialog.
        assertEquals("emergency", ShadowToast.getTextOfLatestToast());

        activity.setHeaderImage(R.drawable.icn_policy_header);
        ImageView header = (ImageView) activity.findViewById(R.id.img_header);
        // The shadow drawable records the resource id it was created from, which proves the image
        // came from that exact drawable.
        assertEquals(R.drawable.icn_policy_header, shadowOf(header.getDrawable()).getCreatedFromResId());
    }
}
