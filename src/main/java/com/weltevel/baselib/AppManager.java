/*
 * Tracks live activities in one static stack shared through the singleton. Callers can read the
 * newest activity, check whether a class is present, and finish one activity or every activity
 * except one class; each finish also removes the activity from the stack.
 */
package com.weltevel.baselib;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 管理栈：AppContext 在 onActivityCreated 时加入，onActivityDestroyed 时移除
 */
public class AppManager {

    private static final Stack<Activity> activityStack = new Stack<>();
    private static AppManager instance;

    private AppManager() {
    }

    /**
     * 单一实例
     */
    public static AppManager getManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的），没有时为 null
     */
    public Activity currentActivity() {
        if (activityStack.isEmpty()) {
            return null;
        }
        return activityStack.lastElement();
    }

    /**
     * 从堆栈移除指定的Activity，还没结束的顺便结束它
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 堆栈中是否有该类的Activity
     */
    public boolean isExistActivity(Class<?> cls) {
        for (Activity activity : activityStack) {
            // Matching uses the exact runtime class, so a subclass of cls does not count.
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 结束除 cls 之外的所有Activity
     */
    public void finishAllActivity(Class<?> cls) {
        // The loop walks a copy because removing from the Stack while iterating it directly would
        // break the iterator; a null cls matches nothing, so every activity is finished.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.getClass().equals(cls)) {
                activityStack.remove(activity);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }
}
