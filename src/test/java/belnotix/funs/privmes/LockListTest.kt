/*
 * Robolectric tests of the app-lock list. They cover the AppLockActivity screen with its system
 * page and other-apps page, the AppLockBackData loader that splits installed apps and caches them
 * in the app table, and the table's lock queries. Each test starts from cleared singletons, with a
 * camera app installed as a system app and a game app as an ordinary one. Loading finishes off the
 * main thread, so checks go through waitFor or block on the Loads queues.
 */
package belnotix.funs.privmes

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import belnotix.funs.privmes.applock.AppLockBackData
import belnotix.funs.privmes.applock.AppLockEntity
import belnotix.funs.privmes.interfaces.IAppLockMainAppCallBack
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSettings
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LockListTest {

    @Before
    fun setUp() {
        resetAppState()
        // Overlay permission is granted so that a row tap goes on to lock the app; MainScreenTest
        // covers the case where it is refused.
        ShadowSettings.setCanDrawOverlays(true)
        installApp("com.android.camera", "Camera", system = true)
        installApp("com.game", "Game")
    }

    private class Screen {
        val activity = Robolectric.buildActivity(AppLockActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.app_viewpager)
        /**
         * Each pager child is a ViewGroup whose first child is that page's list. In these tests
         * index 0 holds the system apps and index 1 the other apps.
         */
        fun page(i: Int) = (pager.getChildAt(i) as ViewGroup).getChildAt(0) as RecyclerView
        /**
         * Only rows laid out as children are read, which covers the one or two apps these tests
         * install.
         */
        fun names(i: Int) = (0 until page(i).childCount).map { page(i).getChildAt(it).findViewById<TextView>(R.id.appname).text.toString() }
    }

    @Test
    fun showsBothPagesAndATapLocksAnApp() {
        val screen = Screen()
        // childCount is checked first; because && short-circuits, names(0) is not read while a
        // page is still missing.
        waitFor { screen.pager.childCount == 2 && screen.names(0) == listOf("Camera") }
        // The other-apps names are read only after this tab has been tapped.
        screen.activity.findViewById<View>(R.id.otherapp_text).performClick()
        waitFor { screen.names(1) == listOf("Game") }
        // The row tap is what locks the app, and the lock is polled for rather than asserted at
        // once.
        screen.page(1).getChildAt(0).performClick()
        waitFor { table.queryOneLockAppForPackageName("com.game") }
        assertTrue(screen.page(1).getChildAt(0).findViewById<View>(R.id.switch_view).isEnabled)
        // A fresh screen must also show an app installed after the first load.
        installApp("com.mail", "Mail")
        val later = Screen()
        later.activity.findViewById<View>(R.id.otherapp_text).performClick()
        waitFor { later.pager.childCount == 2 && later.names(1) == listOf("Game", "Mail") }
        // An app removed since the last load must drop out of a new screen.
        removeApp("com.game")
        val last = Screen()
        last.activity.findViewById<View>(R.id.otherapp_text).performClick()
        waitFor { last.pager.childCount == 2 && last.names(1) == listOf("Mail") }
    }

    /**
     * Records the package names each callback delivers, in order, so a test can take one system
     * list and one other list per load.
     */
    private class Loads : IAppLockMainAppCallBack {
        val system = LinkedBlockingQueue<List<String?>>()
        val other = LinkedBlockingQueue<List<String?>>()
        override fun systemAppCallBack(appList: MutableList<AppLockEntity>) { system.add(appList.map { it.packageName }) }
        override fun otherAppCallBack(appList: MutableList<AppLockEntity>) { other.add(appList.map { it.packageName }) }
        /**
         * Each poll waits up to 5 seconds and returns null on time-out, which then fails the
         * equals check.
         */
        fun next() = system.poll(5, TimeUnit.SECONDS) to other.poll(5, TimeUnit.SECONDS)
    }

    @Test
    fun firstLoadSplitsAndCachesLaterLoadKeepsLocks() {
        // This home app also has a launcher entry, yet the first load's lists below leave it out.
        installApp("com.home", "Home", false, launcherIntent, homeIntent)
        val loads = Loads()
        AppLockBackData(loads).loadAllAppData()
        assertEquals(listOf("com.android.camera") to listOf("com.game"), loads.next())
        // The first load also writes the rows in order, with isSystemApp matching FLAG_SYSTEM.
        val rows = table.queryAllAppMessage()
        assertEquals(listOf("com.android.camera" to true, "com.game" to false), rows.map { it.packageName to it.isSystemApp })
        table.updateOneDbOpenCloseLock(true, "com.game")
        installApp("com.mail", "Mail")
        // With an app added since the cache was built, one load delivers twice: first the cached
        // lists without mail, then an other list with mail appended.
        AppLockBackData(loads).loadAllAppData()
        assertEquals(listOf("com.android.camera") to listOf("com.game"), loads.next())
        val (_, other) = loads.next()
        assertEquals(listOf("com.game", "com.mail"), other)
        // The lock set before the refresh survives it: the game stays locked and the new mail row
        // starts unlocked.
        assertEquals(listOf(true, false), table.queryAllAppMessageFroappType(false, AppLockBackData(loads)).map { it.appIsLock })
        // One app removed and another installed: the count is the same, the table still changes.
        removeApp("com.game")
        installApp("com.chat", "Chat")
        // The count stays at two while the members change, so the refresh cannot rely on the count
        // alone.
        AppLockBackData(loads).loadAllAppData()
        loads.next()
        // Surviving rows keep their place and new ones are appended, so mail comes before chat.
        assertEquals(listOf("com.mail", "com.chat"), loads.next().second)
    }

    @Test
    fun lockUpdateAndLockedOnlyQueries() {
        // Rows are written straight into the table, with no load involved.
        table.insertAllApp(listOf("com.game", "com.mail").map { p -> AppLockEntity().apply { packageName = p; appName = p } })
        table.updateOneDbOpenCloseLock(true, "com.mail")
        assertTrue(table.queryOneLockAppForPackageName("com.mail"))
        assertFalse(table.queryOneLockAppForPackageName("com.game"))
        // An unknown name and an empty name both return false rather than failing.
        assertFalse(table.queryOneLockAppForPackageName("com.none"))
        assertFalse(table.queryOneLockAppForPackageName(""))
        // This lookup finds only locked apps: mail after it is locked, and null for the unlocked
        // game.
        assertEquals("com.mail", table.queryOneAppMessageForAppPackageName("com.mail")!!.appName)
        assertNull(table.queryOneAppMessageForAppPackageName("com.game"))
        // The locked row comes before the unlocked one, against the insert order.
        assertEquals(listOf("com.mail", "com.game"), table.queryAllAppMessageFroappType(false, AppLockBackData(Loads())).map { it.packageName })
        table.updateOneDbOpenCloseLock(false, "com.mail")
        assertFalse(table.queryOneLockAppForPackageName("com.mail"))
    }
}
