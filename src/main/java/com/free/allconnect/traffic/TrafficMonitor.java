/*
 * Measures this app's network traffic from the per-UID byte counters in TrafficStats. A baseline
 * taken at construction, and again on resetBaseline, is also saved in SPUtils, and totals are
 * counted from it. Rates come from the bytes moved since the previous sample divided by the
 * elapsed time. When a handler is attached, each scheduleUpdate call posts handlerWhat to it one
 * second later and then samples. A handler that calls scheduleUpdate again on that message gets a
 * once-per-second loop, which stop ends. Each sample pushes formatted totals and rates to every
 * registered listener.
 */
package com.free.allconnect.traffic;

import android.net.TrafficStats;
import android.os.Handler;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 网络流量监测
 */
public class TrafficMonitor {

    private static TrafficMonitor instance;

    private List<TrafficListener> listeners = new ArrayList<>();

    /**
     * Start receive bytes traffic
     */
    private long startRxBytes = -1;

    /**
     * Start send bytes traffic
     */
    private long startTxBytes = -1;

    /**
     * 接收标志
     */
    private long rxMark;

    /**
     * 发送标志
     */
    private long txMark;

    /**
     * 更新时间戳
     */
    private long sampleTime;

    private long snapshotRx;
    private long snapshotTx;

    private Handler handler;
    private int handlerWhat;

    private String rxTotalText;
    private String txTotalText;
    private String rxRateText;
    private String txRateText;
    private boolean stopped;

    /**
     * Creating the singleton overwrites any baseline saved earlier with the current counters, so
     * totals restart from zero for each process.
     */
    private TrafficMonitor() {
        // 记录开始进行网络流量统计后的基准流量
        setStartRxBytes(getRxBytes());
        setStartTxBytes(getTxBytes());
        // 记录接收和发送标记
        rxMark = getRxBytes();
        txMark = getTxBytes();
        // 开始统计速率时的当前时间
        sampleTime = System.currentTimeMillis();
    }

