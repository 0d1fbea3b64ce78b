package belnotix.funs.privmes

import belnotix.funs.privmes.dbmanager.MyDataBaseMessage
import belnotix.funs.privmes.privatewebviews.WebViewUrlData
import belnotix.funs.privmes.utils.AppShearData
import belnotix.funs.privmes.utils.ImageLockBack
import belnotix.funs.privmes.utils.screenIsOpen
import belnotix.funs.privmes.utils.windowIsShow

/**
 * Robolectric gives each test a new Application and database but keeps static fields: this clears
 * the app's process-wide singletons so each test starts as a fresh process would.
 */
fun resetAppState() {
    for (type in listOf(AppShearData::class.java, MyDataBaseMessage::class.java,
            ImageLockBack::class.java, WebViewUrlData::class.java)) {
        for (field in type.declaredFields) {
            // Only a static field holding an instance of its own class is cleared; other statics
            // keep their values.
            if (java.lang.reflect.Modifier.isStatic(field.modifiers) && field.type == type) {
                // Private fields must be made accessible before set works on them.
                field.isAccessible = true
                field.set(null, null)
            }
        }
    }
    // Top-level vars are static as well and outlive a test, so they are set back here directly.
    windowIsShow = false
    screenIsOpen = true
}
