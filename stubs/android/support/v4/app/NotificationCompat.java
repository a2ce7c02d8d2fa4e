/*
 * Unlike the support library's builder, which also runs on older API levels, this one needs API 26
 * for the channel constructor of Notification.Builder, and it has only these setters.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Stand-in for the support library's NotificationCompat: its Builder hands each call on to the
 * platform's Notification.Builder.
 */
public class NotificationCompat
{
	public static class Builder
	{
		private final Notification.Builder platform;

		public Builder(Context context, String channelId)
		{
			platform = new Notification.Builder(context, channelId);
		}

		public Builder setContentIntent(PendingIntent intent)
		{
			platform.setContentIntent(intent);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel)
		{
			platform.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setContentTitle(CharSequence title)
		{
			platform.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text)
		{
			platform.setContentText(text);
			return this;
		}

		public Builder setTicker(CharSequence tickerText)
		{
			platform.setTicker(tickerText);
			return this;
		}

		public Builder setSmallIcon(int icon)
		{
			platform.setSmallIcon(icon);
			return this;
		}

		public Builder setLargeIcon(Bitmap icon)
		{
			platform.setLargeIcon(icon);
			return this;
		}

		public Builder setColor(int argb)
		{
			platform.setColor(argb);
			return this;
		}

		public Builder setSound(Uri sound)
		{
			platform.setSound(sound);
			return this;
		}

		public Builder setVibrate(long[] pattern)
		{
			platform.setVibrate(pattern);
			return this;
		}

		public Builder setLights(int argb, int onMs, int offMs)
		{
			platform.setLights(argb, onMs, offMs);
			return this;
		}

		public Notification build()
		{
			return platform.build();
		}
	}
}
