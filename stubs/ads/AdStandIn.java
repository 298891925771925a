/*
 * Stand-in for an ad service: a banner is a plain grey box and an interstitial a short message,
 * each showing the unit id it is given. Nothing is fetched or shown from an ad network.
 */
package ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class AdStandIn {

	public static View banner(Context context, String unitId) {
		TextView view = new TextView(context);
		view.setText("Ad: " + unitId);
		view.setBackgroundColor(Color.LTGRAY);
		view.setTextColor(Color.BLACK);
		view.setPadding(8, 8, 8, 8);
		return view;
	}

	public static void showInterstitial(Context context, String unitId) {
		Toast.makeText(context, "Ad: " + unitId, Toast.LENGTH_LONG).show();
	}
}
