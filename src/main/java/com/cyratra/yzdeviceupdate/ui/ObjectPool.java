/*
 * Fixed-capacity pool that hands out reusable objects and takes them back. Idle objects live in
 * cachePool and objects in use live in userPool under the same integer key. acquire moves an idle
 * object to userPool or creates one while capacity remains, and release moves it back; both lock
 * on cachePool. As an ObjectCache listener it also drops idle keys the cache removes.
 */
package com.cyratra.yzdeviceupdate.ui;

import android.util.Log;
import android.util.SparseArray;

/**
 * 使用 SparseArray 实现的对象池
 * @param <T> 对象池
 */
public abstract class ObjectPool<T> implements ObjectCache.EntryRemoveListener {

    private static final String TAG="ObjectPool";

    private SparseArray<T> cachePool=null;

    private SparseArray<T> userPool=null;

    /**
     * Called from the constructor through initialization, before subclass fields are set, so
     * implementations must not depend on them.
     */
    public abstract T create();

    private int initialCapacity=5;

    private int maxCapacity=10;

    public ObjectPool(int maxCapacity, int initialCapacity) {
       this.maxCapacity=maxCapacity;
       this.initialCapacity=initialCapacity;
       initialization(initialCapacity);
    }

    public ObjectPool(int maxCapacity){
       // Half the maximum is preallocated, rounded down: 10 gives 5, 7 gives 3.
       this(maxCapacity,maxCapacity/2);
    }

    private void initialization(int initialCapacity) {
        cachePool=new SparseArray<T>();
        userPool=new SparseArray<T>();
        // Idle objects get keys 0 to initialCapacity - 1.
        for(int i=0;i<initialCapacity;i++){
            cachePool.put(i,create());
        }
    }

    /**
     * 从缓存池中获取不为null的对象并从缓存池中移除对象
     * @return 返回对象
     */
    public T acquire(){
        T t=null;
        synchronized (cachePool){
            int cachePoolSize=cachePool.size();
            // Takes the first non-null idle object in key order and moves it to userPool under the
            // same key.
            for(int i=0;i<cachePoolSize;i++){
                int key=cachePool.keyAt(i);
                t=cachePool.get(key);
                if(t!=null){
                    userPool.put(key,t);
                    cachePool.remove(key);
                    return t;
                }
            }

            // With nothing idle, a new object is made only while both pools together hold fewer
            // than maxCapacity, otherwise null is returned; its key is that total, e.g. 5 in use
            // and none idle gives key 5.
            if(t==null&&userPool.size()+cachePoolSize<maxCapacity){
                //缓存池中没有可使用的对象
                if(userPool.size()+cachePoolSize==maxCapacity){
                    //所有对象池的对象均在被使用  无缓存池对象
                    return null;
                }
                //还可以创建对象
                t=create();
                int key=userPool.size()+cachePoolSize;
                userPool.put(key,t);
            }
        }
        return t;
    }

    public void release(T released){
        if(released==null){
            return;
        }
        synchronized (cachePool){
            // SparseArray.indexOfValue compares by reference, so only the exact instance handed
            // out is found.
            int index=userPool.indexOfValue(released);
            //indexOfValue 返回的是下标, 需要转换为对应的key
            int key=index<0?index:userPool.keyAt(index);
            cachePool.put(key,released);
            userPool.remove(key);
        }
    }

    @Override
    public void onEntryRemove(Integer key, Object oldValue, Object newValue) {
        Log.d(TAG,"有对象被回收:"+key);
        if(cachePool!=null){
            if(cachePool.size()>0) {
                cachePool.remove(key);
            }
        }
    }
}
