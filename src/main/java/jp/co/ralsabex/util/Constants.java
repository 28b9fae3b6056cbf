/*
 * Gathers fixed values and lookup tables used across the game: scene numbers, limits, a stage
 * table, preference and extra keys, on-screen messages, item codes and on/off codes. PREFS_NAME,
 * ITEM_FALL_LIMIT, BALL_MOVE and BALL_ROOP are not final and can be changed at run time. BALL_ROOP
 * starts at 0, and CmnPram.initGameFlg sets it to BALL_ROOP_TYPE.NORMAL. The ON/OFF enums keep
 * their codes as strings, matching CmnPram.soundFl and PhoneUtil's string-only preference access.
 */
package jp.co.ralsabex.util;

/**
 * 共通変数
 */
public class Constants {
    // ==================================================== 画面遷移フラグ
    public static final int SCENE_START = 0;
    /**
     * Scene numbers are distinct ints from 0 to 6 in declaration order, so they can serve directly
     * as switch cases.
     */
    public static final int SCENE_PLAY = 1;
    public static final int SCENE_COMP = 2;
    public static final int SCENE_GAMEOVER = 3;
    public static final int SCENE_RETRY = 4;
    public static final int SCENE_WAIT = 5;
    public static final int SCENE_END = 6;
    // Life最大数
    public static final int life_ballNum = 2;
    // SharedPreferences用
    public static String PREFS_NAME = "jp.co.ralsabex";
    // アイテム落下計算領域
    public static int ITEM_FALL_LIMIT = 10;
    // ボール高さ移動量
    public static int BALL_MOVE = 3;
    // ボール幅移動レート
    public static int BALL_ROOP = 0;

    // ==================================================== enum
    // ==================================================== ステージ
    /** ステージ */
    public enum Stage {
        // ステージNo,ステージ名,名前,場所,作品名,ステージ画像ファイル名,アイテム落下率(1/XX),ブロック横幅,ブロック縦幅,ブロック数,読込開始ブロック
        STAGE_1(1, "Stage01", "Yuki", "Corridor", "KAWANO", "stage01_02_", 15, 20, 28, 515, 150)
        , STAGE_2(2, "Stage02", "Misaki", "Seasude", "", "stage02_02_", 13, 32, 56, 1780, 431)
        , STAGE_3(3, "Stage03", "Momo", "Library", "", "stage03_02_", 10, 32, 56, 1560, 504)
        , STAGE_4(4, "Stage04", "Kumiko", "Pool", "KAWANO", "stage04_02_", 8, 32, 56, 1628, 398)
        , STAGE_5(5, "Stage05", "Ryouko", "Bedroom", "", "stage05_02_", 6, 40, 64, 2064, 856)
        , STAGE_6(6, "Stage06", "Niina", "Classroom", "KAWANO", "stage06_02_", 5, 40, 64, 2186, 774)
        , STAGE_7(7, "Stage07", "Mai", "Bed", "", "stage07_02_", 4, 80, 112, 7873, 2644)
        , STAGE_8(8, "Stage08", "Megu", "Living", "*****", "stage08_02_", 3, 80, 112, 7567, 1628);

        /**
         * Across the eight stages, readBlockStart is always below blockCnt, and block width and
         * height never shrink from one stage to the next.
         */
        public int stageNo;
        public String stageName;
        public String name;
        public String location;
        public String painter;
        public String imgFileName;
        /**
         * Read as 1 in itemFallPer, so STAGE_1's 15 gives about a 6.7% chance and STAGE_8's 3
         * about 33%, and the value drops stage by stage.
         */
        public int itemFallPer;
        public int maxBlockWidth;
        public int maxBlockHeight;
        public int blockCnt;
        public int readBlockStart;

        // コンストラクタ
        private Stage(int stageNo, String stageName, String name, String location, String painter,
                String imgFileName, int itemFallPer, int maxBlockWidth, int maxBlockHeight,
                int blockCnt, int readBlockStart) {
            this.stageNo = stageNo;
            this.stageName = stageName;
            this.name = name;
            this.location = location;
            this.painter = painter;
            this.imgFileName = imgFileName;
            this.itemFallPer = itemFallPer;
            this.maxBlockWidth = maxBlockWidth;
            this.maxBlockHeight = maxBlockHeight;
            this.blockCnt = blockCnt;
            this.readBlockStart = readBlockStart;
        }
    }

    /**
     * Key names for string values kept in the preferences file named by PREFS_NAME.
     */
    public static final class prefNames {
        //ステージNo
        public static final String CLEAR_STAGE_NO  = "CLEAR_STAGE_NO";
        /** 効果音フラグ **/
        public static final String SOUND_FLG  = "SOUND_FLG";
        /** プッシュ通知フラグ **/
        public static final String PUSH_NOTIFICATION_FLG  = "PUSH_NOTIFICATION_FLG";
    }


    public static final class GameMessage {
        public static final String START  = "Touch Up Start";
        public static final String CLEAR  = "Stage Clear";
        public static final String GAME_OVER  = "Game Over";
    }
    public static final class putExstra {
        public static final String SELECT_STAGE  = "SELECT_STAGE";
    }

    /**
     * Codes run from "0" to "7" in declaration order, not in alphabetical order of name, and each
     * code is paired with an image file base name.
     */
    public enum ItemImage {
        WIDE("0","item_wide")
        ,DIVISION("1","item_division")
        ,FASTER("2","item_faster")
        ,FLASHING("3","item_flashing")
        ,PASS("4","item_pass")
        ,SHIERD("5","item_shierd")
        ,SHRINK("6","item_shrink")
        ,SLOW("7","item_slow");
        public String code;
        public String fileName;
        private ItemImage(String code, String fileName) {
            this.code = code;
            this.fileName = fileName;
        }
    }

    /**
     * Speed rate values for BALL_ROOP: 1 is slow, 2 is normal and 3 is fast, while BALL_ROOP's
     * starting value of 0 matches none of them.
     */
    public static final class BALL_ROOP_TYPE {
        public static final int LOW = 1;//低速
        public static final int NORMAL = 2;//通常
        public static final int HIGH = 3;//高速
    }

    /** プッシュ通知フラグ **/
    public enum PushNotificationFlg {
        /**
         * ON is stored as "0" and OFF as "1", so saved strings must be compared with code, since
         * value holds only the display text.
         */
        ON("0", "ON")
        , OFF("1", "OFF") ;
        public String code;
        public String value;
        private PushNotificationFlg(String code, String value) {
            this.code = code;
            this.value = value;
        }
    }

    /** サウンドフラグ **/
    public enum SoundFlg {
        /**
         * Uses the same code scheme as PushNotificationFlg. CmnPram.soundFl and initSoundFl start
         * as ON's code "0", and bgmStart and bgmStop test soundFl with ON.code.equals, which also
         * copes with a null soundFl.
         */
        ON("0", "ON")
        , OFF("1", "OFF") ;
        public String code;
        public String value;
        private SoundFlg(String code, String value) {
            this.code = code;
            this.value = value;
        }
    }
}
