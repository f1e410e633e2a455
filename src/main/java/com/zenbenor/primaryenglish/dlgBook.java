/*
 * Shows a book in a full-screen dialog, one page or one two-page spread at a time, and plays its
 * sentences in several ways: play on tap, repeat one sentence, read on to the end of the book, and
 * loop a chosen range or a whole unit. The static field s_eMode holds the current mode, and the
 * mode constants double as message codes for the shared static Handler. When a sentence finishes,
 * OnTTSComplete or OnPlayVoiceComplete posts the current mode's code one second later; the handler
 * calls OnHandler, which turns the page if needed and then calls ContinueRead or RepeatRead to
 * play the next sentence, which closes the loop. Every page change goes through GoToPage, which
 * asks CanUse for permission, normalizes the index, loads the image and updates m_nLastPage.
 * InitBook must supply a book before ShowDialog, because GoToPage reads m_book.
 */
package com.zenbenor.primaryenglish;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Implements OnTouchListener so that touches on the page image arrive in onTouch, where swipes
 * turn pages and taps pick or play sentences, depending on the mode.
 */
public class dlgBook extends AlertDialog implements View.OnTouchListener
{

    /**
     * Inflated once in the first constructor, and only installed as the dialog's content in
     * onCreate.
     */
    private View m_rootView;
    /**
     * The most recently constructed instance; the static handler and the static completion
     * callbacks act on it, so constructing a second dialog redirects them.
     */
    static dlgBook    s_this;
	private ImageView m_ivBack;
	private TextView midTitle;
    /**
     * Prompt line used while a repeat range is being chosen; it is hidden at construction and
     * whenever a mode starts playing.
     */
    TextView m_tvTopMsg;
    ImageView       m_ivMuLu;
    ImageView       m_ivRepeatOne;
    ImageView       m_ivPlus;
    /**
     * Visible only while a playback mode runs; OnClickStop hides it again and shows the list,
     * repeat-one and plus icons that each mode hides.
     */
    Button      m_btStop;
    MyImageView m_ivBook;

    LinearLayout m_layout_top_contents;
    LinearLayout m_layout_top_nav;

    /**
     * Created only by the first constructor that finds it null, then shared by every instance;
     * each message's what value is a mode constant or M_HandlerOtherThing.
     */
    public  static Handler s_handler;

    public static Activity s_Activity;

    /**
     * Set true by ShowDialog and cleared by onStop, except when the dialog was closed through
     * MyDismiss.
     */
    public static boolean   s_bShowing = false;
    /**
     * Set in onStart and cleared in onStop under the same MyDismiss rule as s_bShowing.
     */
    public static boolean   s_bShowed = false;

    /**
     * Set only by MyDismiss for the dismissal in progress; onStop reads it and then resets it to
     * false.
     */
    public static boolean  s_bMyDismiss = false;

    public jsonBooks.CBook m_book;

    private GestureDetector m_gd;

    /**
     * Reset to 1 when a range or unit repeat is set up and raised when the loop wraps; RepeatStart
     * shows it only once it is above 1.
     */
    int m_nRepeatCount = 0;

    /**
     * Mode values are also Handler message codes: handleMessage passes msg.what to OnHandler, and
     * OnClickStop removes the messages whose code equals the current mode.
     */
    public static final int M_Mode_Normal    = 0;
    public static final int M_Mode_RepeatOne = 1;
    public static final int M_Mode_Continue  = 2;
    public static final int M_Mode_RepeatStep1          = 3;
    public static final int M_Mode_RepeatStep2          = 4;
    public static final int M_Mode_Repeat               = 5;
    public static final int M_Mode_Repeat_Start         = 6;
    public static final int M_Mode_Repeat_unit          = 7;
    public static final int M_Mode_Write                = 8;
    /**
     * A message code kept apart from the mode values; the handler treats it as a request to hide
     * the status bar again.
     */
    public static final int M_HandlerOtherThing         = 108;

    /**
     * In one-page mode this is a single page number, and the bookPage holding it is m_Pages[n/2];
     * in two-page mode it is the spread index itself.
     */
    public int m_nLastPage = 0;
    /**
     * The page reported by the last PlayOneByOne call; OnHandler turns to it first when
     * m_bNeedToNextPage is set.
     */
    public int m_nNextPage = 0;
	
	/**
	 * Bounds of a range repeat, set either by the two taps in RepeatStep1 and RepeatStep2 or by
	 * OnRepeatUnit; RepeatRead wraps back to the start once playback reaches the end.
	 */
	public int m_nStartPage = 0;
	public int m_nEndPage = 0;
    public boolean m_bNeedToNextPage = false;
	
	public SentenceItem m_startSentence;
	public SentenceItem m_endSentence;

    /**
     * Static, so the static completion callbacks can read it; ShowDialog resets it to
     * M_Mode_Normal every time it runs.
     */
    public static int s_eMode = M_Mode_Normal;
    /**
     * The down position is kept for the tap hit test in onTouch; the up position is used only to
     * measure the horizontal swipe distance.
     */
    double m_TouchDownX = 0;
    double m_TouchDownY = 0;
    double m_TouchUpX = 0;
    double m_TouchUpY = 0;


    public QuestionDialogInterface mListener;
    public interface QuestionDialogInterface
    {
        void onItemClick(int nItem);
        void dismisss();
    }

