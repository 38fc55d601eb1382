/** Stand-in for ics-openvpn's LogItem: a log line as text or as a string resource. */
package de.blinkt.openvpn.core;

import android.content.Context;

public class LogItem {
    /** ics-openvpn's verbosity levels, as the log viewer's slider maps them. */
    static final int ERROR = -2;
    static final int INFO = 2;

    private final long logtime = System.currentTimeMillis();
    private final int level;
    private final String message;
    private final int resId;

    LogItem(int level, String message, int resId) {
        this.level = level;
        this.message = message;
        this.resId = resId;
    }

    public long getLogtime() {
        return logtime;
    }

    public int getVerbosityLevel() {
        return level;
    }

    public String getString(Context context) {
        return message != null ? message : context.getString(resId);
    }
}
