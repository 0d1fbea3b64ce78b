/*
 * Robolectric tests that build the welcome screen, run the main looper forward and check where it
 * routes: the lock service is always started, then password creation when no password is saved, or
 * password input once one is.
 */
package belnotix.funs.privmes

import android.content.Intent
import belnotix.funs.privmes.utils.AppShearData
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    @Before
    fun setUp() = resetAppState()

    private fun launchAndWait(): Intent? {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // No activity may be started at setup time, so navigation must come from work posted to
        // the main looper.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity())
        // Idling 1500 ms runs the posted work before the started service and activity are read.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        val service = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(AppLockService::class.java.name, service.component!!.className)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun withoutPasswordOpensPasswordCreation() {
        assertEquals(CreatePassWordActivity::class.java.name, launchAndWait()!!.component!!.className)
    }

    @Test
    fun withPasswordOpensPasswordInput() {
        // Saving a password first sends the screen to the password input branch.
        AppShearData.getAppShearData().saveImageUserPassWordData("01478")
        assertEquals(InputPassWordActivity::class.java.name, launchAndWait()!!.component!!.className)
    }
}
