/*
 * Static helpers used across the app. The version check posts to a URL, picks the highest version
 * from the reply's resultList, stores whether an update exists under app_update_state, and then
 * shows a dialog or a toast; compareVersion orders the versions in both steps. Date strings go
 * through one parser that tries each pattern in DATE_FORMATS in turn, and the comparison helpers
 * build on it. isFastClick keeps the time of its last call in a static field that every caller
 * shares.
 */
package com.welsatix.hotel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.vector.update_app.utils.AppUpdateUtils;
import com.welsatix.hotel.application.App;
import com.welsatix.hotel.mvp.interfaces.IBaseView;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.ui.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 通用工具
 */
public class CommonUtils {

    /** 标题最多显示的字数 */
    private static final int TITLE_MAX = 8;
    /** 两次点击的最小间隔（毫秒） */
    private static final long CLICK_INTERVAL = 1000;
    /**
     * Package name looked up by isAliPayInstalled; if the package is missing, the app is reported
     * as not installed.
     */
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    /**
     * Longer patterns come first because parse(String) stops once the pattern is matched and
     * ignores any text after it, so trying the date-only pattern first would drop the time from a
     * full timestamp.
     */
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * There is one value for the whole process, so a click on one screen counts against a click on
     * the next.
     */
    private static long lastClickTime;

    /**
     * 当前应用的版本名
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields an empty name, so getSuffixStr then gives just ?version=.
            return "";
        }
    }

    /**
     * 检查更新：有新版本时弹框（强制更新不可关闭），showLatest 为 true 时提示已是最新
     */
    public static void checkVersionDialog(Context context, String url, boolean showLatest) {
        checkVersion(context, url, showLatest);
    }

