/*
 * Stand-in for the outside library's ExApplication: an Application that keeps itself, so code
 * running before any activity has a context (Config) can reach the application's context.
 */
package tiny.lib.misc;

import android.app.Application;
import android.content.Context;

public class ExApplication extends Application {

	private static Context context;

	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}
}
