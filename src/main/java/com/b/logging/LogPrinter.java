package com.b.logging;

public interface LogPrinter {

    void addTarget(LogTarget target);

    void logObject(Object object);

    void debug(String message, Object... args);

    void error(Throwable throwable, String message, Object... args);

    void warn(String message, Object... args);

    void info(String message, Object... args);
}
