/*
 * Robolectric tests of the password screens: creating a pattern or PIN, unlocking with it,
 * recovering through security questions, and the settings and style screens that feed them. The
 * top-level helpers drive each screen through its views: keys taps the keypad, drawPattern drags
 * over the pattern view, dot reads the drawn colour at a pattern point and tapRow lays a list out
 * and taps a row. Checks then read AppShearData, which holds the stored password, type, questions
 * and answers the screens share, or the next activity a screen starts.
 */
package belnotix.funs.privmes

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import belnotix.funs.privmes.applock.NumberEntity
import belnotix.funs.privmes.applock.NumberPassWordAdapter
import belnotix.funs.privmes.appwidget.views.ImageLockPatternPasswordView
import belnotix.funs.privmes.interfaces.IRecycleItemClick
import belnotix.funs.privmes.utils.AppShearData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * setup runs the activity through create, start and resume, so the screen is ready for taps.
 */
private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()
private fun str(id: Int): String = RuntimeEnvironment.getApplication().getString(id)
private fun store(): AppShearData = AppShearData.getAppShearData()
/**
 * Each call takes the next started activity off the queue, so every call consumes one; it returns
 * null when none was started.
 */
private fun next(a: Activity): String? = shadowOf(a).nextStartedActivity?.component?.className
private fun status(a: Activity) = a.findViewById<TextView>(R.id.inputpasswords).text.toString()
private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

/** Centre of pattern point p (1 to 9) once the view has placed its points on its first draw. */
private fun center(v: View, p: Int): Pair<Float, Float> {
    // Uses the same grid as drawPattern, a square of the shorter side split into quarters. For
    // example, a 400x600 view has quarter 100 and puts point 2 at (200, 200).
    val side = minOf(v.width, v.height) / 4f
    return Pair((v.width - side * 4) / 2 + side * ((p - 1) % 3 + 1), (v.height - side * 4) / 2 + side * ((p - 1) / 3 + 1))
}

/** What the pattern view shows at point p: the colour of its icon there. */
private fun dot(a: Activity, p: Int): Int {
    val v = a.findViewById<View>(R.id.passimages)
    // The whole view is redrawn into a bitmap, so the pixel read is what the last gesture left on
    // screen.
    val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
    v.draw(Canvas(bitmap))
    val (x, y) = center(v, p)
    return bitmap.getPixel(x.toInt(), y.toInt())
}

/** Draws the pattern view and drags through the given points. */
private fun drawPattern(a: Activity, vararg points: Int) =
    a.findViewById<ImageLockPatternPasswordView>(R.id.passimages).drawPattern(points.joinToString(""))

/** Taps the keypad: digits, or 'd' for delete. */
private fun keys(a: Activity, digits: String) = digits.forEach {
    // Each character indexes the array by it - '0', so '0' to '9' pick the ten key ids in order.
    click(a, if (it == 'd') R.id.delete else intArrayOf(R.id.zerotext, R.id.onetext, R.id.twotext, R.id.threetext,
            R.id.fourtext, R.id.fivetext, R.id.sixtext, R.id.seventext, R.id.nighttext, R.id.ninetext)[it - '0'])
}

/**
 * The four entry marks, one selected for each digit entered so far.
 */
private fun pinDots(a: Activity) = listOf(R.id.one_password_numberimage, R.id.two_password_numberimage,
        R.id.three_password_numberimage, R.id.four_password_numberimage).map { a.findViewById<View>(it) }

/**
 * imageornumberpd = 1 opens creation in PIN mode; without the extra the screen starts on the
 * pattern.
 */
private fun pinIntent(): Intent = Intent(RuntimeEnvironment.getApplication(), CreatePassWordActivity::class.java).putExtra("imageornumberpd", 1)

/** Lays a list out and taps its row at the given adapter position. */
private fun tapRow(rv: RecyclerView, position: Int) {
    // A RecyclerView built in code has no parent to size it, so it is measured and laid out by
    // hand; a 320x2000 px area is enough to bind every row these tests tap.
    rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 320, 2000)
    rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

@RunWith(RobolectricTestRunner::class)
class PasswordJobsTest {

    @Before
    fun setUp() = resetAppState()

