/*
 * Tests the song list and the song player. launch makes every media file report SONG_MS of length.
 * The tests move the clock and read dlgPlayer.s_eMode, the player's position and the lyric
 * TextViews to check start delay, lyric sync, language switch, seeking and single-song looping.
 */
package com.zenbenor.primaryenglish;

import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Songs: the list, and the player with its synced lyrics. */
@RunWith(RobolectricTestRunner.class)
public class SingTest {
    /**
     * Every media file reports this length, so playing on from 9000 ms ends after 6000 ms; the
     * wait at SONG_MS - 9000 + 500 passes that end by 500 ms.
     */
    static final int SONG_MS = 15000;
    MainActivity act;
    dlgPlayer player;

    String line(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    void launch() throws Exception {
        act = Host.launchWithBook(true, 0);
        // Each MediaPlayer asks this provider for its media's length, and it always answers
        // SONG_MS.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
        player = act.m_dlgPlayer;
    }

    @Test
    public void songPlaysWithSyncedLyrics() throws Exception {
        launch();
        act.findViewById(R.id.line_sing).performClick();
        Host.idle();
        GridView grid = (GridView) act.m_dlgSing.findViewById(R.id.grid_sing);
        // Book 0 has five songs, and each row shows the English name, the Chinese name and the
        // first lyric line with "   ...".
        assertEquals(5, grid.getAdapter().getCount());
        android.view.View row = grid.getAdapter().getView(1, null, grid);
        assertEquals("ABC Song", ((TextView) row.findViewById(R.id.tv_en_name)).getText().toString());
        assertEquals("字母歌", ((TextView) row.findViewById(R.id.tv_cn_name)).getText().toString());
        assertEquals("ABC Song line 1   ...", ((TextView) row.findViewById(R.id.tv_contents)).getText().toString());

        // Opening a song shows the player, which waits about 1 s before playing.
        Host.clickItem(act.m_dlgSing, R.id.grid_sing, 1);
        assertTrue(player.isShowing());
        Host.idle(900);
        assertEquals(dlgPlayer.M_Mode_Normal, dlgPlayer.s_eMode); // starts after 1 s
        Host.idle(200);
        assertEquals(dlgPlayer.M_Mode_Playing, dlgPlayer.s_eMode);
        assertEquals("book01/song2.mp3", dlgPlayer.s_player.m_strDecFile);
        Host.idle(3000); // at 3 s: the second line
        // textView3 holds the current line and the rows above and below show its neighbours.
        assertEquals("ABC Song line 1", line(R.id.textView2));
        assertEquals("ABC Song line 2", line(R.id.textView3));
        assertEquals("ABC Song line 4", line(R.id.textView5));

        // The switch shows the Chinese lyrics at the same place in the song.
        player.findViewById(R.id.imageView_switch).performClick();
        Host.idle(2000);
        assertEquals("字母歌第3句", line(R.id.textView3));
        assertEquals("字母歌第2句", line(R.id.textView2));

        SeekBar seek = (SeekBar) player.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek); // pauses
        assertEquals(dlgPlayer.M_Mode_Normal, dlgPlayer.s_eMode);
        // Seeking to 9000 ms moves the current line to the fifth one.
        seek.setProgress(9000);
        drag.onStopTrackingTouch(seek);
        assertEquals("字母歌第5句", line(R.id.textView3));
        Host.idle(1000); // paused at the new place
        // The position stays at 9000 after a second because the drag paused playback.
        assertEquals(9000, dlgPlayer.s_player.GetPlayPos());

        // Single-song loop makes the song start again about 1 s after it ends.
        player.findViewById(R.id.iv_repeat1).performClick();
        assertEquals("单曲循环播放", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.imageView_PlayMP3).performClick(); // play on from 9 s
        Host.idle(SONG_MS - 9000 + 500);
        assertEquals(dlgPlayer.M_Mode_Normal, dlgPlayer.s_eMode); // ended
        Host.idle(1000);
        assertEquals(dlgPlayer.M_Mode_Playing, dlgPlayer.s_eMode); // again
        // The replay began from the start, not from where the last play ended.
        assertTrue(dlgPlayer.s_player.GetPlayPos() < 1000);
    }

    @Test
    public void singSentenceInTheBookOpensThePlayer() throws Exception {
        launch();
        dlgBook book = Host.openBook(act);
        Host.tap(book, 150, 185, 300, 400); // page 8, the songs
        Host.tap(book, 150, 70, 300, 400);
        assertTrue(player.isShowing());
        // 1100 ms passes the player's 1 s start delay.
        Host.idle(1100);
        assertEquals("book01/song1.mp3", dlgPlayer.s_player.m_strDecFile);
    }
}
