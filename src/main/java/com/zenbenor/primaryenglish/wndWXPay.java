/*
 * Shows a full-height dialog at the bottom of the screen that loads a payment web page into a
 * WebView, passing the device's hardware ID and manufacturer in the query string. ShowDialog
 * positions the window, calls show() only while the owning Activity is alive, opens a
 * ProgressDialog on that Activity and starts the page load. MyWebViewClient then closes the
 * progress dialog when a page finishes, closes this dialog with a toast on a load error, and keeps
 * navigation inside the WebView for one host only. Static flags, s_this and s_Activity are shared
 * by every instance and updated by ShowDialog, onStart and onStop.
 */
package com.zenbenor.primaryenglish;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class wndWXPay extends AlertDialog {

    private View m_rootView;
    private TextView midTitle;

    /**
     * Created in ShowDialog on the Activity, apart from this dialog's window; in this class only
     * onPageFinished closes it.
     */
    private ProgressDialog progressBar;

    private ImageView m_ivBack;

    WebView     m_webPay;

    public static Activity s_Activity;
    public static boolean s_bShowing = false;
    public static boolean s_bShowed = false;
    public static boolean s_bMyDismiss = false;
    public QuestionDialogInterface mListener;

    /**
     * A String argument binds here instead of to the dialog's setTitle(CharSequence), so the text
     * goes into the layout's title view.
     */
    public void setTitle(String title) {
        midTitle.setText(title);
    }

    /**
     * The most recently constructed instance; the back arrow and the Back key dismiss it.
     */
    static  wndWXPay s_this;
    public wndWXPay(Context context) {
        super(context, R.style.MyDialog);

        s_this = this;
        // The cast requires an Activity; any other Context throws ClassCastException here.
        s_Activity = (Activity)context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 加载布局，所有控件在其中
        m_rootView = LayoutInflater.from(context).inflate(R.layout.wndwxpay_dlgview, null, false);

        midTitle = m_rootView.findViewById(R.id.midTitle);

        m_ivBack = m_rootView.findViewById(R.id.imageViewBack);
        m_ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_this.dismiss();
            }
        });

        m_webPay = m_rootView.findViewById(R.id.webpay);
    }

    /**
     * Inflates nothing, so with this constructor the view fields stay null.
     */
    public wndWXPay(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        /*
         * 设置布局的宽高等属性注意要在setContentView(view)之前调用，否则无效
         */
        m_rootView.setMinimumWidth(10000);

        /*
         * 将view添加到dialog当中
         */
        setContentView(m_rootView);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void ShowDialog() {
            // Runs even when the dialog is already showing or the Activity is finishing, unlike
            // the window setup below.
            s_bShowing = true;

            try {
                setIcon(android.R.drawable.ic_dialog_info);
                setTitle("小学英语人教版");
                // When already visible, the page is not reloaded and no second progress dialog is
                // opened.
                if(isShowing()) {
                    // 已经显示的话，什么也不做
                } else {
                    Window window = getWindow();

                    //设置对话框位置
                    window.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.x = 0;
                    lp.gravity = Gravity.BOTTOM;
                    // show() is called only for a live Activity, but the page load below runs
                    // either way.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // isDestroyed() 从 Android 4.2 起才可用
                        if (!s_Activity.isDestroyed() && !s_Activity.isFinishing()) {
                            s_bMyDismiss = false;
                            show();
                        } else
                            Log.i("wndWXPay Show", "s_Activity.isFinishing()");
                    } else {
                        if (!s_Activity.isFinishing()) {
                            s_bMyDismiss = false;
                            show();
                        } else
                            Log.i("wndWXPay Show", "s_Activity.isFinishing()");
                    }

                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(lp);
                    window.getDecorView().setPadding(0, 0, 0, 0);

                    // 显示支付窗口
                    String strID = util.GetHardwareID();
                    // The ID, manufacturer and payment type are concatenated as they are, without
                    // URL encoding.
                    String strUrlPath = "https://www.vendor.example/en/PayEn.aspx?code=" + strID + "&manu=" + Build.MANUFACTURER + "&type=wx";

                    // 加载进度条
                    progressBar = ProgressDialog.show(s_Activity, "选择微信支付", "正在加载...");

                    m_webPay.getSettings();
                    // Without a client of its own, link navigation could leave the WebView; this
                    // client decides navigation and handles progress and errors.
                    m_webPay.setWebViewClient(new MyWebViewClient());
                    m_webPay.loadUrl(strUrlPath);

                } // End if
            }   // end try
            catch ( Exception e) {



            }
    }

    /****************************************************************************************************************/
    // event
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the most recently constructed instance and still passes the key on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            s_this.dismiss();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("wndWXPay:", "onStart");
        s_bShowed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If s_bMyDismiss is true when the dialog stops, the flags are kept; it is reset
        // afterwards either way.
        if ( !s_bMyDismiss ) {
            Log.i("wndWXPay:", "Dismiss:onStop");
            s_bShowed = false;
            s_bShowing = false;
        }
        else
            Log.i("wndWXPay:", "MyDismiss:onStop");
        s_bMyDismiss = false;
    }

    /**
     * Does not set s_bMyDismiss, so onStop clears the status flags as for any other close.
     */
    public void MyDismiss() {
        dismiss();
    }

    /****************************************************************************************************************/
    // wnd interface
    public interface QuestionDialogInterface {
        void dismisss();
        void onItemClick(int position);
    }

    // 需要一个WebViewClient对象调用。
   private class MyWebViewClient extends WebViewClient {
        /**
         * Fires for every finished page, including later navigations; the null and isShowing
         * checks make the later calls do nothing.
         */
        @Override
        public void onPageFinished(WebView view, String url){
            // 完成关闭进度条
            if ( progressBar != null && progressBar.isShowing() )
            progressBar.dismiss();
        }

        /**
         * This overload also reports errors on subresources, so any failed request closes the
         * whole dialog; dismiss() here belongs to the enclosing dialog.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            // 有错误关闭本页面
            util.ShowToastCenter("数据获取失败，请检查是否联网", Toast.LENGTH_LONG);

            dismiss();
        }

        /**
         * 本站链接在WebView内部显示，其他链接不加载
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("here");
            Uri uri = Uri.parse(url);
            // Only an exact host match returns false and lets the WebView load the page itself;
            // any other host, including a www or other subdomain of it, returns true and the
            // navigation is cancelled.
            if (uri.getHost().equals("vendor.example")) {
                return false;
            } else {
                return true;
            }
        }
    }

}
