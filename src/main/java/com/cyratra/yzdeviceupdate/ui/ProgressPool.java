/*
 * Pool of Progress objects, each built with the no-argument constructor, that AutoUpdateView uses
 * for its messages.
 */
package com.cyratra.yzdeviceupdate.ui;

import com.cyratra.yzdeviceupdate.update.Progress;

public class ProgressPool extends ObjectPool<Progress> {


    public ProgressPool(int maxCapacity, int initialCapacity) {
        super(maxCapacity, initialCapacity);
    }

    public ProgressPool(int maxCapacity)  {
        super(maxCapacity);
    }

    @Override
    public Progress create() {
        return new Progress();
    }
}
