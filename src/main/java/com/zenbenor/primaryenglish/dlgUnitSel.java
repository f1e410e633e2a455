/*
 * Shows a bottom-anchored, full-height grid of test units and sends a tapped unit either to the
 * speaking test or to the dictation dialog, both held by MainActivity. StartRecordTest or
 * StartWriteTest fills the shared static m_list, hands it to the AppAdapterHome adapter, sets
 * m_nMode and calls ShowDialog. A grid tap then reads m_nMode to pick where the unit goes. The
 * tapped unit's name is kept in m_strHoldName and sets the highlight colour, both in
 * ChangeGridItemFocus and when getView rebinds a cell. Static flags record the show state, and
 * onStop clears them unless MyDismiss started the dismissal.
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

public class dlgUnitSel extends AlertDialog {
	
	private TextView midTitle;
	private ImageView m_ivBack;

	private View m_rootView;
	/**
	 * Set by the first constructor to the newest instance; the static setFullScreenHideBar and the
	 * back-button listener act through it.
	 */
	static dlgUnitSel s_this;

	public static final int M_NotSet = 1;
	public static final int M_ForRecord = 1;
	public static final int M_ForWrite = 2;

	public QuestionDialogInterface mListener;

	/**
	 * These are static, so every instance shares them: s_bShowing is raised in ShowDialog and
	 * s_bShowed in onStart, and onStop lowers both only when the dismissal did not come from
	 * MyDismiss, which sets s_bMyDismiss.
	 */
	public static boolean s_bShowing = false;
	public static boolean s_bShowed = false;
	public static boolean s_bMyDismiss = false;

	private GridView m_grid_app;
	public AppAdapterHome m_BookAdapter;
	/**
	 * Static, and after the first setData it is the same list object the adapter reads, so
	 * clearing or filling it changes the grid's data directly; grid positions index into it.
	 */
	public static List<testUnit> m_list = new ArrayList<testUnit>();

	public int m_nMode = M_ForRecord;

	String m_strHoldName = "";
	ViewHolder m_vHolder;
	/**
	 * Holds each holder made for a newly inflated cell, so ChangeGridItemFocus can recolour every
	 * cell built so far.
	 */
	List <ViewHolder> m_lstViewHolder = new ArrayList<ViewHolder>();

	public static Activity s_Activity;
	
	public dlgUnitSel(Context context){
		super(context,R.style.MyDialog);
		s_this = this;
		s_Activity = (Activity)context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(context);
		m_rootView = inflater.inflate(R.layout.layout_units, null, false);

		midTitle = m_rootView.findViewById(R.id.midTitle);
		
	    m_ivBack =m_rootView.findViewById(R.id.imageViewBack);
	    m_ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				s_this.OnBack();
			}
	    });	    
	    
		m_BookAdapter = new AppAdapterHome(s_Activity);
		m_grid_app = m_rootView.findViewById(R.id.grid_units);
		m_grid_app.setAdapter(m_BookAdapter);
		m_grid_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("grid", "你点击了~" + position + "~项");
				
				// The name is stored before the repaint, so ChangeGridItemFocus highlights this
				// cell and resets the others; other cells whose unit has the same name are
				// highlighted too.
				testUnit unit = m_list.get(position);
				m_strHoldName = unit.m_strName;
				ChangeGridItemFocus();
								
				m_vHolder = (ViewHolder)view.getTag();
				
				// Speaking mode opens the speaking dialog at once, while dictation mode first asks
				// CanUse, which may show a prompt and refuse. PrepareTest runs before ShowDialog,
				// so the dialog already holds the unit's content when it appears.
				if(m_nMode == dlgUnitSel.M_ForRecord ){
					if (position < s_this.m_list.size()) {
						testUnit s_unit = s_this.m_list.get(position);
						MainActivity.s_this.m_dlgTest.PrepareTest(s_unit);
						MainActivity.s_this.m_dlgTest.ShowDialog();								
					}					
				}else if(m_nMode == dlgUnitSel.M_ForWrite){
					if(CanUse(position) == true ){
						if (position < s_this.m_list.size()) {
							testUnit s_unit = s_this.m_list.get(position);
							MainActivity.s_this.m_dlgWrite.PrepareTest(s_unit);
							MainActivity.s_this.m_dlgWrite.ShowDialog();								
						}												
					}
				}
			}//onItemClick

		});	
	}

	public dlgUnitSel(Context context, int theme){
		super(context, theme);
	}
	
	public void setTitle(String title){
		midTitle.setText(title);
	}
	
	/**
	 * Matches by name text rather than by position, because holders are reused between grid cells
	 * and carry no position.
	 */
	void ChangeGridItemFocus(){
		for(ViewHolder view:m_lstViewHolder){
			if(m_strHoldName.contentEquals(view.tx_name.getText()) ){
				view.layout.setBackgroundColor(Color_Focus);
			}else{
				view.layout.setBackgroundColor(Color_BottomBackground);
			}
		}
	}
	
	/**
	 * Decides from UserManager.s_nCheckType whether the unit at nPos may open. Positions 0 to 2
	 * pass in every case. Higher positions are refused in types 1, 2 and 4, and in type 0 only
	 * when s_nRemainDays is below 1. Any other type returns true. Example: type 2 at position 3
	 * shows the network prompt, moves the type to 4 and returns false. The next tap at position 3
	 * then takes the type 4 path, which calls UserCheck and refuses again.
	 */
	boolean CanUse(int nPos) { // 0 不可以写
		switch(UserManager.s_nCheckType){
		case 0:
			if(nPos>=3 && UserManager.s_nRemainDays<1){ 
				MainActivity.s_this.PayPrompt();
				MainActivity.s_this.m_UserManager.UserCheck("Login1");
				return false;
			}
			
			// When a new day of the year has begun since s_nUserCheckDay, a fresh user check is
			// started, and the method still returns true on this path.
			int nDay =Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			if(nDay!=UserManager.s_nUserCheckDay){
				MainActivity.s_this.m_UserManager.UserCheck("Login");
			}
			break;
		case 2:
			if(nPos>=3){
				MainActivity.s_this.NetFailedPrompt();
				UserManager.s_nCheckType = 4;
				return false;
			}
			break;	
		case 4:	
			MainActivity.s_this.m_UserManager.UserCheck("Login");
			if(nPos>=3){
				return false;
			}
			break;	
			
		case 1:
			if(nPos>=3){
				// While m_bGoWX is set, one refused tap re-runs the user check and clears the
				// flag; the next tap at position 3 or higher shows the pay prompt instead.
				if(MainActivity.s_this._wndPay.m_bGoWX){
					MainActivity.s_this.m_UserManager.UserCheck("Login1");
					MainActivity.s_this._wndPay.m_bGoWX = false;
					return false;
				}else{
					MainActivity.s_this.PayPrompt();
					return false;
				}

			}
			break;	
		}
		
		return true;
	}	
	
	/**
	 * Plain dismiss is used here, so onStop treats it as an outside dismissal and clears the
	 * static show flags before the bookshelf screen is restored.
	 */
	void OnBack() {
		dismiss();
		MainActivity.s_this.OnBookshelfBack();
	}	
	
	public static final int Color_Focus = 0xFFFFBB33;
	public static final int Color_BottomBackground = 0xFF2E8FD3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A minimum width far larger than any screen makes the root ask for the widest size the
		// window allows.
		m_rootView.setMinimumWidth(10000);
		this.setContentView(m_rootView);

		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);		
	}
	
	/**
	 * Static, so it acts on s_this, the newest instance, rather than on any receiver.
	 */
	public static void setFullScreenHideBar() {
        final int flag = View.SYSTEM_UI_FLAG_FULLSCREEN;
        
        View decorView = s_this.getWindow().getDecorView();
        decorView.setSystemUiVisibility(flag);
        
        ActionBar actionBar = s_this.getActionBar();
        if (actionBar != null) 
        	actionBar.hide();
    }	

	/**
	 * Units whose image file name has one character or fewer are left out, and the kept units
	 * replace the list's previous contents.
	 */
	public void StartRecordTest(testUnit[] recordUnits) {
		m_list.clear();
		for(testUnit unit:recordUnits){
			if(unit.m_strImageFile.length()>1)
				m_list.add(unit);			
		}
		m_BookAdapter.setData(m_list);
		m_nMode = M_ForRecord;
		this.setTitle("同步口语评测");
		ShowDialog();

	}

	public void StartWriteTest(testUnit[] writeUnits) {
		m_list.clear();
		for(testUnit unit:writeUnits){
			if(unit.m_strImageFile.length()>1)
				m_list.add(unit);			
		}
		m_BookAdapter.setData(m_list);
		m_nMode = M_ForWrite;
		this.setTitle("同步听写评测");
		ShowDialog();
	}	

	public void AddUnit(testUnit unit) {
		
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void ShowDialog(){
		// The flag is raised before any check, so it stays set even when the activity is finishing
		// and show is skipped.
		s_bShowing = true;

        try{
        	setIcon(android.R.drawable.ic_dialog_info);

        	// An already visible dialog only gets its full-screen flags applied again; the window
        	// layout is not redone.
        	if (isShowing()){
                setFullScreenHideBar(); 
        		return;
        	}
			
			Window window = this.getWindow();
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.x=0;
			lp.gravity = Gravity.BOTTOM;
			
			// isDestroyed exists only from API 17, so older devices test isFinishing alone.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				if(s_Activity.isDestroyed() || s_Activity.isFinishing()) { 
					Log.i("dlgUnitSel Show","s_Activity.isFinishing()");
				}else{
					s_bMyDismiss  = false;
					show();
				}			
			}else{
				if(s_Activity.isFinishing() ){
					Log.i("dlgUnitSel Show","s_Activity.isFinishing()");					
				}else{
					s_bMyDismiss  = false;
					show();	
				}
			}
			
			// Full height and zero padding are written after the show call, keeping the window
			// anchored at the bottom and filling the screen height.
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
			window.getDecorView().setPadding(0, 0, 0, 0);	
        }catch(Exception e){
        	
        }

        // Runs even when the window setup threw, because the catch block above discards the
        // exception.
        setFullScreenHideBar();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){   
	    switch(keyCode){   
	        case KeyEvent.KEYCODE_BACK:   
	        	OnBack();
	        	break;   
	    }   
	    return super.onKeyDown(keyCode, event);   
	}	
	
	@Override
	protected void onStart() {
		super.onStart();		
		Log.i("dlgUnitSel:","onStart");		
		s_bShowed = true;
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		    		
		if(!s_bMyDismiss)
		{
			Log.i("dlgUnitSel:","Dismiss:onStop");
			s_bShowed = false;
			s_bShowing  = false;
		}else{
			Log.i("dlgUnitSel:","MyDismiss:onStop");;
		}
		// Reset after every stop, so each dismissal is judged on its own.
		s_bMyDismiss = false;
	}
	
	/**
	 * The flag is set before dismiss, so the onStop that follows keeps s_bShowed and s_bShowing
	 * raised.
	 */
	public void MyDismiss(){
		s_bMyDismiss = true;
	    this.dismiss();
	}	

	public interface QuestionDialogInterface {
		public void dismisss();
		public void onItemClick(int pos);
	}

	/**
	 * Reads myInfos, which setData points at the caller's list rather than copying it; getCount
	 * returns 0 for a null or empty list.
	 */
	public class AppAdapterHome extends BaseAdapter {
		
		Activity s_act;
		public List<testUnit> myInfos   = new ArrayList<testUnit>();

		public AppAdapterHome(Context context) {
	           s_act = (Activity) context;
	    }
		 
	     public void setData(List<testUnit> myBookInfos) {
	    	 myInfos = myBookInfos;
	         this.notifyDataSetChanged();
	    }

		 public List<testUnit> getData() {
		    return myInfos;
		 }

	     @Override
	     public int getCount() {
	         return (myInfos==null || myInfos.size()<=0)? 0:myInfos.size();
	     }

	     @Override
	     public Object getItem(int position) {
	         return (myInfos==null || myInfos.size()<=0)? null:myInfos.get(position);
	     }
	 
	     @Override
	     public long getItemId(int position) {
	         return 0;
	    }

	 
	     @Override
	     public View getView(final int position, View convertView, ViewGroup parent) {
	         ViewHolder mViewHolder;	 
	         // Fetched before the convertView check, so every call rebinds the image, name, page
	         // range and highlight, recycled cells included.
	         testUnit unit = myInfos.get(position);

	         if (convertView == null) {
	             mViewHolder = new ViewHolder();
	             convertView = LayoutInflater.from(MainActivity.s_this.getBaseContext()).inflate(R.layout.unit_item_layout, null);

	             mViewHolder.iv_name = convertView.findViewById(R.id.iv_image);
	             mViewHolder.tx_name = convertView.findViewById(R.id.tv_name);
	             mViewHolder.tx_page_no = convertView.findViewById(R.id.tv_page_no);
	             mViewHolder.layout =convertView.findViewById(R.id.layout_item_unit);
	             
	             convertView.setTag(mViewHolder);
	             // Each new cell spans its column and is a third of MainActivity.s_ScreenH tall.
	             convertView.setLayoutParams( new GridView.LayoutParams( GridView.LayoutParams.MATCH_PARENT,(int)MainActivity.s_ScreenH/3) );
	             
	             dlgUnitSel.this.m_lstViewHolder.add(mViewHolder);
	         }
	         else {
	             mViewHolder = (ViewHolder) convertView.getTag();
	         }	 
	         
	         // Built from the unit's first and last page, e.g. pages 5 and 8 give 5-8 inside the
	         // surrounding label text.
	         String strPage =  "第"+unit.m_nPageBegin+"-"+unit.m_nPageEnd+"页";

	         util.setImageAssetsFileUnit(mViewHolder.iv_name,unit.m_strImageFile);
	         mViewHolder.tx_name.setText(unit.m_strName);
	         mViewHolder.tx_page_no.setText(strPage);
	         
			// Repeats the focus check from ChangeGridItemFocus, because a recycled cell may still
			// carry the colour of the unit it showed before.
			if(unit.m_strName.contentEquals(m_strHoldName)){
				mViewHolder.layout.setBackgroundColor(Color_Focus);
			}else{
				mViewHolder.layout.setBackgroundColor(Color_BottomBackground);
			}	  
	         
	         return convertView;
	     }
	}
	
	 /**
	  * Cached child views of one grid cell, stored as the cell's tag.
	  */
	 public class ViewHolder{
	     ImageView iv_name;
	     TextView tx_name;
	     TextView tx_page_no;
	     LinearLayout layout;
	 }	

}
