package com.lanrelio.nursingclient.util;

import android.widget.EditText;

/**
 * Checks on strings and text fields.
 */
public class TextUntil {

	/** @return true when every argument is neither null nor empty */
	public static boolean isValidate(String... values) {
		for (String value : values) {
			if (value == null || value.length() == 0)
				return false;
		}
		return true;
	}

	/** @return the field's text without surrounding blanks */
	public static String getEditText(EditText editText) {
		return editText.getText().toString().trim();
	}
}
