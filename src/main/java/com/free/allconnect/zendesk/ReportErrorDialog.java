/*
 * Builds a diagnostic report on the app, its servers and the current VPN session, writes it to a
 * file, uploads the file through the Zendesk Support SDK and opens a support request that
 * references the upload. The three stages run in a fixed order: CollectLogTask builds the text on
 * a background thread, its completion calls uploadLogFile, and a successful upload calls
 * createRequest. The field step records the stage reached, and logFile and uploadResponseToken
 * carry data between stages so that Retry can resume at the stage that failed. Each asynchronous
 * callback checks isShowing before it moves on, so dismissing the dialog stops the chain.
 */
package com.free.allconnect.zendesk;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.b.logging.Logger;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.free.allconnect.R;
import com.free.allconnect.ServerConfigManager;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.diagnostics.ColumnFormatter;
import com.free.allconnect.diagnostics.DeviceIdUtils;
import com.free.allconnect.diagnostics.LogFileUtils;
import com.free.allconnect.diagnostics.ServerPinger;
import com.free.allconnect.traffic.TrafficMonitor;
import com.free.base.action.TimeFormats;
import com.free.base.dialog.CommonBaseSafeDialog;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import de.blinkt.openvpn.core.LogItem;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import zendesk.support.CreateRequest;
import zendesk.support.ProviderStore;
import zendesk.support.Request;
import zendesk.support.RequestProvider;
import zendesk.support.Support;
import zendesk.support.UploadResponse;

public class ReportErrorDialog extends CommonBaseSafeDialog implements View.OnClickListener {

    /**
     * Once the request is created it moves forward by one child, away from the progress and error
     * panels.
     */
    private ViewFlipper viewFlipper;
    private TextView tvReportProgress;
    private View btnBack;

    private View uploadingLayout;
    private View uploadingErrorLayout;

    private TextView tvReportError;
    private View btnRetry;
    private View btnCancel;

    /**
     * Written once the report has been collected and deleted after a successful upload, but the
     * field keeps its reference. While it is non-null, a retry at the upload stage reuses it
     * instead of collecting the logs again.
     */
    private File logFile;
    /**
     * Token from a successful upload, attached to the request in createRequest. A retry at the
     * request stage needs it to be non-empty.
     */
    private String uploadResponseToken;
    /**
     * Set at the start of each stage and not reset when that stage fails, so retryReportByStep can
     * tell which stage to repeat.
     */
    private int step = STEP_COLLECT_LOGS;

    public final static int STEP_COLLECT_LOGS = 0;
    public final static int STEP_UPLOAD_ATTACHMENT = 1;
    public final static int STEP_CREATE_REQUEST = 2;

