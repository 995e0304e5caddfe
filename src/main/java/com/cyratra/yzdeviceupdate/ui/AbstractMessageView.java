/*
 * Base for floating system windows that show update messages taken from an object pool. The
 * constructor obtains the pool and builds the views and window parameters through subclass hooks.
 * showView and hideView add or remove the root view on the main thread, guarded by isShowView, and
 * showing can start a Timer that hides the window after getDelayTime. Callers take message objects
 * with createMessage and hand them back with releaseMessage.
 */
package com.cyratra.yzdeviceupdate.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.cyratra.yzdeviceupdate.R;
import com.cyratra.yzdeviceupdate.UpdateApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 提供对窗口的基本操作
 * @param <T> 缓存的对象
 */
public abstract class AbstractMessageView<T> implements IMessageView<T> {

    public static final String TAG="AbstractMessageView";
    /**
     * 更新窗口标记
     */
    public static final int AUTO_UPDATE_VIEW=10;

    /**
     * Inflated in initView together with mViewBgLayoutParams, a full-screen, non-focusable layer
     * description.
     */
    private View bgView=null;

    private View mRootView=null;

    private WindowManager.LayoutParams mLayoutParams;

    private WindowManager.LayoutParams mViewBgLayoutParams;

    /**
     * Bound to the main looper so window changes requested from other threads, including the Timer
     * thread, run on the main thread.
     */
    private Handler mHandler= new Handler(Looper.getMainLooper());

    private LayoutInflater layoutInflater;

    private WindowManager mWindowManager;

    /**
     * Tracks whether mRootView is attached; it prevents adding the view twice or removing it when
     * absent.
     */
    private boolean isShowView=false;

    private ObjectPool messagePool=null;

    private Timer mTimer=null;

    private TimerTask mTimerTask=null;

    private Context mContext=null;

    /**
     * getObjectPool, loadView and findViewById are subclass methods called during base
     * construction, so they run before the subclass's own field initializers.
     */
    public AbstractMessageView() {
        mContext=UpdateApplication.getInstance();
        messagePool=getObjectPool();
        initView();
    }

    @Override
    public void initView() {

        layoutInflater= LayoutInflater.from(mContext);
        bgView= layoutInflater.inflate(R.layout.abs_view_bg_layout,null);
        // The subclass inflates the root, and findViewById then binds its child views.
        mRootView=loadView(layoutInflater);

        findViewById(mRootView);

        mWindowManager= (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mLayoutParams=new WindowManager.LayoutParams();

        // FLAG_NOT_TOUCH_MODAL lets touches outside this window pass to the windows behind it.
        mLayoutParams.flags= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mLayoutParams.type=WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
        // 定义大小
        mLayoutParams.width=getWindowWidth();
        mLayoutParams.height=getWindowHeight();
        mLayoutParams.format= PixelFormat.TRANSPARENT;
        // Only a nonzero getY() is applied; 0 keeps the default y offset.
        int y=getY();
        if(y!=0){
            mLayoutParams.y=y;
        }

        //创建一个背景View
        mViewBgLayoutParams=new WindowManager.LayoutParams();
        mViewBgLayoutParams.flags= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mViewBgLayoutParams.type=WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mViewBgLayoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
        mViewBgLayoutParams.height=WindowManager.LayoutParams.MATCH_PARENT;
        mViewBgLayoutParams.format= PixelFormat.TRANSPARENT;
    }

    @Override
    public void showView() {
        // WindowManager calls must run on the main thread, so calls from other threads are posted
        // to mHandler.
        if(Looper.myLooper()!= Looper.getMainLooper()){
            mHandler.post(()->this.show());
        }else {
            show();
        }
    }

    /**
     * Adds the root only when the window manager, parameters and view exist and it is not already
     * shown, then restarts the auto-hide timer.
     */
    private void show(){
        if(mWindowManager!=null&&mLayoutParams!=null
                &&mRootView!=null&&!isShowView){

            mWindowManager.addView(mRootView,mLayoutParams);
            isShowView=true;
            //检测是否启用自动关闭
            checkViewShowTime();
        }else{
            Log.d(TAG,"不能显示自动更新View");
        }
    }

    @Override
    public void hideView() {
        if(Looper.myLooper()!= Looper.getMainLooper()){
            mHandler.post(()->this.close());
        }else {
            close();
        }
    }

    /**
     * Removes the root only while it is shown, so repeated hides, including one from the timer
     * after a manual hide, do nothing.
     */
    private void close(){
        if(mWindowManager!=null&&mRootView!=null
            &&isShowView){

            mWindowManager.removeView(mRootView);
            isShowView=false;
        }
    }


    @Override
    public void checkViewShowTime() {
        // A cancelled Timer cannot schedule again and a TimerTask can be scheduled only once, so
        // the old pair is cancelled and nulled and a fresh pair is made; e.g. getDelayTime() of
        // 3000 hides the window 3000 ms after each show.
        if(isRunDelayTime()) {
            //取消上一次的执行任务
            cancelViewShowTime();
            if(mTimer==null){
                mTimer=new Timer();
            }
            if(mTimerTask==null){
                mTimerTask=new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's own thread, so hideView posts the close to the main
                        // looper.
                        hideView();
                    }
                };
            }
            mTimer.schedule(mTimerTask,getDelayTime());
        }
    }

    @Override
    public void cancelViewShowTime() {

        if(mTimer!=null){
            //取消所有的已经执行的task
            mTimer.cancel();
        }

        if(mTimerTask!=null) {
            //取消Timer 任务
            mTimerTask.cancel();
        }

        mTimerTask=null;
        mTimer=null;

    }


    @Override
    public T createMessage() {
        // Yields null when there is no pool or when acquire finds every object in use at full
        // capacity.
        if(messagePool==null){
            return null;
        }
        return (T)messagePool.acquire();
    }

    @Override
    public void releaseMessage(T t) {
        // Null messages are ignored, so setMessage implementations can release without checking.
        if(t!=null&&messagePool!=null){
            messagePool.release(t);
        }
    }


    /**
     * 加载View视图
     * @param inflater 用于加载视图
     * @return 返回 加载的视图
     */
    public abstract View loadView(LayoutInflater inflater);


    /**
     * FindViewById
     * @param root 根视图
     */
    public abstract void findViewById(View root);


    /**
     * 获取View的Suppler Flag
     * {@link WindowManager.LayoutParams#FLAG_NOT_TOUCHABLE}
     * {@link WindowManager.LayoutParams#FLAG_NOT_TOUCH_MODAL}
     * {@link WindowManager.LayoutParams#FLAG_DIM_BEHIND}
     * @return 返回要设置的Supper Flag
     */
    public abstract int getSupperFlag();

    public abstract int getWindowWidth();

    public abstract int getWindowHeight();

    /**
     * 距离顶部 的位置
     * @return 返回 y的位置
     */
    public abstract int getY();

    /**
     * Called once from the constructor; the returned pool backs createMessage and releaseMessage.
     */
    public abstract ObjectPool getObjectPool();

    /**
     * 是否开启自动消失时间
     * @return 入如果开户 则返回true 否则返回false
     */
    public abstract boolean isRunDelayTime();

    public abstract int getDelayTime();
}
