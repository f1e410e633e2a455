/*
 * Sends a form-encoded POST over HttpURLConnection and reads the whole reply as text; every
 * failure becomes an empty string.
 */
package com.zenbenor.primaryenglish;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

    /**
     * POSTs params form-encoded in the given encoding and returns the reply's text, or "" when the
     * server cannot be reached or does not answer 200.
     */
    public static String submitPostData(String strUrlPath, Map<String, String> params, String encode) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Pairs are joined with '&' in the map's iteration order; with UTF-8, {name: "a b"}
            // becomes name=a+b.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0)
                    body.append('&');
                body.append(URLEncoder.encode(entry.getKey(), encode)).append('=')
                        .append(URLEncoder.encode(entry.getValue(), encode));
            }
            // The body is encoded once, and its byte count is what Content-Length sends.
            byte[] data = body.toString().getBytes(encode);

            conn = (HttpURLConnection) new URL(strUrlPath).openConnection();
            conn.setConnectTimeout(5000);
            // 5 s to connect and 5 s for each read.
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            OutputStream os = conn.getOutputStream();
            os.write(data);
            os.close();

            // Any status other than 200 returns "" without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "";
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            is.close();
            // Decoded with the same encoding as the request. An unknown encoding name throws
            // earlier and also ends in "", so callers cannot tell an empty reply from a failure.
            return new String(bos.toByteArray(), encode);
        } catch (Exception e) {
            return "";
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
