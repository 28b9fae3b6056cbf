package jp.co.ralsabex.util;

/**
 * 文字列操作
 */
public class StringUtil {

    /**
     * 文字列を連結します。
     * @param strings 連結する文字列
     * @return 連結した文字列
     */
    public static String addString(String... strings) {
        StringBuilder sb = new StringBuilder();
        for (String str : strings) {
            // A null element is appended as the text "null", and a null array throws.
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * 空文字列かを判定します。
     * @param str 判定する文字列
     * @return null または長さ0の場合true
     */
    public static boolean isEmpty(String str) {
        // Only null or length 0 counts as empty; whitespace does not.
        return str == null || str.length() == 0;
    }
}
