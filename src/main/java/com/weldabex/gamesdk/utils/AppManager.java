package com.weldabex.gamesdk.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity stack of the app and the one current (resumed) activity, both fed by ActivityLifecycle.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    private final List<Activity> activityStack = new ArrayList<>();

    private Activity currentActivity;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Finishes every tracked activity whose class is one of the given classes.
     */
    public void killActivity(Class<?>... classes) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            for (Class<?> cls : classes) {
                if (activity.getClass().equals(cls)) {
                    activity.finish();
                    break;
                }
            }
        }
    }

    /**
     * Finishes every tracked activity, then ends the app's process.
     */
    public void appExit() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
        currentActivity = null;
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
