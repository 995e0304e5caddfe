/*
 * Fixed 350 by 186 floating window that shows download progress and status text for an automatic
 * update and starts installation. Messages are Progress objects from a ProgressPool; setMessage
 * reads one, updates the views or starts installation depending on its type, and returns it to the
 * pool. The window never hides by itself because isRunDelayTime returns false.
 */
package com.cyratra.yzdeviceupdate.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyratra.yzdeviceupdate.R;
import com.cyratra.yzdeviceupdate.update.IUpdate;
import com.cyratra.yzdeviceupdate.update.Progress;
import com.cyratra.yzdeviceupdate.update.UpdateManager;

/**
 *  自动更新视图
 */
public class AutoUpdateView extends AbstractMessageView<Progress> {

    /**
     * Filled lazily by getObjectPool, which the base constructor calls.
     */
    private Singleton<ProgressPool> defaultPool=null;

    private TextView tv_download;

    private TextView tv_desc;

    private ProgressBar pb_bar;

    private StringBuffer buffer;


    @Override
    public View loadView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.dialog_auto_update,null,false);
    }

    @Override
    public void findViewById(View rootView) {
        tv_download=rootView.findViewById(R.id.tv_download_progress);
        pb_bar=rootView.findViewById(R.id.update_download_progress);
        tv_desc=rootView.findViewById(R.id.tv_update_status);
        // Progress values are shown on a 0 to 100 scale.
        pb_bar.setMax(100);
    }

    @Override
    public int getSupperFlag() {
        return AUTO_UPDATE_VIEW;
    }


    @Override
    public int getWindowWidth() {
        return 350;
    }

    @Override
    public int getWindowHeight() {
        return 186;
    }

    @Override
    public int getY() {
        // Returning 0 makes initView keep the default vertical offset.
        return 0;
    }

    @Override
    public int getDelayTime() {
        return 0;
    }

    @Override
    public boolean isRunDelayTime() {
        return false;
    }

    @Override
    public ObjectPool<Progress> getObjectPool() {
        // The Singleton's create builds a ProgressPool with maximum capacity AUTO_UPDATE_VIEW,
        // that is 10, which preallocates 10/2 = 5 Progress objects.
        if(defaultPool==null) {
            defaultPool=new Singleton<ProgressPool>() {
                @Override
                protected ProgressPool create() {
                    return new ProgressPool(AUTO_UPDATE_VIEW);
                }
            };
        }
        return defaultPool.get();
    }

    /**
     * After this returns, msg is back in the pool and may be handed out again, so the caller must
     * not keep using it.
     */
    @Override
    public void setMessage(Progress msg) {

        // A null message or unbound views end here; releaseMessage ignores null, so only a real
        // message is recycled.
        if(msg==null||tv_download==null
                ||pb_bar==null){
            //回收对象到对象池中
            releaseMessage(msg);
            return;
        }
        // Type CLOSE_AUTO_UPDATE_VIEW carries the download percentage: a current of 42.7 is cut to
        // 42, giving the text "已下载%42" and bar position 42.
        if(msg.getType()==IUpdate.CLOSE_AUTO_UPDATE_VIEW){
            //更新进度
           buffer =new StringBuffer();
           buffer.append("已下载%");
           int cur =(int)msg.getCurrent();
           buffer.append(cur);
           tv_download.setText(buffer.toString());
           pb_bar.setProgress((int)msg.getCurrent());
        }else if(msg.getType()==IUpdate.INSTALL_UPDATE){
            //更新描述信息
            String desc=msg.getDesc();
            if(tv_desc!=null){
                tv_desc.setText(desc);
            }
        }else if(msg.getType()==IUpdate.NOTIFY_AUTO_INSTALL){
            //开始安装
            UpdateManager.getInstance().autoInstall();
        }
        //读取完成后再回收对象到对象池中
        releaseMessage(msg);
    }

}
