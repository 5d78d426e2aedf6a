package oem.android.os;

/**
 * Stand-in for the vendor's additions to android.os.SystemProperties. Property reads go to the
 * platform class; isSprintEcid is a device fact, set by the start and by tests.
 */
public class SystemProperties {

    public static boolean sprintEcid = false;

    public static String get(String key) {
        return android.os.SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return android.os.SystemProperties.get(key, def);
    }

    public static boolean isSprintEcid() {
        return sprintEcid;
    }
}
