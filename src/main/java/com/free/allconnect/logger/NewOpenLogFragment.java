/*
 * Shows the OpenVPN log buffer as text, filtered by a verbosity threshold chosen on a slider.
 * onCreate copies the existing buffer into logItemList, and while the fragment is started each new
 * item arrives through newLog as a Message. handleMessage stores it and, if its level passes the
 * threshold, hands its text to logLine, which appends it and scrolls. Moving the slider sets
 * mLogLevel and rebuilds the view from the list through refreshLogLine. The menu clears the buffer
 * or shares the filtered text with timestamps.
 */
package com.free.allconnect.logger;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.b.logging.Logger;
import com.free.allconnect.R;

import de.blinkt.openvpn.core.LogItem;
import de.blinkt.openvpn.core.VpnStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewOpenLogFragment extends Fragment implements Handler.Callback, VpnStatus.LogListener, SeekBar.OnSeekBarChangeListener {

    public static final int TIME_FORMAT_NONE = 0; // 不显示时间
    public static final int TIME_FORMAT_SHORT = 1; // 短时间格式
    public static final int TIME_FORMAT_ISO = 2; // 完整日期时间

    private TextView mLogView;
    private LogScrollView mScrollView;
    /**
     * Bound to the looper of the thread that creates the fragment, so handleMessage and posted
     * appends run there whichever thread calls newLog.
     */
    private Handler mLogHandler = new Handler(this);
    private List<LogItem> logItemList = new ArrayList<>();
    private SeekBar mLogLevelSlider;
    /**
     * Items with verbosity at or below this value are shown; 3 is also the slider's starting
     * position.
     */
    private int mLogLevel = 3;

    /**
     * Returns "" for TIME_FORMAT_NONE. TIME_FORMAT_ISO uses a fixed pattern, and TIME_FORMAT_SHORT
     * or any other value uses the device's time format. The trailing space separates the time from
     * the message.
     */
    private String getTime(LogItem ll, int format) {
        if (format == TIME_FORMAT_NONE)
            return "";
        Date d = new Date(ll.getLogtime());
        String timestr = "";
        switch (format) {
            case TIME_FORMAT_ISO:
                SimpleDateFormat isoDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                timestr = isoDateTime.format(d);
                break;
            default:
                timestr = DateFormat.getTimeFormat(getActivity()).format(d);
                break;
        }
        return timestr + " ";
    }

    private void shareLog() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The shared text is built from logItemList at the current level, not copied from the
        // view.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getLogStrByLevel());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.log_open_openvpn_log_file));
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "Share Open Log"));
    }

    /**
     * Also clears the shared VpnStatus buffer. Items reaching newLog come through the handler
     * queue, so they are handled only after the list and view are cleared here.
     */
    public void clearLog() {
        VpnStatus.clearLog();
        VpnStatus.logInfo(R.string.log_open_log_cleared);
        logItemList.clear();
        mLogView.setText("");
    }

    /**
     * Always uses ISO timestamps, though the on-screen lines have none.
     */
    String getLogStrByLevel() {
        StringBuilder sb = new StringBuilder();
        for (LogItem li : logItemList) {
            if (li.getVerbosityLevel() <= mLogLevel) {
                sb.append(getTime(li, TIME_FORMAT_ISO));
                sb.append(li.getString(getActivity()));
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    @Override
    public boolean handleMessage(Message msg) {
        LogItem li = (LogItem) msg.obj;
        // Every item is kept regardless of level, so raising the level later can still show it.
        logItemList.add(li);
        if (li.getVerbosityLevel() <= mLogLevel) {
            logLine(li.getString(getContext()));
        }
        // Returning true marks the message as handled by this callback.
        return true;
    }

    public void logLine(final String msg) {
        mLogHandler.post(new Runnable() {
            @Override
            public void run() {
                mLogView.append(msg + "\n");
                // Scrolling is posted to the view so it runs after the appended text has been laid
                // out; scrollToBottom still does nothing while the user has scrolled away.
                mScrollView.post(new Runnable() {

                    @Override
                    public void run() {
                        mScrollView.scrollToBottom();
                    }
                });
            }
        });
    }

    @Override
    public void newLog(LogItem logItem) {
        // Message.obtain reuses a pooled message instead of allocating one.
        Message msg = Message.obtain();
        msg.obj = logItem;
        mLogHandler.sendMessage(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One-time snapshot; items logged while the fragment is stopped are not delivered through
        // newLog and never join the list.
        Collections.addAll(logItemList, VpnStatus.getlogbuffer());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_log_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_log_open_new, container, false);
        setHasOptionsMenu(true);
        mLogView = v.findViewById(R.id.log_view);
        mScrollView = v.findViewById(R.id.scroll_view);
        mLogLevelSlider = v.findViewById(R.id.logLevelSlider);
        // Five positions, 0 to 4.
        mLogLevelSlider.setMax(4);
        mLogLevelSlider.setProgress(mLogLevel);
        mLogLevelSlider.setOnSeekBarChangeListener(this);
        // Needs mLogView, so it must come after the findViewById calls.
        refreshLogLine();
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.clearlog) {
            clearLog();
            return true;
        } else if (item.getItemId() == R.id.send) {
            shareLog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Logger.debug("progress = " + progress);
        // Any switch case is followed by setLogLevel(progress), so the level always ends equal to
        // progress. For example, progress 2 sets 4 and then 2, rebuilding the view twice.
        switch (progress) {
            case 0:
                setLogLevel(-2);
                break;
            case 1:
                setLogLevel(1);
                break;
            case 2:
                setLogLevel(4);
                break;
            case 3:
                setLogLevel(2);
                break;
            case 4:
                setLogLevel(3);
                break;
        }
        setLogLevel(progress);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so newLog is not called while the view
        // is hidden.
        VpnStatus.addLogListener(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStop() {
        super.onStop();
        VpnStatus.removeLogListener(this);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void refreshLogLine() {
        // Clears the view and re-appends matching lines. The clear is posted like the appends, so
        // they show after the current message finishes and a second refresh replaces the first.
        mLogHandler.post(new Runnable() {
            @Override
            public void run() {
                mLogView.setText("");
            }
        });
        // Each logLine call posts its append, so all appends queue behind the posted clear and
        // appear in list order.
        for (LogItem li : logItemList) {
            if (li.getVerbosityLevel() <= mLogLevel) {
                logLine(li.getString(getContext()));
            }
        }
    }

    /**
     * No range check; any int works as a threshold, and the view is rebuilt at once.
     */
    public void setLogLevel(int value) {
        mLogLevel = value;
        refreshLogLine();
    }
}
