// Stand-in for the HTTP client library: real GETs and downloads over HttpURLConnection.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs each request on a worker thread and calls back on the main looper. */
public class FinalHttp {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "FinalHttp");
        t.setDaemon(true);
        return t;
    });
    private static final int TIMEOUT = 10000;

    public static String getUrlWithQueryString(String url, AjaxParams params) {
        if (params == null) return url;
        String q = params.getParamString();
        return q.isEmpty() ? url : url + "?" + q;
    }

    /** GET with the params as query string; onSuccess gets the body as a String. */
    public <T> void get(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
        post(callBack::onStart);
        EXECUTOR.execute(() -> {
            try {
                HttpURLConnection c = open(getUrlWithQueryString(url, params));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    copy(in, out, -1, null);
                } finally {
                    c.disconnect();
                }
                @SuppressWarnings("unchecked")
                final T body = (T) new String(out.toByteArray(), "UTF-8");
                post(() -> callBack.onSuccess(body));
            } catch (HttpStatusException e) {
                post(() -> callBack.onFailure(e, e.status, e.getMessage()));
            } catch (Throwable e) {
                post(() -> callBack.onFailure(e, 0, String.valueOf(e.getMessage())));
            }
        });
    }

    /** Writes the body of url to target, reporting onLoading(count, current) and onSuccess(File). */
    public Object download(final String url, final String target, final AjaxCallBack<File> callBack) {
        post(callBack::onStart);
        EXECUTOR.execute(() -> {
            try {
                HttpURLConnection c = open(url);
                final File file = new File(target);
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                final long count = c.getContentLength();
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    copy(in, out, count, callBack);
                } finally {
                    c.disconnect();
                }
                post(() -> callBack.onSuccess(file));
            } catch (HttpStatusException e) {
                post(() -> callBack.onFailure(e, e.status, e.getMessage()));
            } catch (Throwable e) {
                post(() -> callBack.onFailure(e, 0, String.valueOf(e.getMessage())));
            }
        });
        // Returns null in this stub, where the library gives a handler that can stop the download,
        // so callers here must not use the result.
        return null;
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(TIMEOUT);
        c.setReadTimeout(TIMEOUT);
        int status = c.getResponseCode();
        if (status >= 300) {
            String msg = c.getResponseMessage();
            c.disconnect();
            throw new HttpStatusException(status, msg);
        }
        return c;
    }

    private static void copy(InputStream in, OutputStream out, final long count, final AjaxCallBack<File> cb)
            throws IOException {
        byte[] buf = new byte[8192];
        long current = 0;
        long last = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            current += n;
            long now = System.currentTimeMillis();
            if (cb != null && cb.isProgress() && now - last >= cb.getRate()) {
                last = now;
                final long cur = current;
                post(() -> cb.onLoading(count, cur));
            }
        }
        if (cb != null && cb.isProgress()) {
            final long cur = current;
            post(() -> cb.onLoading(count, cur));
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static class HttpStatusException extends IOException {
        final int status;

        HttpStatusException(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }
}
