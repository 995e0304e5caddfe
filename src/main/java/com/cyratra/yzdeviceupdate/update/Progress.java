/*
 * Mutable holder for one update-progress message, made of a type code, a current value, a total
 * and a description, each read and written only through its getter and setter.
 */
package com.cyratra.yzdeviceupdate.update;

/**
 * 升级进度消息
 */
public class Progress {

    private int type;

    private float current;

    private long total;

    private String desc;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getCurrent() {
        return current;
    }

    public void setCurrent(float current) {
        this.current = current;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
