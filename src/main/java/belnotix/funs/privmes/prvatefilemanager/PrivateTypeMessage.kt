/*
 * Moves user files into a private directory and back while keeping the system media store in step,
 * and formats, names and opens those files. moveFileForFilePath copies a file to a type-prefixed,
 * timestamped name under getPrivateFileDirPath, deletes the original and removes its media-store
 * row. restoreFileForOldPath copies it back, inserts a row for the old path and drops the row for
 * the private path. Both hold fileLock. The integer type codes select the media-store table
 * through getFileItemUriForType and a filter through querySelectData. openSelectFileForPath
 * derives a MIME type from the extension, asks the user for one when none is known, then starts a
 * view intent.
 */
package belnotix.funs.privmes.prvatefilemanager

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat
import java.util.Locale

import belnotix.funs.privmes.R
import belnotix.funs.privmes.utils.myapplications
import belnotix.funs.privmes.utils.getPrivateFileDirPath

/**
 * Type codes shared by every function here; the branches below read 0..5 as image, video, audio,
 * document, apk and zip.
 */
const val imagetype = 0
const val videotype = 1
val audiotype = 2
val doucmenttype = 3
val apktype = 4
val ziptype = 5

const val COLUMN_PATH = 1
const val COLUMN_DISPLAYNAME = 4
/**
 * The one lock that move and restore hold, so their copy, delete and media-store steps never
 * overlap across threads.
 */
val fileLock = Any()
val valueContent = ContentValues()

/**
 * Size units in bytes; even the GB value of 1073741824 fits in an Int.
 */
private const val GBData=1024*1024*1024
private const val MBData=1024*1024
private const val KBData=1024

/**是否是编辑模式**/
var isEditModle=false


/**
 * Returns null for any code outside 0..5; addSystemDbData asserts the result with !!, so an
 * unknown code throws there.
 */
fun getFileItemUriForType(fileType: Int): Uri? {
    var contenturl: Uri? = null
    if (fileType == imagetype) { //图片
        contenturl = MediaStore.Images.Media.getContentUri("external")
    } else if (fileType == videotype) { //视频
        contenturl = MediaStore.Video.Media.getContentUri("external")
    } else if (fileType == audiotype) { //音频
        contenturl = MediaStore.Audio.Media.getContentUri("external")
    } else if (fileType == doucmenttype || fileType == apktype || fileType == ziptype) //文档 zip apk
        contenturl = MediaStore.Files.getContentUri("external")
    return contenturl
}

/**
 * Returns null for image, video, audio and unknown codes. For apk the LIKE pattern matches paths
 * ending in .apk, and SQLite LIKE ignores ASCII case, so .APK also matches.
 */
fun querySelectData(type: Int): String? {
    var selection: String? = null
    if (type == apktype) { //apk
        selection = MediaStore.Files.FileColumns.DATA + " LIKE '%.apk'"
    } else if (type == doucmenttype) {//document
        selection = buildDocSelection()
    } else if (type == ziptype) { //zip
        selection = "(mime_type == 'application/zip')"
    }
    return selection
}

/**
 * Builds "(mime_type=='a') OR (mime_type=='b') OR " and then cuts just after the last ')' to drop
 * the trailing " OR ", giving "(mime_type=='a') OR (mime_type=='b')".
 */
private fun buildDocSelection(): String {
    val selection = StringBuilder()
    for (mtype in getDocMimeType()) {
        selection.append("(" + MediaStore.Files.FileColumns.MIME_TYPE + "=='" + mtype + "') OR ")
    }
    return selection.substring(0, selection.lastIndexOf(")") + 1)
}

/**
 * Builds a new list on each call; its order sets the order of the OR terms in the document filter.
 */
fun getDocMimeType(): List<String> {
    val mtypes: MutableList<String> = ArrayList()
    mtypes.add("text/plain")
    mtypes.add("text/html")
    mtypes.add("application/pdf")
    mtypes.add("application/epub")
    mtypes.add("application/msword")
    mtypes.add("application/vnd.ms-excel")
    mtypes.add("application/vnd.ms-powerpoint")
    return mtypes
}

/***
 * 恢复文件
 *
 * @param oldFilePath 旧文件路径
 * @param readFile 复制的文件信息
 * @param titleType  文件类型 图片/视频/文档类 0图片 1视频 2音频 3文档 ，2,3,4,5
 */
