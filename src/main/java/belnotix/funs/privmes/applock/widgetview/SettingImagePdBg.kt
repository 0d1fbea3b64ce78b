/*
 * Loads drawables through the application's resources and sets one as a view background, chosen by
 * position. setBgResourceForView maps the position to a resource id with getOneRightResourceData
 * and loads it through getResourceForViews.
 */
package belnotix.funs.privmes.applock.widgetview

import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import belnotix.funs.privmes.R
import belnotix.funs.privmes.patternview.getOneRightResourceData
import belnotix.funs.privmes.utils.myapplications

@Suppress("DEPRECATION")
fun getResourceForViews(imageShowResource: Int):Drawable? {
    // From API 21 the theme-aware overload is used. The result is null when myapplications is
    // null.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        myapplications?.resources?.getDrawable(
            imageShowResource,
            myapplications?.theme
        )
    } else {
        myapplications?.resources?.getDrawable(imageShowResource)
    }
}
fun setBgResourceForView(rootView:View?,resourcSelectPosition:Int){

    // A null view or a position of -1 leaves the background unchanged.
    if (rootView == null || -1 == resourcSelectPosition){
        return
    }
    val resourceSelect = getOneRightResourceData(resourcSelectPosition)
    if (resourceSelect > 0) {
        rootView.background = getResourceForViews(resourceSelect)
    } else {
        // no matching resource: fall back to the default background
        rootView.background =
            getResourceForViews(R.mipmap.numberdefbg)

    }
}
