/*
 * Runs the game's activity under Robolectric as a command-line driver. It brings
 * UnityPlayerActivity to the resumed state and splits the "unity.calls" property on ';'. Each call
 * is dispatched reflectively through call, and the main looper is drained after every call so
 * posted work runs before the next one. When the calls are done, it fires each scheduled alarm and
 * drains the looper again so receivers can post. It then prints the title and text of the
 * notifications that were posted.
 */
package com.selbevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches UnityPlayerActivity as a device would and makes the calls that Unity's
 * scripts make, given in the system property "unity.calls" as "Method(arg,arg);Method(arg)".
 * Then it fires the alarms still set and prints the notifications they post.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost
{
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).create().start().resume().get();
		for (String call : System.getProperty("unity.calls", "").split(";")) {
			if (call.isBlank()) continue;
			String name = call.substring(0, call.indexOf('(')).trim();
			// The argument list is everything between the first '(' and the last ')'. A call
			// without parentheses makes a substring throw here, outside the try, which ends the
			// run.
			String inner = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'));
			// The -1 limit keeps empty fields, so "M(a,)" gives two arguments, "a" and "", while
			// "M()" gives none.
			String[] args = inner.isEmpty() ? new String[0] : inner.split(",", -1);
			System.out.println("> " + call.trim());
			try {
				call(activity, name, args);
			} catch (InvocationTargetException e) {
				// An exception thrown inside the invoked method arrives wrapped, so its cause is
				// printed. In both catch branches the run goes on with the next call.
				System.out.println("! " + e.getCause());
			} catch (Exception e) {
				System.out.println("! " + e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		for (Notification n : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications())
			System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** Finds the activity's method by name and argument count, as Unity does, and calls it. */
	private static void call(UnityPlayerActivity activity, String name, String[] args) throws Exception {
		for (Method method : UnityPlayerActivity.class.getDeclaredMethods()) {
			// Overloads are told apart only by argument count, and the first declared method that
			// matches both name and count is the one taken.
			if (!method.getName().equals(name) || method.getParameterCount() != args.length) continue;
			Object[] values = new Object[args.length];
			for (int i = 0; i < args.length; i++)
				values[i] = method.getParameterTypes()[i] == int.class ? Integer.parseInt(args[i].trim()) : args[i];
			// Lets private methods of the activity be called as well.
			method.setAccessible(true);
			method.invoke(activity, values);
			return;
		}
		throw new NoSuchMethodException(name + " with " + args.length + " arguments");
	}
}
