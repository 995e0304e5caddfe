/*
 * Generic factory contract that builds an R from nothing, from one T, from a T plus a create-type
 * selector, or from several T values.
 */
package com.cyratra.yzdeviceupdate.factory;

/**
 * 创建对象的工厂
 * @param <R> 要返回的类的类型
 */
public interface IFactory <R,T> {

    int CREATE_TYPE_DOWNLOAD_URL=0;

    R create();

    R create(T t1);

    R create(T t1,int createType);

    R create(T... args);

}
