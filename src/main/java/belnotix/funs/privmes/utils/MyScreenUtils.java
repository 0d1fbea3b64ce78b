/*
 * Static screen helpers. One makes an activity full screen with no title bar. The other two read
 * the default display's width and height in pixels through the application's WindowManager.
 */
package belnotix.funs.privmes.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class MyScreenUtils {

    // 全屏activity
    public static void hidWidowForActivity(Activity activity) {
        if (activity == null){
            return;
        }
        // requestWindowFeature must be called before the activity sets its content view; after
        // that Android throws an exception.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = activity.getWindow();
        if(window!=null){
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Reads the metrics again on every call, so the result follows rotation. The value is in
     * pixels, not dp.
     */
    public static int screenWidthSize() {
        WindowManager wm = (WindowManager) MainContextKt.getMyapplications().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Same lookup as screenWidthSize, but it returns the height in pixels.
     */
    public static int screenHeightSize() {
        WindowManager wm = (WindowManager) MainContextKt.getMyapplications().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
