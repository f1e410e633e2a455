/*
 * Holds the tappable sentence areas of one book page or two-page spread, split into left and right
 * arrays, and turns taps, step-by-step playback and drawing requests into actions on them. Each
 * sentence rectangle is stored in image coordinates and mapped to the book view by util.rect2Real,
 * using the image size and the view size that OnClickSentence, GetClickedSentence and
 * RequestDrawAll refresh first. PlaySentence stops any current audio, then plays an mp3 or speaks
 * the text, and records this page in s_current and the sentence in s_playingSentence.
 * MaybeSyncPlay then starts a shared handler loop that calls ShowText every 500 ms to highlight
 * the text segment near the player position. PlayOneByOne walks the m_nContinueL and m_nContinueR
 * cursors, which GotoRepeatStart can reposition.
 */
package com.zenbenor.primaryenglish;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class bookPage {

    /**
     * Page whose sentence was last started by PlaySentence; the handler loop calls ShowText on it
     * and only reschedules itself while it is non-null.
     */
    static public bookPage s_current = null;

    public String m_strImageFile = "";
    public String m_strImgFileR = "";
    public String m_strImgFileL = "";
    /**
     * Size of the source page image that sentence rectangles are expressed in, passed to
     * util.rect2Real together with the shown size.
     */
    public int m_nImgHeight = 0;
    public int m_nImgWidth = 0;
    /**
     * On-screen size of the book view, copied from m_ivBook before hit testing and in
     * RequestDrawAll; ShowText reuses whatever was stored last.
     */
    public int m_nShowHeight = 0;
    public int m_nShowWidth = 0;
    /**
     * Parity picks the half: even indexes use the left array and left-half mapping, odd ones the
     * right; set by OnClickSentence and GetClickedSentence.
     */
    public int m_nPageIndex = 0;
    public int m_nContinueL = 0;//连续播放到左页，的位置：哪一句
    /**
     * Index of the next right-half sentence for PlayOneByOne, the counterpart of m_nContinueL.
     */
    public int m_nContinueR = 0;

    public SentenceItem[] m_sentenceItems_left;
    public SentenceItem[] m_sentenceItems_right;

    /**
     * Fills both arrays with new SentenceItem objects, so entries are never null; the first page
     * built creates the shared handler and later pages reuse it.
     */
    public bookPage(int nItemLeftNum, int nItemRightNum) {
        m_sentenceItems_left = new SentenceItem[nItemLeftNum];
        for (int i = 0; i < nItemLeftNum; i++) {
            m_sentenceItems_left[i] = new SentenceItem();
        }
        m_sentenceItems_right = new SentenceItem[nItemRightNum];
        for (int i = 0; i < nItemRightNum; i++) {
            m_sentenceItems_right[i] = new SentenceItem();
        }

        if (s_handler == null) {
            s_handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1: {
                            // Dropping queued ticks before posting the next one collapses any
                            // duplicate ticks, such as one posted again by MaybeSyncPlay, into a
                            // single follow-up 500 ms later.
                            s_handler.removeMessages(msg.what);
                            if (s_current != null) {
                                s_current.ShowText();
                                // The loop keeps going until OnPlayVoiceComplete removes the
                                // pending message.
                                s_handler.sendEmptyMessageDelayed(1, 500);
                            }
                        }
                        break;
                    }
                }
            };
        }
    }

    public static SentenceItem s_playingSentence = null;
    /**
     * Finds sync entries whose timestamp lies strictly within 300 of the player position; at
     * position 2000 the window is 1700 to 2300, so a timestamp of 1800 matches and 2300 does not.
     * The counter n keeps the entry's index, which selects the matching rectangle in
     * m_lstSyncRect; with no rectangle at that index only the text is drawn. If several entries
     * fall in the window, each is drawn in turn and the last one's text stays in m_strCurrentText.
     */
    public void ShowText() {
        if (s_playingSentence != null) {
            int currentTime = MainActivity.s_player.GetPlayPos();
            // A position below 1 returns without drawing anything.
            if (currentTime<1){
                return;
            }
            int n = 0;
            for (SentenceItem.SyncTextAndMP3 sync : s_playingSentence.m_lstSync) {
                int nBegin = currentTime - 300;
                int nEnd = currentTime + 300;
                if (sync.timestamp > nBegin
                        && sync.timestamp < nEnd) {
                    s_playingSentence.m_strCurrentText = sync.strText;
                    Rect rc;
                    if (s_playingSentence.m_lstSyncRect != null
                            && s_playingSentence.m_lstSyncRect.size() > n) {
                        rc = s_playingSentence.m_lstSyncRect.get(n);
                        if (m_nPageIndex % 2 == 0) {
                            //偶数页左页
                            rc = util.rect2Real(rc, true, m_nImgHeight, m_nImgWidth, m_nShowHeight, m_nShowWidth);
                        } else {
                            rc = util.rect2Real(rc, false, m_nImgHeight, m_nImgWidth, m_nShowHeight, m_nShowWidth);
                        }

                        MainActivity.s_this.m_dlgBook.m_ivBook.RequestDrawAll(rc, s_playingSentence.m_strCurrentText);
                    }else {

                        MainActivity.s_this.m_dlgBook.m_ivBook.RequestDrawText(s_playingSentence.m_strCurrentText);
                    }
                }
                ++n;
            }
        }
    }

    /**
     * Stops whatever is playing, then either passes the sentence to the player dialog or plays it
     * here, and only the path that plays here sets s_current and may start the highlight loop.
     */
    public void PlaySentence(SentenceItem sentenceItem) {
        PlayCancel();
        s_playingSentence = sentenceItem;

        // In normal mode a TTS string holding "sing@" is a reference split on "@": "sing@24@3"
        // gives page 24 and sentence 3, and a fourth field is read into strForMore. Both number
        // fields must be integers, because Integer.parseInt throws otherwise.
        if (dlgBook.s_eMode==dlgBook.M_Mode_Normal){
            //判断，取到的是不是自定义的mp3
            if (sentenceItem.m_strEnTTS.contains("sing@")){
                String[] strs = sentenceItem.m_strEnTTS.split("@");
                if (strs.length>=3){
                    int nPageIndex=Integer.parseInt(strs[1]);
                    int nSentenceIndex=Integer.parseInt(strs[2]);
                    String strForMore=null;
                    if (strs.length>=4){
                        strForMore=strs[3];
                    }
                    // A reference to this page, or to any page up to 10, sends the sentence itself
                    // to the player dialog.
                    if ((nPageIndex == m_nPageIndex)||(nPageIndex<=10)){
                        //同一页，直接播放
                        MainActivity.s_this.m_dlgPlayer.ShowDialog();
                        MainActivity.s_this.m_dlgPlayer.Prepare(sentenceItem);
                        return;
                    }else{
                        //其他页，检测所在页的第几句，
                        bookPage page = MainActivity.s_this.m_dlgBook.m_book.m_Pages[nPageIndex / 2];
                        SentenceItem item = page.GetSpecialSentence(nPageIndex, nSentenceIndex);
                        if (item!=null) {
                            MainActivity.s_this.m_dlgPlayer.ShowDialog();
                            MainActivity.s_this.m_dlgPlayer.Prepare(item);
                            return;
                        }
                    }
                }
            }
        }

        // With no mp3 resource the text is spoken, preferring m_strEnTTS when it is longer than
        // one character and otherwise m_strEn.
        if (sentenceItem.m_resMP3File.length() < 1) {
            //使用android自带tts来读。
            if (sentenceItem.m_strEnTTS.length() > 1) {
                MainActivity.s_mTextSpeaker.speak(sentenceItem.m_strEnTTS);
            } else {
                MainActivity.s_mTextSpeaker.speak(sentenceItem.m_strEn);
            }
        } else {
            MainActivity.s_player.playVoice(sentenceItem.m_resMP3File);
        }
        // Set after playback starts so that the handler loop started by MaybeSyncPlay highlights
        // this page.
        s_current = this;
        MaybeSyncPlay(sentenceItem);
    }

    /**
     * Ends the ShowText loop by removing its pending tick; s_current is left as it is.
     */
    public static void OnPlayVoiceComplete()
    {
        s_handler.removeMessages(1);
    }

    /**
     * Does nothing until some sentence has been played; otherwise stops both the mp3 player and
     * TTS. Any exception is discarded, and if the player stop throws, the TTS stop is skipped.
     */
    public static void PlayCancel()
    {
        if (s_playingSentence==null){
            return;
        }
        try {
            MainActivity.s_player.stopPlayer();
            MainActivity.s_mTextSpeaker.getTts().stop();
        }catch (Exception e){}
    }
    /**
     * Shared by all pages; message 1 is the only one it acts on.
     */
    static public Handler s_handler = null;

    /**
     * Refreshes the shown size before mapping, because the mapped rectangle depends on the view's
     * current size; then asks the view to draw the whole sentence rectangle with its current text.
     */
    public void RequestDrawAll(SentenceItem sentenceItem)
    {
        Rect rc;
        //为了播放随之显示
        m_nShowHeight = MainActivity.s_this.m_dlgBook.m_ivBook.getHeight();
        m_nShowWidth = MainActivity.s_this.m_dlgBook.m_ivBook.getWidth();
        if (m_nPageIndex % 2 == 0) {
            //偶数页左页
            rc = util.rect2Real(sentenceItem.m_rect, true, m_nImgHeight, m_nImgWidth, m_nShowHeight, m_nShowWidth);
        } else {
            rc = util.rect2Real(sentenceItem.m_rect, false, m_nImgHeight, m_nImgWidth, m_nShowHeight, m_nShowWidth);
        }

        MainActivity.s_this.m_dlgBook.m_ivBook.RequestDrawAll(rc, sentenceItem.m_strCurrentText);
    }

    /**
     * Starts the highlight loop 100 ms after playback, and only for sentences that have sync
     * entries.
     */
    public void MaybeSyncPlay(SentenceItem sentenceItem)
    {
        if (sentenceItem.m_lstSync.size()>0){
            s_handler.sendEmptyMessageDelayed(1, 100);
        }
    }

    /**
     * Returns the page index to show next. In single-page mode an even page is hit-tested against
     * the left array and an odd page against the right. On the contents page, page 1 in
     * single-page mode or spread 0 in two-page mode, a hit reads the item's m_strCn as a page
     * number and jumps there without playing. Any other hit highlights and plays the sentence, and
     * returns the index unchanged.
     */
    public int OnClickSentence(int mTouchStartX, int mTouchStartY, int pageIndex) {
        m_nPageIndex = pageIndex;
        m_nShowHeight = MainActivity.s_this.m_dlgBook.m_ivBook.getHeight();
        m_nShowWidth = MainActivity.s_this.m_dlgBook.m_ivBook.getWidth();
        // Captured before a hit can overwrite m_nPageIndex, so a tap that misses every rectangle
        // returns the incoming index.
        int ret = m_nPageIndex;
        if (MainActivity.s_bOnePage) {
            if (m_nPageIndex % 2 == 0) {
                Rect rc;
                //偶数页左页
                for (SentenceItem sentenceItem : m_sentenceItems_left) {
                    rc = util.rect2Real(sentenceItem.m_rect, true, m_nImgHeight, m_nImgWidth, m_nShowHeight, m_nShowWidth);

                    if (util.ptInRect(mTouchStartX, mTouchStartY, rc)) {
                        if (m_nPageIndex == 1) {
                            //切换到：第几页
                            m_nPageIndex = Integer.parseInt(sentenceItem.m_strCn);
                            return m_nPageIndex;
                        }
                        RequestDrawAll(sentenceItem);
                        PlaySentence(sentenceItem);
                        return m_nPageIndex;
                    }
                }
            } else {
                Rect rc;
                //奇数页
                for (SentenceItem sentenceItem : m_sentenceItems_right) {
                    if (m_nPageIndex == 1) {
                        //一页对于book的第一页
                        rc = util.rect2Real(sentenceItem.m_rect, true, m_nImgHeight, m_nImgWidth, m_nShowHeight, m_nShowWidth);
                    } else {
                        rc = util.rect2Real(sentenceItem.m_rect, false, m_nImgHeight, m_nImgWidth, m_nShowHeight, m_nShowWidth);
                    }

                    if (util.ptInRect(mTouchStartX, mTouchStartY, rc)) {
                        if (m_nPageIndex == 1) {
                            //切换到：第几页
                            m_nPageIndex = Integer.parseInt(sentenceItem.m_strCn);
                            return m_nPageIndex;
                        }
                        RequestDrawAll(sentenceItem);
                        PlaySentence(sentenceItem);
                        return m_nPageIndex;
                    }
                }
            }
        } else {
            // In two-page mode both arrays are tested, left first, so where rectangles overlap the
            // left item wins.
            Rect rc;
            //偶数页左页
            for (SentenceItem sentenceItem : m_sentenceItems_left) {
                rc = util.rect2Real(sentenceItem.m_rect, true, m_nImgHeight, m_nImgWidth, m_nShowHeight, m_nShowWidth);
                if (util.ptInRect(mTouchStartX, mTouchStartY, rc)) {

                    if (m_nPageIndex == 0) {
                        //切换到：第几页
                        m_nPageIndex = Integer.parseInt(sentenceItem.m_strCn);
                        // The spread index is half the page number, so an m_strCn of "24" returns
                        // 12, while m_nPageIndex keeps 24.
                        return m_nPageIndex / 2;
                    }
                    RequestDrawAll(sentenceItem);
                    PlaySentence(sentenceItem);
                    return m_nPageIndex;
                }
            }
            for (SentenceItem sentenceItem : m_sentenceItems_right) {
                rc = util.rect2Real(sentenceItem.m_rect, true, m_nImgHeight, m_nImgWidth, m_nShowHeight, m_nShowWidth);
                if (util.ptInRect(mTouchStartX, mTouchStartY, rc)) {

                    if (m_nPageIndex == 0) {
                        //切换到：第几页
                        m_nPageIndex = Integer.parseInt(sentenceItem.m_strCn);
                        return m_nPageIndex / 2;
                    }
                    RequestDrawAll(sentenceItem);
                    PlaySentence(sentenceItem);
                    return m_nPageIndex;
                }
            }
        }
        return ret;
    }

    /**
     * Pages 0 and 1 give null. An even page returns the first left item, or the first right item
     * if the left array is empty; an odd page returns only the first right item; an empty array
     * gives null.
     */
    public SentenceItem GetFirstSentence(int pageIndex) {
        SentenceItem sentenceItem = null;
        if (pageIndex == 0 || pageIndex == 1) {
            return sentenceItem;
        }
        if (pageIndex % 2 == 0) {
            if (m_sentenceItems_left.length > 0) {
                sentenceItem = m_sentenceItems_left[0];
            } else if (m_sentenceItems_right.length > 0) {
                sentenceItem = m_sentenceItems_right[0];
            }
        } else {
            if (m_sentenceItems_right.length > 0) {
                sentenceItem = m_sentenceItems_right[0];
            }
        }
        return sentenceItem;
    }

    /**
     * Mirrors GetFirstSentence from the end: an odd page prefers the last right item and falls
     * back to the last left one, while an even page looks only at the left array.
     */
    public SentenceItem GetLastSentence(int pageIndex) {
        SentenceItem sentenceItem = null;
        if (pageIndex == 0 || pageIndex == 1) {
            return sentenceItem;
        }
        if (pageIndex % 2 == 1) {
            if (m_sentenceItems_right.length > 0) {
                sentenceItem = m_sentenceItems_right[m_sentenceItems_right.length - 1];
            } else if (m_sentenceItems_left.length > 0) {
                sentenceItem = m_sentenceItems_left[m_sentenceItems_left.length - 1];
            }
        } else {
            if (m_sentenceItems_left.length > 0) {
                sentenceItem = m_sentenceItems_left[m_sentenceItems_left.length - 1];
            }
        }
        return sentenceItem;
    }
    //根据indx来找句子
    public SentenceItem GetSpecialSentence(int pageIndex, int nSentenceIndex) {
        SentenceItem sentenceItem = null;
        if (pageIndex == 0 || pageIndex == 1) {
            return sentenceItem;
        }
        if (pageIndex % 2 == 0) {
            if (m_sentenceItems_left.length>nSentenceIndex) {
                sentenceItem = m_sentenceItems_left[nSentenceIndex];
            }
        } else {
            if (m_sentenceItems_right.length>nSentenceIndex) {
                sentenceItem = m_sentenceItems_right[nSentenceIndex];
            }
        }
        return sentenceItem;
    }
    //点击了哪个句子，返回该句子，不播放
    public SentenceItem GetClickedSentence(int mTouchStartX, int mTouchStartY, int pageIndex) {
        SentenceItem sentenceItem = null;
        m_nPageIndex = pageIndex;
        if (m_nPageIndex == 0 || m_nPageIndex == 1) {
            return sentenceItem;
        }

        m_nShowHeight = MainActivity.s_this.m_dlgBook.m_ivBook.getHeight();
        m_nShowWidth = MainActivity.s_this.m_dlgBook.m_ivBook.getWidth();
        if (MainActivity.s_bOnePage) {
            if (m_nPageIndex % 2 == 0) {
                Rect rc;
                //偶数页左页
                for (SentenceItem sentenceItem1 : m_sentenceItems_left) {
                    sentenceItem = sentenceItem1;
                    rc = util.rect2Real(sentenceItem.m_rect, true, m_nImgHeight, m_nImgWidth, m_nShowHeight, m_nShowWidth);

                    if (util.ptInRect(mTouchStartX, mTouchStartY, rc)) {
                        return sentenceItem;
                    }
                }
            } else {
                Rect rc;
                //奇数页
                for (SentenceItem sentenceItem1 : m_sentenceItems_right) {
                    sentenceItem = sentenceItem1;

                    rc = util.rect2Real(sentenceItem.m_rect, false, m_nImgHeight, m_nImgWidth, m_nShowHeight, m_nShowWidth);
                    if (util.ptInRect(mTouchStartX, mTouchStartY, rc)) {
                        return sentenceItem;
                    }
                }
            }
        } else {
            Rect rc;
            //偶数页左页
            for (SentenceItem sentenceItem1 : m_sentenceItems_left) {
                sentenceItem = sentenceItem1;

                rc = util.rect2Real(sentenceItem.m_rect, true, m_nImgHeight, m_nImgWidth, m_nShowHeight, m_nShowWidth);

                if (util.ptInRect(mTouchStartX, mTouchStartY, rc)) {
                    return sentenceItem;
                }
            }
            for (SentenceItem sentenceItem1 : m_sentenceItems_right) {
                sentenceItem = sentenceItem1;

                rc = util.rect2Real(sentenceItem.m_rect, true, m_nImgHeight, m_nImgWidth, m_nShowHeight, m_nShowWidth);

                if (util.ptInRect(mTouchStartX, mTouchStartY, rc)) {
                    return sentenceItem;
                }
            }
        }
        return null;
    }

    /**
     * Plays the sentence under the cursor and advances it, returning m_nPageIndex, or m_nPageIndex
     * + 1 once the page is finished. With three left items and m_nContinueL at 2, item 2 plays,
     * the cursor reaches 3, both cursors reset and the next page is returned in the same call. An
     * empty array plays nothing and moves straight to the next page.
     */
    public int PlayOneByOne() {
        int nNextPage = m_nPageIndex;
        Log.i("PlayOneByOne", "m_nPageIndex=" + m_nPageIndex);
        SentenceItem sentenceItem = null;
        if (MainActivity.s_bOnePage) {
            if (m_nPageIndex % 2 == 0) {
                if (m_sentenceItems_left.length > m_nContinueL) {
                    sentenceItem = m_sentenceItems_left[m_nContinueL];
                }
                m_nContinueL++;
                if (m_nContinueL >= m_sentenceItems_left.length) {
                    m_nContinueL = 0;
                    m_nContinueR = 0;
                    ++nNextPage;
                }
            } else {
                if (m_sentenceItems_right.length > m_nContinueR) {
                    sentenceItem = m_sentenceItems_right[m_nContinueR];
                }
                m_nContinueR++;
                if (m_nContinueR >= m_sentenceItems_right.length) {
                    m_nContinueR = 0;
                    m_nContinueL = 0;
                    ++nNextPage;
                }
            }
        } else {
            // In two-page mode the left array is used up first, and only after m_nContinueL passes
            // its end does the right array play; the page advances only when the right cursor
            // finishes.
            if (m_sentenceItems_left.length > m_nContinueL) {
                sentenceItem = m_sentenceItems_left[m_nContinueL];
                m_nContinueL++;
                // Resetting the right cursor here makes the right half start from its first
                // sentence on the next call.
                if (m_nContinueL >= m_sentenceItems_left.length) {
                    m_nContinueR = 0;
                }
            } else {
                if (m_sentenceItems_right.length > m_nContinueR) {
                    sentenceItem = m_sentenceItems_right[m_nContinueR];
                }
                m_nContinueR++;
                if (m_nContinueR >= m_sentenceItems_right.length) {
                    m_nContinueL = 0;
                    m_nContinueR = 0;
                    ++nNextPage;
                }
            }
        }
        if (sentenceItem != null) {
            RequestDrawAll(sentenceItem);
            PlaySentence(sentenceItem);
        }
        return nNextPage;
    }

    /**
     * Positions the cursors so that the next PlayOneByOne plays the item equal to sentenceItemOut
     * by ContentsEqual. In single-page mode the cursor counts the items before the match, so a
     * match at position 2 gives 2. With no match the cursor ends at the array length, and the next
     * PlayOneByOne plays nothing and advances the page.
     */
    public void GotoRepeatStart(SentenceItem sentenceItemOut) {
        m_nContinueL = 0;
        m_nContinueR = 0;
        if (MainActivity.s_bOnePage) {
            if (m_nPageIndex % 2 == 0) {
                for (SentenceItem sentenceItem : m_sentenceItems_left) {

                    if (sentenceItemOut.ContentsEqual(sentenceItem)) {
                        break;
                    }
                    m_nContinueL++;
                }
            } else {
                for (SentenceItem sentenceItem : m_sentenceItems_right) {

                    if (sentenceItemOut.ContentsEqual(sentenceItem)) {
                        break;
                    }
                    m_nContinueR++;
                }
            }
        } else {
            // A left-half match returns with the right cursor at 0. Otherwise the left cursor ends
            // past the left array so playback continues in the right half, whose cursor wraps to 0
            // if nothing there matches.
            for (SentenceItem sentenceItem : m_sentenceItems_left) {
                if (sentenceItemOut.ContentsEqual(sentenceItem)) {
                    return;
                }
                m_nContinueL++;
                if (m_nContinueL >= m_sentenceItems_left.length) {
                    m_nContinueR = 0;
                }
            }
            for (SentenceItem sentenceItem : m_sentenceItems_right) {

                if (sentenceItemOut.ContentsEqual(sentenceItem)) {
                    break;
                }
                m_nContinueR++;
                if (m_nContinueR >= m_sentenceItems_right.length) {
                    m_nContinueR = 0;
                }
            }
        }
    }

    /**
     * Draws a gray 2-pixel outline with rounded corners around every sentence rectangle of
     * positive width. The rectangles are mapped to the given nImgH by nImgW canvas instead of the
     * stored view size. In single-page mode page 1 draws its right array as a left half, and in
     * two-page mode both arrays use left-half mapping.
     */
    public void DrawAllRect(Canvas canvas, int nImgH, int nImgW) {
        Paint mPaint = new Paint();
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GRAY);
        PathEffect effect = new CornerPathEffect(16);
        mPaint.setPathEffect(effect);

        Rect rc;
        if (MainActivity.s_bOnePage) {
            //单页模式，
            if (1 == m_nPageIndex) {
                for (SentenceItem sentenceItem : m_sentenceItems_right) {
                    if (sentenceItem.m_rect.width()>0) {
                        rc = util.rect2Real(sentenceItem.m_rect, true, m_nImgHeight, m_nImgWidth, nImgH, nImgW);
                        canvas.drawRect(rc, mPaint);
                    }
                }
            } else {
                if (m_nPageIndex % 2 == 0) {

                    for (SentenceItem sentenceItem : m_sentenceItems_left) {
                        if (sentenceItem.m_rect.width()>0) {
                            rc = util.rect2Real(sentenceItem.m_rect, true, m_nImgHeight, m_nImgWidth, nImgH, nImgW);
                            canvas.drawRect(rc, mPaint);
                        }
                    }
                } else {
                    for (SentenceItem sentenceItem : m_sentenceItems_right) {
                        if (sentenceItem.m_rect.width()>0) {
                            rc = util.rect2Real(sentenceItem.m_rect, false, m_nImgHeight, m_nImgWidth, nImgH, nImgW);
                            canvas.drawRect(rc, mPaint);
                        }
                    }
                }
            }
        } else {
            //双页模式
            for (SentenceItem sentenceItem : m_sentenceItems_left) {
                if (sentenceItem.m_rect.width()>0) {
                    rc = util.rect2Real(sentenceItem.m_rect, true, m_nImgHeight, m_nImgWidth, nImgH, nImgW);
                    canvas.drawRect(rc, mPaint);
                }
            }
            for (SentenceItem sentenceItem : m_sentenceItems_right) {
                if (sentenceItem.m_rect.width()>0) {
                    rc = util.rect2Real(sentenceItem.m_rect, true, m_nImgHeight, m_nImgWidth, nImgH, nImgW);
                    canvas.drawRect(rc, mPaint);
                }
            }
        }
    }
}
