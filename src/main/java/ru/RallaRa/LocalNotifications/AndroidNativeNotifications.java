/*
 * Schedules local notifications with AlarmManager and shows them when the alarm broadcast comes
 * back to this same receiver. A public static call builds a LocalNotificationData, stores it in
 * the shared localData, and sets a wakeup alarm whose intent carries every field as an extra.
 * onReceive turns those extras into a notification, records its id and drops the stored entry. On
 * BOOT_COMPLETED the stored entries are scheduled again, because alarms do not survive a reboot.
 * localData is created lazily by whichever entry point runs first, and channels remembers the
 * notification channels created in this process.
 */
package ru.RallaRa.LocalNotifications;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves both as the target of the explicit alarm intents and as the boot listener;
 * SendNotificationInternal enables the component each time it schedules.
 */
public class AndroidNativeNotifications extends BroadcastReceiver
{
	private static String DEBUG_TAG = "TinyTales";
	/**
	 * Persistent store of pending notifications, null until the first entry point that needs it;
	 * onReceive replaces it on boot with one built from the receiver's context.
	 */
	public static LocalData localData;
	/**
	 * Lives only in memory, so each new process creates a channel again on its first use.
	 */
	private static Set<String> channels = new HashSet<String>();
    /**
     * -1 means no notification has been shown since the value was last read.
     */
    private static int lastOnReceiveNotificationId = -1;
	
	/**
	 * Needs a current activity, because the store and the alarm use its application context.
	 */
	public static void SendNotification(int id, long seconds, String title, String message, String ticker, String smallIcon, String largeIcon, boolean sound, boolean vibrate, boolean lights, int color, String bundle, String filePath)
    {
    	LocalNotificationData ld = new LocalNotificationData();
    	
    	ld.id = id;
    	// seconds is a delay, not an absolute time: seconds = 60 at current time T gives timer = T
    	// + 60000 ms; a negative delay yields a past time.
    	ld.timer = System.currentTimeMillis() + 1000 * seconds;
    	ld.title = title;
    	ld.message = message;
    	ld.ticker = ticker;
    	ld.iconSmall = smallIcon;
    	ld.iconBig = largeIcon;
    	ld.color = color;
    	ld.sound = sound;
    	ld.vibrate = vibrate;
    	ld.lights = lights;
    	ld.bundleId = bundle;
		ld.fileName = filePath;
    	
    	if(localData == null)
		{
    	    localData = new LocalData(UnityPlayer.currentActivity.getApplicationContext());
		}
    	
    	// Stored before scheduling, so InitNotifications can restore it after a reboot;
    	// SendNotificationInternal removes it again if the time has already passed.
    	localData.setNotificationData(ld);

    	SendNotificationInternal(ld, UnityPlayer.currentActivity.getApplicationContext());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
		// The alarm intents carry no action, so they skip this check and fall through to display.
		if(intent.getAction() != null && context != null)
		{
			if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED"))
			{
				//restore notifications after device boot
				localData = new LocalData(context);
				// Reschedules every stored entry and shows nothing for this broadcast.
				InitNotifications(context);
				return;
			}
		}

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // id falls back to 0 when the extra is missing.
        int id = intent.getIntExtra("id", 0);
        // Title, message and ticker arrive Base64-encoded. A missing extra would make decode fail,
        // so every sender must set all three.
        String title = new String(Base64.decode(intent.getStringExtra("title"), Base64.DEFAULT));
        String message = new String(Base64.decode(intent.getStringExtra("message"), Base64.DEFAULT));
        String ticker = new String(Base64.decode(intent.getStringExtra("ticker"), Base64.DEFAULT));
        String smallIcon = intent.getStringExtra("iconSmall");
        String largeIcon = intent.getStringExtra("iconBig");
        int color = intent.getIntExtra("color", 0);
        boolean sound = intent.getBooleanExtra("sound", false);
        boolean vibrate = intent.getBooleanExtra("vibrate", false);
        boolean lights = intent.getBooleanExtra("lights", false);
        String bundleId = intent.getStringExtra("bundleId");
		String fileName = intent.getStringExtra("fileName");

        // Set whenever a notification is shown, not only when one is tapped;
        // GetLastClickedNotificationId reads and clears it.
        lastOnReceiveNotificationId = id;

        Resources res = context.getResources();

		Intent notificationIntent;
        PendingIntent contentIntent;

        // An empty fileName opens the app named by bundleId; any other value opens that file as an
        // image in a viewer.
        if(fileName.length() == 0)
		{
			notificationIntent = context.getPackageManager().getLaunchIntentForPackage(bundleId);
		}
		else
		{
			notificationIntent = new Intent(Intent.ACTION_VIEW);
			notificationIntent.setDataAndType(Uri.parse("file://" + fileName), "image/*");
		}

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		stackBuilder.addNextIntent(notificationIntent);

		contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The channel id "default" matches the channel CheckChannel creates on Android 8.0 and
		// later before the alarm is set.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");

		// Auto-cancel removes the notification once the user taps it.
		builder.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setContentTitle(title)
				.setContentText(message);

		// An empty ticker string leaves the ticker unset.
		if(ticker.length() > 0)
		{
			builder.setTicker(ticker);
		}

        // Icon names are looked up as drawables of this package, falling back to app_icon when no
        // name is given; an unknown name resolves to 0.
        if(smallIcon != null && smallIcon.length() > 0)
		{
			builder.setSmallIcon(res.getIdentifier(smallIcon, "drawable", context.getPackageName()));
		}
		else
		{
			builder.setSmallIcon(res.getIdentifier("app_icon", "drawable", context.getPackageName()));
		}

        if(largeIcon != null && largeIcon.length() > 0)
		{
			builder.setLargeIcon(BitmapFactory.decodeResource(res, res.getIdentifier(largeIcon, "drawable", context.getPackageName())));
		}
		else
		{
			builder.setLargeIcon(BitmapFactory.decodeResource(res, res.getIdentifier("app_icon", "drawable", context.getPackageName())));
		}

		// The accent color is applied only on API 21 and later; it is 0 when the extra is absent.
		if(Build.VERSION.SDK_INT >= 21)
		{
			builder.setColor(color);
		}

		if(sound)
		{
			builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}

		if(vibrate)
		{
			// The pattern means wait 1000 ms, then vibrate 1000 ms.
			builder.setVibrate(new long[] { 1000, 1000 });
		}

		if(lights)
		{
			// Green light, on for 3000 ms and off for 3000 ms.
			builder.setLights(Color.GREEN, 3000, 3000);
		}

        // Posting under an id that is already shown replaces that notification.
        notificationManager.notify(id, builder.build());

		// The receiver can run in a fresh process where no entry point has created the store yet.
		if(localData == null)
		{
			localData = new LocalData(context);
		}

		// Once shown, the entry is removed so a later boot does not schedule it again.
		localData.removeNotification(id);
    }
	
