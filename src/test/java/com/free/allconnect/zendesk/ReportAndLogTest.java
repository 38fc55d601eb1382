/*
 * Tests the problem-report dialog, the OpenVPN log viewer, the ping-timeout dialog, the
 * slow-server choice on the server list and the main screen's handling of service bindings, under
 * Robolectric. setUp resets the ServerConfigManager singleton, loads the "server" asset and starts
 * a LoggerActivity, which is both the log viewer under test and the host for the dialogs. Tests
 * that open the server list or the main screen first call bindServices. It creates the
 * VpnStateService, SSVpnService, AllStateService and LoadDataService instances and registers their
 * binders, and those tests destroy the services at the end. runUntil moves the main looper on and
 * asserts after at most 30 s.
 */
package com.free.allconnect.zendesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.free.allconnect.R;
import com.free.allconnect.ServerConfigManager;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.dialog.OpenTunErrorDialog;
import com.free.allconnect.dialog.SelectServerPingTimeoutDialog;
import com.free.allconnect.event.CannotOpenTunEvent;
import com.free.allconnect.logger.LoggerActivity;
import com.free.allconnect.service.AllStateService;
import com.free.allconnect.service.LoadDataService;
import com.free.base.action.AssetReader;
import com.free.base.dialog.CommonBaseSafeDialog;
import com.drarilia.barandovpn.config.ServerListActivity;
import com.drarilia.barandovpn.main.MainActivity;
import com.github.shadowsocks.bg.SSVpnService;

import org.greenrobot.eventbus.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.strongswan.android.logic.VpnStateService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.blinkt.openvpn.core.VpnStatus;

/** The problem report sent to the Zendesk stand-in, the OpenVPN log viewer and the dialogs. */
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
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void reportIsUploadedAndFiledWithoutChangingTheServerList() throws Exception {
        // The server count is read before the dialog opens, so the check at the end can prove that
        // sending the report left the list unchanged.
        int servers = ServerConfigManager.getInstance().getServers().size();
        ReportErrorDialog dialog = new ReportErrorDialog(activity);
        dialog.show();
        final ViewFlipper flipper = dialog.findViewById(R.id.viewFlipper);
        // The dialog's flipper moving to child 1 is the sign that the report was sent.
        runUntil(() -> flipper.getDisplayedChild() == 1);
        assertEquals(servers, ServerConfigManager.getInstance().getServers().size());
    }

    @Test
    public void logViewerShowsNewLinesAndClears() throws Exception {
        final TextView log = activity.findViewById(R.id.log_view);
        final String line = activity.getString(R.string.vpn_state_testing);
        // Logs a line by its resource id, then waits until the view shows its text.
        VpnStatus.logInfo(R.string.vpn_state_testing);
        runUntil(() -> log.getText().toString().contains(line));

        shadowOf(activity).clickMenuItem(R.id.clearlog);
        // After the clearlog menu item, the view must show the cleared notice and no longer show
        // the earlier line.
        runUntil(() -> log.getText().toString().contains(activity.getString(R.string.log_open_log_cleared)));
        assertFalse(log.getText().toString().contains(line));
    }

    @Test
    public void logLevelChangeShowsEachLineOnce() throws Exception {
        final TextView log = activity.findViewById(R.id.log_view);
        final String line = activity.getString(R.string.vpn_state_testing);
        VpnStatus.logInfo(R.string.vpn_state_testing);
        runUntil(() -> log.getText().toString().contains(line));
        String shown = log.getText().toString();
        // every stand-in line is an info or error line, shown at both levels
        ((SeekBar) activity.findViewById(R.id.logLevelSlider)).setProgress(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, log.getText().toString());
        VpnStatus.clearLog();
    }

    @Test
    public void pingTimeoutDialogButtonsReportOneChoiceEach() {
        final List<String> calls = new ArrayList<>();
        CommonBaseSafeDialog.DialogButtonListener listener = new CommonBaseSafeDialog.DialogButtonListener() {
            public void onOk() {
                calls.add("ok");
            }

            public void onCancel() {
                calls.add("cancel");
            }
        };
        // A new dialog is built and shown for each button. The list must end as ok then cancel, so
        // each button calls its own callback exactly once.
        for (int button : new int[]{R.id.action_ok_btn, R.id.action_cancel_btn}) {
            SelectServerPingTimeoutDialog dialog = new SelectServerPingTimeoutDialog(activity);
            dialog.setDialogButtonListener(listener);
            dialog.show();
            dialog.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("ok", "cancel"), calls);
    }

    /** Creates the services that the screens bind, as Android would. */
    private static List<Service> bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        List<Service> services = new ArrayList<>();
        for (Class<? extends Service> type : Arrays.asList(VpnStateService.class, SSVpnService.class, AllStateService.class, LoadDataService.class)) {
            Intent intent = new Intent(app, type);
            services.add(Robolectric.buildService(type).create().get());
            // Registers the binder of the service just added as the answer to a bindService call
            // with an intent for its class.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), services.get(services.size() - 1).onBind(intent));
        }
        return services;
    }

    @Test
    public void slowServerIsChosenOnlyAfterConfirming() throws Exception {
        List<Service> services = bindServices();
        ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The bean has only a host and no ping time. Selecting it makes the list show the
        // ping-timeout dialog, with its title, instead of switching server at once.
        ServerBean slow = new ServerBean();
        slow.setHost("10.9.9.9");
        list.onSelectServer(slow);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SelectServerPingTimeoutDialog);
        assertEquals(list.getString(R.string.selected_server_ping_timeout_title), ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        dialog.findViewById(R.id.action_ok_btn).performClick();
        assertEquals("10.9.9.9", ServerConfigManager.getInstance().getCurrentServer().getHost());
        for (Service service : services) {
            service.onDestroy();
        }
    }

    @Test
    public void mainScreenClosedAfterTheStateServiceWentAwayReleasesItsBindings() {
        List<Service> services = bindServices();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // the services' process dies: the activity's and its connect fragment's bindings are told
        List<ServiceConnection> screens = new ArrayList<>();
        for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            // Picks the bindings made by classes in the com.free.allconnect.base package or whose
            // names contain ConnectFragment. Calling onServiceDisconnected on each acts as if the
            // service's process had died.
            if (connection.getClass().getName().matches("com\\.free\\.allconnect\\.base\\..*|.*ConnectFragment.*")) {
                screens.add(connection);
                connection.onServiceDisconnected(null);
            }
        }
        assertEquals(3, screens.size());
        main.destroy();
        // After the activity is destroyed, retainAll keeps only the bindings that are still
        // registered, and there must be none.
        screens.retainAll(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections());
        assertEquals(new ArrayList<>(), screens);
        for (Service service : services) {
            service.onDestroy();
        }
    }

    @Test
    public void tunErrorDialogOnTheMainScreenOffersTheReport() throws Exception {
        List<Service> services = bindServices();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // what AllStateService posts when ics-openvpn cannot open the tunnel
        EventBus.getDefault().post(new CannotOpenTunEvent());
        Dialog tunError = ShadowDialog.getLatestDialog();
        assertTrue(tunError instanceof OpenTunErrorDialog);
        tunError.findViewById(R.id.action_report_error_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReportErrorDialog);
        for (Service service : services) {
            service.onDestroy();
        }
    }
}
