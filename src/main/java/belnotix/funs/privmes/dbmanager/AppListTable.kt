/*
 * Keeps per-app lock settings in the app-list table of a SQLite database handed in by the caller,
 * and reads them back as AppLockEntity objects. Booleans are stored as integers. A locked app
 * stores getAppLock() and a system app stores getSystemApp(), anything else stores 0, and reads
 * turn them back by comparing with the same constants. The package name is the key that every
 * update, delete and single-row query matches on. Table and column names all come from the
 * top-level getters in this package, so writes and reads line up only while every method uses
 * those same getters.
 */
package belnotix.funs.privmes.dbmanager

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import belnotix.funs.privmes.applock.AppLockBackData
import belnotix.funs.privmes.applock.AppLockEntity
import belnotix.funs.privmes.utils.myapplications

/**
 * Wraps one database handle that it never opens or closes itself, so the caller must keep the
 * handle open for as long as these methods are called.
 */
class AppListTable(sqlist: SQLiteDatabase) {
    private var sqliteDataBases: SQLiteDatabase? = sqlist

    /*
    * 将用户所有应用信息插入数据库
    * */
    fun insertAllApp(needInsterData: List<AppLockEntity>) {
        // Declared outside the try so the finally block can reach it; only the last ContentValues
        // built in the loop is cleared there.
        var contentValue:ContentValues?=null
        try {
            for (i in needInsterData) {
                val packageName = i.packageName
                // Entities with a null or empty package name are skipped, because every other
                // method finds rows by package name.
                if(!TextUtils.isEmpty(packageName)) {
                    contentValue = ContentValues().apply {
                        put(getPackageNameKey(), packageName)
                        put(getAppnamekey(), i.appName)
                        // For example, appIsLock true stores 1 from getAppLock(), and false stores
                        // 0.
                        val lock =
                                if (i.appIsLock) getAppLock() else 0
                        put(getIsopenLock(), lock)
                        val isSystemApps =if (i.isSystemApp) getSystemApp() else 0
                        put(isSystemApp(),isSystemApps )
                    }
                    // One insert per entity. An exception ends the loop, but rows inserted before
                    // it stay, since no transaction is opened here.
                    sqliteDataBases!!.insert(getAppTableName(), null, contentValue)
                }
            }
          } catch (e: Exception) {
            e.printStackTrace()
        }finally {
            contentValue?.clear()
        }

    }

    /**
     * Sets only the lock column, to getAppLock() when isOpen is true and to 0 otherwise, on every
     * row whose package name equals packageNames. Exceptions are not caught here.
     */
    fun updateOneDbOpenCloseLock(isOpen: Boolean, packageNames: String) {
        val contentValue = ContentValues()
        val isLock =if (isOpen)getAppLock() else 0
        contentValue.put(getIsopenLock(),isLock)
        val whereString = getPackageNameKey() + " =? "
        // If no row has this package name, nothing changes and no row is added.
        sqliteDataBases!!.update(getAppTableName(),contentValue,whereString, arrayOf(packageNames))

    }

    /*
    * 更新一条应用信息
    * */
    fun updateOneAppMessage(appEntity: AppLockEntity) {
        // Rewrites all four columns of the row matching the entity's package name; a package with
        // no row is left absent, not inserted.
        var contentValues:ContentValues?=null
        try {
             contentValues = ContentValues()
            contentValues.put(getAppnamekey(), appEntity.appName)
            // The package name is written back under the same value it is matched by, so the row's
            // key does not change.
            contentValues.put(getPackageNameKey(), appEntity.packageName)
            val isACLock = if (appEntity.appIsLock) getAppLock() else 0
            contentValues.put(getIsopenLock(), isACLock)
            val is_system_app = if (appEntity.isSystemApp) getSystemApp() else 0
            contentValues.put(isSystemApp(),is_system_app)
            val whereString = getPackageNameKey() + " =? "
            sqliteDataBases!!.update(getAppTableName(), contentValues, whereString, arrayOf(appEntity.packageName))
        } catch (e: Exception) {
             e.printStackTrace()
          } finally {
            contentValues?.clear()
        }
    }

    /*
    * 查询所有数据库信息
    *
    * */
    fun queryAllAppMessage(): List<AppLockEntity> {
        val allAppMessage = ArrayList<AppLockEntity>()
        var cursor: Cursor? = null
        try {
            // Every column of every row, with no ordering, so rows come back in database order.
            cursor = sqliteDataBases!!.query(getAppTableName(), null, null, null, null, null, null)
            if (cursor != null && cursor.count > 0) {
                while (cursor.moveToNext()) {
                    val appEntity = AppLockEntity()
                    appEntity.appName = cursor.getString(cursor.getColumnIndex(getAppnamekey()))
                    appEntity.packageName = cursor.getString(cursor.getColumnIndex(getPackageNameKey()))
                    val isSystemApps =  cursor.getInt(cursor.getColumnIndex(isSystemApp()))
                    val openLock =  cursor.getInt(cursor.getColumnIndex(getIsopenLock()))
                    // Any stored value other than getSystemApp() reads as false; the lock flag on
                    // the next line is read the same way.
                    appEntity.isSystemApp=isSystemApps==getSystemApp()
                    appEntity.appIsLock= openLock == getAppLock()
                    allAppMessage.add(appEntity)
                }

            }
        } catch (e: Exception) {
            // On failure the rows read so far are returned, and an empty list means either an
            // empty table or an early error.
            e.printStackTrace()

        } finally {
                cursor?.close()
        }

        return allAppMessage
    }

