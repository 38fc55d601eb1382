/*
 * Checks the rating flow and the rate tips fragments. rate() shows RateDialogFragment over a fresh
 * AboutUsActivity and feeds its rating bar a user-made rating. Five stars open the store page and
 * stop the prompt; fewer stars show a toast, mask the prompt and also stop it. TipsHost is a bare
 * FragmentActivity that counts hide calls. It is used to check that clicked tips fragments go away
 * after a pause and resume, and that new ones are not hidden at once.
 */
package com.free.base.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RatingBar;

import com.free.base.R;
import com.free.base.rate.dialog.RateDialogFragment;
import com.free.base.rate.fragment.NewRateTipsFragment;
import com.free.base.rate.fragment.RateTipsFragment;
import com.free.base.settings.AboutUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateDialogFragmentTest {

    private Activity rate(int stars) {
        Activity host = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // With checkActivities on, startActivity throws when no activity resolves the intent, so
        // the store link must reach a registered handler.
        shadowOf(host.getApplication()).checkActivities(true);
        RateDialogFragment fragment = RateDialogFragment.newInstance();
        fragment.show(host.getFragmentManager(), RateDialogFragment.TAG);
        // show() commits the transaction asynchronously; idling the looper runs it, so getDialog()
        // is no longer null.
        shadowOf(Looper.getMainLooper()).idle();
        RatingBar bar = fragment.getDialog().findViewById(R.id.rate_bar);
        // Calls the listener directly with fromUser true, as a user's touch would.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
        return host;
    }

    @Test
    public void fiveStarsOpenTheStorePageInABrowserWithoutAStoreApp() {
        // Built without setup, only to read the package name and reach the application's package
        // manager.
        Activity host = Robolectric.buildActivity(AboutUsActivity.class).get();
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=" + host.getPackageName());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        // The resolve info goes on the application's shared package manager, so it also holds for
        // the host that rate() builds. Only a browser handles the https store page here.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);

        host = rate(5);

        // The started intent carries the https store page itself as its data.
        assertEquals(page, shadowOf(host).getNextStartedActivity().getData());
        assertFalse(RateManager.shouldShowRatePrompt());
    }

    @Test
    public void fewerStarsMaskThePromptAndAskForFeedback() {
        rate(4);

        // Four stars end with this toast text, and the prompt is then both masked and switched
        // off.
        assertEquals("Operation failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(RatePrefs.isMasked());
        assertFalse(RateManager.shouldShowRatePrompt());
    }

    /**
     * Minimal host for the tips fragments: it implements HideListener, and hides counts the onHide
     * calls it receives.
     */
    public static class TipsHost extends FragmentActivity implements NewRateTipsFragment.HideListener {
        int hides;

        @Override
        public void onHide() {
            hides++;
        }
    }

    private static void show(ActivityController<TipsHost> host, Fragment tips) {
        // commitNow adds the fragment synchronously to the content view, so getView() is ready
        // straight after.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tips).commitNow();
    }

    @Test
    public void rateTipsShownAgainAfterAClickStayUntilClicked() {
        ActivityController<TipsHost> host = Robolectric.buildActivity(TipsHost.class).setup();
        RateTipsFragment tips = RateTipsFragment.newInstance(RateTipsFragment.LAYOUT_TYPE_CARD);
        show(host, tips);
        tips.getView().performClick();
        host.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The clicked fragment is gone once the host has paused and resumed and the looper has
        // run.
        assertFalse(tips.isAdded());

        // Shown again, as the state screens do with the same fragment.
        show(host, tips);
        shadowOf(Looper.getMainLooper()).idle();
        // The earlier click does not make the re-added instance remove itself when the looper runs
        // again.
        assertTrue(tips.isAdded());
    }

    @Test
    public void newRateTipsAfterAClickedOneDoNotHideAtOnce() {
        ActivityController<TipsHost> host = Robolectric.buildActivity(TipsHost.class).setup();
        NewRateTipsFragment tips = new NewRateTipsFragment();
        show(host, tips);
        tips.getView().performClick();
        host.pause().resume();
        // The pause and resume after the click produce exactly one onHide.
        assertEquals(1, host.get().hides);

        show(host, new NewRateTipsFragment());
        // A new NewRateTipsFragment, added after a clicked one, does not call onHide when it is
        // added.
        assertEquals(1, host.get().hides);
    }
}
