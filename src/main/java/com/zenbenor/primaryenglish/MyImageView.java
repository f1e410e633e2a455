/*
 * Overlays a bookPage's rectangles, an optional focus rectangle and a bottom text band on top of
 * the image. StartDrawAll sets the page and clears the focus and the message, while RequestDrawAll
 * and RequestDrawText change only the overlay; each calls invalidate so onDraw repaints. Until a
 * page is set, only the image is drawn.
 */
package com.zenbenor.primaryenglish;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {
    public bookPage m_page = null;
    public Rect m_rcFocus = new Rect(0,0,0, 0);
    public String m_strMsg = "";
    public MyImageView(Context context) {
       super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void StartDrawAll(bookPage page)
    {
        m_rcFocus.setEmpty();
        m_strMsg="";
        this.m_page = page;
        // 重新绘制 - invalidate() -> onDraw()
        this.invalidate();
    }

    public void RequestDrawAll( Rect rc, String strMsg)
    {
        // A zero-width rectangle keeps the previous focus, so callers can update only the message.
        if(rc.width() > 0 )
        {
            m_rcFocus.set(rc);
        }
        this.m_strMsg = strMsg;

        // 重新绘制 - invalidate() -> onDraw()
        this.invalidate();
    }
    public void RequestDrawText(String strMsg)
    {
        this.m_strMsg = strMsg;
        // 重新绘制 - invalidate() -> onDraw()
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if( null != m_page ) {
            m_page.DrawAllRect(canvas, getHeight(),getWidth());
            if(!m_rcFocus.isEmpty())
                util.DrawFocusRect(canvas, m_rcFocus);

            int nH = util.M_TEXT_SIZE*2; //文字高度
            // Band along the bottom edge, twice M_TEXT_SIZE tall and as wide as the screen.
            Rect rcB = new Rect(0, getHeight()-nH, (int)MainActivity.s_ScreenW, getHeight());

            if(m_strMsg.length() > 0) {
                util.DrawChinese(canvas, m_strMsg, rcB);
            }

        }
    }
}
