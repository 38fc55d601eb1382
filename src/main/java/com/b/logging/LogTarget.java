package com.b.logging;

public interface LogTarget extends LogFilter {

    void log(int priority, String tag, String message);
}
