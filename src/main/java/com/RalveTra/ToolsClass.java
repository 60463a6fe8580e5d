/*
 * Stateless helpers used across screens for dialogs, navigation, locale and time formatting; no
 * method keeps anything between calls, so callers create a new ToolsClass wherever they need one,
 * and the time methods use US-locale SimpleDateFormat patterns.
 */
package com.RalveTra;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltera.NewGps2013_Google_OBD.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

// 公共工具：加载框、页面跳转、语言、时间换算、方向
public class ToolsClass {

	// 可取消的加载框
	public Dialog createLoadingDialog(Context context, String message) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Padding values are raw pixels, not dp.
		layout.setPadding(40, 40, 40, 40);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		text.setPadding(30, 0, 0, 0);
		layout.addView(text);
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCancelable(true);
		return dialog;
	}

	public static void startNewAcyivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	// 语言标签，如 zh-CN、en-US
	public String GetLanguage() {
		Locale locale = Locale.getDefault();
		// A locale with no country, such as plain "en", gives just the language code.
		return locale.getCountry().isEmpty() ? locale.getLanguage()
				: locale.getLanguage() + "-" + locale.getCountry();
	}

	public String GetPackageName(Context context) {
		return context.getPackageName();
	}

	// 服务器的 UTC 时间转本地时间，格式不变；无法解析时原样返回
	public String getStringToCal(String utc) {
		return convert(utc, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
	}

	// 本地时间转 UTC，接受 "yyyy-MM-dd HH:mm" 和 "yyyy-MM-dd HH:mm:ss"
	public String getStringToUTC(String local) {
		return convert(local, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
	}

	private static String convert(String time, TimeZone from, TimeZone to) {
		// Null gives an empty string rather than being echoed back.
		if (time == null) {
			return "";
		}
		// "yyyy-MM-dd HH:mm" is exactly 16 characters, so any longer trimmed input is parsed with
		// seconds and formatted back the same way.
		SimpleDateFormat format = new SimpleDateFormat(
				time.trim().length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm", Locale.US);
		try {
			format.setTimeZone(from);
			Date date = format.parse(time.trim());
			// The same formatter parses in the source zone and formats in the target zone, so the
			// output keeps the input's pattern.
			format.setTimeZone(to);
			return format.format(date);
		} catch (ParseException e) {
			return time;
		}
	}

	public String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	// a 的日期是否晚于 b 的日期（只比较到天）
	public boolean DateCompare(String a, String b) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// parse reads only the leading date, so trailing time text is ignored; equal days give
		// false.
		return format.parse(a).after(format.parse(b));
	}

	// 秒数转 "HH:mm:ss"
	public String SecondToTime(String seconds) {
		// Parsing as a double and then truncating turns "3725.8" into 3725, shown as "01:02:05";
		// 100 hours or more widen the hour field.
		long total = (long) Double.parseDouble(seconds);
		return String.format(Locale.US, "%02d:%02d:%02d", total / 3600, total % 3600 / 60, total % 60);
	}

	// 方向角转方位文字：北、东北、东……
	public String returnDirection(Context context, String course) {
		// A negative remainder is lifted into 0 to 360, so -90 becomes 270.
		double degrees = Double.parseDouble(course) % 360;
		if (degrees < 0) {
			degrees += 360;
		}
		String[] directions = context.getResources().getStringArray(R.array.Direction);
		// Rounding centres each name on its angle: 350 gives 7.78, rounds to 8 and wraps by % 8 to
		// the first entry, while 270 gives index 6.
		return directions[(int) Math.round(degrees / 45) % 8];
	}
}
