/*
 * Full-screen dialog anchored to the bottom, showing the book's directory layout with a title and
 * a back button; the last instance built by the no-argument constructor is kept in s_this.
 * ShowDialog sets the title from the current book and shows the dialog only while the activity is
 * alive. It then stretches the window to full height and hides the status bar; if the dialog is
 * already visible it only reapplies the bar hiding. onStop clears the static shown flags, except
 * after MyDismiss, which leaves them set.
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
import android.widget.ListView;
import android.widget.TextView;

public class dlgBookDir extends AlertDialog {

    public interface QuestionDialogInterface {
        void dismisss();
        void onItemClick(int position);
    }

    public QuestionDialogInterface mListener = null;

    /**
     * s_bShowing is set when ShowDialog starts and s_bShowed in onStart, and onStop clears both
     * unless s_bMyDismiss is set. onStop clears s_bMyDismiss itself every time.
     */
    public static boolean s_bShowing = false, s_bShowed = false, s_bMyDismiss = false;
    public static Activity s_Activity = null;

    /**
     * Used by OnBack and the static setFullScreenHideBar, so both act on the last instance built
     * by the no-argument constructor.
     */
    static dlgBookDir s_this = null;

    private View m_rootView;
    private TextView midTitle;
    private ImageView m_ivBack;

    public ListView lv_dir_list;
    public void setTitle(String strTitle)
    {
        midTitle.setText(strTitle);
    }

    /**
     * The layout is inflated here, before onCreate, so setTitle can run before the dialog is first
     * shown; requestWindowFeature also has to come before setContentView.
     */
    public dlgBookDir(){
        super(MainActivity.s_this, R.style.MyDialog);

        s_Activity = MainActivity.s_this;
        s_this = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        m_rootView = LayoutInflater.from(s_Activity).inflate(R.layout.layout_bookdir, null, false);

        midTitle = m_rootView.findViewById(R.id.midTitle);
        this.m_ivBack = m_rootView.findViewById(R.id.imageViewBack);

        this.m_ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBack();
            }
        });
    }
    /**
     * Inflates no views and leaves s_this unchanged; only the no-argument constructor does these.
     */
    public dlgBookDir(Context context, int themeResId) {
        super(context, themeResId);

    }
    void OnBack()
    {
        s_this.dismiss();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A minimum width far larger than any screen makes the root view fill the whole window
        // width.
        m_rootView.setMinimumWidth(10000);
        setContentView(m_rootView);

        setCancelable(true);
        // The back key can close the dialog, but a touch outside it cannot.
        setCanceledOnTouchOutside(false);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void ShowDialog() {
        s_bShowing = true;

        try {
            setIcon(android.R.drawable.ic_dialog_info);
            setTitle(MainActivity.s_this.m_bookCurrent.m_strBookName);
            // An already visible dialog only reapplies the bar hiding and returns, skipping the
            // window setup and util.checkVolume.
            if (this.isShowing()){
                setFullScreenHideBar();
                return;
            }
            Window window = getWindow();

            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams mParams = window.getAttributes();
            mParams.x = 0;
            mParams.gravity = Gravity.BOTTOM;
            // Activity.isDestroyed exists from API 17, so older versions check only isFinishing; a
            // closing activity gets a log entry instead of a shown dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!s_Activity.isDestroyed() && !s_Activity.isFinishing()) {
                    s_bMyDismiss = false;
                    this.show();
                } else {
                    Log.i("dlgBookDir Show", "s_Activity.isFinishing()");
                }
            } else {
                if (!s_Activity.isFinishing()) {
                    s_bMyDismiss = false;
                    this.show();
                } else {
                    Log.i("dlgBookDir Show", "s_Activity.isFinishing()");
                }
            }

            mParams.height = WindowManager.LayoutParams.MATCH_PARENT;

            window.setAttributes(mParams);

            View decorView  = window.getDecorView();
            decorView.setPadding(0,0,0,0);
        } catch (Exception e) {
            e.toString();
        }

        util.checkVolume();

        setFullScreenHideBar();
    }

    public static void setFullScreenHideBar()
    {
        View decorView = s_this.getWindow().getDecorView();
        // Lays content out as if the bars were present and hides the status bar.
        int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOption);

        //注意一定要在setContentView之后调用，actionBar才不会为空
        ActionBar actionBar = s_this.getActionBar();
        if(actionBar != null){
            actionBar.hide();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The dialog is dismissed, and the key is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            OnBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("dlgBookDir:", "onStart");
        s_bShowed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!s_bMyDismiss) {
            Log.i("dlgBookDir:", "Dismiss:onStop");
            s_bShowed = false;
            s_bShowing = false;
        } else {
            Log.i("dlgBookDir:", "MyDismiss:onStop");
        }
        s_bMyDismiss = false;
    }

    /**
     * Marks this close as programmatic so the following onStop keeps s_bShowing and s_bShowed
     * true.
     */
    public void MyDismiss() {
        s_bMyDismiss = true;
        dismiss();
    }
}
