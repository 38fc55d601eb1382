package com.b.logging;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static facade over one {@link LogDispatcher} writing to logcat; a message reaches logcat only
 * when every added {@link LogFilter} lets it through.
 */
public final class Logger {

    private static final String DEFAULT_TAG = "Logger";
    private static final List<LogFilter> filters = new CopyOnWriteArrayList<>();
    private static final LogDispatcher dispatcher = new LogDispatcher();

    static {
        dispatcher.addTarget(new LogTarget() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                for (LogFilter filter : filters) {
                    if (!filter.isLoggable(priority, tag)) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public void log(int priority, String tag, String message) {
                Log.println(priority, tag == null ? DEFAULT_TAG : tag, message);
            }
        });
    }

    private Logger() {
    }

    public static void addFilter(LogFilter filter) {
        filters.add(filter);
    }

    public static void debug(String message, Object... args) {
        dispatcher.debug(message, args);
    }

    public static void info(String message) {
        dispatcher.info(message);
    }

    public static void warn(String message) {
        dispatcher.warn(message);
    }

    public static void error(String message) {
        dispatcher.error(null, message);
    }

    public static void log(String message) {
        dispatcher.debug(message);
    }

    public static void print(String message) {
        dispatcher.debug(message);
    }
}
