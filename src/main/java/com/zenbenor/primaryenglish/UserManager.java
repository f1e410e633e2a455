/*
 * Keeps user account state in static fields, loads it from SharedPreferences and refreshes it from
 * a server at most once per day of the year. Start loads saved values, then MayNeedCheck compares
 * today's day of year with the saved check day and calls UserCheck when they differ. UserCheck
 * runs the request on a background thread, stores each returned field in its own preferences file
 * and leaves the outcome in s_nCheckType. The constructor must run first, since every method uses
 * s_Activity.
 */
package com.zenbenor.primaryenglish;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserManager {
	static UserManager s_this = null;
	public static Activity s_Activity;
	public static IWXAPI s_wx_api;
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static String s_strExpiredPrompt = "";
	public static String s_strShareURL = "";
	public static String s_strShareMSG = "";
	public static int s_nUserCheckInterval = 1;
	public static int s_nUserCheckDay = 0;
	public static int s_nRemainDays = 10;
	public static int s_nLoginOff = 1;
	public static int s_nPrice = 30;
	public static int s_nEnableZFB = 0;
	public static String s_strHardwareID = "";

	public static String s_strPassword = "";
	public static int s_nNewVerCode = 1;
	/**
	 * This default lies far in the past, so GetIntervalRemain sees the interval as already
	 * elapsed.
	 */
	public static String s_strLastEndTime = "2000-01-01 01:00:00";
	public static long s_nMonitorElapsedTime = 0;
	public static int s_nTimeIntervalMin = 0;
	public static int s_nMinutesOnce = 25;

	public static int s_nBookCurrentIndex = -1;

	public static int s_nCheckType = 0;
	/**
	 * Values of s_nCheckType; UserCheck sets only Expired, OK or NetFailed.
	 */
	public static final int M_Check_NotDo = 0, M_Check_Expired = 1, M_Check_NetFailed = 2, M_Check_OK = 3, M_Check_AfterNetFailedPrompt = 4;

	public static final int M_PosTrySing = 3;
	public static final int M_PosTryWrite = 3;
	public static final int M_PageTry = 8;

	public static boolean s_bHavePrompted = false;

	public static boolean s_bWXSharing = false;
	public static boolean s_bWXShareOK = false;

	/**
	 * Stores the activity and this instance statically, then creates and registers s_wx_api.
	 */
	UserManager(Activity act) {
		s_this = this;
		s_Activity = act;

		s_wx_api = WXAPIFactory.createWXAPI(s_Activity, APP_ID, false);
		s_wx_api.registerApp(APP_ID);
	}

	/**
	 * Each value lives in its own preferences file named like its key; some defaults differ from
	 * the field initialisers (MinutesOnce 2, not 25). Always returns true; an exception shows a
	 * dialog and leaves later fields unloaded.
	 */
	boolean LoadUserData() {
		try {
			SharedPreferences sp;

			sp = s_Activity.getSharedPreferences("Password", 0);
			s_strPassword = sp.getString("Password", "");

			sp = s_Activity.getSharedPreferences("HardwareID", 0);
			s_strHardwareID = sp.getString("HardwareID", "");


			sp = s_Activity.getSharedPreferences("MonitorElapsedTime", 0);
			s_nMonitorElapsedTime = sp.getLong("MonitorElapsedTime", 0);

			sp = s_Activity.getSharedPreferences("TimeInterval", 0);
			s_nTimeIntervalMin = sp.getInt("TimeInterval", 2);

			sp = s_Activity.getSharedPreferences("MinutesOnce", 0);
			s_nMinutesOnce = sp.getInt("MinutesOnce", 2);

			sp = s_Activity.getSharedPreferences("RemainDays", 0);
			s_nRemainDays = sp.getInt("RemainDays", 10);

			sp = s_Activity.getSharedPreferences("ExpiredPrompt", 0);
			s_strExpiredPrompt = sp.getString("ExpiredPrompt", "使用已到期，请按提示以延续使用，谢谢！");

			sp = s_Activity.getSharedPreferences("UserCheckInterval", 0);
			s_nUserCheckInterval = sp.getInt("UserCheckInterval", 0);

			sp = s_Activity.getSharedPreferences("UserCheckDay", 0);
			s_nUserCheckDay = sp.getInt("UserCheckDay", 0);

			sp = s_Activity.getSharedPreferences("EnableLoginOff", 0);
			s_nLoginOff = sp.getInt("EnableLoginOff", 1);

			sp = s_Activity.getSharedPreferences("PriceOneYear", 0);
			s_nPrice = sp.getInt("PriceOneYear", 30);

			sp = s_Activity.getSharedPreferences("BookCurrentIndex", 0);
			s_nBookCurrentIndex = sp.getInt("BookCurrentIndex", -1);

			sp = s_Activity.getSharedPreferences("ShareMSG", 0);
			s_strShareMSG = sp.getString("ShareMSG", "");
			sp = s_Activity.getSharedPreferences("ShareURL", 0);
			s_strShareURL = sp.getString("ShareURL", "");
		} catch (Exception ex) {
			new AlertDialog.Builder(s_Activity).setTitle("信息").setMessage("加载数据错误!").setPositiveButton("确定", null).show();
			ex.toString();
		}

		return true;
	}

	public void SaveCurrentBookIndex(int nIndex) {
		SharedPreferences sp;

		sp = s_Activity.getSharedPreferences("BookCurrentIndex", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("BookCurrentIndex", nIndex);
		editor.commit();
		s_nBookCurrentIndex = nIndex;
	}


	/**
	 * With 2 minutes and an end 30 s ago this returns 120 - 30 = 90; the result goes negative once
	 * the interval passes, and a future end time counts as 0 s elapsed.
	 */
	public static long GetIntervalRemain() {
		Date dtNow = new Date();
		Date dtEnd = util.string2Date(s_strLastEndTime);
		long nElapsedSeconds = (dtNow.getTime() - dtEnd.getTime()) / 1000;
		if (nElapsedSeconds < 0)
			nElapsedSeconds = 0;
		return (s_nTimeIntervalMin * 60 - nElapsedSeconds);
	}

	public void Start() {
		LoadUserData();
		MayNeedCheck();
	}

	/**
	 * DAY_OF_YEAR runs 1 to 366, so a saved check day of 0 always forces a check.
	 */
	public void MayNeedCheck() {
		int nDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		if (nDay != s_nUserCheckDay)
			UserCheck("Login");
	}

	public static boolean s_bChecking = false;

	/**
	 * s_bChecking is set inside the thread, not here, and cleared at the end of run whatever the
	 * outcome.
	 */
	public static void UserCheck(final String strType) {
		if (s_bChecking) {
			Log.i("UserCheck", "return by s_bChecking");
			return;
		}

		s_strHardwareID = util.GetHardwareID();

		new Thread() {
			@Override
			public void run() {
				s_bChecking = true;
				boolean bLoginOK = false;

				try {

					Map<String, String> params = new HashMap<String, String>();
					params.put("t1","v1");
					
					String strUrlPath = "http://www.app-server.example/en/App.aspx?OPType=" + strType + "&ID=" + s_strHardwareID + "&OSVer=" + SystemUtil.getSystemVersion()
							+ "&IsPad=" + SystemUtil.isPad(s_Activity) + "&Manu=" + Build.MANUFACTURER + "&AppVer=2.5"; 
					
					// Strips spaces, for example from the manufacturer, from the whole URL.
					strUrlPath = util.removeAllSpace(strUrlPath);
					String strResult = HttpUtils.submitPostData(strUrlPath, params, "utf-8");
					
					// each field of the reply is wrapped as nB{...}nE
					if (strResult.contains("e_LoginOK")) {
						bLoginOK = true;
						// For "1B{25}1E", nBegin points past "1B{" and nEnd at "}1E", giving 25.
						// If this field is missing, the exception ends parsing while bLoginOK is
						// already true, so the result uses the previous s_nRemainDays.
						int nBegin = strResult.indexOf("1B{") + "1B{".length();
						int nEnd = strResult.indexOf("}1E");
						String strRemainDays = strResult.substring(nBegin, nEnd);
						s_nRemainDays = Integer.parseInt(strRemainDays);

						SharedPreferences sp;
						sp = s_Activity.getSharedPreferences("RemainDays", 0);
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("RemainDays", s_nRemainDays);
						editor.commit();

						nBegin = strResult.indexOf("3B{") + "3B{".length();
						nEnd = strResult.indexOf("}3E");
						// Later fields are optional: a missing end marker gives -1, failing nEnd >
						// nBegin, and the stored value is kept.
						if (nEnd > nBegin) {
							s_strExpiredPrompt = strResult.substring(nBegin, nEnd);
							sp = s_Activity.getSharedPreferences("ExpiredPrompt", 0);
							editor = sp.edit();
							editor.putString("ExpiredPrompt", s_strExpiredPrompt);
							editor.commit();
						}

						nBegin = strResult.indexOf("4B{") + "4B{".length();
						nEnd = strResult.indexOf("}4E");
						if (nEnd > nBegin) {
							String strInterval = strResult.substring(nBegin, nEnd);
							s_nUserCheckInterval = Integer.parseInt(strInterval);

							sp = s_Activity.getSharedPreferences("UserCheckInterval", 0);
							editor = sp.edit();
							editor.putInt("UserCheckInterval", s_nUserCheckInterval);
							editor.commit();
						}

						nBegin = strResult.indexOf("6B{") + "6B{".length();
						nEnd = strResult.indexOf("}6E");
						if (nEnd > nBegin) {
							s_strShareMSG = strResult.substring(nBegin, nEnd);
							sp = s_Activity.getSharedPreferences("ShareMSG", 0);
							editor = sp.edit();
							editor.putString("ShareMSG", s_strShareMSG);
							editor.commit();
						}

						nBegin = strResult.indexOf("7B{") + "7B{".length();
						nEnd = strResult.indexOf("}7E");
						if (nEnd > nBegin) {
							s_strShareURL = strResult.substring(nBegin, nEnd);
							sp = s_Activity.getSharedPreferences("ShareURL", 0);
							editor = sp.edit();
							editor.putString("ShareURL", s_strShareURL);
							editor.commit();
						}

						nBegin = strResult.indexOf("8B{") + "8B{".length();
						nEnd = strResult.indexOf("}8E");
						if (nEnd > nBegin) {
							String strPrice = strResult.substring(nBegin, nEnd);
							s_nPrice = Integer.parseInt(strPrice);

							sp = s_Activity.getSharedPreferences("PriceOneYear", 0);
							editor = sp.edit();
							editor.putInt("PriceOneYear", s_nPrice);
							editor.commit();
						}

						nBegin = strResult.indexOf("9B{") + "9B{".length();
						nEnd = strResult.indexOf("}9E");
						if (nEnd > nBegin) {
							String strCode = strResult.substring(nBegin, nEnd);
							s_nNewVerCode = Integer.parseInt(strCode);

							sp = s_Activity.getSharedPreferences("NewVerCode", 0);
							editor = sp.edit();
							editor.putInt("NewVerCode", s_nNewVerCode);
							editor.commit();
						}

						// Only a positive count records today; otherwise 0 is stored, so
						// MayNeedCheck checks again next time.
						int nDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
						if (s_nRemainDays > 0)
							s_nUserCheckDay = nDay;
						else
							s_nUserCheckDay = 0;

						sp = s_Activity.getSharedPreferences("UserCheckDay", 0);
						editor = sp.edit();
						editor.putInt("UserCheckDay", s_nUserCheckDay);
						editor.commit();

						Log.i("UserCheck", "return OK");
					}
				} catch (Exception ex) {
					;
				}

				// Without a successful reply only "Login" checks mark a network failure; other
				// types leave s_nCheckType unchanged.
				if (bLoginOK) {
					if (s_nRemainDays <= 0)
						s_nCheckType = M_Check_Expired;
					else
						s_nCheckType = M_Check_OK;
				} else {
					if (strType.contains("Login"))
						s_nCheckType = M_Check_NetFailed;
				}

				s_bChecking = false;
			}
		}.start();
	}
}
