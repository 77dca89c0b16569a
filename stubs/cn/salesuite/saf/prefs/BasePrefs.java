/*
 * Stand-in for the SAF framework class cn.salesuite.saf.prefs.BasePrefs: SharedPreferences under
 * one name; values put here are written by save(), objects as Base64 of their Java serial form.
 */
package cn.salesuite.saf.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BasePrefs {

	private final SharedPreferences prefs;
	private final SharedPreferences.Editor editor;

	protected BasePrefs(Context context, String prefsName) {
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	protected void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
	}

	protected boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	protected void putObject(String key, Object value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			editor.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot serialise " + key, e);
		}
	}

	/**
	 * Null when nothing was saved under key.
	 */
	protected Object getObject(String key) {
		String value = prefs.getString(key, null);
		if (value == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(
					new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + key, e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Cannot read " + key, e);
		}
	}

	public void save() {
		editor.commit();
	}
}
