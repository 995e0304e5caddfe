package com.cyratra.yzdeviceupdate.ui;

/**
 * UI接口
 * @param <T>
 */
public interface IMessageView<T> {

    void initView();

    /**
     * 设置要发送的消息
     * @param t 为msg
     */
    void setMessage(T t);

    void showView();


    void hideView();

    void checkViewShowTime();

    void cancelViewShowTime();

    /**
     * 创建对象
     * @return 返回对象
     */
    T createMessage();

    /**
     * 回收对象
     * @param t
     */
    void releaseMessage(T t);
}
