/*
 * Shows a bottom-anchored purchase dialog with the current price from UserManager and a button
 * that opens the WeChat pay dialog held by MainActivity. ShowDialog positions the window and shows
 * it unless the host activity is finishing or destroyed, then fills in the price. Static flags
 * shared across instances track state: s_bShowing is raised by ShowDialog and s_bShowed by
 * onStart. Both fall back in onStop unless s_bMyDismiss was set beforehand, and onStop clears
 * s_bMyDismiss every time.
 */
package com.zenbenor.primaryenglish;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class wndPay extends AlertDialog {
	public static boolean s_bShowing = false;
	public static boolean s_bShowed = false;
	public static boolean s_bMyDismiss = false;

	public interface QuestionDialogInterface {
		public void onItemClick(int id);

		public void dismisss();
	}

	public QuestionDialogInterface mListener;
	/**
	 * Holds the most recently constructed instance; the back arrow and back key dismiss through it
	 * rather than through this.
	 */
	static wndPay s_this = null;

	ProgressDialog m_dlgProgress;

	private View m_rootView;

	private TextView midTitle;
	TextView m_payName;
	TextView m_payPrice;
	TextView m_payBody;
	private ImageView m_ivBack;

	public static Activity s_Activity = null;
	/**
	 * Set when the pay button is pressed and cleared each time ShowDialog freshly shows the
	 * dialog, so it tells whether the user chose to pay during the current showing.
	 */
	public boolean m_bGoWX = false;
	Button go_wx;

	public wndPay(Context context) {
		super(context, R.style.MyDialog);
		s_this = this;
		s_Activity = (Activity) context;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_rootView = LayoutInflater.from(context).inflate(
				R.layout.wndpay_dlgview, null, false);
		midTitle = m_rootView.findViewById(R.id.midTitle);
		m_ivBack = m_rootView.findViewById(R.id.imageViewBack);
		m_ivBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s_this.dismiss();
			}
		});

		m_payName = m_rootView.findViewById(R.id.name);
		m_payPrice = m_rootView.findViewById(R.id.price);
		m_payBody = m_rootView.findViewById(R.id.body);
		go_wx = m_rootView.findViewById(R.id.go_wx);
		go_wx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainActivity.s_this._wndWXPay.ShowDialog();
				m_bGoWX = true;
			}
		});
	}

	public wndPay(Context context, int theme) {
		super(context, theme);
	}

	public void setTitle(String title) {
		midTitle.setText(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A width far beyond any screen makes the root view stretch to the full width the window
		// allows.
		m_rootView.setMinimumWidth(10000);
		this.setContentView(m_rootView);
		// The back key may cancel, but touches outside the dialog do not.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void ShowDialog() {
		// Cleared again when show() is skipped for a finishing activity, as no onStop follows.
		s_bShowing = true;
		try {

			setIcon(android.R.drawable.ic_dialog_info);
			setTitle("购买信息");

			// Repeat calls while the dialog is visible only refresh the title and icon; layout and
			// price are left as they were.
			if (!isShowing()) {
				m_bGoWX = false;
				Window window = getWindow();
				window.setGravity(Gravity.BOTTOM);
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.x = 0;
				lp.gravity = Gravity.BOTTOM;
				// isDestroyed exists only from API 17, so older devices check isFinishing alone.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (s_Activity.isDestroyed() || s_Activity.isFinishing()) {
						Log.i("wndPay Show", "s_Activity.isFinishing()");
						s_bShowing = false;
					} else {
						s_bMyDismiss = false;
						show();
					}
				} else {
					if (s_Activity.isFinishing()) {
						Log.i("wndPay Show", "s_Activity.isFinishing()");
						s_bShowing = false;
					} else {
						s_bMyDismiss = false;
						show();
					}
				}
				// Attributes are written back after show() so the full-height setting applies to
				// the window that is now displayed.
				lp.height = ViewGroup.LayoutParams.FILL_PARENT;
				window.setAttributes(lp);
				window.getDecorView().setPadding(0, 0, 0, 0);

				setValues();
			}

		} catch (Exception ex) {
			// 出异常了
		}
	}

	public void setValues() {
		// The integer price is shown with a fixed decimal part, e.g. 30 becomes "30.00".
		m_payPrice.setText(UserManager.s_nPrice + ".00");
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String dateString = formatter.format(currentTime);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The event still goes to super afterwards, which handles back as a cancel too.
			s_this.dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("wndPay:", "onStart");
		s_bShowed = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (s_bMyDismiss == false) {
			Log.i("wndPay:", "Dismiss:onStop");
			s_bShowed = false;
			s_bShowing = false;
		} else {
			Log.i("wndPay:", "MyDismiss:onStop");
		}
		s_bMyDismiss = false;
	}

	public void MyDismiss() {
		this.dismiss();
	}
}
