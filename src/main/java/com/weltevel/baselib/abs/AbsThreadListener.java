/*
 * Defines a task whose run() yields a value or throws; onSucceed takes the value, and onError
 * takes the failure, which by default it only prints.
 */
package com.weltevel.baselib.abs;

/**
 * 后台任务监听：run() 在子线程执行，结果或异常回到主线程的 onSucceed / onError
 */
public abstract class AbsThreadListener<T> {

    /**
     * 子线程执行
     */
    public abstract T run() throws Throwable;

    /**
     * 执行成功（主线程）
     */
    public abstract void onSucceed(T value);

    /**
     * 执行出错（主线程），默认只打印
     */
    public void onError(Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }
    }
}
