/*
 * Runs GET requests asynchronously on one shared OkHttp client and feeds each outcome to a
 * CallBackUtil, which moves delivery to the main thread. Transport errors, non-2xx status codes
 * and parse exceptions all end in the callback's onError, and file downloads take the same path.
 */
package com.cyratra.yzdeviceupdate.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求工具类，请求异步执行，结果由CallBackUtil回调到主线程
 */
public class OkhttpUtil {

    private static final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * GET请求
     */
    public static void okHttpGet(String url, final CallBackUtil<?> callBack) {
        Request request = new Request.Builder().url(url).get().build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A status outside 200 to 299 becomes an IOException, so it reaches onFailure
                    // just like a network error.
                    if (!response.isSuccessful()) {
                        throw new IOException("请求失败：" + response.code());
                    }
                    callBack.onSuccess(call, response);
                } catch (Exception e) {
                    callBack.onError(call, e);
                } finally {
                    // Closing here is fine because onSuccess has already read the body on this
                    // thread.
                    response.close();
                }
            }
        });
    }

    /**
     * 下载文件
     */
    public static void okHttpDownloadFile(String url, CallBackUtil.CallBackFile callBack) {
        okHttpGet(url, callBack);
    }
}
