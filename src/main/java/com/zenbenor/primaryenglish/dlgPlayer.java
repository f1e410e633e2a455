/*
 * A bottom-anchored, full-height dialog plays one sentence's MP3 through a RecordPlayer and shows
 * five lines of synced text: two previous lines, the current line and two next lines, in English
 * or Chinese. A shared static Handler runs a 100 ms poll loop (M_Handler_ShowText) that reads the
 * play position, moves the seek bar and calls ShowSingText. M_Handler_StartSing toggles playback
 * through OnClickPlay. Callers construct the dialog, call Prepare with a SentenceItem, which
 * schedules playback one second later, and then call ShowDialog. The handler and listeners reach
 * the dialog through static fields (s_this, s_player, s_eMode), so they act on the most recently
 * constructed instance.
 */
package com.zenbenor.primaryenglish;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbenor.primaryenglish.SentenceItem.SyncTextAndMP3;

public class dlgPlayer extends AlertDialog{
	/**
	 * Set by casting the constructor's context, so that context must be an Activity or
	 * construction throws ClassCastException.
	 */
	public static Activity s_Activity;	
	public static Handler s_handler;
	private View m_rootView;
	private TextView m_textView1;
	private TextView m_textView2;
	private TextView m_textView3;
	private TextView m_textView4;
	private TextView m_textView5;
	ImageView m_ivClose;
	ImageView m_ivPlayMP3;
	
	ImageView m_ivSwitch;
	/**
	 * Selects which sync list ShowSingText draws from; OnClickSwitch toggles it and Prepare resets
	 * it to M_ShowEn.
	 */
	int m_nEnCnSel = 1;
	public final static int M_ShowEn = 1;
	public final static int M_ShowCn = 2;
	
	ImageView m_ivRepeat1;
	/**
	 * When true, onComplete schedules M_Handler_StartSing 1000 ms after playback ends, which
	 * starts the sentence again.
	 */
	boolean m_bRepeat1 = false;
	
	SeekBar m_seekBar;
	
	SentenceItem m_SentenceItem;
	/**
	 * Replaced on every construction; the handler and seek bar listener use whichever player was
	 * created last.
	 */
	public static RecordPlayer s_player = null;	
	/**
	 * Set to the index of the matched sync entry, then advanced past it once the lines are drawn.
	 */
	int m_nPlayPos = 0;
	
	public static boolean s_bShowing = false;//用于下次show
	public static boolean s_bShowed = false;//用于判断activity的状态
	public static boolean s_bMyDismiss = false;//用于判断activity的状态
	static dlgPlayer s_this;
	
	public  static final int M_Handler_ShowText = 1;
	public  static final int M_Handler_StartSing = 2;//启动唱歌
	//播放的状态如下
	public  static final int M_Mode_Normal = 0;
	public  static final int M_Mode_Playing = 1;
	
	/**
	 * Static, so all instances share one mode: Normal means the play button starts playback,
	 * Playing means it pauses.
	 */
	public static int s_eMode = M_Mode_Normal;
	
	/**
	 * Seek bar max in the same units as GetPlayPos; the poll loop refreshes it once the position
	 * is above zero, and as a static it keeps the last real duration for later instances.
	 */
	public static int s_nTotalDuration = 100;//点击播放的时候，才去更新当前播放时长
	
	
	public interface QuestionDialogInterface   {
		public void dismisss();
		public void onItemClick(int which);
	};	

	public dlgPlayer(Context context) {
		this(context, R.style.MyDialog);
	}
	
	public QuestionDialogInterface mListener;
	private TextView midTitle;
	/**
	 * Writes into the layout's own title view, not the AlertDialog title.
	 */
	public void setTitle(String title) {
		midTitle.setText(title);
	}

