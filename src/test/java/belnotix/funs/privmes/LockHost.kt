/*
 * Test helpers that fake the device through Robolectric shadows. installApp and removeApp edit the
 * shadow package manager, denyUsageAccess sets the usage-stats app op to ignored, and windows
 * reads the views held by the shadow window manager. waitFor lets work on other threads finish
 * while main-looper tasks keep running, and drawPattern turns a digit string into touch events on
 * the pattern view. table reads through the MyDataBaseMessage singleton, which the tests clear
 * with resetAppState in setUp.
 */
package belnotix.funs.privmes

import android.app.AppOpsManager
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import belnotix.funs.privmes.appwidget.views.ImageLockPatternPasswordView
import belnotix.funs.privmes.dbmanager.MyDataBaseMessage
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.util.concurrent.TimeUnit

/** The phone's side of the app-locking jobs, set up through Robolectric: installed apps, home app, usage access. */
val app: Application get() = RuntimeEnvironment.getApplication()
/**
 * These are getters that build a new Intent on each read, so a caller that changes one does not
 * change the others.
 */
val launcherIntent: Intent get() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
val homeIntent: Intent get() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
val table get() = MyDataBaseMessage.getInstance().appListTables

/**
 * Each given intent gets a resolve entry for the same activity. Passing both launcherIntent and
 * homeIntent makes an app answer both queries, and passing only homeIntent leaves it off the
 * launcher.
 */
fun installApp(pkg: String, label: String, system: Boolean = false, vararg intents: Intent = arrayOf(launcherIntent)) {
    // flags is either FLAG_SYSTEM or 0, so system = true is the only way an app gets marked as a
    // system app here.
    val ai = ApplicationInfo().apply { packageName = pkg; flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0 }
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ai })
    for (intent in intents) shadowOf(app.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
        activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = ai; nonLocalizedLabel = label }
    })
}

fun removeApp(pkg: String) {
    // Only the launcher resolve entry is removed; a home entry added through intents stays.
    shadowOf(app.packageManager).removeResolveInfosForIntent(launcherIntent, pkg)
    shadowOf(app.packageManager).deletePackage(pkg)
}

fun denyUsageAccess() = shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
    AppOpsManager.OPSTR_GET_USAGE_STATS, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_IGNORED)

/** Waits for the app's pool threads, running the main looper meanwhile. */
fun waitFor(what: () -> Boolean) {
    // Runs at most 1000 rounds. Each round advances the main looper 20 ms and sleeps 20 ms of real
    // time, so other threads get about 20 seconds before the helper fails.
    repeat(1000) {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        // The condition is checked after the looper runs, so results that pool threads post to the
        // main thread are seen in the same round.
        if (what()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

/** Windows added over other apps. */
fun windows(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

/** Draws the pattern view once (its grid is set on the first draw), then drags a finger over the given points (1 to 9). */
fun ImageLockPatternPasswordView.drawPattern(points: String) {
    draw(Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)))
    // Models the grid as a centred square of the shorter side, with points at 1/4, 2/4 and 3/4 of
    // it. For example, a 400x600 view gives step 100 and puts point 5 at (200, 300).
    val side = minOf(width, height).toFloat()
    val step = side / 4
    // it - '1' maps the characters '1' to '9' to 0..8. Then % 3 gives the column and / 3 gives the
    // row, and each is moved one step in from the square's edge.
    val at = points.map { (width - side) / 2 + step * ((it - '1') % 3 + 1) to (height - side) / 2 + step * ((it - '1') / 3 + 1) }
    // All events share one timestamp and there is one event per point, with no moves in between.
    val t = SystemClock.uptimeMillis()
    at.forEachIndexed { i, (x, y) ->
        dispatchTouchEvent(MotionEvent.obtain(t, t, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, y, 0))
    }
    // UP is sent at the last point, so the gesture ends there.
    dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at.last().first, at.last().second, 0))
}
