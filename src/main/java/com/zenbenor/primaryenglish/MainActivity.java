/*
 * The home screen activity sets up a full-screen window and creates the user manager, the book
 * shelf, every study dialog and pay window, the record player and the text-to-speech wrapper. It
 * then restores the last chosen textbook from the index that UserManager keeps. Other classes
 * reach this activity through static fields: s_this, s_handler, m_sBooks, s_mTextSpeaker and
 * s_player. These are filled in during onCreate, so static helpers must not run before it. The
 * speak, sing, write and study tiles all need a current book and show a toast when none is set.
 * SelectBook saves the choice so the next launch restores it.
 */
package com.zenbenor.primaryenglish;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    /**
     * Static handle to the live activity, set first thing in onCreate. RequestAppUsage,
     * setFullScreenHideBar, RequestRecordPermission and the dialog handlers dereference it, so
     * they need onCreate to have run.
     */
    static MainActivity s_this;
    private static final String TAG = "MainActivity";
    /**
     * Values for Message.what that s_handler understands. Each is handled in the switch inside
     * onCreate.
     */
    public static final int M_Handler_AppExit = 1;
    public static final int M_Handler_DownloadOK = 2;
    public static final int M_Handler_DownloadFailed = 3;
    public static final int Color_Focus = 0xffffbb33;
    public static final int Color_BottomBackground = 0xffffffff;
    /**
     * Request code passed to startActivityForResult when RequestAppUsage opens the usage-access
     * settings screen.
     */
    public static final int MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS = 1101;
    public static final int MY_PERMISSIONS_REQUEST_WhiteList = 1102;
    public static Handler s_handler;
    /**
     * Book catalogue shared across the process. init reads it from JSON only while it is still
     * null, so a recreated activity reuses the same catalogue.
     */
    public static jsonBooks m_sBooks;
    public UserManager m_UserManager;
    public dlgPlayer m_dlgPlayer;
    public static TextSpeaker s_mTextSpeaker;
    public dlgUnitSel m_dlgUnit;
    public dlgBookShelf m_dlgBookShelf;
    public dlgBook m_dlgBook;
    public dlgSing m_dlgSing;
    public dlgWrite m_dlgWrite;
    public dlgTest m_dlgTest;
    public ProgressDialog m_progressBar;
    static public RecordPlayer s_player = null;
    // Page view
    public static boolean s_bOnePage = true;
    public wndPay _wndPay;
    public wndWXPay _wndWXPay;
    public wndShare _wndShare;
    public wndUsage _wndUsage;
    /**
     * Real display size in pixels, system bar areas included, filled by init through
     * getRealMetrics.
     */
    public static double s_ScreenW = 0;
    public static double s_ScreenH = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate so that anything reached from here on can already use
        // s_this.
        s_this = this;
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because the platform rejects
        // window features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , //全屏
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // The Handler is built on the main thread and bound to its Looper. Messages posted from
        // any thread are therefore handled on the UI thread, where dismissing dialogs and showing
        // toasts is allowed.
        s_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case M_Handler_AppExit:
                        // Drops any other queued exit messages before the activity finishes.
                        // System.exit then ends the process, so the break is never reached.
                        s_handler.removeMessages(M_Handler_AppExit);
                        s_this.finish();
                        System.exit(0);

                        break;
                    case M_Handler_DownloadOK: {
                        // The progress dialog is only set when a download dialog was shown, so it
                        // is dismissed only when not null.
                        if (s_this.m_progressBar != null)
                            s_this.m_progressBar.dismiss();

                        util.ShowToastCenter("下载成功, 可以使用了", Toast.LENGTH_SHORT);
                    }
                    break;
                    case M_Handler_DownloadFailed:
                        if (s_this.m_progressBar != null)
                            s_this.m_progressBar.dismiss();
                        util.ShowToastCenter("下载失败，请确认网络是否正常或稍后重试", Toast.LENGTH_LONG);
                        break;
                }
            }
        };

        // UserManager must be started before initBooksHome, which reads the saved
        // UserManager.s_nBookCurrentIndex.
        m_UserManager = new UserManager(this);
        m_UserManager.Start();

        m_dlgBookShelf = new dlgBookShelf(this);

        // init comes first because initBooksHome needs the m_tvTitle view that init finds and the
        // m_sBooks catalogue that init loads.
        init();
        initBooksHome();

        setFullScreenHideBar();

        m_dlgMenu = new dlgMenuMain(this);
        m_dlgMenuBook = new dlgMenuBook();
        m_ivPlus = findViewById(R.id.imageViewPlus);
        m_ivPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                m_dlgMenu.ShowDialog();
            } // end onClick
        }); // end setOnClickListener


        util.InitPaintTextSize();
    }

    /**
     * 检测USAGE_STATS权限
     * @return 是否已授权
     */
    public boolean hasUsagePermission(){
        // Returns true only on API 21 and later, and only when the app-op mode for usage stats
        // under this app's uid is MODE_ALLOWED. Older devices, any other mode such as
        // MODE_DEFAULT, and any thrown exception all give false.
        boolean bRet = false;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                AppOpsManager appOps = (AppOpsManager) this.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), this.getPackageName());
                if (mode == AppOpsManager.MODE_ALLOWED) {
                    return true;
                }
                else
                    bRet = false;
            }
        } catch (Exception ex) {
        }

        return bRet;
    }

    /**
     * Does nothing below API 21 or when access is already granted. Otherwise it shows a dialog
     * that cannot be cancelled, and OK opens the system usage-access settings with request code
     * 1101. onActivityResult has an empty body, so a grant is only seen when hasUsagePermission is
     * called again.
     */
    public static void RequestAppUsage(String strMsg) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (!s_this.hasUsagePermission()) {
                AlertDialog.Builder dlg1 = new AlertDialog.Builder(s_this);
                dlg1.setIcon(android.R.drawable.ic_dialog_info);
                dlg1.setTitle(strMsg);
                dlg1.setCancelable(false);
                dlg1.setMessage("亲，须启用 小学英语人教版 允许访问App使用记录\n\n现在授权？");
                dlg1.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // An exception here, for example when no settings screen handles the
                        // intent, is swallowed and the dialog simply closes.
                        try {
                            s_this.startActivityForResult(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS), MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS);
                        } catch (Exception ex) {

                        }
                    } // onClick
                });

                dlg1.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    } // onClick
                });
                dlg1.show();
            }
        }
    }

    dlgMenuMain m_dlgMenu;
    dlgMenuBook m_dlgMenuBook;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Static so other classes can re-apply full screen. SYSTEM_UI_FLAG_FULLSCREEN hides only the
     * status bar, and the null check covers themes that have no framework ActionBar.
     */
    public static void setFullScreenHideBar() {
        //隐藏状态栏
        View decorView = s_this.getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        //隐藏ActionBar
        ActionBar actionBar = s_this.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Closes the TTS engine, then dismisses each dialog whose static s_bShowed flag says it is
        // open. This keeps windows from outliving the activity that owns them. The flags are
        // static, so they describe the class, not one instance.
        super.onDestroy();
        s_mTextSpeaker.close();
        if (dlgBook.s_bShowed)
            m_dlgBook.MyDismiss();
        if (wndPay.s_bShowed)
            _wndPay.MyDismiss();
        if (wndWXPay.s_bShowed)
            _wndWXPay.MyDismiss();
        if (wndShare.s_bShowed)
            _wndShare.MyDismiss();
        if (dlgBookShelf.s_bShowed)
            m_dlgBookShelf.MyDismiss();
        if (dlgPlayer.s_bShowed)
            m_dlgPlayer.MyDismiss();
        if (dlgTest.s_bShowed)
            m_dlgTest.MyDismiss();
        if (dlgWrite.s_bShowed)
            m_dlgWrite.MyDismiss();
        if (dlgUnitSel.s_bShowed)
            m_dlgUnit.MyDismiss();
        if (dlgSing.s_bShowed)
            m_dlgSing.MyDismiss();
    }

    /**
     * Orientation rule, applied before super.onResume. With s_bOnePage true, a phone is forced to
     * portrait and a pad is left as it is. With s_bOnePage false, any device is forced to
     * landscape. Each case only changes the orientation when it differs, since setting it can
     * recreate the activity.
     */
    protected void onResume()
    {
        if (s_bOnePage) {
            if (!SystemUtil.isPad(this) && this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        else
        {
            if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    /**
     * Null until a book is restored or chosen. Every tile handler checks it before opening its
     * dialog.
     */
    public jsonBooks.CBook m_bookCurrent;

    public void init()
    {
        m_dlgBook = new dlgBook(this);
        m_line_bookshelf = findViewById(R.id.line_bookshelf);
        m_line_speak = findViewById(R.id.line_speak);
        m_line_sing = findViewById(R.id.line_sing);
        m_line_write = findViewById(R.id.line_write);
        m_btStartStudy = findViewById(R.id.button_study);
        m_tvTitle = findViewById(R.id.textView_title);
        m_line_bookshelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dlgBookShelf.ShowDialog();

            }
        });
        m_line_speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_bookCurrent == null) {
                    util.ShowToastCenter("请先选择教材哦", Toast.LENGTH_SHORT);
                    return;
                }
                // m_dlgUnit is only created further down in init, but a click cannot arrive until
                // init has returned, so it is set by then.
                m_dlgUnit.StartRecordTest(m_bookCurrent.m_testUnits);
            }
        });
        m_line_sing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_bookCurrent == null) {
                    util.ShowToastCenter("请先选择教材哦", Toast.LENGTH_SHORT);
                    return;
                }
                m_dlgSing.StartSing(m_bookCurrent.m_lstSing);
            }
        });
        m_line_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_bookCurrent == null) {
                    util.ShowToastCenter("请先选择教材哦", Toast.LENGTH_SHORT);
                    return;
                }
                m_dlgUnit.StartWriteTest(m_bookCurrent.m_writeUnits);
            }
        });

        m_btStartStudy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_bookCurrent != null) {
                    // A fresh dlgBook is built for each study session and replaces the one made at
                    // the top of init. onDestroy dismisses whichever instance this field holds
                    // last.
                    m_dlgBook = new dlgBook(s_this);
                    m_dlgBook.InitBook(m_bookCurrent);
                    m_dlgBook.ShowDialog();
                }
                else
                    util.ShowToastCenter("你还没有选择教材呢", Toast.LENGTH_SHORT);
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        s_ScreenW = metrics.widthPixels;
        s_ScreenH = metrics.heightPixels;
        Log.i("ScreenSize:", "width=" + s_ScreenW + ";   height=" + s_ScreenH);

        // Created before any click can use it. onDestroy calls close on it without a null check,
        // so it must exist by then.
        s_mTextSpeaker = new TextSpeaker(this);//文字转语音对象

        if(m_sBooks == null) {
            m_sBooks = new jsonBooks();
            m_sBooks.ReadJsonBooks(this);
        }

        _wndPay = new wndPay(this);
        _wndWXPay = new wndWXPay(this);
        _wndShare = new wndShare(this);
        _wndUsage = new wndUsage(this);
        s_player = new RecordPlayer(this);
        m_dlgPlayer = new dlgPlayer(this);
        m_dlgTest = new dlgTest(this);
        m_dlgWrite = new dlgWrite(this);
        m_dlgUnit = new dlgUnitSel(this);
        m_dlgSing = new dlgSing(this);

        // When a recording finishes playing, the player tells dlgBook through its static callback.
        // Stops are ignored.
        s_player.setOnPlayerListener(new OnPlayerListener() {
            @Override
            public void onComplete() {
                dlgBook.OnPlayVoiceComplete();
            }

            @Override
            public void onStop(String filePath) {

            }
        });
    }
    ImageView m_ivBook,  m_ivPlus;
    TextView m_tvTitle;
    View m_line_bookshelf, m_line_speak, m_line_sing, m_line_write;
    Button m_btStartStudy;
    dlgBookShelf.MyBookInfo m_bookInfoCurrent = null;
    /**
     * Restores the saved book when the index lies in the shelf range. For example, index 2 with
     * five shelf entries and at least three catalogue books makes books[2] current and shows its
     * cover and title. An index of -1 instead hides the cover and opens the shelf. If the index
     * fits the shelf but not the catalogue, the cover shows while m_bookCurrent stays null.
     */
    void initBooksHome()
    {
        m_ivBook = findViewById(R.id.imageViewBook);

        m_dlgBookShelf.InitBookShelf();

        if(UserManager.s_nBookCurrentIndex >= 0 && UserManager.s_nBookCurrentIndex < m_dlgBookShelf.GetBookNum()) {
            if(UserManager.s_nBookCurrentIndex < m_sBooks.m_books.length)
                m_bookCurrent = m_sBooks.m_books[UserManager.s_nBookCurrentIndex];

            m_bookInfoCurrent = dlgBookShelf.s_books_home.get(UserManager.s_nBookCurrentIndex);
            util.setImageAssetsFile(m_ivBook, m_bookInfoCurrent.strImageFile);
            m_tvTitle.setText(m_bookInfoCurrent.bookName);
        }
        else {
            m_ivBook.setVisibility(View.INVISIBLE);
            m_dlgBookShelf.ShowDialog();
        }

    }

    public void AddBook(String strImageFile, String strBookName)
    {
        m_dlgBookShelf.AddBook(strImageFile, strBookName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and ends the process outright. System.exit does not return,
        // so the super call below only runs for other keys.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }
    float m_TouchDownX = 0, m_TouchDownY = 0;
    float m_TouchUpX=0, m_TouchUpY=0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void OnClickImage(View view)
    {
    }

    /**
     * Shown with the expiry text from UserManager and cannot be cancelled. "Continue trial" only
     * closes it, and "About purchase" opens the pay window. show is wrapped because showing a
     * dialog for an activity that is no longer running throws.
     */
    public void PayPrompt()
    {
        AlertDialog.Builder dlg1 = new AlertDialog.Builder(s_this);
        dlg1.setIcon(android.R.drawable.ic_dialog_info);
        dlg1.setTitle("提示");
        dlg1.setCancelable(false);
        dlg1.setMessage(UserManager.s_strExpiredPrompt);

        dlg1.setPositiveButton("继续试用",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            } // onClick
        });

        dlg1.setNegativeButton("关于购买",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                s_this._wndPay.ShowDialog();
            } // onClick
        });
        try {
            dlg1.show();
        }
        catch (Exception es)
        {

        }
    }

    /**
     * The single button only dismisses the dialog; nothing here ends the app.
     */
    public void NetFailedPrompt()
    {
        AlertDialog.Builder dlg1 = new AlertDialog.Builder(s_this);
        dlg1.setIcon(android.R.drawable.ic_dialog_info);
        dlg1.setTitle("提示");
        dlg1.setCancelable(false);
        dlg1.setMessage("请确认联网是否正常？");

        dlg1.setPositiveButton("退出",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            } // onClick
        });

        try {
            dlg1.show();
        }
        catch (Exception es)
        {

        }
    }

    /**
     * Returns true when recording is already allowed. Otherwise it starts an asynchronous request
     * with code 10 and returns false at once, so the caller has to try again after the user
     * answers in onRequestPermissionsResult.
     */
    public static boolean RequestRecordPermission() {
        if(ActivityCompat.checkSelfPermission(s_this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(s_this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10:
                // An empty result array means the request was interrupted, so no toast is shown.
                if (grantResults == null || grantResults.length <= 0)
                    return;

                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    util.ShowToastCenter("录音权限被拒绝，不能录音！", Toast.LENGTH_LONG);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Rejects indexes past the end of the catalogue, and books whose m_nPageTotal is zero or less.
     * For example, index 3 with m_nPageTotal 0 shows a toast, returns false and leaves the current
     * book unchanged. On success it updates the shelf info and the current book, then saves the
     * index for the next launch before refreshing the cover and title.
     */
    public boolean SelectBook(int nBook)
    {
        if(nBook >= m_sBooks.m_books.length) return false;
        jsonBooks.CBook book = m_sBooks.m_books[nBook];
        if (book.m_nPageTotal <= 0) {
            util.ShowToastCenter("本教材正在开发中，请选择其它教材", Toast.LENGTH_SHORT);
            return false;
        }
        m_bookInfoCurrent = dlgBookShelf.s_books_home.get(nBook);
        m_bookCurrent = book;
        m_UserManager.SaveCurrentBookIndex(nBook);
        util.setImageAssetsFile(m_ivBook, m_bookInfoCurrent.strImageFile);
        m_ivBook.setVisibility(View.VISIBLE);
        m_tvTitle.setText(m_bookInfoCurrent.bookName);

        return true;
    }
    /**
     * Requires a chosen book, because m_bookInfoCurrent is dereferenced without a check.
     */
    public void OnBookClose()
    {
        util.setImageAssetsFile(m_ivBook, m_bookInfoCurrent.strImageFile);
        m_ivBook.setVisibility(View.VISIBLE);
    }
    /**
     * Called when the shelf closes. With no book chosen it hides the cover and prompts; otherwise
     * it redraws the cover and title.
     */
    public void OnBookshelfBack()
    {
        if(m_bookInfoCurrent == null) {
            util.ShowToastCenter("还没有选任何教材哦，亲！", Toast.LENGTH_LONG);
            m_ivBook.setVisibility(View.INVISIBLE);
        }
        else {
            util.setImageAssetsFile(m_ivBook, m_bookInfoCurrent.strImageFile);
            m_ivBook.setVisibility(View.VISIBLE);
            m_tvTitle.setText(m_bookInfoCurrent.bookName);
        }
    }

    /**
     * Inner class wrapping a TextToSpeech engine. The engine starts up asynchronously and sets
     * English in onInit. When an utterance finishes, onDone first notifies dlgBook and then the
     * optional listener.
     */
    public class TextSpeaker {
        private TextToSpeech tts = null;
        private Context context;
        private OnPlayerListener m_PlayerListener;
        public TextSpeaker(Context context){
            this.context = context;
            tts=new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        // A missing or unsupported language only shows a toast; the engine stays
                        // open.
                        int result = tts.setLanguage(Locale.ENGLISH);
                        if (result == TextToSpeech.LANG_MISSING_DATA
                                || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Toast.makeText(context, "语言不可用!", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e(TAG, "语言可用!");
                        }
                    }
                }
            });
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {

                }

                @Override
                public void onDone(String s) {
                    dlgBook.OnTTSComplete();
                    if(m_PlayerListener != null)
                        m_PlayerListener.onComplete();
                }

                @Override
                public void onError(String s) {

                }
            });

        }
        public TextToSpeech getTts() {
            return tts;
        }

        public void setTts(TextToSpeech tts) {
            this.tts = tts;
        }
        /**
         * Uses the older HashMap overload of speak. The utterance id must be set for
         * UtteranceProgressListener callbacks such as onDone to fire. QUEUE_FLUSH drops anything
         * still queued, so each call cuts off the previous sentence. Every utterance shares the
         * same fixed id.
         */
        @SuppressWarnings("deprecation")
        public void speak(String text){

            HashMap<String,String>params = new HashMap<String,String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
            Log.e(TAG, "SPEAK");
        }
        /**
         * After shutdown this engine cannot speak again. A new TextSpeaker is needed, which init
         * builds on each onCreate.
         */
        public void close(){
            if(tts !=null){
                tts.stop();
                tts.shutdown();
            }
        }

        /**
         * Only one listener is kept; a later call replaces the earlier one, and passing null turns
         * the callback off.
         */
        public void setOnPlayerListener(OnPlayerListener PlayerListener)
        {
            m_PlayerListener = PlayerListener;
        }
    }
}
