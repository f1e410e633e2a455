/*
 * Presents a bottom-anchored, full-height dialog that lists textbooks in a grid and lets the user
 * pick one. AddBook appends entries to the shared static list s_books_home, and InitBookShelf
 * hands that list to the inner AppAdapterHome, which builds one cell per entry. Tapping a cell
 * asks MainActivity.s_this.SelectBook for that position and closes the dialog only when it returns
 * true. The back image and the Back key both dismiss and then call
 * MainActivity.s_this.OnBookshelfBack. The static flags s_bShowing, s_bShowed and s_bMyDismiss
 * track visibility across instances, and onStop clears the first two unless MyDismiss started the
 * close.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class dlgBookShelf extends AlertDialog {

    private View m_rootView;
    private TextView midTitle;
    private ImageView m_ivBack;
    private AppAdapterHome m_BookAdapter;
    private GridView m_grid_app;
    //============================================================================
    public static Activity s_Activity;
    /**
     * Each construction overwrites this and s_Activity. The click listeners and
     * setFullScreenHideBar reach the dialog through it, so they act on the most recently
     * constructed instance.
     */
    static dlgBookShelf s_this;

    //====================================================================================
//定义接口
    public interface QuestionDialogInterface {
        //定义接口方法，主要用于接收ListView点击事件，便于调用的Activity实现更具体的操作
        void onItemClick(int position);

        void dismisss();
    }

    //定义一个接口变量
    public QuestionDialogInterface mListener;

    //=================================================================
    public static boolean s_bShowing = false;                 // this window if showwing....
    public static boolean s_bShowed = false;                 // this window if showed....
    /**
     * MyDismiss sets this so that onStop keeps s_bShowing and s_bShowed. ShowDialog and onStop
     * both reset it, so it affects only one close.
     */
    public static boolean s_bMyDismiss = false;                 // this window if dismissed by MyDismiss....
    //=====书架
    public class MyBookInfo {
        /**
         * This is an inner, non-static class, so each instance belongs to the dlgBookShelf that
         * created it. Both fields start as empty strings, and getView passes them on unchanged.
         */
        public String strImageFile = "";
        public String bookName = "";
    }

    /**
     * The list is static, so every instance shares it. Nothing in this class removes entries, and
     * adding the same book twice shows it twice.
     */
    public static List<MyBookInfo> s_books_home = new ArrayList<MyBookInfo>();

    //==========================================================================
    public void setTitle(String strTitle){
        // A String argument selects this overload over AlertDialog.setTitle(CharSequence). The
        // text goes into the inflated midTitle view, because the window's own title bar is removed
        // in the constructor.
        midTitle.setText(strTitle);
    }
    public dlgBookShelf(Context context) {
        super(context,R.style.MyDialog);
        s_this = this;

        // The context must be an Activity, or this cast throws ClassCastException.
        s_Activity = (Activity) context;
        // Window features must be requested before content is added, and onCreate adds the content
        // later.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater flater = LayoutInflater.from(context);
        // The layout is inflated with no parent, so layout params from the root of the XML are not
        // applied. onCreate sizes the view instead.
        m_rootView = flater.inflate(R.layout.layout_bookshelf, null, false);

        midTitle = m_rootView.findViewById(R.id.midTitle);
        m_ivBack = m_rootView.findViewById(R.id.imageViewBack);
        m_ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dlgBookShelf.s_this.OnBack();
            }
        });

        // The adapter starts with an empty list, so the grid shows nothing until InitBookShelf
        // supplies the books.
        m_BookAdapter =new AppAdapterHome(s_Activity);
        m_grid_app = m_rootView.findViewById(R.id.grid_bookshelf);
        m_grid_app.setAdapter(m_BookAdapter);
        // 点击监听 选择教材
        m_grid_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps are ignored past the number of books MainActivity holds. For example, with
                // five entries in s_books_home but m_books.length 3, taps on positions 3 and 4 do
                // nothing.
                if(position<MainActivity.m_sBooks.m_books.length){
                    // The dialog stays open when SelectBook returns false.
                    if(MainActivity.s_this.SelectBook(position)){
                        dlgBookShelf.s_this.dismiss();
                    }
                }
            }
        });
    }

    public dlgBookShelf(Context context, int theme) {
        super(context, theme);
    }

    void OnBack()
    {
        // The dialog is dismissed before MainActivity is notified, so OnBookshelfBack runs with
        // the shelf already closing.
        dismiss();
        MainActivity.s_this.OnBookshelfBack();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Dialog的大小
        m_rootView.setMinimumWidth(10000);

        // This is the view inflated in the Context constructor. It must exist by now, so an
        // instance built with the (Context, int) constructor has none to set.
        this.setContentView(m_rootView);	//setContentView 这句一定要加上。
        this.setCancelable(true);
        // The Back key still cancels the dialog, but touches outside it do not.
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Caches one cell's child views in the cell's tag, so recycled cells skip the findViewById
     * lookups.
     */
    public class ViewHolder {
        ImageView iv_name;
        TextView tx_name;
        LinearLayout layout;
    }

    public class AppAdapterHome extends BaseAdapter {
        Activity s_act;
        public List<MyBookInfo> myBookInfos = new ArrayList<MyBookInfo>();

        public AppAdapterHome(Context context) {
            super();
            s_act = (Activity) context;
        }

        public void setData(List<MyBookInfo> myBookInfos) {
            // The list is stored by reference rather than copied. The grid therefore reads
            // s_books_home directly and redraws when notifyDataSetChanged is called.
            this.myBookInfos = myBookInfos;
            this.notifyDataSetChanged();
        }

        public List<MyBookInfo> getData() {
            return myBookInfos;
        }



        @Override
        public int getCount() {
            // A null or empty list yields zero cells, so getView is never asked for a position in
            // that case.
            return myBookInfos != null && myBookInfos.size() > 0 ? myBookInfos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // This returns null for an empty list. Otherwise an index outside the list throws from
            // List.get.
            return myBookInfos != null && myBookInfos.size() > 0 ? myBookInfos.get(position) : null;
        }

        @Override
        public long getItemId(int arg0) {
            // Every item reports id 0, so the ids cannot tell items apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder = null;
            MyBookInfo bookInfo = myBookInfos.get(position);
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                // The cell is inflated from MainActivity's base context with no parent, rather
                // than from the adapter's s_act.
                convertView = LayoutInflater.from(MainActivity.s_this.getBaseContext()).inflate(R.layout.book_item_home, null);
                mViewHolder.iv_name = convertView.findViewById(R.id.iv_book_home);
                mViewHolder.tx_name = convertView.findViewById(R.id.tv_book_home);
                mViewHolder.layout = convertView.findViewById(R.id.layout_item_home);
                convertView.setTag(mViewHolder);

                // The cast applies to s_ScreenH before the division. For example, a screen height
                // of 1000 gives int 1000/3 = 333 pixels per cell, with the width filling the
                // column.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int)MainActivity.s_ScreenH/3);
                convertView.setLayoutParams(params);

            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // Image and text are set on every call, because a recycled cell still shows the
            // previous book.
            util.setImageAssetsFile(mViewHolder.iv_name,bookInfo.strImageFile);
            mViewHolder.tx_name.setText(bookInfo.bookName);

            return convertView;
        }
    }

    public void InitBookShelf()
    {
        // Call this after the AddBook calls so the grid picks up the current list.
        m_BookAdapter.setData(s_books_home);

    }

    public static void setFullScreenHideBar()
    {
        // The method is static and works on s_this, which must already be constructed.
        View decorView = s_this.getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        // This replaces all system UI flags with FULLSCREEN only, which hides the status bar.
        decorView.setSystemUiVisibility(uiOptions);
        //隐藏ActionBar
        ActionBar actionBar = s_this.getActionBar();
        if (actionBar != null){
            actionBar.hide();
        }
    }

    public void AddBook(String strImageFile,String strBookName)
    {
        try {
            MyBookInfo bookInfo = new MyBookInfo();
            bookInfo.strImageFile = strImageFile;
            bookInfo.bookName = strBookName;
            // Only the shared list changes here; the grid does not redraw until InitBookShelf or
            // another notifyDataSetChanged.
            s_books_home.add(bookInfo);
        }catch (Exception ex)
        {
            String str = ex.toString();
        }
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void ShowDialog() {
        try{
            // The flag is set before the isShowing check, so it is also set when the dialog is
            // already up.
            s_bShowing = true;
            setIcon(android.R.drawable.ic_dialog_info);
            setTitle("选教材");

            // A dialog that is already showing only gets full-screen mode reapplied. Position and
            // size are left as they are.
            if( isShowing() )
            {
                setFullScreenHideBar();
                return;
            }
            Window window = getWindow();//获得窗体
            window.setGravity(Gravity.BOTTOM);//设置对话框显示在底部

            // The attributes are changed here, but they are written back with setAttributes only
            // after show().
            WindowManager.LayoutParams lp = window.getAttributes();
            //Dialog的位置
            lp.x = 0;
            lp.gravity =  Gravity.BOTTOM;
            // Activity.isDestroyed exists only from API 17, so older systems check isFinishing
            // alone. This avoids showing a dialog over an activity that is going away, which makes
            // the window manager reject it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                if(!s_Activity.isDestroyed() && !s_Activity.isFinishing()){
                    // Reset before show, so an ordinary close of this showing clears the
                    // visibility flags in onStop.
                    s_bMyDismiss = false;
                    show();
                }else{
                    Log.i("dlgBookShelf Show", "s_Activity.isFinishing()");
                }
            }else {
                if(!s_Activity.isFinishing()){
                    s_bMyDismiss = false;
                    show();
                }else{
                    Log.i("dlgBookShelf Show", "s_Activity.isFinishing()");
                }
            }

            //Dialog的大小
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Applied after show(), this makes the bottom-gravity window as tall as the screen.
            window.setAttributes(lp);
            View   view   =   window.getDecorView();
            // Zero padding removes the theme's inset around the content.
            view.setPadding(0,0,0,0);
        }catch (Exception e){

        }
        // This runs even when show() was skipped or threw.
        setFullScreenHideBar();
    }

    /**
     * OnBack dismisses and notifies MainActivity on key-down. The key is still passed on to the
     * base class afterwards.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {//捕捉返回事件
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://返回键
                OnBack();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.i("dlgBookShelf:","onStart");
        // Set on every start, including repeated shows of the same instance.
        s_bShowed = true;
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A normal dismissal or cancel clears both flags. A close started by MyDismiss leaves them
        // as they were.
        if(!s_bMyDismiss) {
            Log.i("dlgBookShelf:", "Dismiss:onStop");
            s_bShowed = false;
            s_bShowing = false;
        }else{
            Log.i("dlgBookShelf:","MyDismiss:onStop");
        }
        s_bMyDismiss = false;
    }
    public void MyDismiss(){
        // The flag must be set before dismiss() so that onStop sees it.
        s_bMyDismiss = true;
        dismiss();
    }
    public int GetBookNum()
    {
        // This counts the shared static list, not the adapter's data, so books added since the
        // last InitBookShelf are included.
        return s_books_home.size();
    }
}