	@SuppressWarnings("WrongConstant")
	public dlgPlayer(Context context, int theme) {
		super(context, theme);
		s_this = this;
		s_Activity = (Activity)context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent; it is attached in onCreate through setContentView.
		m_rootView = inflater.inflate(R.layout.layout_dlgplayer, null, false);
		midTitle = m_rootView.findViewById(R.id.midTitle);
		m_textView1 = m_rootView.findViewById(R.id.textView1);
		
		m_textView2 = m_rootView.findViewById(R.id.textView2);
		m_textView3 = m_rootView.findViewById(R.id.textView3);
		m_textView4 = m_rootView.findViewById(R.id.textView4);
		m_textView5 = m_rootView.findViewById(R.id.textView5);
		m_ivClose = m_rootView.findViewById(R.id.imageView_close);
		m_ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OnBack();
			}
		});
		m_ivPlayMP3 = m_rootView.findViewById(R.id.imageView_PlayMP3);
		m_ivPlayMP3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OnClickPlay();
				
			}
		});	

		m_seekBar = m_rootView.findViewById(R.id.seekBar);
		m_seekBar.setProgress(0);
		m_seekBar.setMax(s_nTotalDuration);
		m_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Touching the bar already paused playback, so releasing it only seeks and redraws
				// the text; the next play press resumes from this bar position.
				int nPos = seekBar.getProgress();
				Log.i("seekbar", "nPos=" + nPos);
				s_player.SeekTo(nPos);	
				s_this.ShowSingText(nPos);
			}			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {		
				s_this.OnPausePlay();
			}			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
		});		
		
		// Created once and kept static; its cases use s_this and s_player rather than the instance
		// that created it.
		if(s_handler == null){
			s_handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// Dropping pending messages of the same kind keeps at most one poll tick
					// queued, even if play is pressed repeatedly.
					s_handler.removeMessages(msg.what);
					switch (msg.what) {
					case M_Handler_ShowText:		
						// A position of zero or below counts as not started: the bar resets to 0
						// and the duration is not refreshed.
						int currentTime = s_player.GetPlayPos();
						if(currentTime>0){
							s_nTotalDuration = s_player.GetTotalDuration();
							s_this.m_seekBar.setMax(s_nTotalDuration);
							s_this.m_seekBar.setProgress(currentTime);	
						}else {
							s_this.m_seekBar.setProgress(0);	
						}
						s_this.ShowSingText(currentTime);
						
						// The loop reschedules itself every 100 ms and ends only when OnPausePlay
						// or OnStopPlay removes the message.
						s_handler.sendEmptyMessageDelayed(M_Handler_ShowText, 100);						
						break;		
					case M_Handler_StartSing:
						//启动或者停止音乐
						s_this.OnClickPlay();					
						break;							
					default:
						break;
					}
				}
			};
		}
		
		s_player = new RecordPlayer(context);
		s_player.setOnPlayerListener(new OnPlayerListener() {
			@Override
			public void onComplete() {
				// Stopping resets s_eMode to Normal, so the delayed StartSing message makes
				// OnClickPlay start playback again rather than pause.
				s_this.OnStopPlay();
				if(dlgPlayer.this.m_bRepeat1){//单曲循环
 					s_handler.sendEmptyMessageDelayed(M_Handler_StartSing, 1000);
				}
			}

			@Override
			public void onStop(String filePath) {
				
			}
		});		
		
		m_ivSwitch = m_rootView.findViewById(R.id.imageView_switch);
		m_ivSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OnClickSwitch();
			}
		});		
		
		//单曲循环
		m_ivRepeat1 = m_rootView.findViewById(R.id.iv_repeat1);
		m_ivRepeat1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast appears only when single-track repeat is turned on.
				if(m_bRepeat1){
					m_ivRepeat1.setImageResource(R.drawable.repeat1);	
					m_bRepeat1 = false;
				}
				else{
					m_ivRepeat1.setImageResource(R.drawable.repeat1_white);	
					m_bRepeat1 = true;	
					util.ShowToastCenter("单曲循环播放", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	void 	OnClickSwitch()
	{
		// The new language takes effect on the next ShowSingText call, normally within one poll
		// tick.
		switch (m_nEnCnSel) {
		case M_ShowEn:
			m_ivSwitch.setImageResource(R.drawable.switch_right);				
			m_nEnCnSel = M_ShowCn;		
			break;
		case M_ShowCn:	
			
			m_ivSwitch.setImageResource(R.drawable.switch_left);
			m_nEnCnSel = M_ShowEn;			
			break;
		default:
			break;
		}	
	}
	
	public void ShowSingText(int currentTime)
	{
		// Matching always runs over the English list; the Chinese list is only indexed with the
		// English position.
		if(this.m_SentenceItem == null || this.m_SentenceItem.m_lstSyncSingEn.size()<1)
				return;
		
		int nIndex = 0;
		for (SyncTextAndMP3 sync : this.m_SentenceItem.m_lstSyncSingEn) {
			int nBegin = currentTime - 150;
			int nEnd = currentTime + 150;
			
			// Picks the first entry whose timestamp, timestamp1 or timestamp2 lies strictly within
			// 150 of currentTime; at 1000 the window is 851 to 1149, so 1100 matches and 1150 does
			// not. If nothing matches, the text views are left unchanged.
			if((sync.timestamp > nBegin && sync.timestamp < nEnd)||
			   (sync.timestamp1 > nBegin && sync.timestamp1 < nEnd)||		
			   (sync.timestamp2 > nBegin && sync.timestamp2 < nEnd)){
				m_nPlayPos = nIndex;
				if(this.m_nEnCnSel == M_ShowCn){
					// Counts entries from the current one to the end; with 5 entries and position
					// 2 it is 3, so entries 3 and 4 fill the two next lines, while at position 3
					// only entry 4 exists.
					int nRemain = this.m_SentenceItem.m_lstSyncSingCn.size() - m_nPlayPos;
					// A Chinese list shorter than the English one leaves the views unchanged for
					// positions past its end.
					if(m_nPlayPos < this.m_SentenceItem.m_lstSyncSingCn.size()){
						SyncTextAndMP3 syncCurrent = this.m_SentenceItem.m_lstSyncSingCn.get(m_nPlayPos);	
						if(nRemain > 2){
							SyncTextAndMP3 syncNext1 = this.m_SentenceItem.m_lstSyncSingCn.get(m_nPlayPos+1);	
							SyncTextAndMP3 syncNext2 = this.m_SentenceItem.m_lstSyncSingCn.get(m_nPlayPos+2);
							this.m_textView5.setText(syncNext2.strText);	
							this.m_textView4.setText(syncNext1.strText);	
						}else if(nRemain > 1 && nRemain <= 2){
							SyncTextAndMP3 syncNext1 = this.m_SentenceItem.m_lstSyncSingCn.get(m_nPlayPos+1);	
							this.m_textView5.setText("");	
							this.m_textView4.setText(syncNext1.strText);	
						}else{
							this.m_textView5.setText("");	
							this.m_textView4.setText("");	
						}
						
						this.m_textView3.setText(syncCurrent.strText);
						Log.i("sing:", syncCurrent.strText);
						
						// Fills the two lines above the current one, leaving them blank near the
						// start of the list.
						if(m_nPlayPos == 0){
							this.m_textView2.setText("");	
							this.m_textView1.setText("");	
						}else if(m_nPlayPos == 1){
							SyncTextAndMP3 syncPrev1 = this.m_SentenceItem.m_lstSyncSingCn.get(m_nPlayPos-1);
							this.m_textView2.setText(syncPrev1.strText);	
							this.m_textView1.setText("");	
						}else if(m_nPlayPos >= 2){
							SyncTextAndMP3 syncPrev2 = this.m_SentenceItem.m_lstSyncSingCn.get(m_nPlayPos-2);
							SyncTextAndMP3 syncPrev1 = this.m_SentenceItem.m_lstSyncSingCn.get(m_nPlayPos-1);
							this.m_textView2.setText(syncPrev1.strText);	
							this.m_textView1.setText(syncPrev2.strText);
						}
					}
				}else{					
					int nRemain = this.m_SentenceItem.m_lstSyncSingEn.size() - m_nPlayPos;
					if(nRemain > 2){
						SyncTextAndMP3 syncNext1 = this.m_SentenceItem.m_lstSyncSingEn.get(m_nPlayPos+1);	
						SyncTextAndMP3 syncNext2 = this.m_SentenceItem.m_lstSyncSingEn.get(m_nPlayPos+2);
						this.m_textView5.setText(syncNext2.strText);	
						this.m_textView4.setText(syncNext1.strText);	
					}else if(nRemain > 1 && nRemain <= 2){
						SyncTextAndMP3 syncNext1 = this.m_SentenceItem.m_lstSyncSingEn.get(m_nPlayPos+1);	
						this.m_textView5.setText("");	
						this.m_textView4.setText(syncNext1.strText);	
					}else{
						this.m_textView5.setText("");	
						this.m_textView4.setText("");	
					}
					
					// In English mode the current line comes straight from the matched loop
					// element.
					this.m_textView3.setText(sync.strText);
					
					if(m_nPlayPos == 0){
						this.m_textView2.setText("");	
						this.m_textView1.setText("");	
					}else if(m_nPlayPos == 1){
						SyncTextAndMP3 syncPrev1 = this.m_SentenceItem.m_lstSyncSingEn.get(m_nPlayPos-1);
						this.m_textView2.setText(syncPrev1.strText);	
						this.m_textView1.setText("");	
					}else if(m_nPlayPos >= 2){
						SyncTextAndMP3 syncPrev2 = this.m_SentenceItem.m_lstSyncSingEn.get(m_nPlayPos-2);
						SyncTextAndMP3 syncPrev1 = this.m_SentenceItem.m_lstSyncSingEn.get(m_nPlayPos-1);
						this.m_textView2.setText(syncPrev1.strText);	
						this.m_textView1.setText(syncPrev2.strText);	
					}
				}			
				//下一句
				m_nPlayPos+=1;			
				break;
			}
			nIndex++;
		}
               
	}

	
	void 	OnClickPlay()
	{
		// Prepare must have bound m_SentenceItem first; an empty MP3 path does nothing.
		if(this.m_SentenceItem.m_resMP3File.length()<1)
			return;
		
		switch (s_eMode) {
		case M_Mode_Normal:
			// The poll loop, the icon change and the mode change happen only if playVoice reports
			// success.
			if (s_player.playVoice(m_SentenceItem.m_resMP3File)){
				s_handler.sendEmptyMessageDelayed(M_Handler_ShowText, 100);				
				// Draws the opening lines at once rather than waiting for the first poll tick.
				s_this.ShowSingText(0);
				int nProgress = m_seekBar.getProgress();
				// A bar left near the end restarts from the beginning: with a duration of 30000,
				// progress 29900 is not below 29500, so no seek happens.
				if(nProgress  < s_nTotalDuration - 500){
					s_player.SeekTo(m_seekBar.getProgress());	
				}
				m_ivPlayMP3.setImageResource(R.drawable.stop48);
				s_eMode = M_Mode_Playing;
			}			
			break;
		case M_Mode_Playing:
			OnPausePlay();		
			break;
		default:
			break;
		}			
	}	
	
	
	void OnPausePlay()
	{
		// The bar keeps its position, so the next play resumes there.
		s_player.pausePlayer();
		
		m_ivPlayMP3.setImageResource(R.drawable.play48);
		s_eMode = M_Mode_Normal;
		
		s_handler.removeMessages(M_Handler_ShowText);
	       
	}
	void 	OnStopPlay()
	{
		// Removing the poll message keeps the handler from updating a stopped or dismissed dialog.
		s_player.stopPlayer();
		
		m_ivPlayMP3.setImageResource(R.drawable.play48);
		s_eMode = M_Mode_Normal;
		s_handler.removeMessages(M_Handler_ShowText);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(m_rootView);
        
        // The back key may cancel the dialog, but taps outside it may not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
    
	public void MyDismiss()
	{		
		// Tells onStop this dismissal was deliberate, so s_bShowed and s_bShowing are kept for the
		// next show.
		s_bMyDismiss = true;	
		
		dismiss();
	}	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void ShowDialog()
	{		
		// Set before any checks, even if the dialog is already showing or the activity is
		// finishing.
		s_bShowing = true;
		try {
			if(isShowing())
				return;
	        m_textView1.setText("");
			m_textView2.setText("");
			m_textView3.setText("");
			m_textView4.setText("");
			m_textView5.setText("");
			
			setIcon(android.R.drawable.ic_dialog_alert);

			
			Window window = getWindow();
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.x = 0;
			lp.gravity = Gravity.BOTTOM;
			
			   // isDestroyed exists only from API 17, so older versions check isFinishing alone.
			   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (!s_Activity.isDestroyed() && !s_Activity.isFinishing()) {
		        	s_bMyDismiss = false;
		        	show();
				}else
				{
					Log.i("WndLock Show", "s_Activity.isFinishing()");
				}
		   }else
		   {
				if (!s_Activity.isFinishing()) {
		        	s_bMyDismiss = false;
		        	show();
				}else
				{
					Log.i("WndLock Show", "s_Activity.isFinishing()");
				}			   
		   }			
		
			// Height and padding are applied after show(), then written back with setAttributes to
			// fill the screen.
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;	
			window.setAttributes(lp);
			window.getDecorView().setPadding(0,0,0,0);
		}catch (Exception e) {
		
		}	
		// Reached whenever the dialog was not already showing, including after a caught exception.
		setFullScreenHideBar();	
	}
	
	/**
	 * Resets the view to English and the bar to zero, binds the item, and queues a toggle one
	 * second later; the toggle starts playback only if s_eMode is Normal at that moment.
	 */
	public void Prepare(SentenceItem item)
	{
		m_nEnCnSel = M_ShowEn;
		m_ivSwitch.setImageResource(R.drawable.switch_left);
		this.m_SentenceItem = item;	
		m_seekBar.setProgress(0);
		ShowSingText(0);
		//启动音乐
		s_handler.sendEmptyMessageDelayed(M_Handler_StartSing, 1000);
	}
	/**
	 * Works on s_this's window, hiding the status bar and, if present, the action bar.
	 */
	public static void setFullScreenHideBar()
	{
		
	       
			    View decorView = s_this.getWindow().getDecorView();
			    // Hide the status bar.
			    int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
			    decorView.setSystemUiVisibility(uiOptions);
			    // Remember that you should never show the action bar if the
			    // status bar is hidden, so hide that too if necessary.
			    ActionBar actionBar = s_this.getActionBar();
			    if(actionBar != null)
			        actionBar.hide();
	}		
	@Override
	protected void onStart() {
		Log.i("dlgPlayer:","onStart");
		super.onStart();
		s_bShowed = true;
	}

	@Override
	protected void onStop() {
		Log.i("dlgPlayer:","onStop");
		super.onStop();
		// Only a dismissal not made through MyDismiss clears the shown flags.
		if(!s_bMyDismiss){
			Log.i("dlgPlayer:","Dismiss:onStop");
			s_bShowed = false;
			s_bShowing = false;
		}else{
			Log.i("dlgPlayer:","MyDismiss:onStop");
		}	
		// Cleared on every stop, so only the first stop after MyDismiss counts as deliberate.
		s_bMyDismiss = false;
    }	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	       // The default key handling still runs after OnBack.
	       OnBack();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	public void OnBack()
	{		
		// Stops playback and the poll loop before dismissing.
		OnStopPlay();		
		dismiss();
    }
}
