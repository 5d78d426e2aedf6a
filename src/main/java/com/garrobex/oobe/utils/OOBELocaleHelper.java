/*
 * Chooses and applies a system locale from a carrier identifier, and separately maps an identifier
 * to a region label. setSIMDefaultLocale reads the active carrier ID system property and the ECID
 * from OOBEDeviceData. It returns early if either one equals the identifier stored on an earlier
 * run. Otherwise it tries, in order, the carrier ID lookup in locale_map, the preferred language
 * of the default SIM, the ECID lookup in locale_map, and finally en_US, and then stores the
 * identifier it used in device-protected shared preferences. Every path that changes the locale
 * ends in setLocaleNow, which sends a new Configuration to the activity manager, while
 * getTCTPolicyByEcid only reads tct_policy_map and falls back to USA.
 */
package com.garrobex.oobe.utils;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

/**
 * Has only static members and is used without an instance. Both maps are filled once, when the
 * class is loaded. The locale flow and the region lookup share no state beyond both keying their
 * maps on the same numeric-string identifiers.
 */
public class OOBELocaleHelper {
    /**
     * Preference key under which setSIMDefaultLocale stores the carrier ID or ECID it last handled
     * and isLocaleResetNeeded reads it back. Both use the default preferences of a
     * device-protected storage context, so changing the key or the context kind in only one place
     * makes every call redo the whole locale choice.
     */
    private static final String PREV_CARRIER_ID = "preCarrierID";

