/*
 * Keeps the back and forward URL history for the private web view as two stacks, with the newest
 * entry at the end of each list. Reading the top of one stack moves that URL onto the other, which
 * is how back and forward navigation step between them. One shared instance holds both lists, so
 * all screens see the same history until removeAllUrl clears it.
 */
package belnotix.funs.privmes.privatewebviews;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class WebViewUrlData {

    private static WebViewUrlData mWebViewUrlData;
    private final List<String> leftSaveUrlList = new ArrayList<>();
    private final List<String> rightSaveUrlList = new ArrayList<>();

    private WebViewUrlData() {
    }

    public static WebViewUrlData getWebViewUrlData() {
        if (mWebViewUrlData == null) {
            mWebViewUrlData = new WebViewUrlData();
        }
        return mWebViewUrlData;
    }

    /**
     * Empty or null URLs are ignored, which also means an empty result from the getters is never
     * pushed.
     */
    public void addWebDataForUrl(String urlName, boolean left) {
        if (TextUtils.isEmpty(urlName)) {
            return;
        }
        if (left) {
            leftSaveUrlList.add(urlName);
        } else {
            rightSaveUrlList.add(urlName);
        }
    }

    public void removeAllUrl() {
        leftSaveUrlList.clear();
        rightSaveUrlList.clear();
    }

    public void removeWebDataForUrl(String urlName, boolean left) {
        if (TextUtils.isEmpty(urlName)) {
            return;
        }
        if (left) {
            // List.remove(Object) drops only the first equal entry, so a URL visited twice still
            // stays once.
            leftSaveUrlList.remove(urlName);
        } else {
            rightSaveUrlList.remove(urlName);
        }
    }

    public boolean leftHisData() {
        return leftSaveUrlList.size() > 0;
    }

    public boolean rightHisData() {
        return rightSaveUrlList.size() > 0;
    }

    /**
     * Pops the newest left entry and pushes it on the right. For example, left [a, b] and right []
     * give "b", then left [a] and right [b]. Returns "" when the left list is empty.
     */
    public String getLeftSaveWebUrl() {
        String url = "";
        int size = leftSaveUrlList.size();
        if (size > 0 ) {
            url = leftSaveUrlList.get(size - 1);
            addWebDataForUrl(url, false);
            // Removal is by index, so the entry taken is the top one even if the same URL appears
            // earlier.
            leftSaveUrlList.remove(size - 1);
        }
        return url;
    }

    /**
     * Mirror of getLeftSaveWebUrl. With left [a] and right [b], it returns "b" and leaves left [a,
     * b] and right [].
     */
    public String getRightSaveWebUrl() {
        String url = "";
        int size = rightSaveUrlList.size();
        if (size > 0) {
            url = rightSaveUrlList.get(size - 1);
            addWebDataForUrl(url, true);
            rightSaveUrlList.remove(size - 1);
        }
        return url;
    }

}
