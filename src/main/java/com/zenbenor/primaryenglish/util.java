/*
 * Static helpers for a page-based reading app: toasts and a volume check, mapping touch rectangles
 * onto scaled page images, drawing highlight boxes and captions on a canvas, date and time
 * strings, and loading asset or downloaded images, JSON and audio whose bytes may be XOR-encoded.
 * Most methods reach the app through MainActivity.s_this and its current book (m_bookCurrent), so
 * that activity must exist before they run. InitPaintTextSize sets the shared M_TEXT_SIZE that
 * DrawChinese later reads, so it should run first. GetDownloadedFile starts a background download,
 * guarded by s_bDownloading, and reports the result through MainActivity.s_handler rather than by
 * return value.
 */
package com.zenbenor.primaryenglish;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import omrecorder.AudioSource;

public class util {

    /**
     * new Handler() binds to the Looper of the thread that first initializes this class, so that
     * thread must have a Looper, and every callback posted by wait() runs on it.
     */
    private static final Handler HANDLER = new Handler();
    /**
     * Caption text size in pixels; 50 is the value used when the screen is 1920 pixels tall, and
     * InitPaintTextSize replaces it for other screen heights.
     */
    public static int M_TEXT_SIZE =50;

    private util() {
    }

    /**
     * Posts the callback once after the delay and returns at once; nothing here cancels it.
     */
    public static void wait(int millis, Runnable callback) {
        HANDLER.postDelayed(callback, millis);
    }

    /**
     * Builds an omrecorder source that always records 16-bit PCM, taking the input, channel and
     * sample rate from the recorder enums.
     */
    public static AudioSource getMic(AndroidAudioRecorder.AudioSource audioSource, AndroidAudioRecorder.AudioChannel channel, AndroidAudioRecorder.AudioSampleRate sampleRate) {
        return new AudioSource.Smart(audioSource.getSource(), AudioFormat.ENCODING_PCM_16BIT, channel.getChannel(),
                sampleRate.getSampleRate());

    }

    /**
     * Returns true when the weighted brightness is 200 or more, and for fully transparent colors.
     * Example: white gives sqrt(65025 × 1.0) = 255, so bright; pure red gives sqrt(65025 × 0.241)
     * ≈ 125, so dark.
     */
    public static boolean isBrightColor(int color) {
        boolean rtnValue = true;

        if (Color.TRANSPARENT != color) {
            int[] rgb = { Color.red(color), Color.green(color), Color.blue(color) };
            int brightness = (int) Math.sqrt(rgb[0] * rgb[0] * .241 + rgb[1]
                    * rgb[1] * .691 + rgb[2] * rgb[2] * .068);

            // color is dark
            if (brightness < 200) {
                rtnValue = false;
            }
        }

        return rtnValue;
    }

