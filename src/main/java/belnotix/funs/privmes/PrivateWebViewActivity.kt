/*
 * Runs an in-app browser: a WebView under a grid of preset sites, with an address box, left and
 * right arrows driven by the shared WebViewUrlData history, a bookmark button backed by a database
 * table, and a home button that brings back the grid. onCreate wires the views, opens any URL
 * passed in the intent, and builds the grid entries on a worker thread before posting them to the
 * adapter. Typed text, grid taps and both arrows all go through goWebData, which converts the
 * input, loads it only if it is a network URL, and refreshes the bookmark icon. Links followed
 * inside a page go through MyWebViewClient, which also pushes them onto the left history.
 */
package belnotix.funs.privmes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.lang.ref.WeakReference
import java.util.concurrent.Executors

import belnotix.funs.privmes.dbmanager.MyDataBaseMessage
import belnotix.funs.privmes.interfaces.IRecycleItemClick
import belnotix.funs.privmes.privatewebviews.LoadingWebView
import belnotix.funs.privmes.privatewebviews.WebDefEntity
import belnotix.funs.privmes.privatewebviews.WebDefRecycleAdapter
import belnotix.funs.privmes.privatewebviews.WebMakeEntity
import belnotix.funs.privmes.privatewebviews.WebViewUrlData
import belnotix.funs.privmes.privatewebviews.converKeywordLoadOrSearch
import belnotix.funs.privmes.privatewebviews.recycleItemTitle
import belnotix.funs.privmes.utils.serviceIsRuning
import belnotix.funs.privmes.utils.MyScreenUtils

