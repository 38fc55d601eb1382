/*
 * A compound connect button inflated from connect_btn_layout, holding a container, a label, an
 * icon and two progress bars. Each public setter shows one VPN state by setting the visibility and
 * selection of all five views. Because every setter writes every view, states can follow each
 * other in any order with nothing left over from the one before. Only setConnected marks the
 * container and icon selected. Disconnecting is the only state that uses the reverse progress bar.
 */
package com.drarilia.barandovpn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarilia.barandovpn.R;

public class ConnectButton extends FrameLayout {

    private FrameLayout connectBtn;
    private ImageView ivConnect;
    private ProgressBar progressBar;
    private ProgressBar progressBarReverse;
    private TextView tvConnect;

    public ConnectButton(Context context) {
        super(context);
        setupViews(context);
    }

    public ConnectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public ConnectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    /**
     * Every constructor calls this, so the child fields are filled before any state setter can
     * run.
     */
    private void setupViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.connect_btn_layout, this);

        connectBtn = findViewById(R.id.connect_btn);
        tvConnect = findViewById(R.id.tv_connect);
        ivConnect = findViewById(R.id.iv_connect);
        progressBar = findViewById(R.id.progress_bar);
        progressBarReverse = findViewById(R.id.progress_bar_reverse);
    }

    /**
     * The label gets its text but stays hidden; the selected icon alone shows the connected look.
     */
    public void setConnected() {
        connectBtn.setSelected(true);

        tvConnect.setText(R.string.vpn_state_connected);
        tvConnect.setVisibility(GONE);

        progressBar.setVisibility(GONE);
        progressBarReverse.setVisibility(GONE);

        ivConnect.setVisibility(VISIBLE);
        ivConnect.setSelected(true);
    }

    /**
     * Shows the label and the forward progress bar in place of the icon; loading, selecting and
     * testing use this same layout and differ only in text.
     */
    public void setConnecting() {
        connectBtn.setSelected(false);

        tvConnect.setVisibility(VISIBLE);
        tvConnect.setText(R.string.vpn_state_connecting);

        progressBar.setVisibility(VISIBLE);
        progressBarReverse.setVisibility(GONE);

        ivConnect.setSelected(false);
        ivConnect.setVisibility(GONE);
    }

    /**
     * Idle look: the unselected icon shows and the label is hidden.
     */
    public void setDefault() {
        connectBtn.setSelected(false);

        tvConnect.setText(R.string.vpn_state_default);
        tvConnect.setVisibility(GONE);

        progressBar.setVisibility(GONE);
        progressBarReverse.setVisibility(GONE);

        ivConnect.setSelected(false);
        ivConnect.setVisibility(VISIBLE);
    }

    /**
     * Writes exactly the same view state as setDefault, so the two can't be told apart on screen.
     */
    public void setDisable() {
        connectBtn.setSelected(false);

        tvConnect.setText(R.string.vpn_state_default);
        tvConnect.setVisibility(GONE);

        progressBar.setVisibility(GONE);
        progressBarReverse.setVisibility(GONE);

        ivConnect.setSelected(false);
        ivConnect.setVisibility(VISIBLE);
    }

    /**
     * The reverse bar replaces the forward bar, so the two bars are never visible together.
     */
    public void setDisconnecting() {
        connectBtn.setSelected(false);

        tvConnect.setVisibility(VISIBLE);
        tvConnect.setText(R.string.vpn_state_disconnecting);

        progressBar.setVisibility(GONE);
        progressBarReverse.setVisibility(VISIBLE);

        ivConnect.setSelected(false);
        ivConnect.setVisibility(GONE);
    }

    public void setLoading() {
        connectBtn.setSelected(false);

        tvConnect.setVisibility(VISIBLE);
        tvConnect.setText(R.string.vpn_state_loading);

        progressBar.setVisibility(VISIBLE);
        progressBarReverse.setVisibility(GONE);

        ivConnect.setSelected(false);
        ivConnect.setVisibility(GONE);
    }

    public void setSelecting() {
        connectBtn.setSelected(false);

        tvConnect.setVisibility(VISIBLE);
        tvConnect.setText(R.string.vpn_state_selecting);

        progressBar.setVisibility(VISIBLE);
        progressBarReverse.setVisibility(GONE);

        ivConnect.setSelected(false);
        ivConnect.setVisibility(GONE);
    }

    public void setTesting() {
        connectBtn.setSelected(false);

        tvConnect.setVisibility(VISIBLE);
        tvConnect.setText(R.string.vpn_state_testing);

        progressBar.setVisibility(VISIBLE);
        progressBarReverse.setVisibility(GONE);

        ivConnect.setSelected(false);
        ivConnect.setVisibility(GONE);
    }
}
