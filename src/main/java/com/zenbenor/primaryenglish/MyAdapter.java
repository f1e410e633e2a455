/*
 * Drives a page-per-item pager for reading practice, where each page shows an English sentence, a
 * press-and-hold recording strip, a button that plays the item's audio or speaks its text, and a
 * button that replays the user's own recording. All pages are inflated up front in InitView, and
 * their widgets are kept in parallel lists indexed by page position. One static mode, s_eMode,
 * lets only one of record, play or replay run at a time across all pages, and m_nPos picks which
 * page's widgets the handlers touch. Recording uses AndroidAudioRecorder writing .wav files, or
 * the static AudioRecoderUtils on Lollipop and older, and level callbacks animate the microphone
 * icon. Completion callbacks from RecordPlayer and the text speaker reset the icons and return the
 * mode to Normal.
 */
package com.zenbenor.primaryenglish;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends PagerAdapter  {
    /**
     * Values of s_eMode: Playing covers both the item's audio file and text-to-speech, and
     * PlayingSelf is replay of the user's recording.
     */
    public static final int M_Mode_Normal = 0;
    public static final int M_Mode_Recording = 1;
    public static final int M_Mode_Playing = 2;
    public static final int M_Mode_PlayingSelf = 3;

    private List<testUnit.TestItem> m_list;
    private Context m_context;
    /**
     * These lists run parallel to m_list: InitView fills them in the same loop, so index i always
     * refers to page i.
     */
    private List<View> m_lstViews = new ArrayList<View>();
    private List<TextView> m_tvENs = new ArrayList<TextView>();
    private List<TextView> m_tvRecords = new ArrayList<TextView>();
    private List<ImageView> m_ivPlays = new ArrayList<ImageView>();
    private List<ImageView> m_ivPlaySelfs = new ArrayList<ImageView>();
    private List<ImageView> m_ivRecords = new ArrayList<ImageView>();
    private List<TextView> m_tvCounts = new ArrayList<TextView>();
    private LayoutInflater m_inflater;
    int m_nCount = 0 ;
    /**
     * Static, so every adapter shares one player; each constructor replaces it and sets a new
     * completion listener.
     */
    public static RecordPlayer s_player = null;
    /**
     * Page whose widgets all handlers act on; starts at 0 and changes only in onPageSelected.
     */
    public int m_nPos = 0;
    public static int s_eMode = M_Mode_Normal;
    public static Handler s_handler;

    public static AndroidAudioRecorder s_AndroidAudioRecorder ;
    /**
     * Chooses the recorder and the file naming; cleared once the constructor sees Lollipop or
     * older.
     */
    static boolean s_bWave = true;
    /**
     * Recording path for the current page; the recorder writes to it and replay reads it.
     */
    String m_strRecordFile="";
    private List<String>  m_strRecordFiles = new ArrayList<String>();


    /**
     * Most recently constructed adapter, read by the static handler and the touch listener.
     */
    static MyAdapter s_this;
    public MyAdapter(Context context, List<testUnit.TestItem> list) {
        s_this = this;
        this.m_context = context;
        this.m_list = list;
        // For example, SDK 21 (Lollipop) clears the flag, while SDK 22 keeps .wav recording.
        if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            s_bWave = false;
        }
        // Must follow the SDK check, because InitView uses s_bWave to choose the file names.
        InitView();
        MyAdapter.s_player = new RecordPlayer(context);
        if(s_bWave) {
            s_AndroidAudioRecorder = new AndroidAudioRecorder();
            s_AndroidAudioRecorder.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
                @Override
                public void onUpdate(double db, long time) {
                    // Integer division: a time of 25999 gives 25 and recording continues, while
                    // 26000 gives 26 and recording stops.
                    if (time / 1000 > 25) {
                        util.ShowToastCenter("最多只能录音25秒喔。", Toast.LENGTH_LONG);
                        // Stops without playing the clip back; the icon stays reset.
                        OnStopRecord(false);
                        return;
                    }
                    //根据分贝值来设置录音时话筒图标的上下波动
                    ImageView iv = m_ivRecords.get(m_nPos);
                    // Four bands pick the microphone image, for example 62 dB falls in 60–75 and
                    // shows record64_3.
                    if (db < 45) {
                        iv.setImageResource(R.drawable.record64_1);
                    } else if (db >= 45 && db < 60) {
                        iv.setImageResource(R.drawable.record64_2);
                    } else if (db >= 60 && db < 75) {
                        iv.setImageResource(R.drawable.record64_3);
                    } else if (db >= 75) {
                        iv.setImageResource(R.drawable.record64_4);
                    }
                }

                @Override
                public void onStop(String filePath) {

                }
            });
        }
        else
        {
            // Same behaviour as the wave branch, but registered on the static AudioRecoderUtils
            // and also logging each level.
            AudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
                @Override
                public void onUpdate(double db, long time) {
                    Log.i("record:", "db=" + db);
                    if (time / 1000 > 25) {
                        util.ShowToastCenter("最多只能录音25秒喔。", Toast.LENGTH_LONG);
                        OnStopRecord(false);
                        return;
                    }
                    //根据分贝值来设置录音时话筒图标的上下波动
                    ImageView iv = m_ivRecords.get(m_nPos);
                    if (db < 45) {
                        iv.setImageResource(R.drawable.record64_1);
                    } else if (db >= 45 && db < 60) {
                        iv.setImageResource(R.drawable.record64_2);
                    } else if (db >= 60 && db < 75) {
                        iv.setImageResource(R.drawable.record64_3);
                    } else if (db >= 75) {
                        iv.setImageResource(R.drawable.record64_4);
                    }
                }

                @Override
                public void onStop(String filePath) {

                }
            });
        }
        // Fires when RecordPlayer finishes a file; the mode tells which of the two play buttons
        // started it, so only that icon is reset.
        MyAdapter.s_player.setOnPlayerListener(new OnPlayerListener() {
            @Override
            public void onComplete() {
                switch(MyAdapter.s_eMode)
                {
                    case M_Mode_Playing:
                    {
                        ImageView iv = m_ivPlays.get(m_nPos);
                        iv.setImageResource(R.drawable.play48); //播放
                        MyAdapter.s_eMode = MyAdapter.M_Mode_Normal;
                    }
                    break;
                    case M_Mode_PlayingSelf:
                    {
                        ImageView iv = m_ivPlaySelfs.get(m_nPos);
                        iv.setImageResource(R.drawable.play48); //播放
                        MyAdapter.s_eMode = MyAdapter.M_Mode_Normal;
                    }
                    break;
                    default:
                        break;
                }
            }
            @Override public void onStop(String filePath) { }
        });
        // Created only once; later adapters reuse it, which is why it reads s_this instead of the
        // enclosing instance.
        if (MyAdapter.s_handler == null) {
            MyAdapter.s_handler = new Handler() {
                        public void handleMessage(Message msg) {
                            // Drops any other queued messages with the same code, so several
                            // completions produce one reset.
                            s_handler.removeMessages(msg.what);
                            // The handler outlives this adapter; it resets the current one.
                            ImageView iv = s_this.m_ivPlays.get(s_this.m_nPos);
                            iv.setImageResource(R.drawable.play48);
                            MyAdapter.s_eMode = MyAdapter.M_Mode_Normal;
                        }
                    }
                    ;
        }
        // Text-to-speech completion only matters in Playing mode; the icon reset is posted through
        // s_handler 200 ms later instead of running in this callback.
        MainActivity.s_mTextSpeaker.setOnPlayerListener(new OnPlayerListener() {
                @Override public void onStop(String filePath) {}

                @Override
                public void onComplete() {
                    switch(MyAdapter.s_eMode)
                    {
                        case M_Mode_Playing:
                        {
                            s_handler.sendEmptyMessageDelayed(0, 200);
                        }
                        break;
                        default:
                            break;
                    }
                }

            });
    }


    @Override
    public int getCount() {
        // Must match the number of views inflated in InitView, which loops over the same list.
        return m_list.size();
    }

    /**
     * Builds every page eagerly, inflating with no parent so the pager can attach each view later,
     * and wires all listeners to act on m_nPos instead of on i.
     */
    public void InitView() {
        this.m_inflater = LayoutInflater.from(this.m_context);//将xml文件解析为view
        for (int i = 0; i < m_list.size(); i++) {
            View view = m_inflater.inflate(R.layout.testitem_layout, null, false);
            m_lstViews.add(i, view);//将每一个view加入到list中

            testUnit.TestItem item = m_list.get(i);//获取对应的实体
            TextView tvEn = view.findViewById(R.id.tv_en);//设置英文文本
            tvEn.setText(item.m_strEn);
            m_tvENs.add(i, tvEn);

            TextView tvRecords = view.findViewById(R.id.tv_record);
            m_tvRecords.add(i, tvRecords);
            tvRecords.setOnTouchListener(new MyAdapter.PressToSpeakListen());   //这个必须初始化，不然在长按的时候不能用

            TextView tvCount = view.findViewById(R.id.tv_count);
            // Shows a one-based position, for example "3/10" for i = 2 with ten items.
            tvCount.setText((i + 1) + "/" + getCount());
            m_tvCounts.add(i, tvCount);

            ImageView ivPlay = view.findViewById(R.id.imageView_Play);
            m_ivPlays.add(i, ivPlay);
            ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {     //播放
                    if (m_nPos < 0 || m_nPos >= m_list.size())
                        return;
                    switch (s_eMode) {
                        case M_Mode_Normal: {
                            testUnit.TestItem item = m_list.get(m_nPos);
                            // An item with an empty m_resMP3File is spoken by text-to-speech;
                            // otherwise its audio file is played.
                            if (item.m_resMP3File.length() < 1) //没有录音，则用语音
                            {
                                MainActivity.s_mTextSpeaker.speak(item.m_strEn);
                            } else { //则播放录音
                                s_player.playVoice(item.m_resMP3File);
                            }
                            ImageView iv = m_ivPlays.get(m_nPos);
                            iv.setImageResource(R.drawable.stop48); //停止

                            // One mode for both sources, so the RecordPlayer listener or the
                            // delayed handler can later reset the icon.
                            s_eMode = M_Mode_Playing;
                        }
                        break;
                        case M_Mode_Playing: {
                            // Both sources are stopped because the mode does not record which one
                            // was started.
                            s_player.stopPlayer();
                            MainActivity.s_mTextSpeaker.getTts().stop();
                            ImageView iv = m_ivPlays.get(m_nPos);
                            iv.setImageResource(R.drawable.play48); //播放
                            s_eMode = M_Mode_Normal;
                        }
                        break;
                        case M_Mode_Recording: {
                            util.ShowToastCenter("请先停止录音", Toast.LENGTH_SHORT);
                        }
                        break;
                        // While the user's recording is replaying, this button does nothing until
                        // that is stopped.
                        case M_Mode_PlayingSelf:
                        default: {
                            break;
                        }
                    }
                }
            });
            ImageView ivPlaySelf = view.findViewById(R.id.imageView_PlaySelf);
            m_ivPlaySelfs.add(i, ivPlaySelf);
            ivPlaySelf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {//播放录音
                    switch (s_eMode) {
                        case M_Mode_Normal:
                            m_strRecordFile = m_strRecordFiles.get(m_nPos);
                            // Fails, for example, when nothing has been recorded on this page yet,
                            // since InitView deletes old recordings.
                            if (s_player.playFile(m_strRecordFile)) {
                                ImageView iv = m_ivPlaySelfs.get(m_nPos);
                                iv.setImageResource(R.drawable.stop48); //停止
                                s_eMode = M_Mode_PlayingSelf;
                            } else {
                                util.ShowToastCenter("没有读？", Toast.LENGTH_SHORT);
                            }
                            break;
                        case M_Mode_PlayingSelf: {
                            s_player.stopPlayer();
                            ImageView iv = m_ivPlaySelfs.get(m_nPos);
                            iv.setImageResource(R.drawable.play48); //播放
                            s_eMode = M_Mode_Normal;
                        }
                        break;
                        case M_Mode_Recording:
                        {
                            util.ShowToastCenter("请先停止录音", Toast.LENGTH_SHORT);
                        }
                        break;
                        case M_Mode_Playing:
                        default:
                            break;
                    }
                }
            });
            // Kept so the level callbacks, StopAll and OnStopRecord can swap this page's
            // microphone image.
            ImageView ivRecord = view.findViewById(R.id.imageView_record);
            m_ivRecords.add(i, ivRecord);
            ivRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });
            // Page 0 gives files dir + "/gj_record0.wav" with the wave recorder, or "/gj_record0"
            // otherwise.
            if(s_bWave)
            {
                String strRecordFile = MainActivity.s_this.getFilesDir() + "/gj_record" + i + ".wav";
                m_strRecordFiles.add(i, strRecordFile);
            }
            else {
                String strRecordFile = MainActivity.s_this.getFilesDir() + "/gj_record" + i;
                m_strRecordFiles.add(i, strRecordFile);
            }
        }   //for (int i = 0; i < m_list.size(); i++) {
        // Requires a non-empty list: with no items, get(0) throws IndexOutOfBoundsException.
        m_strRecordFile = m_strRecordFiles.get(0);

        // The paths are the same in every run, so deleting them makes replay fail until the user
        // records on that page.
        DeleteRecordFiles();
    }
    public void DeleteRecordFiles( )
    {
        // Removes the recording path of every page, whatever the current mode.
        for(String  strFile : m_strRecordFiles)
        {
            util.deleteFile(strFile);
       }
    }
    @Override
    //判断是否有东西显示在屏幕上
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so identity comparison is
        // enough.
        return view == object;
    }
    @Override// 将当前view添加到container中
    public Object instantiateItem(ViewGroup container, int position) {
        View obj;
        if (position >= m_lstViews.size())
        {
            Log.i("instantiateItem", "出错!");
            obj = m_inflater.inflate(R.layout.testitem_layout, container, false);
        }
        else {
            // Reuses the pre-inflated view; destroyItem only detaches it, so its widgets and
            // listeners survive for later re-adding.
            obj = m_lstViews.get(position);
            container.addView(obj);
        }

        return obj;
    }
    @Override//删除view
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

   /**
    * StopAll runs before m_nPos changes, so it resets the page being left before position and file
    * switch to the new page.
    */
   public void onPageSelected(int nPos)
    {
        StopAll();
        m_nPos = nPos;
        m_strRecordFile = m_strRecordFiles.get(nPos);
        Log.i("onPageSelected", "nPos=" + nPos);
    }

    /**
     * Stops the recorder, player and speech without checking the mode, restores the current page's
     * record strip and both play icons, and forces the mode back to Normal.
     */
    public void StopAll()   //当页面改变时
    {
        if(s_bWave) {
            s_AndroidAudioRecorder.stopRecord();
        }
        else
            {
        AudioRecoderUtils.stopRecord();
        }
        ImageView iv = m_ivRecords.get(m_nPos);
        iv.setImageResource(R.drawable.record64);   //不是录制效果的图标

        TextView tvRecord = m_tvRecords.get(m_nPos);
        tvRecord.setTextColor(Color.WHITE);
        tvRecord.setBackgroundColor(MainActivity.s_this.getResources().getColor(R.color.colorPrimary));
        tvRecord.setText("按住这里    读一读");
        s_player.stopPlayer();
        MainActivity.s_mTextSpeaker.getTts().stop();
        ImageView ivPlay = m_ivPlays.get(m_nPos);
        ivPlay.setImageResource(R.drawable.play48); //播放
        ImageView ivPlaySelf = m_ivPlaySelfs.get(m_nPos);
        ivPlaySelf.setImageResource(R.drawable.play48); //播放
        s_eMode = M_Mode_Normal;
    }

    /**
     * Acts only in Recording mode; bPlayRecord true (finger lifted) replays the new clip at once,
     * while false just stops.
     */
    void OnStopRecord(boolean bPlayRecord)
    {
        if (MainActivity.RequestRecordPermission()  )
        {
            switch(s_eMode)
            {
                case M_Mode_Recording:
                {
                    if(s_bWave) {
                        s_AndroidAudioRecorder.stopRecord();
                    }
                    else{
                        AudioRecoderUtils.stopRecord();
                    }

                    // Set before the replay attempt, so a failed playFile leaves the adapter in
                    // Normal.
                    s_eMode = M_Mode_Normal;

                    ImageView iv = m_ivRecords.get(m_nPos);
                    iv.setImageResource(R.drawable.record64);   //不是录制效果的图标
                    TextView tvRecord = m_tvRecords.get(m_nPos);
                    tvRecord.setTextColor(Color.WHITE);
                    tvRecord.setBackgroundColor(MainActivity.s_this.getResources().getColor(R.color.colorPrimary));
                    tvRecord.setText("按住这里    读一读");

                    if(bPlayRecord) {
                        if (s_player.playFile(m_strRecordFile))
                        {
                            ImageView ivPlaySelf = m_ivPlaySelfs.get(m_nPos);
                            ivPlaySelf.setImageResource(R.drawable.stop48); //停止
                            // Replay completion is later reset by the RecordPlayer listener
                            // through this mode.
                            s_eMode = M_Mode_PlayingSelf;
                        }
                    }   //if(bPlayRecord)
                }
                break;
                case M_Mode_Playing: {
                    util.ShowToastCenter("请先停止播放", Toast.LENGTH_SHORT);
                }
                break;
                case M_Mode_PlayingSelf: {
                    util.ShowToastCenter("请先停止播放", Toast.LENGTH_SHORT);
                }
                break;
                case M_Mode_Normal:
                default:
                    break;
            }
        } else {
            util.ShowToastCenter("只有同意录音权限申请，以后才能录音哦", Toast.LENGTH_LONG);
        }
    }

    /**
     * Touch coordinates are only logged; no decision depends on them.
     */
    float m_TouchDownX = 0;
    float m_TouchDownY = 0;
    float m_TouchUpX = 0;
    float m_TouchUpY = 0;
    /**
     * Press-and-hold recording on the strip: down starts, up stops and replays, cancel stops
     * without replay.
     */
    class PressToSpeakListen implements View.OnTouchListener {
        /**
         * True only when external storage reports MEDIA_MOUNTED.
         */
        public boolean isExitsSdcard() {
            return Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED);
        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://按下 开始录音
                    m_TouchDownX = event.getX();
                    m_TouchDownY = event.getY();
                    Log.i("ACTION_DOWN", "m_TouchDownX=" + m_TouchDownX + ";   m_TouchDownY=" + m_TouchDownY);
                    if (MainActivity.RequestRecordPermission()  )
                    {
                        // Recording starts only from Normal; a press during playback is still
                        // consumed but changes nothing.
                        switch (s_eMode) {
                            case M_Mode_Normal:
                                m_strRecordFile = m_strRecordFiles.get(m_nPos);

                                if (s_bWave) {
                                    s_AndroidAudioRecorder.startRecord(s_this.m_strRecordFile);
                                } else {
                                    AudioRecoderUtils.startRecord(s_this.m_strRecordFile);
                                }
                                s_eMode = M_Mode_Recording;

                                TextView tvRecord = m_tvRecords.get(m_nPos);
                                tvRecord.setTextColor(Color.WHITE);
                                tvRecord.setBackgroundColor(MainActivity.s_this.getResources().getColor(R.color.colorAccent));
                                tvRecord.setText("松开    结束");
                                break;
                            default:
                                break;
                        }
                    } else {
                        util.ShowToastCenter("只有同意录音权限申请，以后才能录音哦", Toast.LENGTH_LONG);
                    }
                    // Consuming the down event is what makes Android deliver the following move
                    // and up events to this listener.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    return true;
                case MotionEvent.ACTION_UP://松开 停止录音并播放

                    m_TouchUpX = event.getX();
                    m_TouchUpY = event.getY();
                    Log.i("ACTION_UP", "m_TouchUpX=" + m_TouchUpX + ";   m_TouchUpY=" + m_TouchUpY);
                     OnStopRecord(true);
                    return true;
                case MotionEvent.ACTION_CANCEL: // the pager took the gesture: stop, without playback
                    OnStopRecord(false);
                    return true;
            }
            // Other actions are not consumed and fall through to the view.
            return false;
        }
    }
}
