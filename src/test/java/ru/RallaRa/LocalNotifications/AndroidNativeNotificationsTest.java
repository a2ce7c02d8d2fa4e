/*
 * Drives the plug-in's static entry points under Robolectric and checks their effects on Android:
 * alarms held by the shadow AlarmManager, notifications posted to the shadow NotificationManager,
 * channels, broadcasts and the records in LocalData. setUp resets the plug-in's static state and
 * starts the stub Unity activity. deliver plays Android's part by firing an alarm's PendingIntent
 * and running the main looper. Alarms are matched to notification ids by their PendingIntent
 * request code.
 */
package ru.RallaRa.LocalNotifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;

import com.GarlaTo.ProductName.resources.R;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AndroidNativeNotificationsTest
{
	private static final String PACKAGE = "com.GarlaTo.ProductName";
	private Context context;
	private AlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception
	{
		// localData, the last received id and the channels set are static and outlive a test, so
		// they are reset to keep one test from leaking into the next.
		AndroidNativeNotifications.localData = null;
		// Reading the last id once is what clears it, as theLastReceivedIdIsReturnedOnce shows.
		AndroidNativeNotifications.GetLastClickedNotificationId();
		// channels is private, so it is reached by reflection and emptied.
		Field channels = AndroidNativeNotifications.class.getDeclaredField("channels");
		channels.setAccessible(true);
		((Set<?>) channels.get(null)).clear();
		// setup runs onCreate, which makes this activity UnityPlayer.currentActivity.
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		context = RuntimeEnvironment.getApplication();
		alarms = context.getSystemService(AlarmManager.class);
		notifications = context.getSystemService(NotificationManager.class);
	}

	private static String b64(String text)
	{
		// Title, message and ticker are passed to the plug-in Base64-encoded, and the posted
		// notification shows them decoded.
		return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
	}

	/**
	 * Sound, vibrate and lights are on, the color is red, there is no large icon and the app
	 * package is passed; only id, delay, small icon and file name vary.
	 */
	private static void send(int id, long seconds, String smallIcon, String fileName)
	{
		AndroidNativeNotifications.SendNotification(id, seconds, b64("Title " + id), b64("Message " + id), b64("Ticker"),
				smallIcon, "", true, true, true, Color.RED, PACKAGE, fileName);
	}

	/** Android's part: the alarm for that id falls due and its broadcast is sent. */
	private Notification deliver(int id) throws Exception
	{
		for (ScheduledAlarm alarm: shadowOf(alarms).getScheduledAlarms())
		{
			// Only the alarm whose request code equals id is fired, and send runs its broadcast as
			// the system would when the alarm falls due.
			if (shadowOf(alarm.operation).getRequestCode() == id)
			{
				alarm.operation.send();
			}
		}
		// The broadcast is handled on the main looper, which must be idled before the posted
		// notification can be read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(notifications).getNotification(id);
	}

	private int[] scheduledIds()
	{
		return shadowOf(alarms).getScheduledAlarms().stream().mapToInt(alarm -> shadowOf(alarm.operation).getRequestCode()).sorted().toArray();
	}

	private Object storedIds()
	{
		return new LocalData(context).getListId().stream().sorted().toList();
	}

	@Test
	public void sendNotificationStoresItAndSetsAnExactWakeUpAlarm()
	{
		send(1, 60, "", "");

		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The alarm is expected 60 s, that is 60000 ms, from now, within 1000 ms for the time
		// between the two clock reads.
		assertEquals(System.currentTimeMillis() + 60000, alarm.triggerAtTime, 1000);
		LocalNotificationData stored = new LocalData(context).getLocalNotificationData(1);
		assertEquals(b64("Title 1"), stored.title);
		assertEquals(alarm.triggerAtTime, stored.timer);
		assertTrue(stored.vibrate);
		// AndroidNativeNotifications is a component of the package, and a send must leave it
		// explicitly enabled.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(context, AndroidNativeNotifications.class)));
	}

	@Test
	public void sendingAnIdAgainReschedulesItWithTheNewText() throws Exception
	{
		send(3, 60, "", "");
		AndroidNativeNotifications.SendNotification(3, 120, b64("New"), b64("m"), b64("t"), "", "", false, false, false, 0, PACKAGE, "");

		// A single alarm for id 3 is expected, because the second send replaces the first one, and
		// the delivered notification carries the new title.
		assertArrayEquals(new int[] { 3 }, scheduledIds());
		assertEquals("New", deliver(3).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void theAlarmPostsTheDecodedNotificationThatOpensTheApp() throws Exception
	{
		send(2, 60, "notify_icon_small", "");

		Notification posted = deliver(2);
		assertEquals("Title 2", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Message 2", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Ticker", posted.tickerText.toString());
		// No channel is named in the call, so the notification goes to the channel with the id
		// default.
		assertEquals("default", posted.getChannelId());
		assertEquals(R.drawable.notify_icon_small, posted.getSmallIcon().getResId());
		assertEquals(Color.RED, posted.color);
		// The vibrate and lights flags become a fixed pattern of 1000 ms on and 1000 ms off and a
		// green LED.
		assertArrayEquals(new long[] { 1000, 1000 }, posted.vibrate);
		assertEquals(Color.GREEN, posted.ledARGB);
		// An empty file name makes a tap open the Unity activity; once delivered, the record
		// leaves storage.
		assertEquals(UnityPlayerActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(Arrays.asList(), storedIds());
	}

	@Test
	public void bootCompletedSchedulesTheStoredFutureNotificationsInANewProcess()
	{
		LocalData stored = new LocalData(context);
		for (int id = 3; id <= 4; id++)
		{
			LocalNotificationData ld = new LocalNotificationData();
			ld.id = id;
			// Id 3 is due in a minute, while id 4 was due a second ago.
			ld.timer = System.currentTimeMillis() + (id == 3 ? 60000 : -1000);
			stored.setNotificationData(ld);
		}
		// There is no current activity, as in a process just started by the boot broadcast.
		UnityPlayer.currentActivity = null;

		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		// Only the future record is rescheduled, and the past one is dropped from storage.
		assertArrayEquals(new int[] { 3 }, scheduledIds());
		assertEquals(Arrays.asList(3), storedIds());
	}

	@Test
	public void cancelNotificationCancelsOnlyThatId()
	{
		send(5, 60, "", "");
		send(6, 60, "", "");

		AndroidNativeNotifications.CancelNotification(5);

		assertArrayEquals(new int[] { 6 }, scheduledIds());
		assertEquals(Arrays.asList(6), storedIds());
	}

	@Test
	public void theLastReceivedIdIsReturnedOnce() throws Exception
	{
		send(7, 60, "", "");
		deliver(7);

		assertEquals(7, AndroidNativeNotifications.GetLastClickedNotificationId());
		assertEquals(-1, AndroidNativeNotifications.GetLastClickedNotificationId());
	}

	@Test
	public void clearAllNotificationsCancelsThePostedAndPendingAndEmptiesStorage() throws Exception
	{
		send(8, 60, "", "");
		deliver(8);
		send(9, 60, "", "");

		AndroidNativeNotifications.ClearAllNotifications();

		assertEquals(0, shadowOf(notifications).size());
		assertEquals(Arrays.asList(), storedIds());
		// Id 8 was already delivered and posted, so only the pending alarm for id 9 must be gone.
		assertFalse(Arrays.stream(scheduledIds()).anyMatch(id -> id == 9));
	}

	@Test
	public void createChannelWithoutAPatternVibratesOneSecondOnOneSecondOff()
	{
		// The sound name is looked up as a raw resource, and a null pattern gives 1000 ms on and
		// 1000 ms off.
		AndroidNativeNotifications.CreateChannel("rewards", "Rewards", "Daily rewards", NotificationManager.IMPORTANCE_HIGH,
				"ww_gacha_rare4_02", 1, Color.BLUE, 1, null, PACKAGE);

		NotificationChannel channel = notifications.getNotificationChannel("rewards");
		assertEquals("Rewards", channel.getName().toString());
		assertEquals("Daily rewards", channel.getDescription());
		assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
		assertTrue(channel.shouldShowLights() && channel.shouldVibrate());
		assertEquals(Color.BLUE, channel.getLightColor());
		assertArrayEquals(new long[] { 1000, 1000 }, channel.getVibrationPattern());
		assertEquals("android.resource://" + PACKAGE + "/" + R.raw.ww_gacha_rare4_02, channel.getSound().toString());
	}

	@Test
	public void refreshGalleryBroadcastsAScanOfTheFile()
	{
		AndroidNativeNotifications.RefreshGallery("/sdcard/shot.png");

		// get(0) holds only if the scan is the first broadcast the application sent in this test.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
		assertEquals("file:///sdcard/shot.png", scan.getDataString());
	}

	@Test
	public void aTimeAlreadyPastIsDroppedAndNotScheduled()
	{
		// A delay of -5 s is already past, so the send leaves neither an alarm nor a record.
		send(10, -5, "", "");

		assertArrayEquals(new int[0], scheduledIds());
		assertEquals(Arrays.asList(), storedIds());
	}

	@Test
	public void withoutAnIconNameTheAppIconIsUsed() throws Exception
	{
		send(11, 60, null, "");

		// A null icon name falls back to the drawable app_icon.
		assertEquals(context.getResources().getIdentifier("app_icon", "drawable", PACKAGE), deliver(11).getSmallIcon().getResId());
	}

	@Test
	public void aFileNameOpensAViewOfThatImage() throws Exception
	{
		send(12, 60, "", "/sdcard/shot.png");

		Intent opened = shadowOf(deliver(12).contentIntent).getSavedIntent();
		// A file name turns the tap into a view of that file as an image instead of opening the
		// app.
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("file:///sdcard/shot.png", opened.getDataString());
		assertEquals("image/*", opened.getType());
	}
}
