/*
 * Turns an alarm broadcast carrying an Event into a status-bar notification that opens
 * ScheduleBaseActivity with that event when tapped. onReceive builds the PendingIntent, and
 * popupMessage posts the notification. The event id serves both as the PendingIntent request code
 * and as the notification id.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.com.pelrovio.projectk.act.R;

public class AlarmReceiver extends BroadcastReceiver {

	private Context mContext;
	private NotificationManager manager;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		if (manager == null) {
			manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// Expects a non-null "event" extra, since event.id is read right after.
		Event event = (Event) intent.getSerializableExtra("event");

		Intent operateIntent = new Intent(context, ScheduleBaseActivity.class);
		operateIntent.putExtra("event", event);
		operateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The per-event request code keeps each event's PendingIntent separate, and
		// FLAG_UPDATE_CURRENT refreshes its extras when the same event fires again.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, event.id, operateIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		popupMessage(event.id,event.title, pendingIntent, context);

	}

	/**
	 * 系统通知
	 * 
	 * @param title
	 * @param pendingIntent
	 */
	@SuppressWarnings("deprecation")
	private void popupMessage(int id, String title, PendingIntent pendingIntent, Context ctx) {

		Notification notification = new Notification.Builder(mContext)
				.setTicker(mContext.getString(R.string.schedule2_txt_2))
				.setContentTitle(mContext.getString(R.string.schedule2_txt_2))
				.setContentText(title).setSmallIcon(R.drawable.androidicon)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentIntent(pendingIntent).getNotification();

		// Lights are added to the defaults, while sound and vibration are set explicitly below.
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		// The sound URI names a resource in this package by a fixed numeric id.
		notification.sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/2131034115");
		// Vibration pattern: wait 300 ms, then vibrate for 500 ms.
		notification.vibrate = new long[] { 300, 500 };
		
		// Uses the event's id, so a repeat alarm for the same event replaces its earlier
		// notification.
		manager.notify(id, notification);
	}

}
