/*
 * Stand-in for the outside library's logger: writes through android.util.Log.
 */
package tiny.lib.log;

import android.util.Log;

public class L {

	private static final String TAG = "cardgames";

	public static void d(String message) {
		Log.d(TAG, message);
	}
}