    // Carrier ID to Locale map
    @SuppressWarnings("serial")
    public static final HashMap<String, String> locale_map = new HashMap<String, String>() {
        {
            // Keys are matched exactly as strings, so "012" would not find "12". A value must have
            // the form two-letter language, underscore, two-letter country, because
            // isLocaleAvailable compares the first five characters of each installed locale's
            // toString and setLocalebyID splits on the underscore. The map is filled by an
            // instance initializer of an anonymous HashMap subclass, which is why the serial
            // warning is suppressed. This entry maps to an empty string, which setLocalebyID
            // treats the same as a missing key: it returns false, and the SIM and ECID fallbacks
            // run next.
            put("5", "");
            // Worked example: carrier ID "11" yields "en_GB". If some installed locale's toString
            // starts with "en_GB", the value splits into "en" and "GB", and setLocaleNow applies
            // language en with country GB.
            put("11", "en_GB");
            put("12", "en_US");
            put("13", "es_US");
            put("14", "pt_BR");
            put("15", "es_US");
            put("16", "es_MX");
            put("17", "es_US");
            put("18", "es_MX");
            put("19", "en_GB");
            put("20", "tr_TR");
            put("21", "id_ID");
            put("22", "fr_FR");
            put("23", "en_GB");
            put("24", "en_CA");
            put("25", "fr_FR");
            put("27", "it_IT");
            put("28", "en_US");
            put("29", "en_US");
            put("30", "en_US");
            put("31", "en_US");
            put("32", "en_US");
            put("33", "en_GB");
            put("34", "en_GB");
            put("35", "zh_TW");
            put("36", "zh_CN");
            put("37", "zh_TW");
            put("38", "fr_FR");
            put("39", "el_GR");
            put("40", "en_US");
            put("41", "zh_TW");
            put("42", "fi_FI");
            put("43", "en_US");
            put("44", "en_GB");
            put("45", "en_US");
            put("46", "en_GB");
            put("47", "en_GB");
            put("48", "en_GB");
            put("49", "en_GB");
            put("50", "en_US");
            put("51", "es_US");
            put("52", "en_US");
            put("53", "en_GB");
            put("54", "th_TH");
            put("55", "en_GB");
            put("57", "en_GB");
            put("58", "en_GB");
            put("59", "en_GB");
            put("60", "de_DE");
            put("61", "en_GB");
            put("62", "en_GB");
            put("63", "en_GB");
            put("64", "es_ES");
            put("65", "en_GB");
            put("66", "fr_FR");
            put("67", "en_GB");
            put("68", "en_GB");
            put("69", "en_GB");
            put("70", "en_GB");
            put("71", "en_US");
            put("72", "en_US");
            put("73", "en_GB");
            put("74", "zh_TW");
            put("75", "th_TH");
            put("76", "id_ID");
            put("78", "en_GB");
            put("79", "es_MX");
            put("80", "en_US");
            put("81", "en_GB");
            put("82", "nl_NL");
            put("84", "en_GB");
            put("85", "en_GB");
            put("87", "en_US");
            put("88", "en_GB");
            put("89", "en_GB");
            put("90", "en_GB");
            put("91", "en_GB");
            put("92", "ru_RU");
            put("93", "en_GB");
            put("94", "es_US");
            put("95", "es_US");
            put("96", "es_US");
            put("97", "es_US");
            put("98", "es_US");
            put("99", "en_GB");
            put("100", "en_GB");
            put("101", "en_GB");
            put("102", "en_GB");
            put("103", "fr_FR");
            put("104", "en_GB");
            put("105", "en_GB");
            put("106", "en_GB");
            put("107", "en_GB");
            put("108", "en_GB");
            put("109", "en_GB");
            put("110", "en_GB");
            put("111", "en_GB");
            put("112", "en_GB");
            put("113", "en_GB");
            put("114", "en_GB");
            put("115", "en_GB");
            put("116", "en_GB");
            put("117", "en_GB");
            put("118", "en_GB");
            put("120", "en_GB");
            put("121", "en_GB");
            put("122", "en_US");
            put("123", "ru_RU");
            put("124", "en_GB");
            put("125", "cs_CZ");
            put("126", "de_DE");
            put("127", "en_GB");
            put("128", "en_GB");
            put("129", "en_GB");
            put("130", "en_GB");
            put("131", "pt_BR");
            put("132", "en_GB");
            put("133", "en_GB");
            put("134", "en_US");
            put("135", "es_US");
            put("136", "pt_PT");
            put("137", "en_AU");
            put("138", "en_GB");
            put("139", "de_DE");
            put("141", "en_GB");
            put("143", "es_MX");
            put("144", "fr_FR");
            put("145", "en_GB");
            put("146", "en_GB");
            put("147", "en_GB");
            put("148", "en_GB");
            put("149", "pl_PL");
            put("150", "ro_RO");
            put("151", "en_GB");
            put("152", "es_ES");
            put("153", "de_DE");
            put("154", "en_US");
            put("155", "en_GB");
            put("156", "en_US");
            put("157", "pl_PL");
            put("158", "en_GB");
            put("159", "zh_TW");
            put("160", "en_GB");
            put("161", "en_US");
            put("162", "pl_PL");
            put("163", "it_IT");
            put("164", "en_US");
            put("165", "en_GB");
            put("166", "th_TH");
            put("167", "en_GB");
            put("168", "en_GB");
            put("169", "en_CA");
            put("170", "en_GB");
            put("171", "en_US");
            put("172", "en_US");
            put("173", "en_GB");
            put("174", "en_SG");
            put("175", "ko_KR");
            put("176", "en_US");
            put("177", "zh_TW");
            put("178", "zh_TW");
            put("179", "en_GB");
            put("180", "en_US");
            put("181", "en_SG");
            put("182", "en_GB");
            put("183", "de_DE");
            put("184", "zh_TW");
            put("185", "en_US");
            put("186", "en_GB");
            put("187", "en_GB");
            put("188", "es_MX");
            put("189", "en_GB");
            put("190", "en_GB");
            put("191", "nl_NL");
            put("192", "sv_SE");
            put("193", "es_ES");
            put("194", "en_NZ");
            put("195", "en_US");
            put("196", "es_US");
            put("197", "pt_BR");
            put("198", "es_MX");
            put("199", "es_US");
            put("200", "es_US");
            put("201", "es_US");
            put("202", "es_US");
            put("203", "es_US");
            put("204", "es_MX");
            put("205", "es_US");
            put("206", "es_US");
            put("207", "es_US");
            put("208", "es_ES");
            put("209", "th_TH");
            put("210", "es_US");
            put("211", "es_US");
            put("212", "en_GB");
            put("213", "en_US");
            put("214", "nb_NO");
            put("215", "en_GB");
            put("216", "en_GB");
            put("217", "sv_SE");
            put("218", "da_DK");
            put("219", "fi_FI");
            put("220", "en_GB");
            put("221", "id_ID");
            put("222", "en_AU");
            put("223", "en_CA");
            put("224", "en_GB");
            put("225", "en_GB");
            put("226", "en_GB");
            put("227", "en_GB");
            put("228", "pt_BR");
            put("229", "it_IT");
            put("230", "en_US");
            put("231", "pt_PT");
            put("232", "de_DE");
            put("233", "hr_HR");
            put("234", "cs_CZ");
            put("235", "de_DE");
            put("236", "hu_HU");
            put("237", "en_GB");
            put("238", "en_GB");
            put("239", "nl_NL");
            put("240", "pl_PL");
            put("241", "cs_CZ");
            put("242", "en_GB");
            put("243", "fr_FR");
            put("244", "nb_NO");
            put("246", "th_TH");
            put("247", "en_US");
            put("248", "en_GB");
            put("249", "tr_TR");
            put("250", "en_GB");
            put("251", "en_GB");
            put("252", "en_GB");
            put("253", "en_GB");
            put("254", "en_US");
            put("255", "fr_FR");
            put("256", "ru_RU");
            put("257", "hr_HR");
            put("258", "hr_HR");
            put("259", "en_US");
            put("260", "fr_FR");
            put("261", "en_GB");
            put("262", "en_GB");
            put("264", "en_GB");
            put("265", "en_US");
            put("266", "en_GB");
            put("267", "en_GB");
            put("268", "en_AU");
            put("269", "de_DE");
            put("271", "en_GB");
            put("273", "de_DE");
            put("275", "en_GB");
            put("276", "en_GB");
            put("277", "en_GB");
            put("278", "de_DE");
            put("279", "en_GB");
            put("280", "el_GR");
            put("281", "de_DE");
            put("282", "en_GB");
            put("283", "en_GB");
            put("284", "it_IT");
            put("285", "en_GB");
            put("286", "en_GB");
            put("287", "en_SG");
            put("288", "en_GB");
            put("289", "nl_NL");
            put("290", "en_NZ");
            put("291", "pt_PT");
            put("292", "en_GB");
            put("293", "ro_RO");
            put("294", "fr_FR");
            put("295", "es_ES");
            put("296", "en_GB");
            put("297", "tr_TR");
            put("298", "en_GB");
            put("299", "en_GB");
            put("300", "en_GB");
            put("301", "en_US");
            put("302", "el_GR");
            put("303", "it_IT");
            put("304", "id_ID");
            put("305", "es_ES");
            put("306", "en_GB");
            put("307", "en_GB");
            put("308", "en_GB");
            put("309", "en_GB");
            put("310", "en_GB");
            put("311", "en_GB");
            put("312", "en_GB");
            put("313", "en_GB");
            put("314", "en_GB");
            put("315", "en_GB");
            put("316", "en_GB");
            put("317", "en_GB");
            put("318", "en_GB");
            put("319", "id_ID");
            put("320", "en_GB");
            put("321", "en_GB");
            put("322", "it_IT");
            put("323", "es_US");
            put("324", "sv_SE");
            put("325", "en_GB");
            put("326", "en_GB");
            put("327", "en_GB");
            put("328", "en_GB");
            put("329", "en_GB");
            put("330", "en_GB");
            put("331", "en_GB");
            put("332", "en_GB");
            put("333", "en_GB");
            put("334", "en_GB");
            put("335", "en_GB");
            put("336", "en_GB");
            put("337", "en_GB");
            put("338", "fr_FR");
            put("339", "en_GB");
            put("340", "en_GB");
            put("341", "en_GB");
            put("342", "en_GB");
            put("343", "en_US");
            put("344", "en_US");
            put("346", "es_US");
            put("347", "en_US");
            put("348", "es_US");
            put("349", "en_US");
            put("352", "es_US");
            put("353", "en_US");
            put("354", "en_US");
            put("355", "en_US");
            put("357", "en_US");
            put("358", "en_US");
            put("360", "en_GB");
            put("361", "en_US");
            put("363", "en_GB");
            put("364", "en_GB");
            put("366", "en_GB");
            put("367", "en_GB");
            put("368", "en_GB");
            put("369", "en_US");
            put("370", "en_US");
            put("371", "en_US");
            put("372", "en_US");
            put("373", "en_US");
            put("374", "es_ES");
            put("375", "es_US");
            put("376", "en_GB");
            put("377", "en_GB");
            put("378", "en_GB");
            put("379", "en_GB");
            put("380", "en_GB");
            put("381", "en_GB");
            put("383", "fr_FR");
            put("384", "en_US");
            put("385", "en_GB");
            put("387", "en_GB");
            put("388", "en_GB");
            put("389", "fr_FR");
            put("390", "en_GB");
            put("392", "en_US");
            put("393", "es_US");
            put("394", "en_US");
            put("396", "es_US");
            put("398", "en_GB");
            put("399", "en_GB");
            put("400", "en_GB");
            put("401", "vi_VN");
            put("402", "en_GB");
            put("403", "en_US");
            put("404", "zh_CN");
            put("405", "es_MX");
            put("406", "en_GB");
            put("407", "en_GB");
            put("408", "vi_VN");
            put("409", "es_US");
            put("411", "en_US");
            put("413", "nl_NL");
            put("414", "en_GB");
            put("415", "vi_VN");
            put("416", "vi_VN");
            put("417", "en_GB");
            put("418", "en_GB");
            put("420", "es_US");
            put("421", "nl_NL");
            put("422", "en_GB");
            put("423", "en_GB");
            put("424", "fr_FR");
            put("425", "es_US");
            put("426", "es_US");
            put("427", "es_US");
            put("428", "es_US");
            put("429", "es_US");
            put("430", "es_US");
            put("431", "es_US");
            put("432", "es_US");
            put("433", "es_US");
            put("434", "es_MX");
            put("435", "es_US");
            put("436", "fr_FR");
            put("438", "es_US");
            put("439", "en_GB");
            put("440", "en_GB");
            put("441", "en_GB");
            put("442", "en_GB");
            put("444", "en_GB");
            put("446", "zh_CN");
            put("447", "en_US");
            put("448", "es_US");
            put("450", "en_US");
            put("451", "fr_FR");
            put("453", "fr_FR");
            put("454", "fr_FR");
            put("455", "fr_FR");
            put("457", "nl_NL");
            put("458", "en_GB");
            put("460", "en_GB");
            put("465", "en_GB");
            put("467", "en_GB");
            put("469", "en_GB");
            put("471", "en_GB");
            put("475", "en_GB");
            put("476", "en_GB");
            put("477", "en_GB");
            put("479", "en_GB");
            put("480", "en_GB");
            put("484", "en_GB");
            put("486", "en_GB");
            put("487", "en_GB");
            put("488", "fr_FR");
            put("489", "fr_FR");
            put("494", "en_GB");
            put("497", "en_GB");
            put("498", "pt_BR");
            put("499", "es_US");
            put("500", "es_MX");
            put("501", "es_US");
            put("538", "en_US");
            put("544", "en_US");
            put("545", "en_GB");
            put("546", "en_GB");
            put("547", "en_GB");
            put("548", "en_GB");
            put("549", "es_MX");
            put("550", "ja_JP");
            put("580", "en_US");
            put("666", "cs_CZ");
            put("667", "zh_TW");
            put("668", "zh_TW");
            put("669", "en_GB");
            put("670", "en_GB");
            put("671", "en_GB");
            put("672", "fr_FR");
            put("673", "fr_FR");
            put("674", "ja_JP");
            put("675", "es_US");
            put("676", "en_GB");
            put("677", "fr_FR");
            put("678", "fr_FR");
            put("679", "es_ES");
            put("680", "es_ES");
            put("681", "fr_FR");
            put("683", "en_GB");
            put("684", "en_GB");
            put("685", "nl_NL");
            put("688", "en_GB");
            put("689", "da_DK");
            put("690", "en_US");
            put("691", "en_US");
            put("692", "de_DE");
            put("693", "en_GB");
            put("694", "tr_TR");
            put("695", "en_US");
            put("696", "el_GR");
            put("697", "fr_FR");
            put("698", "en_GB");
            put("699", "en_GB");
            put("700", "en_GB");
            put("701", "en_GB");
            put("702", "en_US");
            put("703", "fr_FR");
            put("704", "fr_FR");
            put("708", "th_TH");
            put("709", "fr_FR");
            put("710", "fr_FR");
            put("711", "en_GB");
            put("712", "en_GB");
            put("713", "en_US");
            put("714", "en_GB");
            put("715", "en_GB");
            put("716", "en_GB");
            put("717", "en_GB");
            put("718", "en_GB");
            put("719", "en_US");
            put("720", "fr_FR");
            put("721", "en_GB");
            put("723", "fr_FR");
            put("724", "fr_FR");
            put("725", "en_GB");
            put("726", "en_GB");
            put("727", "en_GB");
            put("728", "en_US");
            put("729", "en_US");
            put("730", "en_US");
            put("731", "en_US");
            put("732", "en_US");
            put("733", "en_US");
            put("734", "en_US");
            put("735", "en_US");
            put("736", "en_GB");
            put("737", "de_DE");
            put("738", "en_GB");
            put("739", "en_US");
            put("740", "fr_FR");
            put("741", "fr_FR");
            put("742", "en_GB");
            put("743", "en_GB");
            put("744", "en_GB");
            put("745", "en_US");
            put("747", "en_GB");
            put("748", "de_DE");
            put("749", "en_GB");
            put("750", "th_TH");
            put("751", "en_GB");
            put("752", "fr_FR");
            put("753", "en_US");
            put("754", "en_GB");
            put("755", "en_GB");
            put("756", "en_GB");
            put("757", "en_GB");
            put("759", "en_US");
            put("760", "de_DE");
            put("761", "en_GB");
            put("767", "en_GB");
            put("768", "en_GB");
            put("769", "en_US");
            put("771", "en_US");
            put("772", "en_GB");
            put("773", "en_US");
            put("774", "es_US");
            put("775", "sv_SE");
            put("776", "nl_NL");
            put("777", "en_US");
            put("778", "en_US");
            put("781", "de_DE");
            put("782", "es_US");
            put("783", "fr_FR");
            put("784", "es_ES");
            put("785", "es_ES");
            put("786", "en_GB");
            put("787", "fr_FR");
            put("788", "es_ES");
            put("789", "it_IT");
            put("791", "en_GB");
            put("793", "es_ES");
            put("794", "es_ES");
            put("795", "en_US");
            put("797", "en_GB");
            put("798", "en_GB");
            put("799", "en_GB");
            put("801", "en_GB");
            put("802", "zh_TW");
            put("806", "en_GB");
            put("807", "en_GB");
            put("808", "es_US");
            put("809", "es_US");
            put("810", "es_US");
            put("811", "es_US");
            put("812", "it_IT");
            put("817", "en_GB");
            put("818", "zh_TW");
            put("820", "en_GB");
            put("821", "ja_JP");
            // Keys from 10001 upward live in the same map as the lower carrier IDs. setLocalebyID
            // looks up both the carrier ID property and the ECID here, so one numeric string
            // resolves to the same locale whichever source supplied it.
            put("10001", "en_GB");
            put("10002", "en_US");
            put("10003", "zh_HK");
            put("10004", "id_ID");
            put("10005", "en_GB");
            put("10006", "en_SG");
            put("10007", "zh_TW");
            put("10008", "th_TH");
            put("10009", "es_US");
            put("10010", "de_DE");
            put("10011", "en_GB");
            put("10012", "tr_TR");
            put("10013", "en_GB");
            put("10014", "en_AU");
            put("10015", "en_US");
            put("10016", "en_US");
            put("10017", "pt_BR");
            put("10018", "ru_RU");
            put("10019", "ru_RU");
            put("10020", "en_GB");
            put("10021", "fr_FR");
            put("10022", "el_GR");
            put("10023", "en_GB");
            put("10024", "en_GB");
            put("10025", "en_GB");
            put("10026", "vi_VN");
            put("10027", "en_US");
            put("10028", "en_AU");
            put("10029", "zh_CN");
            put("10501", "es_US");
            put("10502", "es_US");
            put("10504", "en_GB");
            put("10505", "es_MX");
            put("10506", "es_US");
            put("10507", "es_US");
            put("10508", "es_MX");
            put("10509", "en_US");
            put("10511", "en_US");
            put("10512", "en_US");
            put("10514", "fr_FR");
            put("10515", "en_US");
            put("10516", "en_GB");
            put("10517", "en_CA");
            put("10518", "en_US");
            put("10519", "en_GB");
            put("10522", "en_GB");
            put("10523", "en_GB");
            put("10524", "it_IT");
            put("10525", "en_GB");
            put("10526", "en_GB");
            put("10527", "pt_PT");
            put("10529", "en_GB");
            // The value "All" is three characters long. isLocaleAvailable needs a five-character
            // locale prefix equal to the whole value, so it returns false, and setLocalebyID logs
            // the locale as unavailable and returns false for this key.
            put("10530", "All");
            put("10531", "ru_RU");
            put("10532", "en_GB");
            put("10533", "es_ES");
            put("10534", "en_US");
            put("10535", "en_GB");
            put("10536", "es_ES");
            put("10537", "es_MX");
            put("10538", "en_US");
            put("10539", "ja_JP");
            put("10540", "ko_KR");
            // Entries in the 20000 range are looked up the same way. A key absent here, such as
            // 20003, makes setLocalebyID log that no locale was found and return false, so the
            // next fallback runs.
            put("20000", "en_SG");
            put("20001", "en_GB");
            put("20002", "en_SG");
            put("20010", "vi_VN");
            put("20012", "en_SG");
            put("20013", "en_GB");
            put("20040", "en_GB");
        }
    };