fun restoreFileForOldPath(oldFilePath: String, readFile: File, titleType: Int): Boolean {
    // Locks on the shared fileLock so a restore and a move never interleave their copy, delete and
    // media-store steps.
    synchronized(fileLock) {
        // If the old path's directory no longer exists, createNewFile throws, the private copy
        // stays and false is returned.
        try {
            val file = File(oldFilePath)
            file.createNewFile()
            // FileOutputStream truncates an existing file at the old path, so a leftover file
            // there is overwritten rather than appended to.
            writeFileForNewFile(readFile, file)
            // The private copy is deleted only after a complete copy, because a throw from the
            // copy skips this and every later step.
            readFile.delete()
            addSystemDbData(oldFilePath, titleType)
            deleteSystemDbData(readFile.absolutePath, titleType)
        } catch (e: Exception) {
        }
    }
    // The file counts as restored once its private copy is gone, so a failed copy returns false.
    return !readFile.exists()
}

/**
 * Returns the new private path, or "" when any step throws.
 */
fun moveFileForFilePath(oldFilePath: String, fileType: Int): String {
    var newFilePath = ""
    synchronized(fileLock) {
        try {
            val file = File(oldFilePath)
            Log.e("appLock", "oldFilePath=== " + file.absoluteFile)
            val oldfileName: String = file.getName()
            // A name with no dot, an empty name or a trailing dot yields an empty suffix, so the
            // type's default below is used.
            var sufixData = getFileSufixData(oldfileName)
            // For example "a.b.png" keeps "png", while a name with no suffix falls back to the
            // default extension for its type.
            if (TextUtils.isEmpty(sufixData)) {
                if (fileType == imagetype) sufixData = "jpg" else if (fileType == videotype) sufixData =
                    "mp4" else if (fileType == ziptype) sufixData = "zip" else if (fileType == doucmenttype) sufixData =
                    "txt" else if (fileType == apktype) sufixData =
                    "apk" else if (fileType == audiotype) sufixData = "mp3"
            }
            // Type code 1 at millis 123456 with suffix mp4 gives "<dir>/1123456.mp4", so the
            // leading digit records the type.
            val newfile = File(
                getPrivateFileDirPath() + "/" + fileType + System.currentTimeMillis() + "." + sufixData
            )
            newfile.createNewFile()
            writeFileForNewFile(file, newfile)
            newFilePath = newfile.getAbsolutePath()
            // The media-store row is removed only when the original really was deleted; a failed
            // delete keeps the original, its row and the new copy.
            if (!TextUtils.isEmpty(newFilePath) && file.delete()) {
                deleteSystemDbData(file.absolutePath, fileType)
            }
        } catch (e: Exception) {
            return ""
        }
    }
    return newFilePath
}

/**
 * Copies in 1024-byte chunks; IOException propagates to the caller, which the move and restore
 * functions catch.
 */
@Throws(IOException::class)
fun writeFileForNewFile(readFile: File, writeFile: File) {
    // use closes both streams, also when read or write throws.
    FileInputStream(readFile).use { inputStream ->
        FileOutputStream(writeFile).use { fileOutputStream ->
            val buffer = ByteArray(1024)
            var len = 0
            // read returns -1 at end of stream, and len holds each chunk's byte count, so a short
            // final chunk is written exactly.
            while (-1 != inputStream.read(buffer).also { len = it }) {
                fileOutputStream.write(buffer, 0, len)
            }
        }
    }
}

fun addSystemDbData(filePath: String, fileType: Int) {
    if (!TextUtils.isEmpty(filePath)) {
        // valueContent is one shared ContentValues, so the DATA key is overwritten on each call;
        // the insert targets the file type's table, as deleteSystemDbData does.
        valueContent.put(MediaStore.Images.ImageColumns.DATA, filePath)
        // Throws NullPointerException when fileType has no content URI, since both the context and
        // the URI are asserted with !!.
        myapplications!!.getContentResolver().insert(
            getFileItemUriForType(fileType)!!,
            valueContent
        )
        // Asks the media scanner to rescan the restored path so it is indexed again.
        myapplications!!.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(File(filePath))
            )
        )
    }
}

/**
 * @param filePath 文件路径
 * @param fileTpe    文件类型 图片/视频/文档类  ，2,3,4,5
 */
fun deleteSystemDbData(filePath: String, fileTpe: Int) {
    if (!TextUtils.isEmpty(filePath)) {
        val dbUri = getFileItemUriForType(fileTpe)
        if (dbUri != null) {
            // Deletes only rows whose DATA equals the path exactly; the path is bound as an
            // argument, not spliced into the SQL.
            val resint: Int = myapplications!!.getContentResolver()
                .delete(dbUri, MediaStore.Files.FileColumns.DATA + "= ?", arrayOf(filePath))
            // Broadcasts only when a row was actually removed.
            if (resint > 0) {
                myapplications!!.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(File(filePath))
                    )
                )
            }
        }
    }
}

