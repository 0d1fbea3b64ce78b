/*
 * Builds, posts and removes the app's persistent status notification. The constructor gets the
 * system NotificationManager from the application. It picks the tap target: CreatePassWordActivity
 * when AppShearData holds no password, otherwise InputPassWordActivity. It then creates the
 * channel and prepares a builder with the title and text from resources. showNotitifData builds
 * the notification and posts it under notifictionId, updateNotifyData changes the title before
 * reposting, and cancleNotification removes it. The builder is only prepared when the system
 * service was obtained, and showNotitifData and updateNotifyData depend on it.
 */
package belnotix.funs.privmes.applock

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat

import belnotix.funs.privmes.CreatePassWordActivity
import belnotix.funs.privmes.InputPassWordActivity
import belnotix.funs.privmes.R
import belnotix.funs.privmes.utils.AppShearData
import belnotix.funs.privmes.utils.myapplications
import belnotix.funs.privmes.utils.notifictionId

//展示通知栏
class NotifictionManager(context: Context) {

    private val mContext: Context
    private var notifictionManager: NotificationManager? = null
    private var notification: Notification? = null
    /**
     * Stays null when the notification service could not be obtained. It keeps every setting
     * between posts, so a title changed by updateNotifyData remains for later calls.
     */
    private var buinder: NotificationCompat.Builder? = null

    init {
        mContext = context
        notifictionManager =
            myapplications!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notifictionManager?.let {
            val resources = myapplications!!.resources
            //标题
            val appName = resources.getString(R.string.app_name)
            //内容
            val contentData = resources.getString(R.string.hop_you_data)
            //判断是否以后密码
            val appShearData = AppShearData.getAppShearData()
            // The tap target is chosen once, when this object is built, so a password stored
            // afterwards does not change it for this instance. Request code 0 with
            // FLAG_UPDATE_CURRENT reuses one PendingIntent slot and replaces its extras.
            val pendInternt = PendingIntent.getActivity(
                mContext, 0,
                if (TextUtils.isEmpty(appShearData.userPassWordData)) Intent(
                    mContext,
                    CreatePassWordActivity::class.java
                ) else Intent(
                    mContext,
                    InputPassWordActivity::class.java
                ), PendingIntent.FLAG_UPDATE_CURRENT
            )
            //渠道名称Id
            val channelId = notificationChannelId()
            buinder = NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendInternt)
                .setContentTitle(appName)
                .setContentText(contentData)
                .setWhen(System.currentTimeMillis())

            // This hides the timestamp set by setWhen above, though the time stays recorded on the
            // notification.
            buinder!!.setShowWhen(false)
        }

    }

    fun showNotitifData(): Notification {
        notification = buinder!!.build()
        // The assignment replaces the flags the builder produced, leaving FLAG_NO_CLEAR, so
        // clear-all in the shade does not dismiss it.
        notification!!.flags = Notification.FLAG_NO_CLEAR
        // Posting under the same notifictionId each time replaces the shown notification rather
        // than adding another.
        notifictionManager!!.notify(notifictionId, notification)
        return notification!!
    }

    //更新通知栏内页
    fun updateNotifyData() {
        // The new title is fixed text rather than the app_name resource set in the constructor.
        buinder!!.setContentTitle("LockApp")
        showNotitifData()
    }

    //通过应用名生成渠道Id
    private fun notificationChannelId(): String {
        //应用名字
        val name = myapplications!!.resources.getString(R.string.app_name)
        // The id is the app name with a fixed suffix, so every instance asks for the same channel.
        val channelId = name + "notifiyId"
        //渠道描述
        val notifictionName = myapplications!!.resources.getString(R.string.hop_you_data)
        // Notification channels exist only from API 26. On older versions the id is passed to the
        // compat builder, which ignores it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel(
                    channelId, name,
                    NotificationManager.IMPORTANCE_LOW
                )
            notificationChannel.description = notifictionName
            notificationChannel.enableLights(false)
            notificationChannel.enableVibration(false)
            // The same channel is created again with each new instance. For an id that already
            // exists, Android does not reset the importance or settings the user has chosen.
            notifictionManager!!.createNotificationChannel(notificationChannel)
        }
        return channelId
    }

    //取消掉通知栏
    fun cancleNotification() {
        // Does nothing when the service was never obtained.
        if (notifictionManager != null) {
            notifictionManager!!.cancel(notifictionId)
        }
    }
}