    /**
     * Maps an identifier string to a region label; the labels used are USA, EU, APAC, CN and RUS.
     * Only getTCTPolicyByEcid reads it in this class. Its keys overlap with locale_map, but the
     * two sets differ: for example "1" has a label here and no locale there, so an identifier can
     * have a region without having a locale. Being final fixes only the field reference; the map
     * itself still accepts put calls from any code that can reach this public field.
     */
    public final static HashMap<String, String> tct_policy_map = new HashMap<String, String>() {
        {
            put("1", "USA");
            put("2", "USA");
            put("3", "USA");
            put("4", "USA");
            put("5", "USA");
            put("9", "USA");
            put("11", "EU");
            put("12", "EU");
            put("13", "USA");
            put("14", "USA");
            put("15", "USA");
            put("16", "USA");
            put("17", "USA");
            put("18", "USA");
            put("19", "EU");
            put("20", "EU");
            put("21", "APAC");
            put("22", "EU");
            put("23", "EU");
            put("24", "USA");
            put("25", "EU");
            put("27", "EU");
            put("28", "EU");
            put("29", "USA");
            put("30", "EU");
            put("31", "EU");
            put("32", "APAC");
            put("33", "EU");
            put("34", "EU");
            put("35", "APAC");
            put("36", "CN");
            put("37", "APAC");
            put("38", "EU");
            put("39", "EU");
            put("40", "EU");
            put("41", "APAC");
            put("42", "EU");
            put("43", "APAC");
            put("44", "APAC");
            put("45", "USA");
            put("46", "APAC");
            put("47", "APAC");
            put("48", "APAC");
            put("49", "APAC");
            put("50", "USA");
            put("51", "USA");
            put("52", "EU");
            put("53", "APAC");
            put("54", "APAC");
            put("55", "EU");
            put("56", "EU");
            put("57", "EU");
            put("58", "EU");
            put("59", "EU");
            put("60", "EU");
            put("61", "EU");
            put("62", "EU");
            put("63", "EU");
            put("64", "EU");
            put("65", "EU");
            put("66", "EU");
            put("67", "EU");
            put("68", "EU");
            put("69", "EU");
            put("70", "EU");
            put("71", "APAC");
            put("72", "EU");
            put("73", "EU");
            put("74", "APAC");
            put("75", "APAC");
            put("76", "APAC");
            put("78", "EU");
            put("79", "USA");
            put("80", "EU");
            put("81", "EU");
            put("82", "EU");
            put("84", "EU");
            put("85", "APAC");
            put("86", "EU");
            put("87", "EU");
            put("88", "EU");
            put("89", "APAC");
            put("90", "EU");
            put("91", "EU");
            put("92", "RUS");
            put("93", "EU");
            put("94", "USA");
            put("95", "USA");
            put("96", "USA");
            put("97", "USA");
            put("98", "USA");
            put("99", "EU");
            put("100", "EU");
            put("101", "EU");
            put("102", "EU");
            put("103", "EU");
            put("104", "EU");
            put("105", "APAC");
            put("106", "EU");
            put("107", "EU");
            put("108", "EU");
            put("109", "EU");
            put("110", "EU");
            put("111", "EU");
            put("112", "EU");
            put("113", "EU");
            put("114", "EU");
            put("115", "EU");
            put("116", "EU");
            put("117", "EU");
            put("118", "EU");
            put("119", "EU");
            put("120", "EU");
            put("121", "EU");
            put("122", "USA");
            put("123", "RUS");
            put("124", "EU");
            put("125", "EU");
            put("126", "EU");
            put("127", "EU");
            put("128", "EU");
            put("129", "EU");
            put("130", "EU");
            put("131", "USA");
            put("132", "EU");
            put("133", "EU");
            put("134", "EU");
            put("135", "USA");
            put("136", "EU");
            put("137", "APAC");
            put("138", "EU");
            put("139", "EU");
            put("141", "EU");
            put("143", "USA");
            put("144", "EU");
            put("145", "EU");
            put("146", "EU");
            put("147", "EU");
            put("148", "EU");
            put("149", "EU");
            put("150", "EU");
            put("151", "EU");
            put("152", "EU");
            put("153", "EU");
            put("154", "EU");
            put("155", "EU");
            put("156", "EU");
            put("157", "EU");
            put("158", "EU");
            put("159", "APAC");
            put("160", "EU");
            put("161", "EU");
            put("162", "EU");
            put("163", "EU");
            put("164", "APAC");
            put("165", "EU");
            put("166", "APAC");
            put("168", "EU");
            put("169", "USA");
            put("170", "EU");
            put("171", "USA");
            put("172", "USA");
            put("173", "EU");
            put("174", "APAC");
            put("175", "APAC");
            put("176", "APAC");
            put("177", "APAC");
            put("178", "APAC");
            put("179", "APAC");
            put("180", "EU");
            put("181", "APAC");
            put("182", "EU");
            put("183", "EU");
            put("184", "APAC");
            put("185", "EU");
            put("186", "APAC");
            put("187", "EU");
            put("188", "USA");
            put("189", "EU");
            put("190", "EU");
            put("191", "EU");
            put("192", "EU");
            put("193", "EU");
            put("194", "APAC");
            put("195", "EU");
            put("196", "USA");
            put("197", "USA");
            put("198", "USA");
            put("199", "USA");
            put("200", "USA");
            put("201", "USA");
            put("202", "USA");
            put("203", "USA");
            put("204", "USA");
            put("205", "USA");
            put("206", "USA");
            put("207", "USA");
            put("208", "EU");
            put("209", "APAC");
            put("210", "USA");
            put("211", "USA");
            put("212", "EU");
            put("213", "EU");
            put("214", "EU");
            put("215", "EU");
            put("216", "EU");
            put("217", "EU");
            put("218", "EU");
            put("219", "EU");
            put("220", "EU");
            put("221", "APAC");
            put("222", "APAC");
            put("223", "USA");
            put("224", "EU");
            put("225", "EU");
            put("226", "EU");
            put("227", "EU");
            put("228", "USA");
            put("229", "EU");
            put("230", "APAC");
            put("231", "EU");
            put("232", "EU");
            put("233", "EU");
            put("234", "EU");
            put("235", "EU");
            put("236", "EU");
            put("237", "EU");
            put("238", "EU");
            put("239", "EU");
            put("240", "EU");
            put("241", "EU");
            put("242", "EU");
            put("243", "EU");
            put("244", "EU");
            put("246", "APAC");
            put("247", "EU");
            put("248", "APAC");
            put("249", "EU");
            put("250", "EU");
            put("251", "EU");
            put("252", "EU");
            put("253", "EU");
            put("254", "USA");
            put("255", "USA");
            put("256", "RUS");
            put("257", "EU");
            put("258", "EU");
            put("259", "USA");
            put("260", "EU");
            put("261", "EU");
            put("262", "EU");
            put("264", "EU");
            put("265", "EU");
            put("266", "EU");
            put("267", "EU");
            put("268", "APAC");
            put("269", "EU");
            put("271", "EU");
            put("273", "EU");
            put("275", "APAC");
            put("276", "EU");
            put("277", "APAC");
            put("278", "EU");
            put("279", "EU");
            put("280", "EU");
            put("281", "EU");
            put("282", "EU");
            put("283", "EU");
            put("284", "EU");
            put("285", "EU");
            put("286", "EU");
            put("287", "APAC");
            put("288", "APAC");
            put("289", "EU");
            put("290", "APAC");
            put("291", "EU");
            put("292", "EU");
            put("293", "EU");
            put("294", "EU");
            put("295", "EU");
            put("296", "EU");
            put("297", "EU");
            put("298", "EU");
            put("299", "EU");
            put("300", "EU");
            put("301", "USA");
            put("302", "EU");
            put("303", "EU");
            put("304", "APAC");
            put("305", "EU");
            put("306", "EU");
            put("307", "EU");
            put("308", "EU");
            put("309", "EU");
            put("310", "EU");
            put("311", "EU");
            put("312", "EU");
            put("313", "EU");
            put("314", "EU");
            put("315", "EU");
            put("316", "EU");
            put("317", "EU");
            put("318", "EU");
            put("319", "APAC");
            put("320", "EU");
            put("321", "EU");
            put("322", "EU");
            put("323", "USA");
            put("324", "EU");
            put("325", "EU");
            put("326", "EU");
            put("327", "EU");
            put("328", "EU");
            put("329", "EU");
            put("330", "EU");
            put("331", "EU");
            put("332", "EU");
            put("333", "EU");
            put("334", "EU");
            put("335", "EU");
            put("336", "EU");
            put("337", "EU");
            put("338", "EU");
            put("339", "EU");
            put("340", "APAC");
            put("341", "EU");
            put("342", "APAC");
            put("343", "USA");
            put("344", "USA");
            put("345", "USA");
            put("346", "USA");
            put("347", "USA");
            put("348", "USA");
            put("349", "USA");
            put("350", "USA");
            put("351", "USA");
            put("352", "USA");
            put("353", "USA");
            put("354", "USA");
            put("355", "USA");
            put("356", "USA");
            put("357", "USA");
            put("358", "USA");
            put("359", "EU");
            put("360", "EU");
            put("361", "USA");
            put("363", "EU");
            put("364", "EU");
            put("365", "USA");
            put("366", "EU");
            put("367", "EU");
            put("368", "EU");
            put("369", "USA");
            put("370", "USA");
            put("371", "USA");
            put("372", "APAC");
            put("373", "APAC");
            put("374", "USA");
            put("375", "USA");
            put("376", "EU");
            put("377", "EU");
            put("378", "EU");
            put("379", "EU");
            put("380", "EU");
            put("381", "EU");
            put("382", "USA");
            put("383", "EU");
            put("384", "USA");
            put("385", "EU");
            put("386", "USA");
            put("387", "EU");
            put("388", "EU");
            put("389", "EU");
            put("390", "EU");
            put("391", "EU");
            put("392", "USA");
            put("393", "USA");
            put("394", "USA");
            put("395", "USA");
            put("396", "USA");
            put("398", "EU");
            put("399", "EU");
            put("400", "EU");
            put("401", "APAC");
            put("402", "APAC");
            put("403", "USA");
            put("404", "CN");
            put("405", "USA");
            put("406", "APAC");
            put("407", "EU");
            put("408", "APAC");
            put("409", "USA");
            put("411", "APAC");
            put("413", "EU");
            put("414", "APAC");
            put("415", "APAC");
            put("416", "APAC");
            put("417", "APAC");
            put("418", "APAC");
            put("420", "USA");
            put("421", "EU");
            put("422", "EU");
            put("424", "EU");
            put("425", "EU");
            put("426", "USA");
            put("427", "USA");
            put("428", "USA");
            put("429", "USA");
            put("430", "USA");
            put("431", "USA");
            put("432", "USA");
            put("433", "USA");
            put("434", "USA");
            put("435", "USA");
            put("436", "USA");
            put("438", "USA");
            put("439", "EU");
            put("440", "APAC");
            put("441", "APAC");
            put("442", "APAC");
            put("443", "APAC");
            put("444", "APAC");
            put("445", "APAC");
            put("446", "CN");
            put("447", "USA");
            put("448", "USA");
            put("450", "USA");
            put("451", "EU");
            put("452", "EU");
            put("453", "EU");
            put("454", "EU");
            put("455", "EU");
            put("456", "APAC");
            put("457", "EU");
            put("458", "EU");
            put("459", "EU");
            put("460", "EU");
            put("461", "APAC");
            put("462", "APAC");
            put("465", "EU");
            put("467", "EU");
            put("468", "EU");
            put("469", "EU");
            put("470", "APAC");
            put("471", "EU");
            put("472", "APAC");
            put("473", "APAC");
            put("474", "APAC");
            put("475", "EU");
            put("476", "EU");
            put("477", "EU");
            put("478", "EU");
            put("479", "EU");
            put("480", "EU");
            put("481", "EU");
            put("482", "EU");
            put("484", "EU");
            put("486", "EU");
            put("487", "EU");
            put("488", "EU");
            put("489", "EU");
            put("491", "EU");
            put("492", "EU");
            put("493", "EU");
            put("494", "EU");
            put("495", "EU");
            put("496", "EU");
            put("497", "APAC");
            put("498", "USA");
            put("499", "USA");
            put("500", "USA");
            put("501", "USA");
            put("538", "USA");
            put("539", "USA");
            put("540", "USA");
            put("541", "USA");
            put("542", "USA");
            put("543", "USA");
            put("544", "USA");
            put("545", "APAC");
            put("546", "APAC");
            put("547", "APAC");
            put("548", "APAC");
            put("549", "USA");
            put("666", "USA");
            put("667", "APAC");
            put("668", "APAC");
            put("669", "EU");
            put("670", "EU");
            put("671", "EU");
            put("672", "EU");
            put("673", "EU");
            put("674", "APAC");
            put("675", "USA");
            put("676", "EU");
            put("677", "EU");
            put("678", "EU");
            put("679", "USA");
            put("680", "USA");
            put("681", "EU");
            put("682", "EU");
            put("683", "EU");
            put("684", "EU");
            put("685", "EU");
            put("688", "EU");
            put("689", "EU");
            put("690", "USA");
            put("691", "USA");
            put("692", "EU");
            put("693", "EU");
            put("694", "EU");
            put("695", "USA");
            put("696", "EU");
            put("697", "EU");
            put("698", "EU");
            put("699", "EU");
            put("700", "EU");
            put("701", "EU");
            put("702", "USA");
            put("703", "EU");
            put("704", "EU");
            put("706", "EU");
            put("707", "EU");
            put("708", "APAC");
            put("709", "EU");
            put("710", "EU");
            put("711", "EU");
            put("712", "EU");
            put("713", "EU");
            put("714", "EU");
            put("715", "EU");
            put("716", "EU");
            put("717", "EU");
            put("718", "EU");
            put("719", "USA");
            put("720", "EU");
            put("721", "EU");
            put("722", "EU");
            put("723", "EU");
            put("724", "EU");
            put("725", "EU");
            put("726", "EU");
            put("727", "EU");
            put("728", "USA");
            put("729", "USA");
            put("730", "USA");
            put("731", "USA");
            put("732", "USA");
            put("733", "USA");
            put("734", "USA");
            put("735", "USA");
            put("736", "EU");
            put("737", "EU");
            put("738", "EU");
            put("739", "EU");
            put("740", "EU");
            put("741", "EU");
            put("742", "EU");
            put("743", "EU");
            put("744", "EU");
            put("745", "USA");
            put("746", "USA");
            put("747", "EU");
            put("748", "EU");
            put("749", "EU");
            put("750", "APAC");
            put("751", "EU");
            put("752", "EU");
            put("753", "USA");
            put("754", "EU");
            put("755", "EU");
            put("756", "EU");
            put("757", "EU");
            put("758", "USA");
            put("759", "USA");
            put("760", "EU");
            put("761", "EU");
            put("762", "EU");
            put("763", "EU");
            put("764", "EU");
            put("765", "EU");
            put("766", "EU");
            put("767", "EU");
            put("768", "EU");
            put("769", "USA");
            put("770", "USA");
            put("771", "USA");
            put("772", "EU");
            put("773", "USA");
            put("774", "USA");
            put("775", "EU");
            put("776", "EU");
            put("777", "USA");
            put("778", "USA");
            put("779", "USA");
            put("780", "USA");
            put("781", "EU");
            put("782", "USA");
            put("783", "USA");
            put("784", "EU");
            put("785", "EU");
            put("786", "EU");
            put("787", "EU");
            put("788", "USA");
            put("789", "EU");
            put("790", "EU");
            put("791", "EU");
            put("792", "APAC");
            put("793", "EU");
            put("794", "EU");
            put("795", "USA");
            put("796", "EU");
            put("797", "EU");
            put("798", "EU");
            put("799", "EU");
            put("800", "USA");
            put("801", "EU");
            put("802", "APAC");
            put("803", "USA");
            put("804", "USA");
            put("805", "USA");
            put("806", "EU");
            put("807", "EU");
            put("808", "USA");
            put("809", "USA");
            put("810", "USA");
            put("811", "USA");
            put("812", "EU");
            put("813", "EU");
            put("814", "EU");
            put("815", "EU");
            put("816", "EU");
            put("817", "EU");
            put("818", "APAC");
            put("819", "EU");
            put("820", "APAC");
            put("821", "APAC");
            put("822", "APAC");
            put("823", "EU");
            put("824", "EU");
            put("825", "EU");
            put("826", "EU");
            put("827", "EU");
            put("828", "EU");
            put("829", "EU");
            put("830", "APAC");
            put("831", "APAC");
            put("832", "APAC");
            put("833", "APAC");
            put("834", "APAC");
            put("835", "APAC");
            put("836", "APAC");
            put("837", "EU");

            // Keys in the 10000 range start here. getTCTPolicyByEcid does a plain get, so a key
            // that is present returns its label unchanged, while an absent key such as 10513
            // yields the USA default.
            put("10001", "EU");
            put("10002", "APAC");
            put("10003", "APAC");
            put("10004", "APAC");
            put("10005", "APAC");
            put("10006", "APAC");
            put("10007", "APAC");
            put("10008", "APAC");
            put("10009", "EU");
            put("10010", "EU");
            put("10011", "EU");
            put("10012", "EU");
            put("10013", "EU");
            put("10014", "APAC");
            put("10015", "EU");
            put("10016", "EU");
            put("10017", "USA");
            put("10018", "RUS");
            put("10019", "RUS");
            put("10020", "EU");
            put("10021", "EU");
            put("10022", "EU");
            put("10023", "EU");
            put("10024", "EU");
            put("10025", "APAC");
            put("10026", "APAC");
            put("10027", "APAC");
            put("10028", "APAC");
            put("10029", "CN");
            put("10501", "USA");
            put("10502", "USA");
            put("10503", "EU");
            put("10504", "EU");
            put("10505", "USA");
            put("10506", "USA");
            put("10507", "USA");
            put("10508", "USA");
            put("10509", "USA");
            put("10510", "USA");
            put("10511", "USA");
            put("10512", "USA");
            put("10514", "EU");
            put("10515", "USA");
            put("10516", "EU");
            put("10517", "USA");
            put("10518", "USA");
            put("10519", "EU");
            put("10520", "USA");
            put("10521", "USA");
            put("10522", "EU");
            put("10523", "EU");
            put("10524", "EU");
            put("10525", "EU");
            put("10526", "EU");
            put("10527", "EU");
            put("10528", "EU");
            put("10529", "EU");
            put("10530", "EU");
            put("10531", "RUS");
            put("10532", "APAC");
            put("10533", "EU");
            put("10534", "USA");
            put("10535", "EU");
            put("10536", "APAC");
            put("10537", "USA");
            put("10538", "USA");
            put("10539", "APAC");
            // Insertion order has no effect on lookups in a HashMap, so this key placed among the
            // 105xx entries behaves like any other; getTCTPolicyByEcid("550") returns APAC.
            put("550", "APAC");
            put("10540", "APAC");

            // Keys from 20000 upward. Gaps such as 20001 and 20017 are absent here, so
            // getTCTPolicyByEcid returns USA for them, even though locale_map does hold a locale
            // for 20001.
            put("20000", "APAC");
            put("20002", "APAC");
            put("20003", "APAC");
            put("20004", "APAC");
            put("20005", "APAC");
            put("20006", "APAC");
            put("20007", "APAC");
            put("20008", "APAC");
            put("20009", "APAC");
            put("20010", "APAC");
            put("20011", "EU");
            put("20012", "APAC");
            put("20013", "APAC");
            put("20014", "EU");
            put("20015", "EU");
            put("20016", "EU");
            put("20018", "APAC");
            put("20020", "APAC");
            put("20021", "APAC");
            put("20022", "APAC");
            put("20023", "APAC");
            put("20024", "USA");
            put("20025", "APAC");
            put("20026", "EU");
            put("20027", "EU");
            put("20028", "EU");
            put("20029", "USA");
            put("20030", "APAC");
            put("20031", "APAC");
            put("20032", "EU");
            put("20033", "EU");
            put("20034", "APAC");
            put("20035", "EU");
            put("20036", "USA");
            put("20037", "USA");
            put("20038", "APAC");
            put("20039", "APAC");
            put("20040", "EU");
            put("20041", "APAC");
            put("20042", "APAC");
            put("20043", "EU");
        }
    };

