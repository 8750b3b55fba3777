/*
 * Wraps a styled-attribute array so that drawables referenced by resource id load through the
 * compat loader. It also holds a one-time translation warning popup, tracked by a boolean in the
 * private popups preferences that is checked before showing and set afterward. obtain builds the
 * wrapper from a context, and the getters read the array. recycle must be called last, and the
 * wrapper must not be read after that.
 */
package com.oblatia.rp1.view.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.LocaleManager;

import java.util.Locale;

public class TypedAttributes {

	/**
	 * Checks whether the default locale calls for a translation warning, and if so, shows that
	 * popup once unless it has already been shown.
	 */
	public static void showTranslationPopupIfNeeded(final Context context) {
		AppLog.debug("PopUps", "checkAndShowTranslation");
		// The popup appears only for a translated default locale and only while the translation
		// flag is unset.
		if (LocaleManager.isTranslatedLocale(Locale.getDefault())
				&& !(context.getSharedPreferences("popups", Context.MODE_PRIVATE).getBoolean("translation", false))) {
			AppLog.verbose("PopUps", "showTranslation");
			String msg = context.getString(R.string.translation_warn_dialog_text);
			// Fills the language placeholder with the default locale's language name.
			msg = msg.replaceAll("\\[\\[language\\]\\]", Locale.getDefault().getDisplayLanguage());
			DialogInterface.OnClickListener listener = new NoOpClickListener();
			// The dialog is not cancelable, so the user must tap OK to close it.
			new AlertDialog.Builder(context)
					.setTitle(R.string.translation_warn_dialog_title)
					.setMessage(msg)
					.setCancelable(false)
					.setIcon(R.drawable.ic_language)
					.setPositiveButton(R.string.general_ok, listener).show();
			AppLog.debug("PopUps", "setShownTranslation " + true);
			SharedPreferences prefs = context.getSharedPreferences("popups", Context.MODE_PRIVATE);
			// The flag is set right after show returns, not when OK is tapped, and commit writes
			// synchronously, so the popup is not shown again even if the app stops first.
			prefs.edit().putBoolean("translation", true).commit();
		}
	}

	public static TypedAttributes obtain(Context context, AttributeSet attrs, int[] array, int defStyleAttr, int defStyleRes) {
		// The caller owns the returned wrapper and must call recycle when done.
		return new TypedAttributes(context, context.obtainStyledAttributes(attrs, array, defStyleAttr, defStyleRes));
	}

	private final TypedArray attributes;
	private final Context context;

	private TypedAttributes(Context context, TypedArray attributes) {
		this.context = context;
		this.attributes = attributes;
	}

	public Drawable getDrawable(int index) {
		// resource drawables are loaded through the compat drawable manager
		if (attributes.hasValue(index)) {
			int resourceId = attributes.getResourceId(index, 0);
			if (resourceId != 0) {
				return AppCompatResources.getDrawable(context, resourceId);
			}
		}
		// Reached for values without a resource id, such as a plain color, and for an index with
		// no value, where TypedArray returns null.
		return attributes.getDrawable(index);
	}

	public int length() {
		return attributes.length();
	}

	public CharSequence getText(int index) {
		return attributes.getText(index);
	}

	public String getString(int index) {
		return attributes.getString(index);
	}

	public boolean getBoolean(int index, boolean defValue) {
		return attributes.getBoolean(index, defValue);
	}

	public int getInt(int index, int defValue) {
		return attributes.getInt(index, defValue);
	}

	public float getFloat(int index, float defValue) {
		return attributes.getFloat(index, defValue);
	}

	public int getInteger(int index, int defValue) {
		return attributes.getInteger(index, defValue);
	}

	public int getDimensionPixelOffset(int index, int defValue) {
		return attributes.getDimensionPixelOffset(index, defValue);
	}

	public int getDimensionPixelSize(int index, int defValue) {
		return attributes.getDimensionPixelSize(index, defValue);
	}

	public int getLayoutDimension(int index, int defValue) {
		return attributes.getLayoutDimension(index, defValue);
	}

	public int getResourceId(int index, int defValue) {
		return attributes.getResourceId(index, defValue);
	}

	public boolean hasValue(int index) {
		return attributes.hasValue(index);
	}

	public void recycle() {
		// Returns the array to the system for reuse; no getter may be called afterward.
		attributes.recycle();
	}


}
