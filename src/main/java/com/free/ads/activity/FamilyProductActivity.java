/*
 * Shows a page promoting related apps from the cached family-ads config. The first listed app
 * other than the running one becomes a featured product at the top, and the rest fill a horizontal
 * list below it. The activity closes itself if the config is missing, its list is empty, or the
 * list held only the running app. Tapping the featured product's views, or a list item's
 * registered child views, launches the app when it is installed and otherwise goes to
 * AppInstallTimeHelper.installApp.
 */
package com.free.ads.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.free.ads.AdCacheManager;
import com.free.ads.R;
import com.free.ads.adapter.FamilyAdapter;
import com.free.ads.bean.ContentAdsBean;
import com.free.ads.bean.FamilyAdsConfig;
import com.free.ads.helper.AppInstallTimeHelper;
import com.free.base.BaseActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FamilyProductActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * Featured entry, taken from index 0 after the running app is removed; it stays null if
     * initViews finishes early.
     */
    private ContentAdsBean primaryProduct;
    private RecyclerView recyclerView;
    private FamilyAdapter familyAdapter;
    /**
     * The adapter is built on this same list object, so item-click positions index straight into
     * it.
     */
    private List<ContentAdsBean> familyList = new ArrayList<>();

    public FamilyProductActivity() {
        // Layout id is handed to BaseActivity rather than set with setContentView here.
        super(R.layout.activity_product_family);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, FamilyProductActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override protected void onResume() {
        // Rebinding reruns FamilyAdapter.convert, which checks installs again, so a list label
        // switches to the use text after the user installs an app and comes back. familyAdapter is
        // still null when initViews finished before creating it.
        super.onResume();
        //刷新列表
        if (familyAdapter != null) familyAdapter.notifyDataSetChanged();
    }


    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }

        // The toolbar's up arrow just closes this page.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });


        // Each of the three early exits below finishes the activity before any view or adapter is
        // set up.
        FamilyAdsConfig mFamilyAdsConfig
                = AdCacheManager.getInstance().getFamilyAdsConfig();

        if (mFamilyAdsConfig == null) {
            finish();
            return;
        }

        List<ContentAdsBean> mFamilyList = mFamilyAdsConfig.getFamilyList();
        if (mFamilyList == null || mFamilyList.isEmpty()) {
            finish();
            return;
        }

        //删除自身应用，因为要推荐的是其他的应用
        removeSelf(mFamilyList);
        // A list that is empty only now means the config listed nothing but this app.
        if (mFamilyList.isEmpty()) {
            finish();
            return;
        }
        // Example: config [A, self, B, C] becomes [A, B, C] after removeSelf; A is featured and
        // familyList receives [B, C].
        this.primaryProduct = mFamilyList.get(0);

        setPrimaryProductInfo();


        // For a one-element list, subList(1, 1) is empty, so the horizontal list shows nothing.
        // addAll copies the entries into familyList.
        try {
            //移除第一个，剩下的是其他推荐产品
            familyList.addAll(mFamilyList.subList(1, mFamilyList.size()));
        } catch (Exception e) {
            e.printStackTrace();
        }


        recyclerView = findViewById(R.id.recycler_view);
        //左右排序
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Adapter shares familyList, so notifyDataSetChanged in onResume sees the same entries.
        familyAdapter = new FamilyAdapter(familyList);
        familyAdapter.setOnItemChildClickListener(
                new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override public void onItemChildClick(BaseQuickAdapter adapter, View view,
                                                           int position) {
                        try {
                            // Position is looked up in familyList, the list the adapter was built
                            // on.
                            ContentAdsBean productBean = familyList.get(position);
                            String packageName = productBean.getPackageName();
                            if (AppUtils.isAppInstalled(packageName)) {
                                //app已安装，启动app
                                AppUtils.launchApp(packageName);
                            } else {
                                //App没有安装，去安装
                                AppInstallTimeHelper.installApp(Utils.getApp(), packageName);
                            }
                        } catch (Exception e) {
                            // Failures in lookup, launch or install are only printed; the tap does
                            // nothing visible.
                            e.printStackTrace();
                        }
                    }
                });
        recyclerView.setAdapter(familyAdapter);
    }

    /**
     * 删除自身应用
     */
    private void removeSelf(List<ContentAdsBean> sourceList) {
        // Removing through the iterator allows deletion while traversing; a list remove inside a
        // for-each would throw ConcurrentModificationException. Null entries are skipped and kept,
        // and TextUtils.equals tolerates a null package name.
        Iterator<ContentAdsBean> iterator = sourceList.iterator();
        while (iterator.hasNext()) {
            ContentAdsBean product = iterator.next();
            if (product != null && TextUtils.equals(Utils.getApp().getPackageName(),
                    product.getPackageName())) {
                iterator.remove();
            }
        }
    }

    private void setPrimaryProductInfo() {
        // Guards calls made before a featured product exists.
        if (primaryProduct == null) return;

        ImageView productIcon = findViewById(R.id.iv_primary_icon);
        Picasso.with(this).load(primaryProduct.getIcon()).into(productIcon);

        TextView title = findViewById(R.id.tv_primary_title);
        title.setText(primaryProduct.getTitle());

        TextView desc = findViewById(R.id.tv_primary_desc);
        desc.setText(primaryProduct.getDesc());

        TextView callToAction = findViewById(R.id.primary_call_to_action);
        // The button reads the use text when the package is installed and the install text
        // otherwise.
        boolean isInstalled = AppUtils.isAppInstalled(primaryProduct.getPackageName());
        callToAction.setText(isInstalled ? R.string.call_to_action_text_use
                : R.string.call_to_action_text);

        // All six views share onClick, so tapping any part of the featured block does the same
        // thing.
        productIcon.setOnClickListener(this);
        title.setOnClickListener(this);
        desc.setOnClickListener(this);
        callToAction.setOnClickListener(this);
        findViewById(R.id.app_install_info_layout).setOnClickListener(this);
        findViewById(R.id.iv_primary_image).setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        // Any of these six ids launches or installs the featured app; clicks from other views are
        // ignored.
        if (id == R.id.primary_call_to_action
                || id == R.id.app_install_info_layout
                || id == R.id.iv_primary_icon
                || id == R.id.iv_primary_image
                || id == R.id.tv_primary_desc
                || id == R.id.tv_primary_title) {
            boolean isInstalled = AppUtils.isAppInstalled(primaryProduct.getPackageName());
            if (isInstalled) {
                AppUtils.launchApp(primaryProduct.getPackageName());
            } else {
                AppInstallTimeHelper.installApp(this,
                        primaryProduct.getPackageName());
            }
        }
    }
}