    /**
     * Does the locale work at most once per distinct identifier. The context must be able to
     * create a device-protected storage context, because both the skip check and the final write
     * go through one. When the method does not return early, exactly one of the three lookups or
     * the en_US fallback calls setLocaleNow, and then a non-empty identifier is saved.
     */
    public static void setSIMDefaultLocale(Context context) {
        // Set to true by whichever lookup first calls setLocaleNow. Each later fallback is guarded
        // by it, so once one source succeeds no other source is tried.
        boolean locale_success = false;
        // SystemProperties.get returns an empty string, not null, when the property is unset. That
        // makes the emptiness check below, rather than the null check, the test that sends control
        // toward the ECID.
        String carrier_id = SystemProperties.get("persist.sys.active.carrierid");

        // The ECID is turned into text so that it can be looked up in the string-keyed maps and
        // compared with the stored identifier.
        String ecid = String.valueOf(OOBEDeviceData.getECID());

        // Skips all work when either identifier equals the stored one, with short-circuit
        // evaluation, so the ECID is compared only if the carrier ID test did not already cause a
        // skip. Example: stored "12" with property "12" skips; property "15" with ECID "12" also
        // skips through the second test. When the carrier ID was empty on the earlier run, the
        // ECID was stored, so the second test lets such a device skip as well.
        if (((carrier_id != null) && !isLocaleResetNeeded(context, carrier_id)) ||
                ((ecid != null) && !isLocaleResetNeeded(context, ecid)))
        {
            OOBELogger.d("No need to reset SIM default locale");
            return;
        }

        // Only a non-empty carrier ID is looked up here. An empty one is replaced by the ECID, but
        // the ECID is not looked up yet, so in that case the SIM path gets the first real try.
        if ((carrier_id != null) && (carrier_id.length() > 0)) {
            // Example: property "16" maps to "es_MX". If an installed locale starts with es_MX,
            // setLocaleNow receives es and MX, this returns true, and the SIM and ECID steps are
            // skipped.
            locale_success = setLocalebyID(carrier_id);
        } else {
            // From here on carrier_id means the value to persist, so after this line it may hold
            // the ECID rather than the system property.
            carrier_id = ecid;
        }

        // Reached when the carrier ID was empty, absent from locale_map, mapped to an empty or
        // unusable value, or not among the installed locales.
        if (!locale_success) {
            locale_success = setLocalebySIM(context);
        }

        // The ECID is looked up even when it matches the carrier ID that already failed; in that
        // case the same lookup fails again and control moves on to the en_US fallback.
        if (!locale_success) {
            OOBELogger.d("Now use ECID instead. ECID = " + ecid);
            locale_success = setLocalebyID(ecid);
        }

        // Applied only when no source succeeded. setLocaleNow is called directly, so en_US does
        // not go through the isLocaleAvailable check that table values must pass.
        if (!locale_success) {
            setLocaleNow("en", "US");
        }

        // The identifier is persisted even when only the en_US fallback ran, so a later call with
        // the same carrier ID or ECID returns early instead of retrying the SIM. When the carrier
        // ID was empty, this stores the ECID. Nothing is written if the value is empty.
        if ((carrier_id != null) && (carrier_id.length() > 0)) {
            // Device-protected storage can be read before the user first unlocks the device.
            // isLocaleResetNeeded opens the same kind of context, so both methods see one
            // preferences file.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                    context.createDeviceProtectedStorageContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREV_CARRIER_ID, carrier_id);
            // commit writes synchronously and returns whether the write succeeded. The result is
            // not checked, so a failed write only means the next call repeats the locale choice.
            editor.commit();

            OOBELogger.d("Set PREV Carrier id = " + carrier_id);
        }
    }