fun getFileSufixData(fileName: String): String {
    var sufixData = ""
    try {
        // A name without a dot has no suffix.
        if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
            // Takes the text after the last dot, so "a.tar.gz" gives "gz" and ".hidden" gives
            // "hidden".
            sufixData = fileName.substring(fileName.lastIndexOf(".") + 1)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return sufixData
}

fun getGBData(): Int {
    return GBData
}

fun getMBData(): Int {
    return MBData
}

fun getKBData(): Int {
    return KBData
}

/**
 * 返回有单位的文件大小
 */
 fun byteToKbData(size: Long): String {
    // Integer division picks the largest unit holding at least one whole unit: 1536 gives
    // 1536/1024 = 1, so "1.5KB"; 512 gives "512B"; 1024 gives "1.0KB". DecimalFormat uses the
    // default locale, so the decimal mark may be a comma.
    val df = DecimalFormat("###.0")
    val resdata: String
    if (size / getGBData() >= 1) {
        resdata = df.format(size.toDouble() / getGBData()) + "GB"
    } else if (size / getMBData() >= 1) {
        resdata = df.format(size.toDouble() / getMBData()) + "MB"
    } else if (size / getKBData() >= 1) {
        resdata = df.format(size.toDouble() / getKBData()) + "KB"
    } else {
        resdata = "$size" + "B"
    }
    return resdata
}

fun getFileName(filepath: String): String {
    // A path with no '/' returns "", even for a bare name such as "a.txt"; a trailing '/' also
    // gives "".
    val pos = filepath.lastIndexOf('/')
    var filename = ""
    if (pos != -1) {
        filename = filepath.substring(pos + 1)
    }
    return filename
}

/**
 * 打开指定文件
 *
 * @param fileAbsPath 绝对路径
 */
fun openSelectFileForPath(context: Context, fileAbsPath: String?) {
    try {
        // A null or empty path shows the failure toast and opens nothing.
        if (TextUtils.isEmpty(fileAbsPath)) {
            Toast.makeText(
                myapplications, R.string.fileopen_fail,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        val mimetype=  fileAbsPath?.let { getMimeType(it) }
        if (TextUtils.isEmpty(mimetype) || TextUtils.equals(mimetype, "*/*")) {
            // The dialog is built on the caller's activity; the application context has no window
            // to show it on.
            val builder = AlertDialog.Builder(
                context
            )
            builder.setTitle(R.string.selectfiletypes)
            val items = arrayOf<CharSequence>(
                myapplications!!.getString(R.string.classfiletype_document),
                myapplications!!.getString(R.string.classfiletype_image),
                myapplications!!.getString(R.string.classfiletype_audio),
                myapplications!!.getString(R.string.classfiletype_video)
            )
            builder.setItems(items) { dialog, which ->
                var mimetype_s = ""
                if (which == 0) mimetype_s =
                    "text/plain" else if (which == 1) mimetype_s =
                    "image/*" else if (which == 2) mimetype_s =
                    "audio/*" else if (which == 3) mimetype_s =
                    "video/*" else mimetype_s = "*/*"
                if (fileAbsPath != null) {
                    openResourceForIntent(fileAbsPath, mimetype_s)
                }
            }
            builder.show()
        } else {
            if (fileAbsPath != null && mimetype != null) {
                openResourceForIntent(fileAbsPath, mimetype)
            }
        }
    } catch (e: Exception) {
        // Exceptions raised while building or opening in the direct branch, such as startActivity
        // finding no handler, end in the failure toast.
        Toast.makeText(
            myapplications, R.string.fileopen_fail,
            Toast.LENGTH_SHORT
        ).show()
    }
}

/**
 * 获取文件Mimetype
 */
fun getMimeType(filePath: String): String {
    val extenPos = filePath.lastIndexOf('.')
    if (extenPos == -1) return "*/*"
    // The extension is lowercased, so "/x/a.PDF" is looked up as "pdf".
    val ext = filePath.substring(extenPos + 1).lowercase(Locale.getDefault())
    var type: String? = MimeUtils.guessMimeTypeFromExtension(ext)
    // mtz is forced to this type whatever the lookup returned.
    if (ext == "mtz") {
        type = "application/miui-mtz"
    }
    return type ?: "*/*"
}

/**
 * 获取打开此文件意图
 */
fun openResourceForIntent(filePath: String, type: String) {
    val intent = Intent(Intent.ACTION_VIEW)
    // This flag is required when the context passed to startActivity is not an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        //Android 7.0以上声明权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        //将文件路径file转换为content://uri
        val contentUri: Uri = FileProvider.getUriForFile(
            myapplications!!, myapplications!!.packageName + ".fileAuthority", File(filePath)
        )
        intent.setDataAndType(contentUri, type)
    } else {
        intent.setDataAndType(Uri.fromFile(File(filePath)), type)
    }
    myapplications!!.startActivity(intent)
}
