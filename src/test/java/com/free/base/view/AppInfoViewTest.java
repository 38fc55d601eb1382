/*
 * Checks that restarting AppInfoView's countdown replaces the earlier run. With two 1500 ms starts
 * one second apart, onAnimEnd fires exactly once, and only after the second run's time is up.
 */
package com.free.base.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppInfoViewTest {

    @Test
    public void restartedCountdownEndsOnceAfterTheLastStart() {
        final int[] ends = new int[1];
        AppInfoView view = new AppInfoView(RuntimeEnvironment.getApplication(), null);
        view.setAnimListener(new AppInfoView.AnimListener() {
            @Override
            public void onAnimEnd() {
                ends[0]++;
            }
        });
        view.startCountdown(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        view.startCountdown(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // At 2000 ms the first run would have ended at 1500, so zero ends shows that the restart
        // cancelled it.
        assertEquals(0, ends[0]);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // At 2600 ms the second run, due at 2500, has ended, giving exactly one end in total.
        assertEquals(1, ends[0]);
    }
}
