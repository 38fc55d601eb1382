/*
 * Exercises SettingsActivity under Robolectric. The notification switch decides whether
 * NotificationHelper.notifyWarning posts anything. The connect-with-test switch is stored and
 * shows as checked on a new instance. Three calls to checkIfShowDebugInfo open a debug dialog that
 * lists stored SPUtils values and saves its unblock switch. The About us and change-consent
 * entries start their screens.
 */
package com.free.base.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.free.base.R;
import com.free.base.action.NotificationHelper;
import com.free.base.gdpr.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void notificationSwitchDecidesWhetherNotificationsShow() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        NotificationManager manager = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notifications start enabled, so the first click turns them off and the warning posts
        // nothing.
        settings.findViewById(R.id.switchNotification).performClick();
        NotificationHelper.notifyWarning(settings, "Connecting");
        assertEquals(0, shadowOf(manager).size());

        // The second click turns them back on, and one notification is then posted, under id 199.
        settings.findViewById(R.id.switchNotification).performClick();
        NotificationHelper.notifyWarning(settings, "Connecting");
        assertEquals(1, shadowOf(manager).size());
        // The warning can be swiped away.
        assertEquals(0, shadowOf(manager).getNotification(199).flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void connectWithTestSwitchIsKeptForTheNextVisit() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The switch starts off, so this click turns it on and stores the new state.
        settings.findViewById(R.id.connect_with_test_btn).performClick();

        // A new instance reads the stored value, which shows the setting outlives the activity.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((SwitchCompat) settings.findViewById(R.id.connect_with_test_btn)).isChecked());
    }

    @Test
    public void threeTapsOpenTheDebugDialogWithStoredValues() {
        // Stored before the activity starts, so the dialog's log can show it as adParamKey.
        SPUtils.getInstance().put("key_ad_param_name_1", "paramB");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            // Passed a null view: the number of calls, not the view, is what opens the dialog.
            settings.checkIfShowDebugInfo(null);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.tvLogs)).getText().toString().contains("adParamKey = paramB"));

        dialog.findViewById(R.id.unblockSwitch).performClick();
        // The switch starts off, so the click stores key_unblock_ban as true.
        assertTrue(SPUtils.getInstance().getBoolean("key_unblock_ban"));
    }

    @Test
    public void entriesOpenTheirScreens() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_about_us).performClick();
        Intent aboutUs = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), aboutUs.getComponent().getClassName());
        // The app's name and the manifest's version.
        TextView version = Robolectric.buildActivity(AboutUsActivity.class, aboutUs).setup().get().findViewById(R.id.tvAppVersion);
        assertEquals("Barando VPN 1.0", version.getText().toString());

        settings.findViewById(R.id.btnChangeConsent).performClick();
        // Change consent opens PrivacyActivity with the from-settings action, under which
        // accepting only finishes.
        assertEquals(PrivacyActivity.SHOW_CONSENT_WHEN_LOAD_FROM_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }
}
