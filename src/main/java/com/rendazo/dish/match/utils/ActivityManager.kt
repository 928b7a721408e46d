/*
 * Tracks open activities in one shared stack in the order addActivity pushes them, so the last
 * pushed counts as current and every tracked activity can be finished together before the process
 * is killed.
 */
package com.rendazo.dish.match.utils

import android.app.Activity
import android.os.Process
import java.util.Stack

/**
 * 界面容器管理
 */
object ActivityManager {
    private val activityStack: Stack<Activity> = Stack<Activity>()

    /**
     * 添加指定的Activity到堆栈
     */
    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    /**
     * 从Activity堆栈中移除指定的Activity
     */
    fun removeActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    /**
     * 获取当前的Activity（堆栈中最后一个压入的）
     */
    fun currentActivity(): Activity? {
        if (activityStack.isEmpty()) {
            return null
        }
        return activityStack.lastElement()
    }

    /**
     * 结束指定的Activity
     */
    fun finishActivity(activity: Activity) {
        // This only finishes the activity; it stays in the stack until removeActivity is called
        // for it.
        if (!activity.isFinishing) {
            activity.finish()
        }
    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivity() {
        for (activity in activityStack) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
        // The stack is cleared after the loop, so a later removeActivity for any of these finds
        // nothing and does nothing.
        activityStack.clear()
    }

    /**
     * 退出应用程序
     */
    fun exitApp() {
        finishAllActivity()
        Process.killProcess(Process.myPid())
    }
}