    /**
     * Scales each RGB channel to 80% and truncates, keeping alpha unchanged. Example: channel 200
     * becomes 160, and 1 becomes 0. The Math.max calls never change a non-negative channel.
     */
    public static int getDarkerColor(int color) {

        float factor = 0.8f;
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a,
                Math.max((int) (r * factor), 0),
                Math.max((int) (g * factor), 0),
                Math.max((int) (b * factor), 0));
    }

    /**
     * Splits total seconds into zero-padded hours, minutes and seconds. Example: 3725 gives hours
     * 1, remainder 125, minutes 2, seconds 5, so "01:02:05". Hours are not capped, so 360000 gives
     * "100:00:00".
     */
    public static String formatSeconds(int timeInSeconds) {
        int hours = timeInSeconds / 3600;
        int secondsLeft = timeInSeconds - hours * 3600;
        int minutes = secondsLeft / 60;
        int seconds = secondsLeft - minutes * 60;

        String formattedTime = "";
        formattedTime += getTwoDecimalsValue(hours) + ":";
        formattedTime +=  getTwoDecimalsValue(minutes) + ":";
        formattedTime +=  getTwoDecimalsValue(seconds) + "";

        return formattedTime;
    }

    /**
     * Pads only 0–9 with a leading zero; negative values and values of 10 or more are printed as
     * they are.
     */
    private static String getTwoDecimalsValue(int value) {
        if (value >= 0 && value <= 9) {
            return "0" + value;
        } else {
            return value + "";
        }
    }

    /**
     * Warns when the media stream volume is at or below 60% of its maximum. Example: 9 of 15 is
     * 0.6, so the warning shows. A prompt sound is played first, if a player exists, and then a
     * long centered toast.
     */
    public static void checkVolume(){
        AudioManager am = (AudioManager) MainActivity.s_this.getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = actualVolume / maxVolume;
        if (volume <= 0.60) {
           if (MainActivity.s_player !=null) {
               MainActivity.s_player.playVoice("share/null1.mp3");
           }
           ShowToastCenter("音量太小哦，把 媒体 音量调大一点吧！",Toast.LENGTH_LONG);
        }
    }

    /**
     * The test is strict, so a point lying exactly on any edge of the rectangle counts as outside.
     */
    public static boolean ptInRect(int x, int y, Rect rect)
    {
        if ( x > rect.left && x < rect.right && y > rect.top && y< rect.bottom)
            return true;
        else
            return false;
    }

    /**
     * Messages of zero or one character are ignored. Messages longer than 40 characters get the
     * long duration. The toast is placed at the given offset from the top-left corner, in orange
     * text at size 20.
     */
    public static void ShowToast(Activity act, int left,int top,String strMsg)
    {
        if (strMsg.length() > 1) {
            Toast myToast = Toast.makeText(act, strMsg, Toast.LENGTH_SHORT);
            if (strMsg.length() > 40)
                myToast = Toast.makeText(act, strMsg, Toast.LENGTH_LONG);

            LinearLayout toastView = (LinearLayout) myToast.getView();

            TextView tv = myToast.getView().findViewById(android.R.id.message);

            tv.setTextColor(0xFFFF8040);
            tv.setTextSize(20);
            myToast.setGravity(Gravity.TOP | Gravity.LEFT, left, top);
            myToast.show();
        }
    }

    /**根据包名获取应用名称
     * @return 应用名称
     */
    public static String getProgramNameByPackageName(PackageManager pm, String packageName) {
        String ret="";
        try {
            ret = pm.getApplicationLabel(
                    pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Shows any message of one character or more in the middle of the screen, using
     * MainActivity.s_this as the context, so that activity must exist.
     */
    public static void ShowToastCenter(String strMsg, int LongOrShort){
       if (strMsg.length() >=1 ) {
           Toast myToast = Toast.makeText(MainActivity.s_this, strMsg, LongOrShort);
            TextView tv = myToast.getView().findViewById(android.R.id.message);
            tv.setTextSize(16);
            myToast.setGravity(Gravity.CENTER,  0, 0);
           myToast.show(); //Disappears automatically
       }
    }

    /**
     * Scales a rectangle from image pixels to on-screen pixels, with separate vertical and
     * horizontal factors. For double-page images the right page is shifted left by nImgWidth
     * before scaling. Example: nImgWidth 1000, shown width 500, right-page left 1500 gives (1500 −
     * 1000) × 0.5 = 250. Results are truncated toward zero.
     */
    public static Rect rect2Real(Rect rectFrom,  boolean bLeft, int nImgHeight, int nImgWidth, int nImgShowedHeight, int nImgShowedWidth)
    {
        Rect rectTo = new Rect();

        double factorH = (double)nImgShowedHeight / (double)nImgHeight;
        double factorW = (double)nImgShowedWidth / (double)nImgWidth;

        rectTo.top = (int)(rectFrom.top *factorH );
        rectTo.bottom = (int)(rectFrom.bottom *factorH );

        // Single-page books never shift, whatever bLeft says.
        if (MainActivity.s_this.m_bookCurrent.m_bSinglePageImage) {
            rectTo.left = (int)(rectFrom.left *factorW );
            rectTo.right = (int)(rectFrom.right *factorW );
        }
        else {
            if (bLeft ) {
                rectTo.left = (int) (rectFrom.left * factorW);
                rectTo.right = (int) (rectFrom.right * factorW);
            } else {
                rectTo.left = (int) ((rectFrom.left - nImgWidth) * factorW);
                rectTo.right = (int) ((rectFrom.right - nImgWidth) * factorW);
            }
        }

        return rectTo;
    }

     /**
      * Removes ordinary space characters only; tabs and other whitespace stay.
      */
     public static String removeAllSpace(String str){
                return str.replace(" ", "");

    }

    /**
     * Outlines the rectangle in red with a 12-pixel stroke and rounded corners. Alpha 50 is set
     * after the color, so the outline stays mostly see-through.
     */
    public static void DrawFocusRect(Canvas canvas, Rect rect)
    {
        Paint paint = new Paint();

        paint.setStrokeWidth(12f);
        paint.setStyle(Paint.Style.STROKE);// 设置非填充
        paint.setColor(Color.RED);
        PathEffect effects = new CornerPathEffect(12);
        paint.setPathEffect(effects);

        paint.setAlpha(50);
        canvas.drawRect(rect, paint);
    }


    /**
     * Scales M_TEXT_SIZE by the average of the width ratio to 1080 and the height ratio to 1920.
     * Example: 720×1280 gives a ratio of about 0.667, so round(33.3) = 33, and 3 more because the
     * ratio is below 1, giving 36. Any screen exactly 1920 tall keeps the current value, and
     * failures are swallowed so the value stays unchanged.
     */
    public static void InitPaintTextSize( ){
        DisplayMetrics dm ;
        try {
            dm = new DisplayMetrics();
            MainActivity.s_this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            if (screenHeight != 1920)
            {
                  float fratioWidth = screenWidth / (float)1080;
                  float fratioHeight = screenHeight / (float)1920;
                  float RATIO = (fratioWidth+fratioHeight)/2;
                  M_TEXT_SIZE = Math.round(50*RATIO);
                if (RATIO < 1 )
                    M_TEXT_SIZE +=3;
             }

        }catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Fills the rectangle with translucent red, then draws the text in white, centered on both
     * axes at M_TEXT_SIZE.
     */
    public static void DrawChinese(Canvas canvas, String strText, Rect rect)
    {
        Paint paint = new android.graphics.Paint() ;

        paint.setStrokeWidth(6f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        PathEffect effects = new CornerPathEffect(3);
        paint.setPathEffect(effects);

        paint.setAlpha(50);
        canvas.drawRect(rect, paint);

        paint.setTextSize( M_TEXT_SIZE );
        paint.setColor(Color.WHITE);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Centers the glyph box vertically. fm.top is negative and fm.bottom is positive, so the
        // baseline is the rectangle's middle minus the font box's middle. Example: top 100, bottom
        // 200, fm.top −50, fm.bottom 10 gives (300 + 40) / 2 = 170.
        int baseline = (rect.bottom + rect.top - fm.bottom - fm.top) / 2;

        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(strText, rect.centerX(), baseline, paint);
    }

    /**
     * Tries three sources in turn, moving to the next whenever the current string is shorter than
     * 3 characters: Build.SERIAL, then the secure ANDROID_ID, then SystemUtil.getIMEI.
     */
    public static String GetHardwareID( ){
        String strID = android.os.Build.SERIAL;
        if (strID.length()<3) {
            strID = Settings.Secure.getString(MainActivity.s_this.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (strID.length()<3)
            strID= SystemUtil.getIMEI(MainActivity.s_this);

        return strID;
    }

//==================================================================================
// name str不能带后缀，您可用下面的方法得到对应的资源id.
//==================================================================================
    public static int getResourceIDbyName(Activity act, String  imageName, String strFolder) {
        // The name must have no file extension, and strFolder is the resource type, such as
        // "drawable". Resources.getIdentifier returns 0 when no match exists.
        return act.getResources().getIdentifier(imageName, strFolder, act.getPackageName());
    }

    /**
     * Formats the current moment in the same pattern that string2Date parses, using the device's
     * default time zone.
     */
    public static String getTimeStr()
    {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * Returns null when the text does not match the pattern; the parse exception is only logged.
     */
    public static Date string2Date(String str){
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null ;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date ;
    }

    /**
     * Returns a Calendar for the current time in the default time zone and locale.
     */
    public static Calendar MyGetCalendar(){
        long time = System.currentTimeMillis();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);
        return  mCalendar;
    }


    /**
     * Request code 0 is passed, so the result arrives in the activity's permission callback with
     * that code. Nothing is requested when the permission is already granted.
     */
    public static void requestPermission(Activity activity , String what){
        // Ask for the permission if it is not granted yet
        int res = ContextCompat.checkSelfPermission(activity, what);
        if (res != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{what}, 0x0);
        }

    }
    /**
     * Loads an asset through decImage, which decodes it when the current book is encoded, and then
     * shows only the top third of the bitmap. That is the full width for single-page books and the
     * left half otherwise. Any exception, including the image not being a BitmapDrawable, is
     * swallowed.
     */
    public static void setImageAssetsFileUnit(ImageView imgView, String imageFile) {
        if (imgView != null) {
            try {
                // 从assets目录下读取
                Drawable drawable = Drawable.createFromStream(decImage(MainActivity.s_this, imageFile), null);
               BitmapDrawable bd=(BitmapDrawable)drawable;
                int width =  bd.getBitmap().getWidth();
                int height =  bd.getBitmap().getHeight();
                imgView.setImageDrawable(drawable);
                if (MainActivity.s_this.m_bookCurrent.m_bSinglePageImage)
                    imgView.setImageBitmap( Bitmap.createBitmap(bd.getBitmap(), 0,0, width,height/3) );
                else
                    imgView.setImageBitmap( Bitmap.createBitmap(bd.getBitmap(), 0,0, width/2,height/3) );
            } catch (Exception e) {

           }
        }
    }

    /**
     * Reads the asset as it is, with no decoding, and closes the stream once the drawable is
     * built. Failures leave the view's earlier content untouched.
     */
    public static void setImageAssetsFile(ImageView imgView, String imageFile) {
        if (imgView != null) {
            try {
                Drawable drawable = null;
                // 从assets目录下读取
                InputStream ims = MainActivity.s_this.getAssets().open(imageFile);
                drawable = Drawable.createFromStream(ims, null);
                ims.close();
               BitmapDrawable bd=(BitmapDrawable)drawable;
                imgView.setImageDrawable(drawable);
            } catch (Exception e) {
           }
        }
    }

    /**
     * Returns true only when an existing regular file was deleted. An empty path or a directory
     * returns false.
     */
    public static boolean deleteFile(String strFile){
        boolean bRet = false;
        if ( strFile.length() >=1 ) {
            File file = new File(strFile);
            if (file.isFile() && file.exists())
                bRet =  file.delete();
        }
        return bRet;
    }

    /**
     * Same decoding as decImage, but it reads a file path instead of an asset and always decodes.
     * It returns null on any I/O error.
     */
    public static InputStream decDownloadImage(String fileName) {
        ByteArrayInputStream bbis = null;
        try {
            InputStream is = new FileInputStream(fileName);
            int sz = is.available();
            byte[] decBytes = new byte[sz];
            byte[] bytes = new byte[sz];
            is.read(bytes, 0, sz);
            is.close();
            //读取文件内容并解密
            for (int i = 0; i < bytes.length; i++) {
                // Each byte is XORed with one of four key bytes, chosen by its position modulo 4.
                // The same scheme runs in every decode method here, so encoded content must use
                // this four-byte cycle.
                switch (i % 4) {
                    case 0:
                        decBytes[i] = (byte) (bytes[i] ^ 0xe0);
                        break;
                    case 1:
                        decBytes[i] = (byte) (bytes[i] ^ 0x71);
                        break;
                    case 2:
                        decBytes[i] = (byte) (bytes[i] ^ 0x55);
                        break;
                    case 3:
                        decBytes[i] = (byte) (bytes[i] ^ 0xab);
                        break;
                    case 4:
                        decBytes[i] = (byte) (bytes[i] ^ 0x32);
                        break;
                    case 5:
                        decBytes[i] = (byte) (bytes[i] ^ 0x1c);
                        break;
                    case 6:
                        decBytes[i] = (byte) (bytes[i] ^ 0xcc);
                        break;
                }
            }
            bbis = new ByteArrayInputStream(decBytes);
        } catch (Exception e) {
            e.printStackTrace();
            bbis = null ;
        }
        return bbis ;
    }

    /**
     * Returns the raw asset stream when no book is loaded or the book's m_nEnc is below 1.
     * Otherwise it reads the whole asset into memory, decodes it, and returns an in-memory stream.
     * A missing asset or any error gives null.
     */
    public static InputStream decImage(Context ctx, String fileName) {
        ByteArrayInputStream bbis = null;
        try {
            InputStream is = ctx.getAssets().open(fileName);
            // unencrypted book or no book: return the raw stream
            if (MainActivity.s_this.m_bookCurrent == null || MainActivity.s_this.m_bookCurrent.m_nEnc < 1) {
                return is;
            }
            int sz = is.available();
            byte[] decBytes = new byte[sz];
            byte[] bytes = new byte[sz];
            is.read(bytes, 0, sz);
            is.close();
            //读取assets文件内容并解密
            for (int i = 0; i < bytes.length; i++) {
                // Position modulo 4 picks the key byte, exactly as in decDownloadImage.
                switch (i % 4) {
                    case 0:
                        decBytes[i] = (byte) (bytes[i] ^ 0xe0);
                        break;
                    case 1:
                        decBytes[i] = (byte) (bytes[i] ^ 0x71);
                        break;
                    case 2:
                        decBytes[i] = (byte) (bytes[i] ^ 0x55);
                        break;
                    case 3:
                        decBytes[i] = (byte) (bytes[i] ^ 0xab);
                        break;
                    case 4:
                        decBytes[i] = (byte) (bytes[i] ^ 0x32);
                        break;
                    case 5:
                        decBytes[i] = (byte) (bytes[i] ^ 0x1c);
                        break;
                    case 6:
                        decBytes[i] = (byte) (bytes[i] ^ 0xcc);
                        break;
                }
            }
            bbis = new ByteArrayInputStream(decBytes);
        } catch (Exception e) {
            e.printStackTrace();
            try
            {
            return null ;
            }
            catch (Exception ee) {return  null;}
        }
        return bbis ;
    }
    /**
     * Always decodes, whatever the current book's encryption flag says, so the JSON assets must be
     * stored encoded. Returns null on failure.
     */
    public static InputStream decJson(Context ctx, String fileName) {
        ByteArrayInputStream bbis = null;
        try {
            InputStream is = ctx.getAssets().open(fileName);

            int sz = is.available();
            byte[] decBytes = new byte[sz];
            byte[] bytes = new byte[sz];

            is.read(bytes, 0, sz);
            is.close();
            //读取assets文件内容并解密
            for (int i = 0; i < bytes.length; i++) {
                switch (i % 4) {
                    case 0:
                        decBytes[i] = (byte) (bytes[i] ^ 0xe0);
                        break;
                    case 1:
                        decBytes[i] = (byte) (bytes[i] ^ 0x71);
                        break;
                    case 2:
                        decBytes[i] = (byte) (bytes[i] ^ 0x55);
                        break;
                    case 3:
                        decBytes[i] = (byte) (bytes[i] ^ 0xab);
                        break;
                    case 4:
                        decBytes[i] = (byte) (bytes[i] ^ 0x32);
                        break;
                    case 5:
                        decBytes[i] = (byte) (bytes[i] ^ 0x1c);
                        break;
                    case 6:
                        decBytes[i] = (byte) (bytes[i] ^ 0xcc);
                        break;
                }
            }
            bbis = new ByteArrayInputStream(decBytes);
        } catch (Exception e) {
            e.printStackTrace();
            bbis = null ;
        }
        return bbis ;
    }
    /**
     * Decodes an audio asset and writes the plain bytes to a temporary file under the app's files
     * directory, returning that path for playback. On any error it returns the original asset name
     * instead.
     */
    public static String decVoice(String fileName) {
        String  strFilePath = fileName;
        try {
            InputStream is = MainActivity.s_this.getAssets().open(fileName);
            int sz = is.available();
            byte[] decBytes = new byte[sz];
            byte[] bytes = new byte[sz];
            is.read(bytes, 0, sz);
            is.close();

            //读取assets文件内容并解密
            for (int i = 0; i < bytes.length; i++) {
                switch (i % 4) {
                    case 0:
                        decBytes[i] = (byte) (bytes[i] ^ 0xe0);
                        break;
                    case 1:
                        decBytes[i] = (byte) (bytes[i] ^ 0x71);
                        break;
                    case 2:
                        decBytes[i] = (byte) (bytes[i] ^ 0x55);
                        break;
                    case 3:
                        decBytes[i] = (byte) (bytes[i] ^ 0xab);
                        break;
                    case 4:
                        decBytes[i] = (byte) (bytes[i] ^ 0x32);
                        break;
                    case 5:
                        decBytes[i] = (byte) (bytes[i] ^ 0x1c);
                        break;
                    case 6:
                        decBytes[i] = (byte) (bytes[i] ^ 0xcc);
                        break;
                }
            }
            //获取后缀
            String strType = fileName.substring(fileName.length()-3);
            if( !strType.contentEquals("") && !strType.contentEquals("")){
                strType = "";
            }
            //生成临时文件并写入数组
            strFilePath = MainActivity.s_this.getFilesDir()+"/temptest."+strType;
            File tempFile = new File(strFilePath);
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }
            // try-with-resources closes the writer even when the write fails; that failure then
            // reaches the outer catch and the asset name is returned.
            try (FileOutputStream writer = new FileOutputStream(tempFile)) {
                writer.write(decBytes);
                writer.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
            strFilePath = fileName ;
        }
        return strFilePath ;
    }

    /**
     * Works like decVoice, but reads the encoded audio from a downloaded file path and writes to
     * the same temporary file name. It returns the input path when anything fails.
     */
    public static String decDownloadVoice(String fileName) {
        String  strFilePath = fileName;
        try {
            FileInputStream is = new FileInputStream(fileName);
            int sz = is.available();
            byte[] decBytes = new byte[sz];
            byte[] bytes = new byte[sz];
            is.read(bytes, 0, sz);
            is.close();

            //读取文件内容并解密
            for (int i = 0; i < bytes.length; i++) {
                switch (i % 4) {
                    case 0:
                        decBytes[i] = (byte) (bytes[i] ^ 0xe0);
                        break;
                    case 1:
                        decBytes[i] = (byte) (bytes[i] ^ 0x71);
                        break;
                    case 2:
                        decBytes[i] = (byte) (bytes[i] ^ 0x55);
                        break;
                    case 3:
                        decBytes[i] = (byte) (bytes[i] ^ 0xab);
                        break;
                    case 4:
                        decBytes[i] = (byte) (bytes[i] ^ 0x32);
                        break;
                    case 5:
                        decBytes[i] = (byte) (bytes[i] ^ 0x1c);
                        break;
                    case 6:
                        decBytes[i] = (byte) (bytes[i] ^ 0xcc);
                        break;
                }
            }
            //获取后缀
            String strType = fileName.substring(fileName.length()-3);
            if( !strType.contentEquals("") && !strType.contentEquals("")){
                strType = "";
            }
            //生成临时文件并写入数组
            strFilePath = MainActivity.s_this.getFilesDir()+"/temptest."+strType;
            File tempFile = new File(strFilePath);
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }
            try (FileOutputStream writer = new FileOutputStream(tempFile)) {
                writer.write(decBytes);
                writer.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            strFilePath = fileName ;
        }
        return strFilePath ;
    }

    /**
     * Set on the calling thread just before a download thread starts, and cleared by that thread
     * once the download ends. It is volatile so each thread sees the other's write.
     */
    static volatile boolean s_bDownloading = false;
    /**
     * Returns the local path when the file is already in the current book's folder. Otherwise it
     * shows a progress dialog, starts one background download, and returns an empty string. The
     * caller learns of completion from MainActivity.s_handler: M_Handler_DownloadOK after 300 ms,
     * or M_Handler_DownloadFailed after 1000 ms.
     */
    public static String GetDownloadedFile(final String strFile)
    {
        // Any call made while a download is running gets an empty string, even for a different
        // file.
        if (s_bDownloading)
            return "";

        String file="";
        // The local name is the URL's last path segment, stored under filesDir/<book folder>/.
        String filename = strFile.substring(strFile.lastIndexOf("/") + 1);
        String savePath = MainActivity.s_this.getFilesDir()+File.separator + MainActivity.s_this.m_bookCurrent.m_strBookDirName+File.separator + filename ;
        if(!FileUtils.isFileExist(savePath)) {
            FileUtils.createLocalDir(MainActivity.s_this.m_bookCurrent.m_strBookDirName);
            // ProgressDialog.show needs the UI thread, so this path must be called from it.
            MainActivity.s_this.m_progressBar = ProgressDialog.show(MainActivity.s_this, "", "下载后就能使用，请稍候...");
            final String strSavePath = savePath;
            Thread thr = new Thread() {
                @Override
                public void run() {
                    HttpDownloader httpDownloader = new HttpDownloader();
                    boolean bDown = httpDownloader.downloadFiles(strFile, strSavePath);
                    // The flag is cleared before the message is sent, so a handler that calls this
                    // method again will not be blocked.
                    s_bDownloading = false;
                    if (bDown) {
                        MainActivity.s_handler.sendEmptyMessageDelayed(MainActivity.M_Handler_DownloadOK, 300);
                    } else {
                        MainActivity.s_handler.sendEmptyMessageDelayed(MainActivity.M_Handler_DownloadFailed, 1000);
                    }
                }
            };
            // The flag is set before start() so the new thread's reset cannot happen before it.
            s_bDownloading = true;
            thr.start();
        }
        else
            file = savePath;

        return file;
    }
}