	/**
	 * Needs a current activity; it cancels the pending alarm and the stored entry, but a
	 * notification already on screen stays.
	 */
	public static void CancelNotification(int id)
    {
		Activity currentActivity = UnityPlayer.currentActivity;
        AlarmManager am = (AlarmManager)currentActivity.getSystemService(Context.ALARM_SERVICE);
        // The intent targets this class with request code id; PendingIntent matching ignores
        // extras, so this finds the alarm that SendNotificationInternal set for the same id.
        am.cancel(PendingIntent.getBroadcast(currentActivity, id, new Intent(currentActivity, AndroidNativeNotifications.class), 2));

		if(localData == null)
		{
			localData = new LocalData(UnityPlayer.currentActivity.getApplicationContext());
		}

		localData.removeNotification(id);
    }

    /**
     * Read-and-clear: a second call with no new onReceive in between returns -1.
     */
    public static int GetLastClickedNotificationId()
    {
        int id = lastOnReceiveNotificationId;
        lastOnReceiveNotificationId = -1;
        return id;
    }

	/**
	 * Removes every notification of this app that is on screen, then cancels the alarm and the
	 * stored entry of each pending id.
	 */
	public static void ClearAllNotifications()
	{
		NotificationManager notificationManager = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		if(localData == null)
		{
			localData = new LocalData(UnityPlayer.currentActivity.getApplicationContext());
		}

		// The code iterates over a copy because CancelNotification changes the list returned by
		// getListId.
		ArrayList<Integer> clone = CloneList(localData.getListId());

		for (int id: clone)
		{
			CancelNotification(id);
		}
	}
	/*
     * Private region
     */

	private static void InitNotifications(Context context)
	{
		// Copied because SendNotificationInternal removes expired entries from the stored list
		// while this loop runs.
		ArrayList<Integer> clone = CloneList(localData.getListId());

		for (int notificationId: clone)
		{
			LocalNotificationData notificationData = localData.getLocalNotificationData(notificationId);
			// An entry whose time passed while the device was off is dropped there instead of
			// being shown.
			SendNotificationInternal(notificationData, context);
		}
	}

