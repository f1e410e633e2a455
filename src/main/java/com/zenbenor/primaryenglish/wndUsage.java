/*
 * Shows a full-height dialog at the bottom of the screen that lists how long each app has been in
 * the foreground, either for today or summed over all stored buckets, using Android's
 * UsageStatsManager on API 21 and later. ShowDialog queries a year of daily buckets once and keeps
 * them in m_usageStatsList. GetTodayStats or Get7DayStats then merge those buckets per package
 * into MyUsage records and set m_nTotalMinutes. The result is sorted by foreground time, largest
 * first, and updateAppsList attaches icons and hands it to the RecyclerView adapter. The Today and
 * Week buttons rerun the merge over the stored list without a new query, while static flags,
 * s_this and s_Activity are shared by every instance and updated by ShowDialog, onStart and
 * onStop.
 */
package com.zenbenor.primaryenglish;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The single-argument constructor inflates the layout and wires the widgets, onCreate attaches the
 * view once show() runs, and ShowDialog supplies the data, so no list appears until ShowDialog has
 * run.
 */
public class wndUsage extends AlertDialog {

    private View m_rootView;
    private TextView midTitle;

    static  final int       M_ShowToday = 0;
    static  final int       M_ShowWeek = 1;

    UsageStatsManager mUsageStatsManager;
    /**
     * Raw buckets from the last query; it stays null until ShowDialog assigns it, which is why the
     * button handlers check for null before merging.
     */
    List<UsageStats> m_usageStatsList = null;
    /**
     * Whole minutes summed per listed package, rebuilt by every GetTodayStats or Get7DayStats
     * call; each package is truncated separately, so two apps at 4.9 minutes each add up to 8, not
     * 9.
     */
    long        m_nTotalMinutes = 0;

    // Global Variables
    UsageListAdapter mUsageListAdapter;
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Applied in getUsageStatistics to each daily bucket on its own, not to a package's merged
     * total, so 180,000 ms is the smallest bucket kept.
     */
    static  final long      M_StatMinimumMs = 1000*60*3;      // 统计3分钟以上的应用使用情况
    TextView                m_tvTotal;


    private ImageView m_ivBack;
    Button m_bt7Day, m_btToday;
    private TextView m_tvTimeNote,m_tvMore, m_tvHelpStudy, m_tvUninstallInfo;
    private TextView m_tvAvoidBadInfo, m_tvBuyInfo;
    private Button   m_btSetMore;

    /**
     * Shared by every instance: the Activity of the most recently constructed dialog, used for the
     * system service, icon lookup and lifetime checks.
     */
    public static Activity s_Activity;
    /**
     * s_bShowing is set by ShowDialog and s_bShowed by onStart; onStop clears both unless
     * s_bMyDismiss is true at that moment.
     */
    public static boolean s_bShowing = false;
    public static boolean s_bShowed = false;
    public static boolean s_bMyDismiss = false;
    public QuestionDialogInterface mListener;


