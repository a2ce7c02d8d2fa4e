package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Unity's launcher activity: once created, it is the current activity, as Unity sets it.
 */
public class UnityPlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Unity's own onCreate also builds the player and its view. This only records the
		// activity.
		UnityPlayer.currentActivity = this;
	}
}