    /**
     * noted 查询一个需要锁定的呀应用信息
     * Query One AppLock For PackageName
     * 根据报名查询当前应用是否已经被锁定
    *
    * */
    fun queryOneLockAppForPackageName(appPackageName: String): Boolean {
        var cursor: Cursor?=null
        var isHasData=false
        // An empty name returns false at once, without a query.
        if(TextUtils.isEmpty(appPackageName)){
            return false
        }
        try {
            val whereKey = getPackageNameKey() + " =? and " + getIsopenLock() + " =?"
            // Matches only a row with this package name whose lock column equals getAppLock(),
            // passed as the string "1", so an unlocked or unknown app gives false.
            cursor = sqliteDataBases!!.query(getAppTableName(), null, whereKey, arrayOf(appPackageName, getAppLock().toString()), null, null, null)
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToNext())
                    isHasData=true
            }
        }catch (e:Exception){
            // A failed query is reported as not locked; the finally block still closes the cursor.
            return isHasData
        }finally {
            cursor?.close()
        }
        return isHasData
    }

    /*
     *noted  Query One AppMessage For AppPackageName
     *根据应用的包名查询出当前应用的信息
     * */
    fun queryOneAppMessageForAppPackageName(appPackageName: String): AppLockEntity? {
        var cursor: Cursor?=null
        var allAppMessage:AppLockEntity?=null
        try {
            val wherkey = getPackageNameKey() + " =? and " + getIsopenLock() + " =?"
            // Uses the same package-and-locked filter, so for an app that has a row but is
            // unlocked the result is null, the same as for an unknown package.
            cursor = sqliteDataBases!!.query(getAppTableName(),null,wherkey, arrayOf(appPackageName, getAppLock().toString()), null, null, null)
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToNext()) {
                    allAppMessage =AppLockEntity()
                    allAppMessage.appName = cursor.getString(cursor.getColumnIndex(getAppnamekey()))
                    allAppMessage.packageName = cursor.getString(cursor.getColumnIndex(getPackageNameKey()))
                    // Only name, package and icon are filled in; the lock and system flags are
                    // left at the entity's defaults.
                    val appicons = getAppIconForPackgeNames(allAppMessage.packageName!!)
                    allAppMessage.appDrawIcon = appicons
                  }

             }
        }catch (e:Exception){

        }finally {
            cursor?.close()
        }

        return allAppMessage
    }

    /*
    * 根据包名获取应用图标
    * */

    private fun getAppIconForPackgeNames(packageNames: String): Drawable? {
        return try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // which the catch turns into a null icon.
            myapplications!!.packageManager!!.getApplicationInfo(packageNames,0).loadIcon(myapplications!!.packageManager!!)
         }catch (e:Exception){
            e.printStackTrace()
            null
        }

    }


    fun queryAllAppMessageFroappType(isSystemApps: Boolean,bakcTask: AppLockBackData): MutableList<AppLockEntity> {
        val allAppMessage = ArrayList<AppLockEntity>()
        var cursor: Cursor?=null
        // The selection argument is "1" when system apps are asked for and "0" otherwise.
        val systemAppINT =if(isSystemApps)getSystemApp() else 0
        try {
            val whereKeyString = isSystemApp() + " =? "
            // Sorted by the lock column descending, so locked rows (1) come before unlocked ones
            // (0).
            cursor= sqliteDataBases!!.query(getAppTableName(),null,whereKeyString, arrayOf(systemAppINT.toString()),null,null, getIsopenLock()+" desc" )
            if (cursor != null && cursor.count > 0) {
                while (cursor.moveToNext()) {
                    val appLockEntity = AppLockEntity()
                    appLockEntity.appName = cursor.getString(cursor.getColumnIndex(getAppnamekey()))
                    appLockEntity.packageName = cursor.getString(cursor.getColumnIndex(getPackageNameKey()))
                    // Each row's icon is fetched through the passed AppLockBackData while the
                    // cursor is still open.
                    val appDrawIcon = bakcTask.getAppIconForPackgeName(appLockEntity.packageName!!)
                    appLockEntity.appDrawIcon = appDrawIcon
                    val systemAppInt = cursor.getInt(cursor.getColumnIndex(isSystemApp()))
                    val openOrcloese  = cursor.getInt(cursor.getColumnIndex(getIsopenLock()))
                    appLockEntity.isSystemApp = systemAppInt==getSystemApp()
                    appLockEntity.appIsLock =openOrcloese==getAppLock()
                    // Logs every row's package name and raw lock value at error level.
                    Log.e("appLists","appLockEntity.packageName =" +appLockEntity.packageName)
                    Log.e("appLists","openLock=$openOrcloese")
                    allAppMessage.add(appLockEntity)
                 }
             }
        }catch (e:Exception){
            e.printStackTrace()
        }finally {
            cursor?.close()
        }

        return allAppMessage
    }

    /**
     * 删除一条数据
     *
     */
    fun deleteOneAppData(appPackageName: String) {
        try {
            val deleteKey = getPackageNameKey() + " =? "
            // Removes every row with this package name; a name with no row deletes nothing.
            sqliteDataBases!!.delete(getAppTableName(), deleteKey, arrayOf(appPackageName))
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    fun deleteListAppData(list: List<AppLockEntity>) {
        try {
            // One delete per entity by package name; an exception stops the loop and leaves the
            // remaining entities in the table.
            for (i in list) {
                val whereKEY = getPackageNameKey() + " =? "
                sqliteDataBases!!.delete(
                    getAppTableName(),
                    whereKEY, arrayOf(i.packageName)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
         }

    }

}
