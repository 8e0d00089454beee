/*
 * Turns an alarm broadcast into a schedule reminder notification that opens EventDetailActivity2
 * with the same Event when tapped.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import cn.com.pelrovio.projectk.act.R;

public class AlarmReceiver  extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent must carry an Event under "event"; its title becomes the notification text.
		Event event = (Event) intent.getSerializableExtra("event");
	    NotificationManager mNotificationManager = (NotificationManager)
	    		context.getSystemService(Context.NOTIFICATION_SERVICE);

	    // Set the icon, scrolling text and timestamp
	    Notification.Builder notification = new Notification.Builder(context);
	    notification.setSmallIcon(R.drawable.androidicon)
	    .setTicker("日程提醒")
	    .setWhen(System.currentTimeMillis())
	    .setAutoCancel(true)
	    .setContentTitle("日程提醒")
	    .setContentText(event.title)
	    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
	    .setVibrate(new long[]{300,500})
	    .setLights(Color.GREEN, 300, 1000);
		Intent operateIntent = new Intent(context, EventDetailActivity2.class);
		operateIntent.putExtra("event", event);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its Event
		// extra each time.
		PendingIntent pending = PendingIntent.getActivity(context, 0, operateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    notification.setContentIntent(pending);
	    Notification n = notification.getNotification();
	    // The fixed notification id 0 used when posting means a new reminder replaces any that is
	    // still showing.
	    n.flags |= Notification.FLAG_AUTO_CANCEL;

	    // Send the notification.
	    mNotificationManager.notify(0, n);
	}

}
