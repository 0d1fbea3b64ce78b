/*
 * Passes the position of a tapped list item to a listener; both pattern adapters use it.
 */
package belnotix.funs.privmes.interfaces

interface IRecycleItemClick {

    //Recycleview 条目点击事件
    fun recycleViewClickItem(position: Int)
}
