/*
 * Tests the speaking test dialog. openUnit reaches a unit's dlgTest from the home row, with or
 * without the record permission. item finds a ViewPager page by its counter text, and press sends
 * a touch and runs the resulting work. The tests check MyAdapter.s_eMode, the icons' resource ids
 * and the WAV file written to gj_record0.wav to follow play, record and playback.
 */
package com.zenbenor.primaryenglish;

import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The speaking test: play the model, hold to record, hear it back. */
@RunWith(RobolectricTestRunner.class)
public class SpeakTest {
    MainActivity act;
    dlgTest test;

    void openUnit(boolean granted) throws Exception {
        act = Host.launchWithBook(true, 0);
        if (granted)
            shadowOf(act.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        act.findViewById(R.id.line_speak).performClick();
        Host.idle();
        assertEquals("同步口语评测", ((TextView) act.m_dlgUnit.findViewById(R.id.midTitle)).getText().toString());
        Host.clickItem(act.m_dlgUnit, R.id.grid_units, 0);
        test = act.m_dlgTest;
        assertTrue(test.isShowing());
    }

    /** The pager's page of item pos, found by its "k/N" counter. */
    View item(int pos) {
        // A ViewPager keeps only nearby pages as children, in no set order, so pages are found by
        // their "k/N" counter and not by index; pos 0 matches a counter starting "1/".
        for (int i = 0; i < test.m_viewPager.getChildCount(); i++) {
            View v = test.m_viewPager.getChildAt(i);
            if (((TextView) v.findViewById(R.id.tv_count)).getText().toString().startsWith((pos + 1) + "/"))
                return v;
        }
        throw new AssertionError("no page " + pos);
    }

    /**
     * Returns the resource id the ImageView's drawable was built from, so icons can be compared
     * with R.drawable ids.
     */
    static int icon(View page, int id) {
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    void select(int pos) {
        test.m_viewPager.setCurrentItem(pos, false);
        Host.idle();
    }

    /**
     * Touches at 10,10 inside the view, then idles so work posted by the touch handler runs before
     * the test checks state.
     */
    static void press(View v, int action) {
        Host.touch(v, action, 10, 10);
        Host.idle();
    }

    @Test
    public void playModelSpeakOrStopBySwiping() throws Exception {
        openUnit(true);
        assertEquals("Unit 1 Hello", ((TextView) test.findViewById(R.id.textView_prompt)).getText().toString());
        View first = item(0);
        assertEquals("1/3", ((TextView) first.findViewById(R.id.tv_count)).getText().toString());
        first.findViewById(R.id.imageView_Play).performClick();
        // The model voice plays through MyAdapter.s_player, and the play icon shows stop until the
        // voice ends.
        assertEquals("book01/t11.mp3", MyAdapter.s_player.m_strDecFile);
        assertEquals(R.drawable.stop48, icon(first, R.id.imageView_Play));
        Host.idle(Host.VOICE_MS + 100);
        assertEquals(R.drawable.play48, icon(first, R.id.imageView_Play));

        first.findViewById(R.id.imageView_Play).performClick();
        select(1); // swiping on stops what runs
        assertEquals(MyAdapter.M_Mode_Normal, MyAdapter.s_eMode);
        assertEquals(R.drawable.play48, icon(first, R.id.imageView_Play));

        Host.click(test, R.id.imageView_close);
        Host.clickItem(act.m_dlgUnit, R.id.grid_units, 2); // another unit in the same session
        select(1);
        View second = item(1);
        // This item's model has no file to play and is spoken by TTS instead.
        second.findViewById(R.id.imageView_Play).performClick();
        assertEquals("Look at me.", shadowOf(MainActivity.s_mTextSpeaker.getTts()).getLastSpokenText());
        assertEquals(R.drawable.stop48, icon(second, R.id.imageView_Play));
        // a device's engine reports the end after speaking; the host reported it at once
        shadowOf(MainActivity.s_mTextSpeaker.getTts()).getUtteranceProgressListener().onDone("stringId");
        // The done callback posts its work, and the 300 ms idle lets the icon return to play.
        Host.idle(300);
        assertEquals(R.drawable.play48, icon(second, R.id.imageView_Play));
    }

    @Test
    public void holdToRecordAWavThenHearIt() throws Exception {
        openUnit(true);
        View page = item(0);
        // Playing back before anything was recorded only gives a toast.
        page.findViewById(R.id.imageView_PlaySelf).performClick();
        assertEquals("没有读？", ShadowToast.getTextOfLatestToast());

        TextView bar = (TextView) page.findViewById(R.id.tv_record);
        press(bar, MotionEvent.ACTION_DOWN);
        assertEquals("松开    结束", bar.getText().toString());
        assertEquals(act.getResources().getColor(R.color.colorAccent), ((ColorDrawable) bar.getBackground()).getColor());
        File wav = new File(act.getFilesDir(), "gj_record0.wav");
        // 44 is the WAV header size; the file must pass 44 + 6400 bytes before the first level
        // icon is checked.
        Host.waitFor(() -> wav.length() > 44 + 2 * 3200); // two chunks of sound, the first level reported
        Host.idle();
        assertEquals(R.drawable.record64_3, icon(page, R.id.imageView_record));
        // Releasing stops recording, restores the bar and starts playing the recording back.
        press(bar, MotionEvent.ACTION_UP);
        assertEquals("按住这里    读一读", bar.getText().toString());
        assertEquals(R.drawable.record64, icon(page, R.id.imageView_record));
        assertEquals(MyAdapter.M_Mode_PlayingSelf, MyAdapter.s_eMode);
        assertEquals(R.drawable.stop48, icon(page, R.id.imageView_PlaySelf));

        byte[] head = new byte[44];
        try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
            f.readFully(head);
            // Bytes 40 to 43 hold the data chunk size in little-endian order; readInt reads
            // big-endian, so reverseBytes turns it back, and the size must equal the file length
            // minus the header.
            assertEquals(f.length() - 44, Integer.reverseBytes(readInt(head, 40)));
            assertTrue(f.length() > 44 + 3200);
        }
        // A WAV file has "RIFF" at byte 0 and "WAVE" at byte 8.
        assertArrayEquals("RIFF".getBytes(), java.util.Arrays.copyOf(head, 4));
        assertArrayEquals("WAVE".getBytes(), java.util.Arrays.copyOfRange(head, 8, 12));

        // Playback ends after the voice length, and the recording can be played again.
        Host.idle(Host.VOICE_MS + 100);
        assertEquals(MyAdapter.M_Mode_Normal, MyAdapter.s_eMode);
        page.findViewById(R.id.imageView_PlaySelf).performClick(); // play it again
        assertEquals(MyAdapter.M_Mode_PlayingSelf, MyAdapter.s_eMode);
    }

    /**
     * Builds a big-endian int from four bytes. Each byte is masked with 0xff so a negative byte
     * does not sign-extend into the higher bits; bytes 00 00 19 00 give 6400.
     */
    static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    @Test
    public void aRecordingThePagerTakesOverStops() throws Exception {
        openUnit(true);
        TextView bar = (TextView) item(0).findViewById(R.id.tv_record);
        press(bar, MotionEvent.ACTION_DOWN);
        assertEquals(MyAdapter.M_Mode_Recording, MyAdapter.s_eMode);
        press(bar, MotionEvent.ACTION_CANCEL); // as the pager sends when it takes a sideways drag
        assertEquals(MyAdapter.M_Mode_Normal, MyAdapter.s_eMode);
        assertEquals("按住这里    读一读", bar.getText().toString());
    }

    @Test
    public void recordingStopsAtTwentyFiveSeconds() throws Exception {
        openUnit(true);
        View page = item(0);
        Host.s_micSpeed = 200;
        press(page.findViewById(R.id.tv_record), MotionEvent.ACTION_DOWN);
        File wav = new File(act.getFilesDir(), "gj_record0.wav");
        // Waits until the file holds more than 26 seconds of sound at Host.MIC_BYTES_PER_SECOND,
        // past the 25 s limit.
        Host.waitFor(() -> wav.length() > 44 + 26L * Host.MIC_BYTES_PER_SECOND);
        Host.idle();
        assertEquals("最多只能录音25秒喔。", ShadowToast.getTextOfLatestToast());
        assertEquals(MyAdapter.M_Mode_Normal, MyAdapter.s_eMode);
        long size = wav.length();
        Thread.sleep(200);
        // Recording has really stopped: the file does not grow in 200 ms.
        assertEquals(size, wav.length());
    }

    @Test
    public void withoutPermissionTheRequestIsMade() throws Exception {
        openUnit(false);
        press(item(0).findViewById(R.id.tv_record), MotionEvent.ACTION_DOWN);
        assertEquals("只有同意录音权限申请，以后才能录音哦", ShadowToast.getTextOfLatestToast());
        // Without the permission the touch asks for RECORD_AUDIO and does not start recording.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(MyAdapter.M_Mode_Normal, MyAdapter.s_eMode);
        // -1 is PackageManager.PERMISSION_DENIED; a refusal only gives a toast.
        act.onRequestPermissionsResult(10, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        assertEquals("录音权限被拒绝，不能录音！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookMenuRecordRowOpensThePagesUnit() throws Exception {
        act = Host.launchWithBook(true, 0);
        dlgBook book = Host.openBook(act);
        Host.bookMenu(act, book, R.id.layout_menu_record);
        // Page 1, the contents, belongs to no test unit.
        assertEquals("本页没有测试单元哦", ShadowToast.getTextOfLatestToast());
        Host.tap(book, 150, 185, 300, 400); // page 8, in unit 2
        Host.bookMenu(act, book, R.id.layout_menu_record);
        assertTrue(act.m_dlgTest.isShowing());
        assertEquals("Unit 2 Songs", ((TextView) act.m_dlgTest.findViewById(R.id.textView_prompt)).getText().toString());
    }
}
