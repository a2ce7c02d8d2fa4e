/*
 * Checks AppsFlyerLib$3 against the stub SDK. Each test gives a fresh callback the shared map, a
 * weak reference to a context or to null, and a listener that records what it hears. The test then
 * checks those records and the deeplinkAttribution entry of the appsflyer-data preferences.
 */
package com.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkCallbackTest
{
	/**
	 * Results arrive here as copied maps and errors as strings, in call order.
	 */
	private final List<Object> heard = new ArrayList<Object>();
	/**
	 * This entry is expected back merged into the results and saved when an error is reported.
	 */
	private final Map<String, String> map = new HashMap<String, String>(Collections.singletonMap("af_status", "Non-organic"));
	private Context context;
	private SharedPreferences saved;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		saved = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
		AppsFlyerLib.ˏॱ = new AppsFlyerConversionListener()
		{
			public void onAppOpenAttribution(Map<String, String> attribution)
			{
				heard.add(new HashMap<String, String>(attribution));
			}

			public void onAttributionFailure(String error)
			{
				heard.add(error);
			}
		};
	}

	/**
	 * A null context acts as one that has been collected, since the weak reference then yields
	 * null.
	 */
	private t.d callback(Context held)
	{
		return new AppsFlyerLib$3(new AppsFlyerLib(), map, new WeakReference<Context>(held));
	}

	@Test
	public void resultsAreMergedSavedAndHandedToTheListener() throws Exception
	{
		// The test expects the map plus the results in a single listener call, with the same pairs
		// saved as JSON.
		callback(context).ˋ(Collections.singletonMap("campaign", "winter"));

		Map<String, String> merged = new HashMap<String, String>();
		merged.put("af_status", "Non-organic");
		merged.put("campaign", "winter");
		assertEquals(Collections.singletonList(merged), heard);
		JSONObject json = new JSONObject(saved.getString("deeplinkAttribution", "{}"));
		assertEquals("winter", json.getString("campaign"));
		assertEquals("Non-organic", json.getString("af_status"));
	}

	@Test
	public void anErrorSavesTheMapAndReachesTheListener()
	{
		// On an error the map is expected to be saved, which is checked only by its value
		// appearing in the stored string.
		callback(context).ˊ("timeout");

		assertEquals(Collections.singletonList("timeout"), heard);
		assertTrue(saved.getString("deeplinkAttribution", "").contains("Non-organic"));
	}

	@Test
	public void nothingIsSavedOnceTheContextIsGone()
	{
		// The listener still hears the results once, but nothing can be saved without a context.
		callback(null).ˋ(Collections.singletonMap("campaign", "winter"));

		assertEquals(1, heard.size());
		assertFalse(saved.contains("deeplinkAttribution"));
	}

	@Test
	public void anErrorWithNoListenerSavesAndCallsNothing()
	{
		// No listener is registered, and the test expects that nothing is saved either.
		AppsFlyerLib.ˏॱ = null;

		callback(context).ˊ("timeout");

		assertTrue(heard.isEmpty());
		assertFalse(saved.contains("deeplinkAttribution"));
	}
}
