/*
 * Fixed values for the self-activation web service: the Basic-auth account fields, production and
 * test base URLs, a sample LookupOrder XML request, and the service names that HttpHelp appends to
 * the base URL and uses to pick a timeout.
 */
package com.garrobex.oobe.vzw.http;

public class Constants {
    public static final String VZWUsername = "EAS_BLB";
    public static final String VZWPassword = "PASSWORD_PLACEHOLDER";
    public static String PRODUCTION_URL = "https://activation.example/eas-ws/EASSelfActivation/";
    public static String TEST_URL = "https://activation-preprod.example/eas-ws/EASSelfActivation/";
    /**
     * Selects TEST_URL over PRODUCTION_URL for named requests in HttpHelp. It and both URLs are
     * not final, so they can change at runtime.
     */
    public static Boolean DEBUG = true;
    /**
     * Sample request with the same service, serviceHeader and serviceBody layout that MyAsyncTask
     * builds from maps.
     */
    public static final String Lookup_Request = "<service>\n" +
            "    <serviceHeader>\n" +
            "    <clientName>VZW_OEM</clientName>\n" +
            "    <serviceName>EASSelfActivation</serviceName>\n" +
            "    <subserviceName>LookupOrder</subserviceName>\n" +
            "    <requestID>abcd1234</requestID>\n" +
            "    </serviceHeader>\n" +
            "    <serviceBody>\n" +
            "    <imsi>123234</imsi>\n" +
            "    <imei>5202021485245682</imei>\n" +
            "    </serviceBody>\n" +
            "    </service>";

    /**
     * These must match the name passed to HttpHelp.requestPost, which compares against them to
     * choose a timeout.
     */
    public static final String LOOKUP_ORDER = "LookupOrder";
    public static final String RELEASE_ORDER = "ReleaseOrder";
    public static final String VALIDATE_CUSTOMER = "ValidateCustomer";
}
