/*
 * Helpers shared by the Robolectric tests. prepare clears the app's static state and installs
 * shadow behaviour for media playback and microphone input. pointServer routes the app's HTTP to a
 * local AppServer or to a closed port, and launch builds MainActivity and waits for its background
 * trial check. The other helpers drive the UI with clicks and synthetic touches, then run the main
 * looper so that posted work is done before any assertion.
 */
package com.zenbenor.primaryenglish;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;

import appserver.AppServer;

/**
 * The host's part for the tests and the start: what a device and its network give the app
 * (media that plays, a microphone that delivers in real time, the app's server through the
 * stand-in), and a fresh start of the app's own statics, which Robolectric does not reset.
 */
public class Host {
    /**
     * Created once and reused by every later test in the JVM; port 0 lets it take any free port.
     */
    static AppServer s_server;
    static ActivityController<MainActivity> s_controller;
    /** How long every sound source plays. */
    static final int VOICE_MS = 3000;
    /** Bytes a second of the recorder's 16 kHz mono 16-bit microphone. */
    static final int MIC_BYTES_PER_SECOND = 32000;
    /**
     * Divides the simulated read delay: 1 is real time, and 4 delivers a 3200-byte read in 25 ms
     * instead of 100.
     */
    static volatile int s_micSpeed = 1;

    /** A fresh start of the app's statics and the host's devices. */
    static void prepare(boolean serverUp) throws Exception {
        MainActivity.m_sBooks = null;
        dlgBookShelf.s_books_home.clear();
        UserManager.s_nCheckType = UserManager.M_Check_NotDo;
        UserManager.s_bChecking = false;
        UserManager.s_nNewVerCode = 1;
        dlgBook.s_eMode = dlgBook.M_Mode_Normal;
        MyAdapter.s_eMode = MyAdapter.M_Mode_Normal;
        dlgWrite.s_eMode = dlgWrite.M_Mode_Normal;
        dlgPlayer.s_eMode = dlgPlayer.M_Mode_Normal;
        bookPage.s_playingSentence = null;
        bookPage.s_current = null;
        util.s_bDownloading = false;
        // handlers bound to the last start's views, as a new process has none
        MyAdapter.s_handler = null;
        dlgWrite.s_handler = null;
        dlgPlayer.s_handler = null;
        // RecordPlayer's player field is private, so reflection clears it; set(null, ...) works
        // because the field is static.
        Field player = RecordPlayer.class.getDeclaredField("mpMediaPlayer");
        player.setAccessible(true);
        player.set(null, null);

        // Every media source reports a duration of 3000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(VOICE_MS, 0));
        s_micSpeed = 1;
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Sleeps as long as the bytes take at 32000 bytes a second: a 3200-byte read
                    // waits 100 ms at speed 1, and never less than 1 ms.
                    Thread.sleep(Math.max(1, size * 1000L / MIC_BYTES_PER_SECOND / s_micSpeed));
                } catch (InterruptedException e) {
                    // An interrupted read returns 0, which AndroidAudioRecorder's loop takes as
                    // the end.
                    return 0;
                }
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    // A square wave of 8 samples at +3000 and 8 at -3000, low byte first;
                    // AndroidAudioRecorder.level gives it an RMS of 3000, about 69.5 dB.
                    short s = (short) (((i / 2) % 16 < 8) ? 3000 : -3000);
                    data[i] = (byte) s;
                    data[i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });

        pointServer(serverUp);
    }

    /** Points the app's server name at the stand-in, or at a port where nothing answers. */
    static void pointServer(boolean serverUp) throws Exception {
        int port;
        if (serverUp) {
            if (s_server == null)
                s_server = new AppServer(0, new File("stubs/appserver/www"));
            port = s_server.port();
        } else {
            // Binds a free port and closes it at once, so connections to it are refused.
            try (ServerSocket closed = new ServerSocket(0)) {
                port = closed.getLocalPort();
            }
        }
        // These JVM-wide proxy properties send every plain http request made through
        // HttpURLConnection to the chosen port, whatever host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Starts MainActivity as the system does and waits for its trial check to end. */
    static MainActivity launch(boolean serverUp) throws Exception {
        prepare(serverUp);
        // setup takes the activity through create, start, resume and visible.
        s_controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity act = s_controller.get();
        waitForCheck();
        idle();
        return act;
    }

    static void waitForCheck() throws InterruptedException {
        // Done when no check is running and a result other than M_Check_NotDo is set.
        waitFor(() -> !UserManager.s_bChecking && UserManager.s_nCheckType != UserManager.M_Check_NotDo);
    }

    /** Waits, up to 10 s, for what a background thread of the app does. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 400 polls of 25 ms make the 10 s limit; on timeout it returns quietly, and the caller's
        // assertions report the state.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++)
            Thread.sleep(25);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static void idle(long ms) {
        // Runs the main-looper tasks that fall due within the next ms, advancing the clock.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dlg, int id) {
        dlg.findViewById(id).performClick();
        idle();
    }

    static void clickItem(Dialog dlg, int gridId, int position) {
        AdapterView<?> grid = (AdapterView<?>) dlg.findViewById(gridId);
        // The item view comes straight from the adapter, so the grid need not have laid out that
        // child.
        View item = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(item, position, 0);
        idle();
    }

    /** Chooses a book on the shelf that the first start opens. */
    static MainActivity launchWithBook(boolean serverUp, int book) throws Exception {
        MainActivity act = launch(serverUp);
        clickItem(act.m_dlgBookShelf, R.id.grid_bookshelf, book);
        return act;
    }

    /** Opens the chosen book with the home study button: the contents page shows. */
    static dlgBook openBook(MainActivity act) {
        act.findViewById(R.id.button_study).performClick();
        idle();
        return act.m_dlgBook;
    }

    /** A row of the book's menu, opened with its plus icon. */
    static void bookMenu(MainActivity act, dlgBook book, int row) {
        book.findViewById(R.id.imageViewPlus).performClick();
        idle();
        click(act.m_dlgMenuBook, row);
    }

    /** A tap on the page view at a point of the page image (w x h), as the reader sees it. */
    static void tap(dlgBook book, int x, int y, int w, int h) {
        View v = book.m_ivBook;
        // Scales image coordinates to the view: (150, 185) on a 300 x 400 image, in a 600 x 800
        // view, lands at (300, 370).
        touch(v, MotionEvent.ACTION_DOWN, x * v.getWidth() / (float) w, y * v.getHeight() / (float) h);
        touch(v, MotionEvent.ACTION_UP, x * v.getWidth() / (float) w, y * v.getHeight() / (float) h);
        idle();
    }

    /** A swipe to the left turns to the next page, to the right to the previous one. */
    static void swipe(dlgBook book, boolean next) {
        View v = book.m_ivBook;
        // Runs from 80% to 20% of the width for the next page, mirrored for the previous one, with
        // a move event halfway between down and up.
        float from = next ? v.getWidth() * 0.8f : v.getWidth() * 0.2f;
        float to = next ? v.getWidth() * 0.2f : v.getWidth() * 0.8f;
        touch(v, MotionEvent.ACTION_DOWN, from, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_MOVE, (from + to) / 2, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_UP, to, v.getHeight() / 2f);
        idle();
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; the event is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void saveScreen(View view, File file) throws Exception {
        // The view needs a non-zero size, or createBitmap throws.
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
