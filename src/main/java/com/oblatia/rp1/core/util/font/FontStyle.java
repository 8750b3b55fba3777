/*
 * Selects which of FontManager's two typefaces a view gets.
 */
package com.oblatia.rp1.core.util.font;

public enum FontStyle {
	Regular,
	Bold
}
