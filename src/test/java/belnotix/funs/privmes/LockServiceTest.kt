/*
 * Robolectric tests of AppLockService, which polls usage events on a pool thread and puts a lock
 * window over an app that comes to the front while marked locked. Each test installs a game and a
 * home app, stores the pattern 1235 and a locked game row. toFront adds a foreground usage event
 * for the loop to see, and unlockGame sets up the state a finished unlock leaves. The tests check
 * that reaching a home app relocks the game, that screen broadcasts pause and resume polling, and
 * that destroying the service in stopLoop ends the loop.
 */
package belnotix.funs.privmes

import android.app.NotificationManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.widget.TextView
import belnotix.funs.privmes.applock.AppLockEntity
import belnotix.funs.privmes.appwidget.views.ImageLockPatternPasswordView
import belnotix.funs.privmes.utils.AppShearData
import belnotix.funs.privmes.utils.notifictionId
import belnotix.funs.privmes.utils.systemLauncherName
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LockServiceTest {
    /**
     * Null until startService runs, so stopLoop destroys only a service that was started.
     */
    private var service: ServiceController<AppLockService>? = null

    @Before
    fun setUp() {
        resetAppState()
        ShadowSettings.setCanDrawOverlays(true)
        installApp("com.game", "Game")
        installApp("com.home", "Home", false, homeIntent)
        AppShearData.getAppShearData().saveImageUserPassWordData("1235")
        table.insertAllApp(listOf(AppLockEntity().apply { packageName = "com.game"; appName = "Game"; appIsLock = true }))
    }

    /** Destroying the service ends its polling loop. */
    @After
    fun stopLoop() {
        service?.destroy()
        // Real time passes here after destroy, before the next test resets state.
        Thread.sleep(500)
    }

    private fun toFront(pkg: String) {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
        shadowOf(app.getSystemService(UsageStatsManager::class.java))
            .addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND)
    }
    /** Gives the polling loop a few passes. */
    private fun letLoopRun() = repeat(50) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); Thread.sleep(20) }
    /**
     * Reads the game's lock flag, which a relock sets back to true.
     */
    private fun isLocked() = table.queryOneLockAppForPackageName("com.game")
    private fun unlockGame() {
        table.updateOneDbOpenCloseLock(false, "com.game")
        // Together with clearing the flag, this recreates the state that assertUnlocked in
        // LockWindowTest expects after a right entry.
        AppShearData.getAppShearData().saveLastAppPackageNames("com.game")
    }
    private fun startService() {
        // startCommand(0, 1) passes flags 0 and start id 1; another test sends id 2 to start the
        // service again.
        service = Robolectric.buildService(AppLockService::class.java).create().startCommand(0, 1)
    }
    private fun broadcast(action: String): String? {
        // Cleared first so that nextStartedService reports only a service started by this
        // broadcast; null means none was started.
        shadowOf(app).clearStartedServices()
        app.sendBroadcast(Intent(action))
        ShadowLooper.idleMainLooper()
        return shadowOf(app).nextStartedService?.component?.className
    }

    @Test
    fun locksTheAppInFrontAndRelocksOnGoingHome() {
        startService()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(notifictionId)
        // Starting the service posts a notification whose tap opens the password screen.
        assertEquals(InputPassWordActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        toFront("com.game")
        waitFor { windows().size == 1 }
        assertEquals("Game", windows()[0].findViewById<TextView>(R.id.appnames).text)
        // Passing the stored pattern to callFroImageBackData counts as a right entry, so the
        // window closes and the game is unlocked at once.
        windows()[0].findViewById<ImageLockPatternPasswordView>(R.id.passwordsforimages).callFroImageBackData("1235")
        assertEquals(0, windows().size)
        assertFalse(isLocked())
        // Reaching home relocks the game and clears the remembered last app.
        toFront("com.home")
        waitFor { isLocked() }
        assertEquals("", AppShearData.getAppShearData().lastAppApckageName)
    }

    @Test
    fun repeatedStartsRunOneLoopThatEndsWithTheService() {
        startService()
        // A second start must not add a second loop, so the pool has taken only one task.
        service!!.startCommand(0, 2)
        val pool = AppLockService::class.java.getDeclaredField("mBackThreadService")
            .apply { isAccessible = true }.get(service!!.get()) as ThreadPoolExecutor
        assertEquals(1L, pool.taskCount)
        service!!.destroy()
        service = null
        // awaitTermination returns true only if the loop ends within 2 seconds of destroy.
        assertTrue(pool.awaitTermination(2, TimeUnit.SECONDS))
    }

    @Test
    fun screenOffPausesAndScreenOnResumesPolling() {
        startService()
        // Screen off starts no service, and the event sent while it is off brings no window.
        assertEquals(null, broadcast(Intent.ACTION_SCREEN_OFF))
        toFront("com.game")
        letLoopRun()
        assertEquals(0, windows().size)
        assertEquals(AppLockService::class.java.name, broadcast(Intent.ACTION_SCREEN_ON))
        // The event sent while the screen was off is acted on once polling resumes.
        waitFor { windows().size == 1 }
        // Time tick and boot completed each start the service as well.
        assertEquals(AppLockService::class.java.name, broadcast(Intent.ACTION_TIME_TICK))
        assertEquals(AppLockService::class.java.name, broadcast(Intent.ACTION_BOOT_COMPLETED))
    }

    @Test
    fun launcherNameLauncherInNameAndHomeAppsCountAsHome() {
        startService()
        // Three names count as home: one with launcher in it, the app that answers the home
        // intent, and systemLauncherName.
        systemLauncherName = "com.x"
        for (home in listOf("com.android.launcher3", "com.home", "com.x")) {
            unlockGame()
            toFront(home)
            waitFor { isLocked() }
        }
        unlockGame()
        // An app that matches none of these leaves the game unlocked.
        toFront("com.other")
        letLoopRun()
        assertFalse(isLocked())
    }
}
