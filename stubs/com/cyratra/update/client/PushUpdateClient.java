/*
 * Stand-in for the client app that receives the update pushes: that app is another program, which
 * serves action com.cyratra.update_push_service. Tests and the start command hand this binder to
 * bindService as Android would. It only logs each call it receives and keeps them in order, so
 * that a test or a run can read them.
 */
package com.cyratra.update.client;

import android.util.Log;

import com.cyratra.update.IPushUpdateMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushUpdateClient extends IPushUpdateMessage.Stub {

    private static final String TAG = PushUpdateClient.class.getName();

    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public List<String> getReceived() {
        return received;
    }

    private void receive(String call) {
        Log.d(TAG, "收到推送：" + call);
        received.add(call);
    }

    @Override
    public void onUpdate(String desc) {
        receive("onUpdate(" + desc + ")");
    }

    @Override
    public void onNoUpdate() {
        receive("onNoUpdate");
    }

    @Override
    public void notifyUpdateConfig(String desc) {
        receive("notifyUpdateConfig(" + desc + ")");
    }

    @Override
    public void onDownloadProgress(float progress, long speed) {
        receive("onDownloadProgress(" + progress + "," + speed + ")");
    }

    @Override
    public void onDownloadFailure() {
        receive("onDownloadFailure");
    }

    @Override
    public void onDownloadSuccess() {
        receive("onDownloadSuccess");
    }

    @Override
    public void onUnZipSuccess() {
        receive("onUnZipSuccess");
    }

    @Override
    public void onUnZipFailure() {
        receive("onUnZipFailure");
    }

    @Override
    public void onAutoUpdate() {
        receive("onAutoUpdate");
    }

    @Override
    public void onMd5CheckError() {
        receive("onMd5CheckError");
    }
}
