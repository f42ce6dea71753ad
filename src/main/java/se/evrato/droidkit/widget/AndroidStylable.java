/*
 * Looks up static fields of the platform's android.R$styleable class by name through reflection
 * and caches each result. getInt and getIntArray cast that cached value, falling back to 0 or an
 * empty array when it is missing or of another type.
 */
package se.evrato.droidkit.widget;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class AndroidStylable {

	private final static Map<String, Object> sCached = new HashMap<String, Object>();
	/**
	 * Holds the loaded styleable class, so Class.forName runs only until one load succeeds.
	 */
	private static Class<?> sStylable = null;

	public final static Object getObject(String styleable) {
		Object ret = null;

		if (sCached.containsKey(styleable)) {
			ret = sCached.get(styleable);
		} else {
			try {
				Class<?> clazz;
				if (sStylable != null) {
					clazz = sStylable;
				} else {
					clazz = Class.forName("android.R$styleable");
					sStylable = clazz;
				}
				Field f;
				f = clazz.getField(styleable);
				f.setAccessible(true);
				// The field is static, so the argument given to get is ignored.
				ret = f.get(clazz);
			} catch (Exception e) { }

			// On any failure ret stays null and null is cached, so a missing name is looked up
			// only once.
			sCached.put(styleable, ret);
		}
		return ret;
	}

	public final static int getInt(String styleable) {
		final Object o = getObject(styleable);
		return (o != null && o instanceof Integer) ? ((Integer) o).intValue() : 0;
	}

	public final static int[] getIntArray(String styleable) {
		final Object o = getObject(styleable);
		return (o != null && o instanceof int[]) ? (int[]) o : new int[]{};
	}
}
