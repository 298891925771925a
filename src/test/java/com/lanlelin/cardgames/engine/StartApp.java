/*
 * Starts the app from its launcher activity and, if asked, follows one menu entry, then renders
 * each screen to a PNG and prints its visible texts. Native graphics mode and the landscape
 * qualifiers give the views real pixels and a fixed screen size to draw into. The launcher class
 * is found through the package manager, and the opened class comes from the component of the
 * intent the click started.
 */
package com.lanlelin.cardgames.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app from its launcher activity, writes the screen to target/start.png and prints
 * the texts on it. With -Dopen="New game" (any entry's text) it then follows that entry, as a
 * tap on it would, and does the same for the screen it opens (target/start-open.png).
 * Run it with: mvn -q test -Pstart [-Dopen="New game"]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartApp {

	@Test
	public void start() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Robolectric's package manager answers from the app manifest. A null result, meaning no
		// launcher activity, makes the next line throw.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		// setup() runs the lifecycle up to a visible window, so the decor view is laid out and has
		// a size before show draws it.
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		show(activity, "target/start.png");
		String open = System.getProperty("open");
		// An empty property counts as absent, so -Dopen= alone only takes the start screenshot.
		if (open != null && !open.isEmpty()) {
			MenuTest.find(activity.getWindow().getDecorView(), open).performClick();
			// An entry that starts an implicit intent, such as Privacy policy in MenuTest, has no
			// component, so the lookup below throws.
			Intent next = shadowOf(activity).getNextStartedActivity();
			System.out.println("opens: " + next);
			show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get(), "target/start-open.png");
		}
	}

	private static void show(Activity activity, String png) throws Exception {
		View root = activity.getWindow().getDecorView();
		// createBitmap throws if either size is zero, which happens when the view was never laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(activity.getClass().getSimpleName() + " -> " + png);
		print(root);
	}

	private static void print(View view) {
		// isShown needs this view and all its ancestors to be visible, so hidden texts are left
		// out here, though MenuTest.find would still match them.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
