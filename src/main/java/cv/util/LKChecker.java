/*
 * Checks and builds license keys: chkLicenseText splits the trailing license number off a key,
 * decrypts the rest with Crypto and strips the expected server type, and isValid reads the
 * remaining text as a start date to report expiry or remaining days. encryptText builds the
 * plaintext in the layout isValid expects. main chains chkLicenseText and isValid from
 * command-line arguments, with optional debug output.
 */
package cv.util;

import java.util.Calendar;
import java.util.Date;

public class LKChecker {
	
	/** ライセンス番号部の桁数 */
	public final static int NUMBERING_DIGIT	=	4;
	
	/** 暗号・復号化キー */
	public final static String LIC_CRYPT_KEY = "DDCONSOLE";
	
	/** ライセンスタイプ --- 評価ライセンス */
	public final static int EVALUATION = 1;
	
	/** ライセンスタイプ --- 正規ライセンス */
	public final static int LEGAL = 2;
	
	/** 評価期間（日数） */
	public final static String AVAILABLE_DAYS = "0090";
	
	/**
	 * When true, every method prints its intermediate values to standard output.
	 */
	public boolean bDebug = false;
	
	/**
	 * 引数なしコンストラクタ
	 */
    public LKChecker(){
	    super();
	    bDebug = false;
    }

	/**
	 * コンストラクタ
	 * @param boolean bDebug
	 */
    public LKChecker(boolean bDebug){
	    super();
	    this.bDebug = bDebug;
    }
    
    
	/**
	 * メインメソッド（デバッグ用）
	 * @param String[] arg
	 *   (1)arg[0]:サーバ種別
	 *   (2)arg[1]:暗号化されたライセンスキー（末尾にライセンス番号部）
	 *   (3)arg[2]:ライセンスタイプ --- 1:評価ライセンス、2:正規ライセンス
	 *   (4)arg[3]:"t"で始まる場合はデバッグ出力を行う（省略可）
	 */
	public static void main(String[] arg) {
        LKChecker chker = new LKChecker();
        try{
        	// The debug argument is optional; when it is absent, the array index exception falls
        	// back to a non-debug checker.
        	chker = new LKChecker(arg[3].startsWith("t"));
        } catch (ArrayIndexOutOfBoundsException e){
    	    chker = new LKChecker();
        }
        
        
        try{
        	// Missing arguments or a non-numeric license type end in the catch below, which prints
        	// the exception.
        	String lic_data = chker.chkLicenseText(arg[0],arg[1],Integer.parseInt(arg[2]));
    	    System.out.println("入力サーバ種別 --> " + arg[0]);
        	System.out.println("入力ライセンスキー --> " + arg[1]);
        	System.out.println("入力ライセンスタイプ --> " + (Integer.parseInt(arg[2])==LKChecker.LEGAL? "正規ライセンス": "評価ライセンス"));
	        if(lic_data != null){
				String valid_data = chker.isValid(lic_data,Integer.parseInt(arg[2]));
	    	    System.out.println("ライセンス情報 --> " + valid_data);
	        }else{
	    	    System.out.println("実行時Error::chkLicenseText ライセンスキーが正しくありません。");
	        }
        }catch (Exception e){
    	    System.out.println("実行時Error::" + e);
        }
	}

	/**
	 * ライセンス文字列チェック
	 * @param String si_value --- サーバ種別
	 * @param String lic_text --- ライセンスキー
	 * @param int licence_type --- 1:評価ライセンス、2:正規ライセンス
	 * @return String strDecryptedText --- 呼び出し元に戻す文字列
	 * @exception Exception
	 */
	public String chkLicenseText(String si_value ,String lic_text,int licence_type) throws Exception{
        String strDecryptedText = null;
        String Dummy = null;
        // A key shorter than four characters gives a negative position, so the substring calls
        // below throw.
        int div_pos =  lic_text.length() - NUMBERING_DIGIT;
        
        if(bDebug) System.out.println("chkLicenseText licence_type::" + licence_type);

        // 正規ライセンスの場合、ライセンス番号部が数値でなければ例外となる
        if(licence_type == LKChecker.LEGAL){
          // The branch body is empty on purpose: only the NumberFormatException from a non-numeric
          // license number matters, and evaluation keys skip this test.
          if(Integer.parseInt(lic_text.substring(div_pos, lic_text.length())) > 0){
          }
        }
        
        Crypto crypt = new Crypto(LKChecker.LIC_CRYPT_KEY);
        // Only the part before the license number is decrypted, with a tab put in front.
        Dummy = "\t" + lic_text.substring(0, div_pos);
        
        Dummy = crypt.decrypt(Dummy);        
        if(bDebug) System.out.println("chkLicenseText decrypt string::" + Dummy);
        // The result is the decrypted text after the server type, or null when it does not start
        // with it; main treats null as an invalid key.
        if(Dummy.startsWith(si_value)) {
            strDecryptedText = Dummy.substring(Dummy.indexOf(si_value)+ si_value.length());
        }
        crypt = null;
        return strDecryptedText;
	}

