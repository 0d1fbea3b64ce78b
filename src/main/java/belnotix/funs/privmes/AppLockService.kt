/*
 * Watches which app is in the foreground and shows a lock window over any app whose package the
 * database marks as locked. Each start command sets up system services, a foreground notification
 * and a receiver, then submits one polling loop to a thread pool. The receiver sets the shared
 * screenIsOpen flag that pauses the loop, and the shared windowIsShow flag keeps a second window
 * from opening. When the foreground turns out to be a home screen, the window is closed and the
 * last recorded app is locked again. onDestroy closes the window, sends the startservicebroadcast
 * action, cancels the notification, unregisters the receiver and shuts the pool down, which ends
 * the loop.
 */
package belnotix.funs.privmes

import android.app.ActivityManager
import android.app.Service
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import androidx.core.content.ContextCompat
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import belnotix.funs.privmes.applock.NotifictionManager
import belnotix.funs.privmes.appwindowview.ShoAppLockForWindow
import belnotix.funs.privmes.dbmanager.MyDataBaseMessage
import belnotix.funs.privmes.utils.*

//应用锁后台服务


class AppLockService : Service() {

    // Monitor that makes the windowIsShow check and set in checkRunAppData one atomic step.
    private val lock = Object()

    // The Settings package is never treated as a home screen, but it still goes through the
    // locked-app lookup.
    private val SETTINGPAG = "com.android.settings"

    //服务开关广播过滤
    private var mBroadIntentFilter: IntentFilter? = null

    //APP数据使用统计
    private var mUsageStatsManager: UsageStatsManager? = null

    //显示那个页面
    private var mShoAppLockForWindow: ShoAppLockForWindow? = null

    // Used only below API 22, for getRunningTasks; it is created lazily in three places.
    private var activityManager: ActivityManager? = null

    //状态栏消息通知
    private var mNotifictionManager: NotifictionManager? = null

    // Shutting this pool down is the loop's stop signal, so it must exist before the loop starts.
    private var mBackThreadService: ExecutorService? = null

    // The polling loop; one runs at a time.
    private var mCheckTask: Future<*>? = null

    private var mServiceBroadCast: ServiceBroadCast? = null

    private var mIntent: Intent? = null

    // Exceptions are swallowed here; onStartCommand calls initServiceData again.
    override fun onCreate() {
        super.onCreate()
        try {
            getLauncherPackageName(this@AppLockService)
            initServiceData()
        } catch (e: Exception) {

        }
    }

