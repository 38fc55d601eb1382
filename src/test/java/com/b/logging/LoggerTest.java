package com.b.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void aRefusingFilterSilencesTheLog() {
        Logger.addFilter(new LogFilter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });
        Logger.debug("silenced message");
        Logger.warn("silenced message");

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertTrue(!item.msg.contains("silenced message"));
        }
    }

    @Test
    public void dispatcherFormatsOnlyWithArgumentsAndNeverSendsBlank() {
        final List<String> messages = new ArrayList<>();
        LogDispatcher dispatcher = new LogDispatcher();
        dispatcher.addTarget(new LogTarget() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return priority >= Log.INFO;
            }

            @Override
            public void log(int priority, String tag, String message) {
                messages.add(message);
            }
        });
        dispatcher.debug("not wanted");
        dispatcher.info("100% done");
        dispatcher.warn("mode = %s", "udp");
        dispatcher.info(" ");
        dispatcher.error(new IllegalStateException("boom"), null);

        assertEquals("100% done", messages.get(0));
        assertEquals("mode = udp", messages.get(1));
        assertEquals("Empty/NULL log message", messages.get(2));
        assertTrue(messages.get(3).contains("IllegalStateException: boom"));
        assertEquals(4, messages.size());
    }
}
