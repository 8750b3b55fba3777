/*
 * Holds two static typefaces that start as the platform defaults and are replaced together by
 * setDefaultFont; the apply methods set them on one text view or walk a whole view tree. Views
 * styled before a successful setDefaultFont keep the platform fonts.
 */
package com.oblatia.rp1.core.util.font;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblatia.rp1.core.util.AppLog;

/**
 * Keeps the app's default font, loaded once from the assets, and applies it to views.
 */
public final class FontManager {

	private static Typeface regular = Typeface.DEFAULT;
	private static Typeface bold = Typeface.DEFAULT_BOLD;

	public static void setDefaultFont(Context context, String asset) {
		try {
			regular = Typeface.createFromAsset(context.getAssets(), asset);
			// Bold is derived from the loaded regular face so the two match; if loading throws,
			// both keep their previous values.
			bold = Typeface.create(regular, Typeface.BOLD);
		} catch (Exception e) {
			AppLog.warnWithError("FontManager", "font not loaded: " + asset, e);
		}
	}

	public static Typeface getTypeface(FontStyle style) {
		return style == FontStyle.Bold ? bold : regular;
	}

	public static void applyFont(TextView view, FontStyle style) {
		if (view != null) {
			view.setTypeface(getTypeface(style));
		}
	}

	/**
	 * Gives every text below the view the default font, keeping bold text bold.
	 */
	public static void applyDefaultFont(View view) {
		if (view instanceof TextView) {
			Typeface current = ((TextView) view).getTypeface();
			// A view whose current face is bold gets the bold face; any other, including no face,
			// gets regular.
			applyFont((TextView) view, current != null && current.isBold() ? FontStyle.Bold : FontStyle.Regular);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Recursion reaches text views at any depth; views that are neither text nor
				// groups are left alone.
				applyDefaultFont(group.getChildAt(i));
			}
		}
	}

	public static void replaceFont(Activity activity) {
		if (activity != null) {
			applyDefaultFont(activity.getWindow().getDecorView());
		}
	}
}
