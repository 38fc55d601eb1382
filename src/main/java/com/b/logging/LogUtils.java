package com.b.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

final class LogUtils {

    private LogUtils() {
    }

    static String stackTraceOf(final Throwable throwable) {
        final StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    static boolean isBlank(final String message) {
        return message == null || message.trim().length() == 0;
    }

    static String stringify(final Object object) {
        return String.valueOf(object);
    }
}