class PrivateWebViewActivity : Activity() ,View.OnClickListener, IRecycleItemClick {
	private lateinit var mWebView: LoadingWebView
	private lateinit var backLeftImage: ImageView
	private lateinit var backRightImage: ImageView
	private lateinit var collectionImage: ImageView
	private lateinit var titleView: View
	private lateinit var inputEdit: EditText
	private lateinit var mWebMakeEntity: WebMakeEntity
	/**
	 * Created on the first bookmark-list tap and reused for every later tap.
	 */
	private  var mMakeIntent:Intent?=null
	/**
	 * Holds this activity; it is used as the Context for toasts, intents and the grid's layout
	 * manager.
	 */
	private lateinit var weakReference:WeakReference<Activity>
	lateinit var mRecycleView: RecyclerView
	lateinit var mAdapterListData: MutableList<WebDefEntity>
	/**
	 * True when the current URL was found in the bookmark table. It is set by setCollectionState
	 * and after a successful insert, and it is checked before inserting again.
	 */
	var isCollectionEd = false
	/**
	 * This is both the grid's column count and the span a title row takes, so each title fills a
	 * whole row and sites sit four to a row.
	 */
	private val RECYCLEITEM = 4
	lateinit var mRecycleAdapter: WebDefRecycleAdapter
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
	   weakReference = WeakReference(this)
		MyScreenUtils.hidWidowForActivity(weakReference.get())
		setContentView(R.layout.activity_privateweb)
		mWebView = findViewById(R.id.private_webview)
		titleView = findViewById(R.id.titleview)
		backLeftImage = findViewById(R.id.leftbackicon)
		backLeftImage.setOnClickListener(this)
		backRightImage = findViewById(R.id.rightbackicon)
		backRightImage.setOnClickListener(this)
		collectionImage = findViewById(R.id.collectonicon)
		collectionImage.setOnClickListener(this)
		mRecycleView = findViewById(R.id.webcontent_def_recycleview)
		findViewById<View>(R.id.bookmakeicon).setOnClickListener(this)
		findViewById<View>(R.id.homeicon).setOnClickListener(this)
		// AppLockService is started only when serviceIsRuning() returns false.
		if (!serviceIsRuning()) {
			startService(Intent(weakReference.get(), AppLockService::class.java))
		}
		inputEdit = findViewById(R.id.edittext)
		findViewById<View>(R.id.web_back).setOnClickListener(this)
		findViewById<View>(R.id.searchbtn).setOnClickListener(this)
		mWebView.webViewClient = MyWebViewClient()
		// Both arrows start disabled; after this they are enabled only from the history's
		// leftHisData and rightHisData results, or reset by the home button.
		backLeftImage.isEnabled = false
		backRightImage.isEnabled = false
		mWebMakeEntity = WebMakeEntity()
		val showUrl = intent.getStringExtra("make_url")
		// A URL passed in as "make_url" is opened at once over the hidden site grid, its bookmark
		// state is shown, and it is recorded as the first entry of the left history.
		if (!TextUtils.isEmpty(showUrl)) {
			mRecycleView.visibility = View.GONE
			mWebView.loadUrl(showUrl!!)
			setCollectionState(showUrl)
			addOrRemoveBackData(showUrl, true, true)
		}
		inputEdit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
			override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
				// Accepts either the IME send action or a key event carrying Enter; event is null
				// for plain soft-keyboard actions. Passing "" makes goWebData read the address
				// from inputEdit.
				return if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
					//隐藏键盘
					goWebData("")
					true
				} else {
					false
				}
			}
		})
		val gridLayoutManager = GridLayoutManager(weakReference.get(), RECYCLEITEM)
		mRecycleView.layoutManager = gridLayoutManager
		mAdapterListData = ArrayList()
		mRecycleAdapter = WebDefRecycleAdapter(mAdapterListData, this)
		mRecycleView.adapter = mRecycleAdapter
		//原理，WebDefEntity的itemtype 和 spansize 绑定
		gridLayoutManager.spanSizeLookup = SpanSizeLop()
		// Builds the default site grid off the main thread and posts the finished list back; the
		// adapter list is only touched inside runOnUiThread, so the adapter never sees a
		// half-built list. The pool is shut down once the work is queued, so its thread ends when
		// the work is done.
		val loadPool = Executors.newFixedThreadPool(3)
		loadPool.execute(Runnable {
			// Each of the four sections adds one title entry, then one entry per string in its
			// web_text array. The icon and URL arrays are read with the same index, so each must
			// be at least as long as the name array: 4, 4, 4 and 2 icons here. For example, a
			// section with four names adds five entries, the title plus four sites.
			val urlData: MutableList<WebDefEntity> = ArrayList()
			var recycleItemEntity = WebDefEntity()
			var itemEntity: WebDefEntity
			val title = resources.getString(R.string.social_media)
			var webTextName = resources.getStringArray(R.array.social_web_text)
			var stringArray = resources.getStringArray(R.array.social_array)
			var drawableId =
				arrayOf(R.mipmap.facebook, R.mipmap.messageicon, R.mipmap.twittericon, R.mipmap.unnamed)
			// Setting recycleItemType to recycleItemTitle marks this entry as a header, and
			// SpanSizeLop gives it the full row. Site entries keep the default type and take one
			// span each.
			recycleItemEntity.recycleItemType = recycleItemTitle
			recycleItemEntity.titleName = title
			urlData.add(recycleItemEntity)
			var i = 0
			while (i < webTextName.size) {
				itemEntity = WebDefEntity()
				itemEntity.urlIcon = drawableId[i]
				itemEntity.urlName = stringArray[i]
				itemEntity.webTextName = webTextName[i]
				urlData.add(itemEntity)
				i++
			}
			val enterTitle = resources.getString(R.string.news_enter)
			webTextName = resources.getStringArray(R.array.news_web_text)
			stringArray = resources.getStringArray(R.array.news_enter_array)
			drawableId = arrayOf(R.mipmap.ytbicons, R.mipmap.webdeficon, R.mipmap.webdeficon,
				R.mipmap.vimeo)
			recycleItemEntity = WebDefEntity()
			recycleItemEntity.recycleItemType = recycleItemTitle
			recycleItemEntity.titleName = enterTitle
			urlData.add(recycleItemEntity)
			i = 0
			while (i < webTextName.size) {
				itemEntity = WebDefEntity()
				itemEntity.urlIcon = drawableId[i]
				itemEntity.urlName = stringArray[i]
				itemEntity.webTextName = webTextName[i]
				urlData.add(itemEntity)
				i++
			}
			val shoppintTitle = resources.getString(R.string.shopping_text)
			webTextName = resources.getStringArray(R.array.shopping_web_text)
			stringArray = resources.getStringArray(R.array.shopping_array)
			drawableId = arrayOf(R.mipmap.amazon, R.mipmap.allexpress, R.mipmap.walmart,
				R.mipmap.wish)
			recycleItemEntity = WebDefEntity()
			recycleItemEntity.recycleItemType = recycleItemTitle
			recycleItemEntity.titleName = shoppintTitle
			urlData.add(recycleItemEntity)
			i = 0
			while (i < webTextName.size) {
				itemEntity = WebDefEntity()
				itemEntity.urlIcon = drawableId[i]
				itemEntity.urlName = stringArray[i]
				itemEntity.webTextName = webTextName[i]
				urlData.add(itemEntity)
				i++
			}
			val searchAbout = resources.getString(R.string.search_about)
			webTextName = resources.getStringArray(R.array.search_web_text)
			stringArray = resources.getStringArray(R.array.search_array)
			drawableId = arrayOf(R.mipmap.googleicons, R.mipmap.yahoo)
			recycleItemEntity = WebDefEntity()
			recycleItemEntity.recycleItemType = recycleItemTitle
			recycleItemEntity.titleName = searchAbout
			urlData.add(recycleItemEntity)
			i = 0
			while (i < webTextName.size) {
				itemEntity = WebDefEntity()
				itemEntity.urlIcon = drawableId[i]
				itemEntity.urlName = stringArray[i]
				itemEntity.webTextName = webTextName[i]
				urlData.add(itemEntity)
				i++
			}
			runOnUiThread(Runnable {
				// The grid's visibility is left to what is on screen. Clears before adding so a
				// repeated post cannot leave duplicate rows in the shared list.
				mAdapterListData.clear()
				mAdapterListData.addAll(urlData)
				mRecycleAdapter.notifyDataSetChanged()
			})
		})
		loadPool.shutdown()
	}

	/**
	 * Adds or removes showUrl on the left history (isLeft true) or the right history, then sets
	 * each arrow from whether that side still has entries. An empty URL returns early and leaves
	 * both the history and the arrows untouched.
	 */
	private fun addOrRemoveBackData(showUrl: String, isLeft: Boolean, isAdd: Boolean) {
		if (TextUtils.isEmpty(showUrl)) {
			return
		}
		if (isAdd) {
			WebViewUrlData.getWebViewUrlData().addWebDataForUrl(showUrl, isLeft)
		} else {
			WebViewUrlData.getWebViewUrlData().removeWebDataForUrl(showUrl, isLeft)
		}
		backLeftImage.isEnabled = WebViewUrlData.getWebViewUrlData().leftHisData()
		backRightImage.isEnabled = WebViewUrlData.getWebViewUrlData().rightHisData()
	}

	/**
	 * The grid is hidden before the input is checked, so it disappears even when the address turns
	 * out to be empty. An empty argument means the text in the address box is used; if that is
	 * empty too, a toast is shown and nothing loads. The converted text is loaded only when
	 * URLUtil reports both an http/https URL and a valid one. The keyboard is hidden and the
	 * bookmark icon is refreshed from the converted string either way. This method does not add
	 * anything to the arrow history.
	 */
	private fun goWebData(showUrl: String) {
		var hisUrl = showUrl
		mRecycleView.visibility = View.GONE
		if (TextUtils.isEmpty(hisUrl)) {
			hisUrl = inputEdit.text.toString()
		}
		if (TextUtils.isEmpty(hisUrl)) {
			Toast.makeText(weakReference.get(), "Please enter the address", Toast.LENGTH_SHORT).show()
			return
		}
		hisUrl = converKeywordLoadOrSearch(hisUrl)
		if (URLUtil.isNetworkUrl(hisUrl) && URLUtil.isValidUrl(hisUrl)) {
			mWebView.loadUrl(hisUrl)
		} else {
			Toast.makeText(weakReference.get(), "Invalid address", Toast.LENGTH_SHORT).show()
		}
		hideKeyboard(inputEdit)
		setCollectionState(hisUrl)
	}

	private fun setCollectionState(url: String) {
		// If the lookup finds the url in the bookmark table, the icon switches to the filled
		// collectioned image; otherwise it shows the empty one.
		isCollectionEd = MyDataBaseMessage.getInstance().webMakeTable.getOneWebMakeData(url)
		if (isCollectionEd) {
			collectionImage.setImageResource(R.mipmap.collectioned)
		} else {
			collectionImage.setImageResource(R.mipmap.collectionicon)
		}
	}

	override fun onClick(v: View) {
		when (v.id) {
			R.id.bookmakeicon -> {
				if(mMakeIntent==null) {
					mMakeIntent =
						Intent(weakReference.get(), BookMakActivity::class.java)
				}
				startActivity(mMakeIntent)
			}
			R.id.web_back -> finish()
			R.id.searchbtn -> goWebData("")
			R.id.leftbackicon -> {
				// Going back moves the URL from the left history to the right history (the getter
				// makes the move), so the forward button can return to it; then the arrows'
				// enabled state is refreshed.
				val url = WebViewUrlData.getWebViewUrlData().leftSaveWebUrl
				backLeftImage.isEnabled = WebViewUrlData.getWebViewUrlData().leftHisData()
				backRightImage.isEnabled = WebViewUrlData.getWebViewUrlData().rightHisData()
				goWebData(url)
			}
			R.id.rightbackicon -> {
				// This mirrors the left arrow: it takes a URL from the right side of the history,
				// refreshes both arrows, and loads that URL through goWebData.
				val showUrl = WebViewUrlData.getWebViewUrlData().rightSaveWebUrl
				backLeftImage.isEnabled = WebViewUrlData.getWebViewUrlData().leftHisData()
				backRightImage.isEnabled = WebViewUrlData.getWebViewUrlData().rightHisData()
				goWebData(showUrl)
			}
			R.id.collectonicon -> {
				// A page already bookmarked is not inserted again; the flag is reset each time
				// a new address is loaded.
				if (isCollectionEd) {
					return
				}
				// The saved URL is the WebView's current page, which may differ from the text in
				// the address box. When nothing has loaded yet the URL is null or empty, and
				// nothing is saved. The same mWebMakeEntity object is reused for every insert;
				// only its webUrl is overwritten.
				mWebMakeEntity.webUrl = mWebView.url
				if (!TextUtils.isEmpty(mWebMakeEntity.webUrl)) {
					val webMakeTable =
						MyDataBaseMessage.getInstance().webMakeTable
					webMakeTable.insertOneWebMakeData(mWebMakeEntity)
					collectionImage.setImageResource(R.mipmap.collectioned)
					isCollectionEd = true
				}
			}
			R.id.homeicon -> {
				// Home shows the grid, clears the address box and empties the whole history, so
				// both arrows are disabled directly without asking the history. The WebView's page
				// is not cleared.
				mRecycleView.visibility = View.VISIBLE
				inputEdit.setText("")
				WebViewUrlData.getWebViewUrlData().removeAllUrl()
				backLeftImage.isEnabled = false
				backRightImage.isEnabled = false
			}
		}
	}

	/**
	 * The back key moves through the WebView's own page history and consumes the event when that
	 * history has a page to go back to. Otherwise the default handling applies. This is separate
	 * from the arrow history kept in WebViewUrlData.
	 */
	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (mWebView.canGoBack()) {
				mWebView.goBack() //返回上一页面
				return true
			}
		}
		return super.onKeyDown(keyCode, event)
	}

	private fun hideKeyboard(view: View) {
		// The keyboard is hidden through the window token of the given view; the flag value 0
		// passes no extra options.
		val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		imm.hideSoftInputFromWindow(view.windowToken, 0)
	}

	/**
	 * position indexes the same list the adapter shows. The site's urlName goes into the address
	 * box with the cursor placed at its end, and is then loaded like typed text.
	 */
	override fun recycleViewClickItem(position: Int) {
		val urlName = mAdapterListData[position].urlName
		inputEdit.setText(urlName)
		inputEdit.setSelection(urlName!!.length)
		goWebData(urlName)
	}

	private inner class MyWebViewClient : WebViewClient() {
		/**
		 * A non-empty link is loaded in this same WebView, and returning true stops the WebView
		 * from handling it itself. The address box then shows the URL, the bookmark icon is
		 * refreshed, and the URL is pushed onto the left history so the left arrow can come back
		 * to it. An empty URL returns false and leaves loading to the WebView.
		 */
		override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
			if (TextUtils.isEmpty(url)) {
				return false
			}
			view.loadUrl(url)
			inputEdit.setText(url)
			setCollectionState(url!!)
			addOrRemoveBackData(url, true, true)
			return true
		}
	}

	/**
	 * super is not called here, so back only goes back through the page history. With no earlier
	 * page the press does nothing and the activity stays open; web_back is the button that
	 * finishes it.
	 */
	override fun onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack() //返回上一页面
		}
	}

	override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// onKeyDown has already gone back for this press, so the key up goes back no further.
			if (mWebView.canGoBack()) {
				return true
			}
		}
		return super.onKeyUp(keyCode, event)
	}

	inner class SpanSizeLop : GridLayoutManager.SpanSizeLookup() {
		/**
		 * For example, with four social sites, position 0 is the social title and spans all 4
		 * columns, while positions 1 to 4 take one column each. The lookup reads the same list the
		 * adapter binds.
		 */
		override fun getSpanSize(position: Int): Int {
			return if (recycleItemTitle == mAdapterListData[position].recycleItemType) {
				RECYCLEITEM
			} else {
				1
			}
		}
	}

}
