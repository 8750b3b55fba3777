package com.oblatia.rp1.view.habitlab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.facts2.Fact;

/**
 * A fact item contains data about a single observed fact. Various
 * static factory methods are used to create instances of this class.
 */
public final class FactItem {
	
	/**
	 * Must have as many format placeholders as args holds, or describe() throws.
	 */
	private final int titleResId;
	/**
	 * Zero means no resource icon.
	 */
	private final int iconResId;
	private final String[] args;
	private final Drawable iconDrawable;
	
	private FactItem(int titleResId, int iconResId, String...args) {
		this.titleResId = titleResId;
		this.iconResId = iconResId;
		this.args = args;
		this.iconDrawable = null;
	}
	
	/**
	 * For icons only available as a Drawable, such as app icons. iconResId is zero here.
	 */
	private FactItem(int titleResId, Drawable iconDrawable,  String...args) {
		this.titleResId = titleResId;
		this.iconResId = 0;
		this.args = args;
		this.iconDrawable = iconDrawable;
	}
	
	/**
	 * @param titleResId ID of a string resource which will be formatted using the values
	 * @param valueOne first format argument
	 * @param valueTwo second format argument
	 * @param icon icon shown with the text
	 * @return instance of FactItem
	 */
	public static FactItem withTwoValues(int titleResId, String valueOne, String valueTwo, Drawable icon){
		
		
		FactItem f =  new FactItem(titleResId, icon, valueOne, valueTwo);
			
		return f;
	}
	
	public static FactItem mostContactedFact(int titleResId, Fact fact, int iconResId) {
		
		// Format args are the contact label from the key, then the value's string form.
		return new FactItem(titleResId, iconResId,
													(String)fact.key, fact.value.toString());
	}
	
	
	public static FactItem withOneValue(int titleResId, String value, int iconResId) {
		return new FactItem(titleResId, iconResId, value);
	}
		
	public String describe(Context context) {
		String descriptionTemplate = context.getResources().getString(titleResId);
		// The cast passes the strings as separate format arguments instead of one array argument.
		return String.format(descriptionTemplate, (Object[])args);
	}
	
	public void bindIcon(ImageView view) {
		
		// A drawable wins over a resource. With neither, the view is made INVISIBLE, which keeps
		// its space in the row.
		if(iconDrawable!= null) {
			view.setImageDrawable(iconDrawable);
		} else if (iconResId != 0) {
			view.setImageResource(iconResId);
		} else {
			view.setVisibility(View.INVISIBLE);
		}
	}
}
