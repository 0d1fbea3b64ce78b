package belnotix.funs.privmes.privatewebviews

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The private browser's page view, as the browser layout holds it.
 */
class LoadingWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
