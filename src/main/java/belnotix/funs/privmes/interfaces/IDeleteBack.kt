/*
 * Reports to a listener, as one Boolean, whether a delete happened.
 */
package belnotix.funs.privmes.interfaces

interface IDeleteBack {

    fun deleteBack(isDelete: Boolean)
}
