/*
 * Tracks every live Activity through lifecycle callbacks registered in onCreate: each is pushed
 * when created and dropped when destroyed, so the stack holds the app's activities oldest first.
 * The static instance is set only in onCreate, so getInstance returns null before that.
 */
package com.norrono.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用入口：记录存活的 Activity，供当前界面查询与统一退出。
 */
public class ExitApplication extends Application {
    private static ExitApplication instance;
    // 存活的 Activity，栈顶为最新
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static ExitApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityStack.remove(activity);
            }
        });
    }

    public void addActivity(Activity activity) {
        // Skips an activity already present, so a manual call after the created callback does not
        // add it twice.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * 最新的存活 Activity，没有时为 null
     */
    public Activity currentActivity() {
        // This is the most recently created activity still alive, which need not be the one in the
        // foreground.
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    public void exit(Activity activity) {
        if (activity != null) {
            // It is removed at once rather than at onDestroy, so currentActivity stops returning
            // it right away.
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭所有记录的 Activity；它们在 onDestroy 时移出栈
     */
    public void exit() {
        // Iterates a copy so that removals from the stack cannot disturb the loop; activities are
        // finished oldest first.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
