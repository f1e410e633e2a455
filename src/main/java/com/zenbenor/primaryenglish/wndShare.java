/*
 * Presents a share dialog listing two WeChat targets and sends a webpage link to the chosen one.
 * setValues fills the static s_list and hands it to ItemAdapter, which the ListView renders.
 * Tapping a row passes its position to SendAppLink, where 0 posts to Moments and any other value
 * to a chat, using UserManager's share URL and an app icon thumbnail sent through
 * UserManager.s_wx_api. As in the pay dialog, ShowDialog sets s_bShowing, onStart sets s_bShowed,
 * and onStop clears both unless s_bMyDismiss was set.
 */
package com.zenbenor.primaryenglish;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbenor.primaryenglish.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

public class wndShare extends AlertDialog {
	public static boolean s_bShowing = false;
	public static boolean s_bShowed = false;
	public static boolean s_bMyDismiss = false;

	public interface QuestionDialogInterface {
		public void onItemClick(int id);

		public void dismisss();
	}

	public QuestionDialogInterface mListener;

	public Handler mHandler = new Handler();
	static wndShare s_this = null;

	/**
	 * Adapter over a list of icon/text pairs; the constructor ignores its context, and rows are
	 * inflated from MainActivity's base context instead.
	 */
	public static class ItemAdapter extends BaseAdapter {
		static public class ItemInfo {
			public ItemInfo(int image, String strText) {
				this.image = image;
				text = strText;
			}

			public ItemInfo() {

			}

			public int image;
			public String text;
		}

		public List<ItemInfo> ItemInfos = new ArrayList<ItemInfo>();

		public ItemAdapter(Context context) {
		}

		/**
		 * Keeps the given list itself, not a copy, so later changes to that list show up in the
		 * adapter after the next notify.
		 */
		public void setData(List<ItemInfo> ItemInfos) {
			this.ItemInfos = ItemInfos;
			notifyDataSetChanged();
		}

		public List<ItemInfo> getData() {
			return ItemInfos;
		}

		/**
		 * A null or empty list counts as zero rows.
		 */
		public int getCount() {
			if (ItemInfos != null && ItemInfos.size() > 0) {
				return ItemInfos.size();
			} else {
				return 0;
			}
		}

		public Object getItem(int position) {
			if (ItemInfos != null && ItemInfos.size() > 0) {
				return ItemInfos.get(position);
			} else {
				return null;
			}
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			final ItemInfo myItemInfo = ItemInfos.get(position);

			ViewHolder mViewHolder;
			// A recycled row already carries its ViewHolder in the tag, so lookups by id happen
			// only when a row is first inflated.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(
						MainActivity.s_this.getBaseContext()).inflate(
						R.layout.share_item_layout, null);
				mViewHolder.imageview = convertView
						.findViewById(R.id.imageview);
				mViewHolder.textview = convertView
						.findViewById(R.id.textview);
				mViewHolder.layout = convertView
						.findViewById(R.id.layout_item_share);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			mViewHolder.imageview.setImageResource(myItemInfo.image);

			mViewHolder.textview.setText(myItemInfo.text);

			return convertView;
		}

