package com.zenbenor.primaryenglish;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertFalse(act.m_dlgBookShelf.isShowing());
        assertEquals("三年级上册", ((TextView) act.findViewById(R.id.textView_title)).getText().toString());
        assertEquals(0, UserManager.s_nBookCurrentIndex);
    }
}
