/*
 * Robolectric tests of MainActivity: the usage-access prompt, the system-app list on the main
 * screen and the buttons that lead to other screens. Locking from the list needs overlay
 * permission; without it a tap asks for that permission and leaves the row unlocked. The lock
 * button opens password creation until a password is stored, and the file button opens the file
 * manager only after storage permission is granted.
 */
package belnotix.funs.privmes

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Before
    fun setUp() {
        resetAppState()
        installApp("com.android.camera", "Camera", system = true)
        installApp("com.game", "Game")
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun withoutUsageAccessThePromptOpensItsSettings() {
        denyUsageAccess()
        // Registers an activity that answers the usage-access settings action before the screen
        // starts.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "Usage" } })
        val activity = start()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.to_ok_btn).performClick()
        assertFalse(dialog.isShowing)
        // The OK button closes the dialog and then opens usage-access settings.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun listsSystemAppsAndATapLocksOne() {
        ShadowSettings.setCanDrawOverlays(true)
        val list = start().findViewById<RecyclerView>(R.id.system_list_app_recycleview)
        // The camera is the only system app installed, so exactly one row is expected.
        waitFor { list.childCount == 1 }
        assertEquals("Camera", list.getChildAt(0).findViewById<TextView>(R.id.appname).text)
        list.getChildAt(0).performClick()
        waitFor { table.queryOneLockAppForPackageName("com.android.camera") }
        // The enabled state of switch_view is the row's lock mark.
        assertTrue(list.getChildAt(0).findViewById<View>(R.id.switch_view).isEnabled)
    }

    @Test
    fun withoutOverlayPermissionATapAsksForItInstead() {
        ShadowSettings.setCanDrawOverlays(false)
        val activity = start()
        val list = activity.findViewById<RecyclerView>(R.id.system_list_app_recycleview)
        waitFor { list.childCount == 1 }
        // Clears whatever the start opened, so the next read returns the activity started by the
        // tap.
        shadowOf(activity).clearNextStartedActivities()
        list.getChildAt(0).performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivity.action)
        // The row stays unlocked while the permission is missing.
        assertFalse(list.getChildAt(0).findViewById<View>(R.id.switch_view).isEnabled)
    }

    @Test
    fun eachButtonOpensItsScreen() {
        val activity = start()
        fun open(id: Int): String? {
            shadowOf(activity).clearNextStartedActivities()
            activity.findViewById<View>(id).performClick()
            return shadowOf(activity).nextStartedActivity?.component?.className
        }
        // With no password stored the lock button opens creation; once a pattern is stored it
        // opens the lock list.
        assertEquals(CreatePassWordActivity::class.java.name, open(R.id.applock))
        AppShearData.getAppShearData().saveImageUserPassWordData("1235")
        assertEquals(AppLockActivity::class.java.name, open(R.id.applock))
        assertEquals(PrivateWebViewActivity::class.java.name, open(R.id.broebtn))
        assertEquals(SettingActivity::class.java.name, open(R.id.settings))
        assertEquals(PatternActivity::class.java.name, open(R.id.styleview))
        // Without storage permission the file button starts nothing and requests
        // WRITE_EXTERNAL_STORAGE instead.
        assertEquals(null, open(R.id.savegui))
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertEquals(PrivateMainFileManager::class.java.name, open(R.id.savegui))
    }
}
