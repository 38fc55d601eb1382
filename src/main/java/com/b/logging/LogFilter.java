package com.b.logging;

public interface LogFilter {

    boolean isLoggable(int priority, String tag);
}
