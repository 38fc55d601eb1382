package com.free.base;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

	protected boolean isResumed;

	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
	}
}
