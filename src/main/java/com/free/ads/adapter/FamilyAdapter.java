/*
 * Binds each ContentAdsBean to an item_product_layout row with its title, its icon loaded through
 * Picasso and an install-dependent call-to-action label. It also registers the row's child views
 * so the host's OnItemChildClickListener receives taps on them.
 */
package com.free.ads.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.free.ads.R;
import com.free.ads.bean.ContentAdsBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FamilyAdapter extends BaseQuickAdapter<ContentAdsBean, BaseViewHolder> {

    public FamilyAdapter(List<ContentAdsBean> data) {
        super(R.layout.item_product_layout, data);
    }

    @Override protected void convert(BaseViewHolder helper, ContentAdsBean item) {
        try {
            helper.setText(R.id.tv_app_name, item.getTitle());

            ImageView icon = helper.getView(R.id.iv_app_icon);
            Picasso.with(Utils.getApp()).load(item.getIcon()).into(icon);

            // The label is recomputed on every bind, so notifyDataSetChanged refreshes it after an
            // install.
            String packageName = item.getPackageName();
            if (AppUtils.isAppInstalled(packageName)) {
                helper.setText(R.id.call_to_action, R.string.call_to_action_text_use);
            } else {
                helper.setText(R.id.call_to_action, R.string.call_to_action_text);
            }

            // BaseQuickAdapter reports child clicks only for ids registered here; all six views
            // lead to the host's single launch-or-install handler.
            helper.addOnClickListener(R.id.tv_app_name);
            helper.addOnClickListener(R.id.iv_app_icon);
            helper.addOnClickListener(R.id.call_to_action);
            helper.addOnClickListener(R.id.tv_free_marker);
            helper.addOnClickListener(R.id.stars_layout);
            helper.addOnClickListener(R.id.tv_store_marker);
        } catch (Exception e) {
            // A row that fails partway keeps whatever was already set on it.
            e.printStackTrace();
        }
    }
}
