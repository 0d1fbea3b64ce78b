/*
 * Tests the hidden-file vault under Robolectric. The screen tests cover hiding and restoring a
 * phone image, listing and opening hidden documents, and the type chooser. Other tests cover
 * upgrading a version 1 database and the helpers that move, restore, size, name and query files.
 * MediaProvider, registered under the "media" authority, answers the screens' media-store queries,
 * inserts and deletes from one in-memory path list that the tests fill and inspect. setUp resets
 * app state, the edit-mode flag and that list. waitFor and tap run posted main-looper work so
 * background loads settle before each check.
 */
package belnotix.funs.privmes

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import belnotix.funs.privmes.dbmanager.MyDataBaseMessage
import belnotix.funs.privmes.prvatefilemanager.*
import belnotix.funs.privmes.utils.getPrivateFileDirPath
import belnotix.funs.privmes.utils.intentclasskey
import belnotix.funs.privmes.utils.sdcardPermission
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PrivateFileVaultTest {

    /** The host's media store: one row per path, whatever the table. */
    class MediaProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the uri and selection and returns one row per stored path as 0, path, 0, 0, file
         * name. The projection must therefore name five columns, or addRow throws.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(p).apply { for (path in rows) addRow(arrayOf<Any>(0, path, 0, 0, File(path).name)) }
        /**
         * Keeps only the DATA column, which is the file path, and returns the uri it was given.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            rows.add(values!!.getAsString(MediaStore.MediaColumns.DATA)); return uri
        }
        /**
         * Removes the path passed as the first selection argument, returning 1 if it was stored
         * and 0 if not.
         */
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = if (rows.remove(a!![0])) 1 else 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun getType(uri: Uri): String? = null
        /**
         * Held in the companion so the test and whichever provider instance Robolectric builds
         * share one list.
         */
        companion object { val rows = mutableListOf<String>() }
    }

    private val table get() = MyDataBaseMessage.getInstance().privateFileTable

    @Before
    fun setUp() {
        resetAppState()
        // A global flag, so edit mode left on by one test would otherwise carry into the next.
        isEditModle = false
        MediaProvider.rows.clear()
        // "media" is the media store's authority, so queries to MediaStore uris reach
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
    }

    /**
     * Runs the main-looper tasks that fall due within the next 20 ms.
     */
    private fun idle() = ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)

    private fun waitFor(done: () -> Boolean) {
        // Tries up to 200 rounds of a 10 ms sleep plus an idle, about two seconds, then fails with
        // "timed out".
        repeat(200) { if (done()) return; Thread.sleep(10); idle() }
        fail("timed out")
    }

    private fun RecyclerView.tap(position: Int) {
        // Idling first lets pending binding and layout finish, so the holder exists when it is
        // looked up.
        idle()
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun file(path: String, text: String) =
        File(path).apply { parentFile!!.mkdirs(); writeText(text) }

    @Test
    fun phoneImageIsHiddenListedCountedOpenedAndRestored() {
        // Granted through the application shadow before any screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(sdcardPermission)
        val phoneFile = file("${Environment.getExternalStorageDirectory()}/DCIM/cat.jpg", "cat")
        // Once it is listed in MediaProvider, the media query returns this file.
        MediaProvider.rows.add(phoneFile.path)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.savegui).performClick()
        // The controller is kept, not just the activity, so the manager can be paused and resumed
        // further down. It is built from the intent MainActivity recorded, so it gets the same
        // extras.
        val manager = Robolectric.buildActivity(
            PrivateMainFileManager::class.java, shadowOf(main).nextStartedActivity).setup()
        val tiles = manager.get().findViewById<RecyclerView>(R.id.privatefile_recycleview)
        fun imageCount() = tiles.findViewHolderForAdapterPosition(0)
            ?.itemView?.findViewById<TextView>(R.id.text_numbers)?.text?.toString()
        // Position 0 is the images tile, and its count reads "0" until an image is hidden.
        waitFor { manager.get().mItemImageClassIntent != null && imageCount() == "0" }
        tiles.tap(0)
        val list = Robolectric.buildActivity(PrivateFileClassItemFileList::class.java,
            shadowOf(manager.get()).nextStartedActivity).setup().get()
        val files = list.findViewById<RecyclerView>(R.id.privatelist_recycleview)
        val noData = list.findViewById<View>(R.id.nodatetext)
        assertEquals("Images", list.findViewById<TextView>(R.id.title_name).text)
        // Nothing is hidden yet, so the empty-list text shows.
        assertEquals(View.VISIBLE, noData.visibility)

        // Add images lists the phone's images. Row 0 is cat.jpg, and the lock button hides the
        // chosen files.
        list.findViewById<View>(R.id.addimages).performClick()
        files.tap(0)
        list.findViewById<View>(R.id.lockfileicon).performClick()
        // Hiding removes the original file and its media-store row, and the hidden list is no
        // longer empty.
        assertFalse(phoneFile.exists())
        assertTrue(MediaProvider.rows.isEmpty())
        assertEquals(View.GONE, noData.visibility)
        // Tapping a hidden image opens ShowImage with the hidden copy's path in the "images"
        // extra, and that copy keeps the content.
        files.tap(0)
        val shown = shadowOf(list).nextStartedActivity
        assertEquals(ShowImage::class.java.name, shown.component!!.className)
        val hidden = File(shown.getStringExtra("images")!!)
        assertEquals("cat", hidden.readText())
        // The tile count is read again after the manager goes through pause and resume.
        manager.pause().resume()
        waitFor { imageCount() == "1" }

        // In edit mode a tap selects the row. Delete asks for confirmation, and okdelete then puts
        // the file back instead of destroying it.
        list.findViewById<View>(R.id.titleeidts).performClick()
        files.tap(0)
        list.findViewById<View>(R.id.deleteicon).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.okdelete).performClick()
        // Restoring writes the content back to the original path and removes the hidden copy. It
        // also puts the path back into MediaProvider and leaves no image rows in the table.
        assertEquals("cat", phoneFile.readText())
        assertFalse(hidden.exists())
        assertEquals(listOf(phoneFile.path), MediaProvider.rows)
        assertEquals(View.VISIBLE, noData.visibility)
        assertEquals(0, table.getAllPrivateFileDataForTypeSize(imagetype))
    }

    @Test
    fun documentsListWithSizesOpenByMimeTypeAndSelectAllToggles() {
        // Under this test's own external folder, which FileProvider's (static) cache is built on.
        val doc = file("${Environment.getExternalStorageDirectory()}/31.txt", "x".repeat(1536))
        // Put straight into the table, so no phone file or media row is needed.
        table.insertOnePrivateFileData(listOf(PrivateFileEntity().apply {
            fileName = "notes.txt"; fileType = doucmenttype; fileAbsPath = doc.path; oldeFilePath = "/old/notes.txt"
        }))
        // intentclasskey picks which kind of hidden file the list shows.
        val list = Robolectric.buildActivity(PrivateFileClassItemFileList::class.java,
            Intent().putExtra(intentclasskey, doucmenttype)).setup().get()
        val files = list.findViewById<RecyclerView>(R.id.privatelist_recycleview)
        assertEquals("Documents", list.findViewById<TextView>(R.id.title_name).text)
        // Lets the adapter bind its rows before the first holder is read.
        idle()
        val row = files.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("notes.txt", row.findViewById<TextView>(R.id.titletext).text)
        assertEquals("1.5KB", row.findViewById<TextView>(R.id.player_time).text)
        // A .txt file opens with ACTION_VIEW, mime type text/plain, and a content uri under the
        // app's file provider authority rather than a file path.
        files.tap(0)
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("text/plain", opened.type)
        assertEquals("belnotix.funs.privmes.fileAuthority", opened.data!!.authority)

        list.findViewById<View>(R.id.titleeidts).performClick()
        val selectAll = list.findViewById<View>(R.id.selectallorclean)
        selectAll.performClick()
        idle()
        // Select-all shows each row's end mark, and the second press hides it with INVISIBLE, not
        // GONE, so the mark keeps its space in the layout.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.end_selecticon).visibility)
        selectAll.performClick()
        idle()
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.end_selecticon).visibility)
    }

    @Test
    fun fileOfUnknownTypeOffersTheTypeChooser() {
        val doc = file("${Environment.getExternalStorageDirectory()}/3readme", "x")
        table.insertOnePrivateFileData(listOf(PrivateFileEntity().apply {
            fileName = "readme"; fileType = doucmenttype; fileAbsPath = doc.path; oldeFilePath = "/old/readme"
        }))
        val list = Robolectric.buildActivity(PrivateFileClassItemFileList::class.java,
            Intent().putExtra(intentclasskey, doucmenttype)).setup().get()
        list.findViewById<RecyclerView>(R.id.privatelist_recycleview).tap(0)
        val chooser = ShadowDialog.getLatestDialog()
        assertTrue(chooser.isShowing)
        // A phone refuses a dialog window without the activity's token ("token null is not valid").
        assertNotNull(chooser.window!!.attributes.token)
    }

    @Test
    fun upgradeFromVersionOneKeepsThePrivateFiles() {
        // Builds the database file by name with the old tables and one row in each, before
        // MyDataBaseMessage opens it.
        val db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("applockdb").apply { parentFile!!.mkdirs() }, null)
        db.execSQL("CREATE TABLE privatetable_table (_id INTEGER PRIMARY KEY, private_fileName VARCHAR," +
            " old_filepath VARCHAR, private_filetype INTEGER, private_fileabspath VARCHAR)")
        db.execSQL("INSERT INTO privatetable_table VALUES (1, 'cat.jpg', '/o/cat.jpg', 0, '/p/01.jpg')")
        db.execSQL("CREATE TABLE webmake_name_table (_id INTEGER PRIMARY KEY, web_urls VARCHAR)")
        db.execSQL("INSERT INTO webmake_name_table VALUES (1, 'https://a.example.com')")
        // Stamping version 1 makes the later open treat the file as old and run the upgrade.
        db.version = 1
        db.close()
        // The old private-file row and the old bookmark both survive the upgrade and read back
        // through the current tables.
        assertEquals(listOf("/o/cat.jpg"), table.getAllPrivateFileDataForType(imagetype).map { it.oldeFilePath })
        assertTrue(MyDataBaseMessage.getInstance().webMakeTable.getOneWebMakeData("https://a.example.com"))
    }

    @Test
    fun moveNamesTheCopyByTypeAndSuffixAndRestorePutsItBack() {
        val dir = Environment.getExternalStorageDirectory().path
        // The copy gets a digit name starting with 2 and keeps the .ogg suffix.
        val moved = moveFileForFilePath(file("$dir/a/song.ogg", "s").path, audiotype)
        assertTrue(File(moved).name.matches(Regex("2\\d+\\.ogg")))
        // It is placed in the private folder, wherever the source was.
        assertEquals(getPrivateFileDirPath(), File(moved).parent)
        // A name ending in a dot has no suffix, so as a video it gets .mp4.
        assertTrue(moveFileForFilePath(file("$dir/a/clip.", "v").path, videotype).endsWith(".mp4"))
        // A missing source gives "" instead of a path.
        assertEquals("", moveFileForFilePath("$dir/a/missing.txt", doucmenttype))

        // Moves the hidden copy back to the given old path, after which only the original exists.
        restoreFileForOldPath("$dir/a/song.ogg", File(moved), audiotype)
        assertEquals("s", File("$dir/a/song.ogg").readText())
        assertFalse(File(moved).exists())
    }

    @Test
    fun sizeSuffixAndMimeHelpers() {
        // Below 1024, bytes are shown whole. Above that, the value is divided by 1024 per step and
        // shown with one decimal, so 1536 gives 1.5KB and 2 × 1024 × 1024 gives 2.0MB.
        assertEquals("512B", byteToKbData(512))
        assertEquals("1.5KB", byteToKbData(1536))
        assertEquals("2.0MB", byteToKbData(2L * 1024 * 1024))
        assertEquals("1.0GB", byteToKbData(1024L * 1024 * 1024))
        // The suffix is whatever follows the last dot. A trailing dot or no dot gives "".
        assertEquals("jpg", getFileSufixData("a.b.jpg"))
        assertEquals("", getFileSufixData("a."))
        assertEquals("", getFileSufixData("noext"))
        assertEquals("image/jpeg", getMimeType("/x/A.JPG"))
        assertEquals("application/miui-mtz", getMimeType("/x/t.mtz"))
        assertEquals("*/*", getMimeType("/x/noext"))
        assertEquals("*/*", getMimeType("/x/a.qqqq"))
    }

    @Test
    fun mediaSelectionPerKind() {
        // Images, videos and audio are queried with no selection.
        for (type in listOf(imagetype, videotype, audiotype)) assertNull(querySelectData(type))
        // Apks are found by path suffix, zips by mime type, and documents by an OR of mime types
        // running from text/plain to PowerPoint.
        assertEquals("_data LIKE '%.apk'", querySelectData(apktype))
        assertEquals("(mime_type == 'application/zip')", querySelectData(ziptype))
        val docs = querySelectData(doucmenttype)!!
        assertTrue(docs.startsWith("(mime_type=='text/plain') OR "))
        assertTrue(docs.endsWith("(mime_type=='application/vnd.ms-powerpoint')"))
        // Zips are queried in the general external files table and audio in the audio table.
        assertEquals(MediaStore.Files.getContentUri("external"), getFileItemUriForType(ziptype))
        assertEquals(MediaStore.Audio.Media.getContentUri("external"), getFileItemUriForType(audiotype))
    }

    @Test
    fun tableCountsAndListsByType() {
        fun entity(type: Int, path: String) = PrivateFileEntity().apply {
            fileName = path; fileType = type; fileAbsPath = "/p/$path"; oldeFilePath = "/o/$path"
        }
        // One call inserts the whole list.
        table.insertOnePrivateFileData(listOf(entity(ziptype, "a"), entity(ziptype, "b"), entity(apktype, "c")))
        // Counts are kept per type, and a type with no rows gives 0.
        assertEquals(2, table.getAllPrivateFileDataForTypeSize(ziptype))
        assertEquals(0, table.getAllPrivateFileDataForTypeSize(imagetype))
        val apks = table.getAllPrivateFileDataForType(apktype)
        // The name, hidden path and old path all read back unchanged.
        assertEquals(listOf("c", "/p/c", "/o/c"), apks.map { it.fileName }
            + apks.map { it.fileAbsPath } + apks.map { it.oldeFilePath })
        // A newly built entity with the same fields removes the stored "a" and leaves "b".
        table.deletePrivateFileForList(listOf(entity(ziptype, "a")))
        assertEquals(listOf("b"), table.getAllPrivateFileDataForType(ziptype).map { it.fileName })
    }
}
