package belnotix.funs.privmes.privatewebviews

/**
 * Row type of a section title in the default site grid; every other row is a site.
 */
val recycleItemTitle = 0

/**
 * A default site grid row: a section title (titleName), or a site with its icon, shown name
 * (webTextName) and address (urlName).
 */
class WebDefEntity {
    /**
     * Defaults to a site row; only recycleItemTitle (0) makes a title row.
     */
    var recycleItemType = 1
    var titleName: String? = null
    /**
     * A drawable resource id, passed to setImageResource.
     */
    var urlIcon = 0
    var urlName: String? = null
    var webTextName: String? = null
}
