/*
 * Drives the private browser and bookmark screens through their real views under Robolectric, then
 * checks the address converter, the history stack and the bookmark table directly. Each test
 * starts from resetAppState() in setUp, and every check of what a click stored reads the shared
 * bookmark table through table. The screens fill their lists away from the main thread, so the
 * helpers must run in order: awaitRows waits for the row count, layOut creates the view holders,
 * and tapRow clicks one. Shadows record loaded URLs, toasts, drawables and started intents for the
 * assertions.
 */
package belnotix.funs.privmes

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import belnotix.funs.privmes.dbmanager.MyDataBaseMessage
import belnotix.funs.privmes.privatewebviews.WebMakeEntity
import belnotix.funs.privmes.privatewebviews.WebViewUrlData
import belnotix.funs.privmes.privatewebviews.converKeywordLoadOrSearch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PrivateBrowserTest {

    @Before
    fun setUp() = resetAppState()

    /**
     * This is a getter, not a stored value, so each read calls getInstance() again and sees the
     * database set up after resetAppState, not one fetched when the test object was built.
     */
    private val table get() = MyDataBaseMessage.getInstance().webMakeTable

    /**
     * Only webUrl is set, which is all the table calls here read.
     */
    private fun bookmark(url: String) = WebMakeEntity().apply { webUrl = url }

    /** Lets the screen's loader thread post its rows, then lays the list out. */
    private fun awaitRows(list: RecyclerView, rows: Int) {
        // Polls up to 500 times with 10 ms sleeps, about five seconds. Each round runs posted
        // main-looper work so the loader's rows reach the adapter, and the loop stops early once
        // the count matches.
        for (i in 0 until 500) {
            ShadowLooper.idleMainLooper()
            if (list.adapter!!.itemCount == rows) break
            Thread.sleep(10)
        }
        // Checked again after the loop so a timeout fails here with both counts, not later on a
        // null view holder.
        assertEquals(rows, list.adapter!!.itemCount)
        // Rows get view holders only after layout, and tapRow and marked() use !! on those
        // holders.
        layOut(list)
    }

    /**
     * measure(0, 0) passes unspecified measure specs. The 1080 by 5000 bounds give the list room
     * so that rows further down can be laid out and found by position.
     */
    private fun layOut(list: RecyclerView) { list.measure(0, 0); list.layout(0, 0, 1080, 5000) }

    /**
     * Throws a NullPointerException if the row has no holder, for example when the list was not
     * laid out after its data changed.
     */
    private fun tapRow(list: RecyclerView, position: Int) =
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    @Test
    fun browserLoadsSitesAddressesAndKeywordsAndKeepsHistoryAndBookmarks() {
        // setup() takes the activity through create, start and resume, so its views and loader are
        // running when this returns.
        val activity = Robolectric.buildActivity(PrivateWebViewActivity::class.java).setup().get()
        val web = activity.findViewById<WebView>(R.id.private_webview)
        val grid = activity.findViewById<RecyclerView>(R.id.webcontent_def_recycleview)
        val edit = activity.findViewById<EditText>(R.id.edittext)
        val back = activity.findViewById<ImageView>(R.id.leftbackicon)
        val forward = activity.findViewById<ImageView>(R.id.rightbackicon)
        val star = activity.findViewById<ImageView>(R.id.collectonicon)
        // Types into the address box and presses the search button, the same path a user takes.
        fun go(text: String) { edit.setText(text); activity.findViewById<View>(R.id.searchbtn).performClick() }
        // 4 section titles and 14 sites; the first site of "Social Media" is Facebook
        awaitRows(grid, 18)
        // Position 0 is a section title, so position 1 is the first site below it.
        tapRow(grid, 1)
        assertEquals("https://www.facebook.com", shadowOf(web).lastLoadedUrl)
        assertEquals(View.GONE, grid.visibility)
        go("example.com")
        assertEquals("https://example.com", shadowOf(web).lastLoadedUrl)
        go("cheap flights")
        assertEquals("https://www.google.com/search?q=cheap+flights", shadowOf(web).lastLoadedUrl)
        // Empty input and an ftp address are both refused with a toast. The last check shows that
        // the refused address loaded nothing.
        go("")
        assertEquals("Please enter the address", ShadowToast.getTextOfLatestToast())
        go("ftp://files.example.com")
        assertEquals("Invalid address", ShadowToast.getTextOfLatestToast())
        assertEquals("https://www.google.com/search?q=cheap+flights", shadowOf(web).lastLoadedUrl)

        // the bookmark button stores the shown page once and marks it
        star.performClick()
        // The count below stays 1 after this second press.
        star.performClick()
        assertEquals(1, table.getAllWebMakeData().size)
        assertTrue(table.getOneWebMakeData("https://www.google.com/search?q=cheap+flights"))
        // createdFromResId tells which resource the star's drawable came from, so the icon is
        // checked without comparing bitmaps.
        assertEquals(R.mipmap.collectioned, shadowOf(star.drawable).createdFromResId)

        // links followed in the page fill the history; back and forward move through it
        val client = shadowOf(web).webViewClient
        // Calling the web view client directly acts as following a link inside the page, which the
        // activity records in its own history.
        client.shouldOverrideUrlLoading(web, "https://a.example.com")
        // the star follows the new page, which can then be saved
        assertEquals(R.mipmap.collectionicon, shadowOf(star.drawable).createdFromResId)
        star.performClick()
        assertTrue(table.getOneWebMakeData("https://a.example.com"))
        client.shouldOverrideUrlLoading(web, "https://b.example.com")
        // The address box follows the page the client was handed.
        assertEquals("https://b.example.com", edit.text.toString())
        // Back has earlier pages to return to. Forward is off because nothing lies ahead of the
        // newest page.
        assertTrue(back.isEnabled); assertFalse(forward.isEnabled)
        // with three pages in the web view's own history, one press of the back key goes back one
        for (url in listOf("https://www.google.com/search?q=cheap+flights", "https://a.example.com",
                "https://b.example.com")) shadowOf(web).pushEntryToHistory(url)
        // A full key press is a down event followed by an up event, so both are sent to give the
        // activity a complete back press.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // This reads originalUrl, which follows the web view's own history entry, not
        // lastLoadedUrl.
        assertEquals("https://a.example.com", web.originalUrl)
        back.performClick()
        // Two presses reach the oldest entry of the app's history, so back turns off and forward
        // turns on.
        back.performClick()
        assertEquals("https://a.example.com", shadowOf(web).lastLoadedUrl)
        assertFalse(back.isEnabled); assertTrue(forward.isEnabled)
        forward.performClick()
        assertEquals("https://a.example.com", shadowOf(web).lastLoadedUrl)
        // Forward replays the pages in order. At the newest one, forward is off again.
        forward.performClick()
        assertEquals("https://b.example.com", shadowOf(web).lastLoadedUrl)
        assertTrue(back.isEnabled); assertFalse(forward.isEnabled)

        // home clears the history and shows the sites again
        activity.findViewById<View>(R.id.homeicon).performClick()
        // After home, the history object itself reports nothing behind, as the check two lines
        // down confirms.
        assertFalse(back.isEnabled)
        assertEquals(View.VISIBLE, grid.visibility)
        assertFalse(WebViewUrlData.getWebViewUrlData().leftHisData())
        activity.findViewById<View>(R.id.bookmakeicon).performClick()
        // nextStartedActivity returns the intent the activity tried to start; no new screen is
        // actually built.
        assertEquals(BookMakActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun bookmarksListSelectsDeletesAndOpens() {
        // a write in progress holds the database, so select-all is tapped while the list still loads
        val db = MyDataBaseMessage::class.java.getDeclaredField("sqliteDataBase")
            .apply { isAccessible = true }.get(MyDataBaseMessage.getInstance()) as SQLiteDatabase
        db.beginTransaction()
        val empty = Robolectric.buildActivity(BookMakActivity::class.java).setup().get()
        empty.findViewById<View>(R.id.selectallorclean).performClick()
        // Ending without setTransactionSuccessful rolls the transaction back. Nothing was written
        // in it, so the table is unchanged and the blocked loader can go on.
        db.endTransaction()
        awaitRows(empty.findViewById(R.id.bookmakerecycleview), 0)
        // With no rows at all, delete reports "No Data". This differs from the "Please select"
        // shown below when rows exist but none is chosen.
        empty.findViewById<View>(R.id.deleteicon).performClick()
        assertEquals("No Data", ShadowToast.getTextOfLatestToast())

        // Written before the screen is built, so its loader reads all three rows.
        for (url in listOf("https://a.com", "https://b.com", "https://c.com")) table.insertOneWebMakeData(bookmark(url))
        val activity = Robolectric.buildActivity(BookMakActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.bookmakerecycleview)
        val delete = activity.findViewById<View>(R.id.deleteicon)
        val selectAll = activity.findViewById<View>(R.id.selectallorclean)
        // Lays the list out first so the holders show the current selection, then counts the rows
        // whose bookmake_select mark is visible.
        fun marked() = layOut(list).let { (0 until list.adapter!!.itemCount).count {
            list.findViewHolderForAdapterPosition(it)!!.itemView
                .findViewById<View>(R.id.bookmake_select).visibility == View.VISIBLE
        } }
        awaitRows(list, 3)
        delete.performClick()
        assertEquals("Please select", ShadowToast.getTextOfLatestToast())

        // The title button switches to edit mode, where a tap selects a row instead of opening it.
        activity.findViewById<View>(R.id.titleeidts).performClick()
        tapRow(list, 0)
        assertEquals(1, marked())
        // Only the selected row is removed, from both the list and the table, and b.com and c.com
        // keep their order.
        delete.performClick()
        assertEquals("Delete Success", ShadowToast.getTextOfLatestToast())
        layOut(list)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(listOf("https://b.com", "https://c.com"), table.getAllWebMakeData().map { it.webUrl })
        // the deleted rows are no longer a selection
        delete.performClick()
        assertEquals("Please select", ShadowToast.getTextOfLatestToast())

        // Select-all toggles: the first press marks every row and the second clears them all.
        selectAll.performClick()
        assertEquals(2, marked())
        selectAll.performClick()
        assertEquals(0, marked())

        // out of edit mode a tap opens the bookmark in the browser
        activity.findViewById<View>(R.id.titleeidts).performClick()
        tapRow(list, 1)
        val opened: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(PrivateWebViewActivity::class.java.name, opened.component!!.className)
        // The bookmark screen finishes itself after handing the address to the browser.
        assertTrue(activity.isFinishing)
        // Building the browser from the recorded intent gives it the same extras the bookmark
        // screen sent.
        val browser = Robolectric.buildActivity(PrivateWebViewActivity::class.java, opened).setup().get()
        val grid = browser.findViewById<RecyclerView>(R.id.webcontent_def_recycleview)
        awaitRows(grid, 18)
        assertEquals("https://c.com", shadowOf(browser.findViewById<WebView>(R.id.private_webview)).lastLoadedUrl)
        // Back is on because the opened page is already in the browser's history.
        assertTrue(browser.findViewById<View>(R.id.leftbackicon).isEnabled)
        // the page shows above no grid, marked as saved, and the star adds no second row
        assertEquals(View.GONE, grid.visibility)
        val star = browser.findViewById<ImageView>(R.id.collectonicon)
        assertEquals(R.mipmap.collectioned, shadowOf(star.drawable).createdFromResId)
        // The page is already saved, so this press leaves the table at two rows.
        star.performClick()
        assertEquals(2, table.getAllWebMakeData().size)
    }

    @Test
    fun leftoverScreensOpenWithTheirLayouts() {
        // Each screen goes through create, start and resume and must not finish itself on the way.
        for (type in listOf(InputPassWordStyleActivity::class.java, WebMakeActivity::class.java)) {
            val activity: Activity = Robolectric.buildActivity(type).setup().get()
            assertFalse(activity.isFinishing)
        }
        val make = Robolectric.buildActivity(WebMakeActivity::class.java).setup().get()
        assertEquals("Bookmarks", make.findViewById<android.widget.TextView>(R.id.title_name).text)
        // This screen starts with an empty adapter.
        assertEquals(0, make.findViewById<RecyclerView>(R.id.bookmakereccleview).adapter!!.itemCount)
    }

    @Test
    fun addressConversionHistoryMovesAndBookmarkTable() {
        // Surrounding spaces are trimmed. An address that has a scheme keeps it, and its inner
        // space is left as is.
        assertEquals("http://x.org/a b", converKeywordLoadOrSearch(" http://x.org/a b "))
        assertEquals("https://news.example.org/page", converKeywordLoadOrSearch("news.example.org/page"))
        // Other text becomes a form-encoded Google query, with spaces as + and & as %26.
        assertEquals("https://www.google.com/search?q=kotlin+%26+java", converKeywordLoadOrSearch("kotlin & java"))
        // A single word with no dot is also sent as a search.
        assertEquals("https://www.google.com/search?q=weather", converKeywordLoadOrSearch("weather"))

        // a page visited twice moves as its newest copy, keeping the order on either side
        val history = WebViewUrlData.getWebViewUrlData()
        for (url in listOf("a", "b", "a")) history.addWebDataForUrl(url, true)
        // List(3) reads the getter three times. Getting three different values shows that each
        // read takes one entry off the left side.
        assertEquals(listOf("a", "b", "a"), List(3) { history.leftSaveWebUrl })
        assertFalse(history.leftHisData())
        // Reading an empty side gives "" instead of failing.
        assertEquals("", history.leftSaveWebUrl)
        // Entries taken from the left side were moved to the right side and come back in the same
        // order.
        assertEquals(listOf("a", "b", "a"), List(3) { history.rightSaveWebUrl })
        assertFalse(history.rightHisData())
        // Emptying the right side refilled the left one.
        assertTrue(history.leftHisData())

        // the same page bookmarked twice: deleting both reports both rows gone
        table.insertOneWebMakeData(bookmark("https://a.com"))
        // The table keeps duplicate URLs as separate rows.
        table.insertOneWebMakeData(bookmark("https://a.com"))
        table.insertOneWebMakeData(bookmark("https://b.com"))
        assertTrue(table.getOneWebMakeData("https://a.com"))
        // Lookup needs the exact URL, so a prefix does not match.
        assertFalse(table.getOneWebMakeData("https://a.co"))
        // The return value counts removed rows, so both copies of the URL count.
        assertEquals(2, table.deleteWebMakeForList(mutableListOf(bookmark("https://a.com"), bookmark("https://a.com"))))
        assertEquals(listOf("https://b.com"), table.getAllWebMakeData().map { it.webUrl })
        // An empty list removes nothing and returns 0.
        assertEquals(0, table.deleteWebMakeForList(mutableListOf()))
    }
}
