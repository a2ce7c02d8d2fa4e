package com.appsflyer;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK's deep-link resolver: only the callback interface it reports through.
 */
final class t
{
	interface d
	{
		void ˋ(Map<String, String> results);

		void ˊ(String error);
	}
}