	/**
	 * ライセンス文字列暗号化
	 * @param String si_value --- サーバ種別
	 * @return String strEncryptedText --- 呼び出し元に戻す暗号化文字列
	 * @exception Exception
	 */
	public String encryptText(String si_value) throws Exception{
        String strEncryptedText = null;
		StringBuffer Dummy = new StringBuffer();
        Crypto crypt = new Crypto(LKChecker.LIC_CRYPT_KEY);
        // Plaintext layout is server type, today's date as yyyyMMdd, then the four-digit day
        // count, which is the layout isValid reads once the server type is stripped.
        Dummy.append(si_value).append(CVFormat.formatDateToString(new Date(), "yyyyMMdd")).append(AVAILABLE_DAYS);
        if(bDebug) System.out.println("encryptText::" + Dummy);
        strEncryptedText = crypt.encrypt(Dummy.toString());
        
        crypt = null;
        return strEncryptedText;
	}

	/**
	 * ライセンス文字列解析
	 * @param String licence_text --- 復号化したライセンス文字列（サーバ種別は削除済み）
	 * @param int licence_type --- 1:評価ライセンス、2:正規ライセンス
	 * @return String --- ライセンス情報のメッセージ（"OK:"または"NG:"で始まる）
	 * @exception Exception
	 */
	public String isValid(String licence_text, int licence_type) throws Exception{
        String retVal = null;
        Calendar calStartDay = Calendar.getInstance();
        // Characters 0-7 are read as yyyyMMdd; Calendar.set keeps the current time of day, and the
        // month is lowered by one because Calendar months start at zero.
        calStartDay.set( Integer.parseInt(licence_text.substring(0, 4))
                        ,Integer.parseInt(licence_text.substring(4, 6)) -1  // Jan == 0 
                        ,Integer.parseInt(licence_text.substring(6, 8))
        );
        
        Date dt = calStartDay.getTime();
        if(bDebug) System.out.println("開始："+dt.toString());
        Calendar diff = Calendar.getInstance();
        dt = diff.getTime();
        if(bDebug) System.out.println("現在："+dt.toString());
        
        // The elapsed milliseconds are stored as an instant counted from the epoch, and the
        // day-of-year of that instant is what the checks below compare.
        diff.setTimeInMillis(Calendar.getInstance().getTimeInMillis() - calStartDay.getTimeInMillis());
        dt = diff.getTime();
        if(bDebug) System.out.println("差：" + dt.toString());
        
        StringBuffer dspLicInfo = new StringBuffer();
        dspLicInfo
    		.append(licence_text.substring(0, 4))
    		.append("/")
    		.append(licence_text.substring(4, 6))
    		.append("/")
    		.append(licence_text.substring(6, 8))
    		;
        
        // The expiry test runs before the type is examined, so it applies to legal keys as well as
        // evaluation keys.
        if(diff.get(Calendar.DAY_OF_YEAR) > Integer.parseInt(AVAILABLE_DAYS)){
            retVal = "NG:" + "評価期限(" + dspLicInfo.toString() + ")" 
                     + "から" 
                     + Integer.parseInt(licence_text.substring(8, 8 + AVAILABLE_DAYS.length())) 
                     + "日を過ぎています。";
        }else if(licence_type == LKChecker.LEGAL){
            retVal = "OK:" + dspLicInfo.toString() 
                     + "より永続的にご利用いただけます。";
        }else if(licence_type == LKChecker.EVALUATION){
            // For example, a day-of-year of 30 reports 90 - 30 = 60 days left.
            retVal = "OK:" + "あと" 
                     + (Integer.parseInt(AVAILABLE_DAYS) - diff.get(Calendar.DAY_OF_YEAR)) 
                     + "日間ご利用可能です。";
        }else{
            retVal = "NG:有効なライセンスデータではありません";
        }

        return retVal;
	}
}