    public static void checkVersion(final Context context, final String url, final boolean showLatest) {
        BasePresenter presenter = new BasePresenter(App.app.getRequestQueue(), new IBaseView() {
            @Override
            public void returnData(String requestUrl, String response) {
                JSONObject latest = latestVersion(response);
                String installed = AppUpdateUtils.getVersionName(context);
                // An item without versionName falls back to appVersion; with neither key,
                // optString gives an empty string, which compares as version 0.
                String newest = latest == null ? null : latest.optString("versionName", latest.optString("appVersion"));
                boolean hasUpdate = newest != null && compareVersion(newest, installed) > 0;
                // The flag is stored on every reply and set to false on error below, so it
                // reflects only the last check.
                PerferenceUtils.getInstance().putData("app_update_state", hasUpdate);
                if (hasUpdate) {
                    showUpdateDialog(context, newest, latest);
                } else if (showLatest) {
                    Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String requestUrl, VolleyError error) {
                PerferenceUtils.getInstance().putData("app_update_state", false);
                if (showLatest) {
                    Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Posted with an empty parameter map; the result arrives through the IBaseView above.
        presenter.requestPostJsonData(url, new HashMap<String, String>());
    }

    /** 应答中版本号最大的一项；没有时为 null */
    private static JSONObject latestVersion(String response) {
        JSONObject latest = null;
        try {
            // A missing resultList skips the loop and returns null, and malformed JSON is caught
            // below and also gives null.
            JSONArray list = new JSONObject(response).optJSONArray("resultList");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                String name = item.optString("versionName", item.optString("appVersion"));
                // Only a strictly higher version replaces latest, so among equal versions the
                // first one listed is kept.
                if (latest == null || compareVersion(name,
                        latest.optString("versionName", latest.optString("appVersion"))) > 0) {
                    latest = item;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return latest;
    }

    /**
     * 按段比较版本号（"1.10.2" > "1.9"）
     */
    public static int compareVersion(String a, String b) {
        // Everything except digits and dots is dropped first, so v1.10.2 becomes 1.10.2; a null
        // version yields no segments and compares like 0.
        String[] x = a == null ? new String[0] : a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b == null ? new String[0] : b.replaceAll("[^0-9.]", "").split("\\.");
        // Missing or empty segments count as 0, so 1.0 equals 1. For 1.10.2 against 1.9, segment 0
        // is 1 and 1 and segment 1 is 10 and 9, so the result is 1.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static void showUpdateDialog(final Context context, String version, JSONObject info) {
        final String downloadUrl = info.optString("downloadUrl");
        // A forced update makes the dialog not cancelable and gives it no negative button.
        boolean force = info.optInt("isForce") == 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 v" + version)
                .setMessage(info.optString("updateContent"))
                .setCancelable(!force)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDownloadUrl(context, downloadUrl);
                    }
                });
        if (!force) {
            builder.setNegativeButton("以后再说", null);
        }
        AlertDialog dialog = builder.show();
        if (force) {
            // Replacing the positive button's listener after show stops the default dismiss, so
            // the forced dialog stays open after each press.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDownloadUrl(context, downloadUrl);
                }
            });
        }
    }

    private static void openDownloadUrl(Context context, String downloadUrl) {
        if (!TextUtils.isEmpty(downloadUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftKeybord(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 过长的标题截断为前 TITLE_MAX 个字加 "..."
     */
    public static String formatTitleContent(String title) {
        // With TITLE_MAX at 8, a 10-character title becomes its first 8 characters plus ...; a
        // title of 8 or fewer characters, or null, comes back unchanged.
        if (title == null || title.length() <= TITLE_MAX) {
            return title;
        }
        return title.substring(0, TITLE_MAX) + "...";
    }

    /**
     * 帮助页面地址的后缀：应用版本（避免使用旧的页面缓存）
     */
    public static String getSuffixStr(Context context) {
        return "?version=" + getAppVersionName(context);
    }

    public static boolean isAliPayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 解析 "yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd HH:mm" 或 "yyyy-MM-dd"；无法解析时为 null
     */
    public static Date strToDateLong(String str) {
        try {
            return parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Date parse(String str) throws ParseException {
        if (str != null) {
            for (String pattern : DATE_FORMATS) {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
                // Non-lenient parsing rejects out-of-range fields such as month 13 instead of
                // rolling them into the next year.
                format.setLenient(false);
                try {
                    return format.parse(str.trim());
                } catch (ParseException e) {
                    // 尝试下一种格式
                }
            }
        }
        // Reached when no pattern matched or str is null; callers either turn this into null or
        // -1, or pass it on.
        throw new ParseException("unparseable date: " + str, 0);
    }

    /**
     * time（format 格式）的后一天，同一格式
     */
    public static String getAfterDate(SimpleDateFormat format, String time) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        // Throws ParseException when time does not fit format; adding a day carries over into the
        // next month or year.
        calendar.setTime(format.parse(time));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return format.format(calendar.getTime());
    }

    /**
     * now 是否在 (start, end) 之间
     */
    public static boolean belongCalendar(Date now, Date start, Date end) {
        // Both ends are exclusive: a now equal to start or to end gives false.
        return now.after(start) && now.before(end);
    }

    public static void showToastSuccess(Context context, String text) {
        // A BaseActivity shows its own success toast; any other context gets a plain short toast.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showToastSuccess(text);
        } else {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastFailure(Context context, String text) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showToastFailure(text);
        } else {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isToday(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        // Compares the year and the day of year in the default time zone, so the time of day is
        // ignored.
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 与上次点击间隔不足 1 秒时为 true
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Every call resets the timer, even a fast one: calls 500 ms and then 600 ms apart both
        // return true, and a call 1000 ms or more after the previous one returns false.
        boolean fast = now - lastClickTime < CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    /**
     * 时间是否晚于现在：1 晚于，0 不晚于
     *
     * @throws ParseException 时间无法解析时
     */
    public static int compareDateStr(String time) throws ParseException {
        return parse(time).after(new Date()) ? 1 : 0;
    }

    /**
     * 同 compareDateStr，时间无法解析时为 -1
     */
    public static int compareDate(String time) {
        try {
            return compareDateStr(time);
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * 是否为中文姓名（2 个以上汉字，可含间隔号）
     */
    public static boolean checkNameChese(String name) {
        // Requires at least two characters, with the first and last in the CJK range; the dot
        // marks may appear only between them.
        return name != null && name.matches("[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5·•]*[\\u4e00-\\u9fa5]");
    }

    public static Bitmap base64ToBitmap(String base64) {
        return Base64Util.convertStringToB64(base64);
    }
}
