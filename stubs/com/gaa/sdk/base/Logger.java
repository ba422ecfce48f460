// Stand-in for the store's SDK, which no registry serves.
package com.gaa.sdk.base;

public class Logger {
    private static int sLogLevel;

    public static void setLogLevel(int level) { sLogLevel = level; }

    public static int getLogLevel() { return sLogLevel; }
}