    @Test
    fun createPatternThenPin() {
        val a = start(CreatePassWordActivity::class.java)
        // The first drawing is taken and the screen asks for it again; drawing the same four
        // points confirms it and opens the main screen.
        drawPattern(a, 1, 2, 3, 6)
        assertEquals(str(R.string.image_argin_passowrd), status(a))
        drawPattern(a, 1, 2, 3, 6)
        assertEquals(MainActivity::class.java.name, next(a))
        // A pattern is stored as its point digits in drawing order.
        assertEquals("1236", store().imageUserPassWordData)
        assertFalse(store().isNumberPassWord)

        val b = start(CreatePassWordActivity::class.java, pinIntent())
        // Eight taps: the first four are the entry and the next four the confirmation.
        keys(b, "47014701")
        assertEquals(MainActivity::class.java.name, next(b))
        assertEquals("4701", store().numberUserPassWordData)
        assertTrue(store().isNumberPassWord)
    }

    @Test
    fun unlockWithPatternAndPin() {
        store().saveImageUserPassWordData("14789")
        val a = start(InputPassWordActivity::class.java)
        // 1478 is a prefix of the stored 14789 and still counts as wrong.
        drawPattern(a, 1, 4, 7, 8)
        assertEquals(str(R.string.password_error_argins), status(a))
        // With no questions stored, recovery only shows a toast and starts nothing.
        click(a, R.id.nopassword)
        assertEquals("no Data", ShadowToast.getTextOfLatestToast())
        assertNull(next(a))
        drawPattern(a, 1, 4, 7, 8, 9)
        assertEquals(MainActivity::class.java.name, next(a))

        store().saveNumberUserPassWordData("2580")
        store().savePassWordType(true)
        val b = start(InputPassWordActivity::class.java)
        // 2581 differs from the stored PIN only in its last digit and is rejected.
        keys(b, "2581")
        assertEquals(str(R.string.password_error_argins), status(b))
        keys(b, "2580")
        assertEquals(MainActivity::class.java.name, next(b))
        store().saveQueueOneData("q1")
        store().saveQueueTwoData("q2")
        // Once both questions are stored, forgot opens recovery.
        click(b, R.id.nopassword)
        assertEquals(InputFlogotPdActivity::class.java.name, next(b))
    }

    @Test
    fun recoveryWithAnswers() {
        // Recovery closes itself at once, with a toast, when nothing is stored.
        assertTrue(start(InputFlogotPdActivity::class.java).isFinishing)
        assertEquals("No Data", ShadowToast.getTextOfLatestToast())
        store().saveQueueOneData("q1"); store().saveQueueTwoData("q2")
        store().saveAnwerOneData("a1"); store().saveAnwerTwoData("a2")
        val a = start(InputFlogotPdActivity::class.java)
        // The screen shows the second stored question.
        assertEquals("q2", a.findViewById<TextView>(R.id.toqueuetext).text.toString())
        type(a, R.id.queuetexts, "a1")
        click(a, R.id.to_commitbtn)
        // With only one answer filled in, commit shows the empty-answer toast.
        assertEquals("Answer cannot be empty", ShadowToast.getTextOfLatestToast())
        type(a, R.id.inputtexttwo, "a1")
        click(a, R.id.to_commitbtn)
        // Both answers filled but the second one wrong starts nothing.
        assertNull(next(a))
        type(a, R.id.inputtexttwo, "a2")
        click(a, R.id.to_commitbtn)
        // Both answers right leads to creating a new password.
        assertEquals(CreatePassWordActivity::class.java.name, next(a))
    }

    @Test
    fun keypadCreateStagesAndCheckMode() {
        val a = start(CreatePassWordActivity::class.java, pinIntent())
        keys(a, "12")
        // Two digits select the first two marks.
        assertEquals(listOf(true, true, false, false), pinDots(a).map { it.isSelected })
        keys(a, "34")
        assertEquals(str(R.string.image_argin_passowrd), status(a))
        keys(a, "1235")
        // A confirmation that differs shows the mismatch text and disables the marks.
        assertEquals(str(R.string.passowrd_no_reads), status(a))
        assertFalse(pinDots(a)[0].isEnabled)
        // Both entries were cleared: these four are a new first entry, not a confirmation.
        keys(a, "9999")
        assertEquals(str(R.string.image_argin_passowrd), status(a))
        // The failed round stored nothing.
        assertEquals("", store().numberUserPassWordData)

        store().saveNumberUserPassWordData("2580")
        store().savePassWordType(true)
        val b = start(InputPassWordActivity::class.java)
        keys(b, "1111")
        assertEquals(str(R.string.password_error_argins), status(b))
        // 'd' deletes the last digit, so 259 followed by d leaves two digits marked.
        keys(b, "259d")
        assertEquals(listOf(true, true, false, false), pinDots(b).map { it.isSelected })
        keys(b, "80")
        // Entry continues from the two digits kept: 25 and then 80 make the stored 2580.
        assertEquals(MainActivity::class.java.name, next(b))
    }

