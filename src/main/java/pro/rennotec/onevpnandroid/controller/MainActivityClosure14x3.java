package pro.rennotec.onevpnandroid.controller;

import android.content.DialogInterface;

/**
 * Another rating dialog button that only returns to the info header.
 */
final class MainActivityClosure14x3 implements DialogInterface.OnClickListener {
    final MainActivityClosure14 this$1;

    MainActivityClosure14x3(MainActivityClosure14 activity) {
        this$1 = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int value) {
        //show info header
        MainActivity.showInfoHeader(this$1.mainActivity);
    }
}
