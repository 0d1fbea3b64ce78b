/*
 * Hands a listener either a password string or a Boolean start flag.
 */
package belnotix.funs.privmes.interfaces

interface IImageLockCallBack {

    fun imageCheckBack(passWord: String)

    fun reDrawImageBack(isStart: Boolean)
}
