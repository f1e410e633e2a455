/*
 * Drives the main menu and the dialogs it leads to on a launched MainActivity against the local
 * AppServer, and checks what they show and start. It covers the share list and the requests handed
 * to the WeChat API, the toasts and flag set by WXEntryActivity.onResp, and the usage dialog built
 * from shadowed UsageStatsManager data. It also covers the store intents, the update row, the pay
 * window reached from a book page and the contents title. Each test begins with
 * Host.launchWithBook, which resets statics and chooses the first book.
 */
package com.zenbenor.primaryenglish;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zenbenor.primaryenglish.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu: share, usage statistics, store rows; purchase; the contents dialog. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    MainActivity act;

    /**
     * Opens the main menu with its plus icon, clicks a row and checks that the click closed the
     * menu.
     */
    void menu(int row) {
        act.findViewById(R.id.imageViewPlus).performClick();
        Host.idle();
        assertTrue(act.m_dlgMenu.isShowing());
        Host.click(act.m_dlgMenu, row);
        assertFalse(act.m_dlgMenu.isShowing());
    }

    @Test
    public void shareSendsTheRequestAndReportsTheAnswer() throws Exception {
        act = Host.launchWithBook(true, 0);
        // no WeChat on this host: its side of the SDK records what the app sends
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        // A dynamic proxy implements the whole interface: sendReq calls are recorded, and other
        // methods return false, 0 or null, since returning null for a primitive return type would
        // make the proxy throw.
        UserManager.s_wx_api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq"))
                        sent.add((SendMessageToWX.Req) args[0]);
                    return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
                });
        menu(R.id.layout_menu_share);
        ListView list = (ListView) act._wndShare.findViewById(R.id.lv_share_list);
        assertEquals("微信朋友圈", ((wndShare.ItemAdapter.ItemInfo) list.getAdapter().getItem(0)).text);
        assertEquals("微信好友", ((wndShare.ItemAdapter.ItemInfo) list.getAdapter().getItem(1)).text);
        // The first item is clicked before s_strShareURL is set here and the second after, so the
        // two requests show the link before and after that field is set.
        list.performItemClick(null, 0, 0);
        UserManager.s_strShareURL = "http://www.app-server.example/share.aspx";
        list.performItemClick(null, 1, 0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(0).scene);
        assertEquals("http://www.app-vendor.example/en/main.aspx", ((WXWebpageObject) sent.get(0).message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(1).scene);
        assertEquals("http://www.app-server.example/share.aspx", ((WXWebpageObject) sent.get(1).message.mediaObject).webpageUrl);

        String[] expected = {"分享成功，谢谢！", "分享取消", "分享拒绝"};
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED};
        for (int i = 0; i < codes.length; i++) {
            // A new WXEntryActivity for each code, since each onResp finishes its activity.
            ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class).setup();
            UserManager.s_nCheckType = UserManager.M_Check_NotDo;
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = codes[i];
            entry.get().onResp(resp);
            assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
            assertTrue(entry.get().isFinishing());
            // The flag follows each response: the cancel that comes after the success sets it back
            // to false.
            assertEquals(codes[i] == BaseResp.ErrCode.ERR_OK, UserManager.s_bWXShareOK);
        }
        // Cleared to M_Check_NotDo so that waitForCheck waits for the check this share starts, not
        // for an earlier result.
        UserManager.s_nCheckType = UserManager.M_Check_NotDo;
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class).setup();
        // A new Resp has errCode 0, which is ERR_OK, so this is a successful share.
        SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
        entry.get().onResp(ok);
        Host.waitForCheck(); // the ShareOK0 check reached the server, which answered
        assertEquals(UserManager.M_Check_Expired, UserManager.s_nCheckType);
    }

    /**
     * Local time daysAgo days back at hour:00; seconds and milliseconds keep their current values.
     */
    static long at(int daysAgo, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }

    /**
     * Adds one daily bucket for pkg from midnight to 13:00 of that day, last used at noon, with
     * the minutes turned into milliseconds of foreground time.
     */
    static void usage(UsageStatsManager usm, String pkg, int daysAgo, int minutes) {
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(at(daysAgo, 0)).setLastTimeStamp(at(daysAgo, 13))
                .setLastTimeUsed(at(daysAgo, 12)).setTotalTimeInForeground(minutes * 60000L).build());
    }

    static String row(RecyclerView rv, int pos, int id) {
        // Creates and binds a holder directly, so the text is read without a RecyclerView layout
        // pass.
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(holder, pos);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void usageStatisticsAskForAccessThenListTodayAndTheWeek() throws Exception {
        act = Host.launchWithBook(true, 0);
        AppOpsManager ops = (AppOpsManager) act.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_DEFAULT for the usage stats op leads the menu row to ask for access first.
        shadowOf(ops).setMode("android:get_usage_stats", android.os.Process.myUid(), act.getPackageName(), AppOpsManager.MODE_DEFAULT);
        menu(R.id.layout_menu_stat);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("亲，须启用 小学英语人教版 允许访问App使用记录"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The positive button opens the system's usage access settings for a result.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(act).getNextStartedActivityForResult().intent.getAction());

        shadowOf(ops).setMode("android:get_usage_stats", android.os.Process.myUid(), act.getPackageName(), AppOpsManager.MODE_ALLOWED);
        UsageStatsManager usm = (UsageStatsManager) act.getSystemService(Context.USAGE_STATS_SERVICE);
        usage(usm, "com.example.game", 0, 10);
        usage(usm, "com.example.reader", 0, 4);
        usage(usm, "com.example.reader", 2, 20);
        usage(usm, "com.example.brief", 0, 2);
        menu(R.id.layout_menu_stat);
        wndUsage dlg = act._wndUsage;
        assertTrue(dlg.isShowing());
        RecyclerView rv = (RecyclerView) dlg.findViewById(R.id.recyclerview_app_usage);
        TextView total = (TextView) dlg.findViewById(R.id.textView_total);
        // The expected values leave out com.example.brief's 2 minutes: today totals 10 + 4 = 14
        // over two rows, and game comes first with the larger time.
        assertTrue(total.getText().toString().endsWith("今日总计使用: 0小时14分钟"));
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("com.example.game", row(rv, 0, R.id.app_name));
        assertEquals("10分钟", row(rv, 0, R.id.app_time));

        Host.click(dlg, R.id.button_week);
        // The week adds reader's older bucket: 10 + 4 + 20 = 34, and reader's 4 + 20 = 24 puts it
        // first.
        assertTrue(total.getText().toString().endsWith("最近7天总计使用: 0小时34分钟"));
        assertEquals("com.example.reader", row(rv, 0, R.id.app_name));
        assertEquals("24分钟", row(rv, 0, R.id.app_time));
    }

    @Test
    public void storeRowsStartTheirIntentsAndUpdateShowsForANewVersion() throws Exception {
        act = Host.launchWithBook(true, 0);
        menu(R.id.layout_menu_score);
        // The rate row opens this package's store page in a new task.
        Intent rate = shadowOf(act).getNextStartedActivity();
        assertEquals("market://details?id=com.zenbenor.primaryenglish", rate.getDataString());
        assertTrue((rate.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        menu(R.id.layout_menu_more);
        assertEquals("http://www.more-apps.example", shadowOf(act).getNextStartedActivity().getDataString());

        act.findViewById(R.id.imageViewPlus).performClick();
        Host.idle();
        // With s_nNewVerCode at 1 from Host.prepare, the update row is hidden.
        assertEquals(View.GONE, act.m_dlgMenu.findViewById(R.id.layout_menu_update).getVisibility());
        Host.click(act.m_dlgMenu, R.id.imageView_close);
        UserManager.s_nNewVerCode = 4; // the server named a newer version
        // Reopened after the version change, the menu shows the update row, which leads to the
        // same store page.
        menu(R.id.layout_menu_update);
        assertEquals("market://details?id=com.zenbenor.primaryenglish", shadowOf(act).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutPurchaseShowsThePriceAndThePayPage() throws Exception {
        act = Host.launchWithBook(true, 0);
        dlgBook book = Host.openBook(act);
        // A tap at (150, 185) of a 300 x 400 page image, then a turn to the next page; the alert
        // that follows opens the pay window from its negative button.
        Host.tap(book, 150, 185, 300, 400);
        Host.swipe(book, true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(act._wndPay.isShowing());
        assertEquals("30.00", ((TextView) act._wndPay.findViewById(R.id.price)).getText().toString());
        Host.click(act._wndPay, R.id.go_wx);
        assertTrue(act._wndWXPay.isShowing());
        WebView page = (WebView) act._wndWXPay.findViewById(R.id.webpay);
        // The pay page URL carries the hardware ID, the manufacturer and type=wx.
        assertEquals("https://www.vendor.example/en/PayEn.aspx?code=" + util.GetHardwareID() + "&manu=" + Build.MANUFACTURER + "&type=wx",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void contentsDialogShowsTheBookName() throws Exception {
        act = Host.launchWithBook(true, 0);
        // Built directly rather than through a menu; with the first book chosen, the title reads
        // 三年级上册.
        dlgBookDir dir = new dlgBookDir();
        dir.ShowDialog();
        Host.idle();
        assertTrue(dir.isShowing());
        assertEquals("三年级上册", ((TextView) dir.findViewById(R.id.midTitle)).getText().toString());
        Host.click(dir, R.id.imageViewBack);
        assertFalse(dir.isShowing());
    }
}