    @Test
    fun numberListRowTapReportsItsPosition() {
        val taps = mutableListOf<Int>()
        val rv = RecyclerView(RuntimeEnvironment.getApplication())
        rv.layoutManager = LinearLayoutManager(rv.context)
        // Three blank entities are enough, since a tap only needs the row's position.
        rv.adapter = NumberPassWordAdapter(List(3) { NumberEntity() }, object : IRecycleItemClick {
            override fun recycleViewClickItem(position: Int) { taps.add(position) }
        })
        tapRow(rv, 2)
        assertEquals(listOf(2), taps)
    }

    @Test
    fun patternReleaseRules() {
        // The drawn colour of a rejected pattern, checked at point 2 below.
        val red = 0xfff44336.toInt()
        store().saveImageUserPassWordData("7536")
        val create = Robolectric.buildActivity(CreatePassWordActivity::class.java).setup()
        val a = create.get()
        drawPattern(a, 5)
        // A single point leaves the screen on its first prompt.
        assertEquals(str(R.string.image_passwords), status(a))
        drawPattern(a, 1, 2, 3)
        // Three points are rejected with the short-pattern text, and the drawn points take the red
        // colour.
        assertEquals(str(R.string.image_word_text), status(a))
        assertEquals(red, dot(a, 2))
        // No verification while creating: a pattern other than the stored one is taken and cleared.
        drawPattern(a, 1, 2, 3, 6)
        assertEquals(str(R.string.image_argin_passowrd), status(a))
        // The accepted first entry clears the drawing, so point 2 shows a different colour.
        assertEquals(0xffb0b0b0.toInt(), dot(a, 2))
        drawPattern(a, 1, 2, 3, 5)
        assertEquals(str(R.string.passowrd_no_reads), status(a))
        // A different confirmation fails, and the stored pattern stays 7536.
        assertEquals("7536", store().imageUserPassWordData)
        // The create screen is destroyed before the unlock screen is built.
        create.destroy()

        val b = start(InputPassWordActivity::class.java)
        drawPattern(b, 1, 2, 3, 6)
        // On unlock, a wrong pattern is also drawn in red and starts nothing.
        assertEquals(red, dot(b, 2))
        assertNull(next(b))
    }

    @Test
    fun storedPasswordFollowsType() {
        store().saveImageUserPassWordData("1236")
        store().saveNumberUserPassWordData("4701")
        // userPassWordData follows the type flag: it returns the pattern while the flag is false
        // and the PIN once it is true.
        assertEquals("1236", store().userPassWordData)
        store().savePassWordType(true)
        assertEquals("4701", store().userPassWordData)
    }

    @Test
    fun securityQuestionsFromSettings() {
        val s = start(SettingActivity::class.java)
        click(s, R.id.create_queue)
        // Builds the questions screen from the intent that settings started, as a tap would.
        val a = Robolectric.buildActivity(CreateFolgotPdActivity::class.java, shadowOf(s).nextStartedActivity).setup().get()
        // Waits until the second question list has entries before opening a picker.
        waitFor { a.towAapterList!!.isNotEmpty() }
        // Each question block opens its picker: the first takes row 1 and the second takes row 3.
        for ((layout, row) in listOf(R.id.queueone_layout to 1, R.id.queuetwo_layout to 3)) {
            val q = a.findViewById<View>(layout)
            q.findViewById<View>(R.id.right_doview).performClick()
            tapRow(q.findViewById(R.id.select_queue_recycle), row)
        }
        a.findViewById<View>(R.id.queueone_layout).findViewById<EditText>(R.id.inputtext).setText("Rex")
        click(a, R.id.bottom_btn)
        // With only the first answer filled in, saving shows a toast and stores nothing.
        assertEquals(str(R.string.input_two_answer), ShadowToast.getTextOfLatestToast())
        assertEquals("", store().queueOneData)
        a.findViewById<View>(R.id.queuetwo_layout).findViewById<EditText>(R.id.inputtext).setText("Bob")
        click(a, R.id.bottom_btn)
        // Saving stores the chosen questions' text from the arrays and both answers, then closes
        // the screen.
        assertEquals(a.resources.getStringArray(R.array.flogots_queue_one_txt)[1], store().queueOneData)
        assertEquals(a.resources.getStringArray(R.array.flogot_queue_two_txt)[3], store().queueTwoData)
        assertEquals("Rex", store().answerOneData)
        assertEquals("Bob", store().answerTwoData)
        assertTrue(a.isFinishing)
    }

