/*
 * Prints the notifications that are posted after a script-like sequence of calls. A rewards
 * channel is created, two notifications are scheduled 3600 s and 600 s ahead, and the second one
 * is cancelled. The next scheduled alarm is then fired by hand, and the run ends by printing the
 * last received id, expected to be 1.
 */
package ru.RallaRa.LocalNotifications;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start in Unity's place: a game script's calls to the plug-in, then Android delivering the alarm. */
@RunWith(RobolectricTestRunner.class)
public class UnityExample
{
	private static String b64(String text)
	{
		return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
	}

	@Test
	public void run() throws Exception
	{
		// Starts the stub Unity activity so that UnityPlayer.currentActivity is set before the
		// plug-in is called.
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		String app = "com.GarlaTo.ProductName";
		// Importance 4 is NotificationManager.IMPORTANCE_HIGH.
		AndroidNativeNotifications.CreateChannel("rewards", "Rewards", "Daily rewards", 4, "ww_gacha_rare4_02", 1, Color.BLUE, 1, null, app);
		AndroidNativeNotifications.SendNotification(1, 3600, b64("Your chest is ready"), b64("Come back and open it"), b64("Chest"),
				"notify_icon_small", "", true, true, false, Color.YELLOW, app, "");
		AndroidNativeNotifications.SendNotification(2, 600, b64("Screenshot saved"), b64("Tap to view it"), b64(""),
				"", "", false, false, false, 0, app, "/sdcard/shot.png");
		// Once id 2 is cancelled, getNextScheduledAlarm can only find the alarm for id 1, due in
		// 3600 s.
		AndroidNativeNotifications.CancelNotification(2);

		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
		// The broadcast is handled only after the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();

		for (Notification posted: shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications())
		{
			System.out.println("Posted: " + posted.extras.getString(Notification.EXTRA_TITLE) + " - " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		System.out.println("GetLastClickedNotificationId: " + AndroidNativeNotifications.GetLastClickedNotificationId());
	}
}
