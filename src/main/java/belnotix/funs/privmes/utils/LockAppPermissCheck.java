/*
 * Static checks for the two special permissions the lock needs: usage-stats access and drawing
 * over other apps. The usage checks only report state. The overlay request either reports through
 * an IWindowRequestBack at once or opens the system settings screen for this package.
 */
package belnotix.funs.privmes.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

import belnotix.funs.privmes.interfaces.IWindowRequestBack;

public class LockAppPermissCheck {

    /**
     * Asks AppOpsManager for this app's usage-stats mode by uid and package. Only MODE_ALLOWED
     * counts, so a default or ignored mode gives false. A lookup failure is caught and also gives
     * false.
     */
    public static boolean isStatAccessPermissionSet(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when at least one activity can handle the usage-access settings intent, which shows
     * whether that screen can be opened on this device.
     */
    public static boolean hasUsageAccessSettings(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * 跳转到悬浮窗权限设置界面
     */
    public static final int requealertwindowpermiss = 1;
    /**
     * The callback fires with true when overlays are already allowed or the API level is below 23.
     * Otherwise the callback is not called: the settings screen opens, and the result returns to
     * the activity under request code requealertwindowpermiss. Any exception, such as no settings
     * screen to open, gives the callback false.
     */
    public static void requestWindowAlertPermiss(Activity activity, IWindowRequestBack iWindowRequestBack) {
        // >6.0接入
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                //先判断否能绘制悬浮窗
                if (Settings.canDrawOverlays(MainContextKt.getMyapplications())) {
                    // A null callback is allowed, and the result is then simply not reported.
                    if (iWindowRequestBack != null) {
                        iWindowRequestBack.windowRequestPermissBack(true);
                    }
                } else {
                    //若不能绘制悬浮窗，则跳转至权限设置界面
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    // The "package:" data takes the settings screen straight to this app's own
                    // overlay switch.
                    intent.setData(Uri.parse("package:" + MainContextKt.getMyapplications().getPackageName()));
                    activity.startActivityForResult(intent, requealertwindowpermiss);
                }
            } catch (Exception e) {
                if (iWindowRequestBack != null) {
                    iWindowRequestBack.windowRequestPermissBack(false);
                }
            }
        } else {
            // < 6.0 接入
            if (iWindowRequestBack != null) {
                // Before API 23 the overlay permission is granted at install time, so it is
                // reported as allowed without checking.
                iWindowRequestBack.windowRequestPermissBack(true);
            }
        }
    }

}
