package com.appsflyer;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK's listener: the app registers it to get deep-link attribution.
 */
public interface AppsFlyerConversionListener
{
	void onAppOpenAttribution(Map<String, String> attribution);

	void onAttributionFailure(String error);
}
