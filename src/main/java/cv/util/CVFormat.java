/*
 * Formats a Date with a caller-supplied SimpleDateFormat pattern.
 */
package cv.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CVFormat {

	/**
	 * 日付文字列変換
	 * @param Date date --- 変換する日付
	 * @param String pattern --- 書式（例："yyyyMMdd"）
	 * @return String --- 書式に従った日付文字列
	 */
	public static String formatDateToString(Date date, String pattern){
        // A new formatter is built on every call, so no formatter state is shared between calls.
        return new SimpleDateFormat(pattern).format(date);
	}
}
