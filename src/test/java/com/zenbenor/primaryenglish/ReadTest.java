/*
 * Tests reading a book in the reader dialog. Each test opens a book through Host, taps, swipes or
 * picks menu rows, then moves the clock forward. It then checks static state shared with the app:
 * bookPage.s_playingSentence for what is playing, MainActivity.s_player.m_strDecFile for which
 * voice file was loaded, and dlgBook.s_eMode for the reading mode. open prepares a saved page
 * image and counts media players in plays. hear turns the changing playing sentence into an
 * ordered list of what was heard.
 */
package com.zenbenor.primaryenglish;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading a book: tap to hear, turning pages, repeat and continuous reading. */
@RunWith(RobolectricTestRunner.class)
public class ReadTest {
    MainActivity act;
    dlgBook book;
    /**
     * Counts every MediaPlayer created after open registers its listener, including the volume
     * check's sound, so tests set it to zero before they count replays.
     */
    int plays;

    void open(int nBook) throws Exception {
        // With true the trial check gets an answer; TrialTest shows false leading to
        // M_Check_NetFailed.
        act = Host.launchWithBook(true, nBook);
        // page 7 was downloaded on an earlier visit
        File saved = new File(act.getFilesDir(), "book01/007.png");
        // Files.copy does not create parent directories, so book01 must exist before the copy.
        saved.getParentFile().mkdirs();
        // REPLACE_EXISTING keeps the copy from throwing FileAlreadyExistsException when the file
        // is already there.
        Files.copy(new File("stubs/appserver/www/book01/007.png").toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The listener must be set before openBook so players created while the book opens are
        // counted too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> plays++);
        book = Host.openBook(act);
    }

    String spoken() {
        // Reads the last text the TTS engine's shadow was given; sentences checked this way are
        // spoken by TTS rather than played from an mp3.
        return shadowOf(MainActivity.s_mTextSpeaker.getTts()).getLastSpokenText();
    }

    /** The sentences heard, in turn, over ms of the reader's time. */
    List<String> hear(int ms) {
        List<String> heard = new ArrayList<>();
        // Starting from the sentence already playing means that sentence is not recorded; only
        // later changes are.
        SentenceItem last = bookPage.s_playingSentence;
        // The check runs every 100 ms, so hear(14000) samples 140 times, and a sentence that
        // starts and ends between two samples is missed.
        for (int t = 0; t < ms; t += 100) {
            // A null gap does not reset last, so the same sentence playing again straight after a
            // gap is not recorded a second time.
            if (bookPage.s_playingSentence != last && bookPage.s_playingSentence != null) {
                last = bookPage.s_playingSentence;
                heard.add(last.m_strEn);
            }
            Host.idle(100);
        }
        return heard;
    }

    void menu(int row) {
        Host.bookMenu(act, book, row);
    }

    @Test
    public void tapTurnAndClose() throws Exception {
        open(0);
        // The book opens on page 1, the contents.
        assertEquals(1, book.m_nLastPage);
        assertEquals("三年级上册", ((android.widget.TextView) book.findViewById(R.id.midTitle)).getText().toString());
        // The tap at 150,105 on the contents turns to page 2, and the top bar is shown.
        Host.tap(book, 150, 105, 300, 400);
        assertEquals(2, book.m_nLastPage);
        assertEquals(View.VISIBLE, book.findViewById(R.id.layout_top_contents).getVisibility());

        // A framed sentence plays its own mp3, shows its Chinese text in m_strMsg and sets a
        // non-empty focus rectangle.
        Host.tap(book, 150, 70, 300, 400);
        assertEquals("book01/s021.mp3", MainActivity.s_player.m_strDecFile);
        assertEquals("你好！我是迈克。", book.m_ivBook.m_strMsg);
        assertFalse(book.m_ivBook.m_rcFocus.isEmpty());
        Host.tap(book, 150, 170, 300, 400);
        assertEquals("Hi, I'm Sarah.", spoken());
        SentenceItem heard = bookPage.s_playingSentence;
        Host.tap(book, 150, 350, 300, 400); // outside every frame
        // A tap outside every frame leaves the same sentence object playing and the message
        // unchanged.
        assertSame(heard, bookPage.s_playingSentence);
        assertEquals("你好，我是莎拉。", book.m_ivBook.m_strMsg);

        Host.swipe(book, true);
        assertEquals(3, book.m_nLastPage);
        Host.swipe(book, false);
        assertEquals(2, book.m_nLastPage);
        Host.swipe(book, true);
        Host.swipe(book, true);
        Host.swipe(book, true);
        assertEquals(5, book.m_nLastPage);
        Host.swipe(book, true); // page 6 has no image: the reader lands on 7
        assertEquals(7, book.m_nLastPage);

        // The list button goes back to the contents page.
        book.findViewById(R.id.imageViewList).performClick();
        Host.idle();
        assertEquals(1, book.m_nLastPage);

        // The back key closes the reader and shows the home book image again.
        book.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle();
        assertFalse(book.isShowing());
        assertEquals(View.VISIBLE, act.findViewById(R.id.imageViewBook).getVisibility());
    }

    @Test
    public void playSentenceMovesFrameAndTextWithTheAudio() throws Exception {
        open(0);
        Host.tap(book, 150, 105, 300, 400);
        Host.swipe(book, true);
        // This page 3 sentence has one voice file, but its text and frame change partway through
        // the audio.
        Host.tap(book, 150, 220, 300, 400);
        assertEquals("book01/s032.mp3", MainActivity.s_player.m_strDecFile);
        // At 600 ms the first part shows; by 1600 ms the second part has replaced it.
        Host.idle(600);
        assertEquals("第一句", book.m_ivBook.m_strMsg);
        int top = book.m_ivBook.m_rcFocus.top;
        Host.idle(1000);
        assertEquals("第二句", book.m_ivBook.m_strMsg);
        // The focus frame has moved down the page with the audio.
        assertTrue(book.m_ivBook.m_rcFocus.top > top);
    }

    @Test
    public void repeatOneReplaysUntilStop() throws Exception {
        open(0);
        Host.tap(book, 150, 105, 300, 400);
        // Repeat-one swaps its icon for the stop button.
        book.findViewById(R.id.imageViewRepeatOne).performClick();
        Host.idle();
        assertEquals(View.VISIBLE, book.findViewById(R.id.button_stop).getVisibility());
        Host.idle(Host.VOICE_MS); // the volume check's sound ends
        plays = 0;
        Host.tap(book, 150, 70, 300, 400);
        // The tap makes one player and each window of voice length plus 1100 ms adds one replay: 1
        // + 1 + 1 = 3.
        Host.idle(Host.VOICE_MS + 1100);
        Host.idle(Host.VOICE_MS + 1100);
        assertEquals(3, plays);

        book.findViewById(R.id.button_stop).performClick();
        // After stop, two voice lengths pass with no new player, and the repeat button comes back.
        Host.idle(2 * Host.VOICE_MS);
        assertEquals(3, plays);
        assertEquals(View.GONE, book.findViewById(R.id.button_stop).getVisibility());
        assertEquals(View.VISIBLE, book.findViewById(R.id.imageViewRepeatOne).getVisibility());
    }

    @Test
    public void rangeRepeatLoopsFromStartToEnd() throws Exception {
        open(0);
        Host.tap(book, 150, 105, 300, 400);
        // The repeat row asks for two taps: the first sets the start sentence and the next framed
        // tap sets the end, which can be on a later page.
        menu(R.id.layout_menu_repeat);
        assertEquals("1.请点击选择复读起始语句", ((android.widget.TextView) book.findViewById(R.id.text_top)).getText().toString());
        Host.tap(book, 150, 170, 300, 400); // start: "Hi, I'm Sarah."
        Host.swipe(book, true);
        // A tap outside every frame only gives a toast; the end is still unset.
        Host.tap(book, 150, 350, 300, 400);
        assertEquals("必须点击在画框的语句哦,亲", ShadowToast.getTextOfLatestToast());
        Host.tap(book, 150, 70, 300, 400); // end: "Good morning." on page 3
        assertEquals("开始复读（在设置的语句之间反复）", ShadowToast.getTextOfLatestToast());

        // 14000 ms covers the start, the end and the loop back to the start.
        List<String> heard = hear(14000);
        assertEquals("Hi, I'm Sarah.", heard.get(0));
        assertEquals("Good morning.", heard.get(1));
        assertEquals("Hi, I'm Sarah.", heard.get(2));
        // toasts() is used because later toasts replace the latest one; the loop count toast may
        // already be gone.
        assertTrue(toasts().contains("复读 第2次"));
    }

    @Test
    public void unitRepeatPlaysTheUnitAndLoops() throws Exception {
        open(0);
        Host.tap(book, 150, 105, 300, 400);
        Host.swipe(book, true); // page 3 is in unit 1, pages 2 to 5
        // Repeat-unit plays the unit of the page shown, from its first sentence, and loops.
        menu(R.id.layout_menu_repeat_unit);
        assertEquals("开始本单元复读", ShadowToast.getTextOfLatestToast());
        List<String> heard = hear(40000);
        // The fourth sentence's m_strEn is a run of @{...} groups and is recorded as it stands;
        // the eighth entry is the first sentence again, showing the loop.
        assertEquals(java.util.Arrays.asList("Hello! I'm Mike.", "Hi, I'm Sarah.", "Good morning.",
                "@{320,140,260,60}>@{320,240,260,60}>", "What's your name?", "My name's John.", "Goodbye!",
                "Hello! I'm Mike."), heard.subList(0, 8));
        assertTrue(toasts().contains("复读 第2次"));
    }

    @Test
    public void unitRepeatRunsFromTheUnitsFirstSentenceToItsLast() throws Exception {
        open(0);
        // a unit that opens on the contents page, which has no sentence to read, and ends on page 4
        act.m_bookCurrent.m_dirItems.get(0).nPageBegin = 1;
        act.m_bookCurrent.m_dirItems.get(0).nPageEnd = 4;
        Host.tap(book, 150, 105, 300, 400);
        menu(R.id.layout_menu_repeat_unit);
        List<String> heard = hear(30000);
        assertEquals(java.util.Arrays.asList("Hello! I'm Mike.", "Hi, I'm Sarah.", "Good morning.",
                "@{320,140,260,60}>@{320,240,260,60}>", "What's your name?", "My name's John.",
                "Hello! I'm Mike."), heard.subList(0, 7));
    }

    @Test
    public void twoPageSpreadsRepeatAndReadOnThroughTheSpreadShown() throws Exception {
        act = Host.launchWithBook(true, 0);
        // This must be set before openBook, so the reader lays the book out in two-page spreads.
        MainActivity.s_bOnePage = false; // as Books.json's "support2page": 1 sets it
        book = Host.openBook(act);
        Host.swipe(book, true);
        Host.swipe(book, true);
        // In spread mode, two swipes forward from the contents land on page 2.
        assertEquals(2, book.m_nLastPage);
        menu(R.id.layout_menu_repeat_unit);
        assertEquals("What's your name?", hear(3000).get(0));
        // Stops the unit repeat so continuous reading can be picked next.
        book.findViewById(R.id.button_stop).performClick();

        Host.swipe(book, true);
        Host.swipe(book, true); // five songs on the left, none on the right
        menu(R.id.layout_menu_continue);
        List<String> heard = hear(25000);
        // The first song is already playing when hear starts, so 4 changes cover all five songs.
        // Reading then stays on the last song and does not go on to the empty right-hand page.
        assertEquals(4, heard.size());
        assertEquals("sing@8@4@Goodbye Song@再见歌", bookPage.s_playingSentence.m_strEnTTS);
    }

    @Test
    public void continuousReadingGoesOnAcrossPagesUntilStop() throws Exception {
        open(0);
        Host.tap(book, 150, 105, 300, 400);
        // Continuous reading starts at once on page 2's first sentence.
        menu(R.id.layout_menu_continue);
        assertEquals("开始连读（直到本书结束）", ShadowToast.getTextOfLatestToast());
        assertEquals("Hello! I'm Mike.", bookPage.s_playingSentence.m_strEn);
        List<String> heard = hear(8500); // into the pause after the third sentence
        assertEquals(java.util.Arrays.asList("Hi, I'm Sarah.", "Good morning."), heard);
        // Reading turned to page 3 by itself.
        assertEquals(3, book.m_nLastPage);
        // Turning pages by hand is refused while reading goes on.
        Host.swipe(book, true);
        assertEquals("先停止才能翻页喔,亲", ShadowToast.getTextOfLatestToast());
        assertEquals(3, book.m_nLastPage);

        // Stop returns the mode to normal, and no sentence plays in the next 10 s.
        book.findViewById(R.id.button_stop).performClick();
        Host.idle();
        assertEquals(dlgBook.M_Mode_Normal, dlgBook.s_eMode);
        assertTrue(hear(10000).isEmpty());
        assertEquals(3, book.m_nLastPage);

        // Continuous reading starts again from the page shown.
        menu(R.id.layout_menu_continue);
        Host.idle(Host.VOICE_MS + 500); // into the pause after the next sentence
        // Destroying the activity during a pause closes the reader, and the pending pause must not
        // start another sentence.
        Host.s_controller.pause().stop().destroy();
        assertFalse(book.isShowing());
        assertTrue(hear(10000).isEmpty());
    }

    @Test
    public void encryptedBookShowsItsPagesAndPlaysItsVoices() throws Exception {
        // Book 1's page images and voices are encrypted.
        open(1);
        // Page images are decoded to their real width of 300.
        assertEquals(300, book.m_book.m_Pages[0].m_nImgWidth);
        Host.tap(book, 150, 105, 300, 400);
        assertEquals(2, book.m_nLastPage);
        assertEquals(300, book.m_book.m_Pages[1].m_nImgWidth);
        Host.tap(book, 150, 70, 300, 400);
        // m_strDecFile names a decoded file on disk; its first two bytes are checked against the
        // start of an MP3 frame header.
        byte[] voice = Files.readAllBytes(new File(MainActivity.s_player.m_strDecFile).toPath());
        assertEquals((byte) 0xFF, voice[0]);
        assertEquals((byte) 0xFB, voice[1]);
        Host.swipe(book, true);
        Host.swipe(book, true); // past the last page: back to the contents
        assertEquals(1, book.m_nLastPage);
    }

    @Test
    public void lowVolumeWarnsWhenABookOpens() throws Exception {
        Host.launchWithBook(true, 0);
        AudioManager am = (AudioManager) MainActivity.s_this.getSystemService(Context.AUDIO_SERVICE);
        // At full media volume no low-volume warning is shown.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        book = Host.openBook(MainActivity.s_this);
        assertNotEquals("音量太小哦，把 媒体 音量调大一点吧！", ShadowToast.getTextOfLatestToast());
        book.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // At volume 1, opening the book warns and plays the volume check's share/null1.mp3.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        Host.openBook(MainActivity.s_this);
        assertEquals("音量太小哦，把 媒体 音量调大一点吧！", ShadowToast.getTextOfLatestToast());
        assertEquals("share/null1.mp3", MainActivity.s_player.m_strDecFile);
    }

    /**
     * Collects the text of every toast shown so far, in order, from each toast's message view. A
     * toast with no view would throw, so this depends on ShadowTextToast.makeText giving each text
     * toast one.
     */
    static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (android.widget.Toast t : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts())
            texts.add(((android.widget.TextView) t.getView().findViewById(android.R.id.message)).getText().toString());
        return texts;
    }
}
