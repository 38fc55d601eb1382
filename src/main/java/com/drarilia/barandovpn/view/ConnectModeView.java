/*
 * A row of connect-mode options built from the TextView children of connect_options_layout. The
 * option at position i stands for entry i of one of two mode-key arrays, picked on every use by
 * ServerConfigManager.isProxyAllowed(). A click asks the listener to show a disconnect dialog
 * while CONNECTED, or saves and reports the new mode while DISABLED. updateViews then reads the
 * saved mode back to set labels and the highlight. Positions must stay aligned: the layout may
 * hold no more TextView children than the four array entries.
 */
package com.drarilia.barandovpn.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.b.logging.Logger;
import com.drarilia.barandovpn.R;
import com.free.allconnect.ServerConfigManager;
import com.free.allconnect.service.AllStateService;

import java.util.ArrayList;
import java.util.List;

public class ConnectModeView extends FrameLayout implements View.OnClickListener {

    private ViewGroup connectOptionsLayout;

    private List<TextView> tvModeList = new ArrayList<>();
    /**
     * Stays null until setConnectStatus is called, and while it is null clicks change nothing.
     */
    private AllStateService.ConnectState connectState;
    private String currentConnectMode;
    private OnSwitchListener mListener;
    private String[] noProxyModeArray = {
            "connect_mode_auto_vpn",
            "connect_mode_open_udp",
            "connect_mode_open_tcp",
            "connect_mode_ike_vpn"};
    /**
     * Used instead of noProxyModeArray when the server config allows proxy modes; same length and
     * position rules.
     */
    private String[] proxyAllowModeArray = {
            "connect_mode_ss_auto_vpn",
            "connect_mode_ss_vpn",
            "connect_mode_open_vpn",
            "connect_mode_ike_vpn"};

    public interface OnSwitchListener {
        void onShowDisconnectDialog();

        void onSwitchMode(String mode);
    }


    public ConnectModeView(Context context) {
        super(context);
        setupViews(context);
    }

    public ConnectModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public ConnectModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    /**
     * Unlisted keys fall through to the auto label, so "connect_mode_auto_vpn" and
     * "connect_mode_ss_auto_vpn" both map to connect_mode_auto.
     */
    private int getModeNameResIdByType(String mode) {
        if (TextUtils.equals(mode, "connect_mode_open_vpn")) {
            return R.string.connect_mode_open;
        }
        if (TextUtils.equals(mode, "connect_mode_open_udp")) {
            return R.string.connect_mode_open_udp;
        }
        if (TextUtils.equals(mode, "connect_mode_open_tcp")) {
            return R.string.connect_mode_open_tcp;
        }
        if (TextUtils.equals(mode, "connect_mode_ike_vpn")) {
            return R.string.connect_mode_ike_v2;
        }
        if (TextUtils.equals(mode, "connect_mode_ss_vpn")) {
            return R.string.connect_mode_ss;
        }

        return R.string.connect_mode_auto;
    }

    private void setupViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.connect_mode_view, this);

        connectOptionsLayout = findViewById(R.id.connect_options_layout);

        tvModeList.addAll(getTextViewList());
        for (TextView tv : tvModeList) {
            tv.setOnClickListener(this);
        }

        updateViews();
    }

    /**
     * Collects direct TextView children in layout order and clears their selection. If an
     * exception is thrown it returns whatever was collected before it.
     */
    public List<TextView> getTextViewList() {
        List<TextView> list = new ArrayList<>();
        try {
            for (int i = 0, size = connectOptionsLayout.getChildCount(); i < size; i++) {
                View view = connectOptionsLayout.getChildAt(i);
                if (view instanceof TextView) {
                    view.setSelected(false);
                    list.add(((TextView) view));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        try {
            String mode = null;
            // The click position picks the array entry. Example: with proxy not allowed, a click
            // on the third option gives index 2, which is "connect_mode_open_tcp".
            int index = tvModeList.lastIndexOf(v);
            Logger.debug("click index = " + index);
            if (mListener != null) {
                if (connectState == AllStateService.ConnectState.CONNECTED) {
                    mListener.onShowDisconnectDialog();
                } else if (connectState == AllStateService.ConnectState.DISABLED) {
                    if (ServerConfigManager.getInstance().isProxyAllowed()) {
                        mode = proxyAllowModeArray[index];
                        // The mode is saved before the listener runs, so the updateViews call
                        // after the try block highlights the new choice.
                        ServerConfigManager.getInstance().saveCurrentConnectMode(mode);
                        mListener.onSwitchMode(mode);
                    } else {
                        mode = noProxyModeArray[index];
                        ServerConfigManager.getInstance().saveCurrentConnectMode(mode);
                        mListener.onSwitchMode(mode);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateViews();
    }

    /**
     * Options accept clicks only in CONNECTED or DISABLED; any other state, such as connecting,
     * disables them all.
     */
    public void setConnectStatus(AllStateService.ConnectState connectState) {
        this.connectState = connectState;
        setEnable(connectState == AllStateService.ConnectState.CONNECTED
                || connectState == AllStateService.ConnectState.DISABLED);
        updateViews();
    }

    public void setEnable(boolean enable) {
        for (TextView tv : tvModeList) {
            tv.setEnabled(enable);
        }
    }

    public void setListener(OnSwitchListener listener) {
        this.mListener = listener;
    }

    /**
     * Runs the same loop for either array. The option whose key equals the saved mode is selected,
     * every other one is cleared, and each option gets its label from getModeNameResIdByType.
     */
    public void updateViews() {
        currentConnectMode = ServerConfigManager.getInstance().getCurrentConnectMode();
        if (ServerConfigManager.getInstance().isProxyAllowed()) {
            for (int i = 0; i < tvModeList.size(); i++) {
                TextView tv = tvModeList.get(i);
                String mode = proxyAllowModeArray[i];
                if (TextUtils.equals(mode, currentConnectMode)) {
                    tv.setSelected(true);
                } else {
                    tv.setSelected(false);
                }
                tv.setText(getModeNameResIdByType(mode));
            }
        } else {
            for (int i = 0; i < tvModeList.size(); i++) {
                TextView tv = tvModeList.get(i);
                String mode = noProxyModeArray[i];
                if (TextUtils.equals(mode, currentConnectMode)) {
                    tv.setSelected(true);
                } else {
                    tv.setSelected(false);
                }
                tv.setText(getModeNameResIdByType(mode));
            }
        }
    }
}