    // 自定义的对话框布局
    public dlgBook(Context context)
    {
        // The context is cast to Activity a few lines below, so this constructor needs an
        // Activity; it wires every button and the page view, and it creates s_handler only if none
        // exists yet.
        super(context,R.style.MyDialog);
        // Registered before anything else so that the static handler and callbacks reach this
        // instance.
        dlgBook.s_this = this;
		s_Activity=(Activity) context;
        // The feature request has to come before setContentView, which runs later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_rootView=LayoutInflater.from(context).inflate(R.layout.dlgbook_layout, null, false);

        m_layout_top_contents = m_rootView.findViewById(R.id.layout_top_contents);
        m_layout_top_nav = m_rootView.findViewById(R.id.layout_top_navigation);
		
		midTitle=m_rootView.findViewById(R.id.midTitle);
        m_ivBack = m_rootView.findViewById(R.id.imageViewBack);
        m_ivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                OnBack();
            }
        });

        m_tvTopMsg = m_rootView.findViewById(R.id.text_top);
        m_tvTopMsg.setVisibility(View.GONE);

        m_ivMuLu = m_rootView.findViewById(R.id.imageViewList);
        m_ivMuLu.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The contents page is page 1 in one-page mode and spread 0 otherwise; OnShowDir
                // is also called directly, so the header switches even when GoToPage returns false
                // before reaching its own OnShowDir.
                if (MainActivity.s_bOnePage)
                {
                    GoToPage(1);
                } else
                {
                    GoToPage(0);
                }

                OnShowDir();
            }
        });
        m_ivRepeatOne = m_rootView.findViewById(R.id.imageViewRepeatOne);
        m_ivRepeatOne.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Repeat-one can start only from Normal; any other mode logs and changes nothing.
                // If a sentence is already playing it is replayed at once; otherwise a later tap
                // in onTouch chooses the sentence. After that, each completion callback posts
                // M_Mode_RepeatOne to replay it one second later.
                switch( s_eMode )
                {
                    case M_Mode_Normal:
                        s_eMode = M_Mode_RepeatOne;
                        m_btStop.setVisibility(View.VISIBLE);
                        m_ivMuLu.setVisibility(View.GONE);
                        m_ivRepeatOne.setVisibility(View.GONE);
                        m_ivPlus.setVisibility(View.GONE);
                        m_tvTopMsg.setVisibility(View.GONE);
                        if (bookPage.s_playingSentence != null )
                        {
                            util.ShowToastCenter("单句复读", Toast.LENGTH_SHORT);
                            GetPage(m_nLastPage).PlaySentence(bookPage.s_playingSentence);
                        }
                        else
                        {
                            util.ShowToastCenter("点到那句复读那句哦,亲", Toast.LENGTH_LONG);
                        }
                        break;
                    case M_Mode_RepeatOne:
                        Log.i("m_ivRepeatOne", "M_Mode_RepeatOne 不应该!");
                        break;
                    case M_Mode_Continue:
                        Log.i("m_ivRepeatOne", "M_Mode_Continue 不应该!");
                        break;
                    case M_Mode_RepeatStep1:
                        Log.i("m_ivRepeatOne", "M_Mode_RepeatStep1 不应该!");
                        break;
                    case M_Mode_RepeatStep2:
                        Log.i("m_ivRepeatOne", "M_Mode_RepeatStep2 不应该!");
                        break;
                    case M_Mode_Repeat:
                        Log.i("m_ivRepeatOne", "M_Mode_Repeat 不应该!");
                        break;
                    default:
                        break;
                }
            }
        });
        m_ivPlus = m_rootView.findViewById(R.id.imageViewPlus);
        m_ivPlus.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                MainActivity.s_this.m_dlgMenuBook.ShowDialog();
            }
        });

        m_btStop = m_rootView.findViewById(R.id.button_stop);
        m_btStop.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                OnClickStop();
            }
        });

        m_ivBook = m_rootView.findViewById(R.id.imageView_Page);
        // Touches on the page image go to this dialog's onTouch.
        m_ivBook.setOnTouchListener(this);
        m_gd =new GestureDetector(s_Activity, new GestureDetector.OnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e)
            {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {

                if( e1.getX() - e2.getX() > 100 )
                {
                    //swipe L
                }

                if(e2.getX()-e1.getX()>100)
                {
                    //swipe R
                }
                return false;
            }

        });
        // Created only once; later dialogs reuse it, and because it dispatches through s_this it
        // always works on the latest instance. A Handler built with no argument binds to the
        // Looper of the constructing thread.
        if( s_handler == null )
        {
            s_handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    // M_HandlerOtherThing re-hides the status bar instead of running a mode step.
                    if( M_HandlerOtherThing == msg.what )
                    {
                        s_handler.removeMessages ( msg.what );
                        s_this.setFullScreenHideBar();
                        return;
                    }
                    s_this.OnHandler(msg.what);
                }
            };
        }

    }

    /**
     * Only passes the theme on; none of the views, listeners or the handler that the other
     * constructor sets up are created here.
     */
    public dlgBook(Context context, int theme)
    {
        super(context, theme);
    }

    /**
     * Sets up a repeat of the whole unit that contains the current page. The unit is the first
     * m_dirItems entry whose page span includes m_nLastPage; if no entry matches, the range is
     * just the current page. For a unit spanning pages 10 to 13, viewed on page 11, the start is
     * the first sentence of page 10 (or of the first later page that has one) and the end is the
     * last sentence of page 13. Like the other entry points, it acts only in Normal mode.
     */
    public void OnRepeatUnit()
    {
        m_nRepeatCount = 1;

        int  nStartPage = m_nLastPage;
        int  nEndPage = m_nLastPage;
        switch (s_eMode) {
            case M_Mode_Normal:
                for (MyDirInfo dirItem : MainActivity.s_this.m_bookCurrent.m_dirItems )
                {
                    if (m_nLastPage >= dirItem.nPageBegin && m_nLastPage <= dirItem.nPageEnd )
                    {
                        if( dirItem.strName.contains("歌谣和歌曲"))
                        {
                        }
                        nStartPage = dirItem.nPageBegin;
                        nEndPage = dirItem.nPageEnd;
                        break;
                    }
                }
                bookPage page = GetPage(nStartPage);
                SentenceItem sentenceItem = page.GetFirstSentence(nStartPage);
                // A unit may open on a page with no sentence: it starts on the first later page
                // that has one.
                while( sentenceItem == null && nStartPage < nEndPage )
                {
                    nStartPage++;
                    sentenceItem = GetPage(nStartPage).GetFirstSentence(nStartPage);
                }
                if( sentenceItem != null )
                {
                    m_nStartPage = nStartPage;
                    m_startSentence = sentenceItem;
                }

                // If the end page has no sentence, the method shows a toast and leaves the mode
                // Normal with nothing posted, although the start fields may already hold the new
                // values.
                sentenceItem = GetPage(nEndPage).GetLastSentence(nEndPage);
                if( sentenceItem != null )
                {
                    m_nEndPage = nEndPage;
                    m_endSentence = sentenceItem;
                }
                else
                {
                    util.ShowToastCenter("必须点击在方框里哦,亲", Toast.LENGTH_LONG);
                    break;
                }
                // Repeat_Start is posted after 200 ms. OnHandler then switches to Repeat,
                // schedules the first Repeat step one second later and calls RepeatStart to jump
                // to m_startSentence.
                s_eMode = M_Mode_Repeat_Start;

                util.ShowToastCenter("开始本单元复读", Toast.LENGTH_SHORT);
                s_handler.sendEmptyMessageDelayed(M_Mode_Repeat_Start, 200);

                // Hides the navigation icons while the loop runs; OnClickStop restores them.
                m_ivMuLu.setVisibility(View.GONE);
                m_ivRepeatOne.setVisibility(View.GONE);
                m_ivPlus.setVisibility(View.GONE);
                m_tvTopMsg.setVisibility(View.GONE);
                m_btStop.setVisibility(View.VISIBLE);
                break;
            case M_Mode_RepeatOne:
                Log.i("m_btRepeat", "M_Mode_RepeatOne 不应该!");
                break;
            case M_Mode_Continue:
                Log.i("m_btRepeat", "M_Mode_Continue 不应该!");
                break;
            case M_Mode_RepeatStep1:
                Log.i("m_btRepeat", "M_Mode_RepeatStep1 不应该!");
                break;
            case M_Mode_RepeatStep2:
                Log.i("m_btRepeat", "M_Mode_RepeatStep2 不应该!");
                break;
            case M_Mode_Repeat:
                Log.i("m_btRepeat", "M_Mode_Repeat 不应该!");
                break;
            default:
                break;
        }
    }


    /**
     * Only enters RepeatStep1 and shows the first prompt; the range itself is picked by two taps
     * handled in onTouch, and playback begins after the second one.
     */
    public void OnRepeat()
    {
        m_nRepeatCount = 1;
        switch (s_eMode)
        {
            case M_Mode_Normal:
                s_eMode = M_Mode_RepeatStep1;
                m_ivMuLu.setVisibility(View.GONE);
                m_ivRepeatOne.setVisibility(View.GONE);
                m_ivPlus.setVisibility(View.GONE);
                // Stop stays hidden while the range is being chosen; it is shown once the end
                // sentence is tapped.
                m_btStop.setVisibility(View.GONE);
                m_tvTopMsg.setText("1.请点击选择复读起始语句");
                m_tvTopMsg.setVisibility(View.VISIBLE);
                break;
            case M_Mode_RepeatOne:
                Log.i("m_btRepeat", "M_Mode_RepeatOne 不应该!");
                break;
            case M_Mode_Continue:
                Log.i("m_btRepeat", "M_Mode_Continue 不应该!");
                break;
            case M_Mode_RepeatStep1:
                Log.i("m_btRepeat", "M_Mode_RepeatStep1 不应该!");
                break;
            case M_Mode_RepeatStep2:
                Log.i("m_btRepeat", "M_Mode_RepeatStep2 不应该!");
                break;
            case M_Mode_Repeat:
                Log.i("m_btRepeat", "M_Mode_Repeat 不应该!");
                break;
            default:
                break;
        }
    }

    /**
     * Plays the first sentence right away; each later sentence is started by the completion
     * callback through OnHandler, until GoToPage stops the mode at the end of the book.
     */
    public void OnContinue()
    {
        switch (s_eMode)
        {
            case M_Mode_Normal:
                s_eMode = M_Mode_Continue;
                m_ivMuLu.setVisibility(View.GONE);
                m_ivRepeatOne.setVisibility(View.GONE);
                m_ivPlus.setVisibility(View.GONE);
                m_tvTopMsg.setVisibility(View.GONE);
                m_btStop.setVisibility(View.VISIBLE);
                util.ShowToastCenter("开始连读（直到本书结束）", Toast.LENGTH_SHORT);
                ContinueRead();
                break;
            case M_Mode_RepeatOne:
                Log.i("m_btContinue", "M_Mode_RepeatOne 不应该!");
                break;
            case M_Mode_Continue:
                Log.i("m_btContinue", "M_Mode_Continue 不应该!");
                break;
            case M_Mode_RepeatStep1:
                Log.i("m_btContinue", "M_Mode_RepeatStep1 不应该!");
                break;
            case M_Mode_RepeatStep2:
                Log.i("m_btContinue", "M_Mode_RepeatStep2 不应该!");
                break;
            case M_Mode_Repeat:
                Log.i("m_btContinue", "M_Mode_Repeat 不应该!");
                break;
            default:
                break;
        }
    }

    /**
     * Opens the test dialog for the current page's test unit; a null unit, or one with no items,
     * only shows a toast.
     */
    public void OnTest()
    {
        testUnit unit = m_book.GetTestUnit(m_nLastPage);
        if( unit == null )
        {
            util.ShowToastCenter("本页没有测试单元哦", Toast.LENGTH_LONG);
            return;
        }
        if( unit.m_testItems == null||unit.m_testItems.length < 1 )
        {
            util.ShowToastCenter("本页没有测试单元哦", Toast.LENGTH_LONG);
            return;
        }


        MainActivity.s_this.m_dlgTest.PrepareTest(unit);
        MainActivity.s_this.m_dlgTest.ShowDialog();
        util.checkVolume();
    }


    /**
     * Same flow as OnTest, but it uses the page's write unit and the write dialog.
     */
    public void OnWrite()
    {
        testUnit unit = m_book.GetWriteUnit(m_nLastPage);
        if( unit == null )
        {
            util.ShowToastCenter("本页没有听写单元哦", Toast.LENGTH_LONG);
            return;
        }
        if( unit.m_testItems == null||unit.m_testItems.length < 1 )
        {
            util.ShowToastCenter("本页没有听写单元哦", Toast.LENGTH_LONG);
            return;
        }


        MainActivity.s_this.m_dlgWrite.PrepareTest(unit);
        MainActivity.s_this.m_dlgWrite.ShowDialog();
        util.checkVolume();

    }

    /**
     * Runs one step of a mode when its delayed message arrives. Each case first removes any other
     * queued copies of its own code, so only one step runs per completion.
     */
    public void OnHandler(int nMode)
    {
        switch (nMode) {
            case    M_Mode_RepeatOne:
                s_handler.removeMessages(M_Mode_RepeatOne);
                GetPage(m_nLastPage).PlaySentence(bookPage.s_playingSentence);
                break;
            case    M_Mode_Continue:
                s_handler.removeMessages(M_Mode_Continue);
                boolean bRet0 = true;
                // A page turn flagged by the last ContinueRead happens before reading on; if
                // GoToPage refuses it, ContinueRead is skipped and this step starts nothing.
                if( m_bNeedToNextPage )
                {
                    bRet0 = s_this.GoToPage(s_this.m_nNextPage);
                    m_bNeedToNextPage = false;
                }

                if( bRet0 )
                {
                    s_this.ContinueRead();
                }
                break;
            case    M_Mode_Repeat:
                s_handler.removeMessages(M_Mode_Repeat);
                boolean bRet = true;
                if( m_bNeedToNextPage )
                {
                    // If the next page comes before the range start, playback jumps to the start
                    // page instead.
                    if( s_this.m_nNextPage < s_this.m_nStartPage )
                    {
                        bRet = s_this.GoToPage(s_this.m_nStartPage);
                    }
                    else
                    {
                        bRet = s_this.GoToPage(s_this.m_nNextPage);
                    }
                    m_bNeedToNextPage = false;
                }
                if( bRet )
                {
                    s_this.RepeatRead();
                }
                break;
            // Shared with the Repeat_Start case of the completion callbacks: whichever runs first
            // switches the mode to Repeat, so the other path then sees Repeat rather than
            // Repeat_Start.
            case    M_Mode_Repeat_Start:
                s_handler.removeMessages(M_Mode_Repeat_Start);
                s_eMode = M_Mode_Repeat;
                s_handler.sendEmptyMessageDelayed(s_eMode, 1000);
                s_this.RepeatStart();
                break;
            default:
                break;
        }
    }

    /**
     * Plays the next sentence of a range repeat and decides whether the loop wraps. PlayOneByOne
     * returns the page where playback continues; a different page sets m_bNeedToNextPage for
     * OnHandler. Reaching the end sentence on the end page, or any page beyond m_nEndPage, sends
     * m_nNextPage back to m_nStartPage and sets Repeat_Start, so the next completion callback
     * calls RepeatStart. For a range from page 4 to page 6, a return value of 7 wraps to 4 and
     * raises m_nRepeatCount to 2.
     */
    public void RepeatRead()
    {
        m_bNeedToNextPage = false;
        int nRetPage;
        if( MainActivity.s_bOnePage )
        {

            // One-page mode indexes spreads by m_nLastPage/2, just as GetPage does.
            bookPage page = m_book.m_Pages[m_nLastPage/2];
            nRetPage = page.PlayOneByOne();
        }
        else
        {

            bookPage page = m_book.m_Pages[m_nLastPage];
            nRetPage = page.PlayOneByOne();
        }

        if( nRetPage != m_nLastPage )
        {
            m_bNeedToNextPage = true;
        }
        m_nNextPage = nRetPage;


        if( m_nNextPage == m_nEndPage )
        {
            // Relies on PlayOneByOne having set bookPage.s_playingSentence; the comparison uses
            // ContentsEqual, not identity.
            if( bookPage.s_playingSentence.ContentsEqual(m_endSentence) )
            {
                // The count rises only for ranges that span more than one page, so a range within
                // a single page never shows the repeat-count toast.
                if( m_nEndPage > m_nStartPage )
                {
                    m_nRepeatCount ++;
                }
                m_nNextPage = m_nStartPage;
                s_eMode = M_Mode_Repeat_Start;
            }

        }
        else
        if( m_nNextPage > m_nEndPage )
        {
            if( m_nEndPage > m_nStartPage )
            {
                m_nRepeatCount ++;
            }
            m_nNextPage = m_nStartPage;
            s_eMode = M_Mode_Repeat_Start;
        }
    }
    /**
     * Plays the next sentence during continuous reading; m_nNextPage changes only when
     * PlayOneByOne reports another page, and OnHandler turns to that page before the next
     * sentence.
     */
    public void ContinueRead()
    {
        m_bNeedToNextPage = false;
        int nRetPage;
        if( MainActivity.s_bOnePage )
        {

            bookPage page = m_book.m_Pages[m_nLastPage/2];
            nRetPage = page.PlayOneByOne();
        }
        else
        {

            bookPage page = m_book.m_Pages[m_nLastPage];
            nRetPage = page.PlayOneByOne();
        }

        if( nRetPage != m_nLastPage )
        {
            m_bNeedToNextPage = true;
            m_nNextPage = nRetPage;
        }

    }

    /**
     * Returns to the start of the range: GoToPage moves to m_nStartPage, and the bookPage for the
     * resulting m_nLastPage is positioned at m_startSentence. If GoToPage refuses, m_nLastPage is
     * unchanged and the current page is used.
     */
    public void RepeatStart()
    {
        if( m_nRepeatCount > 1 )
        {
            util.ShowToastCenter("复读 第" + m_nRepeatCount + "次", Toast.LENGTH_SHORT);
        }
        GoToPage(m_nStartPage);
        if( MainActivity.s_bOnePage )
        {
            bookPage page = m_book.m_Pages[m_nLastPage/2];
            page.GotoRepeatStart(m_startSentence);
        }
        else
        {
            bookPage page = m_book.m_Pages[m_nLastPage];
            page.GotoRepeatStart(m_startSentence);
        }
    }

    /**
     * Decides whether page nPage may be shown, based on UserManager.s_nCheckType. Pages up to 8
     * are allowed in every case. Type 0 blocks higher pages when s_nRemainDays is below 1;
     * otherwise it allows them and starts a user check on a new day of the year. Type 1 blocks
     * higher pages; when _wndPay.m_bGoWX is set it runs a check instead of the prompt and clears
     * that flag. Type 2 blocks them with a network prompt and moves to type 4, which starts a
     * check on every call. Any other type allows every page.
     */
    boolean CanUse(int nPage)
    {
        switch( UserManager.s_nCheckType )
        {
            case 0:
            {
                // Example: page 9 with s_nRemainDays at 0 cancels playback, shows the prompt,
                // starts a check and refuses the page.
                if (nPage > 8 && UserManager.s_nRemainDays < 1)
                {
                    bookPage.PlayCancel();
                    MainActivity.s_this.PayPrompt();
                    MainActivity.s_this.m_UserManager.UserCheck("Login1");
                    return false;
                }

                final Calendar c = Calendar.getInstance();

                // Only the day-of-year number is compared with the stored check day.
                int nDayCheckLast = UserManager.s_nUserCheckDay;
                int nDayOfYear = c.get(Calendar.DAY_OF_YEAR);
                if (nDayOfYear != nDayCheckLast)
                {
                    MainActivity.s_this.m_UserManager.UserCheck("Login");
                }
                return true;
            }
            case 1:
                if (nPage > 8)
                {
                    if( MainActivity.s_this._wndPay.m_bGoWX )
                    {
                        MainActivity.s_this.m_UserManager.UserCheck("Login1");
                        MainActivity.s_this._wndPay.m_bGoWX = false;
                    }
                    else
                    {
                        bookPage.PlayCancel();
                        MainActivity.s_this.PayPrompt();
                    }
                    return false;
                }
                return true;
            case 2:
                if (nPage > 8)
                {
                    bookPage.PlayCancel();
                    MainActivity.s_this.NetFailedPrompt();
                    UserManager.s_nCheckType = 4;
                    return false;
                }
                return true;
            case 4:
            {
                MainActivity.s_this.m_UserManager.UserCheck("Login");
                if (nPage > 8)
                {
                    return false;
                }
                return true;
            }
            default:
                return true;
        }
    }
    /**
     * The bookPage that holds page nPage: in one-page mode each bookPage holds a spread, so the
     * index is nPage/2; in two-page mode nPage is already the spread index.
     */
    bookPage GetPage(int nPage)
    {
        return m_book.m_Pages[MainActivity.s_bOnePage ? nPage / 2 : nPage];
    }

    /**
     * Shows page nPage and makes it current. A refusal from CanUse, a stop at the end of
     * continuous reading, or (in one-page mode) a failed setImage returns false and leaves
     * m_nLastPage unchanged. The index is normalized first: in one-page mode, values below 1
     * become 1 and values past m_nPageTotal wrap to 1; in two-page mode, negatives become 0 and
     * values at or past the total wrap to 0.
     */
    public boolean GoToPage( int nPage )
	{

        if( !CanUse(nPage) )
        {
            return false;
        }

        if( MainActivity.s_bOnePage )
        {
            // In one-page mode, continuous reading ends when it would pass the last page; the stop
            // also resets the mode and the icons.
            if( M_Mode_Continue == s_eMode && nPage > m_book.m_nPageTotal)
            {
                OnClickStop();
                return false;
            }
			
			if (nPage < 1)
			{
				nPage = 1;
			}
            if (nPage > m_book.m_nPageTotal)
            {
                nPage = 1;
            }

            // Caps the page at the last one m_Pages can hold: with 20 spreads, anything from 40 up
            // becomes 39.
            if( nPage >= m_book.m_Pages.length*2)
            {
                nPage = m_book.m_Pages.length*2 - 1;
            }

            // A spread with no full image, only a left or right half image, is handled one page at
            // a time. With only a left image, an odd page reached going back steps to the even
            // page and shows the half image, while going forward skips to the next spread; an even
            // page shows the half image directly. Example: going back from 7 to 5 lands on 4 with
            // bSpecialImage set. With only a right image, an even page reached going forward steps
            // to the odd page, and an odd page shows the half image directly.
            bookPage pageTemp = m_book.m_Pages[nPage/2];
            if( pageTemp != null )
            {
                boolean bSpecialImage = false;
                if( pageTemp.m_strImageFile.length()<1 )
                {
                    if( pageTemp.m_strImgFileL.length()>1 )
                    {
                        if (nPage % 2 == 1) {
                            if (m_nLastPage > nPage) {
                                nPage--;
                                bSpecialImage = true;
                            } else {
                                nPage++;
                            }
                        } else {
                            bSpecialImage = true;
                        }
                    }
                    else if( pageTemp.m_strImgFileR.length()>1 )
                    {
                        if (nPage % 2 == 0) {
                            if (m_nLastPage < nPage) {
                                nPage++;
                                bSpecialImage = true;
                            }
                        } else {
                            bSpecialImage = true;
                        }
                    }
                }

                // Read again, because the adjustment can move nPage onto another spread.
                bookPage page = m_book.m_Pages[nPage/2];
                if( !setImage( page, nPage,bSpecialImage) )
                {
                    return false;
                }
                page.m_nPageIndex = nPage;
                // Only a page shown in Normal mode resets these counters; during a playback mode
                // they are kept.
                if( s_eMode == M_Mode_Normal )
                {
                    page.m_nContinueL = 0;
                    page.m_nContinueR = 0;
                }
                m_ivBook.StartDrawAll(page);
            }
        }
        else
        {
            // In two-page mode, continuous reading stops when the index falls below 1; this check
            // runs before the clamping below.
            if( M_Mode_Continue == s_eMode && nPage < 1)
            {
                OnClickStop();
                return false;
            }
			
			if( nPage < 0 )
			{
				nPage = 0;
			}

            if (nPage >= m_book.m_nPageTotal )
            {
                nPage = 0;
            }

            bookPage page = m_book.m_Pages[nPage];
            if( page != null )
            {
                // The result of setImage is not checked here, so the page becomes current even if
                // its image did not load.
                setImage( page, nPage,false);
                page.m_nPageIndex = nPage;
                if( s_eMode == M_Mode_Normal )
                {
                    page.m_nContinueL = 0;
                    page.m_nContinueR = 0;
                }
                m_ivBook.StartDrawAll(page);
            }
        }

        // Pages 0 and 1 show the title header with navigation; every other page shows the contents
        // header.
        if( nPage == 1 || nPage == 0 )
        {
            OnShowDir();
        }
        else
        {
            OnShowContents();
        }
        m_nLastPage = nPage;
        return true;
	}
	
	/**
	 * Called for a leftward swipe; moves forward one page.
	 */
	public void OnTouchR2L()
	{
        GoToPage(m_nLastPage + 1);
	}
	
	/**
	 * Called for a rightward swipe; moves back one page.
	 */
	public void OnTouchL2R()
	{
        GoToPage(m_nLastPage - 1);
	}

    /**
     * Loads a two-page spread image. In one-page mode it keeps only one half, the left half for an
     * even page and the right half for an odd one, and records half the width. Example: a
     * 2000×1400 image on page 7 is cropped from x 1000 with width 1000, and m_nImgWidth becomes
     * 1000. Any exception is caught, which leaves the previous image on screen.
     */
    public void setImage_dualPage(bookPage page, int nPage)
    {
        try
        {
            InputStream ims;
            ims = util.decImage(MainActivity.s_this, page.m_strImageFile);
            BitmapDrawable drawable = (BitmapDrawable) Drawable.createFromStream(ims, null);
            if( MainActivity.s_bOnePage )
            {
                int nW = drawable.getBitmap().getWidth();
                int nH = drawable.getBitmap().getHeight();
                page.m_nImgHeight = nH;
                page.m_nImgWidth = nW/2;
                Bitmap bmp;
                if( (nPage%2) == 0 )
                {
                    bmp = Bitmap.createBitmap(drawable.getBitmap(), 0, 0, nW/2, nH);
                    m_ivBook.setImageBitmap(bmp);
                }
                else
                {
                    bmp = Bitmap.createBitmap(drawable.getBitmap(), nW/2, 0, nW/2, nH);
                    m_ivBook.setImageBitmap(bmp);
                }
            }
            else
            {
                m_ivBook.setImageDrawable(drawable);
            }
        }
        catch (Exception ex)
        {
            String strError;
            strError = ex.toString();
        }
    }

    /**
     * Tests whether an asset exists by opening and closing it; any IOException, not only a missing
     * file, yields false.
     */
    public boolean AssetsFileExist(String  strFile)
    {
        AssetManager _am = s_Activity.getAssets();
        boolean bRet = true;
        try
        {
            _am.open(strFile).close();
        } catch (IOException e)
        {
            e.printStackTrace();
            bRet = false;
        }
        return bRet;
    }
    /**
     * Loads the image for nPage and returns false when it cannot be shown. A separate half image
     * is used when the book has single-page images, for page 1, or when GoToPage flagged a
     * half-image spread: the left file for even pages and the right file for odd ones. A name
     * containing "http:" must already be downloaded; otherwise the file comes through
     * util.decImage. All other pages go to setImage_dualPage, and that path always returns true.
     */
    public boolean setImage(bookPage page, int nPage, boolean bSpecialImage)
    {
        boolean bRet = true;
        if ( m_book.m_bSinglePageImage || nPage == 1||bSpecialImage )
        {
            try
            {
                String strImageFile;
                if( (nPage%2) == 0 )
                {
                    strImageFile = page.m_strImgFileL;
                }
                else
                {
                    strImageFile = page.m_strImgFileR;
                }
                InputStream ims;
                if (strImageFile.contains("http:"))
                {
                    String strFileOK = util.GetDownloadedFile(strImageFile);
                    if (strFileOK.length() <= 1)//没下载好不让进
                    {
                        return false;
                    }

                    ims = util.decDownloadImage(strFileOK);

                } else
                {
                    ims = util.decImage(MainActivity.s_this, strImageFile);
                }

                if (ims == null)
                {
                    bRet = false;
                } else
                {
                    BitmapDrawable drawable = (BitmapDrawable) Drawable.createFromStream(ims, null);
                    int nW = drawable.getBitmap().getWidth();
                    int nH = drawable.getBitmap().getHeight();
                    // The full decoded size is recorded here, unlike the halved width on the
                    // spread path.
                    page.m_nImgWidth = nW;
                    page.m_nImgHeight = nH;

                    m_ivBook.setImageDrawable(drawable);
                }
            } catch (Exception ex)
            {
                // A failed decode is refused like a missing image, so the page does not change.
                String strError;
                strError = ex.toString();
                bRet = false;
            }
        }
        else
        {
            setImage_dualPage(page,nPage);
        }
        return bRet;
    }

	/**
	 * Touches on the dialog itself go to the GestureDetector, and its result is returned as the
	 * handled flag.
	 */
	@Override
 	public boolean onTouchEvent(MotionEvent event) 
 	{ 
 	//将Touch事件交给GestureDetector处理 
 	return m_gd.onTouchEvent(event); 
 	} 
	/**
	 * Stops playback first, which removes the mode's queued step, then closes the dialog and tells
	 * MainActivity.
	 */
	void OnBack()
	{
        OnClickStop();
        dlgBook.s_this.dismiss();
        MainActivity.s_this.OnBookClose();
	}

    /**
     * The minimum width asks for far more than any screen, so the root takes all the width its
     * window allows; the dialog closes on Back but not on a touch outside it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
	{  
		super.onCreate(savedInstanceState);
        m_rootView.setMinimumWidth(10000);        
		setContentView(m_rootView);
        setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

    public void setValues() 
	{

	}

    /**
     * From KitKat on, hides the status and navigation bars with sticky immersive mode; from Jelly
     * Bean, only the status bar plus the layout flags; on older versions it does nothing.
     */
    public void onHide()
    {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)//当系统版本为4.4或者4.4以上时可以使用沉浸式状态栏
        {
            getWindow().getDecorView().setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Title header: shows the book name and the navigation bar, and hides the contents bar.
     */
    public void OnShowDir()
	{
        midTitle.setText(m_book.m_strBookName);
        m_layout_top_contents.setVisibility(View.GONE);
        m_layout_top_nav.setVisibility(View.VISIBLE);
	}

    public void OnShowContents()
    {
        m_layout_top_nav.setVisibility(View.GONE);
        m_layout_top_contents.setVisibility(View.VISIBLE);
    }
	
	/**
	 * Shows the dialog only while the Activity is alive; isDestroyed needs API 17, so older
	 * versions check isFinishing alone. After show, the window is pinned to the bottom at full
	 * height with no decor padding. Any exception is swallowed, but the page is still redrawn and
	 * the mode reset afterwards.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void ShowDialog()
	{
		s_bShowing = true;
		try
		{
			setValues();

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				if( !s_Activity.isDestroyed () && !s_Activity.isFinishing() )
				{
					dlgBook.s_bMyDismiss = false;
					show();
				}
				else
				{
					Log.i("dlgBook Show","s_Activity.isFinishing()");
				}
			}
			else
			{
				if( !s_Activity.isFinishing() )
				{
					dlgBook.s_bMyDismiss = false;
					show();
				}
				else
				{
					Log.i("dlgBook Show","s_Activity.isFinishing()");
				}
			}

			Window W = getWindow();

			W.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = W.getAttributes();
			lp.x = 0;
			lp.gravity = Gravity.BOTTOM;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			W.setAttributes(lp);

            W.getDecorView().setPadding(0, 0, 0, 0);
		}
		catch(Exception e)
		{
            String strError = e.toString();
		}
        // Redraws the current page, which InitBook resets to 0.
        GoToPage(m_nLastPage);
        m_nNextPage = m_nLastPage;
        s_eMode = M_Mode_Normal;
        util.checkVolume();
        setFullScreenHideBar();
	}

    /**
     * Static, and always acts on s_this; the handler also calls it for M_HandlerOtherThing. It
     * hides the status bar and, when one exists, the action bar.
     */
    public static void setFullScreenHideBar()
    {
        View decorView = s_this.getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        ActionBar aBar = s_this.getActionBar();
        if( aBar != null )
        {
            aBar.hide();
        }
    }



    /**
     * Back runs OnBack and re-hides MainActivity's bars; the key is then still passed to the base
     * dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            OnBack();
            MainActivity.setFullScreenHideBar();
        }
        return super.onKeyDown(keyCode, event);
    }

	
	@Override
	protected void onStart()
	{
        super.onStart();
		Log.i("dlgBook:","onStart");
		s_bShowed = true;
	}
	
	/**
	 * Only a dismissal not made through MyDismiss clears the showing flags; in either case the
	 * flag is reset for the next close.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		if( !dlgBook.s_bMyDismiss )
		{
			Log.i("dlgBook:","Dismiss:onStop");
			s_bShowed = false;
			s_bShowing = false;
		}
        else
        {
            Log.i("dlgBook:","MyDismiss:onStop");
        }
        dlgBook.s_bMyDismiss = false;

        // A mode's next step may still be queued; none may play once the book is closed.
        s_handler.removeCallbacksAndMessages(null);

	}
	
	/**
	 * Marks the dismissal so that onStop keeps s_bShowing and s_bShowed.
	 */
	public void MyDismiss()
	{
		s_bMyDismiss = true;
		dismiss();
	}


    /**
     * Acts only on ACTION_UP: a horizontal move of more than 50 px is a swipe, and anything
     * shorter is a tap at the down position. The playing modes block page turns, and RepeatStep2
     * limits going back. It always returns false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {

        float x;
        float y;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                //获取触摸刚接触的坐标
                m_TouchDownX = event.getX();
                m_TouchDownY = event.getY();
                Log.i("ACTION_DOWN", "m_TouchDownX=" + m_TouchDownX + ";   m_TouchDownY=" + m_TouchDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                //获取拖动的坐标
                x = event.getX();
                y = event.getY();

                Log.i("ACTION_MOVE", "x=" + x + ";   y=" + y);
                break;
            case MotionEvent.ACTION_UP:
                m_TouchUpX = event.getX();
                m_TouchUpY = event.getY();
                //获取松开的坐标
                Log.i("ACTION_DOWN", "m_TouchUpX=" + m_TouchUpX + ";   m_TouchUpY=" + m_TouchUpY);


                // Example: down at x 300 and up at 380 gives +80, a rightward swipe that goes back
                // one page.
                if (m_TouchUpX - m_TouchDownX > 50 )
                {
                    // While choosing the end, going back is only allowed while still after the
                    // start page, so the chosen end cannot come before the start.
                    if( M_Mode_RepeatStep2 == s_eMode )
                    {
                        if( m_nLastPage > m_nStartPage )
                        {
                            this.OnTouchL2R();
                        }
                        else
                        {
                            util.ShowToastCenter("选择复读终点只能是后面的语句", Toast.LENGTH_LONG);
                        }
                    }
                    else
                    if( M_Mode_Repeat != s_eMode && M_Mode_Continue != s_eMode)
                    {
                        this.OnTouchL2R();
                    }
                    else
                    {
                        util.ShowToastCenter("先停止才能翻页喔,亲", Toast.LENGTH_SHORT);
                    }
                } else if (m_TouchUpX - m_TouchDownX < -50)
                {
                    // A leftward swipe goes forward; RepeatStep2 allows it, so the end of the
                    // range can lie on a later page.
                    if( M_Mode_Repeat != s_eMode && M_Mode_Continue != s_eMode )
                    {
                        this.OnTouchR2L();
                    }
                    else
                    {
                        util.ShowToastCenter("先停止才能翻页喔,亲", Toast.LENGTH_SHORT);
                    }
                } else
                {
                    // no swipe: treat as a tap on the page
                    switch( s_eMode )
                    {
                        // OnClickSentence handles the tap and returns a page; if that page differs
                        // from the current one, it is opened.
                        case    M_Mode_Normal:
                            int nPage1 = m_nLastPage;
                            if( MainActivity.s_bOnePage )
                            {

                                bookPage page = m_book.m_Pages[m_nLastPage/2];
                                nPage1 = page.OnClickSentence((int)m_TouchDownX, (int)m_TouchDownY, m_nLastPage);
                            }
                            else
                            {
                                bookPage page = m_book.m_Pages[m_nLastPage];
                                nPage1 = page.OnClickSentence((int)m_TouchDownX, (int)m_TouchDownY, m_nLastPage);
                            }
                            if( nPage1 != m_nLastPage )
                            {
                                GoToPage(nPage1);
                            }
                            break;
                        // In repeat-one, the tapped sentence becomes the one that is replayed; the
                        // returned page is ignored, so the page never changes here.
                        case M_Mode_RepeatOne:
                            if (MainActivity.s_bOnePage)
                            {

                                bookPage page = m_book.m_Pages[m_nLastPage/2];
                                page.OnClickSentence((int)m_TouchDownX, (int)m_TouchDownY, m_nLastPage);
                            }
                            else
                            {
                                bookPage page = m_book.m_Pages[m_nLastPage];
                                page.OnClickSentence((int)m_TouchDownX, (int)m_TouchDownY, m_nLastPage);
                            }
                            break;
                        // The tapped sentence becomes the start and is passed to RequestDrawAll; a
                        // tap outside every sentence leaves the mode in Step1.
                        case M_Mode_RepeatStep1:
                        {
                            bookPage page = GetPage(m_nLastPage);
                            SentenceItem clickedSentence = page.GetClickedSentence((int) m_TouchDownX, (int) m_TouchDownY, m_nLastPage);
                            if (clickedSentence != null)
                            {
                                m_nStartPage = m_nLastPage;
                                m_startSentence = clickedSentence;
                                page.RequestDrawAll(clickedSentence);
                                m_tvTopMsg.setText("2.请点击选择复读终点语句( 可翻页 )");
                                s_eMode = M_Mode_RepeatStep2;
                            }
                        }
                        break;
                        case M_Mode_RepeatStep2:
                        {
                            bookPage page = GetPage(m_nLastPage);
                            SentenceItem clickedSentence = page.GetClickedSentence((int) m_TouchDownX, (int) m_TouchDownY, m_nLastPage);
                            // The end may be on a later page reached by swiping; the start of the
                            // loop is posted after 200 ms, just as in OnRepeatUnit.
                            if (clickedSentence != null)
                            {
                                m_nEndPage = m_nLastPage;
                                m_endSentence = clickedSentence;

                                m_tvTopMsg.setText("");
                                s_eMode = M_Mode_Repeat_Start;
                                util.ShowToastCenter("开始复读（在设置的语句之间反复）", Toast.LENGTH_SHORT);
                                s_handler.sendEmptyMessageDelayed(M_Mode_Repeat_Start, 200);
                                m_tvTopMsg.setVisibility(View.GONE);
                                m_btStop.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                util.ShowToastCenter("必须点击在画框的语句哦,亲", Toast.LENGTH_LONG);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Accepts the book only when it has at least one page; otherwise the previous book and
     * positions stay. All page positions restart at 0.
     */
    public void InitBook(jsonBooks.CBook book)
	{
        if(book.m_nPageTotal > 0)
        {
            m_book = book;
            m_nLastPage = 0;
            m_nNextPage = 0;
            m_nStartPage = 0;
            m_nEndPage = 0;
        }
	}

    /**
     * Completion entry point: while a mode runs, its next step is posted one second later.
     * Repeat-one reposts only while a sentence is set. In Repeat_Start, which RepeatRead sets at
     * the end of the range, the mode becomes Repeat, a Repeat step is posted, and RepeatStart
     * jumps back to the start sentence.
     */
    public static void OnTTSComplete()
	{
        switch (s_eMode)
        {
            case    M_Mode_RepeatOne:
                s_handler.removeMessages ( M_Mode_RepeatOne );
                if( bookPage.s_playingSentence != null )
                {
                    s_handler.sendEmptyMessageDelayed(M_Mode_RepeatOne, 1000);
                }
                break;
            case    M_Mode_Continue:
                s_handler.removeMessages(M_Mode_Continue);
                s_handler.sendEmptyMessageDelayed(M_Mode_Continue, 1000);
                break;
            case    M_Mode_Repeat:
                s_handler.removeMessages(M_Mode_Repeat);
                s_handler.sendEmptyMessageDelayed(M_Mode_Repeat, 1000);
                break;
            case    M_Mode_Repeat_Start:
                s_eMode = M_Mode_Repeat;
                s_handler.sendEmptyMessageDelayed(s_eMode, 1000);
                s_this.RepeatStart();
                break;
            default:
                break;
        }
	}
    /**
     * Same scheduling as OnTTSComplete, except that in Normal mode the completion is passed on to
     * bookPage.OnPlayVoiceComplete.
     */
    public static void  OnPlayVoiceComplete()
    {
        switch (s_eMode)
        {
            case M_Mode_Normal:
                bookPage.OnPlayVoiceComplete();
                break;
            case M_Mode_RepeatOne:
                s_handler.removeMessages ( M_Mode_RepeatOne );
                if( bookPage.s_playingSentence != null )
                {
                    s_handler.sendEmptyMessageDelayed(M_Mode_RepeatOne, 1000);
                }
                break;
            case    M_Mode_Continue:
                s_handler.removeMessages(M_Mode_Continue);
                s_handler.sendEmptyMessageDelayed(M_Mode_Continue, 1000);
                break;
            case    M_Mode_Repeat:
                s_handler.removeMessages(M_Mode_Repeat);
                s_handler.sendEmptyMessageDelayed(M_Mode_Repeat, 1000);
                break;
            case    M_Mode_Repeat_Start:
                s_eMode = M_Mode_Repeat;
                s_handler.sendEmptyMessageDelayed(s_eMode, 1000);
                s_this.RepeatStart();
                break;
            default:
                break;
        }
    }

    /**
     * Cancels playback and the queued step for the current mode, then returns to Normal and shows
     * the navigation icons again; the range modes also hide the prompt line. In Normal mode, only
     * the cancel happens.
     */
    public void OnClickStop()
    {
        bookPage.PlayCancel();
        // The mode's next step may already be queued in the pause after a sentence.
        s_handler.removeMessages(s_eMode);
        switch( s_eMode )
        {
            case M_Mode_Normal:
                Log.i("m_btStop", "M_Mode_Normal 不应该!");
                break;
            case M_Mode_RepeatOne:
                s_eMode = M_Mode_Normal;
                m_btStop.setVisibility(View.GONE);
                m_ivMuLu.setVisibility(View.VISIBLE);
                m_ivRepeatOne.setVisibility(View.VISIBLE);
                m_ivPlus.setVisibility(View.VISIBLE);
                break;
            case    M_Mode_Continue:
                Log.i("M_Mode_Continue", "stop");
                s_eMode = M_Mode_Normal;
                m_btStop.setVisibility(View.GONE);
                m_ivMuLu.setVisibility(View.VISIBLE);
                m_ivRepeatOne.setVisibility(View.VISIBLE);
                m_ivPlus.setVisibility(View.VISIBLE);
                break;
            case    M_Mode_RepeatStep1:
            case    M_Mode_RepeatStep2:
            case    M_Mode_Repeat:
            case    M_Mode_Repeat_Start:
                Log.i("M_Mode_Repeat", "stop");
                s_eMode = M_Mode_Normal;
                m_btStop.setVisibility(View.GONE);
                m_tvTopMsg.setVisibility(View.GONE);
                m_ivMuLu.setVisibility(View.VISIBLE);
                m_ivRepeatOne.setVisibility(View.VISIBLE);
                m_ivPlus.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


}
