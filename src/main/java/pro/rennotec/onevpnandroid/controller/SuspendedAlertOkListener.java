/*
 * Dismisses the dialog whose button was clicked; the MainActivity given to the constructor is
 * stored but plays no part in the click.
 */
package pro.rennotec.onevpnandroid.controller;

import android.content.DialogInterface;

final class SuspendedAlertOkListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    SuspendedAlertOkListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface alert, int which) {
        alert.dismiss();
    }
}
