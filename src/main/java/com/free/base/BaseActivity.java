/*
 * Base activity that inflates a layout passed to its constructor, then hands view setup to
 * subclasses through initViews. Lifecycle callbacks keep the isResumed, isVisible and isDestroyed
 * flags in step and pair the analytics pause and resume calls. onStop stamps the time so the next
 * onStart can measure how long the screen was stopped. It also holds one progress dialog slot,
 * closed automatically on stop, and helpers that refresh or check ad consent for users in the EEA.
 */
package com.free.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.b.logging.Logger;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.free.base.dialog.SafeProgressDialog;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity {
	private int layoutResId;
	private SafeProgressDialog progressDialog;

	protected boolean isResumed;
	protected boolean isDestroyed;
	protected boolean isVisible;
	protected boolean debug;
	/**
	 * Holds -1 before the first stop and again after each start; onStop sets it to wall-clock
	 * millis and onStart reads it and resets it.
	 */
	protected long stopTimestamp = -1;
	/**
	 * Span from the last onStop to the following onStart; on the very first start it keeps its
	 * previous value.
	 */
	protected long stopDuration;

	public BaseActivity(int layoutResId) {
		super();
		this.layoutResId = layoutResId;
	}

	/**
	 * Returns true only for non-VIP users whose location is EEA or unknown and whose consent
	 * status is still UNKNOWN. It reads the cached consent state, so a prior
	 * checkConsentEveryLaunch update is what makes that status current.
	 */
	protected boolean needCollectConsent() {
		boolean isVip = SPUtils.getInstance().getBoolean("is_vip");
		if (isVip) {
			return false;
		}
		ConsentInformation consentInformation = ConsentInformation.getInstance(this);
		boolean isEea = consentInformation.isRequestLocationInEeaOrUnknown();
		ConsentStatus consentStatus = consentInformation.getConsentStatus();

		return isEea && consentStatus == ConsentStatus.UNKNOWN;
	}


	protected void checkConsentEveryLaunch() {
		ConsentInformation instance = ConsentInformation.getInstance(this);
		// debug must be set before this call; it registers the listed test devices and forces EEA
		// geography so the consent flow can be exercised from any location.
		if (debug) {
			String testDeviceIds = "TEST_DEVICE_ID_1,TEST_DEVICE_ID_2,TEST_DEVICE_ID_3";
			if (!TextUtils.isEmpty(testDeviceIds)) {
				for (String testDeviceId : testDeviceIds.split(",")) {
					instance.addTestDevice(testDeviceId);
				}
			}
			instance.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);

		}
		String publisherId = "pub-0000000000000000";
		// The callback only logs the result; the updated status stays in ConsentInformation for
		// needCollectConsent to read. The callback takes the application context, so it does not
		// depend on this activity still existing.
		instance.requestConsentInfoUpdate(new String[]{publisherId}, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				boolean isEea = ConsentInformation.getInstance(Utils.getApp()).isRequestLocationInEeaOrUnknown();

				Logger.debug("consentStatus = " + consentStatus + " isRequestLocationInEeaOrUnknown = " + isEea);
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				Logger.error("errorDescription = " + errorDescription);
			}
		});

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isDestroyed = false;

		// The layout is set before initViews so subclasses can look up their views there.
		setContentView(layoutResId);

		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (stopTimestamp != -1) {
			// TimeUtils measures the span between the stored stop time and now in seconds.
			stopDuration = TimeUtils.getTimeSpanByNow(stopTimestamp, TimeConstants.SEC);
			Logger.debug("stopDuration = " + stopDuration);
		}

		stopTimestamp = -1;
		isVisible = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopTimestamp = System.currentTimeMillis();

		// Closing the dialog here means a stopped activity never keeps a progress dialog on
		// screen.
		dismissProgressDialog();

		isVisible = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		isResumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		isResumed = true;
	}

	protected abstract void initViews();

	protected void showProgressDialog() {
		showProgressDialog(R.string.loading);
	}

	protected void showProgressDialog(int resId) {
		String message = getString(resId);
		showProgressDialog(message);
	}

	protected void showProgressDialog(String message) {
		progressDialog = new SafeProgressDialog(this, R.style.DarkDialog);
		progressDialog.setMessage(message);
		// Not cancelable by the user, so it stays until dismissProgressDialog or onStop closes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	protected void dismissProgressDialog() {
		if (isProgressDialogShowing()) {
			progressDialog.dismiss();
			// Clearing the reference makes isProgressDialogShowing report false until the next
			// show.
			progressDialog = null;
		}
	}

	protected boolean isProgressDialogShowing() {
		return progressDialog != null && progressDialog.isShowing();
	}

	protected void showError(int resId) {
		ToastUtils.showShort(resId);
	}
}
