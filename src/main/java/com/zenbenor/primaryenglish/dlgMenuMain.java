/*
 * Shows the main top-right menu with rows for sharing, usage statistics, rating, more apps and an
 * update entry, plus a close image. Each row does its work through MainActivity.s_this and then
 * dismisses this menu via OnBack. That work is opening another dialog, requesting permission, or
 * launching an ACTION_VIEW intent. The update row and its divider start hidden; ShowDialog reveals
 * them once UserManager.s_nNewVerCode exceeds 3, and they then stay visible for that instance. The
 * static flags follow the same bookkeeping as dlgBookShelf, with MyDismiss keeping s_bShowing and
 * s_bShowed set through onStop.
 */
package com.zenbenor.primaryenglish;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class dlgMenuMain extends AlertDialog {
    //====================================================================================
    private View m_rootView;

    //====================================================================================
    public static Activity s_Activity;
    /**
     * Each construction overwrites this, and OnBack and setFullScreenHideBar act on it.
     */
    static dlgMenuMain s_this;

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
    private LinearLayout m_layout_menu_share;
    private LinearLayout m_layout_menu_stat;

    private LinearLayout m_layout_menu_score;
    private LinearLayout m_layout_menu_more;

    private LinearLayout m_last_divider_line;
    private LinearLayout m_layout_menu_update;

    //=================================================================
    public static boolean s_bShowing = false;                 // this window if showwing....
    public static boolean s_bShowed = false;                 // this window if showed....
    public static boolean s_bMyDismiss = false;                 // this window if dismissed by MyDismiss....

    public dlgMenuMain(Context context) {
        super(context,R.style.MyDialog);
        s_this = this;

        // The context must be an Activity, or this cast throws ClassCastException.
        s_Activity = (Activity) context;
        // Must precede setContentView in onCreate, since window features cannot be requested once
        // content exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater flater = LayoutInflater.from(context);
        m_rootView = flater.inflate(R.layout.layout_menu_main, null, false);
        m_layout_menu_share = m_rootView.findViewById(R.id.layout_menu_share);
        m_layout_menu_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share dialog is shown before this menu is dismissed.
                MainActivity.s_this._wndShare.ShowDialog();
                OnBack();
            }
        });
        m_layout_menu_stat = m_rootView.findViewById(R.id.layout_menu_stat);
        m_layout_menu_stat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Usage statistics need API 21. Older systems get a toast. Otherwise the usage
                // dialog opens if permission is already granted, or permission is requested. The
                // menu closes in all three cases.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    util.ShowToastCenter("当前系统版本不支持查看应用使用统计！", Toast.LENGTH_LONG);
                } else if (MainActivity.s_this.hasUsagePermission()) {
                    MainActivity.s_this._wndUsage.ShowDialog();
                } else {
                    MainActivity.RequestAppUsage("查看使用统计需要您的授权");
                }
                OnBack();
            }
        });
        m_layout_menu_score = m_rootView.findViewById(R.id.layout_menu_score);
        m_layout_menu_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Builds a market: details URI from this app's package name. If nothing
                    // handles it, startActivity throws ActivityNotFoundException, which the catch
                    // absorbs.
                    Uri uri = Uri.parse("market://details?id=" + MainActivity.s_this.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // FLAG_ACTIVITY_NEW_TASK starts the store page as its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainActivity.s_this.startActivity(intent);
                } catch (Exception e) {

                }
                OnBack();
            }
        });

        m_layout_menu_more = m_rootView.findViewById(R.id.layout_menu_more);
        m_layout_menu_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A plain VIEW intent on a fixed web address. Unlike the rating row, it adds
                    // no FLAG_ACTIVITY_NEW_TASK.
                    Intent intent = new Intent();
                    intent.setData(Uri.parse("http://www.more-apps.example"));
                    intent.setAction("android.intent.action.VIEW");
                    MainActivity.s_this.startActivity(intent);
                }catch (Exception ex)
                {
                    String str = ex.toString();
                }
                OnBack();
            }
        });

        m_last_divider_line = m_rootView.findViewById(R.id.last_divider_line);
        m_layout_menu_update = m_rootView.findViewById(R.id.layout_menu_update);
        m_layout_menu_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the same store page as the rating row.
                    Uri uri = Uri.parse("market://details?id=" + MainActivity.s_this.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainActivity.s_this.startActivity(intent);
                } catch (Exception e) {

                }
                OnBack();
            }
        });
        // Both start hidden, and only ShowDialog can make them visible.
        m_last_divider_line.setVisibility(View.GONE);
        m_layout_menu_update.setVisibility(View.GONE);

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
    }

    public dlgMenuMain(Context context, int theme) {
        // Sets no views, listeners or static references; all of these come only from the Context
        // constructor.
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view inflated in the Context constructor becomes the content here.
        this.setContentView(m_rootView);	//setContentView 这句一定要加上。
        this.setCancelable(true);
        // Back cancels the menu, but touches outside it do not.
        this.setCanceledOnTouchOutside(false);
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void ShowDialog() {
        try{
            // Set before the isShowing check.
            s_bShowing = true;

            // An already-showing menu returns here, skipping both the update-row check and
            // setFullScreenHideBar.
            if( isShowing() )
            {
                return;
            }
            Window window = getWindow();//获得窗体
            window.getAttributes();
            // Unlike dlgMenuBook, no alpha is set, so the menu is fully opaque.
            window.setGravity(Gravity.TOP | Gravity.RIGHT);//设置对话框显示在right顶部
            // isDestroyed needs API 17; older systems check isFinishing alone.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                if(!s_Activity.isDestroyed() && !s_Activity.isFinishing()){
                    // Reset before show, so an ordinary close clears the visibility flags in
                    // onStop.
                    s_bMyDismiss = false;
                    show();
                }else{
                    Log.i("dlgMenuMain Show", "s_Activity.isFinishing()");
                }
            }else {
                if(!s_Activity.isFinishing()){
                    s_bMyDismiss = false;
                    show();
                }else{
                    Log.i("dlgMenuMain Show", "s_Activity.isFinishing()");
                }
            }

        }catch (Exception e){
            String str = e.toString();
        }

        // Runs even when show() was skipped or threw. A value of 4 or more reveals the update row
        // and divider, while 3 or less leaves them hidden.
        if(UserManager.s_nNewVerCode > 3){
            m_last_divider_line.setVisibility(View.VISIBLE);
            m_layout_menu_update.setVisibility(View.VISIBLE);
        }
        // Reapplied on every call that gets past the early return.
        setFullScreenHideBar();
    }
    public static void setFullScreenHideBar()
    {

        // Static; it needs s_this to have been set by the Context constructor.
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
        Log.i("dlgMenuMain:","onStart");
        s_bShowed = true;
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A normal dismissal clears both flags; a MyDismiss close keeps them.
        if(!s_bMyDismiss) {
            Log.i("dlgMenuMain:", "Dismiss:onStop");
            s_bShowed = false;
            s_bShowing = false;
        }else{
            Log.i("dlgMenuMain:","MyDismiss:onStop");
        }
        // The reset limits the MyDismiss effect to a single close.
        s_bMyDismiss = false;
    }
    public void MyDismiss(){
        // The flag must be set before dismiss() so that onStop sees it.
        s_bMyDismiss = true;
        dismiss();
    }
}
