package com.drarilia.barandovpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.drarilia.barandovpn.main.MainActivity;
import com.free.allconnect.service.AllStateService;
import com.free.allconnect.service.LoadDataService;
import com.github.shadowsocks.bg.SSVpnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.strongswan.android.logic.VpnStateService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The start: plays the phone's part. Robolectric creates the Application from the manifest; this
 * launches the manifest's launcher activity, then each activity the app starts, creates the
 * services it starts or binds, runs the main looper, taps what the user taps on the screens that
 * wait for the user, and saves a screenshot of every screen that comes up under the build
 * folder's screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** Screens that wait for the user, and the control the user taps there. */
    private static final Map<String, String> TAPS = new HashMap<>();
    static {
        TAPS.put("PrivacyActivity", "btnAccept");
        TAPS.put("GuideActivity", "btnGuideStart");
    }

    private final Map<String, Service> services = new HashMap<>();
    private Application app;

    @Test
    public void start() throws Exception {
        stubs.server.StandInServers.start();
        app = RuntimeEnvironment.getApplication();
        // Robolectric hands a bound connection the binder given beforehand: the services the app
        // binds are created for it, each after those it binds itself.
        for (Class<?> type : new Class<?>[]{VpnStateService.class, SSVpnService.class, AllStateService.class, LoadDataService.class}) {
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service(type.getName()).onBind(intent));
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> current = null;
        int screen = 0;
        long quiet = 0;
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && quiet < 3000; ) {
            if (intent != null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info == null) {
                    System.out.println("no screen of the app for " + intent);
                } else {
                    if (current != null) {
                        current.pause().stop();
                    }
                    Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                    current = Robolectric.buildActivity(type, intent).setup();
                    idle(300);
                    System.out.println("screen " + ++screen + ": " + type.getName() + " -> " + screenshot(current.get(), screen));
                    String tap = TAPS.get(type.getSimpleName());
                    if (tap != null) {
                        current.get().findViewById(app.getResources().getIdentifier(tap, "id", app.getPackageName())).performClick();
                    }
                    quiet = 0;
                }
            }
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                service(started.getComponent().getClassName()).onStartCommand(started, 0, 1);
            }
            idle(100);
            if (current != null && current.get() instanceof MainActivity) {
                quiet += 100;
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** The one running instance of a service, created on its first start or bind. */
    private Service service(String name) throws Exception {
        Service service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
            services.put(name, service);
        }
        return service;
    }

    /** Runs the main looper for this much time, letting the app's other threads answer meanwhile. */
    private static void idle(long millis) throws InterruptedException {
        for (long i = 0; i < millis; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static File screenshot(Activity activity, int screen) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The build folder, where the build put the resources it hands to Robolectric.
        Properties config = new Properties();
        config.load(StartApp.class.getResourceAsStream("/com/android/tools/test_config.properties"));
        File build = new File(config.getProperty("android_resource_apk")).getParentFile();
        File file = new File(build, "screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
