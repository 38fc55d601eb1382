/*
 * Privacy-notice screen that shows the app icon and policy text, then runs the Google consent
 * SDK's form before the user continues. onResume builds and loads a consent form when the user is
 * in the EEA or the location is unknown. While the form loads, the accept button is hidden behind
 * a progress bar until the form loads or fails. The launching intent's action decides what accept
 * does: finish back from settings, open the main screen, or show the consent form once before
 * opening the guide. The listener callbacks, onAccept and onResume share consentForm,
 * consentFormLoaded and hasShowConsent.
 */
package com.free.base.gdpr;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.b.logging.Logger;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.free.base.BaseActivity;
import com.free.base.R;
import com.free.base.action.PackageKeys;
import com.free.base.guide.GuideActivity;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {
    public static final String SHOW_CONSENT_WHEN_LOAD = "show_consent_when_load";
    public static final String SHOW_CONSENT_WHEN_LOAD_FROM_SETTINGS = "show_consent_when_load_from_settings";
    /**
     * Intent action read in initViews and compared against the two SHOW_CONSENT constants; any
     * other value, including null, takes the path that leads to the guide.
     */
    public String action;
    private TextView btnAccept;
    private ProgressBar btnProgressBar;
    /**
     * True once a form has loaded; it is not reset when onResume builds a new form.
     */
    private boolean consentFormLoaded;
    private ConsentForm consentForm;
    /**
     * Set when the form opens and reset by each onResume that rebuilds the form, so onAccept does
     * not show the form again until the next rebuild.
     */
    private boolean hasShowConsent;

    public PrivacyActivity() {
        super(R.layout.activity_privacy);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String action) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.setAction(action);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        action = getIntent().getAction();
        Logger.log("getIntent().getAction() = " + getIntent().getAction());
        ImageView appIconImageView = findViewById(R.id.ivAppIcon);
        appIconImageView.setImageDrawable(AppUtils.getAppIcon());

        TextView textView = findViewById(R.id.tvPrivacyContent);
        textView.setText(getString(R.string.privacy_content, AppUtils.getAppName()));
        TextView textviewPrivacyLink=findViewById(R.id.tvPrivacyLink);
        textviewPrivacyLink.setText(Html.fromHtml(getString(R.string.privacy_detail_link)));
        textviewPrivacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPrivacyPage();
            }
        });
        btnAccept = findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(this);
        btnProgressBar = findViewById(R.id.btnProgressBar);
    }

    public void onAccept(View view) {
        // While the button is hidden during loading, accept does nothing, including calls from
        // onConsentFormClosed.
        if (btnAccept.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean isVip = SPUtils.getInstance().getBoolean("is_vip");
        // When launched from settings the screen just finishes.
        if (!TextUtils.equals(this.action, SHOW_CONSENT_WHEN_LOAD_FROM_SETTINGS)) {
            if (TextUtils.equals(this.action, SHOW_CONSENT_WHEN_LOAD)) {
                Intent intent = new Intent();
                intent.setAction(PackageKeys.prefixWithPackage(".MAIN"));
                startActivity(intent);
            } else {
                // Example: with the default action, a loaded form that has not yet opened, a
                // non-VIP user and a resumed activity, the form is shown and the screen stays
                // open. Closing the form calls onAccept again, now with hasShowConsent true, so
                // the guide starts and the screen finishes.
                if (this.consentForm != null && this.consentFormLoaded && !this.hasShowConsent && !isVip && this.isResumed) {
                    this.consentForm.show();
                    return;
                }
                GuideActivity.startGuideActivity(this);
            }
        }
        finish();
    }

    public void onExit(View view) {
        finish();
    }

    private void openPrivacyPage() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("https://policy.example/2018/06/06/privacy-policy-2/");
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastUtils.showLong(R.string.operation_failed);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // Outside the EEA no form is built, so the accept button stays as laid out, and the
        // default path goes straight to the guide.
        if (consentInformation.isRequestLocationInEeaOrUnknown()) {
            hasShowConsent = false;
            buildAndShowConsentForm();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnAccept) {
            onAccept(view);
        }
    }

    private void buildAndShowConsentForm() {
        // If the URL is malformed, the error is printed and the builder receives null.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://policy.example/2018/06/06/privacy-policy-2/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Accept stays hidden until onConsentFormLoaded or onConsentFormError shows it again.
        showLoadingProgress();
        ConsentForm.Builder builder = new ConsentForm.Builder(this, privacyUrl).withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                Logger.log("onConsentFormLoaded");
                consentFormLoaded = true;
                showAcceptBtn();
                // For the two SHOW_CONSENT actions the form opens as soon as it loads, provided
                // the activity is still resumed.
                if ((TextUtils.equals(action, SHOW_CONSENT_WHEN_LOAD) ||
                        TextUtils.equals(action, SHOW_CONSENT_WHEN_LOAD_FROM_SETTINGS))
                        && consentForm != null && isResumed) {
                    consentForm.show();
                }
            }

            @Override
            public void onConsentFormOpened() {
                Logger.log("onConsentFormOpened");
                hasShowConsent = true;
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                Logger.log("onConsentFormError errorDescription = " + errorDescription);
                showAcceptBtn();
            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                Logger.log("onConsentFormClosed userPrefersAdFree = " + userPrefersAdFree);
                // Choosing ad-free opens the .IabAction screen; any other choice goes through
                // onAccept as if accept had been tapped.
                if (userPrefersAdFree) {
                    //invoke iab
                    goIabPage();
                } else {
                    onAccept(btnAccept);
                }
            }
        }).withPersonalizedAdsOption().withNonPersonalizedAdsOption();
        // The ad-free choice is offered only when some activity handles the .IabAction intent, so
        // goIabPage has a target.
        if (hasIabActivity()) {
            builder.withAdFreeOption();
        }
        consentForm = builder.build();
        // Load results arrive through the listener above.
        consentForm.load();
    }

    private void goIabPage() {
        try {
            Intent intent = new Intent();
            intent.setAction(PackageKeys.prefixWithPackage(".IabAction"));
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastUtils.showShort(R.string.operation_failed);
        }
    }

    private boolean hasIabActivity() {
        try {
            Intent intent = new Intent();
            intent.setAction(PackageKeys.prefixWithPackage(".IabAction"));
            // resolveActivity returns null when no installed activity matches the intent.
            if (intent.resolveActivity(getPackageManager()) != null) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return false;
    }

    private void showLoadingProgress() {
        btnAccept.setVisibility(View.GONE);
        btnProgressBar.setVisibility(View.VISIBLE);
    }

    private void showAcceptBtn() {
        btnAccept.setVisibility(View.VISIBLE);
        btnProgressBar.setVisibility(View.GONE);
    }
}
