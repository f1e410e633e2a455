/*
 * Tests the trial gate and downloaded page images. Host.launchWithBook's first argument decides
 * whether the trial check gets an answer, which sets UserManager.s_nCheckType. Content past the
 * free part then gets either a pay prompt or a network prompt. assertPayPrompt checks the prompt
 * and dismisses it with "continue trial". A page given as an http address is downloaded once into
 * the files directory, and the handler messages show when the download ends.
 */
package com.zenbenor.primaryenglish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trial gate against the server stand-in, and content downloaded from it. */
@RunWith(RobolectricTestRunner.class)
public class TrialTest {

    static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicking the positive button keeps the trial going and closes the prompt, so later clicks
     * reach the app again.
     */
    static void assertPayPrompt() {
        AlertDialog prompt = latestAlert();
        assertTrue(prompt.isShowing());
        assertEquals("继续试用", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("关于购买", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    @Test
    public void expiredTrialOpensPageEightAndRefusesPageNine() throws Exception {
        MainActivity act = Host.launchWithBook(true, 0);
        assertEquals(UserManager.M_Check_Expired, UserManager.s_nCheckType);
        // The default 10 would only be returned if the key were missing, so 0 shows the check
        // stored no days left.
        assertEquals(0, act.getSharedPreferences("RemainDays", Context.MODE_PRIVATE).getInt("RemainDays", 10));

        dlgBook book = Host.openBook(act);
        assertEquals(1, book.m_nLastPage);
        Host.tap(book, 150, 185, 300, 400); // contents: "Unit 2 Songs" turns to page 8
        assertEquals(8, book.m_nLastPage);
        // Page 9 is past the free part, so the turn is refused, the page stays at 8 and the pay
        // prompt shows.
        Host.swipe(book, true);
        assertEquals(8, book.m_nLastPage);
        assertPayPrompt();
    }

    @Test
    public void noAnswerShowsNetworkPromptThenChecksAgain() throws Exception {
        MainActivity act = Host.launchWithBook(false, 0);
        assertEquals(UserManager.M_Check_NetFailed, UserManager.s_nCheckType);
        dlgBook book = Host.openBook(act);
        Host.tap(book, 150, 185, 300, 400);
        Host.swipe(book, true);
        // With no answer, the first turn past the free part shows a network prompt, and the state
        // moves on so the next try checks again.
        assertEquals("请确认联网是否正常？", shadowOf(latestAlert()).getMessage().toString());
        assertEquals(UserManager.M_Check_AfterNetFailedPrompt, UserManager.s_nCheckType);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();

        Host.pointServer(true); // the server answers again: the next try checks anew
        Host.swipe(book, true);
        assertEquals(8, book.m_nLastPage);
        // The check answers off the main thread, so the test polls for the new state.
        Host.waitFor(() -> UserManager.s_nCheckType == UserManager.M_Check_Expired);
        assertEquals(UserManager.M_Check_Expired, UserManager.s_nCheckType);
    }

    /** The home row's list opens its last free entry and refuses the next one. */
    static void lastFreeOpensNextRefused(MainActivity act, int homeRow, Dialog list, int grid, int free, Dialog opened) {
        act.findViewById(homeRow).performClick();
        Host.idle();
        Host.clickItem(list, grid, free);
        assertTrue(opened.isShowing());
        // opened is dismissed first so the refused click can be seen in opened staying hidden.
        opened.dismiss();
        Host.clickItem(list, grid, free + 1);
        assertFalse(opened.isShowing());
        assertPayPrompt();
    }

    @Test
    public void fifthSongAndFourthDictationUnitAreRefused() throws Exception {
        MainActivity act = Host.launchWithBook(true, 0);
        lastFreeOpensNextRefused(act, R.id.line_sing, act.m_dlgSing, R.id.grid_sing, 3, act.m_dlgPlayer);
        lastFreeOpensNextRefused(act, R.id.line_write, act.m_dlgUnit, R.id.grid_units, 2, act.m_dlgWrite);
    }

    @Test
    public void pageGivenAsAddressIsDownloadedOnceThenShown() throws Exception {
        MainActivity act = Host.launchWithBook(true, 0);
        dlgBook book = Host.openBook(act);
        Host.tap(book, 150, 185, 300, 400); // page 8; back is page 7, given as an http: address
        Host.swipe(book, false);
        // A progress dialog shows while the page downloads, and the page does not turn until it
        // finishes.
        Dialog progress = Host.latestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals(8, book.m_nLastPage);
        File saved = new File(act.getFilesDir(), "book01/007.png");
        // The download finishes off the main thread, so the test waits for its handler message and
        // then idles to deliver it.
        waitForDownload();
        Host.idle(1500);
        assertEquals("下载成功, 可以使用了", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertTrue(saved.length() > 0);

        Host.swipe(book, false);
        assertEquals(7, book.m_nLastPage);
        // m_Pages[3] now reports the downloaded image's width.
        assertEquals(300, book.m_book.m_Pages[3].m_nImgWidth);

        // a name the server does not have
        book.m_book.m_Pages[3].m_strImgFileR = "http://www.app-server.example/book01/missing.png";
        // Deleting the saved copy makes the next visit download again.
        saved.delete();
        // Going forward and back revisits page 7 and starts a new download.
        Host.swipe(book, true);
        Host.swipe(book, false);
        waitForDownload();
        Host.idle(1500);
        assertEquals("下载失败，请确认网络是否正常或稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(8, book.m_nLastPage);
        // A failed download stays on page 8 and leaves no file under the missing name.
        assertFalse(new File(act.getFilesDir(), "book01/missing.png").exists());
    }

    /**
     * Polls until a download-ended message, success or failure, is queued; it does not process
     * that message.
     */
    static void waitForDownload() throws InterruptedException {
        Host.waitFor(() -> MainActivity.s_handler.hasMessages(MainActivity.M_Handler_DownloadOK)
                || MainActivity.s_handler.hasMessages(MainActivity.M_Handler_DownloadFailed));
    }
}
