/*
 * Tests LKChecker from end to end. Licence texts are issued with encryptText and checked with
 * chkLicenseText and isValid, and main is run with its standard output captured. The expected
 * dates are built from today's clock, so the results depend on the day the tests run.
 */
package cv.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

public class LKCheckerTest {

	private final LKChecker chker = new LKChecker();

	/**
	 * Formats the date that lies daysBack days before today, so day(10, "yyyyMMdd") gives the date
	 * ten days ago as eight digits.
	 */
	private static String day(int daysBack, String pattern){
        return LocalDate.now().minusDays(daysBack).format(DateTimeFormatter.ofPattern(pattern));
	}

	/** main を実行し、標準出力を返す */
	private static String runMain(String... arg){
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Output is captured as UTF-8 because the messages are Japanese, and the finally block
        // restores System.out even when main throws.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try{
            LKChecker.main(arg);
        }finally{
            System.setOut(out);
        }
        return buf.toString(StandardCharsets.UTF_8);
	}

	@Test
	public void mainChecksLegalKey() throws Exception {
        // A key is the issued text plus a four-character suffix, and the third argument "2" makes
        // main report the legal licence type.
        String out = runMain("SV", chker.encryptText("SV") + "0001", "2");
        assertTrue(out, out.startsWith("入力サーバ種別 --> SV"));
        assertTrue(out, out.contains("入力ライセンスタイプ --> 正規ライセンス"));
        assertTrue(out, out.contains("ライセンス情報 --> OK:" + day(0, "yyyy/MM/dd") + "より永続的にご利用いただけます。"));
	}

	@Test
	public void encryptTextIssuesTodaysLicenceText() throws Exception {
        String text = chker.encryptText("SV");
        assertFalse(text, text.matches(".*\\s.*"));
        // The decrypted licence is the server type, today's date as yyyyMMdd and the literal
        // suffix 0090.
        assertEquals("SV" + day(0, "yyyyMMdd") + "0090", new Crypto(LKChecker.LIC_CRYPT_KEY).decrypt(text));
	}

	@Test
	public void chkLicenseTextReturnsTextAfterServerType() throws Exception {
        assertEquals(day(0, "yyyyMMdd") + "0090", chker.chkLicenseText("SV", chker.encryptText("SV") + "0001", 2));
	}

	@Test
	public void isValidCountsEvaluationDaysLeft() throws Exception {
        // For an evaluation licence issued ten days ago, the test expects 79 days left.
        assertEquals("OK:あと79日間ご利用可能です。", chker.isValid(day(10, "yyyyMMdd") + "0090", LKChecker.EVALUATION));
	}

	@Test
	public void keyForAnotherServerTypeOrTamperedIsRefused() throws Exception {
        String key = chker.encryptText("SV") + "0001";
        assertNull(chker.chkLicenseText("XX", key, 2));
        assertTrue(runMain("XX", key, "2").contains("実行時Error::chkLicenseText ライセンスキーが正しくありません。"));
        // Changing the first character alters the ciphertext, so decryption may throw
        // BadPaddingException or give text that must be refused, and both outcomes pass.
        String tampered = (key.charAt(0) == 'A' ? "B" : "A") + key.substring(1);
        try{
            assertNull(chker.chkLicenseText("SV", tampered, 2));
        }catch (javax.crypto.BadPaddingException e){
        }
	}

	@Test
	public void badInputIsAnError() throws Exception {
        // Type 2 rejects the non-numeric suffix with NumberFormatException, while type 1 still
        // returns the decrypted text.
        String key = chker.encryptText("SV") + "000x";
        try{
            chker.chkLicenseText("SV", key, 2);
            fail("legal key without licence number");
        }catch (NumberFormatException e){
        }
        assertEquals(day(0, "yyyyMMdd") + "0090", chker.chkLicenseText("SV", key, 1));
        assertTrue(runMain("SV", key, "2").startsWith("実行時Error::java.lang.NumberFormatException"));
        // With only one argument, main prints the out-of-bounds error instead of throwing it.
        assertTrue(runMain("SV").startsWith("実行時Error::java.lang.ArrayIndexOutOfBoundsException"));
	}

	@Test
	public void isValidRefusesExpiredOrUnknownType() throws Exception {
        // A date 100 days back is outside the 90-day window, so LEGAL reports NG with that date,
        // and type 3 is not an accepted type.
        assertEquals("NG:評価期限(" + day(100, "yyyy/MM/dd") + ")から90日を過ぎています。",
                chker.isValid(day(100, "yyyyMMdd") + "0090", LKChecker.LEGAL));
        assertEquals("NG:有効なライセンスデータではありません", chker.isValid(day(0, "yyyyMMdd") + "0090", 3));
	}
}
