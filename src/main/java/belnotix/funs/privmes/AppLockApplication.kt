/*
 * Sets up state shared across the whole process and keeps AppLockService running by trying to
 * start it again when certain broadcasts arrive. onCreate stores the application in the shared
 * myapplications, calls getLauncherPackageName, and registers one receiver for the app's own start
 * broadcast, the minute tick, and screen on and off. Every start goes through startAppLockService,
 * which starts the service only when serviceIsRuning reports it stopped.
 */
package belnotix.funs.privmes

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import androidx.core.content.ContextCompat

import belnotix.funs.privmes.utils.closeserverboradcast
import belnotix.funs.privmes.utils.getLauncherPackageName
import belnotix.funs.privmes.utils.myapplications
import belnotix.funs.privmes.utils.openservicebroadcast
import belnotix.funs.privmes.utils.serviceIsRuning
import belnotix.funs.privmes.utils.startservicebroadcast

class AppLockApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Must be assigned first, because getLauncherPackageName and every later receiver callback
        // dereference myapplications with !!.
        myapplications = this
        getLauncherPackageName(myapplications!!)
        val filter = IntentFilter()
        filter.addAction(startservicebroadcast)
        filter.addAction(Intent.ACTION_TIME_TICK)
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        // The receiver is registered in code, and ACTION_TIME_TICK is delivered only to receivers
        // registered this way. It is never unregistered, so it lasts as long as the process.
        registerReceiver(ServiceBroadCast(), filter)
    }

    private fun startAppLockService() {
        // Any failure to start the service is swallowed so the receiver keeps working; the next
        // tick tries again. From API 26 a start from the background has to be a foreground start.
        try {
            if (!serviceIsRuning()) ContextCompat.startForegroundService(
                myapplications!!,
                Intent(
                    myapplications,
                    AppLockService::class.java
                )
            )
        } catch (e: Exception) { }
    }

    private inner class ServiceBroadCast : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) {
                return
            }
            val action = intent.action
            if (TextUtils.isEmpty(action)) {
                return
            }
            if (startservicebroadcast == action ) {
               startAppLockService()
            } else if (Intent.ACTION_TIME_TICK == action) {
                startAppLockService()
            } else if (Intent.ACTION_SCREEN_ON == action) {
                sendBroadcast(Intent(openservicebroadcast))
                startAppLockService()
            } else if (Intent.ACTION_SCREEN_OFF == action) {
                // On screen off, only closeserverboradcast is sent, and no start is attempted.
                sendBroadcast(Intent(closeserverboradcast))
            }
        }

    }
}
