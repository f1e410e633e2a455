/*
 * Tests the first start. With no book chosen, the bookshelf opens with three books; picking one
 * closes the shelf, titles the home screen and sets UserManager.s_nBookCurrentIndex. A book
 * without pages is refused. Leaving the shelf with nothing chosen keeps the index at -1, and the
 * home rows then refuse with toasts.
 */
package com.zenbenor.primaryenglish;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartOpensShelfAndChosenBookShowsOnHome() throws Exception {
        MainActivity act = Host.launch(true);
        assertTrue(act.m_dlgBookShelf.isShowing());
        GridView grid = (GridView) act.m_dlgBookShelf.findViewById(R.id.grid_bookshelf);
        assertEquals(3, grid.getAdapter().getCount());

        Host.clickItem(act.m_dlgBookShelf, R.id.grid_bookshelf, 0);
        // A book with pages closes the shelf and becomes the current book.
        assertFalse(act.m_dlgBookShelf.isShowing());
        assertEquals("三年级上册", ((TextView) act.findViewById(R.id.textView_title)).getText().toString());
        assertEquals(0, UserManager.s_nBookCurrentIndex);
    }

    @Test
    public void bookWithoutPagesIsRefusedAndNothingChosenIsTold() throws Exception {
        MainActivity act = Host.launch(true);
        Host.clickItem(act.m_dlgBookShelf, R.id.grid_bookshelf, 2);
        assertEquals("本教材正在开发中，请选择其它教材", ShadowToast.getTextOfLatestToast());
        // The refused book leaves the shelf open for another choice.
        assertTrue(act.m_dlgBookShelf.isShowing());
        Host.click(act.m_dlgBookShelf, R.id.imageViewBack);
        assertEquals("还没有选任何教材哦，亲！", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, UserManager.s_nBookCurrentIndex);

        // With no book chosen, both study and sing are refused, each with its own toast.
        act.findViewById(R.id.button_study).performClick();
        assertEquals("你还没有选择教材呢", ShadowToast.getTextOfLatestToast());
        act.findViewById(R.id.line_sing).performClick();
        assertEquals("请先选择教材哦", ShadowToast.getTextOfLatestToast());
    }
}
