/*
 * Holds one item's bitmap, its kind code, and its position on screen.
 */
package jp.co.ralsabex.beans;

import android.graphics.Bitmap;

public class ItemBean {

    /** アイテム画像 */
    public Bitmap bitmap;
    /** アイテム種類 */
    public String code;
    /** アイテムX座標 */
    public float x;
    /** アイテムY座標 */
    public float y;

}
