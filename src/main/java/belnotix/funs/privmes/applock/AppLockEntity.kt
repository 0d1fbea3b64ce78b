/*
 * Holds one app's row data for the lock list: label, icon, package, lock state, system flag,
 * selection and ApplicationInfo.
 */
package belnotix.funs.privmes.applock

import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable

class AppLockEntity {
    var appDrawIcon: Drawable? = null
    var appName: String? = null
    var appIsLock: Boolean = false
    var packageName: String? = null
    var isSelect: Boolean = false
    var appInfoMsg: ApplicationInfo? = null
    var isSystemApp: Boolean = false
}
