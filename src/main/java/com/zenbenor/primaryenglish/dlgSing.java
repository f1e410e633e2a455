/*
 * Shows a bottom-anchored, full-height dialog that lists songs in a grid and passes a tapped song
 * to the main activity's player dialog. StartSing stores the list and gives it to the inner
 * adapter, sets the heading and shows the dialog. Each grid tap goes through CanUse, records the
 * song's English name and recolors the rows, then opens the player. The static flags track showing
 * state across ShowDialog, onStart and onStop, and s_this is the last instance constructed.
 */
package com.zenbenor.primaryenglish;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class dlgSing extends AlertDialog {

	private View m_rootView;

	public interface QuestionDialogInterface {
		void dismisss();
		void onItemClick(int position);
	}

	public static final int Color_BottomBackground =
			Color.WHITE;
	public static final int Color_Focus = Color.argb(255, 255, 187, 51);

	private TextView midTitle;
	private ImageView m_ivBack;

	public QuestionDialogInterface mListener;

	/**
	 * English name of the last accepted tap. A row whose tv_en_name text equals it gets
	 * Color_Focus. It stays empty until the first accepted tap.
	 */
	String m_strHoldName = "";

	private GridView m_grid_app;
	public AppAdapterHome m_BookAdapter;
	static dlgSing s_this;

	public static Activity s_Activity;
	public static boolean s_bShowing = false;
	public static boolean s_bShowed = false;
	/**
	 * onStop reads this flag and then resets it. While it is false, a stop clears s_bShowed and
	 * s_bShowing. While it is true, both are kept. ShowDialog sets it to false before each show().
	 */
	public static boolean s_bMyDismiss = false;
	protected void onStart() {
		super.onStart();
		Log.i("dlgSing:", "onStart");
		s_bShowed = true;
	}
	protected void onStop() {
		super.onStop();
		if(s_bMyDismiss==false)
		{
			Log.i("dlgSing:", "Dismiss:onStop");
			s_bShowed = false;
			s_bShowing = false;
		}
		else
		{
			Log.i("dlgSing:", "MyDismiss:onStop");
		}
		s_bMyDismiss=false;
	}
	public void MyDismiss() {
		dismiss();
	}
	public dlgSing(Context context) {
		super(context, R.style.MyDialog);
		s_this = this;
		s_Activity = (Activity) context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_rootView = LayoutInflater.from(context).inflate(R.layout.layout_sing, null, false);

		midTitle = m_rootView.findViewById(R.id.midTitle);


		m_ivBack = m_rootView.findViewById(R.id.imageViewBack);
		m_ivBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s_this.OnBack();
			}
		});

		m_BookAdapter = new AppAdapterHome(s_Activity);
		m_grid_app = m_rootView.findViewById(R.id.grid_sing);
		m_grid_app.setAdapter(m_BookAdapter);
		m_grid_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
			                        int position, long id) {
				Log.i("grid", "你点击了~" + position + "~项");
				// A tap refused by CanUse returns here, so neither the highlight nor the player
				// changes.
				if(CanUse(position)==false)
					return;

				m_vHolder = (ViewHolder) view.getTag();

				if (position < s_this.m_list.size()) {
					SentenceItem item = s_this.m_list.get(position);

					m_strHoldName = item.m_strSingEnName;
					ChangeGridItemFocus();

					MainActivity.s_this.m_dlgPlayer.ShowDialog();
                    MainActivity.s_this.m_dlgPlayer.Prepare(item);

				}

			}
		});

	}

	ViewHolder m_vHolder;
	/**
	 * Gets one holder for each row view the adapter inflates. Recycled views reuse their tagged
	 * holder and are not added again.
	 */
	List<ViewHolder> m_lstViewHolder = new ArrayList<ViewHolder>();

	/**
	 * The highlight follows the English name, not the position. Two songs with the same English
	 * name are both highlighted.
	 */
	void ChangeGridItemFocus() {
		for (ViewHolder view : m_lstViewHolder) {
			if (m_strHoldName.contentEquals(view.tx_en_name.getText())) {
				view.layout.setBackgroundColor(dlgSing.Color_Focus);
			} else {
				view.layout.setBackgroundColor(dlgSing.Color_BottomBackground);
			}
		}
	}

	/**
	 * Positions 0 to 3 return true in every branch; from 4 up the result depends on
	 * UserManager.s_nCheckType. Example: with type 2 and position 5, NetFailedPrompt runs, the
	 * type becomes 4 and false is returned. A later tap at 5 then takes case 4, calls
	 * UserCheck("Login") and returns false. A tap at 2 makes the same call and returns true.
	 */
	boolean CanUse(int nPos)
	{
		switch (UserManager.s_nCheckType){
			case 0:
				if(nPos>=4&&UserManager.s_nRemainDays<1)
				{
					MainActivity.s_this.PayPrompt();
					MainActivity.s_this.m_UserManager.UserCheck("Login1");
					return false;
				}
				else
				{
					// An allowed type-0 tap calls UserCheck("Login") only when today's day of year
					// differs from UserManager.s_nUserCheckDay.
					int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
					if(day != UserManager.s_nUserCheckDay)
						MainActivity.s_this.m_UserManager.UserCheck("Login");
				}
				break;
			case 1:
				if(nPos>=4)
				{
					// While m_bGoWX is set, a blocked tap calls UserCheck("Login1") and clears the
					// flag. The next blocked tap goes to PayPrompt.
					if(MainActivity.s_this._wndPay.m_bGoWX){
						MainActivity.s_this.m_UserManager.UserCheck("Login1");
						MainActivity.s_this._wndPay.m_bGoWX=false;
						return false;
					}else {
						MainActivity.s_this.PayPrompt();
						return false;
					}
				}
				break;
			case 2:
				if(nPos>=4)
				{
					MainActivity.s_this.NetFailedPrompt();
					UserManager.s_nCheckType=4;
					return false;
				}
				break;
			case 3:
				break;
			case 4:
				MainActivity.s_this.m_UserManager.UserCheck("Login");
				if(nPos>=4)return false;
				break;
			default:
				break;
		}
		return true;
	}

	void OnBack() {
		dismiss();
        MainActivity.s_this.OnBookshelfBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_rootView.setMinimumWidth(10000);// 设置这里是为了能够让dialog的横向撑满全屏
		setContentView(m_rootView);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);

	}

	/**
	 * Acts on s_this, so it needs an instance to have been constructed first.
	 */
	public static void setFullScreenHideBar() {
		s_this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

		ActionBar actionBar = s_this.getActionBar();
		if (null != actionBar) {
			actionBar.hide();
		}
	}

	/**
	 * Only calls super. It sets neither the views, the adapter nor the static references, and the
	 * other members use all of these.
	 */
	public dlgSing(Context context, int theme) {
		super(context, theme);
	}

	public class ViewHolder {
		ImageView iv_name;
		TextView tx_en_name;
		TextView tx_cn_name;
		TextView tx_en_contents;
		LinearLayout layout;
	}

	/**
	 * Static. StartSing points it at the caller's list and hands the adapter that same reference,
	 * so the click handler and the adapter read one list.
	 */
	public static List<SentenceItem> m_list = new ArrayList<SentenceItem>();

	public void StartSing(List<SentenceItem> list) {
		m_list = list;

		m_BookAdapter.setData(m_list);

		setTitle("同步学唱歌");

		ShowDialog();
	}

	/**
	 * Writes the layout's midTitle view, because the window title is removed by FEATURE_NO_TITLE.
	 */
	public void setTitle(String title) {
		midTitle.setText(title);
	}

	public class AppAdapterHome extends BaseAdapter {


		public List<SentenceItem> myInfos = new ArrayList<SentenceItem>();
		Activity s_act;

		public AppAdapterHome(Context c) {
			super();
			s_act = (Activity) c;
		}

		public void setData(List<SentenceItem> myBookInfos) {
			this.myInfos = myBookInfos;
			notifyDataSetChanged();
		}

		public List<SentenceItem> getData() {
			return this.myInfos;
		}

		@Override
		public int getCount() {
			if (myInfos != null && myInfos.size() > 0) {
				return myInfos.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (myInfos != null && myInfos.size() > 0) {
				return myInfos.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			SentenceItem unit = myInfos.get(position);
			ViewHolder mViewHolder;
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MainActivity.s_this.getBaseContext()).inflate(
						R.layout.item_sing_layout, null);
				mViewHolder.iv_name = convertView.findViewById(R.id.iv_sing);
				mViewHolder.tx_en_name = convertView.findViewById(R.id.tv_en_name);
				mViewHolder.tx_cn_name = convertView.findViewById(R.id.tv_cn_name);
				mViewHolder.tx_en_contents = convertView.findViewById(R.id.tv_contents);
				mViewHolder.layout = convertView
						.findViewById(R.id.layout_item_sing);

				convertView.setTag(mViewHolder);
				m_lstViewHolder.add(mViewHolder);

			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			mViewHolder.tx_en_name.setText(unit.m_strSingEnName);

			mViewHolder.tx_cn_name.setText(unit.m_strSingCnName);

			mViewHolder.tx_en_contents.setText(unit.m_strSingShortContents + "   ...");

			// Colors the row on every bind, so a recycled view drops the highlight of the song it
			// showed before.
			if (unit.m_strSingEnName.contentEquals(m_strHoldName)) {
				mViewHolder.layout.setBackgroundColor(Color_Focus);
			} else {
				mViewHolder.layout.setBackgroundColor(Color_BottomBackground);
			}

			return convertView;
		}

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void ShowDialog() {
		s_bShowing = true;
		try {
			this.setIcon(android.R.drawable.ic_dialog_info);

			// Window gravity and height are set only when the dialog is not yet showing.
			// MATCH_PARENT height is applied through setAttributes after show().
			if (this.isShowing() == false) {
				Window window = this.getWindow();
				window.setGravity(Gravity.BOTTOM);

				WindowManager.LayoutParams lp = window.getAttributes();
				lp.x = 0;
				lp.gravity = Gravity.BOTTOM;

				// Activity.isDestroyed exists only from API 17, so older versions check
				// isFinishing alone.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (!s_Activity.isDestroyed() && !s_Activity.isFinishing()){
						s_bMyDismiss = false;
						show();
					}
					else
					{
						Log.i("dlgSing Show", "s_Activity.isFinishing()");
					}
				}else {
					if (!s_Activity.isFinishing()){
						s_bMyDismiss = false;
						show();
					}
					else
					{
						Log.i("dlgSing Show", "s_Activity.isFinishing()");
					}
				}

				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
				window.setAttributes(lp);
				window.getDecorView().setPadding(0, 0, 0, 0);
			}

		} catch (Exception e) {
		}
		setFullScreenHideBar();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				this.OnBack();
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

}
