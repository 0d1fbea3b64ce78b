/*
 * Holds the app's shared top-level state and helpers: broadcast action strings, request codes,
 * mutable flags and storage paths. The window manager getter and the service check read the
 * context from myapplications, so it must be set before either is used. Other helpers find the
 * home-screen package, request storage permission and create the hidden directory.
 */
package belnotix.funs.privmes.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.File

 var screenIsOpen:Boolean= true
val intentclasskey :String="classkey"
 val startservicebroadcast :String="com.startmylockservices.sta"
 val closewindowbroadcast:String="close.mywindow.forscreens"
 val openservicebroadcast :String="com.open.serverdata"
 val closeserverboradcast:String ="com.close.serverdata"
val sdcardPermission="android.permission.WRITE_EXTERNAL_STORAGE"
 val SDCARDREQUEST=1
 val LOCKPERMISSREQUEST=2
val notifictionId=-1857
 var windowIsShow=false
val showLockactviitypackagekey="packages_keys"
 var systemLauncherName:String?=null
val IMAGEPD=0
 val  basesdcardaddress=Environment.getExternalStorageDirectory().absolutePath
val  privategonediraddress=basesdcardaddress+"/.privatedirfiles"
val  createpassworddata="imageornumberpd"
 val selectBgResourceId: String ="selct_resourceids"
val isaddResource="isaddresource"
 private var mWindowManager: WindowManager?=null
/**
 * Created from myapplications on first read and cached in mWindowManager, so later reads return
 * the same instance.
 */
val myWindowMangerObj:WindowManager?
    get() {

        if (mWindowManager == null) {
            mWindowManager = myapplications!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        }
        return mWindowManager
    }

// Stores the package name of the launcher in systemLauncherName.
fun getLauncherPackageName(context: Context) {
    val intent = Intent(Intent.ACTION_MAIN)
    intent.addCategory(Intent.CATEGORY_HOME)
    val info = context.packageManager.resolveActivity(intent, 0)

    // If the resolved package is "android", which is what Android returns when no default home app
    // is set, the result is stored as null.
    systemLauncherName = if (info != null && info.activityInfo != null && info.activityInfo.packageName != "android")
        info.activityInfo.packageName
    else
        null
}

 fun serviceIsRuning():Boolean{
    val manager = myapplications!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Matches the lock service by its fully qualified class name and returns false if no running
    // service has that name.
    for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
        if (service.service.className == "belnotix.funs.privmes.AppLockService") {
         return true;
        }
    }
    return false;
}
 /**
  * Returns true only when the permission is already granted. Otherwise it asks with code
  * SDCARDREQUEST and returns false, and the answer arrives in the activity's permission callback.
  */
 fun checkSdCardPermiss(activity:Activity):Boolean{
    val permission = ContextCompat.checkSelfPermission(activity,sdcardPermission)
      if (permission== PackageManager.PERMISSION_GRANTED){
       return true;
      }else{
          ActivityCompat.requestPermissions(activity, arrayOf(sdcardPermission), SDCARDREQUEST);
      }
    return false;
}
fun getPrivateFileDirPath():String{
    val file=File(privategonediraddress)
    // Creates the directory and any missing parents on first use. The path is returned whether or
    // not creation succeeds.
    if (!file.exists()){
        file.mkdirs()
    }
    return file.absolutePath
}
