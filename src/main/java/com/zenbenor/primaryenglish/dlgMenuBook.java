/*
 * Shows a small, 80%-opaque menu in the top-right corner with rows for repeat unit, repeat,
 * continue, test and write, plus a close image. Each row calls the matching method on
 * MainActivity.s_this.m_dlgBook and then OnBack. OnBack dismisses this menu and reapplies
 * full-screen mode to the dlgBook window. The no-argument constructor takes MainActivity.s_this as
 * its context, so that activity must exist before this dialog is built. The static flags
 * s_bShowing, s_bShowed and s_bMyDismiss follow the same onStart and onStop bookkeeping as
 * dlgBookShelf.
 */
package com.zenbenor.primaryenglish;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class dlgMenuBook extends AlertDialog {
    //====================================================================================
    private View m_rootView;

    //====================================================================================
    public static Activity s_Activity;
    /**
     * Each construction overwrites this, and OnBack and setFullScreenHideBar act on it.
     */
    static dlgMenuBook s_this;

    //定义接口
    public interface QuestionDialogInterface
    {
        //定义接口方法，主要用于接收ListView点击事件，便于调用的Activity实现更具体的操作
        void onItemClick(int position);
        void dismisss();
    }
    //定义一个接口变量
    public QuestionDialogInterface mListener;

    ImageView m_imageView_close;

    //==============================================
    private LinearLayout m_layout_menu_repeat_unit;
    private LinearLayout m_layout_menu_repeat;
    private LinearLayout m_layout_menu_continue;
    private LinearLayout m_layout_menu_test;
    private LinearLayout m_layout_menu_write;
    //=================================================================
    public static boolean s_bShowing = false;                 // this window if showwing....
    public static boolean s_bShowed = false;                 // this window if showed....
    /**
     * Only onStop reads and resets this flag. MyDismiss here does not set it.
     */
    public static boolean s_bMyDismiss = false;                 // this window if dismissed by MyDismiss....

    public dlgMenuBook() {
        // MainActivity.s_this must be non-null here, because it supplies both the context and
        // s_Activity.
        super(MainActivity.s_this,R.style.MyDialog);
        s_Activity = MainActivity.s_this;
        s_this = this;
        // Must come before setContentView in onCreate, since window features cannot be requested
        // once content exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater flater = LayoutInflater.from(MainActivity.s_this);
        m_rootView = flater.inflate(R.layout.layout_menu_book, null, false);
        m_layout_menu_repeat_unit = m_rootView.findViewById(R.id.layout_menu_repeat_unit);
        m_layout_menu_repeat_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The book action runs first, while this menu is still showing. The menu then
                // closes and full-screen mode is reapplied.
                MainActivity.s_this.m_dlgBook.OnRepeatUnit();
                OnBack();
            }
        });
        m_layout_menu_repeat = m_rootView.findViewById(R.id.layout_menu_repeat);
        m_layout_menu_repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.s_this.m_dlgBook.OnRepeat();
                OnBack();
            }
        });
        m_layout_menu_continue = m_rootView.findViewById(R.id.layout_menu_continue);
        m_layout_menu_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.s_this.m_dlgBook.OnContinue();
                OnBack();
            }
        });
        // The test row is looked up by the layout_menu_record id and calls OnTest.
        m_layout_menu_test = m_rootView.findViewById(R.id.layout_menu_record);
        m_layout_menu_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.s_this.m_dlgBook.OnTest();
                OnBack();
            }
        });
        m_layout_menu_write = m_rootView.findViewById(R.id.layout_menu_write);
        m_layout_menu_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.s_this.m_dlgBook.OnWrite();
                OnBack();
            }
        });
        m_imageView_close = m_rootView.findViewById(R.id.imageView_close);
        m_imageView_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBack();
            }
        });
    }
    void OnBack()
    {
        // Dismisses the instance held in s_this rather than this.
        s_this.dismiss();
        // Re-hides the status bar for dlgBook's window once the menu is closing.
        dlgBook.setFullScreenHideBar();
    }

    public dlgMenuBook(Context context, int theme) {
        // Sets no views, listeners or static references; all of these come only from the
        // no-argument constructor.
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view inflated in the no-argument constructor becomes the content here.
        this.setContentView(m_rootView);	//setContentView 这句一定要加上。
        this.setCancelable(true);
        // Back cancels the menu, but touches outside it do not.
        this.setCanceledOnTouchOutside(false);
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void ShowDialog() {
        try{
            // Set before the isShowing check. The early return below skips both show() and
            // setFullScreenHideBar.
            s_bShowing = true;

            if( isShowing() )
            {
                return;
            }
            Window window = getWindow();//获得窗体
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.TOP | Gravity.RIGHT);//设置对话框显示在right顶部
            // Alpha 0.8 draws the whole menu window at 80% opacity.
            lp.alpha = 0.8f;
            // The attributes are applied before show(), so the menu appears already faded and
            // placed top-right.
            window.setAttributes(lp);
            // isDestroyed needs API 17; older systems check isFinishing alone.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                if(!s_Activity.isDestroyed() && !s_Activity.isFinishing()){
                    s_bMyDismiss = false;
                    show();
                }else{
                    Log.i("dlgMenuBook Show", "s_Activity.isFinishing()");
                }
            }else {
                if(!s_Activity.isFinishing()){
                    s_bMyDismiss = false;
                    show();
                }else{
                    Log.i("dlgMenuBook Show", "s_Activity.isFinishing()");
                }
            }

        }catch (Exception e){
            String str = e.toString();
        }
        // This runs after a successful or skipped show, and also after an exception.
        setFullScreenHideBar();
    }
    public static void setFullScreenHideBar()
    {

        // Static; it needs s_this to have been set by the no-argument constructor.
        View decorView = s_this.getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        //隐藏ActionBar
        ActionBar actionBar = s_this.getActionBar();
        if (actionBar != null)
            actionBar.hide();
    }

    /**
     * OnBack runs on key-down, and the key is then passed to the base class.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {//捕捉返回事件
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://返回键
                OnBack();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("dlgMenuBook:","onStart");
        s_bShowed = true;
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Ordinary closes clear both flags, and s_bMyDismiss is reset afterwards either way.
        if(!s_bMyDismiss) {
            Log.i("dlgMenuBook:", "Dismiss:onStop");
            s_bShowed = false;
            s_bShowing = false;
        }else{
            Log.i("dlgMenuBook:","MyDismiss:onStop");
        }
        s_bMyDismiss = false;
    }
    public void MyDismiss(){
        // s_bMyDismiss stays false, so onStop treats this like any other dismissal and clears
        // s_bShowing and s_bShowed.
        dismiss();
    }
}
