package de.blinkt.openvpn.core;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ics-openvpn's VpnStatus: the engine's state and log, held statically in the app's
 * process. The engine stand-in reports on the main thread.
 */
public class VpnStatus {
    private static final int MAX_LOG = 1000;
    private static final LinkedList<LogItem> logbuffer = new LinkedList<>();
    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<LogListener> logListeners = new CopyOnWriteArrayList<>();
    private static File logFile;

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    public interface LogListener {
        void newLog(LogItem logItem);
    }

    /** From now on the text log lines are also appended to a file in cacheDir. */
    public static synchronized void initLogCache(File cacheDir) {
        logFile = new File(cacheDir, "openvpn.log");
    }

    public static synchronized LogItem[] getlogbuffer() {
        return logbuffer.toArray(new LogItem[0]);
    }

    public static synchronized void clearLog() {
        logbuffer.clear();
        if (logFile != null) {
            logFile.delete();
        }
    }

    public static void logInfo(int resId) {
        newLogItem(new LogItem(LogItem.INFO, null, resId));
    }

    static void logInfo(String message) {
        newLogItem(new LogItem(LogItem.INFO, message, 0));
    }

    static void logError(String message) {
        newLogItem(new LogItem(LogItem.ERROR, message, 0));
    }

    private static void newLogItem(LogItem item) {
        synchronized (VpnStatus.class) {
            logbuffer.addLast(item);
            if (logbuffer.size() > MAX_LOG) {
                logbuffer.removeFirst();
            }
            if (logFile != null && item.message != null) {
                try (FileWriter out = new FileWriter(logFile, true)) {
                    out.write(item.getLogtime() + " " + item.message + "\n");
                } catch (IOException ignored) {
                }
            }
        }
        for (LogListener listener : logListeners) {
            listener.newLog(item);
        }
    }

    public static void addLogListener(LogListener listener) {
        logListeners.add(listener);
    }

    public static void removeLogListener(LogListener listener) {
        logListeners.remove(listener);
    }

    public static void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    static void updateState(String state, String logmessage, ConnectionStatus level) {
        for (StateListener listener : stateListeners) {
            listener.updateState(state, logmessage, 0, level);
        }
    }
}
