/*
 * Runs a dictation session for one unit. PrepareTest loads the unit's items and resets the
 * counters, ShowDialog shows the dialog at full height, and OnClickStart steps through the items,
 * playing each one's audio through the shared static RecordPlayer. The player's completion
 * callback and the static s_handler together form a loop that spells the current item's English
 * text one letter at a time, with one audio file per letter. s_eMode tracks whether item audio,
 * letter audio or nothing is playing. OnClickPlay and OnClickPlayABC toggle between playing and
 * stopped, and OnClickStart is refused while anything plays.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class dlgWrite extends AlertDialog {
	
	private TextView midTitle;
	private TextView m_topTitle;
	private Button mButtonStart;
	ImageView m_ivClose;
	ImageView m_ivPlayMP3;
	ImageView m_ivPlayABC;
	LinearLayout m_layout_abc;
	private View m_rootView;
	static dlgWrite s_this;
	private TextView m_tvCount;
	/**
	 * A copy of the current unit's items, refilled by PrepareTest and indexed by m_nTestPos.
	 */
	List<testUnit.TestItem> m_list = new ArrayList<>();
	
	public QuestionDialogInterface mListener;
	public static boolean s_bShowing = false;
	public static boolean s_bShowed = false;
	public static boolean s_bMyDismiss = false;

	public static testUnit s_unit = null ;   
	public static RecordPlayer s_player = null;
	/**
	 * Static and shared by all instances; set to Playing when item audio starts and to PlayingABC
	 * while letters are spelled, and back to Normal when playback ends or is stopped.
	 */
	public static int s_eMode = 0;
	public static final int M_Mode_Normal = 0;
	public static final int M_Mode_Playing = 1;
	public static final int M_Mode_PlayingABC = 2;
	/**
	 * m_nTestPos is the item being dictated, and m_nABCPos is the index of the next character the
	 * letter loop scans in that item's m_strEn.
	 */
	int m_nTestPos = 0;
	int m_nABCPos = 0;
	public static final int M_Handler_PlayABC = 1;
	public static Handler  s_handler = null;

	public static Activity s_Activity;
	
	public dlgWrite(Context context){
		super(context,R.style.MyDialog);
		s_this = this;
		s_Activity = (Activity)context;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		m_rootView = inflater.inflate(R.layout.layout_dlgwrite, null, false);

		midTitle = m_rootView.findViewById(R.id.midTitle);
		m_topTitle = m_rootView.findViewById(R.id.textView_prompt);
		m_layout_abc  = m_rootView.findViewById(R.id.layout_play_abc);
		
		m_tvCount = m_rootView.findViewById(R.id.tv_count);
		
		mButtonStart = m_rootView.findViewById(R.id.button_login);
		mButtonStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				s_this.OnClickStart();
			}
		});	    
	    
		m_ivClose = m_rootView.findViewById(R.id.imageView_close);
		m_ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlgWrite.this.dismiss();
			}

		});

		m_ivPlayMP3 = m_rootView.findViewById(R.id.imageView_PlayMP3);
		m_ivPlayMP3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				s_this.OnClickPlay();
			}
		});		
		
		m_ivPlayABC = m_rootView.findViewById(R.id.imageView_PlayABC);
		m_ivPlayABC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlgWrite.this.OnClickPlayABC();
			}
		});	
		
		// Each new dialog replaces the static player, and the new player's completion callback
		// uses this instance's play icon.
		s_player = new RecordPlayer(context);
		s_player.setOnPlayerListener(new OnPlayerListener() {
			@Override
			public void onComplete() {
				// When item audio ends, the play icon comes back. When a letter ends, the next
				// letter is queued 100 ms later, which keeps the spelling loop going until the
				// handler finds no letter left.
				switch(s_eMode){
				case M_Mode_Playing:{
					m_ivPlayMP3.setImageResource(R.drawable.play48);
					s_eMode = M_Mode_Normal;
					}
					break;
				case M_Mode_PlayingABC:{						
					s_handler.sendEmptyMessageDelayed(M_Handler_PlayABC, 100);
				}
				break;
				}
			}
			
			@Override
			public void onStop(String filePath) {	
			}
		});
		
		// The handler is static and created only once, by the first instance constructed, so it acts
		// on s_this, the latest dialog.
		if(s_handler==null){			
			s_handler =new Handler(){
				public void handleMessage(final Message msg) {
					// Removes any duplicate queued message, so only one step of the loop runs at a
					// time.
					s_handler.removeMessages(msg.what);
					switch (msg.what) {
						case M_Handler_PlayABC:{						
							testUnit.TestItem item = s_this.m_list.get(s_this.m_nTestPos);
							String _str = "";	
							// Scans forward from m_nABCPos and moves it past every character it
							// checks, the found letter included. Example: for the text "a b", the
							// first message plays share/A.mp3 and leaves the position at 1. The
							// next one skips the space, plays share/B.mp3 and leaves it at 3. The
							// third finds the position at the end and restores the icon and Normal
							// mode.
							if(s_this.m_nABCPos<item.m_strEn.length()){
								for(int i= s_this.m_nABCPos; i < item.m_strEn.length();i++){
									String _word = item.m_strEn.substring(i,i+1);
									Pattern p = Pattern.compile("[a-zA-Z]");
									Matcher m = p.matcher(_word);
									s_this.m_nABCPos++;
									if(m.matches()){
										_str = _word;
										break;
									}									
								}
								
								if(_str.length()>0){
									// Letters are upper-cased, so lower and upper case share one
									// audio file per letter.
									String strMP3File = "share/"+_str.toUpperCase()+".mp3";							
									s_player.playVoice(strMP3File);	
								}else{
									// no letter left to play, so no completion callback will follow
									s_this.m_ivPlayABC.setImageResource(R.drawable.play48);
									s_eMode = M_Mode_Normal;
								}
							}else{
								s_this.m_ivPlayABC.setImageResource(R.drawable.play48);
								s_eMode = M_Mode_Normal;
							}
						}
					}
				}
			};
		}
	}

	public dlgWrite(Context context, int theme){
		super(context, theme);
	}
	

	public void setTitle(String title){
		midTitle.setText(title);
	}
	
	void OnClickStart(){
		
		// Refuses to move on while any audio plays, so the position never changes under a running
		// letter loop.
		if(s_eMode == M_Mode_Playing || s_eMode == M_Mode_PlayingABC){
			util.ShowToastCenter("播放结束才能到下一句喔", Toast.LENGTH_SHORT);
			return;
		}
		
		m_nABCPos = 0;
		String _strText = mButtonStart.getText().toString();
		// The button label holds the session state. The label set by PrepareTest starts at item 0
		// without advancing, the restart label resets to item 0, and any other label advances one
		// item.
		if(_strText.contains("开始听写") ){
			midTitle.setText("听写中......");
			mButtonStart.setText("下一句");
		}else if(_strText.contains("重新开始")){
			mButtonStart.setText("下一句");
			midTitle.setText("听写中......");	
			m_nTestPos = 0;
		}else{
			m_nTestPos++;
			// Reaching the last index clamps the position and switches to the restart label.
			// Example: with 4 items, the third press after the start press moves to index 3, which
			// is at least 3, so the counter shows 4/4 and the next press restarts.
			if(m_nTestPos >= m_list.size()-1){
				m_nTestPos =  m_list.size()-1;
				mButtonStart.setText("重新开始");
				midTitle.setText("听写完成，拿出书来比对一下吧。"); 
			}
		}
		
		// The counter counts from 1, e.g. index 2 of 5 items shows 3/5.
		m_tvCount.setText((m_nTestPos+1)+"/"+m_list.size());
		testUnit.TestItem item = m_list.get(m_nTestPos);	
		// Only the mode changes here, not the play icon; the completion callback still resets the
		// icon and the mode when the item's audio ends.
		s_eMode = M_Mode_Playing;
		s_player.playVoice(item.m_resMP3File);
	}
	
	/**
	 * Toggles item audio. From Normal it plays the current item and shows the stop icon. From
	 * either playing mode it stops the player, cancels pending letter messages and restores both
	 * icons. The range check skips all of this when no item sits at m_nTestPos, as with an empty
	 * unit.
	 */
	void OnClickPlay(){
		
		m_nABCPos = 0;		
		if(m_nTestPos>=0 && m_nTestPos<m_list.size()){
			switch(s_eMode){

			case M_Mode_Normal:{
				testUnit.TestItem item = m_list.get(m_nTestPos);				
				s_player.playVoice(item.m_resMP3File);
				m_ivPlayMP3.setImageResource(R.drawable.stop48);
				s_eMode = M_Mode_Playing;
			}break;

			case M_Mode_Playing:
			case M_Mode_PlayingABC:{
				s_player.stopPlayer();
				s_handler.removeMessages(M_Handler_PlayABC);
				m_ivPlayMP3.setImageResource(R.drawable.play48);
				m_ivPlayABC.setImageResource(R.drawable.play48);
				s_eMode = M_Mode_Normal;
				}
				break;
			}		
		}
	}
	
	/**
	 * Starts the letter loop at the first character by posting its first message after 100 ms, and
	 * the handler does the playing. A press while anything plays stops it, the same way
	 * OnClickPlay does.
	 */
	void OnClickPlayABC(){
		
		m_nABCPos = 0;
		
		if(m_nTestPos>=0 && m_nTestPos<m_list.size()){
			
			switch(s_eMode){

			case M_Mode_Normal:{
				s_eMode = M_Mode_PlayingABC;
				s_handler.sendEmptyMessageDelayed(M_Handler_PlayABC,100);
				m_ivPlayABC.setImageResource(R.drawable.stop48);
			}break;

			case M_Mode_Playing:
			case M_Mode_PlayingABC:{
				s_player.stopPlayer();
				s_handler.removeMessages(M_Handler_PlayABC);
				m_ivPlayMP3.setImageResource(R.drawable.play48);
				m_ivPlayABC.setImageResource(R.drawable.play48);
				s_eMode = M_Mode_Normal;
				}
				break;
			}		
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(m_rootView);

		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);		
	}
	

	public void MyDismiss(){
		s_bMyDismiss = true;
		
	    this.dismiss();
	}	

	public interface QuestionDialogInterface {
		public void dismisss();
		public void onItemClick(int pos);
	}

	/**
	 * Returns early when already visible, before the icon or window is touched. Otherwise it shows
	 * the dialog only if the activity is neither finishing nor, from API 17, destroyed, then
	 * writes bottom gravity, full height and zero padding into the window.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void ShowDialog(){
		s_bShowing = true;

        try{
        	if (isShowing()){
        		return;
        	}
        	
        	setIcon(android.R.drawable.ic_dialog_alert);
			
			Window window = this.getWindow();
			
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.x=0;
			lp.gravity = Gravity.BOTTOM;
			
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				if(s_Activity.isDestroyed() || s_Activity.isFinishing()) { 
					Log.i("WndLock Show","s_Activity.isFinishing()");
				}else{
					s_bMyDismiss  = false;
					show();
				}			
			}else{
				if(s_Activity.isFinishing() ){
					Log.i("WndLock Show","s_Activity.isFinishing()");					
				}else{
					s_bMyDismiss  = false;
					show();	
				}
			}
			
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
			
			window.getDecorView().setPadding(0, 0, 0, 0);							

        }catch(Exception e){
        	
        }
        setFullScreenHideBar();

	}
	
	
	/**
	 * Static, so it changes the window of s_this, the newest dialog, rather than that of any
	 * receiver.
	 */
	public static void setFullScreenHideBar() {
        final int flag = View.SYSTEM_UI_FLAG_FULLSCREEN;
        
        View decorView = s_this.getWindow().getDecorView();
        decorView.setSystemUiVisibility(flag);
        
        ActionBar actionBar = s_this.getActionBar();
        if (actionBar != null) 
        	actionBar.hide();
    }	
	
	@Override
	protected void onStart() {
		Log.i("dlgWrite:","onStart");
		super.onStart();
		s_bShowed = true;
	}

	@Override
	protected void onStop() {
		Log.i("dlgWrite:","onStop");
		
		super.onStop();
		
		// Only a dismissal not started by MyDismiss clears the static show flags; the close button
		// and the back key use plain dismiss, so they clear them.
		if(!s_bMyDismiss)
		{
			Log.i("dlgWrite:","Dismiss:onStop");
			s_bShowed = false;
			s_bShowing  = false;
		}else{
			Log.i("dlgWrite:","MyDismiss:onStop");;
		}
		s_bMyDismiss = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){   
	    switch(keyCode){   
	        case KeyEvent.KEYCODE_BACK:   
	    	{
	    		dismiss(); 	    	
	    	}
	        break;   
	    }    
	    return super.onKeyDown(keyCode, event);   
	}	

	/**
	 * Must run before ShowDialog. It resets the mode, positions, counter, title and start label,
	 * and OnClickStart reads that start label to begin at item 0. The letter row is shown only
	 * when the current book's m_strABC is exactly "1".
	 */
	public void PrepareTest(testUnit unit) {
		s_eMode = M_Mode_Normal;
		m_topTitle.setText(unit.m_strName);
		s_unit = unit;
		
		m_list.clear();
		for(testUnit.TestItem item:s_unit.m_testItems) {
			m_list.add(item);
		}
		
		m_nTestPos = 0;
		m_nABCPos = 0;
		m_tvCount.setText((m_nTestPos+1)+"/"+m_list.size());
		midTitle.setText("准备好纸和笔了吗？ 亲");
		mButtonStart.setText("开始听写");
		
		if( MainActivity.s_this.m_bookCurrent.m_strABC.contentEquals("1") )
			m_layout_abc.setVisibility(View.VISIBLE);
		else
			m_layout_abc.setVisibility(View.GONE);				
	}

}
