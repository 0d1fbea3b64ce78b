/*
 * Keeps the app lock's settings in the preferences file "applock_shear_data": which password kind
 * is active, the number and pattern password strings, two security questions with their answers,
 * the pattern background resources, the last locked package opened and a stored time. One lazily
 * made instance serves all callers and reads the application object from MainContextKt when it is
 * first built. Most setters save with apply. savePassWordType uses commit instead and reports
 * whether the write succeeded. getUserPassWordData reads the password type flag to choose which of
 * the two stored passwords to return.
 */
package belnotix.funs.privmes.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

import belnotix.funs.privmes.patternview.PatternResourceDataKt;

/**
 * @Description AppShearData 数据储存
 */
public class AppShearData {

    /**
     * These strings are the stored keys, so changing one makes values saved under the old key
     * unreadable.
     */
    private final String SAVEONEDATA = "saveoneData";
    private final String USERPASSWORDDATA = "userPassWorddatas";
    private final String NUMBERUSRPASSOWRD = "numberpassword";
    private final String PASSWORDTYPE = "passWordType";
    private final String APPTIMEKEY = "app_show_time_key";
    private final String LASTOPENLOCKAPP = "last_open_lock_app";
    private final String ONEQUEUE = "one_queue";
    private final String TWOQUEUE = "two_queue";
    private final String ONEANSWER = "one_answer";
    private final String TWOANSWER = "two_answer";
    private final String PATTENTRESOURCETYPE = "pattent_resource_id";
    private final String IMAGERESOURSELECTTYPE = "image_resource_select";
    private SharedPreferences sharedPreferences;
    private static AppShearData mAppShearData = null;

    private AppShearData() {
        if (sharedPreferences == null) {
            // Throws NullPointerException if the application object is not yet set, so the first
            // getAppShearData call must come after it is.
            Application application = Objects.requireNonNull(MainContextKt.getMyapplications());
            sharedPreferences = application.getSharedPreferences("applock_shear_data", Context.MODE_APPEND);
        }
    }

    public static AppShearData getAppShearData() {
        if (mAppShearData == null) {
            mAppShearData = new AppShearData();
        }
        return mAppShearData;
    }

    //===========数字或图片背景类型===============
    public int getSelectNumberOrImageType() {
        // Defaults to the first image pattern type when no background type has been saved yet.
        return sharedPreferences.getInt(IMAGERESOURSELECTTYPE, PatternResourceDataKt.imagepatternOneType);
    }

    public void saveNumberOrImaegTypeBg(int resource) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(IMAGERESOURSELECTTYPE, resource);
        editor.apply();
    }

    //===================密码选择类型的==============
    public boolean isNumberPassWord() {
        // false, the default, means the pattern password is used until a type has been saved.
        return sharedPreferences.getBoolean(PASSWORDTYPE, false);
    }

    /**
     * commit writes synchronously and returns false if the write fails. The other setters use
     * apply, which returns at once and writes in the background.
     */
    public boolean savePassWordType(boolean b) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PASSWORDTYPE, b);
        return editor.commit();
    }

    //======================图片密码中点阵=====================
    public int getPattentResouceBgId() {
        // -1 is returned when no pattern background resource has been saved.
        return sharedPreferences.getInt(PATTENTRESOURCETYPE, -1);
    }

    public void saveResourceBgId(int resource) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PATTENTRESOURCETYPE, resource);
        editor.apply();
    }

    //======================密码提问内容==============
    public String getQueueOneData() {
        // Each question and answer getter returns "" when nothing has been saved under its key.
        return sharedPreferences.getString(ONEQUEUE, "");
    }

    public String getQueueTwoData() {
        return sharedPreferences.getString(TWOQUEUE, "");
    }

    public String getAnswerOneData() {
        return sharedPreferences.getString(ONEANSWER, "");
    }

    public String getAnswerTwoData() {
        return sharedPreferences.getString(TWOANSWER, "");
    }

    public void saveQueueOneData(String queueOne) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ONEQUEUE, queueOne);
        editor.apply();
    }

    public void saveQueueTwoData(String queueTwo) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TWOQUEUE, queueTwo);
        editor.apply();
    }

    public void saveAnwerOneData(String anwerone) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ONEANSWER, anwerone);
        editor.apply();
    }

    public void saveAnwerTwoData(String answertwo) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TWOANSWER, answertwo);
        editor.apply();
    }

    public String getLastAppApckageName() {
        // "" means no locked app has been recorded yet.
        return sharedPreferences.getString(LASTOPENLOCKAPP, "");
    }

    public void saveLastAppPackageNames(String packagename) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LASTOPENLOCKAPP, packagename);
        editor.apply();
    }

    public long getOpenAppShowTime() {
        // 0 when no time has been saved.
        return sharedPreferences.getLong(APPTIMEKEY, 0L);
    }

    public void saveAppOpenTime(long time) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(APPTIMEKEY, time);
        editor.apply();
    }

    /**
     * For example, with the type flag true it returns the string under "numberpassword", otherwise
     * the one under "userPassWorddatas". Both passwords stay stored, so switching type does not
     * clear the other.
     */
    public String getUserPassWordData() {
        if (isNumberPassWord()) {
            return getNumberUserPassWordData();
        } else {
            return getImageUserPassWordData();
        }
    }

    public String getNumberUserPassWordData() {
        return sharedPreferences.getString(NUMBERUSRPASSOWRD, "");
    }

    public void saveNumberUserPassWordData(String data) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(NUMBERUSRPASSOWRD, data);
        editor.apply();
    }

    public String getImageUserPassWordData() {
        return sharedPreferences.getString(USERPASSWORDDATA, "");
    }

    public void saveImageUserPassWordData(String data) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USERPASSWORDDATA, data);
        editor.apply();
    }

    public String getSaveData() {
        return sharedPreferences.getString(SAVEONEDATA, "");
    }

    public void saveOneData(String data) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SAVEONEDATA, data);
        editor.apply();
    }
}
