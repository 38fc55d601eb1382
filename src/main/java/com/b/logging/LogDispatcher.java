/*
 * Collects debug, info, warn and error calls, formats them, and sends each message to every
 * registered target that accepts its priority and tag. Each public call goes through logInternal,
 * which takes the calling thread's pending tag, formats the text and hands it to dispatch.
 * dispatch and addTarget share one lock, so a target cannot be added while a message is being
 * delivered.
 */
package com.b.logging;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class LogDispatcher implements LogPrinter {

    /**
     * Per-thread tag, read and cleared by popTag, so it labels only the next message logged on
     * that thread.
     */
    private final ThreadLocal<String> tag = new ThreadLocal<>();
    private final List<LogTarget> targets = new ArrayList<>();

    /**
     * Returns null when no tag is pending. Otherwise it removes the tag, so a later call on the
     * same thread is untagged.
     */
    private String popTag() {
        final String result = tag.get();
        if (result != null) {
            tag.remove();
            return result;
        }
        return null;
    }

    /**
     * The local variable tag shadows the field of the same name, which this suppression allows.
     */
    @SuppressWarnings("checkstyle:HiddenField")
    private synchronized void logInternal(final int priority, final Throwable throwable,
                                          final String msg, final Object... args) {
        final String tag = popTag();
        final String message = formatMessage(msg, args);
        dispatch(priority, tag, message, throwable);
    }

    /**
     * An empty argument array skips String.format, so a text such as "50% done" logged with no
     * arguments keeps its percent sign instead of failing to format.
     */
    private String formatMessage(final String messageStr, final Object... args) {
        String message = messageStr;
        if (args != null) {
            if (args.length == 0) {
                message = messageStr;
            } else {
                message = String.format(message, args);
            }
        }

        return message;
    }

    public synchronized void dispatch(final int priority, final String tag, String message, final Throwable throwable) {

        // With both a message and a throwable, the stack trace is appended after " : ". With only
        // a throwable, the trace becomes the whole message.
        if (throwable != null && message != null) {
            message += " : " + LogUtils.stackTraceOf(throwable);
        }

        if (throwable != null && message == null) {
            message = LogUtils.stackTraceOf(throwable);
        }

        // Blank text still reaches the targets, as a fixed placeholder.
        if (LogUtils.isBlank(message)) {
            // Blank message
            message = "Empty/NULL log message";
        }

        // Each target decides separately through isLoggable, so one target rejecting a message
        // does not stop delivery to the rest.
        for (final LogTarget target : targets) {
            if (target.isLoggable(priority, tag)) {
                target.log(priority, tag, message);
            }
        }
    }

    @Override
    public synchronized void addTarget(final LogTarget target) {
        this.targets.add(target);
    }

    @Override
    public void logObject(final Object object) {
        logInternal(Log.DEBUG, null, LogUtils.stringify(object));
    }

    @Override
    public void debug(final String message, final Object... args) {
        logInternal(Log.DEBUG, null, message, args);
    }

    @Override
    public void error(final Throwable throwable, final String message, final Object... args) {
        logInternal(Log.ERROR, throwable, message, args);
    }

    @Override
    public void warn(final String message, final Object... args) {
        logInternal(Log.WARN, null, message, args);
    }

    @Override
    public void info(final String message, final Object... args) {
        logInternal(Log.INFO, null, message, args);
    }
}
