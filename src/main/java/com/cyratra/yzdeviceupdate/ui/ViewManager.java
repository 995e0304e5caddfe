/*
 * Keeps one shared registry of message views keyed by each view's getSupperFlag value. The
 * no-argument registerView creates a single AutoUpdateView on first use and files it under its
 * flag. getView looks a view up by flag and returns null when nothing is filed, and release
 * removes the entry.
 */
package com.cyratra.yzdeviceupdate.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * UI管理
 */
public class ViewManager {
    private static final ViewManager instance = new ViewManager();
    /**
     * Created once and reused, so calling registerView() after release(flag) puts the same
     * instance back rather than a new one.
     */
    private  AbstractMessageView messageView;
    private ViewManager(){
        viewCacheMap = new HashMap<>();
    }

    private Map<Integer, AbstractMessageView> viewCacheMap = null;


    public static ViewManager getInstance() {
        return instance;
    }

    public void registerView(){
        if (messageView == null) {
            messageView = new AutoUpdateView();
        }
        registerView(messageView);
    }

    public <T extends AbstractMessageView> void registerView(T t) {
        if (t != null) {
            // A view registered with a flag already in the map replaces the earlier one; a null
            // argument is ignored.
            viewCacheMap.put(t.getSupperFlag(), t);
        }
    }

    public AbstractMessageView getView(int flag) {
        AbstractMessageView messageView = viewCacheMap.get(flag);
               if (messageView != null) {
                   return messageView;
           }
        return null;
    }

    public void release(int flag) {
        viewCacheMap.remove(flag);
    }
}
