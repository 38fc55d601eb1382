/*
 * Binds a two-level list: country rows that expand or collapse to show their server rows. Each
 * bind reads the current server from ServerConfigManager to set the radio buttons, and colors load
 * and ping by fixed thresholds. It also attaches click listeners that either toggle expansion or
 * report the pick through ServerCallback. The activity supplies the list and the callback; taps on
 * a radio button do nothing while no callback is set.
 */
package com.drarilia.barandovpn.config;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.drarilia.barandovpn.R;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.free.allconnect.ServerConfigManager;
import com.free.allconnect.bean.CountryBean;
import com.free.allconnect.bean.ServerBean;

import java.util.List;

public class ServerListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * View types mapped to their row layouts in the constructor.
     */
    public static final int TYPE_COUNTRY = 0;
    public static final int TYPE_CITY = 1;

    private ServerCallback serverCallback;

    public ServerListAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(TYPE_COUNTRY, R.layout.server_item);
        addItemType(TYPE_CITY, R.layout.server_sub_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Read once per bind, so both kinds of row compare against the same current server.
        ServerBean currentServer = ServerConfigManager.getInstance().getCurrentServer();

        switch (helper.getItemViewType()) {
            case TYPE_COUNTRY:
                final CountryBean country = (CountryBean) item;
                // The title combines the country name with its number of servers through a string
                // resource.
                helper.setText(R.id.item_country_name, Utils.getApp().getString(R.string.country_item_title, country.getCountryName(), country.getSubItems()
                        .size()));
                helper.setText(R.id.item_server_load, country.getLoad() + "%");
                helper.setTextColor(R.id.item_server_load, calcUsageTextColor(country.getLoad()));
                long delayTime = country.getDelayTime();
                helper.setText(R.id.item_ping_time, delayTime + "ms");
                helper.setTextColor(R.id.item_ping_time, calcPingTimeTextColor(delayTime));
                helper.setImageBitmap(R.id.item_regionFlag, country.getCountryFlag());
                TextView countryNameTV = helper.getView(R.id.item_country_name);
                Drawable countryNameDrawable = null;
                if (country.isExpanded()) {
                    countryNameDrawable = ContextCompat.getDrawable(Utils.getApp(), R.drawable.arrow_up);
                } else {
                    countryNameDrawable = ContextCompat.getDrawable(Utils.getApp(), R.drawable.arrow_down);
                }
                // setCompoundDrawables draws a drawable within its bounds, so the bounds are set
                // to its minimum size first; without them the arrow would have zero size.
                countryNameDrawable.setBounds(0, 0, countryNameDrawable.getMinimumWidth(), countryNameDrawable.getMinimumHeight());
                countryNameTV.setCompoundDrawables(null, null, countryNameDrawable, null);

                // A country row is checked when the current server belongs to it, matched by
                // country name.
                if (currentServer != null && TextUtils.equals(currentServer.getCountryName(), country.getCountryName())) {
                    helper.setChecked(R.id.item_radio_button, true);
                } else {
                    helper.setChecked(R.id.item_radio_button, false);
                }

                // Listeners are set again on every bind because row views are reused for other
                // items.
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            int position = helper.getAdapterPosition();
                            // getAdapterPosition is negative when the row has no current position,
                            // for example during a pending layout update, so such clicks do
                            // nothing.
                            if (position >= 0 && country.isExpanded()) {
                                collapse(position);
                            } else if (position >= 0) {
                                expand(position);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                helper.getView(R.id.item_radio_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (serverCallback != null) {
                            serverCallback.onSelectCountry(country);
                        }
                    }
                });
                break;
            case TYPE_CITY:
                final ServerBean server = (ServerBean) item;
                helper.setText(R.id.item_country_name, server.getAliaName());
                helper.setText(R.id.item_server_load, server.getLoad() + "%");
                helper.setTextColor(R.id.item_server_load, calcUsageTextColor(server.getLoad()));
                helper.setText(R.id.item_ping_time, server.getDelayTime() + "ms");
                helper.setTextColor(R.id.item_ping_time, calcPingTimeTextColor(server.getDelayTime()));
                helper.setImageBitmap(R.id.item_regionFlag, server.getCountryFlag());

                // A server row is checked only when both host and alias match, so two entries that
                // share a host are told apart by alias.
                if (currentServer != null && TextUtils.equals(currentServer.getHost(), server.getHost()) && TextUtils.equals(currentServer.getAliaName(), server
                        .getAliaName())) {
                    helper.setChecked(R.id.item_radio_button, true);
                } else {
                    helper.setChecked(R.id.item_radio_button, false);
                }

                helper.getView(R.id.item_radio_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (serverCallback != null) {
                            serverCallback.onSelectServer(server);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Load thresholds: up to 30 is best, 31 to 60 is good, above 60 is bad. For example, a load of
     * 45 shows the good color.
     */
    private int calcUsageTextColor(int load) {
        if (load <= 30) {
            return Utils.getApp().getResources().getColor(R.color.color_best);
        } else if (load <= 60) {
            return Utils.getApp().getResources().getColor(R.color.color_good);
        } else {
            return Utils.getApp().getResources().getColor(R.color.color_bad);
        }
    }

    /**
     * Ping thresholds in ms: up to 200 is best, 201 to 400 is good, above 400 is bad. For example,
     * 250 ms shows the good color.
     */
    private int calcPingTimeTextColor(long pingTime) {
        if (pingTime <= 200) {
            return Utils.getApp().getResources().getColor(R.color.color_best);
        } else if (pingTime <= 400) {
            return Utils.getApp().getResources().getColor(R.color.color_good);
        } else {
            return Utils.getApp().getResources().getColor(R.color.color_bad);
        }
    }

    public void setServerCallback(ServerCallback serverCallback) {
        this.serverCallback = serverCallback;
    }

    /**
     * Implemented by the activity to receive radio-button picks for a whole country or for a
     * single server.
     */
    public interface ServerCallback {
        void onSelectCountry(CountryBean selectCountry);

        void onSelectServer(ServerBean server);
    }
}
