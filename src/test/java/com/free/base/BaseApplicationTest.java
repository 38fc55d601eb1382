/*
 * Checks that BaseApplication reports its process name and counts started activities to tell
 * whether the app is in the foreground. Also checks that ReportHelper.reportFormatted fills in its
 * format and logs the event under the AppEventsLogger tag.
 */
package com.free.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarilia.barandovpn.app.App;
import com.free.base.settings.AboutUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseApplicationTest {

    @Test
    public void startedActivitiesMakeTheAppForeground() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertEquals(app.getPackageName(), app.getCurProcessName(app));

        // The count is compared with its value before the activity started, so activities from
        // earlier tests do not matter.
        int before = BaseApplication.getAppCount();
        ActivityController<AboutUsActivity> controller = Robolectric.buildActivity(AboutUsActivity.class).setup();
        assertEquals(before + 1, BaseApplication.getAppCount());
        assertTrue(BaseApplication.isAppForeground());

        // Pausing and stopping the activity brings the count back to its earlier value.
        controller.pause().stop();
        assertEquals(before, BaseApplication.getAppCount());
    }

    @Test
    @Config(application = App.class)
    public void reportsReachTheAnalyticsLog() {
        // The two arguments fill the format's two %s in order, which gives "connect_DE_Germany".
        ReportHelper.reportFormatted("DE", "Germany", "connect_%s_%s");

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            logged |= item.msg.equals("connect_DE_Germany");
        }
        assertTrue(logged);
    }
}
