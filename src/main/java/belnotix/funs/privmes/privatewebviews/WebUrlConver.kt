package belnotix.funs.privmes.privatewebviews

import android.util.Patterns
import java.net.URLEncoder

/**
 * Turns what was typed in the address bar into an address: one with a scheme is kept as it is, a
 * bare host name gets https://, and anything else becomes a web search for the words.
 */
fun converKeywordLoadOrSearch(input: String): String {
    val text = input.trim()
    if (text.contains("://")) {
        return text
    }
    if (!text.contains(" ") && Patterns.WEB_URL.matcher(text).matches()) {
        return "https://$text"
    }
    // URLEncoder turns spaces into "+", so "a b" searches for "a+b".
    return "https://www.google.com/search?q=" + URLEncoder.encode(text, "UTF-8")
}
