/*
 * Holds the table names, column names and flag values for the app-list, private-file and
 * web-bookmark tables as private constants, each exposed through a top-level getter. The table
 * classes build their SQL and ContentValues only from these getters, so a name changed here
 * changes it for every reader and writer at once.
 */
package belnotix.funs.privmes.dbmanager

private val appTableName="applist_table"//应用数据库表名
private val appnamekey="appNames"//应用名Key
private val packageNameKey="package_names"//应用包名
private val appIconKey="app_icons"//应用Icon
private val isopenLock="openorclose_lock"//当前应用是否需要被锁定
private val isSystemApp="isSystemApp"//当前是否为系统
/**
 * Stored for a system app; callers write 0 for any other app.
 */
private val systemApp=1//是系统应用

/**
 * Stored for a locked app; callers write 0 for an unlocked one.
 */
private val appLock=1//代表应用需要锁定

/*
* 私密相册数据库信息
* */

private val privateTableName="privatetable_table"
private val fileName="private_fileName"//文件名称
private val fileType="private_filetype"//文件类型
private val fileAbsPath="private_fileabspath"//私有加密文件路径，文件重命名
private val oldFileAbsPath="old_filepath"//原文件路径

/*
* 网页收藏夹
* */
private val webMakeTableName="webmake_name_table"
private val weburl="web_urls"

fun getAppTableName(): String = appTableName

fun getAppnamekey(): String = appnamekey

fun getPackageNameKey(): String = packageNameKey

fun getAppIconKey(): String = appIconKey

fun getIsopenLock(): String = isopenLock

fun isSystemApp(): String = isSystemApp

fun getSystemApp(): Int = systemApp

fun getAppLock(): Int = appLock

fun getPrivateTableName(): String = privateTableName

fun getFileName(): String = fileName

fun getFileType(): String = fileType

fun getFileAbsPath(): String = fileAbsPath

fun getOldFileAbsPath(): String = oldFileAbsPath

fun getWebMakeTableName(): String = webMakeTableName

fun getWeburl(): String = weburl
