/*
 * Turns a broadcast, normally the alarm set by SendNotification in UnityPlayerActivity, into a
 * status-bar notification. The body text comes from the "alarm_message" extra and the title is
 * fixed. Tapping the notification starts UnityPlayerActivity in a fresh task.
 */
package com.selbevel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver
{
	NotificationManager nm;
	public AlarmReceiver() {
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.v("Unity", "USAOOOO U ALARM MANAGER!");
		
	    try {
	      // getExtras() returns null when the intent carries no extras, so the
	      // NullPointerException falls into the catch below and a toast appears instead of a
	      // notification.
	      String notificationMessage = intent.getExtras().getString("alarm_message");
	      CharSequence notificationTitle  = "Banana Island";
			
		      // Intent that pops up when user taps on notification
				Intent i = new Intent(context, UnityPlayerActivity.class);
				// NEW_TASK is required to start an activity from a receiver's context; CLEAR_TASK
				// empties the existing task, so the game reopens as a single UnityPlayerActivity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
				// PendingIntent, updated in place.
				PendingIntent pi = PendingIntent.getActivity(context,
							0, i, PendingIntent.FLAG_UPDATE_CURRENT);
				
		    NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		    NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		    .setSmallIcon((Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) ? R.drawable.notification_icon : R.drawable.app_icon)
		        .setContentTitle(notificationTitle)
		        .setContentText(notificationMessage)
		        .setDefaults(Notification.DEFAULT_ALL)
		        .setAutoCancel(true);
		    mBuilder.setContentIntent(pi);
		    // The fixed ID 1250 makes each alarm replace the notification already shown rather
		    // than add another, whatever its alarm_id tag.
		    mNM.notify(1250, mBuilder.build());
		    
	    }catch (Exception e) {
	    	Toast.makeText(context, "There was an error somewhere, but we still received an alarm", Toast.LENGTH_SHORT).show();
	    	e.printStackTrace();
	    }
	}
}
