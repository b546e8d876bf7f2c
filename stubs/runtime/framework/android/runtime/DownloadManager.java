// Stand-in for the missing runtime library: HTTP on a worker thread. Text responses (content, bytes,
// error) and file downloads (progress in percent, then the saved path) are handed to the UI thread;
// a failure reaches the response callback with the error filled in.
package framework.android.runtime;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class DownloadManager {

    public interface OnResponseListener { void dispatch(String content, byte[] bytes, String error); }
    public interface OnDataListener extends OnResponseListener {}
    public interface DataCallback extends OnResponseListener {}
    public interface ResponseListener extends OnResponseListener {}
    public interface OnRequestSuccessListener extends OnResponseListener {}
    public interface OnRequestCompleteListener extends OnResponseListener {}

    public interface OnProgressListener { void dispatch(double percent); }
    public interface ProgressCallback extends OnProgressListener {}
    public interface ProgressListener extends OnProgressListener {}
    public interface OnDownloadProgressListener extends OnProgressListener {}

    public interface OnCompleteListener { void dispatch(String path); }
    public interface OnFinishListener extends OnCompleteListener {}
    public interface CompleteCallback extends OnCompleteListener {}
    public interface CompleteListener extends OnCompleteListener {}
    public interface OnDownloadCompleteListener extends OnCompleteListener {}
    public interface FinishListener extends OnCompleteListener {}

    private static final Handler UI = new Handler(Looper.getMainLooper());

    private volatile OnResponseListener responseListener;
    private volatile OnProgressListener progressListener;
    private volatile OnCompleteListener completeListener;

    public void setOnResponseListener(OnResponseListener l) { responseListener = l; }
    public void setOnDataListener(OnDataListener l) { setOnResponseListener(l); }
    public void setResponseListener(OnResponseListener l) { setOnResponseListener(l); }
    public void setOnRequestSuccessListener(OnRequestSuccessListener l) { setOnResponseListener(l); }
    public void setOnRequestCompleteListener(OnRequestCompleteListener l) { setOnResponseListener(l); }
    public void setDataCallback(OnResponseListener l) { setOnResponseListener(l); }

    public void setOnProgressListener(OnProgressListener l) { progressListener = l; }
    public void setProgressListener(OnProgressListener l) { setOnProgressListener(l); }
    public void setProgressCallback(OnProgressListener l) { setOnProgressListener(l); }
    public void setOnDownloadProgressListener(OnProgressListener l) { setOnProgressListener(l); }

    public void setOnCompleteListener(OnCompleteListener l) { completeListener = l; }
    public void setOnFinishListener(OnCompleteListener l) { setOnCompleteListener(l); }
    public void setCompleteListener(OnCompleteListener l) { setOnCompleteListener(l); }
    public void setOnDownloadCompleteListener(OnCompleteListener l) { setOnCompleteListener(l); }
    public void setCompleteCallback(OnCompleteListener l) { setOnCompleteListener(l); }
    public void setFinishListener(OnCompleteListener l) { setOnCompleteListener(l); }

    /** Fetches the URL as text in the given charset. */
    public void downloadAsync(String url, Object headers, int timeout, String charset) {
        new Thread(() -> {
            try {
                byte[] bytes = fetch(url, timeout, null);
                String content = new String(bytes, Charset.forName(charset == null ? "UTF-8" : charset));
                UI.post(() -> respond(content, bytes, ""));
            } catch (Exception e) {
                UI.post(() -> respond("", new byte[0], String.valueOf(e)));
            }
        }).start();
    }
    public void requestAsync(String url, Object headers, int timeout, String charset) { downloadAsync(url, headers, timeout, charset); }
    public void fetchAsync(String url, Object headers, int timeout, String charset) { downloadAsync(url, headers, timeout, charset); }
    public void getAsync(String url, Object headers, int timeout, String charset) { downloadAsync(url, headers, timeout, charset); }

    /** Saves the URL's body at path (creating its folder), reporting progress in percent. */
    public void downloadAsync(String url, String path, Object headers, int timeout, String charset) {
        new Thread(() -> {
            try {
                File file = new File(path);
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    fetch(url, timeout, out);
                }
                UI.post(() -> {
                    if (completeListener != null) completeListener.dispatch(path);
                });
            } catch (Exception e) {
                UI.post(() -> respond("", new byte[0], String.valueOf(e)));
            }
        }).start();
    }
    public void downloadFileAsync(String url, String path, Object headers, int timeout, String charset) { downloadAsync(url, path, headers, timeout, charset); }
    public void downloadToFileAsync(String url, String path, Object headers, int timeout, String charset) { downloadAsync(url, path, headers, timeout, charset); }

    private void respond(String content, byte[] bytes, String error) {
        if (responseListener != null) responseListener.dispatch(content, bytes, error);
    }

    /** Reads the body into out (when given, with progress) or into the returned bytes. */
    private byte[] fetch(String url, int timeout, OutputStream out) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(encode(url)).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        try {
            if (connection.getResponseCode() >= 400) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            long total = connection.getContentLengthLong();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            OutputStream sink = out == null ? body : out;
            long done = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream()) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    sink.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (out != null && percent != lastPercent) {
                        lastPercent = percent;
                        UI.post(() -> {
                            if (progressListener != null) progressListener.dispatch(percent);
                        });
                    }
                }
            }
            if (out != null && lastPercent != 100) {
                UI.post(() -> {
                    if (progressListener != null) progressListener.dispatch(100);
                });
            }
            return body.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /** Percent-encodes spaces and non-ASCII characters (such as Chinese keywords) as UTF-8. */
    static String encode(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f) sb.append(String.format("%%%02X", c));
            else sb.append((char) c);
        }
        return sb.toString();
    }
}
