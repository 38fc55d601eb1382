/*
 * Dialog listing running apps that match the forbidden list; tapping a row opens that app's system
 * details page. Views are inflated in the constructor so onCreate can attach the adapter. Each
 * onStart launches a background load and onStop cancels it. The loader shows a progress bar, then
 * either fills the adapter or dismisses the dialog when nothing matches, so the dialog closes
 * itself once no such app is running.
 */
package com.free.base.p2p;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.b.logging.Logger;
import com.blankj.utilcode.util.AppUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.free.base.R;
import com.free.base.dialog.CommonBaseSafeDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 列出正在运行的P2P应用，点击可进入应用详情页
 */
public class P2PUninstallDialog extends CommonBaseSafeDialog implements View.OnClickListener {
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private P2PAppAdapter p2PAppAdapter;
    private LoadP2PTask loadP2PTask;
    /**
     * Set from onPreExecute until showAppList runs; refreshData checks it to avoid starting a
     * second load while one is in flight.
     */
    private boolean isRefreshing;
    /**
     * Handed to the adapter in onCreate; later results reach the adapter through replaceData, not
     * through this field.
     */
    List<AppUtils.AppInfo> appInfoList = new ArrayList<>();

    public P2PUninstallDialog(Activity context) {
        super(context, R.style.dialog_untran);
        initViews();
    }

    /**
     * Runs from the constructor, before onCreate, so recyclerView and progressBar already exist
     * when onCreate and the loader use them.
     */
    private void initViews() {
        setContentView(R.layout.p2p_alert_dialog_layout);
        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.recycler_view);
        findViewById(R.id.action_btn).setOnClickListener(this);
    }

    public static P2PUninstallDialog show(Activity context) {
        P2PUninstallDialog dialog = new P2PUninstallDialog(context);
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_btn) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        p2PAppAdapter = new P2PAppAdapter(appInfoList);
        recyclerView.setAdapter(p2PAppAdapter);
        p2PAppAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppUtils.AppInfo appInfo = p2PAppAdapter.getItem(position);
                if (appInfo != null) {
                    AppUtils.launchAppDetailsSettings(appInfo.getPackageName());
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug("onStart");
        // The dialog runs onStart on each show, so every show starts a fresh load.
        startLoadP2PTask();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug("onStop");
        // Cancels with interruption; AsyncTask then skips onPostExecute, so a load stopped here
        // never touches the views.
        if (loadP2PTask != null && !loadP2PTask.isCancelled()) {
            loadP2PTask.cancel(true);
        }
    }

    private void startLoadP2PTask() {
        loadP2PTask = new LoadP2PTask();
        loadP2PTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Public way to re-run the scan; ignored while a load is running.
     */
    public void refreshData() {
        if (!isRefreshing) {
            startLoadP2PTask();
        }
    }

    private class LoadP2PTask extends AsyncTask<Void, Void, List<AppUtils.AppInfo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRefreshing = true;
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<AppUtils.AppInfo> doInBackground(Void... voids) {
            return loadAppList(voids);
        }

        @Override
        protected void onPostExecute(List<AppUtils.AppInfo> appList) {
            showAppList(appList);
        }

        protected List<AppUtils.AppInfo> loadAppList(Void... voids) {
            return P2PAppUtils.getRunningForbiddenApps();
        }

        /**
         * A null or empty result means no forbidden app is running, so the dialog closes instead
         * of showing an empty list; otherwise the progress bar gives way to the filled list.
         */
        protected void showAppList(List<AppUtils.AppInfo> appList) {
            super.onPostExecute(appList);
            isRefreshing = false;
            if (appList == null || appList.isEmpty()) {
                dismiss();
            } else {
                progressBar.setVisibility(View.GONE);
                Logger.debug("list size = " + appList.size());
                recyclerView.setVisibility(View.VISIBLE);
                p2PAppAdapter.replaceData(appList);
            }
        }
    }
}
