/*
 * Drives the dictation dialog (dlgWrite) under Robolectric: a unit chosen from the write grid
 * opens it, the main button steps through three items and updates the counter and its own label,
 * and the replay and spell buttons change the static mode dlgWrite.s_eMode and the clip in
 * dlgWrite.s_player.m_strDecFile. The tests also check that the next item is refused while a clip
 * still plays, that the list restarts after the last item, that spelling still works after the
 * activity is recreated, and that the book menu opens dictation only on a page inside a unit.
 */
package com.zenbenor.primaryenglish;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dictation: each item in turn, replay, and the letters spelled one by one. */
@RunWith(RobolectricTestRunner.class)
public class WriteTest {
    /**
     * Each test assigns act and write before calling text, press or icon, since those helpers read
     * write.
     */
    MainActivity act;
    dlgWrite write;

    String text(int id) {
        return ((TextView) write.findViewById(id)).getText().toString();
    }

    /**
     * The idle after the click lets work posted by the click handler run before the caller
     * asserts.
     */
    void press(int id) {
        write.findViewById(id).performClick();
        Host.idle();
    }

    @Test
    public void dictateEachItemThenRestart() throws Exception {
        act = Host.launchWithBook(true, 0);
        act.findViewById(R.id.line_write).performClick();
        Host.idle();
        assertEquals("同步听写评测", ((TextView) act.m_dlgUnit.findViewById(R.id.midTitle)).getText().toString());
        Host.clickItem(act.m_dlgUnit, R.id.grid_units, 0);
        write = act.m_dlgWrite;
        assertTrue(write.isShowing());
        assertEquals("开始听写", text(R.id.button_login));
        assertEquals(View.VISIBLE, write.findViewById(R.id.layout_play_abc).getVisibility());

        press(R.id.button_login);
        assertEquals("book01/w11.mp3", dlgWrite.s_player.m_strDecFile);
        assertEquals("下一句", text(R.id.button_login));
        assertEquals("1/3", text(R.id.tv_count));
        // This press comes before any idle of Host.VOICE_MS, so the counter must stay at 1/3 and
        // only the toast appears.
        press(R.id.button_login); // still playing
        assertEquals("播放结束才能到下一句喔", ShadowToast.getTextOfLatestToast());
        assertEquals("1/3", text(R.id.tv_count));

        Host.idle(Host.VOICE_MS);
        press(R.id.button_login);
        assertEquals("2/3", text(R.id.tv_count));
        assertEquals("book01/w12.mp3", dlgWrite.s_player.m_strDecFile);
        Host.idle(Host.VOICE_MS);
        press(R.id.button_login);
        assertEquals("3/3", text(R.id.tv_count));
        // On the last item the button becomes restart, and pressing it after the clip wraps the
        // counter back to 1/3 with the label "下一句" again.
        assertEquals("重新开始", text(R.id.button_login));
        Host.idle(Host.VOICE_MS);
        press(R.id.button_login);
        assertEquals("1/3", text(R.id.tv_count));
        assertEquals("下一句", text(R.id.button_login));

        Host.idle(Host.VOICE_MS);
        press(R.id.imageView_PlayMP3); // replay
        assertEquals(dlgWrite.M_Mode_Playing, dlgWrite.s_eMode);
        // A second press while the replay is still playing returns the mode to M_Mode_Normal, so
        // the replay button toggles.
        press(R.id.imageView_PlayMP3);
        assertEquals(dlgWrite.M_Mode_Normal, dlgWrite.s_eMode);

        press(R.id.imageView_PlayABC); // "dog", letter by letter
        assertEquals(Arrays.asList("share/D.mp3", "share/O.mp3", "share/G.mp3"), spelled());
        assertEquals(dlgWrite.M_Mode_Normal, dlgWrite.s_eMode);
    }

    /** The letter clips played, in turn, until the spelling ends. */
    List<String> spelled() {
        // Polls in 50 ms steps for at most 4 * Host.VOICE_MS, stopping early once the mode leaves
        // M_Mode_PlayingABC. Only changes of m_strDecFile are recorded, so the clip current when
        // this is called is left out, and the same clip playing twice in a row would be recorded
        // once.
        List<String> spelled = new ArrayList<>();
        String last = dlgWrite.s_player.m_strDecFile;
        for (int t = 0; t < 4 * Host.VOICE_MS && dlgWrite.s_eMode == dlgWrite.M_Mode_PlayingABC; t += 50) {
            Host.idle(50);
            if (!last.equals(dlgWrite.s_player.m_strDecFile))
                spelled.add(last = dlgWrite.s_player.m_strDecFile);
        }
        return spelled;
    }

    int icon(int id) {
        // Reads, through the Robolectric shadow, the resource id the view's drawable was created
        // from, so tests can compare it with R.drawable values.
        return shadowOf(((ImageView) write.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void spellingAfterTheScreenIsRecreatedSpellsTheItemShown() throws Exception {
        Host.launchWithBook(true, 0);
        // The activity returned by recreate() is a new instance, so the dialog is opened and read
        // from it, not from the one launched above.
        act = Host.s_controller.recreate().get(); // a turned tablet
        act.findViewById(R.id.line_write).performClick();
        Host.idle();
        Host.clickItem(act.m_dlgUnit, R.id.grid_units, 0);
        write = act.m_dlgWrite;
        press(R.id.button_login);
        Host.idle(Host.VOICE_MS);
        press(R.id.button_login);
        assertEquals("2/3", text(R.id.tv_count));
        Host.idle(Host.VOICE_MS);
        press(R.id.imageView_PlayABC); // "cat"
        assertEquals(Arrays.asList("share/C.mp3", "share/A.mp3", "share/T.mp3"), spelled());
        // Once spelling ends, the spell button shows the play48 icon again.
        assertEquals(R.drawable.play48, icon(R.id.imageView_PlayABC));
    }

    @Test
    public void bookMenuWriteRowOpensThePagesUnit() throws Exception {
        act = Host.launchWithBook(true, 0);
        dlgBook book = Host.openBook(act);
        Host.bookMenu(act, book, R.id.layout_menu_write);
        // Before any tap the book is on a page outside a unit, so the write row gives only this
        // toast and opens no dialog.
        assertEquals("本页没有听写单元哦", ShadowToast.getTextOfLatestToast());
        Host.tap(book, 150, 105, 300, 400); // page 2, in unit 1
        Host.bookMenu(act, book, R.id.layout_menu_write);
        assertTrue(act.m_dlgWrite.isShowing());
        assertEquals("Unit 1 听写", ((TextView) act.m_dlgWrite.findViewById(R.id.textView_prompt)).getText().toString());
    }
}
