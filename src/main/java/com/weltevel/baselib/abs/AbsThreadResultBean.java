package com.weltevel.baselib.abs;

/**
 * 包装 run() 的结果（可为 null 或 Throwable），让它能经过 RxJava 传到主线程
 */
public class AbsThreadResultBean<T> {

    Object mResult;

    AbsThreadListener<T> mListener;

    public AbsThreadResultBean(Object result, AbsThreadListener<T> listener) {
        this.mResult = result;
        this.mListener = listener;
    }
}