    @Test
    fun settingsSwitchTypeAndShare() {
        store().saveImageUserPassWordData("1236")
        val s = start(SettingActivity::class.java)
        // With only a pattern stored, rightviews opens creation in PIN mode and leaves the type
        // unchanged.
        click(s, R.id.rightviews)
        var opened = shadowOf(s).nextStartedActivity
        assertEquals(CreatePassWordActivity::class.java.name, opened.component!!.className)
        assertEquals(1, opened.getIntExtra("imageornumberpd", -1))
        assertFalse(store().isNumberPassWord)

        store().saveNumberUserPassWordData("4701")
        // With a PIN stored, toptextview switches to it, selects numberkey and shows a toast.
        click(s, R.id.toptextview)
        assertTrue(store().isNumberPassWord)
        assertTrue(s.findViewById<View>(R.id.numberkey).isSelected)
        assertEquals(str(R.string.isnumberpd), ShadowToast.getTextOfLatestToast())

        store().saveImageUserPassWordData("")
        // With the pattern cleared, rightviews opens pattern creation instead, and the type stays
        // PIN.
        click(s, R.id.rightviews)
        opened = shadowOf(s).nextStartedActivity
        assertEquals(0, opened.getIntExtra("imageornumberpd", -1))
        assertTrue(store().isNumberPassWord)

        // Share opens a chooser that wraps an ACTION_SEND whose text ends with this app's id.
        click(s, R.id.sheartxt)
        val chooser = shadowOf(s).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=belnotix.funs.privmes"))
    }

    @Test
    fun stylesAndBackgroundReachLockScreen() {
        val p = start(PatternActivity::class.java)
        // The style lists load off the main thread, with 8 left items and 24 right items when
        // done.
        waitFor { p.leftAppItemList.size == 8 && p.rightAppItemList.size == 24 }
        // The pages are told apart by the adapter they hold, not by their index.
        val pages = (0 until p.viewPager.childCount).map { p.viewPager.getChildAt(it).findViewById<RecyclerView>(R.id.pager_recycleview) }
        tapRow(pages.first { it.adapter === p.mLeftAdapter }, 2)
        // A left row is applied at once: row 2 stores type 1.
        assertEquals(1, store().selectNumberOrImageType)
        click(p, R.id.imagetext)
        // A right row opens a preview instead of applying the choice; setview in the preview
        // stores the row, 4, as the background id.
        tapRow(pages.first { it.adapter === p.rightAdapter }, 4)
        val preview = shadowOf(p).nextStartedActivity
        assertEquals(PatternPreviewActivity::class.java.name, preview.component!!.className)
        val pv = Robolectric.buildActivity(PatternPreviewActivity::class.java, preview).setup().get()
        assertEquals(View.VISIBLE, pv.findViewById<View>(R.id.numberlayout).visibility)
        click(pv, R.id.setview)
        assertEquals(4, store().pattentResouceBgId)
        assertTrue(pv.isFinishing)

        store().saveNumberUserPassWordData("2580")
        store().savePassWordType(true)
        val lock = start(InputPassWordActivity::class.java)
        // The stored choices reach the unlock screen: background 4 draws patten_image5, and type 1
        // draws number_two_key_bg on the keys.
        assertEquals(R.drawable.patten_image5, shadowOf(lock.findViewById<View>(R.id.inputrootview).background).createdFromResId)
        assertEquals(R.drawable.number_two_key_bg, shadowOf(lock.findViewById<View>(R.id.onetext).background).createdFromResId)
    }
}
