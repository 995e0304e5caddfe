/*
 * Creates its instance on the first get and returns that same object afterwards; the lock makes
 * concurrent first calls create it only once.
 */
package com.cyratra.yzdeviceupdate.ui;

/**
 * 延迟创建的单例
 *
 * @param <T> 单例的类型
 */
public abstract class Singleton<T> {

    private T mInstance;

    protected abstract T create();

    public final T get() {
        synchronized (this) {
            if (mInstance == null) {
                mInstance = create();
            }
            return mInstance;
        }
    }
}