    // Each object is created once because of the null checks, but every call repeats
    // startForeground and the closewindowbroadcast broadcast. An exception at any step silently
    // skips every step after it.
    private fun initServiceData() {
        try {
            if (mIntent == null) {
                mIntent = Intent(startservicebroadcast)
            }
            if (activityManager == null) {
                activityManager = myapplications!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            }
            // Usage events are read from API 22 on; older versions fall back to ActivityManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (mUsageStatsManager == null) {
                    mUsageStatsManager = myapplications!!.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager?
                }
            }
            if (mShoAppLockForWindow == null) {
                mShoAppLockForWindow = ShoAppLockForWindow(baseContext)
            }
            if (mNotifictionManager == null) {
                mNotifictionManager = NotifictionManager(this)
            }
            if (mBackThreadService == null) {
                mBackThreadService = Executors.newFixedThreadPool(5)
            }
            //加载通知数据
            val notification = mNotifictionManager!!.showNotitifData()
            //开启前台通知
            startForeground(notifictionId, notification)
            //关闭界面
            sendBroadcast(Intent(closewindowbroadcast))
            if (mBroadIntentFilter == null) {
                mBroadIntentFilter = IntentFilter()
                mBroadIntentFilter!!.addAction(closeserverboradcast)
                mBroadIntentFilter!!.addAction(openservicebroadcast)
            }
            // RECEIVER_NOT_EXPORTED limits these actions to this app's own broadcasts; below API 33
            // ContextCompat guards the receiver with the app's own signature permission. It is
            // registered once and unregistered in onDestroy.
            if (mServiceBroadCast == null) {
                mServiceBroadCast = ServiceBroadCast()
                ContextCompat.registerReceiver(this, mServiceBroadCast, mBroadIntentFilter!!, ContextCompat.RECEIVER_NOT_EXPORTED)
            }
        } catch (e: Exception) {

        }

    }


    //在后台线程中检测是否需要显示应用锁
    private fun checkDataForBackThread() {
        if (mBackThreadService == null) {
            mBackThreadService = Executors.newFixedThreadPool(5)
        }
        // One loop at a time: a further start while the loop runs submits nothing.
        if (mCheckTask != null && !mCheckTask!!.isDone) return
        // If the loop throws, the catch runs it once more. A second failure ends the task, so
        // isDone becomes true and a later start submits a fresh loop.
        mCheckTask = mBackThreadService!!.submit {
            try {
                checkRunAppData()
            } catch (e: Exception) {
                checkRunAppData()
            }
        }
    }

    //如果进入到主页面桌面关闭当前的弹出的锁屏页面
    private fun toLauncherView() {
        // Passes true with the last recorded package to updateOneDbOpenCloseLock, then stores an
        // empty name. The next home-screen visit then fails the isEmpty check and changes nothing.
        try {
            sendBroadcast(Intent(closewindowbroadcast))
            //如果进入到 launcher 界面则重新锁定最后的一个应用
            val appShearData = AppShearData.getAppShearData()
            val lastAppApckageName = appShearData.lastAppApckageName
            if (!TextUtils.isEmpty(lastAppApckageName)) {
                MyDataBaseMessage.getInstance().appListTables.updateOneDbOpenCloseLock(true, lastAppApckageName!!)
                //删除最后的包名
                AppShearData.getAppShearData().saveLastAppPackageNames("")
            }
        } catch (e: Exception) {

        }
    }

    //检测运行的程序数据
    private fun checkRunAppData() {
        // Pacing is about 500 ms per pass while the screen is off and about 328 ms while it is on,
        // plus 419 ms after a window is shown.
        if (activityManager == null) {
            activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        }
        // The loop runs until onDestroy shuts the pool down.
        while (!mBackThreadService!!.isShutdown) {
            //如果屏幕没有开启则等待后继续循环
            if (!screenIsOpen) {
                sleepThreads(500)
            } else {
                val runTopAPP = loadTaskTopAppPackageName()
                // An empty result means no foreground event was found. This app's own package
                // skips both the home-screen and the lock steps.
                if (!TextUtils.isEmpty(runTopAPP) && runTopAPP != packageName) {
                    if (SETTINGPAG != runTopAPP) {
                        if (!TextUtils.isEmpty(systemLauncherName) && systemLauncherName == runTopAPP) {
                            toLauncherView()
                        } else if (isLauncheHomeApp(runTopAPP)) {
                            toLauncherView()
                        }
                    }
                    // This lock keeps two loop threads from both seeing windowIsShow as
                    // false and opening two lock windows for the same app.
                    synchronized(lock) {
                        // This service only ever sets windowIsShow to true, so no new window opens
                        // until it is cleared somewhere else.
                        if (!windowIsShow) {
                            if (MyDataBaseMessage.getInstance().appListTables.queryOneLockAppForPackageName(runTopAPP)) {
                                if (mShoAppLockForWindow == null) {
                                    mShoAppLockForWindow = ShoAppLockForWindow(baseContext)
                                }
                                mShoAppLockForWindow!!.showAppLockViewForPackageName(runTopAPP)
                                windowIsShow = true
                                // This sleep runs while the monitor is still held, so another loop
                                // thread waits out the pause as well.
                                sleepThreads(419)
                            }
                        }
                    }
                }
                sleepThreads(328)
            }
            // Runs on every pass, including screen-off passes.
            mNotifictionManager!!.updateNotifyData()
        }
    }


    //判断是否 当前的包名是一个 launcher 包名
    private fun isLauncheHomeApp(packageName: String): Boolean {
        // Any name containing "launcher", for example com.example.launcher3, matches without a
        // lookup. Other names make PackageManager list the HOME activities again on every call.
        return packageName.contains("launcher") || launcherPackageName().contains(packageName)
    }

    //获取系统桌面的包名集合
    private fun launcherPackageName(): List<String> {
        val packages = ArrayList<String>()
        val intents = Intent(Intent.ACTION_MAIN)
        intents.addCategory(Intent.CATEGORY_HOME)
        val resolveInfos = packageManager.queryIntentActivities(intents, PackageManager.MATCH_DEFAULT_ONLY)
        for (info in resolveInfos) {
            val launcherPackageName = info.activityInfo.packageName
            packages.add(launcherPackageName)
        }
        return packages
    }


    // shutdownNow interrupts the loop thread. The interrupt is swallowed here, the sleep ends
    // early, and the while condition then sees isShutdown and exits.
    private fun sleepThreads(time: Long) {
        try {
            Thread.sleep(time)
        } catch (e: Exception) {

        }

    }


    //获取当前加载到 app 顶部的 包名
    private fun loadTaskTopAppPackageName(): String {
        if (activityManager == null) {
            activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        }
        var runTopAPP = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (mUsageStatsManager == null) {
                mUsageStatsManager = getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager?
            }
            val time = System.currentTimeMillis()
            val event = UsageEvents.Event()
            val events = mUsageStatsManager!!.queryEvents(time - 10000, time)
            while (events.hasNextEvent()) {
                events.getNextEvent(event)
                if (UsageEvents.Event.MOVE_TO_FOREGROUND == event.eventType) {
                    runTopAPP = event.packageName
                }
            }
        } else {
            val runningTasks = activityManager!!.getRunningTasks(1)
            if (!runningTasks.isEmpty()) {
                runTopAPP = runningTasks[0].topActivity!!.packageName
            }
        }
        return runTopAPP
    }

    // Runs in this order: close the window, broadcast the start action, cancel the notification,
    // unregister the receiver, then stop the loop.
    override fun onDestroy() {
        //关闭窗口和 应用服务
        if (mShoAppLockForWindow != null) {
            mShoAppLockForWindow!!.closeAppLockWindow()
            mShoAppLockForWindow = null
        }

        if (mIntent == null) {
            mIntent = Intent(startservicebroadcast)
        }
        // Sent on every destroy, whether or not initServiceData ever ran.
        sendBroadcast(mIntent)

        if (mNotifictionManager != null) {
            mNotifictionManager!!.cancleNotification()
        }
        if (mServiceBroadCast != null) {
            unregisterReceiver(mServiceBroadCast)
        }
        // Interrupts the running loop and also makes its while condition false.
        mBackThreadService?.shutdownNow()
        super.onDestroy()
    }

    //初始化线程数据
    private fun initThreadData() {
        try {
            if (mNotifictionManager == null) {
                mNotifictionManager = NotifictionManager(this)
            }
            checkDataForBackThread()
            startService(Intent(this@AppLockService, HopInnerService::class.java))
        } catch (e: Exception) {
            checkDataForBackThread()
        }

    }


    // Every start command repeats both setup steps. The base result is START_STICKY on current
    // platforms, so the system may restart the service after killing it.
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        initServiceData()
        initThreadData()
        return super.onStartCommand(intent, flags, startId)
    }


    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    //服务广播接受
    private inner class ServiceBroadCast : BroadcastReceiver() {
        /**
         * Runs on the main thread and writes screenIsOpen, which the loop thread reads. Any other
         * action is ignored.
         */
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) {
                return
            }
            //相应广播
            val action = intent.action
            if (closeserverboradcast == action) {
                screenIsOpen = false
            } else if (openservicebroadcast == action) {
                screenIsOpen = true
            }

        }
    }

    // Enters the foreground with the same notification id as AppLockService and stops itself in
    // the same command.
    class HopInnerService : Service() {

        override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            // It reuses notifictionId and the lock service's notification, whose channel exists
            // from API 26, so this service shares the notification slot of AppLockService.
            startForeground(notifictionId, NotifictionManager(this).showNotitifData())
            stopSelf()
            return super.onStartCommand(intent, flags, startId)
        }

        override fun onBind(intent: Intent?): IBinder {
            // Binding is not supported, so any bind attempt throws.
            throw UnsupportedOperationException("onBind")
        }
    }
}
