package belnotix.funs.privmes.prvatefilemanager

import android.webkit.MimeTypeMap

object MimeUtils {
    /**
     * The system's MIME type for a lower-case file extension, or null when it knows none.
     */
    fun guessMimeTypeFromExtension(extension: String): String? =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
}
