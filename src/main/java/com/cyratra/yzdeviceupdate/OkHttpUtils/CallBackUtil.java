/*
 * Turns an OkHttp response into a typed result off the main thread and hands it, or any failure,
 * to the main thread. The HTTP layer calls onSuccess or onError from its worker thread. onSuccess
 * runs the subclass's onParseResponse there and then posts onResponse to the main looper, while
 * onError posts onFailure. The string subclass reads the whole body as text. The file subclass
 * streams the body to disk and posts onProgress calls as it goes, and these reach the main looper
 * ahead of the final onResponse.
 */
package com.cyratra.yzdeviceupdate.OkHttpUtils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 网络请求回调，在子线程解析结果，在主线程回调
 *
 * @param <T> 解析后的结果类型
 */
public abstract class CallBackUtil<T> {

    /**
     * Bound to the main looper, so every posted callback runs on the UI thread whichever thread
     * posts it; one handler serves all instances.
     */
    static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 下载进度
     *
     * @param progress 百分比 0..100
     * @param total    总大小
     */
    public void onProgress(float progress, long total) {
    }

    void onError(final Call call, final Exception e) {
        mMainHandler.post(() -> onFailure(call, e));
    }

    /**
     * Parsing runs on the caller's thread; if it throws, the exception goes back to the caller and
     * no onResponse is posted.
     */
    void onSuccess(Call call, Response response) throws IOException {
        final T result = onParseResponse(call, response);
        mMainHandler.post(() -> onResponse(result));
    }

    abstract T onParseResponse(Call call, Response response) throws IOException;

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(T response);

    /**
     * 返回字符串
     */
    public static abstract class CallBackString extends CallBackUtil<String> {
        @Override
        String onParseResponse(Call call, Response response) throws IOException {
            return response.body().string();
        }
    }

    /**
     * 下载文件
     */
    public static abstract class CallBackFile extends CallBackUtil<File> {

        private final String mDestFileDir;

        private final String mDestFileName;

        public CallBackFile(String destFileDir, String destFileName) {
            mDestFileDir = destFileDir;
            mDestFileName = destFileName;
        }

        @Override
        File onParseResponse(Call call, Response response) throws IOException {
            // contentLength is -1 when the length is unknown; progress then stays 0 and is posted
            // only once.
            final long total = response.body().contentLength();
            File dir = new File(mDestFileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, mDestFileName);
            byte[] buf = new byte[8 * 1024];
            long sum = 0;
            // Progress is posted only when its whole-number percent changes: with total 200000,
            // the first 8192 bytes give 4.096 and are posted, and later reads post nothing until 5
            // is reached; the posted value keeps its fraction.
            int lastProgress = -1;
            try (InputStream is = response.body().byteStream();
                 FileOutputStream fos = new FileOutputStream(file)) {
                int len;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    sum += len;
                    final float progress = total > 0 ? sum * 100f / total : 0;
                    if ((int) progress != lastProgress) {
                        lastProgress = (int) progress;
                        mMainHandler.post(() -> onProgress(progress, total));
                    }
                }
                fos.flush();
            }
            return file;
        }
    }
}
