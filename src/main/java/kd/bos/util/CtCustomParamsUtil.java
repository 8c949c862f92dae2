package kd.bos.util;

/**
 * The custom switches of this installation: settings (system properties) named by the switch.
 */
public class CtCustomParamsUtil {

    /** Whether the switch is on (its setting is "true"). */
    public static boolean getCustomParamsParam(String key) {
        // Unset, or any text but "true" (case ignored), reads as off.
        return Boolean.getBoolean(key);
    }
}
