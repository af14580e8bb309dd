/*
 * Looks up a waystone's visibility through reflection and classifies it by its text, so client
 * code can test for global or activation-based visibility without calling a specific getter
 * directly. A static block resolves the getter once. Both checks invoke it on each call, match the
 * uppercased toString, then the result of name(), and return false on null input, a missing getter
 * or any exception.
 */
package net.pelveno.simplewaystonesgroups.client;

import java.lang.reflect.Method;

import net.blay09.mods.waystones.api.Waystone;

/**
 * Client-seitige Hilfe um die Visibility eines Waystones auszuwerten.
 * Probiert verschiedene Methodennamen für den Visibility-Getter.
 */
public final class WaystoneVisibilityHelper {

    /**
     * Shared by both checks. It holds the first candidate method found, or stays null when
     * Waystone has neither, which makes every check return false.
     */
    private static Method getVisibility = null;
    static {
        String[] cand = new String[] { "getVisibility", "getWaystoneVisibility" };
        for (String c : cand) {
            try {
                getVisibility = Waystone.class.getMethod(c);
                break;
            } catch (NoSuchMethodException ignored) {}
        }
    }

    // Prüft ob ein Waystone GLOBAL ist (toString oder enum-name enthält GLOBAL)
    public static boolean isGlobal(Waystone ws) {
        if (ws == null || getVisibility == null) return false;
        try {
            // Any failure in the reflective call, including an exception thrown by the getter
            // itself, lands in the outer catch and yields false.
            Object vis = getVisibility.invoke(ws);
            if (vis == null) return false;
            String s = vis.toString().toUpperCase();
            if (s.contains("GLOBAL")) return true;
            // fallback: name()
            try {
                Method name = vis.getClass().getMethod("name");
                Object nm = name.invoke(vis);
                return nm != null && nm.toString().toUpperCase().contains("GLOBAL");
            } catch (NoSuchMethodException ignored) {
            }
        } catch (Exception ignored) {}
        return false;
    }

    // Prüft ob ein Waystone VISIBLE_UPON_ACTIVATION ist (toString oder enum-name enthält ACTIVATION)
    public static boolean isVisibleUponActivation(Waystone ws) {
        // This check mirrors isGlobal but matches the substring ACTIVATION. For example, an enum
        // constant VISIBLE_UPON_ACTIVATION already matches through its default toString.
        if (ws == null || getVisibility == null) return false;
        try {
            Object vis = getVisibility.invoke(ws);
            if (vis == null) return false;
            String s = vis.toString().toUpperCase();
            if (s.contains("ACTIVATION")) return true;
            // fallback: name()
            try {
                Method name = vis.getClass().getMethod("name");
                Object nm = name.invoke(vis);
                return nm != null && nm.toString().toUpperCase().contains("ACTIVATION");
            } catch (NoSuchMethodException ignored) {
            }
        } catch (Exception ignored) {}
        return false;
    }
}
