/*
 * Process-wide LRU cache of objects keyed by Integer, with an optional listener told about every
 * removal. The single instance is created at class load; init must run before putCache or
 * getCacheObject because it creates the underlying LruCache. release evicts every entry and drops
 * the listener. ObjectPool implements the listener interface so it can drop keys the cache
 * removes.
 */
package com.cyratra.yzdeviceupdate.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.util.LruCache;

import com.cyratra.yzdeviceupdate.UpdateApplication;

import java.lang.ref.WeakReference;

public class ObjectCache<T> {

    private static final ObjectCache instance;

    static{
        instance=new ObjectCache();
    }

    private LruCache<Integer,T> memoryCache =null;

    /**
     * Held weakly, so the cache does not keep the listener alive; once it is collected, removals
     * are no longer reported.
     */
    private WeakReference<EntryRemoveListener> removeCallBack=null;

    private Context mContext=null;

    public interface  EntryRemoveListener{

        void onEntryRemove(Integer key,Object oldValue,Object newValue);
    }


    private ObjectCache(){
        mContext=UpdateApplication.getInstance();
    }

    public static ObjectCache getInstance(){

        return instance;
    }

    public void init(){
        final ActivityManager am=(ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        final int memoryClass=am.getMemoryClass();
        // Division happens first: memoryClass 64 gives 8 and a limit of 8388608, and 60 gives 7
        // and 7340032. Since sizeOf is not overridden, LruCache counts each entry as 1 toward this
        // limit.
        final int maxSize=memoryClass/8*1024*1024;
        memoryCache=new LruCache<Integer,T>(maxSize){

            @Override
            protected void entryRemoved(boolean evicted, Integer key, T oldValue, T newValue) {
                if(removeCallBack!=null&&removeCallBack.get()!=null){
                    removeCallBack.get().onEntryRemove(key,oldValue,newValue);
                }
            }
        };
    }


    public void putCache(Integer key,T value){
        // Null values are skipped because LruCache does not accept them.
        if(value==null){
            return;
        }
        memoryCache.put(key,value);
    }

    public T getCacheObject(Integer id){
        return memoryCache.get(id);
    }

    public void setEntryRemovedListener(EntryRemoveListener removeCallBack){
        this.removeCallBack=new WeakReference<>(removeCallBack);
    }


    public void release(){
        if(memoryCache!=null){
            // evictAll reports each entry to the listener before the reference is cleared below.
            memoryCache.evictAll();
        }
        if(removeCallBack!=null){
            removeCallBack.clear();
        }
    }
}
