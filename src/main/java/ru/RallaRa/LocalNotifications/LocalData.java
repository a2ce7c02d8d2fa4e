/*
 * Stores each notification record in the private preferences file LocalNotifications, keyed by its
 * id as a decimal string, with the other fields as one JSON string. getListId and
 * getLocalNotificationData read those keys and strings back, and both writers commit
 * synchronously.
 */
package ru.RallaRa.LocalNotifications;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The scheduled notifications, kept in the app's SharedPreferences as one JSON object per id, so
 * that they are still there when the receiver restores them after a reboot.
 */
public class LocalData
{
	private SharedPreferences preferences;

	public LocalData(Context context)
	{
		// Every instance opens the same named file, so a record written through one LocalData is
		// read by any other in the app.
		preferences = context.getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE);
	}

	public void setNotificationData(LocalNotificationData ld)
	{
		try
		{
			// The id goes only into the key, never into the JSON, and a null string field leaves
			// its key out.
			JSONObject json = new JSONObject().put("timer", ld.timer).put("title", ld.title)
					.put("message", ld.message).put("ticker", ld.ticker).put("iconSmall", ld.iconSmall)
					.put("iconBig", ld.iconBig).put("color", ld.color).put("sound", ld.sound).put("vibrate", ld.vibrate)
					.put("lights", ld.lights).put("bundleId", ld.bundleId).put("fileName", ld.fileName);
			preferences.edit().putString(String.valueOf(ld.id), json.toString()).commit();
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	public void removeNotification(int id)
	{
		preferences.edit().remove(String.valueOf(id)).commit();
	}

	public ArrayList<Integer> getListId()
	{
		ArrayList<Integer> list = new ArrayList<Integer>();

		for (String key: preferences.getAll().keySet())
		{
			// A key that is not a decimal int throws NumberFormatException; the list order follows
			// the preferences map, not the ids.
			list.add(Integer.valueOf(key));
		}

		return list;
	}

	public LocalNotificationData getLocalNotificationData(int id)
	{
		try
		{
			// An unknown id parses "{}" and gives a record with that id, timer and color 0, null
			// strings and false flags, not an error.
			JSONObject json = new JSONObject(preferences.getString(String.valueOf(id), "{}"));
			LocalNotificationData ld = new LocalNotificationData();
			ld.id = id;
			ld.timer = json.optLong("timer");
			ld.title = (String)json.opt("title");
			ld.message = (String)json.opt("message");
			ld.ticker = (String)json.opt("ticker");
			ld.iconSmall = (String)json.opt("iconSmall");
			ld.iconBig = (String)json.opt("iconBig");
			ld.color = json.optInt("color");
			ld.sound = json.optBoolean("sound");
			ld.vibrate = json.optBoolean("vibrate");
			ld.lights = json.optBoolean("lights");
			ld.bundleId = (String)json.opt("bundleId");
			ld.fileName = (String)json.opt("fileName");
			return ld;
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
