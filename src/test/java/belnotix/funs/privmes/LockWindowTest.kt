/*
 * Robolectric tests of the lock screen for one locked app, in two forms: the window that
 * ShoAppLockForWindow puts over other apps and the LockShowAppActivity screen. Each test stores a
 * pattern or a PIN, then enters a wrong one and a right one. A right entry removes the window,
 * clears the game's lock flag and records the game as the last app, and assertUnlocked checks all
 * three together. Back and the forgot link both go home and close the window, and the forgot link
 * opens recovery only once both security questions are stored.
 */
package belnotix.funs.privmes

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import belnotix.funs.privmes.applock.AppLockEntity
import belnotix.funs.privmes.appwidget.views.ImageLockPatternPasswordView
import belnotix.funs.privmes.appwindowview.ShoAppLockForWindow
import belnotix.funs.privmes.utils.AppShearData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LockWindowTest {
    /**
     * This is a getter, so each use reads the current singleton and never one from before
     * resetAppState.
     */
    private val data get() = AppShearData.getAppShearData()

    @Before
    fun setUp() {
        resetAppState()
        installApp("com.game", "Game")
        table.insertAllApp(listOf(AppLockEntity().apply { packageName = "com.game"; appName = "Game"; appIsLock = true }))
    }

    private fun show(): View {
        ShoAppLockForWindow(app).showAppLockViewForPackageName("com.game")
        // The main looper is run so that the added window shows up in windows().
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertEquals(1, windows().size)
        return windows()[0]
    }
    private fun status(window: View) = window.findViewById<TextView>(R.id.passwordtexts).text.toString()
    private fun assertUnlocked() {
        assertEquals(0, windows().size)
        assertFalse(table.queryOneLockAppForPackageName("com.game"))
        // The unlocked game is recorded as the last app.
        assertEquals("com.game", data.lastAppApckageName)
    }

    @Test
    fun patternWrongThenRight() {
        data.saveImageUserPassWordData("1235")
        val window = show()
        assertEquals("Game", window.findViewById<TextView>(R.id.appnames).text)
        val pattern = window.findViewById<ImageLockPatternPasswordView>(R.id.passwordsforimages)
        // A wrong pattern shows the error text and leaves the lock flag set.
        pattern.drawPattern("9876")
        assertEquals(app.getString(R.string.password_error_argins), status(window))
        assertTrue(table.queryOneLockAppForPackageName("com.game"))
        pattern.drawPattern("1235")
        assertUnlocked()
    }

    @Test
    fun pinWrongThenRight() {
        data.saveNumberUserPassWordData("1234")
        data.savePassWordType(true)
        val window = show()
        fun type(vararg ids: Int) = ids.forEach { window.findViewById<View>(it).performClick() }
        // Four digits make one entry; four fives are wrong, and the next four taps start a new
        // entry.
        type(R.id.fivetext, R.id.fivetext, R.id.fivetext, R.id.fivetext)
        assertEquals(app.getString(R.string.password_error_argins), status(window))
        type(R.id.onetext, R.id.twotext, R.id.threetext, R.id.fourtext)
        // The looper is drained before checking, unlike the pattern test, which checks right after
        // the touch events.
        ShadowLooper.idleMainLooper()
        assertUnlocked()
    }

    @Test
    fun backGoesHomeAndForgotOpensRecovery() {
        data.saveImageUserPassWordData("1235")
        // Back starts a home activity, and the window is gone once the looper has run.
        show().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(shadowOf(app).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(0, windows().size)
        val forgot = show().findViewById<View>(R.id.nopassword)
        forgot.performClick()
        // With no questions stored, the forgot link only shows a toast and keeps the window.
        assertEquals("no Data", ShadowToast.getTextOfLatestToast())
        assertEquals(1, windows().size)
        data.saveQueueOneData("q1")
        data.saveQueueTwoData("q2")
        // With both questions stored, it starts home and then recovery; the two starts are read in
        // that order below.
        forgot.performClick()
        assertTrue(shadowOf(app).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(0, windows().size)
        assertEquals(InputFlogotPdActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    /**
     * packages_keys names the app to show; the call also passes null to test a screen with no app.
     */
    private fun lockScreen(pkg: String?) = Robolectric.buildActivity(LockShowAppActivity::class.java,
        Intent(app, LockShowAppActivity::class.java).putExtra("packages_keys", pkg)).setup().get()

    @Test
    fun lockScreenShowsTheLockedAppAndClosesOnTheRightPattern() {
        data.saveImageUserPassWordData("1235")
        val activity = lockScreen("com.game")
        assertEquals("Game", activity.findViewById<TextView>(R.id.appnames).text)
        val pattern = activity.findViewById<ImageLockPatternPasswordView>(R.id.passwordsforimages)
        // 1478 is not the stored 1235, so the screen stays open.
        pattern.drawPattern("1478")
        assertFalse(activity.isFinishing)
        pattern.drawPattern("1235")
        assertTrue(activity.isFinishing)
        val back = lockScreen("com.game")
        // Back goes home and closes the screen here too.
        back.onBackPressed()
        assertTrue(shadowOf(back).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(back.isFinishing)
        // With no package, or with the game no longer locked, the screen finishes at once.
        assertTrue(lockScreen(null).isFinishing)
        table.updateOneDbOpenCloseLock(false, "com.game")
        assertTrue(lockScreen("com.game").isFinishing)
    }
}
