/*
 * Holds one ball's bitmap, its position, and how far it moves on each axis per step.
 */
package jp.co.ralsabex.beans;

import android.graphics.Bitmap;

public class BallBean {
    /** ボール画像 */
    public Bitmap ballImg;
    /** ボール座標x */
    public float ballX;
    /** ボール座標y */
    public float ballY;
    /** ボール移動量x */
    public float ballVX;
    /** ボール移動量y */
    public float ballVY;
}
