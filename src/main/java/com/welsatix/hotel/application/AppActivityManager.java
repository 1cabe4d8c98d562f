/*
 * Keeps app-wide static records of open activities: a stack of activities added by callers, whose
 * last element counts as the current screen, and a separate list for a subgroup. Callers must add
 * and remove their own activities; the manager finishes them in bulk, finishes the top one, or
 * unwinds the stack to its first entry. All state is static, so each instance sees the same
 * records.
 */
package com.welsatix.hotel.application;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

// activity管理
public class AppActivityManager {

    private  static Stack<Activity> activityStack;
    private  static AppActivityManager screenManager;
    private  static Stack<Activity> singleActivityStack;


    /**
     * Lazy singleton; the first call creates the instance.
     */
    public static AppActivityManager getInstance() {
        if (screenManager == null) {
            screenManager = new AppActivityManager();
        }
        return screenManager;
    }

    /**
     * Returns the last added activity, or null when the stack was never created or is empty.
     */
    public  Activity currentActivity() {
        if (activityStack == null)
            return null;

        if (!activityStack.listIterator().hasNext())
            return null;

        Activity activity = activityStack.lastElement();

        return activity;
    }

    public  void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }

        activityStack.add(activity);
    }

    /**
     * 添加到单独列表中管理的activity
     * @param activity
     */
    public static List<Activity> activityList = new LinkedList<>();
    /**
     * Kept apart from the stack, so removeSingleActivity finishes only these.
     */
    public  void addSingleActivity(Activity activity) {
        activityList.add(activity);
    }

    public  void removeActivity(Activity a) {
        if (activityStack != null)
            activityStack.remove(a);
    }


    public  void removeAllActivity() {
        if (activityStack != null) {
            for (Activity activity : activityStack) {
                activity.finish();
            }
            activityStack.clear();
        }
    }

    public  void removeSingleActivity() {
        if (activityList != null){
            for(Activity activity : activityList){
                activity.finish();
            }
            activityList.clear();
        }
    }

    /**
     * Finishes the top activity but leaves it in the stack until removeActivity is called for it.
     */
    public  void popActivity() {
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        int n = activityStack.size();
        Activity activity = activityStack.get(n - 1);
        activity.finish();
    }

    public  void popAllActivity() {
        if (activityStack == null) {
            return;
        }

        // Each pass finishes and removes the top entry; the loop ends once currentActivity returns
        // null.
        do {
            Activity activity = currentActivity();
            if (activity==null) break;

            activity.finish();
            removeActivity(activity);
        } while (true);
    }

    public  void backMainActivity() {
        if (activityStack == null) {
            return;
        }

        // Stops with one entry left, the first one added, so only the activities above it are
        // finished.
        do {
            Activity activity = currentActivity();
            // 栈为空时也要结束，否则会一直循环
            if (activity == null || getActivityCount() == 1) {
                break;
            }

            activity.finish();
            removeActivity(activity);
        } while (true);
    }

    /**
     * Returns -1 when the stack was never created, unlike 0 for an empty stack.
     */
    public  int getActivityCount() {
        if (activityStack == null) {
            return -1;
        }

        return activityStack.size();
    }
}
