package com.free.allconnect.zendesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.free.allconnect.R;
import com.free.allconnect.ServerConfigManager;
import com.free.allconnect.logger.LoggerActivity;
import com.free.base.action.AssetReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.blinkt.openvpn.core.VpnStatus;

/** The problem report sent to the Zendesk stand-in, and the OpenVPN log viewer. */
@RunWith(RobolectricTestRunner.class)
public class ReportAndLogTest {
    private LoggerActivity activity;

    @Before
    public void setUp() throws Exception {
        Field instance = ServerConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ServerConfigManager.getInstance().initConfig(false, AssetReader.readAsset("server"));
        activity = Robolectric.buildActivity(LoggerActivity.class).setup().get();
    }

    private static void runUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void reportIsUploadedAndFiledWithoutChangingTheServerList() throws Exception {
        int servers = ServerConfigManager.getInstance().getServers2().size();
        ReportErrorDialog dialog = new ReportErrorDialog(activity);
        dialog.show();
        final ViewFlipper flipper = dialog.findViewById(R.id.viewFlipper);
        runUntil(() -> flipper.getDisplayedChild() == 1);
        assertEquals(servers, ServerConfigManager.getInstance().getServers2().size());
    }

    @Test
    public void logViewerShowsNewLinesAndClears() throws Exception {
        final TextView log = activity.findViewById(R.id.log_view);
        final String line = activity.getString(R.string.vpn_state_testing);
        VpnStatus.logInfo(R.string.vpn_state_testing);
        runUntil(() -> log.getText().toString().contains(line));

        shadowOf(activity).clickMenuItem(R.id.clearlog);
        runUntil(() -> log.getText().toString().contains(activity.getString(R.string.log_open_log_cleared)));
        assertFalse(log.getText().toString().contains(line));
    }
}