    /**
     * Runs the first stage: preExecute and postExecute run on the main thread, while the slow
     * collection, which does DNS lookups and pings, runs in doInBackground.
     */
    private class CollectLogTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Logger.log("开始收集日志...");
            // Resetting step here means a retry that falls back to collection shows the collecting
            // label again.
            step = STEP_COLLECT_LOGS;
            updateProgressByStep();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return collectLogInBackground(voids);
        }

        protected String collectLogInBackground(Void... voids) {
            return collectConnectLog();
        }

        @Override
        protected void onPostExecute(String connectLog) {
            super.onPostExecute(connectLog);
            onLogCollected(connectLog);
        }

        protected void onLogCollected(String connectLog) {
            Logger.log("收集日志完毕...\n" + connectLog);
            // If the report is empty, no file is written and the upload never starts.
            if (!TextUtils.isEmpty(connectLog)) {

                String logFileName = generateLogSubject();
                logFileName = logFileName.replaceAll(" ", "") + ".log";
                logFile = new File(getContext().getFilesDir(), logFileName);
                FileIOUtils.writeFileFromString(logFile, connectLog);

                // The dialog may have been dismissed while the logs were collected. In that case
                // the file stays on disk and nothing is uploaded.
                if (isShowing()) {
                    uploadLogFile();
                }
            }
        }
    }

    public ReportErrorDialog(Activity context) {
        super(context, R.style.dialog_untran);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the inherited showAnim flag before the content is set.
        showAnim = false;
        // Back and outside touches do not close the dialog, so only the Cancel and Back buttons
        // end it.
        setCancelable(false);
        setContentView(R.layout.dialog_report_error);

        viewFlipper = findViewById(R.id.viewFlipper);
        if (viewFlipper != null) {
            viewFlipper.setInAnimation(getContext(), R.anim.anim_from_down_in);
            viewFlipper.setOutAnimation(getContext(), R.anim.anim_from_up_out);
        }

        tvReportProgress = findViewById(R.id.tvReportProgress);
        btnBack = findViewById(R.id.btnBack);
        if (btnBack != null) btnBack.setOnClickListener(this);

        uploadingLayout = findViewById(R.id.uploadingLayout);
        uploadingErrorLayout = findViewById(R.id.uploadingErrorLayout);

        tvReportError = findViewById(R.id.tvReportError);
        btnRetry = findViewById(R.id.btnRetry);
        btnCancel = findViewById(R.id.btnCancel);

        if (btnRetry != null) btnRetry.setOnClickListener(this);
        if (btnCancel != null) btnCancel.setOnClickListener(this);

        // Collection starts at once, so the report begins as soon as the dialog is created.
        startCollectLogTask();
    }

    /**
     * Maps step to its progress label. An unknown value keeps the current text but still shows the
     * progress panel.
     */
    private void updateProgressByStep() {
        switch (step) {
            case STEP_COLLECT_LOGS:
                tvReportProgress.setText(R.string.report_collect_logs);
                break;
            case STEP_UPLOAD_ATTACHMENT:
                tvReportProgress.setText(R.string.report_upload_logs);
                break;
            case STEP_CREATE_REQUEST:
                tvReportProgress.setText(R.string.report_create_request);
                break;
            default:
                break;
        }
        // Hides the error panel, so a retry returns the view from the error state to progress.
        setReporting();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Dismissing only hides the dialog. Any pending callback sees isShowing return false and
        // stops.
        if (id == R.id.btnCancel || id == R.id.btnBack) {
            dismiss();
        } else if (id == R.id.btnRetry) {
            retryReportByStep();
        }
    }

    /**
     * Builds the plain-text report section by section. It blocks on DNS resolution and ping, so it
     * must run off the main thread, as CollectLogTask does.
     */
    private String collectConnectLog() {
        StringBuilder logs = new StringBuilder();

        ServerBean currentServer = ServerConfigManager.getInstance().getCurrentServer();

        logs.append("AppName:").append(AppUtils.getAppName()).append("\n");
        logs.append("VersionCode:").append(AppUtils.getAppVersionCode()).append("\n");
        logs.append("UUID:").append("\n").append(DeviceIdUtils.getDeviceId()).append("\n");

        logs.append("UserCountry:").append(ServerConfigManager.getInstance().getCountryCode()).append("\n");
        logs.append("LocaleCountry:").append(Locale.getDefault().getCountry()).append("\n");
        logs.append("LocaleLanguage:").append(Locale.getDefault().getLanguage()).append("\n").append("\n\n");

        logs.append("UserIPInfo:").append("\n").append(ServerConfigManager.getInstance().getIpAddressFromCache()).append("\n\n");
        // The server block appears only when a current server is selected.
        if (currentServer != null) {
            logs.append("CurrentServer:").append("\n").append(TextUtils.concat("\tIP:", currentServer.getHost())).append("\n");
            logs.append(TextUtils.concat("\tcountry:", currentServer.getCountry())).append("\n");
            logs.append(TextUtils.concat("\talias:", currentServer.getAliaName())).append("\n");
            logs.append(TextUtils.concat("\tload:", String.valueOf(currentServer.getLoad()))).append("\n");
            logs.append(TextUtils.concat("\tping:", String.valueOf(currentServer.getPingTime()))).append("\n\n");
        }
        logs.append(TextUtils.concat("CurrentServerSelectType:", ServerConfigManager.getInstance().getAutoSelectKey())).append("\n");
        logs.append("CurrentConnectMode:").append(ServerConfigManager.getInstance().getCurrentConnectMode()).append("\n\n");

        logs.append("ServerConfigLoadFrom:").append(SPUtils.getInstance().getString("pref_current_config_load_source_key_1")).append("\n");
        logs.append("ServerConfigCacheTime(Asia/Shanghai):").append(TimeFormats.formatShanghaiMillis(SPUtils.getInstance().getLong("pref_encode_response_cache_time_key_1"))).append("\n\n");

        // Each endpoint section is skipped when its URL resource is empty or equal to the
        // placeholder string, so unset endpoints add nothing to the report.
        String placeholder = Utils.getApp().getString(R.string.placeholder);
        String initUrl = Utils.getApp().getString(R.string.api_init_url);
        if (!TextUtils.isEmpty(initUrl) && !TextUtils.equals(initUrl, placeholder)) {
            logs.append("///////////////////////////////////////////////////API SERVER INFO START////////////////////////////////////////////////////").append("\n");
            // A malformed URL is caught by this outer try. Its section still gets the end marker
            // but has no host lines.
            try {
                URL url = new URL(initUrl);
                logs.append("API Host:\t").append(url.getHost()).append("\n");
                logs.append("getByName:\t");
                // A failed lookup writes the exception message where the address would be, so the
                // rest of the section is still built.
                try {
                    InetAddress inetAddress = InetAddress.getByName(url.getHost());
                    logs.append(inetAddress);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    logs.append(e.getMessage());
                }
                logs.append("\n\n");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            logs.append("///////////////////////////////////////////////////API SERVER INFO END////////////////////////////////////////////////////").append("\n\n");
        }

        String initUrl2 = Utils.getApp().getString(R.string.api2_init_url);
        if (!TextUtils.isEmpty(initUrl2) && !TextUtils.equals(initUrl2, placeholder)) {
            logs.append("///////////////////////////////////////////////////API2 SERVER INFO START////////////////////////////////////////////////////").append("\n");
            try {
                URL url = new URL(initUrl2);
                logs.append("API2 Host:\t").append(url.getHost()).append("\n");
                logs.append("getByName:\t");
                try {
                    InetAddress inetAddress = InetAddress.getByName(url.getHost());
                    logs.append(inetAddress);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    logs.append(e.getMessage());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            logs.append("///////////////////////////////////////////////////API2 SERVER INFO END//////////////////////////////////////////////////////").append("\n\n");
        }

        String initGithubUrl = Utils.getApp().getString(R.string.github_init_url);
        if (!TextUtils.isEmpty(initGithubUrl) && !TextUtils.equals(initGithubUrl, placeholder)) {
            logs.append("///////////////////////////////////////////////////GITHUB SERVER INFO START////////////////////////////////////////////////////").append("\n");
            try {
                URL url = new URL(initGithubUrl);
                logs.append("github Host:\t").append(url.getHost()).append("\n");
                logs.append("getByName:\t");
                try {
                    InetAddress inetAddress = InetAddress.getByName(url.getHost());
                    logs.append(inetAddress);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    logs.append(e.getMessage());
                }
                logs.append("\n");
                // Only the github and Firebase sections add the output of a ping to their host.
                logs.append("ping:").append("\n").append(ServerPinger.execPing(url.getHost()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            logs.append("///////////////////////////////////////////////////GITHUB SERVER INFO END////////////////////////////////////////////////////////").append("\n\n");
        }

        String initFirebaseUrl = Utils.getApp().getString(R.string.firebase_init_url);
        if (!TextUtils.isEmpty(initFirebaseUrl) && !TextUtils.equals(initFirebaseUrl, placeholder)) {
            logs.append("///////////////////////////////////////////////////FIREBASE SERVER INFO START////////////////////////////////////////////////////").append("\n");
            try {
                URL url = new URL(initFirebaseUrl);
                logs.append("Firebase Host:\t").append(url.getHost()).append("\n");
                logs.append("getByName:\t");
                try {
                    InetAddress inetAddress = InetAddress.getByName(url.getHost());
                    logs.append(inetAddress);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    logs.append(e.getMessage());
                }
                logs.append("\n");
                logs.append("ping:").append("\n").append(ServerPinger.execPing(url.getHost()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            logs.append("///////////////////////////////////////////////////FIREBASE SERVER INFO END////////////////////////////////////////////////////").append("\n\n");
        }

        logs.append("ServerLoadLog:").append("\n\n");
        // Load logs stored earlier in shared preferences. The github, API and Firebase blocks are
        // always written, while the API2 block is written only when its log is non-empty.
        String githubLog = SPUtils.getInstance().getString("load_github_logs");
        String apiLog = SPUtils.getInstance().getString("load_api_logs");
        String firebaseLog = SPUtils.getInstance().getString("load_firebase_logs");
        String api2Log = SPUtils.getInstance().getString("load_api2_logs");

        logs.append("///////////////////////////////////////////////////GITHUB LOGS START////////////////////////////////////////////////////").append("\n");
        logs.append("githubLogs:").append("\n").append(githubLog).append("\n");
        logs.append("///////////////////////////////////////////////////GITHUB LOGS END//////////////////////////////////////////////////////").append("\n\n");
        logs.append("///////////////////////////////////////////////////API LOGS START///////////////////////////////////////////////////////").append("\n");
        logs.append("apiLogs:").append("\n").append(apiLog).append("\n");
        logs.append("///////////////////////////////////////////////////API LOGS END//////////////////////////////////////////////////////////").append("\n\n");

        if (!TextUtils.isEmpty(api2Log)) {
            logs.append("///////////////////////////////////////////////////API2 LOGS START/////////////////////////////////////.//////////////////").append("\n");
            logs.append("api2Logs:").append("\n").append(api2Log).append("\n");
            logs.append("///////////////////////////////////////////////////API2 LOGS END//////////////////////////////////////////////////////////").append("\n\n");
        }

        logs.append("///////////////////////////////////////////////////FIREBASE LOGS START////////////////////////////////////////////////////").append("\n");
        logs.append("firebaseLogs:").append("\n").append(firebaseLog).append("\n");
        logs.append("///////////////////////////////////////////////////FIREBASE LOGS END//////////////////////////////////////////////////////").append("\n\n");
        logs.append("\n\n");

        // Connection time and traffic totals are reported only for an active connection.
        if (ServerConfigManager.getInstance().isConnected()) {
            logs.append("ConnectedTime(s):").append("\t");
            long timestamp = ServerConfigManager.getInstance().getConnectStartTime();
            // split the elapsed connection time into hours, minutes and seconds
            long hour = TimeUtils.getTimeSpanByNow(timestamp, TimeConstants.HOUR);
            // Each unit is subtracted from the larger ones already counted. For example, with 3725
            // s elapsed: hour = 1, min = 62 - 60 = 2, and sec = 3725 - 3600 - 120 = 5. Each line
            // reads the clock again.
            long min = TimeUtils.getTimeSpanByNow(timestamp, TimeConstants.MIN) - hour * 60L;
            long sec = TimeUtils.getTimeSpanByNow(timestamp, TimeConstants.SEC) - hour * 3600L - min * 60L;
            // A formatting failure drops only the duration text. The rest of the report is kept.
            try {
                String duration = Utils.getApp().getString(R.string.connect_report_duration_detail, hour, min, sec);
                logs.append(duration);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            logs.append("\n");
            logs.append("DownloadTraffic:").append("\t").append(Utils.getApp().getString(R.string.data_download, TrafficMonitor.getInstance().getRxTotal())).append("\n");
            logs.append("UploadTraffic:").append("\t").append(Utils.getApp().getString(R.string.data_upload, TrafficMonitor.getInstance().getTxTotal())).append("\n\n");
        }

        logs.append("ServerListPingTime:").append("\n");
        // A copy, so that adding VIP servers leaves the manager's own list unchanged. A null or
        // empty VIP list adds nothing.
        List<ServerBean> serverList = new ArrayList<>(ServerConfigManager.getInstance().getServers());
        List<ServerBean> vipServers = ServerConfigManager.getInstance().getVipServers();
        if (vipServers != null && !vipServers.isEmpty()) {
            serverList.addAll(vipServers);
        }

        // Header widths match those used for each row below, so the columns line up.
        logs.append(ColumnFormatter.formatColumn("ServerIP", 20));
        logs.append(ColumnFormatter.formatColumn("Country", 10));
        logs.append(ColumnFormatter.formatColumn("PING(ms)", 10));
        logs.append(ColumnFormatter.formatColumn("PING_TIME", 30));
        logs.append(ColumnFormatter.formatColumn("CountryName", 20));
        logs.append(ColumnFormatter.formatColumn("AliasName", 25));
        logs.append(ColumnFormatter.formatColumn("Vip", 5));
        logs.append("\n");
        for (ServerBean server : serverList) {
            logs.append(ColumnFormatter.formatColumn(server.getHost(), 20));
            logs.append(ColumnFormatter.formatColumn(server.getCountry(), 10));
            logs.append(ColumnFormatter.formatColumn(String.valueOf(server.getPingTime()), 10));
            logs.append(ColumnFormatter.formatColumn(TimeFormats.formatShanghaiMillis(server.getPingTimestamp()), 30));
            logs.append(ColumnFormatter.formatColumn(server.getCountryName(), 20));
            logs.append(ColumnFormatter.formatColumn(server.getAliaName(), 25));
            // The VIP flag is written as a plain " vip: 1" or " vip: 0" rather than a padded
            // column.
            logs.append(" vip: ").append(server.isVip() ? 1 : 0);
            logs.append("\n");
        }

        logs.append("\n\n");
        String currentConnectMode = ServerConfigManager.getInstance().getCurrentConnectMode();

        // The connect mode picks which engine logs follow. Auto modes match several branches, so
        // connect_mode_ss_auto_vpn adds the SS, OpenVPN and IKEv2 logs in that order.
        if (TextUtils.equals(currentConnectMode, "connect_mode_ss_auto_vpn")
                || TextUtils.equals(currentConnectMode, "connect_mode_ss_vpn")) {
            logs.append("SS").append("\n").append(LogFileUtils.readLog()).append("\n\n");
        }

        if (TextUtils.equals(currentConnectMode, "connect_mode_open_tcp")
                || TextUtils.equals(currentConnectMode, "connect_mode_open_udp")
                || TextUtils.equals(currentConnectMode, "connect_mode_open_vpn")
                || TextUtils.equals(currentConnectMode, "connect_mode_ss_auto_vpn")
                || TextUtils.equals(currentConnectMode, "connect_mode_auto_vpn")) {
            logs.append("OpenVPN").append("\n\n");

            LogItem[] logbuffer = VpnStatus.getlogbuffer();

            // Each buffered OpenVPN entry is written as its timestamp, formatted with
            // TimeFormats.dateFormat, followed by its text resolved against the dialog's context.
            for (LogItem logItem : logbuffer) {
                logs.append(TimeUtils.millis2String(logItem.getLogtime(), TimeFormats.dateFormat)).append(" ").append(logItem.getString(getContext())).append("\n");
            }

            logs.append("\n\n");
        }

        if (TextUtils.equals(currentConnectMode, "connect_mode_ike_vpn")
                || TextUtils.equals(currentConnectMode, "connect_mode_auto_vpn")
                || TextUtils.equals(currentConnectMode, "connect_mode_ss_auto_vpn")) {

            // The IKEv2 log file in the app's files directory is read here. Its header and body
            // are added only when the file has content, but the blank lines are added either way.
            String ikeLog = FileIOUtils.readFile2String(getContext().getFilesDir() + File.separator + "ikev2.log");
            if (!TextUtils.isEmpty(ikeLog)) {
                logs.append("IKEv2").append("\n\n");
                logs.append(ikeLog);
            }
            logs.append("\n\n");
        }

        return logs.toString();
    }

    /**
     * The subject is made of app name, version code, country code, IP and a tag based on the
     * connection state. It names the log file and is also the request subject. It is rebuilt on
     * each call, so a change in connection state between calls can give different values.
     */
    private String generateLogSubject() {
        StringBuilder subject = new StringBuilder();
        subject.append(AppUtils.getAppName()).append("-")
                .append(AppUtils.getAppVersionCode()).append("-")
                .append(ServerConfigManager.getInstance().getCountryCode()).append("-")
                .append(ServerConfigManager.getInstance().getIp()).append("-")
                .append(ServerConfigManager.getInstance().isConnected() ? "ConnectSlowOrNotWorkLog" : "ConnectErrorLog");
        return subject.toString();
    }

    /**
     * Second stage. It uploads logFile as text/plain and, on success, goes on to createRequest.
     */
    private void uploadLogFile() {
        step = STEP_UPLOAD_ATTACHMENT;
        updateProgressByStep();

        ProviderStore providerStore = Support.INSTANCE.provider();

        // With no provider or upload provider, which happens when the SDK is not initialised, the
        // stage fails at once with the "Init failed." reason.
        if (providerStore != null && providerStore.uploadProvider() != null) {
            providerStore.uploadProvider().uploadAttachment(logFile.getName(), logFile, "text/plain", new ZendeskCallback<UploadResponse>() {
                @Override
                public void onSuccess(UploadResponse response) {
                    // The token is stored before the file is deleted, so a later retry at the
                    // request stage can reuse it without uploading again.
                    uploadResponseToken = response.getToken();
                    if (logFile != null) {
                        boolean delete = logFile.delete();
                        Logger.log("logFileName = " + logFile.getName() + " delete = " + delete);
                    }

                    if (ReportErrorDialog.this.isShowing()) {
                        createRequest();
                    }
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    Logger.error(errorResponse.getReason() + " " + errorResponse.getStatus());
                    // The error message includes the server's reason, and step stays at the upload
                    // stage for the retry.
                    if (ReportErrorDialog.this.isShowing())
                        setReportFailed(getContext().getString(R.string.report_upload_error, errorResponse.getReason()));
                }
            });
        } else {
            if (ReportErrorDialog.this.isShowing())
                setReportFailed(getContext().getString(R.string.report_upload_error, "Init failed."));
        }
    }

    /**
     * Final stage. It files a request carrying the uploaded attachment, and on success advances
     * the flipper.
     */
    private void createRequest() {
        step = STEP_CREATE_REQUEST;
        updateProgressByStep();

        Logger.log("创建request uploadResponseToken = " + uploadResponseToken);

        // The try also covers a null provider store or request provider, and reports the exception
        // message as the failure reason.
        try {
            RequestProvider provider = Support.INSTANCE.provider().requestProvider();
            CreateRequest request = new CreateRequest();
            // The request carries exactly one attachment, the token from the upload stage.
            List<String> tokens = Arrays.asList(uploadResponseToken);
            request.setAttachments(tokens);
            request.setSubject(generateLogSubject());
            // The description depends on the connection state: a slow or broken connection when
            // connected, and a failure to connect otherwise.
            request.setDescription(ServerConfigManager.getInstance().isConnected() ? "Hi dear developer, the VPN is slow or not works.\nPlease help me." : "Hi dear developer, I can't connect.\nPlease help me.");
            provider.createRequest(request, new ZendeskCallback<Request>() {
                @Override
                public void onSuccess(Request result) {
                    Logger.log("result = " + result.getSubject() + " " + result.getDescription());
                    if (ReportErrorDialog.this.isShowing()) {
                        ReportErrorDialog.this.viewFlipper.showNext();
                    }
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    Logger.error("getReason = " + errorResponse.getReason() + " getStatus = " + errorResponse.getStatus());
                    if (ReportErrorDialog.this.isShowing())
                        setReportFailed(getContext().getString(R.string.report_create_request_error, errorResponse.getReason()));
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            if (isShowing())
                setReportFailed(getContext().getString(R.string.report_create_request_error, ex.getMessage()));
        }
    }

    /**
     * Swaps the progress panel for the error panel and shows the message. Retry and Cancel live on
     * that panel.
     */
    private void setReportFailed(String msg) {
        uploadingLayout.setVisibility(View.GONE);
        uploadingErrorLayout.setVisibility(View.VISIBLE);
        tvReportError.setText(msg);
    }

    private void setReporting() {
        uploadingLayout.setVisibility(View.VISIBLE);
        uploadingErrorLayout.setVisibility(View.GONE);
    }

    private void startCollectLogTask() {
        CollectLogTask collectLogTask = new CollectLogTask();
        // The thread pool executor lets this task run alongside other AsyncTasks rather than wait
        // on the default serial executor.
        collectLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Resumes at the failed stage when its input is still present. For example, a failed request
     * with a stored token only calls createRequest again. Anything else, including a failure
     * during collection, restarts from collection.
     */
    private void retryReportByStep() {
        if (step == STEP_UPLOAD_ATTACHMENT && logFile != null) {
            uploadLogFile();
        } else if (step == STEP_CREATE_REQUEST && !TextUtils.isEmpty(uploadResponseToken)) {
            createRequest();
        } else {
            startCollectLogTask();
        }
    }
}