    public static TrafficMonitor getInstance() {
        if (instance == null) {
            synchronized (TrafficMonitor.class) {
                if (instance == null) {
                    instance = new TrafficMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * 格式化网络流量
     */
    public static String formatTraffic(long value, boolean isBit) {
        if (isBit) {
            value = value * 8;
        }
        int unit = isBit ? 1000 : 1024;
        if (value < unit) {
            return value + (isBit ? " bit" : " B");
        }
        double d = value;
        // exp is the largest power of unit not above the value, so exp - 1 indexes the prefix
        // string, e.g. 1536 gives exp 1 and prefix "K".
        int exp = (int) (Math.log(d) / Math.log(unit));
        String prefix = (isBit ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        if (isBit) {
            return String.format(Locale.ENGLISH, "%.1f %sbit", d / Math.pow(unit, exp), prefix);
        }
        if (TextUtils.equals(prefix, "K")) {
            return String.format(Locale.ENGLISH, "%.0f %sB", d / Math.pow(unit, exp), prefix);
        }
        return String.format(Locale.ENGLISH, "%.1f %sB", d / Math.pow(unit, exp), prefix);
    }

    /**
     * 获取应用接收的总字节数
     */
    public static long getRxBytes() {
        // The counters cover the whole UID, not just the VPN; TrafficStats returns -1 when it has
        // no per-UID data, and that is reported as 0.
        long value = TrafficStats.getUidRxBytes(Utils.getApp().getApplicationInfo().uid);
        //流量统计不支持该应用
        if (value == -1)
            value = 0;
        return value;
    }

    /**
     * 获取应用发送的总字节数
     */
    public static long getTxBytes() {
        long value = TrafficStats.getUidTxBytes(Utils.getApp().getApplicationInfo().uid);
        //流量统计不支持该应用
        if (value == -1)
            value = 0;
        return value;
    }

    /**
     * 获取当前接收速率（字节/秒）
     */
    private double getRxRate() {

        // 计算耗时 毫秒
        long timeConsuming = System.currentTimeMillis() - sampleTime;
        // Bytes since the last sample divided by seconds since it, e.g. 3000 bytes over 1500 ms
        // gives 2000 B/s.
        return (getRxBytes() - rxMark) * 1.0 / (timeConsuming * 1.0 / 1000);
    }

    /**
     * 获取当前发送速率（字节/秒）
     */
    private double getTxRate() {

        // 计算耗时 毫秒
        long timeConsuming = System.currentTimeMillis() - sampleTime;
        return (getTxBytes() - txMark) * 1.0 / (timeConsuming * 1.0 / 1000);
    }

    private void updateStats() {

        // Rates have to be read before rxMark, txMark and sampleTime are moved forward, because
        // they measure against the previous sample.
        double rxRate = getRxRate();
        double txRate = getTxRate();

        rxMark = getRxBytes();
        txMark = getTxBytes();
        long newRxBytes = rxMark - getStartRxBytes();
        long newTxBytes = txMark - getStartTxBytes();
        sampleTime = System.currentTimeMillis();

        rxTotalText = formatTraffic(newRxBytes, false);
        txTotalText = formatTraffic(newTxBytes, false);
        rxRateText = formatTraffic(Math.round(rxRate), false);
        txRateText = formatTraffic(Math.round(txRate), false);

        // Listeners run on the thread calling scheduleUpdate; they must not add or remove
        // listeners inside the callback, because this for-each loop would throw
        // ConcurrentModificationException.
        for (TrafficListener listener : listeners) {
            listener.onTrafficUpdate(rxTotalText, txTotalText, rxRateText, txRateText);
        }
    }

    /**
     * 设置接收的流量基准值
     */
    public void setStartRxBytes(long startRxBytes) {
        // Also saved under a fixed preference key so getStartRxBytes can fall back to it when the
        // field is -1.
        this.startRxBytes = startRxBytes;
        SPUtils.getInstance().put("key_start_rx_bytes", startRxBytes);
    }

    /**
     * 设置发送的流量基准值
     */
    public void setStartTxBytes(long startTxBytes) {
        this.startTxBytes = startTxBytes;
        SPUtils.getInstance().put("key_start_tx_bytes", startTxBytes);
    }

    public void attachHandler(Handler hdl, int what) {
        handler = hdl;
        handlerWhat = what;
    }

    public void takeSnapshot() {
        snapshotRx = getRxBytes();
        snapshotTx = getTxBytes();
    }

    /**
     * 获取累计接收流量文本
     */
    public String getRxTotal() {
        // A saved baseline can be above the current counters, for example after a device restart
        // resets them, so a negative difference is shown as "0 B"; the value is also based on
        // rxMark, so it reflects the last sample, not live counters.
        long value =  rxMark - getStartRxBytes();
        return formatTraffic(value >= 0 ? value : 0, false);
    }

    /**
     * 获取累计发送流量文本
     */
    public String getTxTotal() {
        long value =  txMark - getStartTxBytes();
        return formatTraffic(value >= 0 ? value : 0, false);
    }

    /**
     * The next message is posted before sampling, so the one-second rhythm does not drift by the
     * time updateStats takes.
     */
    public void scheduleUpdate() {
        if (handler != null && !stopped) {
            handler.sendEmptyMessageDelayed(handlerWhat, 1000);
            updateStats();
        }
    }

    public void stop() {
        // Stops future posts only; a message already queued is still delivered, and no call shown
        // here clears the flag.
        stopped = true;
    }

    public interface TrafficListener {

        /**
         * update
         */
        void onTrafficUpdate(String rxTotal, String txTotal, String rxRate, String txRate);
    }

    public void addListener(TrafficListener trafficListener) {
        // Duplicates are allowed and each copy is notified; remove deletes only one occurrence.
        listeners.add(trafficListener);
    }

    public void removeListener(TrafficListener trafficListener) {
        listeners.remove(trafficListener);
    }

    /**
     * reset start bytes to the current totals
     */
    public void resetBaseline() {
        setStartRxBytes(getRxBytes());
        setStartTxBytes(getTxBytes());
    }

    public long getStartRxBytes() {
        // -1 is the "not loaded" marker; the constructor sets the field from getRxBytes, which
        // never returns -1, so the saved value is read only if -1 is set explicitly.
        if (startRxBytes == -1) {
            startRxBytes = SPUtils.getInstance().getLong("key_start_rx_bytes", 0);
        }

        return startRxBytes;
    }

    public long getStartTxBytes() {
        if (startTxBytes == -1) {
            startTxBytes = SPUtils.getInstance().getLong("key_start_tx_bytes", 0);
        }

        return startTxBytes;
    }
}
