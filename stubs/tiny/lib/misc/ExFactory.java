/*
 * Stand-in for the outside library's ExFactory: keeps one implementation object under its type
 * for the rest of the process.
 */
package tiny.lib.misc;

import java.util.HashMap;

public class ExFactory {

	private static final HashMap<Class<?>, Object> implObjects = new HashMap<Class<?>, Object>();

	public static <T> void putImplObject(Class<T> type, T object) {
		implObjects.put(type, object);
	}
}
