/*
 * Process-wide static settings: a light flag behind accessors, defaulting to false, and two public
 * mutable name strings.
 */
package com.torveria.lzclib.Data;

public class LzcGlobalConfig {
    private static boolean isLight = false;
    public static String outDirName = "lzc";
    public static String tempDirName = "lzc_temp";

    public static boolean isLight() {
        return isLight;
    }

    public static void setIsLight(boolean isLight) {
        LzcGlobalConfig.isLight = isLight;
    }
}
