/*
 * Starts AppLockService whenever this receiver gets a broadcast. From API 26 it uses
 * startForegroundService, and below that a plain startService. It prefers the application context
 * from myapplications and falls back to the context passed to onReceive. Any exception during the
 * start is caught and dropped, so the receiver never throws.
 */
package belnotix.funs.privmes.applock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import belnotix.funs.privmes.AppLockService
import belnotix.funs.privmes.utils.myapplications

class OpenPhoneBroadCast : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context, or a start the system refuses, ends in the empty catch below. The
        // service then simply stays stopped, with nothing logged.
        try {
            // From API 26 the system restricts starting plain services from the background. A
            // service started this way must call startForeground within the system's time limit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (myapplications != null) {
                    myapplications!!.startForegroundService(
                        Intent(
                            myapplications,
                            AppLockService::class.java
                        )
                    )
                } else {
                    context!!.startForegroundService(Intent(context, AppLockService::class.java))
                }
            } else {
                if (myapplications != null) {
                    myapplications!!.startService(
                        Intent(
                            myapplications,
                            AppLockService::class.java
                        )
                    )
                } else {
                    context!!.startService(Intent(context, AppLockService::class.java))
                }
            }
        } catch (e: Exception) {
        }
    }
}
