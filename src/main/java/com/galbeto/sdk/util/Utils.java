/*
 * Static helpers for number and date formatting, screen size, HTML-to-text conversion and password
 * checks. Password length limits are read from integer resources.
 */
package com.galbeto.sdk.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.galbeto.sdk.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
	/**
	 * Set up once in the static block with a dot decimal separator, a space grouping separator and
	 * up to 8 fraction digits; other settings follow the default locale. It is shared, and
	 * DecimalFormat is not synchronized, so callers on several threads must coordinate access.
	 */
	public static DecimalFormat decimalFormat;

	static {
		decimalFormat = (DecimalFormat) DecimalFormat.getNumberInstance();
		DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		symbols.setGroupingSeparator(' ');
		decimalFormat.setMaximumFractionDigits(8);
		decimalFormat.setDecimalFormatSymbols(symbols);
	}
	
	static final StringBuilder builder = new StringBuilder();

	/**
	 * Formats the date in the medium date style of the context's locale.
	 */
	public static String formatBirthdayTime(long birthdayTime, Context context) {
		DateFormat formatter = android.text.format.DateFormat.getMediumDateFormat(context);
		return formatter.format(new Date(birthdayTime));
	}

	public static int getScreenWidth(Context context) {
		Point size = geScreenSize(context);
		return size.x;
	}

	public static int getScreenHeight(Context context) {
		Point size = geScreenSize(context);
		return size.y;
	}

	private static Point geScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		// API 13 and later use getSize; older devices fall back to the separate width and height
		// getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		return size;
	}

	/**
	 * Parses in the default time zone because the pattern has no zone field. Text after the
	 * seconds is ignored by parse, and a parse failure is logged and returns 0.
	 */
	public static long getLongTime(String timeString) {
		long timeMillis = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date parsedDate = sdf.parse(timeString);
			timeMillis = parsedDate.getTime();
		} catch (ParseException e) {
			Debug.logE("Utils", e.getMessage(), e);
		}
		return timeMillis;

	}

	public static void checkMainActivity(Context context) {
	}

	/**
	 * Get plain text from html text
	 */
	public static String getPlainTextFromHtml(String htmlString) {
		// Tags are dropped and entities decoded; for example, "<b>A &amp; B</b>" becomes "A & B".
		return Html.fromHtml(htmlString).toString();
	}

    public static boolean isPasswordCorrect(Context context, String password) {
        // Both bounds come from resources and are inclusive. A string of only spaces passes the
        // length checks but fails the trim check; with a minimum of 6, eight spaces is rejected.
        return !TextUtils.isEmpty(password)
                && password.length() >= getMinPassLength(context)
                && password.length() <= getMaxPassLength(context)
                && password.trim().length() != 0;
    }

    public static int getMinPassLength(Context context) {
        return context.getResources().getInteger(R.integer.Loginregistration_Password_MinLength);
    }

    public static int getMaxPassLength(Context context) {
        return context.getResources().getInteger(R.integer.Loginregistration_Password_MaxLength);
    }

	public static void checkResources(Context context) {
	}

	public static void checkResources(Context context, int id) {
	}
}
