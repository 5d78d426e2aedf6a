package com.garrobex.oobe.vzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.oobe.R;
import com.garrobex.oobe.vzw.activities.SelectLocaleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SelectLocaleActivityTest {

    private static void pick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void languageWithRegionsListsThemAndAPickSetsTheDefaultLocale() {
        SelectLocaleActivity activity = Robolectric.setupActivity(SelectLocaleActivity.class);
        ListView languages = activity.findViewById(android.R.id.list);
        assertTrue(languages.getAdapter().getCount() > 10);

        pick(languages, "Français");
        assertEquals("Français", ((TextView) activity.findViewById(R.id.tv_select_language)).getText().toString());
        ListView regions = activity.findViewById(android.R.id.list);
        assertTrue(regions.getAdapter().getCount() > 1);

        pick(regions, "Canada");
        assertEquals(Locale.CANADA_FRENCH, Locale.getDefault());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void languageWithOneRegionIsReportedAtOnce() {
        SelectLocaleActivity activity = Robolectric.setupActivity(SelectLocaleActivity.class);
        pick((ListView) activity.findViewById(android.R.id.list), "Latviešu");
        assertEquals("lv", Locale.getDefault().getLanguage());
    }

    @Test
    public void cancelCloses() {
        SelectLocaleActivity activity = Robolectric.setupActivity(SelectLocaleActivity.class);
        activity.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
