/*
 * Downloads a URL into a file over HttpURLConnection in 4 KB reads and reports whether the whole
 * body arrived.
 */
package com.zenbenor.primaryenglish;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

    /**
     * Fetches strUrl into savePath. True only when the whole file arrived; otherwise nothing is
     * left at savePath, so util.GetDownloadedFile tries again next time.
     */
    public boolean downloadFiles(String strUrl, String savePath) {
        File file = new File(savePath);
        HttpURLConnection conn = null;
        boolean bOK = false;
        try {
            conn = (HttpURLConnection) new URL(strUrl).openConnection();
            // 5 s to connect and 10 s for each read; a timeout throws and counts as failure.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                long nLength = conn.getContentLength();
                long nRead = 0;
                InputStream is = conn.getInputStream();
                // Opening the stream truncates any existing file at savePath.
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) != -1) {
                    fos.write(buf, 0, n);
                    nRead += n;
                }
                fos.close();
                is.close();
                // getContentLength is -1 without a length header; then any non-empty body passes.
                // With a length of 1000, a read of 999 bytes fails.
                bOK = nRead > 0 && (nLength < 0 || nRead == nLength);
            }
        } catch (Exception e) {
            bOK = false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        if (!bOK)
            file.delete();
        return bOK;
    }
}
