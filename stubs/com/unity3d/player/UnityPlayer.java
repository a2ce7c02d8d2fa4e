package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayer: only the current activity that the plug-in reads.
 */
public class UnityPlayer
{
	public static Activity currentActivity;
}
