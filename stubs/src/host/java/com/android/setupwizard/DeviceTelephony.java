package com.android.setupwizard;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The device's telephony (host side, installed for the start and the tests by
 * robolectric.properties): a SIM card is present unless its state is absent.
 */
@Implements(TelephonyManager.class)
public class DeviceTelephony extends ShadowTelephonyManager {

    @Implementation
    protected boolean hasIccCard() {
        // Robolectric's own shadow returns whatever setHasIccCard set; this one derives the card's
        // presence from the SIM state instead.
        return getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }
}
