/*
 * Shows a splash screen, then sends the user to password creation when no password is stored, or
 * to password entry otherwise. Either way the splash finishes itself. The move runs on a Handler
 * after stoptime, and onDestroy clears that Handler so a pending move never starts after the
 * splash is gone. AppLockService is started at once, independent of the delay, whenever
 * serviceIsRuning reports false.
 */
package belnotix.funs.privmes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import belnotix.funs.privmes.utils.AppShearData
import belnotix.funs.privmes.utils.MyScreenUtils
import belnotix.funs.privmes.utils.serviceIsRuning

class WelcomeActivity : Activity() {
    /**
     * Delay in milliseconds, so 1500 keeps the splash up for 1.5 seconds.
     */
    private val stoptime: Long = 1500
    private var handler: Handler? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyScreenUtils.hidWidowForActivity(this)
        setContentView(R.layout.activity_welcome)
        val appShearData = AppShearData.getAppShearData()
        val pwstr = appShearData.getUserPassWordData()
        // A Handler made with no arguments posts to the looper of the calling thread, which here
        // is the main thread.
        handler = Handler()
        // After the splash delay, go to password creation or password entry
        if (TextUtils.isEmpty(pwstr)) {
            handler!!.postDelayed(object : Runnable {
                override fun run() {
                    val intent = Intent(this@WelcomeActivity, CreatePassWordActivity::class.java)
                    startActivity(intent)
                    // Finishing here keeps the splash out of the back stack, so Back from the next
                    // screen does not show it again.
                    finish()
                }
            }, stoptime)
        } else {
            handler!!.postDelayed(object : Runnable {
                override fun run() {
                    val intent = Intent(this@WelcomeActivity, InputPassWordActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }, stoptime)
        }
        // Runs right away in onCreate, not after the delay, and whichever screen comes next.
        if (!serviceIsRuning()) {
            startService(Intent(this@WelcomeActivity, AppLockService::class.java))
        }
    }

    // Leaving the splash before the delay ends cancels the move to the password screen.
    override fun onDestroy() {
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
