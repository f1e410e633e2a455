/*
 * Runs one Robolectric test through Host.launch, which resets the app's statics, routes HTTP to
 * the local AppServer and waits for the trial check. It then reads the static state left in
 * dlgBookShelf and UserManager and renders windows to PNG with Host.saveScreen.
 */
package com.zenbenor.primaryenglish;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: MainActivity launched by its host (Robolectric) with the app's server stand-in, as a
 * user first opens the app. Prints what the home screen shows and saves it as target/home.png
 * (and the shelf, when it opens on top, as target/shelf.png). Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity act = Host.launch(true);
        // Indexed by UserManager.s_nCheckType, so the labels follow that value from 0 to 4; any
        // other value throws ArrayIndexOutOfBoundsException.
        String[] checks = {"not done", "expired (pay prompt above page 8)", "no answer from the server", "ok", "re-check after no answer"};
        System.out.println("== home screen ==");
        System.out.println("title: " + ((TextView) act.findViewById(R.id.textView_title)).getText());
        System.out.println("books on the shelf: " + dlgBookShelf.s_books_home.size());
        for (dlgBookShelf.MyBookInfo b : dlgBookShelf.s_books_home)
            System.out.println("  - " + b.bookName + " (" + b.strImageFile + ")");
        System.out.println("chosen book: " + (act.m_bookCurrent == null ? "none" : act.m_bookCurrent.m_strBookName));
        System.out.println("shelf open: " + dlgBookShelf.s_bShowed);
        System.out.println("trial check against the server stand-in: " + checks[UserManager.s_nCheckType] + ", remaining days " + UserManager.s_nRemainDays);
        Host.saveScreen(act.getWindow().getDecorView(), new File("target/home.png"));
        System.out.println("screen saved: target/home.png");
        // The shelf is its own dialog window, so its screenshot needs that window's decor view.
        if (act.m_dlgBookShelf.isShowing()) {
            Host.saveScreen(act.m_dlgBookShelf.getWindow().getDecorView(), new File("target/shelf.png"));
            System.out.println("shelf saved: target/shelf.png");
        }
    }
}
