package com.appsflyer;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK, an attribution service that is not rebuilt here: the registered
 * listener, and the two accessors that AppsFlyerLib$3 calls. It must hold no anonymous or local
 * class, whose class file would clash with AppsFlyerLib$3.
 */
public class AppsFlyerLib
{
	public static AppsFlyerConversionListener ˏॱ;

	static void access$5100(Map<String, String> attribution)
	{
		if (ˏॱ != null)
		{
			ˏॱ.onAppOpenAttribution(attribution);
		}
	}

	static void access$4800(Context context, String key, String value)
	{
		context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
