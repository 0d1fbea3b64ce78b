/*
 * Lets a listener receive lists of AppLockEntity through two separate methods, one list per group.
 */
package belnotix.funs.privmes.interfaces

import belnotix.funs.privmes.applock.AppLockEntity

//监听系统应用和其它应用的回调
interface IAppLockMainAppCallBack {

    fun otherAppCallBack(mutableUserList: MutableList<AppLockEntity>)

    fun systemAppCallBack(mutableAllApp: MutableList<AppLockEntity>)
}
