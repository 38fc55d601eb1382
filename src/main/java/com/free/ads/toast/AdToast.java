/*
 * Shows a short toast anchored at the bottom with a custom layout holding a single message.
 */
package com.free.ads.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.free.ads.R;

public class AdToast extends Toast {

    public AdToast(Context context, int info_msg) {
        // Here info_msg is a string resource id; it is resolved and passed to the String
        // constructor.
        this(context, context.getString(info_msg));
    }

    public AdToast(Context context, String info_msg) {
        super(context);
        View toastView = LayoutInflater.from(context).inflate(R.layout.ad_show_ads_toast_view, null);
        TextView adToastInfo = toastView.findViewById(R.id.ad_toast_info);
        adToastInfo.setText(info_msg);
        setView(toastView);
        setGravity(Gravity.BOTTOM, 0, 0);
        setDuration(Toast.LENGTH_SHORT);
    }
}
