/*
 * Static helpers for the app: date and time strings, random values, input checks, string and color
 * resource lookup, discount arithmetic and hiding the soft keyboard. Every date method builds a
 * new SimpleDateFormat per call, so no formatter instance is shared between threads. The resource
 * helpers all read GlobalBuffer.mContext, so it must be non-null before any of them is called. The
 * only state held here is randomNum, which randomNumber overwrites on each call.
 */
package com.lanrelio.nursingclient.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.lanrelio.nursingclient.controller.GlobalBuffer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Holds the string form of the digit last returned by randomNumber; randomNumber clears it and
     * then sets it again on each call.
     */
    public static String randomNum;
	
	/**
	 * Only 0 and 1 map to the two gender labels; any other value, negatives included, keeps the
	 * default label.
	 */
	public static String getGender(int gender) {
		String strGender = "未知";
		switch (gender) {
		case 0:
			strGender = "男";
			break;
		case 1:
			strGender = "女";
			break;
		}
		
		return strGender;
	}

    /**
     * 格式化日期时间
     *
     * @param context
     * @param date
     * @return
     */
    public static String formatDate(Context context, long date) {
        // Shows both date and time with abbreviated names and AM/PM in capitals, and writes noon
        // and midnight as clock times; the result follows the context's locale.
        int format_flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_NO_NOON
                | DateUtils.FORMAT_NO_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL;
        return DateUtils.formatDateTime(context, date, format_flags);
    }

    /**
     * 格式化日期
     *
     * @param date
     * @return
     */
    public static String formatDate(long date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = format.format(new Date(date));
        return dateStr;
    }

	/**
	 * 返回Android系统格式化的时间
	 * 
	 * @param context
	 * 
	 * @return
	 */
	public static String getTime(Context context) {
		long now = System.currentTimeMillis();
		return formatDate(context, now);
	}
	
	/**
	 * 返回标准java格式化的日期
	 * 
	 * eg. 2013-10-24
	 * 
	 * @return
	 */
	public static String getTime() {
		long now = System.currentTimeMillis();
		return formatDate(now);
	}
	
	/**
     * 格式化时间
     *
     * @param date
     * @return
     */
    public static String formatDate2(long date) {
        // hh is a 12-hour clock with no AM/PM marker, so the same hour in the morning and the
        // afternoon prints the same.
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd hh:mm");
        String dateStr = format.format(new Date(date));
        return dateStr;
    }

    /**
     * 返回截断格式的时间（12小时制）
     *
     * eg. 13-11-12 04:40
     *
     * @param context
     *
     * @return
     */
    public static String getTime2(Context context) {
        long now = System.currentTimeMillis();
        return formatDate2(now);
    }


    /**
     * 格式化日期
     *
     * @param date
     * @return
     */
    public static String formatDate3(long date) {
        // Uses the same pattern as formatDate(long), so both return the same text for the same
        // instant.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = format.format(new Date(date));
        return dateStr;
    }

    /**
     * 返回截断格式的日期
     *
     * eg. 2013-11-19
     *
     * @param context
     *
     * @return
     */
    public static String getTime3(Context context) {
        long now = System.currentTimeMillis();
        return formatDate3(now);
    }
    /**
     *
     * 获得系统时间
     * @return
     */
    public static String getsysTime() {
        // HH is a 24-hour clock and every field is zero-padded, so results are always 14 digits
        // and sort in time order as strings.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(new Date());
    }

    /**
     *
     * 获得某天的年月
     * @return
     */
    public static String getYearMonth(String strtime) {
        // Dashes are removed and the first six characters kept, so a yyyy-MM-dd input gives
        // yyyyMM; fewer than six characters left throws StringIndexOutOfBoundsException.
        String strTime = strtime.replace("-", "").substring(0, 6);
        System.out.println("strTime:" + strTime);
        return strTime;
    }
    /**
     * 获取当前Java UNIX时间戳
     * @return
     */
    public static long getUnixsTimeStamp() {
        // Integer division drops the millisecond part, giving whole seconds.
        return System.currentTimeMillis()/1000L;
    }
    /**
     * 把字符串转为时间戳
     *
     * @param user_time 请传入yyyy-MM-dd HH:mm:ss 格式的时间
     * @return
     */
    public static String getTime(String user_time){
        String re_time=null;
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d;
        try {
            // Parsed in the default time zone; on a ParseException the stack trace is printed and
            // null is returned.
            d = sdf.parse(user_time);
            long l=d.getTime();
            // Whole seconds: the milliseconds divided by 1000, for any date.
            re_time=String.valueOf(l/1000L);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return re_time;
    }
    /**
     *
     * 将时间戳转为时间
     *
     * @param cc_time *
     * @return eg:2013-08-22 12:00:00
     */
    public static String getStrTime(String cc_time) {
        String re_StrTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 例如：cc_time=1291778220
        long lcc_time = Long.valueOf(cc_time);
        re_StrTime = sdf.format(new Date(lcc_time * 1000L));
        return re_StrTime;
    }
	
	
	public static int randomNumber(){
        randomNum = "";
        // nextInt(10) returns 0 to 9 inclusive, and randomNum is set to the same digit before it
        // is returned.
        int intNumber = new Random().nextInt(10);
        randomNum = String.valueOf(intNumber);
        return intNumber;
    }

    public static String randomStr() {
        String result = "";
        for (int i = 0; i < 6; i++) {
            // Math.random() is in [0,1), so the value lies in [97,123) and the cast truncates it
            // to 97..122, the codes of 'a' to 'z'.
            int intVal = (int) (Math.random() * 26 + 97);
            result = result + (char) intVal;
        }
        return result;
    }

    /**
     * 将给定的InputStream转换成指定字符编码的String，is为null时返回空字符串。
     */
    public static String convertStreamToString(InputStream is, String charset)  throws IOException {
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                // readLine strips line endings and each line gets "\n" back, so CRLF input becomes
                // LF and a non-empty result always ends with a newline.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } finally {
                // Closing in finally releases the stream even when the charset is unsupported or a
                // read throws.
                is.close();
            }
            return sb.toString();
        } else {
            return "";
        }
    }
    /*
     * 判断手机号字符串是否合法
     */
    public static boolean isMobile(String mobiles) {
        Pattern p = null;
        Matcher m = null;
        boolean b = false;
        // Accepts 11 digits: 13 plus any digit, 15 plus any digit except 4, or 18 plus 0 or 5 to
        // 9, followed by eight more digits.
        p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$"); // 验证手机号
        m = p.matcher(mobiles);
        b = m.matches();
        return b;
    }
    /*
     * 判断字符串是否全部由数字组成
     */
    public static boolean isNumeric1(String str)
    {
        // Scans from the last character; an empty string returns true, and Character.isDigit also
        // accepts non-ASCII digits.
        for (int i = str.length();--i>=0;)
        {
            if (!Character.isDigit(str.charAt(i))) {

                return false;
            }
        }
        return true;
    }
    /*
     * 用正则判断字符串是否全部由数字组成
     */
    public static boolean isNumeric(String str)
    {
        // Like isNumeric1, an empty string matches, but only ASCII 0 to 9 count as digits here.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * 匹配11位数字或以+开头的号码
     *
     * @param text
     * @return
     */
    public static boolean matchPhone(String text)
    {
        // matches() must cover the whole text, so "+123" and "12345678901" pass but "12345" and
        // "+12" fail.
        String regex = "(\\d{11})|(\\+\\d{3,})";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        return  m.matches();
    }

    /**
     * 将手机号第5-8位设置成"****"
     * @param mobile
     * @return
     */
    public static String setMobileHide(String mobile) {
        // Keeps characters 0 to 3, masks 4 to 7 and keeps the rest, e.g. "12345678901" becomes
        // "1234****901"; input shorter than 8 characters throws.
        return mobile.substring(0, 4) + "****" + mobile.substring(8);
    }

    public static int dip2px(Context context, float dipValue){
        float scale=context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel, e.g. 3dip at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int)(dipValue*scale+0.5f);
    }
    /**
     * double to string
     */
    public static String doubleTrans(double d) {
        // Whole numbers lose the ".0": 3.0 gives "3" while 3.5 stays "3.5".
        if (Math.round(d) - d == 0) {
            return String.valueOf((long) d);
        }
        return String.valueOf(d);
    }

    public static String trans(int id) {
        // getIdentifier returns 0 when no resource matches, so a failed lookup by name yields null
        // instead of an exception.
        if (id==0) {
            return null;
        }
        return GlobalBuffer.mContext.getString(id);
    }

    public static String trans(int id, Object... args) {
        if (id==0) {
            return null;
        }
        // args fill the format placeholders in the string resource.
        return GlobalBuffer.mContext.getString(id, args);
    }

    public static String trans(String name) {
        return trans(getStringResId(name));
    }

    public static int getStringResId(String name) {
        // Looks up a string resource by name at run time in the app's own package, returning 0 if
        // there is none.
        return GlobalBuffer.mContext.getResources().getIdentifier(name, "string", GlobalBuffer.mContext.getPackageName());
    }

    /**
     * 按指定语言获取字符串资源，失败时使用当前语言
     */
    public static String getLocalizedTextWithLanguage(int res, String language) {
        String result = "";
        try {
            String lan = language.toLowerCase();
            Resources standardResources = GlobalBuffer.mContext.getResources();
            AssetManager assets = standardResources.getAssets();
            DisplayMetrics metrics = standardResources.getDisplayMetrics();
            Configuration config = new Configuration(
                    standardResources.getConfiguration());
            // The language is lower-cased before it becomes the locale, so "EN" and "en" resolve
            // to the same resources.
            config.locale = new Locale(lan);
            Resources defaultResources = new Resources(assets, metrics, config);
            result = defaultResources.getString(res);
        } catch (Exception e) {
            // Any failure, including a null language, falls back to the current locale through
            // trans, which returns null when res is 0.
            result = trans(res);
        }
        return result;
    }
    /**
     *
     * 多语言支持类型
     *
     * */
    public static String translateCustomerInformation(String description) {
        // A description "X" is looked up as "SyncObjectKPI_X"; with no such resource the
        // description is returned unchanged.
        String pluralName = "SyncObjectKPI_" + description;
        int id = getStringResId(pluralName);
        return id != 0 ? trans(id) : description;
    }

    /**
     * 核算处理折扣
     * @param totalBeforeDiscount
     * @param totalAfterDiscount
     * @return
     */
    public static BigDecimal countDiscount(BigDecimal totalBeforeDiscount, BigDecimal totalAfterDiscount) {
        // A null or zero base returns 0, so the divide below never divides by zero.
        if (totalBeforeDiscount == null || totalBeforeDiscount.doubleValue() == 0) {
            return BigDecimal.valueOf(0);
        }
        // Gives the discount as a percentage of the original total to five decimals, e.g. before
        // 200 and after 150: (200-150)*100/200 = 25.00000.
        return totalBeforeDiscount.subtract(totalAfterDiscount).multiply(BigDecimal.valueOf(100)).divide(totalBeforeDiscount, 5, RoundingMode.HALF_UP);
    }

    public static BigDecimal countTotalAmountNet(BigDecimal totalBeforeDiscount, BigDecimal totalDiscountAmount) {
        // Returns a negative value when the discount amount is larger than the total.
        BigDecimal val = totalBeforeDiscount.subtract(totalDiscountAmount);
        return val;
    }

    public static BigDecimal countTotalDiscountAmount(BigDecimal totalBeforeDiscount, BigDecimal discount) {
        // The discount is a percentage, e.g. total 100 and discount 5 gives 100 * (0.01 * 5) = 5.0.
        BigDecimal val = totalBeforeDiscount.multiply(BigDecimal.valueOf(0.01).multiply(discount));
        return val;
    }

    /**
     * By code to get currency country
     *
     * **/
    public static String transCurrencyCountryByCode(String code) {
        // A code "USD" becomes the resource name "CURRENCY_USD"; when no resource exists an empty
        // string is returned.
        String resName = String.format("CURRENCY_%s", code);
        int resId = getStringResId(resName);
        return resId > 0 ? trans(resId) : "";
    }

    public static long getMinNoneZero(long... ls) {
        // Only strictly positive values are kept; with none the result is 0, e.g. (0, 5, -2, 3)
        // gives 3.
        List<Long> list = new ArrayList<Long>();
        for (long l : ls) {
            if (l > 0) {
                list.add(l);
            }
        }
        long result = list.isEmpty() ? 0 : list.get(0);
        for (Long l : list) {
            if (l < result) {
                result = l;
            }
        }
        return result;
    }

    public static long getMaxNoneZero(long... ls) {
        List<Long> list = new ArrayList<Long>();
        for (long l : ls) {
            if (l > 0) {
                list.add(l);
            }
        }
        // Starts at 0 and keeps only positives, e.g. (0, 5, 3) gives 5, and all non-positive input
        // gives 0.
        long result = 0;
        for (Long l : list) {
            if (l > result) {
                result = l;
            }
        }
        return result;
    }

    public static boolean assertAllNULL(Object... objs) {
        // With no arguments the loop never runs and true is returned.
        for (Object obj : objs) {
            if (obj != null) {
                return false;
            }
        }
        return true;
    }

    public static boolean assertNotNULL(Object... objs) {
        // With no arguments this also returns true, so an empty call passes both checks.
        for (Object obj : objs) {
            if (obj == null) {
                return false;
            }
        }
        return true;
    }
    /**
     * 程序自身隐藏输入键盘
     *
     * @param act
     */
    public static void hideSoftInputFromWindow(Activity act) {
        // The window token comes from the focused view, so nothing happens when the activity has
        // no focused view.
        if (act!=null&&act.getCurrentFocus()!=null) {
            InputMethodManager imm = (InputMethodManager) act
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    public static ColorStateList getColorByID(int selectorID) {
        ColorStateList cl=null;
        try {
            // Parses a color selector XML resource; any failure is swallowed and null is returned.
            XmlResourceParser xpp = GlobalBuffer.mContext.getResources().getXml(
                    selectorID);
            cl = ColorStateList.createFromXml(GlobalBuffer.mContext.getResources(), xpp);
        } catch (Exception e) {
        }
        return cl;
    }
}
