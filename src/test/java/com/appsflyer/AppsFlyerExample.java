/*
 * Prints what happens when a listener that prints is set in AppsFlyerLib.ˏॱ and AppsFlyerLib$3 is
 * built with a one-entry map and a weak reference to the app context. The callback is then given a
 * result map through ˋ and afterwards an error through ˊ.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start in the AppsFlyer SDK's place: its resolver reports results, then an error, to the callback. */
@RunWith(RobolectricTestRunner.class)
public class AppsFlyerExample
{
	@Test
	public void run()
	{
		Context context = RuntimeEnvironment.getApplication();
		AppsFlyerLib.ˏॱ = new AppsFlyerConversionListener()
		{
			public void onAppOpenAttribution(Map<String, String> attribution)
			{
				System.out.println("Listener got: " + attribution);
			}

			public void onAttributionFailure(String error)
			{
				System.out.println("Listener got the failure: " + error);
			}
		};
		Map<String, String> map = new HashMap<String, String>(Collections.singletonMap("link", "https://example.com/promo"));
		AppsFlyerLib$3 callback = new AppsFlyerLib$3(new AppsFlyerLib(), map, new WeakReference<Context>(context));

		callback.ˋ(Collections.singletonMap("campaign", "winter_sale"));
		// Shows what the callback saved under deeplinkAttribution, or null if it saved nothing.
		System.out.println("Saved: " + context.getSharedPreferences("appsflyer-data", 0).getString("deeplinkAttribution", null));
		callback.ˊ("Deep link resolution timed out");
	}
}
