/*
 * Reports to a listener, as one Boolean, whether a permission request succeeded.
 */
package belnotix.funs.privmes.interfaces

interface IWindowRequestBack {

    fun windowRequestPermissBack(success: Boolean)
}
