/*
 * Shows a bottom-anchored, full-height dialog that pages through the test items of one testUnit in
 * a ViewPager. PrepareTest must run before ShowDialog or OnBack. It copies the unit's items,
 * builds a new MyAdapter, and sets the page margin, the elevation transformer and a listener that
 * passes page selection to the adapter. Closing with the close icon or Back stops the adapter's
 * playback and deletes its record files. It then dismisses the dialog and calls dlgBook's
 * full-screen setup. Static showing flags and s_this work as in dlgSing.
 */
package com.zenbenor.primaryenglish;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class dlgTest extends AlertDialog implements View.OnTouchListener {
    private View m_rootView;
    /**
     * Last instance constructed. The close-icon listener and the static setFullScreenHideBar act
     * on it.
     */
    static dlgTest s_this;

    public static testUnit s_unit = null;

    TextView m_topTitle;
    ViewPager m_viewPager;
    private ImageView m_ivClose;

    public static Activity s_Activity;
    public static boolean s_bShowing = false;
    public static boolean s_bShowed = false;
    /**
     * Read and reset by onStop. While it is false, a stop clears s_bShowed and s_bShowing.
     * ShowDialog sets it false before show().
     */
    public static boolean s_bMyDismiss = false;

    protected void onStart() {
        super.onStart();
        Log.i("dlgTest:", "onStart");
        s_bShowed = true;
    }

    protected void onStop() {
        super.onStop();
        if (s_bMyDismiss == false) {
            Log.i("dlgTest:", "Dismiss:onStop");
            s_bShowed = false;
            s_bShowing = false;
        } else {
            Log.i("dlgTest:", "MyDismiss:onStop");
        }
        s_bMyDismiss = false;
    }

    public void MyDismiss() {
        dismiss();
    }

    public dlgTest(Context context) {
        super(context, R.style.MyDialog);
        s_this = this;
        s_Activity = (Activity) context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_rootView = LayoutInflater.from(context).inflate(R.layout.dlgtest_layout, null, false);

        m_topTitle = m_rootView.findViewById(R.id.textView_prompt);
        m_viewPager = m_rootView.findViewById(R.id.viewpager);


        m_ivClose = m_rootView.findViewById(R.id.imageView_close);
        m_ivClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                s_this.OnBack();
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_rootView.setMinimumWidth(10000);// 设置这里是为了能够让dialog的横向撑满全屏
        setContentView(m_rootView);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);

    }

    public QuestionDialogInterface mListener;

    /**
     * This overload catches String arguments and does nothing, so ShowDialog's setTitle call
     * leaves the dialog unchanged. The visible heading is m_topTitle, which PrepareTest sets.
     */
    public void setTitle(String title) {

    }

    public interface QuestionDialogInterface {
        void dismisss();

        void onItemClick(int position);
    }

    /**
     * Only calls super. It sets neither the views nor s_this and s_Activity, and the other members
     * depend on all of them.
     */
    public dlgTest(Context context, int theme) {
        super(context, theme);
    }


    List<testUnit.TestItem> m_list = new ArrayList<testUnit.TestItem>();
    MyAdapter m_adapter;

    /**
     * Clears m_list before copying, so repeated calls show only the new unit's items. Because the
     * items are copied, later changes to the unit's own list do not reach the pager.
     */
    public void PrepareTest(testUnit unit) {
        s_unit = unit;
        m_topTitle.setText(s_unit.m_strName);
        m_list.clear();
        for (testUnit.TestItem item : s_unit.m_testItems) {
            m_list.add(item);
        }

        m_adapter = new MyAdapter(s_Activity, m_list);

        m_viewPager.setAdapter(m_adapter);

        // Converts 24 dp to pixels for the screen density. For example, at density 2.0 the page
        // gap is 48 px.
        float value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, s_Activity.getResources().getDisplayMetrics());
        int margin = (int) value;
        m_viewPager.setPageMargin(margin);

        // The transformer casts each page view to CardView, so MyAdapter's pages must be
        // CardViews.
        m_viewPager.setPageTransformer(false, new ScaleTransformer(s_Activity));

        m_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Looks up the adapter when the event fires, so it reaches whichever MyAdapter the
                // latest PrepareTest installed.
                MyAdapter fAdapter = (MyAdapter) m_viewPager.getAdapter();
                if (fAdapter != null) {
                    fAdapter.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void ShowDialog() {
        s_bShowing = true;
        try {
            this.setIcon(android.R.drawable.ic_dialog_info);
            setTitle("购买信息");

            // Window layout, setValues and the full-screen call all run only when the dialog was
            // not showing yet.
            if (this.isShowing() == false) {
                Window window = this.getWindow();
                window.setGravity(Gravity.BOTTOM);

                WindowManager.LayoutParams lp = window.getAttributes();
                lp.x = 0;
                lp.gravity = Gravity.BOTTOM;

                // Activity.isDestroyed exists only from API 17, so older versions check
                // isFinishing alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!s_Activity.isDestroyed() && !s_Activity.isFinishing()) {
                        s_bMyDismiss = false;
                        show();
                    } else {
                        Log.i("dlgTest Show", "s_Activity.isFinishing()");
                    }
                } else {
                    if (!s_Activity.isFinishing()) {
                        s_bMyDismiss = false;
                        show();
                    } else {
                        Log.i("dlgTest Show", "s_Activity.isFinishing()");
                    }
                }

                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                window.getDecorView().setPadding(0, 0, 0, 0);


                setValues();

                setFullScreenHideBar();
            }

        } catch (Exception e) {
        }

    }

    public static void setFullScreenHideBar() {

        s_this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        ActionBar actionBar = s_this.getActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }
    }

    public void setValues() {
    }


    /**
     * Requires PrepareTest to have run, since m_adapter is created there. Playback stops and
     * record files are deleted before the dismiss.
     */
    void OnBack() {
        m_adapter.StopAll();
        m_adapter.DeleteRecordFiles();
        s_this.dismiss();

        // Runs after this dialog is dismissed.
        dlgBook.setFullScreenHideBar();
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


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch to the view's own handling.
        return false;
    }


    public class ScaleTransformer implements ViewPager.PageTransformer {

        private float elevation;

        private Context context;

        public ScaleTransformer(Context context) {
            this.context = context;
            // 20 dp converted to pixels once; this is the elevation of a page centred at position
            // 0.
            this.elevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        }

        /**
         * position is the page offset from the centre: 0 is centred, and -1 or 1 is one page
         * away. Elevation falls off linearly, so position = -0.5 gives 10 dp of the 20 dp maximum.
         * Pages beyond one page keep whatever elevation they had. Every page view must be a
         * CardView.
         */
        @Override
        public void transformPage(View view, float position) {
            if (position < -1 || position > 1) {

            } else if (position < 0) {
                ((CardView) view).setCardElevation((1 + position) * this.elevation);
            } else {
                ((CardView) view).setCardElevation((1 - position) * this.elevation);
            }
        }
    }
}
