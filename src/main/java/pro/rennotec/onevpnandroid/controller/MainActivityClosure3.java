package pro.rennotec.onevpnandroid.controller;

import android.content.DialogInterface;

/**
 * Button listener that only closes the dialog; the stored activity is not used.
 */
final class MainActivityClosure3 implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivityClosure3(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface alert, int which) {
        alert.dismiss();
    }
}
