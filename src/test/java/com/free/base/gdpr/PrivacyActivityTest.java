/*
 * Drives PrivacyActivity's accept, policy-link and exit actions under Robolectric and checks where
 * each leads. Launched without an action, accept opens GuideActivity, and the guide's start button
 * then sends the package name plus .MAIN. With SHOW_CONSENT_WHEN_LOAD, accept goes straight to
 * .MAIN; from settings it only finishes. When ConsentInformation reports EEA with unknown consent,
 * the guide starts only after the main looper runs.
 */
package com.free.base.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.free.base.R;
import com.free.base.guide.GuideActivity;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    @Test
    public void acceptingOpensTheGuideAndThenTheMainScreen() {
        // In a fresh app the guide flag starts true; the guide's start button clears it, which the
        // last assertion checks.
        assertTrue(GuideActivity.isShowGuide());
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        privacy.findViewById(R.id.btnAccept).performClick();

        Intent guideIntent = shadowOf(privacy).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertTrue(privacy.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        guide.findViewById(R.id.btnGuideStart).performClick();

        // The main screen is reached through an implicit action built from the package name, not
        // through a class name.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".MAIN",
                shadowOf(guide).getNextStartedActivity().getAction());
        assertTrue(guide.isFinishing());
        assertFalse(GuideActivity.isShowGuide());
    }

    @Test
    public void acceptFollowsTheLaunchingAction() {
        PrivacyActivity onLoad = Robolectric.buildActivity(PrivacyActivity.class,
                new Intent(PrivacyActivity.SHOW_CONSENT_WHEN_LOAD)).setup().get();
        onLoad.findViewById(R.id.btnAccept).performClick();
        assertEquals(onLoad.getPackageName() + ".MAIN", shadowOf(onLoad).getNextStartedActivity().getAction());

        PrivacyActivity fromSettings = Robolectric.buildActivity(PrivacyActivity.class,
                new Intent(PrivacyActivity.SHOW_CONSENT_WHEN_LOAD_FROM_SETTINGS)).setup().get();
        fromSettings.findViewById(R.id.btnAccept).performClick();
        // Opened from settings, accept starts no activity and only finishes.
        assertNull(shadowOf(fromSettings).getNextStartedActivity());
        assertTrue(fromSettings.isFinishing());
    }

    @Test
    public void inTheEeaAcceptShowsTheConsentFormFirst() {
        // The answer is shared state, so finally restores the non-EEA, UNKNOWN answer that the
        // other tests depend on.
        ConsentInformation.setAnswer(true, ConsentStatus.UNKNOWN);
        try {
            PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();

            privacy.findViewById(R.id.btnAccept).performClick();
            // Nothing is started at the click itself; the guide appears only after the main looper
            // runs its queued work.
            assertNull(shadowOf(privacy).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(GuideActivity.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
        } finally {
            ConsentInformation.setAnswer(false, ConsentStatus.UNKNOWN);
        }
    }

    @Test
    public void policyLinkOpensThePageAndExitCloses() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        privacy.findViewById(R.id.tvPrivacyLink).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(privacy).getNextStartedActivity().getAction());

        // onExit is called with a null view, so it has to finish without touching its argument.
        privacy.onExit(null);
        assertTrue(privacy.isFinishing());
    }
}
