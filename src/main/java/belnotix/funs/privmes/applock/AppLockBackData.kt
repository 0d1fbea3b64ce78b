/*
 * Builds the list of launchable apps for the app-lock screen, caches it in the app table, and
 * sends system and non-system lists to a callback. Each public method runs its work on a
 * three-thread pool, so callbacks arrive off the calling thread and tasks can run at the same
 * time. A scan takes launcher activities from getPackageListApps, sorted by label with home-screen
 * apps removed, and turns them into AppLockEntity objects, skipping this app's own package. When
 * the table already holds system apps, the cached lists are sent first. The scan is then diffed
 * against them by package name, and a second callback pair is sent only if rows were added or
 * removed.
 */
package belnotix.funs.privmes.applock

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import belnotix.funs.privmes.dbmanager.MyDataBaseMessage
import belnotix.funs.privmes.interfaces.IAppLockMainAppCallBack
import belnotix.funs.privmes.utils.myapplications

/**
 * The PackageManager and the app's own package name are read from myapplications at construction,
 * so that value must be set before an instance is created.
 */
class AppLockBackData(backData: IAppLockMainAppCallBack) {

    /*
    * 目的：
    * 1、分别回调系统app列表和 其他应用列表
    * 2、第一次 使用读取操作系统 加载所有app信息
    * 3、之后 缓存在数据库中 通过这个机制进行对比  如果有变更 则重发数据
    * */

    private val lock = Any()
    /*
    * 自己的包名
    * */
    private var minaApplicatonName: String? = myapplications!!.packageName
    /*
    * 回调
    * */
    private var callBackData: IAppLockMainAppCallBack? = null
    /*
    * 包管理器
    * */
    private var packageMessage: PackageManager? = myapplications!!.packageManager
    /*
    * 后台数据加载线程池
    * */
    private var backThreadPool: ExecutorService? = Executors.newFixedThreadPool(3)

    init {
        // This callback receives every result, and it is called on a pool thread, not on the
        // thread that started the load.
        callBackData = backData
    }

    /*
    * 更新当前锁的数据 锁或者开锁
    * */
    fun updateLockDataForDb(isOpen: Boolean, packageNames: String){
        // The lock only covers handing the task to the pool; the table write runs later on a pool
        // thread, so this method returns before the row changes.
        synchronized(lock){
            backThreadPool!!.execute(Runnable {
                MyDataBaseMessage.getInstance().getAppListTables().updateOneDbOpenCloseLock(isOpen, packageNames)
            })
        }

    }


    /*
    * 读取系统app 信息，
    * */
    fun loadSystemAppData(){
        backThreadPool!!.execute(Runnable {
            val systemAppList = MyDataBaseMessage.getInstance().getAppListTables().queryAllAppMessageFroappType(true, this)
            // An empty result counts as the first run. This scan keeps only system apps, stores
            // them and reports them; non-system apps are neither stored nor reported by this
            // method.
            if (systemAppList.size == 0){
                //通过包名获取
                val appListMesList = getPackageListApps()
                appListMesList.iterator().forEach {
                    val appData = AppLockEntity()
                    val pia = it.activityInfo
                    if (pia != null){
                        val targetName = pia.applicationInfo.packageName
                        if (targetName != null && targetName != minaApplicatonName){
                            // The flag is set before the check, so only system entries get filled
                            // in and added; the others are dropped.
                            appData.isSystemApp = isSystemApp(pia.applicationInfo)
                            if (appData.isSystemApp){
                                appData.packageName = targetName
                                appData.appDrawIcon = getAppIconForPackgeName(targetName)
                                appData.appName = pia.loadLabel(packageMessage!!).toString()
                                // Newly scanned apps always start unlocked.
                                appData.appIsLock = false
                                systemAppList.add(appData)
                            }
                        }
                    }
                }
                MyDataBaseMessage.getInstance().getAppListTables().insertAllApp(systemAppList)
                callBackData?.systemAppCallBack(systemAppList)
            }else{
                callBackData?.systemAppCallBack(systemAppList)
            }
        })

    }

