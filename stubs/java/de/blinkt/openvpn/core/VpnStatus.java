/**
 * Stand-in for ics-openvpn's VpnStatus: the engine's state and log, held statically in the app's
 * process. The engine stand-in reports on the main thread.
 */
package de.blinkt.openvpn.core;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    private static final int MAX_LOG = 1000;
    private static final LinkedList<LogItem> logbuffer = new LinkedList<>();
    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<LogListener> logListeners = new CopyOnWriteArrayList<>();

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    public interface LogListener {
        void newLog(LogItem logItem);
    }

    /** The stand-in keeps its log in memory only, so there is no cache to set up. */
    public static void initLogCache(File cacheDir) {
    }

    public static synchronized LogItem[] getlogbuffer() {
        return logbuffer.toArray(new LogItem[0]);
    }

    public static synchronized void clearLog() {
        logbuffer.clear();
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

    /**
     * A new listener is not told the last state here, unlike ics-openvpn, whose addStateListener
     * replays the current state to it at once.
     */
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
            // localizedResId is always 0 in this stub, whereas ics-openvpn passes the string
            // resource of the state.
            listener.updateState(state, logmessage, 0, level);
        }
    }
}
