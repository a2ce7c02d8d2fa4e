/*
 * Has only create and addNextIntent, not the library's getPendingIntent.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the support library's TaskStackBuilder: hands on to the platform's.
 */
public final class TaskStackBuilder
{
	private final android.app.TaskStackBuilder platform;

	private TaskStackBuilder(Context context)
	{
		platform = android.app.TaskStackBuilder.create(context);
	}

	public static TaskStackBuilder create(Context context)
	{
		return new TaskStackBuilder(context);
	}

	public TaskStackBuilder addNextIntent(Intent nextIntent)
	{
		platform.addNextIntent(nextIntent);
		return this;
	}
}