    /*
    * 加载所有的app
    * */
    fun loadAllAppData(){
        backThreadPool!!.execute(Runnable {
            /**读取系统信息**/
            val queryResultSystemApp = MyDataBaseMessage.getInstance().getAppListTables().queryAllAppMessageFroappType(true, this)
            val queryResultOtherApp = MyDataBaseMessage.getInstance().getAppListTables().queryAllAppMessageFroappType(false, this)

            // The system list alone decides whether this is the first run; one scan then fills
            // both lists, and both are inserted.
            if (queryResultSystemApp.size == 0){ //说明是首次 加载app 而已
                // This overload appends into the two empty query results, splitting the entries by
                // the system flag.
                loadAppMessageForPackageMes(queryResultSystemApp, queryResultOtherApp)
                MyDataBaseMessage.getInstance().getAppListTables().insertAllApp(queryResultSystemApp) //插入到数据中
                MyDataBaseMessage.getInstance().getAppListTables().insertAllApp(queryResultOtherApp) //插入到数据中

                callBackData?.systemAppCallBack(queryResultSystemApp)
                callBackData?.otherAppCallBack(queryResultOtherApp)
            }else{ //比较
                // The cached lists go out before the scan, so the receiver can show them at once.
                // If the diff finds changes, both callbacks fire again after the table is updated.
                callBackData?.systemAppCallBack(queryResultSystemApp)
                callBackData?.otherAppCallBack(queryResultOtherApp) //先将数据响应出去
                /**首先获取当前的app 数量**/
                val packageMesList = loadAppMessageForPackageMes()
                // The two cached types are merged and compared only by package name; lock state,
                // labels and icons are not compared.
                val allAppListByDb = ArrayList<AppLockEntity>()
                allAppListByDb.addAll(queryResultSystemApp)
                allAppListByDb.addAll(queryResultOtherApp)
                /*
                * 知道返回包名就行
                * */

                val needInstalApp = ArrayList<AppLockEntity>()
                val needUnInstalApp = ArrayList<AppLockEntity>()

                // Set when either the insert list or the delete list is non-empty; it gates the
                // re-query and the second callback pair.
                var isFlag = false
                // Installed packages missing from the table are inserted and cached packages no
                // longer installed are deleted, so one app swapped for another is caught too.
                for (item in packageMesList) {
                    val pname = item.packageName
                    var isNeedInsert = false
                    for (appItem in allAppListByDb) {
                        val dbPackageName = appItem.packageName
                        // pname is never null, because scanned entries get packageName only from a
                        // non-null targetName. Example: with cached [a, b], scanned x fails both
                        // compares and stays marked for insert; scanned b is marked on a, then the
                        // match on b resets the flag and breaks.
                        if (pname!! == dbPackageName){
                            isNeedInsert = false
                            break
                        }
                        // An empty cache would leave the flag false, but this branch only runs
                        // when the system list is non-empty, so the inner loop always has rows.
                        isNeedInsert = true
                    }
                    if (isNeedInsert){ //需要新增
                        needInstalApp.add(item)
                    }
                }

                // This is the mirror pass. If the scan returned nothing, the inner loop never runs
                // and no cached row is deleted.
                for (item in allAppListByDb) {
                    val dbPackageName = item.packageName
                    var isNeedDelete = false
                    for (appItem in packageMesList) {
                        val scannedPackageName = appItem.packageName
                        // A cached row with a null name never equals a scanned name, so it is
                        // marked for deletion.
                        if (scannedPackageName!! == dbPackageName){
                            isNeedDelete = false
                            break
                        }
                        isNeedDelete = true
                    }
                    if (isNeedDelete){ //需要删除
                        needUnInstalApp.add(item)
                    }
                }
                /*
                * 操作数据库
                * */
                if (needInstalApp.size > 0){
                    // Only the differences are written, so existing rows keep their stored lock
                    // state and new rows arrive unlocked.
                    MyDataBaseMessage.getInstance().getAppListTables().insertAllApp(needInstalApp)
                    isFlag = true
                }
                if (needUnInstalApp.size > 0){
                    MyDataBaseMessage.getInstance().getAppListTables().deleteListAppData(needUnInstalApp)
                    isFlag = true
                }
                if (isFlag){
                    // The table is queried again instead of patching the earlier lists, so the
                    // second callbacks reflect the table after the insert and the delete.
                    val queryResultSystemApp1 = MyDataBaseMessage.getInstance().getAppListTables().queryAllAppMessageFroappType(true, this)
                    val queryResultOtherApp1 = MyDataBaseMessage.getInstance().getAppListTables().queryAllAppMessageFroappType(false, this)

                    callBackData?.systemAppCallBack(queryResultSystemApp1)
                    callBackData?.otherAppCallBack(queryResultOtherApp1)
                }
            }
        })
    }


    /**
     *  获取可启动的应用列表（已排除桌面应用）
     */
    private fun getPackageListApps(): MutableList<ResolveInfo> {
        // Only activities in the launcher category are listed, so apps without a launcher entry
        // never appear.
        val mainIntent = Intent(Intent.ACTION_MAIN, null)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        val resInfosData = packageMessage!!.queryIntentActivities(mainIntent, 0)
        // The list is sorted by display label before home-screen apps are removed; removing them
        // keeps the order of the rest.
        Collections.sort(resInfosData, ResolveInfo.DisplayNameComparator(packageMessage!!))

        removeHomeListFroList(resInfosData)
        return resInfosData
    }
    /*
    * 移除添加的桌面应用
    * */

