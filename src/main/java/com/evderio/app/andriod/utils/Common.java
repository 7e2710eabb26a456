/*
 * Static helpers used across the app: conversion of loosely typed values to numbers and strings,
 * date shortening, a small map-text parser and JSON writer, photo URL lookup, phone-number
 * extraction, masking of personal strings, URL query parsing, px/dp/sp conversion, and window,
 * keyboard and list-scrollbar changes made through the Android framework or reflection. Most
 * methods stand alone, with a few chains. getThumbPhoto and getHDPhoto go through getPhotoUrl,
 * which uses strToMap and getUrl. getParameterByURL builds on analyzeURL, and hideChar with type 5
 * hands off to the one-argument hideChar. Shared state is limited to the static memory cache and
 * to the formatters and calendar that getFormatDate reuses.
 */
package com.evderio.app.andriod.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evderio.app.andriod.R;
import com.evderio.app.andriod.constant.Global;
import com.evderio.app.andriod.sms.ObtainPhoneInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Common {
    /**
     * Process-wide store reached only through putInMemorycache and getFromMemorycache; 8 * 1024 is
     * only the initial capacity, and nothing here removes entries.
     */
    private static Map<String, Object> memorycache = new HashMap<String, Object>(8 * 1024);
    /**
     * These formatters and the calendar are static and reused by every getFormatDate call, which
     * overwrites M_CALENDAR's time twice per call.
     */
    private final static SimpleDateFormat M_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
    private final static SimpleDateFormat M_DATE_FORMAT2 = new SimpleDateFormat("MM-dd", Locale.CHINESE);
    private final static SimpleDateFormat M_DATE_FORMAT3 = new SimpleDateFormat("yy-MM-dd", Locale.CHINESE);
    private final static Calendar M_CALENDAR = Calendar.getInstance();

    /**
     * A repeated key replaces the earlier value.
     */
    public static void putInMemorycache(String key, Object value) {
        memorycache.put(key, value);
    }

    public static Object getFromMemorycache(String key) {
        return memorycache.get(key);
    }

    /**
     * Only Double, Float and Integer are converted; any other type, including String, Long and
     * null, falls through to 0.
     */
    public final static double toDouble(Object o) {
        try {
            if (o instanceof Double) {
                return (Double) o;
            } else if (o instanceof Float) {
                return (Float) o;
            } else if (o instanceof Integer) {
                return ((Integer) o).doubleValue();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public final static float toFloat(Object o) {
        try {
            if (o instanceof String) {
                return Float.parseFloat(o.toString());
            } else if (o instanceof Double) {
                return ((Double) o).floatValue();
            } else if (o instanceof Float) {
                return (Float) o;
            } else if (o instanceof Integer) {
                return (Integer) o;
            }
        } catch (Exception e) {
        }
        return 0f;
    }

    /**
     * Double and Float are truncated toward zero, so 2.9 gives 2 and -2.9 gives -2; values beyond
     * int range clamp to Integer.MIN_VALUE or MAX_VALUE, and NaN gives 0.
     */
    public final static int toInteger(Object o) {
        try {
            if (o instanceof Double) {
                return ((Double) o).intValue();
            } else if (o instanceof Float) {
                return ((Float) o).intValue();
            } else if (o instanceof Integer) {
                return (Integer) o;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Focuses the field and sets the window's soft input mode to keep the keyboard visible,
     * without calling InputMethodManager; the mode stays on the window after this call.
     */
    public final static void showSoftInput(Activity context, EditText editText) {
        editText.requestFocus();
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Null becomes an empty string, not the text "null" that String.valueOf would give.
     */
    public final static String toString(Object obj) {
        return obj == null ? "" : String.valueOf(obj);
    }

    /**
     * Float and Double lose their fraction by truncation, so 3.7 becomes "3"; null gives "0", and
     * any other type, including a String "3.7", is returned through its own toString.
     */
    public final static String doubleToIntOfString(Object obj) {
        return obj == null ? "0" : (obj instanceof Integer) ? obj.toString() : (obj instanceof Float) ? toString(((Float) obj).intValue()) : (obj instanceof Double) ? toString(((Double) obj).intValue()) : obj.toString();
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss" text. A date in the current year is shortened to "MM-dd" and
     * any other year to "yy-MM-dd". Text that fails to parse is returned unchanged after the stack
     * trace is printed.
     */
    public final static String getFormatDate(String date) {
        try {
            Date d = M_DATE_FORMAT.parse(date);
            M_CALENDAR.setTime(d);
            int y1 = M_CALENDAR.get(Calendar.YEAR);
            // The current year is read only after the parsed year, because both readings use the
            // same shared calendar.
            M_CALENDAR.setTime(new Date());
            int y2 = M_CALENDAR.get(Calendar.YEAR);
            if (y1 == y2) {
                date = M_DATE_FORMAT2.format(d);
            } else {
                date = M_DATE_FORMAT3.format(d);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    // Replaces the fast-scroll thumb via reflection; the internal field names differ before KitKat
    public final static void changeListViewScrollbar(Context context, ListView v) {
        // From KitKat on, the fast scroller keeps its thumb in an ImageView; earlier releases keep
        // it in a Drawable field, so there are two reflection paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // Any failure, such as a missing field or a list without fast scroll, is swallowed
                // and the list keeps its default thumb.
                Field f = AbsListView.class.getDeclaredField("mFastScroll");
                f.setAccessible(true);
                Object o = f.get(v);
                f = f.getType().getDeclaredField("mThumbImage");
                f.setAccessible(true);
                ImageView image = (ImageView) f.get(o);
                Drawable drawable = context.getResources().getDrawable(R.drawable.app);
                image.setImageDrawable(drawable);
                // MATRIX draws the drawable at its own size instead of stretching it to the thumb
                // view.
                image.setScaleType(ImageView.ScaleType.MATRIX);
                f.set(o, image);
            } catch (Exception e) {
            }
        } else {
            try {
                Field f = AbsListView.class.getDeclaredField("mFastScroller");
                f.setAccessible(true);
                Object o = f.get(v);
                f = f.getType().getDeclaredField("mThumbDrawable");
                f.setAccessible(true);
                Drawable drawable = (Drawable) f.get(o);
                Drawable drawable1 = context.getResources().getDrawable(R.drawable.app);
                f.set(o, drawable1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Hiding uses the field's window token, so the field must be attached to a window; flag 0 sets
     * no extra hide conditions.
     */
    public final static void hideSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Parses text like "{a=1, b=2}" into a=1 and b=2, and the braces are optional. Pairs are split
     * on commas and each pair on '='. Only pairs with exactly two parts are kept, so "a=" and
     * "a=b=c" are dropped. Only the whole pair is trimmed, so "a = 1" gives key "a " and value "
     * 1". Null text gives an empty map.
     */
    public static Map<String, String> strToMap(String text) {
        Map<String, String> data = new HashMap<String, String>();
        if (text != null) {
            String s = text.trim();
            // The length check keeps charAt from failing on blank input.
            if (s.length() > 0 && s.charAt(0) == '{' && s.charAt(s.length() - 1) == '}') {
                s = s.substring(1, s.length() - 1).trim();
            }
            String[] map = s.split(",");
            for (int i = 0; i < map.length; i++) {
                String[] vals = map[i].trim().split("=");
                if (vals.length == 2) {
                    data.put(vals[0], (vals[1] == null ? "" : vals[1]));
                }
            }
        }
        return data;
    }

    public final static String mapToJson(Map<String, Object> dataMap) {
        String val = null, json = "{";
        // Pairs are written in the map's own iteration order.
        for (Iterator<Map.Entry<String, Object>> it = dataMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> en = it.next();
            String key = en.getKey();
            Object value = en.getValue();
            // Only these numeric types are written unquoted. Float, Boolean and all other values
            // become strings, with \ " and line breaks escaped, and null becomes "". An empty map
            // gives "{}".
            if (value instanceof Integer || value instanceof Double || value instanceof Long || value instanceof Short) {
                val = toString(value);
            } else {
                val = "\"" + toString(value).replace("\\", "\\\\").replace("\"", "\\\"")
                        .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + "\"";
            }
            // Every pair is followed by a comma, so n=1 and s=x first build {"n":1,"s":"x", and
            // the trailing comma is removed below.
            json += "\"" + key + "\"" + ":" + val + ",";
        }
        if (json.endsWith(",")) {
            json = json.substring(0, json.length() - 1);
        }
        json += "}";
        return json;
    }

    /**
     * Joins the web root and url with File.separator, which is "/" on Android.
     */
    public static String getUrl(String url) {
        return Global.WEB_ROOT + File.separator + url;
    }

    public static String getThumbPhoto(String url) {
        return getPhotoUrl(url, "thumb");
    }

    /**
     * Brace-wrapped text like "{thumb=a.jpg, hd=b.jpg}" is parsed with strToMap, and the keyword's
     * entry is picked and prefixed with the web root, so "thumb" gives WEB_ROOT + "/a.jpg". Any
     * other url is returned unchanged. url must be non-empty, since charAt(0) throws on an empty
     * string.
     */
    public static String getPhotoUrl(String url, String keyword) {
        if (url.charAt(0) == '{' && url.charAt(url.length() - 1) == '}') {
            Map<String, String> map = strToMap(url);
            url = map.get(keyword);
            url = getUrl(url);
        }
        return url;
    }

    public static String getHDPhoto(String url) {
        return getPhotoUrl(url, "hd");
    }

    public static String[] findMobileNumber(String str) {
        // Matches 11-digit numbers that start with 1 followed by 3, 4, 5, 7 or 8, optionally
        // preceded by 86. The lookarounds reject runs that touch other digits, so a 12-digit run
        // yields nothing rather than its first 11 digits.
        String regex = "(?<!\\d)(?:(?:1[34578]\\d{9})|(?:861[34578]\\d{9}))(?!\\d)";
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(str);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            sb.append(matcher.group()).append(",");
        }
        String[] ss;
        int len = sb.length();
        // Never returns an empty array. With no match the result holds a single
        // ObtainPhoneInfo.UNKNOWN_MOBILE entry.
        if (len > 0) {
            // Removes the trailing comma before splitting back into an array.
            sb.deleteCharAt(len - 1);
            ss = sb.toString().split(",");
        } else {
            ss = new String[1];
            ss[0] = ObtainPhoneInfo.UNKNOWN_MOBILE;
        }
        return ss;
    }

    @SuppressLint("NewApi")
    public static void actionBar2(Activity activity) {
        // setStatusBarColor and setNavigationBarColor exist from API 21 on.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // The translucent flags must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added,
            // or the bar colors set below have no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Lays content out behind the status and navigation bars, so it shows through the
            // transparent colors set below.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * BigDecimal is built from the float's exact binary value, so 2.675f, stored as 2.67499995...,
     * rounds to 2.67 at n = 2, not 2.68. A negative n rounds to tens, hundreds and so on.
     */
    public static float getNumber(float number, int n) {
        return new BigDecimal(number).setScale(n, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Reads each entry of a typed-array resource as a resource id; entries that are not resource
     * references give 0.
     */
    public static int[] getIntArray(Resources res, int resid) {
        TypedArray ar = res.obtainTypedArray(resid);
        int[] data = new int[ar.length()];
        for (int i = 0; i < data.length; i++) {
            data[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();
        return data;
    }

    public static int getColor(Resources res, int resid) {
        return res.getColor(resid);
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest integer, so 100px at
     * density 3 gives 33.33 + 0.5, which becomes 33. For negative input the cast truncates toward
     * zero instead.
     */
    public static int pxTodp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dpTopx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Uses scaledDensity, which includes the user's font size setting, unlike the dp conversions.
     */
    public static int pxTosp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels; returns 0 if the theme does not
     * define it.
     */
    public final static int getActionbarHeight(Context context) {
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    // Reads the internal status_bar_height dimen; falls back to 75px if it can't be resolved
    public final static int getStatusbarHeight(Context context) {
        int i = 75;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The internal field holds the resource id of status_bar_height, which is read as text
            // and parsed back to an int.
            int x = Integer.parseInt(field.get(obj).toString());
            i = context.getResources().getDimensionPixelSize(x);

        } catch (Exception e) {
        }

        return i;
    }

    public static int spTopx(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * str must be non-null; an empty string gives 0.
     */
    public static int charCount(String str, char ch) {
        char[] chs = str.toCharArray();
        int count = 0;
        for (int i = 0; i < chs.length; i++) {
            if (chs[i] == ch) {
                count++;
            }
        }
        return count;
    }

    /**
     * Type 2 keeps the last four chars after "**** **** **** ". Type 1 keeps the first and last
     * three chars around five stars, so "abcdefghijk" becomes "abc*****ijk". Type 3 keeps three
     * chars and two chars around six stars. Type 4 keeps the first three chars and the part after
     * the first '@'. Type 5 uses hideChar(String), and any other type gives "". Types 1 to 4 need
     * a non-null str, and types 1 to 3 throw on strings too short for their substrings.
     */
    public static String hideChar(String str, int type) {
        String s = "";
        if (type == 2) {
            s = "**** **** **** " + str.substring(str.length() - 4, str.length());
        } else if (type == 1) {
            s = str.substring(0, 3) + "*****" + str.substring(str.length() - 3, str.length());
        } else if (type == 3) {
            s = str.substring(0, 3) + "******" + str.substring(str.length() - 2, str.length());
        } else if (type == 4) {
            try {
                String[] ss = str.split("@");
                // Without '@', ss has a single element, so ss[1] throws and the catch returns str
                // unmasked.
                s = str.substring(0, 3) + "*****@" + ss[1];
            } catch (Exception e) {
                s = str;
            }
        } else if (type == 5) {
            if (str == null) {
                s = "";
            } else {
                s = hideChar(str);
            }

        }
        return s;
    }

    /**
     * Keeps the first and last char and replaces the rest with stars, so "abcd" becomes "a**d".
     * Null and strings of up to two chars come back unchanged. Longer strings are trimmed first,
     * but the length check runs before the trim, so " a " becomes "a".
     */
    public static String hideChar(String str) {
        if (str == null || str.length() <= 2) {
            return str;
        }
        str = str.trim();
        char[] chs = str.toCharArray();
        String temp = "";
        for (int i = 0; i < chs.length; i++) {
            char c = chs[i];
            if (i == 0 || i == (str.length() - 1)) {
                temp += c;
            } else {
                temp += "*";
            }

        }
        return temp;
    }

    /**
     * Splits at the first '?' only. No '?' gives null, and an empty query gives an empty map. Each
     * '&' part splits at its first '=', so "k=a=b" maps k to "a=b" and a bare "f" maps to "". A
     * repeated key keeps its last value, and nothing is URL-decoded.
     */
    public static Map<String, String> analyzeURL(String url) {
        Map<String, String> params = new HashMap<String, String>();
        String[] value = url.split("\\?", 2);
        if (value.length <= 1) {
            params = null;
        } else if (value[1].length() > 0) {
            String[] ands = value[1].split("&");
            for (int i = 0; i < ands.length; i++) {
                String[] map = ands[i].split("=", 2);
                if (map.length == 1) {
                    params.put(map[0], "");
                } else {
                    params.put(map[0], map[1]);
                }
            }
        }
        return params;
    }

    /**
     * The key match ignores case; if keys differ only in case, HashMap iteration order decides
     * which value is returned. Returns null when there is no query or no match, and key must be
     * non-null.
     */
    public static String getParameterByURL(String url, String key) {
        Map<String, String> res = analyzeURL(url);
        if (res == null) {
            return null;
        }
        for (Iterator<Map.Entry<String, String>> it = res.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> en = it.next();
            if (key.equalsIgnoreCase(en.getKey())) {
                return en.getValue();
            }
        }
        return null;
    }

    /**
     * Same steps as hideSoftInput.
     */
    public static void hideSoftInputMethod(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

}
