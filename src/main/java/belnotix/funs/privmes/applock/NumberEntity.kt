/*
 * Holds one number value and whether it is currently selected.
 */
package belnotix.funs.privmes.applock

class NumberEntity {
    var numberData: String? = null
    var isSelect: Boolean = false
}