    private fun removeHomeListFroList(appList: MutableList<ResolveInfo>) {
        // Any exception is swallowed and leaves the list unchanged, because the removal only
        // happens at the end.
        try {
            if (appList.size > 0){  //统一移除开始
                val launcherIntent = Intent(Intent.ACTION_MAIN, null)
                launcherIntent.addCategory(Intent.CATEGORY_HOME)
                val resolvedinfoList = packageMessage!!.queryIntentActivities(launcherIntent, 0)
                var resultList = mutableListOf<ResolveInfo>()
                if (resolvedinfoList.size > 0){
                    // Because of the break, each home-screen package removes at most one entry,
                    // the first match in the sorted list.
                    resolvedinfoList.iterator().forEach { item ->
                        val pia = item.activityInfo
                        if (pia != null){
                            val packageStrings = pia.applicationInfo.packageName
                            if (packageStrings != null){
                                for (items in appList) {
                                    val packageResolveMes = items.activityInfo
                                    if (packageResolveMes != null){
                                        val packageResolveStr = packageResolveMes.applicationInfo.packageName
                                        if (packageResolveStr != null ){
                                            if (packageStrings == packageResolveStr){
                                                // Matches are collected first and removed
                                                // afterwards, since removing from appList while
                                                // iterating it would throw.
                                                resultList.add(items) //将桌面的app移除
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (resultList.size > 0){
                    appList.removeAll(resultList)
                }
            }
        }catch (e: Exception){

        }
    }

    /**
     * Fills both given lists in place and returns nothing; it is used only on the first full load,
     * with the two empty query results.
     */
    private fun loadAppMessageForPackageMes(systemAppList: MutableList<AppLockEntity>, otherAppList:MutableList<AppLockEntity>){
        //通过包名获取
        val appListMesList = getPackageListApps()
        appListMesList.iterator().forEach {
            val appData = AppLockEntity()
            val pia = it.activityInfo
            if (pia != null){
                val targetName = pia.applicationInfo.packageName
                if (targetName != null && targetName != minaApplicatonName){
                    appData.packageName = targetName
                    appData.appDrawIcon = getAppIconForPackgeName(targetName)
                    appData.appName = pia.loadLabel(packageMessage!!).toString()
                    appData.isSystemApp = isSystemApp(pia.applicationInfo)
                    appData.appIsLock = false
                    if (appData.isSystemApp){
                        systemAppList.add(appData)
                    }else{
                        otherAppList.add(appData)
                    }
                }
            }
        }
    }


    /**
     * Runs the same scan as the two-list overload but returns one mixed list for the diff; each
     * entry still records isSystemApp.
     */
    private fun loadAppMessageForPackageMes(): MutableList<AppLockEntity>{
        //通过包名获取
        val appListMesList = getPackageListApps()
        val app = mutableListOf<AppLockEntity>()
        appListMesList.iterator().forEach {
            val appData = AppLockEntity()
            val pia = it.activityInfo
            if (pia != null){
                val targetName = pia.applicationInfo.packageName
                if (targetName != null && targetName != minaApplicatonName){
                    appData.packageName = targetName
                    appData.appDrawIcon = getAppIconForPackgeName(targetName)
                    appData.appName = pia.loadLabel(packageMessage!!).toString()
                    appData.isSystemApp = isSystemApp(pia.applicationInfo)
                    appData.appIsLock = false
                    app.add(appData)
                }
            }
        }
        return app
    }

    /**
     * 判断是否为系统应用程序
     * @param pInfo 应用程序信息
     */
    private fun isSystemApp(pInfo :ApplicationInfo): Boolean {
        // FLAG_SYSTEM marks apps installed in the system image; system apps that have been updated
        // also keep this flag.
        return (pInfo.flags and ApplicationInfo.FLAG_SYSTEM)!=0
    }


    /**
     * Returns null instead of throwing when the package is missing or the icon fails to load, so
     * callers, including the adapter's image load, must accept a missing icon.
     */
    fun getAppIconForPackgeName(packageNames: String): Drawable?{
        var systemData:Drawable? = null
        try {
            val appInfo = packageMessage!!.getApplicationInfo(packageNames, 0)
            systemData = appInfo.loadIcon(packageMessage!!)
        }catch (e: Exception){
            e.printStackTrace()
        }
        return systemData
    }
}