    /**
     * Asks TelephonyManager, through reflection on getLocaleFromDefaultSim, for the default SIM's
     * preferred language. It expects a hyphen-separated tag such as fr-FR, split into language fr
     * and country FR. Returns true only when a tag with at least two parts was found and passed to
     * setLocaleNow. Any exception during the lookup is logged and turns into false. Unlike
     * setLocalebyID, it does not check the result against the installed locales.
     */
    private static boolean setLocalebySIM(Context context) {
        boolean result = false;
        // This message is logged on every call, including calls where a carrier ID existed but its
        // locale could not be applied.
        OOBELogger.d("Carrier ID not found, try EF PL");
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeclaredMethod searches only the runtime class of tm itself, and setAccessible
            // allows a non-public method to be invoked. A missing method throws
            // NoSuchMethodException, which the catch below handles.
            Method m = tm.getClass().getDeclaredMethod("getLocaleFromDefaultSim");
            m.setAccessible(true);
            // invoke returns the method's result as an Object; a result that is not a String would
            // throw ClassCastException, which is also caught below.
            String sim_lang = (String) m.invoke(tm);
            OOBELogger.d("sim_lang:" + sim_lang);
            OOBELogger.d("Default SIM locale = " + sim_lang);
            // A null or empty tag leaves result false without the invalid-tag log, and control
            // returns to setSIMDefaultLocale for the ECID attempt.
            if (sim_lang != null && sim_lang.length() > 0) {
                // A tag without a hyphen, such as en, gives one part and is rejected. For a tag
                // with more than two parts, only the first two are used: a-b-c passes a and b.
                String[] par = sim_lang.split("-");
                if (par.length > 1) {
                    setLocaleNow(par[0], par[1]);
                    result = true;
                } else {
                    OOBELogger.d("SIM EF PL not valid!");
                }
            }
        } catch (Exception e) {
            // The catch covers the service lookup, the reflection and the cast, so no exception
            // leaves this method. getMessage can be null, in which case the log text ends in null.
            OOBELogger.d("Failed to get SIM EF PL! " + e.getMessage());
        }
        return result;
    }

    /**
     * Looks the identifier up in locale_map and applies the value if it is non-empty, matches an
     * installed locale, and splits into two parts on the underscore. Returns true only after
     * setLocaleNow has been called. Each failed check logs which one failed and returns false so
     * the caller can try the next source. A null identifier finds nothing in a HashMap and takes
     * the not-found branch.
     */
    private static boolean setLocalebyID(String carrierID) {
        boolean result = false;
        // HashMap.get returns null for an absent key, so a missing ID and an entry with an empty
        // value both fail the test below and produce the same log message.
        String language_country = locale_map.get(carrierID);

        if ((language_country != null) && (language_country.length() > 0)) {
            // Availability is checked before splitting, so a table value is applied only when the
            // first five characters of some installed locale equal it.
            if (isLocaleAvailable(language_country)) {
                String[] param = language_country.split("_");
                if (param.length > 1) {
                    // Example: "pt_BR" splits into pt and BR, giving the locale pt_BR.
                    setLocaleNow(param[0], param[1]);
                    result = true;
                } else {
                    OOBELogger.d("Could not get locale" + language_country);
                }
            } else {
                OOBELogger.d("Locale not availble: " + language_country);
            }
        } else {
            // Covers both an absent key and an empty value, such as the entry for "5".
            OOBELogger.d("Failed to locate locale for carrier ID: " + carrierID);
        }
        return result;
    }

    /**
     * Scans Locale.getAvailableLocales for a locale whose toString begins with exactly the given
     * five characters. toString joins language and country with an underscore and may append a
     * variant or script suffix, as in zh_TW_#Hant, whose first five characters zh_TW still match.
     * Locales whose text is shorter than five characters, such as a bare en, are skipped. A value
     * of any length other than five can never match. Returns false for null or empty input without
     * scanning.
     */
    private static boolean isLocaleAvailable(String language_country) {
        Boolean result = false;
        if ((language_country != null) && (language_country.length() > 0)) {
            // The set checked is the runtime's supported locales, not a list of languages chosen
            // in system settings.
            Locale[] locales = Locale.getAvailableLocales();

            if (locales.length > 0) {
                for (int i = 0; i < locales.length; i++) {
                    String curlocale = locales[i].toString();
                    // The length test comes first, so substring(0, 5) cannot throw
                    // StringIndexOutOfBoundsException on short locale names.
                    if ((curlocale.length() >= 5) && (curlocale.substring(0, 5)).equals(language_country))
                    {
                        result = true;
                        // Stops at the first match; the scan is linear in the number of installed
                        // locales.
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns false only when a stored identifier exists and equals the given one exactly. With
     * nothing stored, as on the first run, it returns true. The preferences are read again on
     * every call, not cached. The boxed Boolean it returns always holds a value here and is
     * unboxed by the negation at the call site.
     */
    private static Boolean isLocaleResetNeeded(Context context, String carrier_id) {
        boolean result = true;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                context.createDeviceProtectedStorageContext());
        // The null default lets an absent key be told apart from any stored value. Within this
        // class, only non-empty identifiers are ever written under this key.
        String preCarrier = sharedPreferences.getString(PREV_CARRIER_ID, null);

        // The comparison is exact and case-sensitive, so "12" and "012" count as different
        // identifiers and would trigger a reset.
        if ((preCarrier != null) && (preCarrier.equals(carrier_id))) {
            result = false;
        }
        OOBELogger.d("isLocaleResetNeeded: " + result);
        return result;
    }

    /**
     * Applies a locale system-wide by building a Configuration with only the locale set and
     * passing it to the activity manager through the hidden ActivityManagerNative API. Does
     * nothing when either part is null or empty. Any exception is swallowed, and the method
     * returns nothing, so callers that return true after calling it are reporting the attempt, not
     * the outcome.
     */
    private static void setLocaleNow(String language, String country) {
        if ((language != null) && (language.length() > 0) && (country != null) && (country.length() > 0)) {
            try {
                // getDefault returns the IActivityManager interface, so the updateConfiguration
                // call below goes to the system's activity manager rather than changing only this
                // process.
                IActivityManager am = ActivityManagerNative.getDefault();
                Configuration config = new Configuration();
                // new Locale keeps the parts as given; for example, fr and FR produce the locale
                // fr_FR.
                config.setLocale(new Locale(language, country));
                // Marks this change as a user-set locale in the Configuration that is sent to the
                // activity manager.
                config.userSetLocale = true;
                // If this call throws, the catch below discards the exception and the previous
                // locale stays in effect.
                am.updateConfiguration(config);
            } catch (Exception e) {
                // ignore
            }
        }
    }
    
    /**
     * Returns the region label for an identifier from tct_policy_map, or USA when the key is
     * absent or maps to an empty string. A null argument also yields USA, because
     * HashMap.get(null) returns null when no null key was put. Examples: "36" gives CN, "92" gives
     * RUS, and "9999" gives USA.
     */
    public static String getTCTPolicyByEcid(String ecid) {
        String areaid = tct_policy_map.get(ecid);

        // No value in tct_policy_map is empty, so in practice only an absent key or a null
        // argument reaches the USA default.
        if ((areaid == null) || areaid.equals("")) {
            areaid = "USA";
        }

        return areaid;
    }
}
