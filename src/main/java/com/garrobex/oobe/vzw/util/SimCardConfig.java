/*
 * Integer status codes for SIM, PCO, account PIN, account validation, pending order and activation
 * results, plus public static mutable fields that hold the current value of each status for the
 * whole process. Any class can read or overwrite these fields without locking, and each keeps the
 * default assigned here until something sets it.
 */
package com.garrobex.oobe.vzw.util;

public class SimCardConfig {

    // SIM Card Config Status
    public static final int NO_SIM = 0;

    /**
     * Codes are unique only within their group: NO_SIM, PCO_0, ACCOUNT_PIN_EXISTS,
     * ACCOUNT_VALIDATED_SUCC, PENDING_ORDER_FINE and ACTIVATION_SUCC are all 0, so compare a
     * stored int only against constants from its own group.
     */
    public static final int HAS_SIM = 1;

    public static final int SIM_ERROR = 2;

    /**
     * The PCO codes are -1, 0, 2, 3, 4 and 5; there is no constant for 1.
     */
    public static final int PCO_M_1 = -1;

    public static final int PCO_0 = 0;

    public static final int PCO_2 = 2;

    public static final int PCO_3 = 3;

    public static final int PCO_4 = 4;

    public static final int PCO_5 = 5;


    // Account PIN Exist Status
    public static final int ACCOUNT_PIN_EXISTS = 0;

    public static final int ACCOUNT_PIN_NOT_EXIST = 1;

    public static final int ACCOUNT_PIN_EXIST_TIME_OUT = 2;

    // Account Validated Status
    public static final int ACCOUNT_VALIDATED_SUCC = 0;

    public static final int ACCOUNT_VALIDATED_FAIL = 1;

    public static final int ACCOUNT_VALIDATED_FAIL_9TH = 2;


    // Pending ESN Order Status
    public static final int PENDING_ORDER_FINE = 0;

    // Activation Status
    public static final int ACTIVATION_SUCC = 0;

    public static final int ACTIVATION_TIME_OUT = 1;

    public static final int ACTIVATION_FAIL = 2;

    // Pending ESN Order Status
    public static final int PENDING_ORDER_RESTRICTED_BY_BUSINESS = 1;

    public static final int PENDING_ORDER_AUTH_NEEDED = 2;

    public static final int PENDING_ORDER_LOST = 3;


    /**
     * mSimStatus starts at HAS_SIM and the Boolean flags start true, so before any update the
     * state reads as a SIM present, an order found and every step succeeded.
     */
    public static int mSimStatus = HAS_SIM;
    public static int mPcoStatus = SIM_ERROR;
    public static boolean mSimOtaStatus = true;
    public static boolean mOrderFound = true;
    public static int mActivationStatus = ACTIVATION_SUCC;
    public static int mAccountPinExistStatus = ACCOUNT_PIN_EXISTS;
    public static int mAccountValidatedStatus = ACCOUNT_VALIDATED_SUCC;

    //ESN Upgrade/Order status
    public static int mPendingOrderStatus = PENDING_ORDER_FINE;
    public static Boolean mPendingOrderIsNew = true;
    public static Boolean mPendingOrderNewActivationIsSucc = true;
    public static Boolean mPendingOrderUpgradeActivationIsSucc = true;

    public static int EMM_CAUSE_8 = 8;
}