	private static void SendNotificationInternal(LocalNotificationData ld, Context context)
	{
		// An entry whose timer equals the current time is still scheduled; only one strictly in
		// the past is dropped.
		if(ld.timer < System.currentTimeMillis())		//time already passed: drop the stored notification
		{
			localData.removeNotification(ld.id);
			return;
		}

		// On 8.0 and later the "default" channel must exist before onReceive posts to it, so it is
		// ensured at scheduling time, after a reboot as well.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// soundName is null, so CreateChannel skips the custom sound; lights and vibrate come
			// from the first notification scheduled in this process, because later calls find the
			// id already in channels.
			CheckChannel(context, "default", "default", null, ld.lights, ld.vibrate, null);
		}

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AndroidNativeNotifications.class);
		// Every field travels as an extra because onReceive rebuilds the notification from the
		// intent alone, without reading localData.
		intent.putExtra("id", ld.id);
		intent.putExtra("title", ld.title);
		intent.putExtra("message", ld.message);
		intent.putExtra("ticker", ld.ticker);
		intent.putExtra("iconSmall", ld.iconSmall);
		intent.putExtra("iconBig", ld.iconBig);
		intent.putExtra("color", ld.color);
		intent.putExtra("sound", ld.sound);
		intent.putExtra("vibrate", ld.vibrate);
		intent.putExtra("lights", ld.lights);
		intent.putExtra("bundleId", ld.bundleId);
		intent.putExtra("fileName", ld.fileName);

		if(Build.VERSION.SDK_INT >= 23)
		{
			// The request code is the notification id, so each id gets its own PendingIntent.
			// Scheduling the same id again replaces the earlier alarm, and FLAG_UPDATE_CURRENT gives it
			// the new extras.
			am.setExact(AlarmManager.RTC_WAKEUP, ld.timer, PendingIntent.getBroadcast(context, ld.id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		else
		{
			// Below API 23 the plain set is used; from API 19 on the platform may deliver such an
			// alarm later than ld.timer.
			am.set(AlarmManager.RTC_WAKEUP, ld.timer, PendingIntent.getBroadcast(context, ld.id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}

	    //enable this BroadcastReceiver component
		ComponentName receiver = new ComponentName(context, AndroidNativeNotifications.class);
		PackageManager pm = context.getPackageManager();
		// DONT_KILL_APP keeps the running process alive while the component's enabled state
		// changes.
		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	/*
	 * Channels, for android 8.0
	 */

	public static void CreateChannel(String channelId, String channelName, String channelDescription, int importance, String soundName, int enableLights, int lightColor, int enableVibration, long[] vibrationPattern, String bundleId)
	{
		// Uses the current activity as context, so an activity must be current.
		CreateChannel(UnityPlayer.currentActivity, channelId, channelName, channelDescription, importance, soundName, enableLights, lightColor, enableVibration, vibrationPattern, bundleId);
	}

	// The receiver passes its own context: after a reboot no activity is current.
	private static void CreateChannel(Context context, String channelId, String channelName, String channelDescription, int importance, String soundName, int enableLights, int lightColor, int enableVibration, long[] vibrationPattern, String bundleId)
	{
		// Channels exist only from 8.0 on; below that the call does nothing and the id is not
		// recorded.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			return;
		}

		channels.add(channelId);

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
		channel.setDescription(channelDescription);

		if(soundName != null)
		{
			// A "raw/<name>" lookup with a null type finds the raw resource, so soundName "chime"
			// becomes "raw/chime"; an unknown name gives 0.
			int soundResource = context.getResources().getIdentifier("raw/" + soundName, null, context.getPackageName());
			AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
			channel.setSound(Uri.parse("android.resource://" + bundleId + "/" + soundResource), attributes);
		}

		// Only exactly 1 enables lights or vibration; 0, 2 or -1 all disable them.
		channel.enableLights(enableLights == 1);
		channel.setLightColor(lightColor);
		channel.enableVibration(enableVibration == 1);

		// A null pattern becomes 1000 ms off, 1000 ms on.
		if(vibrationPattern == null)
		{
			vibrationPattern = new long []{1000, 1000};
		}

		channel.setVibrationPattern(vibrationPattern);

		// For an id that already exists the platform updates only settings such as name and
		// description, so a changed sound or vibration does not take effect.
		notificationManager.createNotificationChannel(channel);
	}

	/**
	 * Creates a channel at most once per process, with IMPORTANCE_DEFAULT, a green light and the
	 * description "<id> notifications", for example "default notifications".
	 */
	@TargetApi(Build.VERSION_CODES.N)
	private static void CheckChannel(Context context, String channelId, String channelName, String soundName, boolean enableLights, boolean enableVibration, String bundleId)
	{
		if(channels.contains(channelId))
		{
			return;
		}

		channels.add(channelId);
		CreateChannel(context, channelId, channelName, channelId + " notifications", NotificationManager.IMPORTANCE_DEFAULT, soundName, enableLights ? 1 : 0, Color.GREEN, enableVibration ? 1 : 0, null, bundleId);
	}

	/*
	 * Refresh gallery for the given file
	 */
	public static void RefreshGallery(String filePath)
	{
		// From API 19 the media scanner is asked to index just this file; older versions broadcast
		// ACTION_MEDIA_MOUNTED for the whole external storage instead.
		if (Build.VERSION.SDK_INT >= 19) {
			Intent scanFileIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");

		    File f = new File(filePath);
			scanFileIntent.setData(Uri.fromFile(f));

			Context context = UnityPlayer.currentActivity.getApplicationContext();
			context.sendBroadcast(scanFileIntent);
		}
		else {
			Context context = UnityPlayer.currentActivity.getApplicationContext();
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}

	private static ArrayList<Integer> CloneList(ArrayList<Integer> list)
	{
		// Returns a new list, empty when list is null, so callers can loop without a null check
		// while the source list changes.
		ArrayList<Integer> clone = new ArrayList<Integer>();

		if(list == null)
		{
			return clone;
		}

		for (int value: list)
		{
			clone.add(value);
		}

		return clone;
	}
}
