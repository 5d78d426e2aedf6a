package oem.android.net;

import android.content.Context;

/**
 * Stand-in for the vendor's modem calls on android.net.NetworkPolicyManager. The values are
 * device/modem facts, set by the start and by tests.
 */
public class NetworkPolicyManager {

    public static int currentPCO = -1;
    public static int emmCause = 0;
    public static boolean vzwCard = false;
    public static int simProvisionState = 0;
    /** What deleteGuti answers; deleteGutiCalls counts the calls. */
    public static boolean deleteGutiResult = true;
    public static int deleteGutiCalls = 0;

    private static final NetworkPolicyManager INSTANCE = new NetworkPolicyManager();

    public static NetworkPolicyManager from(Context context) {
        return INSTANCE;
    }

    public int getCurrentPCO() {
        return currentPCO;
    }

    public int getEmmCause() {
        return emmCause;
    }

    public boolean isVZWCard() {
        return vzwCard;
    }

    public int getSimProvisionState() {
        return simProvisionState;
    }

    public boolean deleteGuti() {
        deleteGutiCalls++;
        return deleteGutiResult;
    }
}
