/*
 * Prints the licence text that LKChecker issues for the server type given in arg[0].
 */
import cv.util.LKChecker;

/** 引数のサーバ種別のライセンス文字列を発行して表示する例 */
public class IssueKey {
	public static void main(String[] arg) throws Exception {
        System.out.println(new LKChecker().encryptText(arg[0]));
	}
}
