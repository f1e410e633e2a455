/*
 * Holds one sentence of a page: its area, English and Chinese text, and timing data parsed from
 * those texts. Texts use '@' between pieces, each a value wrapped in one character on either side,
 * then '>', then text. Each parse method clears its own list and rebuilds it from the current
 * text.
 */
package com.zenbenor.primaryenglish;

import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SentenceItem {
	public Rect m_rect = new Rect(0,0,0,0);
	public String m_strEn = "";
	public String m_strEnTTS = "";
	public String m_strCn = "";
	public String m_strSingEnName = "";
	public String m_strSingCnName = "";
	public String m_strSingShortContents = "";
	public String m_strCurrentText = "";
	public int m_nVoiceStyle = 0;
	public List<SyncTextAndMP3> m_lstSync = new ArrayList<SyncTextAndMP3>();
	public List<Rect> m_lstSyncRect = new ArrayList<Rect>();
	public List<SyncTextAndMP3> m_lstSyncSingCn =  new ArrayList<SyncTextAndMP3>();
	public List<SyncTextAndMP3> m_lstSyncSingEn =  new ArrayList<SyncTextAndMP3>();
	public String m_resMP3File;

	/**
	 * Timestamps are the parsed numbers times 100; timestamp1 and timestamp2 are filled only by
	 * parseSingEN.
	 */
	public class SyncTextAndMP3 {
		String strText = "";
		int timestamp = 0, timestamp1 = 0, timestamp2 = 0;
	}
	
	/**
	 * Without '@' the whole Chinese text is current. Otherwise "[12]>Hello" gives timestamp 1200
	 * and text "Hello"; an unparsable value gives 0. The first entry's text becomes current.
	 */
	public void parsePlayCN(){
		m_lstSync.clear();
		String[] strs = m_strCn.split("@");
		if(strs.length<=1){
			m_strCurrentText = m_strCn;
			return;
		}
		
		for(String str : strs){
			int n1 = str.indexOf(">");
			// An empty piece, such as the one before a leading '@', has no '>' and is skipped.
			if(n1 > 0) {
				String strPos = (str.substring(1, n1 - 1));
				String strText = (str.substring(n1+1));
				SyncTextAndMP3 sync = new SyncTextAndMP3();
				try{
					sync.timestamp = Integer.parseInt(strPos);
					sync.timestamp *= 100;
				}catch(Exception ex){
					ex.toString();
					sync.timestamp = 0;
				}
				sync.strText = strText;
				m_lstSync.add(sync);
			}
		}
		
		if(m_lstSync.size() > 0)
			m_strCurrentText = m_lstSync.get(0).strText;
		else
			m_strCurrentText = m_strCn;
	}
	
	/**
	 * "[10, 20, 30, 40]>" becomes Rect(10, 20, 40, 60). A value without exactly four numbers ends
	 * parsing, keeping rectangles already added.
	 */
	public void parsePlayEN(){
		m_lstSyncRect.clear();
		String[] strs = m_strEn.split("@");
		if(strs.length>1){
			Log.i("parsePlayEN:", m_strEn);
			
			for(String str : strs){
				int n1 = str.indexOf(">");
				if(n1 > 0) {
					String strRect = (str.substring(1, n1 - 1));
					
					// rectangle given as left,top,width,height
					String[] strRects = util.removeAllSpace(strRect).split(",");
					if(strRects.length != 4)
						return;
					
					int l = Integer.parseInt(strRects[0]);
					int t = Integer.parseInt(strRects[1]);
					int w = Integer.parseInt(strRects[2]);
					int h = Integer.parseInt(strRects[3]);						

					Rect rc = new Rect(l,t,l+w,t+h);
					m_lstSyncRect.add(rc);
					Log.i("parsePlayEN:", rc.toString());
				}
			}
		}
	}

	/**
	 * Keeps every piece as-is, including an empty first one, with no timestamps.
	 */
	public void parseSingCN(){
		m_lstSyncSingCn.clear();
		String[] strs = m_strCn.split("@");

		if(strs.length>1){
			for(String str : strs){
				SyncTextAndMP3 sync = new SyncTextAndMP3();
				
				sync.strText = str;
				m_lstSyncSingCn.add(sync);
			}
		}
	}
	
	/**
	 * One to three comma-separated numbers fill the three timestamps; missing or unparsable ones
	 * stay 0, and more than three ends parsing. Only the first line's text is appended to
	 * m_strSingShortContents.
	 */
	public void parseSingEN(){
		m_lstSyncSingEn.clear();
		String[] strs = m_strEn.split("@");
		if(strs.length>1){
			int k=0;
			for(String str : strs){
				int n1 = str.indexOf(">");
				if(n1 > 0) {
					String strPos = (str.substring(1, n1 - 1));
					String strText = (str.substring(n1+1));
					
					String[] strTimes = util.removeAllSpace(strPos).split(",");
					if(strTimes.length<1 || strTimes.length>3)
						return;
					
					int[] nTimes = {0,0,0,0};
					for(int i1=0;i1<strTimes.length;i1++){
						try{
							nTimes[i1] = 0;
							nTimes[i1] = Integer.parseInt(strTimes[i1]);
						}catch(Exception ex){
							ex.toString();
						}
					}
					
					SyncTextAndMP3 sync = new SyncTextAndMP3();
					
					sync.timestamp = nTimes[0];
					sync.timestamp *= 100;
					sync.timestamp1 = nTimes[1];
					sync.timestamp1 *= 100;
					sync.timestamp2 = nTimes[2];
					sync.timestamp2 *= 100;
					sync.strText = strText;
					m_lstSyncSingEn.add(sync);
					
					if(k<1)	{
						m_strSingShortContents += strText;
					}
					
					k++;
				}
			}
			
			// Song names are the fourth and fifth '@' pieces of m_strEnTTS.
			strs = m_strEnTTS.split("@");
			if(strs.length>=4){
				m_strSingEnName = strs[3];
				if(strs.length>=5)
					m_strSingCnName = strs[4];
			}
		}
	}
	
	/**
	 * Compares only the rectangle and English text.
	 */
	boolean ContentsEqual(SentenceItem item){
		return this.m_rect.equals(item.m_rect) && this.m_strEn.contentEquals(item.m_strEn);
	}
}