    /**
     * The most recently constructed instance; the back arrow and the Back key dismiss this one
     * rather than the receiving object.
     */
    static  wndUsage s_this;
    public wndUsage(Context context) {
        super(context, R.style.MyDialog);

        s_this = this;
        // The cast requires an Activity; any other Context throws ClassCastException here.
        s_Activity = (Activity)context;
        // Window features must be requested before content is set, and setContentView only happens
        // later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 加载布局，所有控件在其中
        m_rootView = LayoutInflater.from(context).inflate(R.layout.wndusage_dlgview, null, false);

        midTitle = m_rootView.findViewById(R.id.midTitle);

        m_tvTotal = m_rootView.findViewById(R.id.textView_total);

        m_ivBack = m_rootView.findViewById(R.id.imageViewBack);
        m_ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_this.dismiss();
            }
        });

        m_btToday = m_rootView.findViewById(R.id.button_today);

        // Usage stats exist only from API 21; below that, or if the lookup throws, the manager
        // stays null and getUsageStatistics returns an empty list.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mUsageStatsManager = (UsageStatsManager) s_Activity.getSystemService(Context.USAGE_STATS_SERVICE);
            }
            else {
                mUsageStatsManager = null;
            }
        }
        catch (Exception e) {
            mUsageStatsManager = null;
        }

        mUsageListAdapter = new UsageListAdapter();
        mRecyclerView = m_rootView.findViewById(R.id.recyclerview_app_usage);
        mLayoutManager = mRecyclerView.getLayoutManager();
        mRecyclerView.scrollToPosition(0);
        mRecyclerView.setAdapter(mUsageListAdapter);

        // Rebuilds today's list from the stored buckets without querying again, then marks Today
        // as selected by giving it the opaque background and the other button the translucent one.
        m_btToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strNote = "亲，这里是本机[所有人]使用的统计";;
                if (m_usageStatsList != null) {
                    List<MyUsage> usageStatsList = GetTodayStats();

                    Collections.sort(usageStatsList, new wndUsage.TotalTimeInForegroundComparatorDesc());
                    updateAppsList(usageStatsList);
                    // Hours and minutes come from integer division, e.g. 125 minutes shows as 2
                    // hours 5 minutes; with zero counted minutes only the base note is shown.
                    if ( m_nTotalMinutes > 0 )
                        strNote += "\n今日总计使用: " + (m_nTotalMinutes /60) + "小时" + (m_nTotalMinutes %60) + "分钟";
                }
                else {
                    util.ShowToastCenter("由于未知原因，无法统计！", Toast.LENGTH_SHORT);
                }

                m_tvTotal.setText(strNote);
                m_btToday.setBackgroundColor(Color.parseColor("#ffffffff"));
                m_bt7Day.setBackgroundColor(Color.parseColor("#30000000"));
            }
        });

        // m_bt7Day is assigned only here, after the Today listener is created; that listener reads
        // it only when clicked, by which time it is set.
        m_bt7Day = m_rootView.findViewById(R.id.button_week);
        // Same flow as Today, but Get7DayStats adds up every stored bucket of a package whatever
        // its date.
        m_bt7Day.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String strNote = "亲，这里是本机[所有人]使用的统计";;
                if (m_usageStatsList != null) {
                    List<MyUsage> usageStatsList = Get7DayStats();

                    Collections.sort(usageStatsList, new wndUsage.TotalTimeInForegroundComparatorDesc());
                    updateAppsList(usageStatsList);
                    if ( m_nTotalMinutes > 0 )
                        strNote += "\n最近7天总计使用: " + (m_nTotalMinutes /60) + "小时" + (m_nTotalMinutes %60) + "分钟";
                }
                else {
                    util.ShowToastCenter("由于未知原因，无法统计！", Toast.LENGTH_SHORT);
                }

                m_tvTotal.setText(strNote);
                m_bt7Day.setBackgroundColor(Color.parseColor("#ffffffff"));
                m_btToday.setBackgroundColor(Color.parseColor("#30000000"));
            }
        });

        // The starting selection matches Today, the view that ShowDialog fills first.
        m_btToday.setBackgroundColor(Color.parseColor("#ffffffff"));
        m_bt7Day.setBackgroundColor(Color.parseColor("#30000000"));

    }

    /**
     * Unlike the Context-only constructor, this one inflates no layout and leaves every view field
     * and the usage manager null.
     */
    public wndUsage(Context context, int theme) {
        super(context, theme);
    }

    /**
     * A String argument binds to this overload rather than to the dialog's setTitle(CharSequence),
     * so the text goes into the layout's title view; the window title is removed by
     * FEATURE_NO_TITLE.
     */
    public void setTitle( String strTitle) {
        midTitle.setText(strTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        /*
         * 设置布局的宽高等属性注意要在setContentView(view)之前调用，否则无效
         */
        m_rootView.setMinimumWidth(10000);

        /*
         * 将view添加到dialog当中
         */
        setContentView(m_rootView);
        // Back cancels, but touches outside the dialog do not close it.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The annotation only silences lint for isDestroyed(); the runtime SDK checks below still gate
     * each call.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void ShowDialog() {
        // Below API 21 the method does nothing at all, not even setting s_bShowing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            s_bShowing = true;

            try {
                setIcon(android.R.drawable.ic_dialog_info);
                setTitle("应用使用统计");
                // The icon and title are refreshed even when the dialog is already visible, but
                // the window setup and the data query run only while it is not showing.
                if(isShowing()) {
                    // 已经显示的话，什么也不做
                } else {
                    // The params object is read before show() and written back after it, which
                    // applies the zero x offset, bottom gravity and full height to the shown
                    // window.
                    Window window = getWindow();

                    //设置对话框位置
                    window.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.x = 0;
                    lp.gravity = Gravity.BOTTOM;
                    // show() is skipped for a finishing or destroyed Activity because a dialog
                    // cannot be shown on it; the window and data steps below still run.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // isDestroyed() 从 Android 4.2 起才可用
                        if (!s_Activity.isDestroyed() && !s_Activity.isFinishing()) {
                            s_bMyDismiss = false;
                            show();
                        }
                        else
                            Log.i("wndUsage Show", "s_Activity.isFinishing()");
                    } else {
                        if (!s_Activity.isFinishing()) {
                            s_bMyDismiss = false;
                            show();
                        }
                        else
                            Log.i("wndUsage Show", "s_Activity.isFinishing()");
                    }

                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(lp);
                    window.getDecorView().setPadding(0, 0, 0, 0);

                    /**************************以下是显示内容**************************/
                    String strNote = "亲，这里是本机[所有人]使用的统计";
                    try {
                        // This is the only query: the buttons reuse this list, so fresh data
                        // arrives only when ShowDialog runs while the dialog is not showing.
                        m_usageStatsList = getUsageStatistics(UsageStatsManager.INTERVAL_DAILY);

                        if (m_usageStatsList != null) {
                            List<MyUsage> usageStatsList = GetTodayStats();

                            // Sorting changes only the display order; m_nTotalMinutes was already
                            // set by GetTodayStats.
                            Collections.sort(usageStatsList, new wndUsage.TotalTimeInForegroundComparatorDesc());
                            if ( m_nTotalMinutes > 0 )
                                strNote += "\n今日总计使用: " + (m_nTotalMinutes /60) + "小时" + (m_nTotalMinutes %60) + "分钟";
                            updateAppsList(usageStatsList);
                        }
                        else {
                            util.ShowToastCenter("由于未知原因，无法统计！", Toast.LENGTH_SHORT);
                        }
                    }
                    catch (Exception e) {
                    }

                    // Exceptions from the query or merge are swallowed above, so the base note is
                    // still written.
                    m_tvTotal.setText(strNote);
                    m_btToday.setBackgroundColor(Color.parseColor("#ffffffff"));
                    m_bt7Day.setBackgroundColor(Color.parseColor("#30000000"));
                } // End if
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds one MyUsage per package from a representative bucket last used on today's day of the
     * year, then adds the foreground time of that package's other same-day buckets. Buckets last
     * used from 7:00 to 7:59 AM are ignored, both as representative and as additions. Example:
     * buckets for one app last used today at 07:20 and 15:10 yield only the 15:10 bucket's time;
     * an app with only a 07:20 bucket is left out.
     */
    List<MyUsage> GetTodayStats( ) {
        // Reset because ShowDialog and the button handlers read the total right after this call.
        m_nTotalMinutes = 0;
        List<MyUsage>        selectedStats = new ArrayList<>();
        List<String>  ProgramNameList = new ArrayList<>();

        Calendar cal = Calendar.getInstance();
        int nToday = cal.get(Calendar.DAY_OF_YEAR);

        for (UsageStats st : m_usageStatsList) {
            String strPackName = st.getPackageName();
            // A package is registered only after one of its buckets passes the day and 7 AM
            // checks, so a skipped bucket lets a later bucket of the same package become the
            // representative.
            if ( ProgramNameList.contains(strPackName) )
                continue;
            else {
                long lastTimeUsed = st.getLastTimeUsed();
                // cal is reused: from here on it holds the bucket's time, not the current time,
                // which is why nToday was captured first.
                cal.setTimeInMillis(lastTimeUsed);
                int nDay = cal.get(Calendar.DAY_OF_YEAR);
                if (nDay == nToday) {
                    // 凌晨7点会计出一个其他时间段的停留的使用时间!!!
                    int AM_PM = cal.get(Calendar.AM_PM);    //0=AM：1=PM,小时数基于ampm
                    int Hour = cal.get(Calendar.HOUR);      //小时数为, 0：12点
                    int HourOfDay = cal.get(Calendar.HOUR_OF_DAY);      //小时数为, 0：24点

                    // In AM hours HOUR equals HOUR_OF_DAY, so this matches last-used times from
                    // 7:00 to 7:59 AM; e.g. 07:45 gives AM_PM 0, HOUR 7, HOUR_OF_DAY 7 and is
                    // skipped, while 19:45 has AM_PM 1 and is kept.
                    if (AM_PM == 0 && 7 == Hour && Hour == HourOfDay)
                        continue;
                    ProgramNameList.add(strPackName);

                    MyUsage s = new MyUsage();
                    s.mPackageName = st.getPackageName();
                    s.mLastTimeUsed = st.getLastTimeUsed();
                    s.mTotalTimeInForeground = st.getTotalTimeInForeground();
                    // These minutes feed only the log line; the hours form applies above 60, so
                    // exactly 60 prints as 60 minutes.
                    long nMinutes = st.getTotalTimeInForeground() /1000/60; // 转换为分钟
                    String strTime = nMinutes + "分钟";
                    if ( nMinutes > 60 )
                        strTime = (nMinutes / 60) + "小时 " + (nMinutes % 60) + "分钟";
                    Log.i("GetTodayStats:", st.getPackageName() + "; " + strTime + "; " + cal.toString());

                    // Skipping buckets that share the representative's last-used timestamp keeps
                    // the representative itself from being added twice; any other bucket with that
                    // exact timestamp is skipped too.
                    for (UsageStats st1 : m_usageStatsList)
                        if (lastTimeUsed == st1.getLastTimeUsed())
                            continue;
                        else {
                            long lastTimeUsed1 = st1.getLastTimeUsed();
                            cal.setTimeInMillis(lastTimeUsed1);
                            int nDay1 = cal.get(Calendar.DAY_OF_YEAR);
                            if (strPackName.contentEquals(st1.getPackageName()) && nDay1 == nToday) {
                                AM_PM = cal.get(Calendar.AM_PM);    //0=AM：1=PM,小时数基于ampm
                                Hour = cal.get(Calendar.HOUR);      //小时数为, 0：12点
                                HourOfDay = cal.get(Calendar.HOUR_OF_DAY);      //小时数为, 0：24点

                                // 凌晨7点会计出一个其他时间段的停留的使用时间!!!
                                if (AM_PM == 0 && 7 == Hour && Hour == HourOfDay)
                                    continue;
                                nMinutes = st1.getTotalTimeInForeground() /1000/60; // 转换为分钟
                                strTime = nMinutes + "分钟";
                                if (nMinutes > 60)
                                    strTime = "" + (nMinutes / 60) + "小时 " + (nMinutes % 60) + "分钟";
                                Log.i("same day:", st1.getPackageName() + "; " + strTime + "; " + cal.toString());

                                // Time builds up in milliseconds and is converted to minutes only
                                // once per package, below.
                                s.mTotalTimeInForeground += st1.getTotalTimeInForeground();
                            }
                        }
                    selectedStats.add(s);
                    m_nTotalMinutes += s.mTotalTimeInForeground/1000 / 60;
                }
            }
        }

        return selectedStats;
    }

    /**
     * Uses the same per-package merge as GetTodayStats but with no day or time-of-day filter: each
     * entry adds up every bucket for that package in m_usageStatsList, which ShowDialog filled
     * with a year of daily buckets. Example: stored buckets of 5, 10 and 4 minutes for one app
     * give 19 minutes.
     */
    List<MyUsage> Get7DayStats( ) {
        m_nTotalMinutes = 0;
        List<MyUsage>        selectedStats = new ArrayList<>();
        List<String>  ProgramNameList = new ArrayList<>();

        Calendar cal = Calendar.getInstance();
        for (UsageStats st : m_usageStatsList) {
            Log.i("usage:", st.getPackageName() + ": " + st.getTotalTimeInForeground());

            String strPackName = st.getPackageName();
            if ( ProgramNameList.contains(strPackName) )
                continue;
            else {
                ProgramNameList.add(strPackName);

                MyUsage s = new MyUsage();
                s.mPackageName = st.getPackageName();
                s.mLastTimeUsed = st.getLastTimeUsed();
                s.mTotalTimeInForeground = st.getTotalTimeInForeground();

                long lastTimeUsed = st.getLastTimeUsed();
                cal.setTimeInMillis(lastTimeUsed);

                // The same timestamp skip as in GetTodayStats keeps the representative from being
                // counted twice.
                for (UsageStats st1 : m_usageStatsList)
                    if ( lastTimeUsed == st1.getLastTimeUsed() )
                        continue;
                    else {
                        long lastTimeUsed1 = st1.getLastTimeUsed();
                        cal.setTimeInMillis(lastTimeUsed1);
                        if ( strPackName.contentEquals(st1.getPackageName()) ) {
                            {
                                s.mTotalTimeInForeground += st1.getTotalTimeInForeground();
                            }
                        }
                    }
                selectedStats.add(s);
                m_nTotalMinutes += s.mTotalTimeInForeground/1000 / 60;
            }
        }

        return selectedStats;
    }

    /**
     * Returns a new list, empty when there is no manager, holding buckets of the given interval
     * type from one year ago to now, minus launcher packages and buckets below M_StatMinimumMs.
     * queryUsageStats returns nothing when usage access has not been granted, and that case is
     * logged below.
     */
    public  List<UsageStats> getUsageStatistics(int intervalType) {
        List<UsageStats> myUsageStats = new ArrayList<>();
        if (mUsageStatsManager != null) {

            // Get the app statistics since one year ago from the current time.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, -1);

            List<UsageStats> queryUsageStats = mUsageStatsManager.queryUsageStats(intervalType,
                    cal.getTimeInMillis(),
                    System.currentTimeMillis()
            );

            if (queryUsageStats.size() == 0) {
                Log.i("wndUsage", "The user may not allow the access to apps usage. ");
            }

            for (UsageStats st : queryUsageStats) {
                // Any package name containing this substring is dropped, whatever its usage time.
                if (st.getPackageName().contains("android.launcher")) {
                    Log.i("Usage ignored:", st.getPackageName());
                    continue;
                }
                // Example: a bucket with 179,999 ms is dropped; one with 180,000 ms is kept.
                if  (st.getTotalTimeInForeground() >= M_StatMinimumMs)
                {
                    myUsageStats.add(st);
                }
            }
        }
        return myUsageStats;
    }

    /**
     * Pairs each MyUsage with its icon in the order given and replaces the adapter's data, so the
     * list passed in is the order shown, which is why every caller sorts first.
     */
    void updateAppsList(List<MyUsage> usageStatsList) {

        List<CustomUsageStats> customUsageStatsList = new ArrayList<>();

        for (int i = 0; i < usageStatsList.size(); i++) {
            CustomUsageStats customUsageStats = new CustomUsageStats();
            customUsageStats.usageStats = usageStatsList.get(i);

            try {
                Drawable appIcon = s_Activity.getPackageManager().getApplicationIcon(customUsageStats.usageStats.mPackageName);
                customUsageStats.appIcon = appIcon;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("wndUsage", String.format("App Icon is not found for %s", customUsageStats.usageStats.mPackageName));
                // A package that can no longer be found gets the app's own placeholder drawable,
                // so one missing app does not break the list.
                customUsageStats.appIcon = s_Activity.getDrawable(R.drawable.music32);
            }

            customUsageStatsList.add(customUsageStats);
        }

        mUsageListAdapter.setCustomUsageStatsList(customUsageStatsList);
        mUsageListAdapter.notifyDataSetChanged();
        // Resets the scroll so the top entry, the largest total, is visible after switching views.
        mRecyclerView.scrollToPosition(0);
    }

    /****************************************************************************************************************/
    // event
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the most recently constructed instance and still passes the key on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            s_this.dismiss();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("wndUsage:", "onStart");
        s_bShowed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If s_bMyDismiss is true when the dialog stops, the status flags are kept; either way it
        // is reset afterwards, so it affects only one stop.
        if ( !s_bMyDismiss ) {
            Log.i("wndUsage:", "Dismiss:onStop");
            s_bShowed = false;
            s_bShowing = false;
        }
        else
            Log.i("wndUsage:", "MyDismiss:onStop");
        s_bMyDismiss = false;
    }

    /**
     * A plain dismiss(): it does not set s_bMyDismiss, so onStop clears the status flags as for
     * any other close.
     */
    public void MyDismiss() {
        dismiss();
    }

    /****************************************************************************************************************/
    // wnd interface
    public interface QuestionDialogInterface {
        void dismisss();
        void onItemClick(int position);
    }

    /****************************************************************************************************************/
    // data struct
    public class MyUsage {
        /**
         * A mutable per-package record; mTotalTimeInForeground starts from the representative
         * bucket and grows in milliseconds as the package's other buckets are merged in.
         */
        public  String mPackageName;
        public  long mLastTimeUsed;
        public  long        mTotalTimeInForeground;
    }

    /**
     * Row model for the adapter: one merged usage record plus its resolved icon.
     */
    public class CustomUsageStats {
        public MyUsage usageStats;
        public Drawable appIcon;
    }

    // Utilities

    private static class TotalTimeInForegroundComparatorDesc implements Comparator<MyUsage> {

        @Override
        public int compare(MyUsage left, MyUsage right) {
            // The arguments are swapped to sort in descending order, and Long.compare avoids the
            // overflow a subtraction cast to int could cause; e.g. 600,000 ms sorts before 300,000
            // ms.
            return Long.compare(right.mTotalTimeInForeground, left.mTotalTimeInForeground);
        }
    }

}