		static public class ViewHolder {
			ImageView imageview;
			TextView textview;
			LinearLayout layout;
		}
	}

	private View m_rootView;

	public static Activity s_Activity = null;
	private TextView midTitle;
	private ListView lv_app_list;
	private ImageView m_ivBack;

	/**
	 * Shared with the adapter by reference after setValues; its order fixes which share target
	 * each row position sends to.
	 */
	public static List<ItemAdapter.ItemInfo> s_list = new ArrayList<ItemAdapter.ItemInfo>();

	private ItemAdapter mItemAdapter;

	public wndShare(Context context) {
		super(context, R.style.MyDialog);
		s_this = this;
		s_Activity = (Activity) context;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_rootView = LayoutInflater.from(context).inflate(
				R.layout.wndshare_dlgview, null, false);
		midTitle = m_rootView.findViewById(R.id.midTitle);

		lv_app_list = m_rootView.findViewById(R.id.lv_share_list);
		mItemAdapter = new ItemAdapter(s_Activity);
		lv_app_list.setAdapter(mItemAdapter);
		lv_app_list.setItemsCanFocus(true);
		lv_app_list.setChoiceMode(ListView.CHOICE_MODE_NONE);
		lv_app_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position is passed straight through, so it must match the order in which
				// items were added in setValues.
				wndShare.SendAppLink(position);
			}
		});

		m_ivBack = m_rootView.findViewById(R.id.imageViewBack);
		m_ivBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				OnBack();
			}
		});
	}

	public wndShare(Context context, int theme) {
		super(context, theme);
	}

	public void setTitle(String title) {
		midTitle.setText(title);
	}

	void OnBack() {
		s_this.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(m_rootView);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
	}

	public void setValues() {
		// Cleared first so repeated calls keep exactly two rows instead of appending duplicates.
		s_list.clear();

		// Index 0 must stay the Moments entry, because SendAppLink treats position 0 as the
		// timeline scene.
		s_list.add(new ItemAdapter.ItemInfo(R.drawable.pyq32, "微信朋友圈"));
		s_list.add(new ItemAdapter.ItemInfo(R.drawable.wx32, "微信好友"));

		mItemAdapter.setData(s_list);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void ShowDialog() {
		s_bShowing = true;
		try {
			// The list is rebuilt before the isShowing check, so it refreshes even when the dialog
			// is already visible.
			setValues();

			setTitle("喜欢就分享给朋友吧");

			if (!isShowing()) {
				// isDestroyed is only available from API 17; older versions check isFinishing
				// alone. When the activity is going away the dialog is simply not shown.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (s_Activity.isDestroyed() || s_Activity.isFinishing()) {
						Log.i("wndShare Show", "s_Activity.isFinishing()");
					} else {
						s_bMyDismiss = false;
						show();
					}
				} else {
					if (s_Activity.isFinishing()) {
						Log.i("wndShare Show", "s_Activity.isFinishing()");
					} else {
						s_bMyDismiss = false;
						show();
					}
				}
			}

		} catch (Exception ex) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			OnBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("wndShare:", "onStart");
		s_bShowed = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (s_bMyDismiss == false) {
			Log.i("wndShare:", "Dismiss:onStop");
			s_bShowed = false;
			s_bShowing = false;
		} else {
			Log.i("wndShare:", "MyDismiss:onStop");
		}
		s_bMyDismiss = false;
	}

	public void MyDismiss() {
		this.dismiss();
	}

	public static void SendAppLink(int where) {
		try {
			WXWebpageObject webpage = new WXWebpageObject();
			// Share URLs shorter than 10 characters fall back to a fixed default page; a null URL
			// throws here and the catch drops the share.
			if (UserManager.s_strShareURL.length() < 10) {
				webpage.webpageUrl = "http://www.app-vendor.example/en/main.aspx";
			} else {
				webpage.webpageUrl = UserManager.s_strShareURL;
			}
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "小学英语人教版";

			msg.description = "点读，复读，听写，评测，唱歌......轻松学，得高分！";
			Bitmap temp = BitmapFactory.decodeResource(
					s_Activity.getResources(), R.drawable.ico_notify);

			msg.setThumbImage(temp);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds makes each request's transaction id distinct: "img"
			// followed by the clock value.
			req.transaction = "img" + System.currentTimeMillis();
			req.message = msg;
			// 0 shares to Moments, anything else to a chat
			if (where == 0) {
				// For Moments the description replaces the title.
				msg.title = msg.description;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			// The chosen target is stored in WXEntryActivity before the request is sent.
			WXEntryActivity.s_nWhere = where;
			UserManager.s_wx_api.sendReq(req);

		} catch (Exception ex) {
			// The result is discarded, so any failure while building or sending ends silently.
			ex.toString();
		}
	}

	/**
	 * Appends the current milliseconds to type, e.g. "text" at 12345 gives "text12345"; a null
	 * type yields the digits alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
