/*
 * Shows a static pending-order-lost message with both buttons hidden; it defines no navigation of
 * its own.
 */
package com.garrobex.oobe.vzw.activities;

import android.os.Bundle;

import com.garrobex.oobe.R;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;

public class PendingOrderLostActivity extends VZWSuwBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = new Bundle();
        b.putInt("HEADER_TEXT", R.string.pending_order_lost);
        b.putInt("CONTENT_TEXT", R.string.pending_order_lost_content);
        b.putBoolean("SHOW_BACK_BUTTON", false);
        b.putBoolean("SHOW_NEXT_BUTTON", false);
        setXMLView(R.layout.activity_vzw_suw_base, b);
    }

}
