/*
 * Scales a bitmap to a target size, either stretching each axis separately or keeping the aspect
 * ratio so the result fits inside the target. Both methods recycle the bitmap passed in, so
 * callers must use only the returned bitmap afterwards.
 */
package jp.co.ralsabex.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtil {
    /**
    * 画像を指定したサイズに変更する
    *
    * @param bitmap 変更したい画像
    * @param newWidth 横の長さ
    * @param newHeight 縦の長さ
    * @return bitmap
    */
    public static Bitmap resize(Bitmap bitmap, float newWidth, float newHeight) {
        // 画像サイズを変更
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // Each axis gets its own ratio: 50x20 scaled to 100x10 gives 2.0 and 0.5, so the aspect
        // ratio may change.
        float widthScale = newWidth / width;
        float heightScale = newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(widthScale, heightScale);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int)width, (int)height, matrix, false);
        // 同じ大きさでは元の画像そのものが返るため、解放する前に複製する
        if (newBitmap == bitmap) newBitmap = bitmap.copy(bitmap.getConfig(), false);
        bitmap.recycle();
        return newBitmap;
    }

    /**
     * 画像を指定したサイズに収まるように変更する(縦横比一定)
     *
     * @param bitmap 変更したい画像
     * @param newWidth 横の長さ
     * @param newHeight 縦の長さ
     * @return bitmap
     */
    public static Bitmap resizeRate(Bitmap bitmap, float newWidth, float newHeight) {
        // 画像サイズを変更
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float widthRate = newWidth / width;
        float heightRate = newHeight / height;
        //一定率で変更
        if (widthRate > heightRate) {
            matrix.postScale(heightRate, heightRate);
            } else {
            matrix.postScale(widthRate, widthRate);
        }
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int)width, (int)height, matrix, false);
        // 同じ大きさでは元の画像そのものが返るため、解放する前に複製する
        if (newBitmap == bitmap) newBitmap = bitmap.copy(bitmap.getConfig(), false);
        bitmap.recycle();
        return newBitmap;
    }
}
