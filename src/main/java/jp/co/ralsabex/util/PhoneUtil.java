package jp.co.ralsabex.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

/**
 * Androidメソッド
 */
public class PhoneUtil {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /*
     * SharedPreferencesのデータを取得
     * @param context   呼び出し元のコンテキスト
     * @param key       プリファレンスに保存したキー
     * @param defValue  データの取得に失敗した場合の値
     * @return          プリファレンスに保存した値、未保存の場合defValue
     */
    public static String getPref(Context context,String key,String defValue){
        // Every key lives in the single private file named PREFS_NAME.
        SharedPreferences objData = context.getSharedPreferences(Constants.PREFS_NAME,Context.MODE_PRIVATE);
        String strResult = objData.getString(key, defValue);
        return(strResult);
    }

    /*
     * SharedPreferencesのデータを設定
     * @param context   呼び出し元のコンテキスト
     * @param key       プリファレンスに保存したキー
     * @param value     保存する値
     */
    public static void setPref(Context context,String key,String value){
        SharedPreferences objData = context.getSharedPreferences(Constants.PREFS_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor objEditor = objData.edit();
        objEditor.putString(key, value);
        // commit() writes synchronously and blocks the calling thread until the write is done.
        objEditor.commit();
    }
    
    /**
    * 端末の横幅を返却します.
    * @param objActivity 端末サイズ指定を行うアクティビティ
    * @return 横幅
    */
    public static int getDisplayWidth(Activity objActivity) {
       // Returns the raw width of the default display, not the size of the activity's own window.
       WindowManager wm = objActivity.getWindowManager();
       Display disp = wm.getDefaultDisplay();
       return disp.getWidth();
    }

    /**
    * 端末の高さを返却します.
    * @param objActivity 端末サイズ指定を行うアクティビティ
    * @return 高さ
    */
    public static int getDisplayHeight(Activity objActivity) {
       // Same as getDisplayWidth, but for height. Either value may be reduced by system
       // decorations.
       WindowManager wm = objActivity.getWindowManager();
       Display disp = wm.getDefaultDisplay();
       return disp.getHeight();
    }
}
