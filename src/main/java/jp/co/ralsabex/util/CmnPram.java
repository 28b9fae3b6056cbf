/*
 * Keeps game-wide state in static fields that any code can read or change: screen and sprite
 * sizes, the chosen stage, per-turn item effect flags, the BGM player and the sound setting.
 * initGameFlg puts the item effect flags, the ball count and Constants.BALL_ROOP back to their
 * start values, so it belongs before each new game or turn. bgmStart and bgmStop act on the shared
 * MediaPlayer only when soundFl holds the ON code, and both do nothing until other code assigns
 * bgm.
 */
package jp.co.ralsabex.util;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 共通変数
 */
public class CmnPram {
    /** 選択中のステージ */
    public static Constants.Stage stage;
    /** プレイエリアx */
    public static int play_width;
    /** プレイエリアy */
    public static int play_height;
    /** プレイエリアの空き部分 */
    public static int footer_height;
    /** 画面サイズ比(X軸) **/
    public static float metrics_w;
    /** 画面サイズ比(Y軸) **/
    public static float metrics_h;
    /** ボールの大きさ */
    public static int ball_size;
    /** バーの横幅 */
    public static int bar_width;
    /** バーの縦幅 */
    public static int bar_height;
    /** 背景画像ブロック横幅 */
    public static float block_width;
    /** 背景画像ブロック縦幅 */
    public static float block_height;
    /** LIFE横幅 */
    public static int life_width;
    /** アイテム横幅 */
    public static int item_width;
    /** アイテム縦幅 */
    public static int item_height;
    /** Pram:拡大アイテム獲得中ターンある */
    public static boolean isWide;
    /** Pram:縮小アイテム獲得中ターンある */
    public static boolean isShrink;
    /** Pram:加速アイテム獲得中ターンある */
    public static boolean isFast;
    /** Pram:減速アイテム獲得中ターンある */
    public static boolean isSlow;
    /** Pram:ボール数 */
    public static int ballCnt;
    /** Pram:点滅アイテム獲得中ターンある */
    public static boolean isFlashing;
    /** Pram:能力アイテム獲得中ターンある(1ターンにつき1つのみ獲得可能) */
    public static boolean isFlashable;
    /** Pram:透過アイテム獲得中ターンある */
    public static boolean isPass;
    /** Pram:透過アイテム獲得中ターン経過 */
    public static int isPassCnt;
    /** Pram:盾アイテム所持中 */
    public static boolean isShierd;
    /** BGM再生用メディアプレイヤー */
    public static MediaPlayer bgm;
    /** 効果音フラグ **/
    public static String soundFl = Constants.SoundFlg.ON.code;
    /** 効果音初期フラグ **/
    public static String initSoundFl = Constants.SoundFlg.ON.code;
    /**
     * ゲーム関連のフラグを初期化
     */
    public static void initGameFlg() {
        isWide = false;
        isShrink = false;
        isFast = false;
        isSlow = false;
        ballCnt = 1;
        isFlashing = false;
        isPass = false;
        isPassCnt = 0;
        isShierd = false;
        // Sets the shared speed rate to NORMAL (2), not back to the 0 that Constants gives it at
        // startup.
        Constants.BALL_ROOP = Constants.BALL_ROOP_TYPE.NORMAL;
    }

    /**
     * BGM再生
     */
    public static void bgmStart() {
        if (!Constants.SoundFlg.ON.code.equals(soundFl)) return;
        if (bgm != null && !bgm.isPlaying()) {
            // Rewinds first so every start plays the track from its beginning instead of resuming
            // where it stopped.
            bgm.seekTo(0);
            bgm.start();
        }
    }

    /**
     * BGM停止
     */
    public static void bgmStop() {
        if (!Constants.SoundFlg.ON.code.equals(soundFl)) return;
        if (bgm != null && bgm.isPlaying()) {
            bgm.stop();
            try {
                // A stopped MediaPlayer cannot be started again until it is prepared, so preparing
                // here lets a later bgmStart play it; any failure is only printed and the player
                // is left as is.
                bgm.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
