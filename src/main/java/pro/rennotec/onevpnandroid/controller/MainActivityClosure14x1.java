package pro.rennotec.onevpnandroid.controller;

import android.content.DialogInterface;

/**
 * Rating dialog button that only returns to the info header.
 */
final class MainActivityClosure14x1 implements DialogInterface.OnClickListener {
    final MainActivityClosure14 parent;

    MainActivityClosure14x1(MainActivityClosure14 parentListener) {
        parent = parentListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int value) {

        //show info header
        MainActivity.showInfoHeader(parent.mainActivity);
    }
}
