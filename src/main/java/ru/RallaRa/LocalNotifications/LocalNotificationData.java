package ru.RallaRa.LocalNotifications;

/**
 * One scheduled notification, as SendNotification fills it in and LocalData keeps it.
 */
public class LocalNotificationData
{
	public int id;
	/**
	 * Due time in epoch milliseconds. The tests expect it to equal the alarm's trigger time.
	 */
	public long timer;
	public String title;
	public String message;
	public String ticker;
	public String iconSmall;
	public String iconBig;
	public int color;
	public boolean sound;
	public boolean vibrate;
	public boolean lights;
	public String bundleId;
	public String fileName;
}
