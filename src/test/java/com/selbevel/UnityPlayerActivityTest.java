/*
 * Checks UnityPlayerActivity against the stubbed ad library, Unity player and analytics. Each test
 * starts from a freshly set-up activity and reads back the messages the stubs log to see what
 * reached Unity or analytics. Calling CMSMain.startCMS(false, false) turns house ads off, so calls
 * made after it take the not-ready paths. Its start-interstitial reply is only delivered on the
 * next resume, through CMSMain.resume. Alarms and notifications are checked through Robolectric's
 * shadows of AlarmManager and NotificationManager.
 */
package com.selbevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.kovacnicaCmsLibrary.CMSMain;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest
{
	/**
	 * The exact text logged for Unity when a reward is given. Tests count its copies to tell one
	 * reward from two.
	 */
	private static final String GIVE_REWARD = "LifeManager.GiveReward(\"Shop#1000\")";
	private ActivityController<UnityPlayerActivity> controller;
	private UnityPlayerActivity activity;

	@Before
	public void launch() {
		// setup() takes the activity through create, start, postCreate, resume and visible, so
		// launch-time messages are already logged when a test body begins.
		controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		activity = controller.get();
	}

	/** What the stand-ins logged under tag: what Unity or analytics received. */
	private static List<String> logged(String tag) {
		List<String> messages = new ArrayList<String>();
		// The log keeps entries until ShadowLog.clear(), so the list holds every message logged
		// under the tag since then, in order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	private static List<String> unity() { return logged("UnitySendMessage"); }

	/**
	 * The banner container is taken to be the player's first child, and its child count is read as
	 * the number of banners shown.
	 */
	private ViewGroup bannerContainer() { return (ViewGroup) activity.mUnityPlayer.getChildAt(0); }

	private ShadowAlarmManager alarms() { return shadowOf(activity.getSystemService(AlarmManager.class)); }

	@Test
	public void launchReadiesCmsAndHidesLoadingAfterStartInterstitial() {
		assertTrue(unity().contains("WebelinxCMS.OnCMSReady(\"true\")"));
		assertTrue(unity().contains("WebelinxCMS.ShowMessage(\"Prikazan je start interstitial sa ID-jem " + CMSMain.START_ACTION_ID + "\")"));
		assertTrue(unity().contains("WebelinxCMS.HideFakeLoadingCallback(\"\")"));
		assertEquals(0, bannerContainer().getChildCount());
	}

	@Test
	public void startInterstitialLoadingHidesOnlyForItsOwnIdOrWhenUnavailable() {
		// Drops the launch messages so that only replies to the calls below are counted.
		ShadowLog.clear();
		// An action id other than START_ACTION_ID must not hide the fake loading screen.
		activity.takeoverADdisplayedForActionID("7");
		assertTrue(unity().isEmpty());
		activity.takeoverADdisplayedForActionID(CMSMain.START_ACTION_ID);
		assertEquals(List.of("WebelinxCMS.HideFakeLoadingCallback(\"\")"), unity());

		ShadowLog.clear();
		// With house ads off and a start pending, the pause and resume make CMSMain.resume report
		// options ready and then the start interstitial as unavailable. That unavailability must
		// also hide the loading screen.
		CMSMain.startCMS(false, false);
		controller.pause().resume();
		assertEquals(List.of("WebelinxCMS.OnCMSReady(\"true\")", "WebelinxCMS.HideFakeLoadingCallback(\"\")"), unity());
	}

	@Test
	public void bannerKeepsAtMostOneAndStaysWhenNoneIsReady() {
		activity.ShowBanner("7");
		activity.ShowBanner("7");
		assertEquals(1, bannerContainer().getChildCount());
		View shown = bannerContainer().getChildAt(0);

		// Once house ads are off no new banner is returned, and the banner already shown must stay
		// in place while NotReady is reported.
		CMSMain.startCMS(false, false);
		activity.ShowBanner("7");
		assertSame(shown, bannerContainer().getChildAt(0));
		assertTrue(unity().contains("WebelinxCMS.BannerStatus(\"NotReady\")"));

		activity.HideBanner();
		assertEquals(0, bannerContainer().getChildCount());
	}

	@Test
	public void closingTheBackAdClosesTheApp() {
		// Replies take the form status, '#', then the action id, as in Ready#7.
		activity.IsInterstitialAvailable("7");
		assertTrue(unity().contains("WebelinxCMS.InterstitialStatus(\"Ready#7\")"));
		activity.ShowInterstitial("7");
		assertFalse(activity.isFinishing());
		// The stub's interstitial shows and hides at once, so the back-button id's hide is what
		// finishes the activity.
		activity.ShowInterstitial(activity.getString(R.string.back_interstitial));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withNoInterstitialOnlyTheBackIdClosesTheApp() {
		CMSMain.startCMS(false, false);
		activity.IsInterstitialAvailable("7");
		activity.ShowInterstitial("7");
		// One reply from the status call, one from the failed show.
		assertEquals(2, unity().stream().filter("WebelinxCMS.InterstitialStatus(\"NotReady#7\")"::equals).count());
		assertFalse(activity.isFinishing());
		String backID = activity.getString(R.string.back_interstitial);
		// Even with no ad to show, the back-button id still finishes the app.
		activity.ShowInterstitial(backID);
		assertTrue(unity().contains("WebelinxCMS.InterstitialStatus(\"NotReady#" + backID + "\")"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rewardVideoAndFreeCoinsAdEachGiveTheReward() {
		activity.ShowVideoReward("7");
		assertEquals(1, unity().stream().filter(GIVE_REWARD::equals).count());
		// The free-coins interstitial id also grants the reward, giving a second copy, and the app
		// stays open.
		activity.ShowInterstitial(activity.getString(R.string.free_coins_video));
		assertEquals(2, unity().stream().filter(GIVE_REWARD::equals).count());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void statusRepliesGoUnderTheirOwnNames() {
		activity.IsBannerAvailable("7");
		activity.IsStickeeAdsAvailable("7");
		activity.IsADreadyForActionForID("7");
		activity.IsVideoRewardAvailable("7");
		// Turns house ads off so only the second banner query reports NotReady. The earlier
		// replies were made while ads were ready.
		CMSMain.startCMS(false, false);
		activity.IsBannerAvailable("7");
		assertTrue(unity().containsAll(List.of("WebelinxCMS.BannerStatus(\"Ready\")",
				"WebelinxCMS.StickeeStatus(\"Ready#7\")", "WebelinxCMS.ADstatus(\"Ready#7\")",
				"WebelinxCMS.VideoRewardStatus(\"Ready#7\")", "WebelinxCMS.BannerStatus(\"NotReady\")")));
	}

	@Test
	public void remoteOptionReplyNamesOptionAndField() {
		// The stub returns an empty value, so the reply is that empty value followed by '#', the
		// option and '#', the field: "#music#volume".
		activity.getValueFromServer("music", "volume");
		assertTrue(unity().contains("WebelinxCMS.ReturnedValueFromServer(\"#music#volume\")"));
	}

	@Test
	public void analyticsEventsAndSession() {
		activity.FlurryEvents("Shop#item#coins");
		// FlurryEvents needs three '#'-separated fields. "Shop#item#coins" becomes event Shop with
		// {item=coins}, while two fields throw on the missing third index.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> activity.FlurryEvents("Shop#item"));
		activity.RejtovanaAplikacija("5");
		activity.PokrenutNivo("3");
		activity.PoslednjiOdigranNivo("3");
		activity.PredjenNivoIPoeni("3", "120");
		// Pausing and stopping ends the analytics session, which adds onEndSession as the last
		// entry.
		controller.pause().stop();
		// Each level call logs an event named "Level N" with one parameter, and the {key=value}
		// form comes from the map's toString.
		assertEquals(List.of("onStartSession", "logEvent Shop {item=coins}",
				"logEvent Rejtovanje aplikacije {Rejtovanje - Dogadjaji na klik=5}",
				"logEvent Level 3 {Startovan nivo=Startovan}",
				"logEvent Level 3 {Poslednji Predjeni Nivo=Poslednji_Predjen}",
				"logEvent Level 3 {Zavrsen nivo=120}", "onEndSession"), logged("FlurryAgent"));
	}

	@Test
	public void notificationAlarmIsOnePerTagAndCancellable() {
		activity.SendNotification("300", "first", 4);
		long before = System.currentTimeMillis();
		// A second notification with the same tag replaces the first alarm, so only one stays
		// scheduled.
		activity.SendNotification("300", "second", 4);
		long after = System.currentTimeMillis();
		assertEquals(1, alarms().getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The delay is in seconds added to wall-clock time: 300 becomes 300000 ms after a moment
		// between the two clock readings.
		assertTrue(alarm.triggerAtTime >= before + 300000 && alarm.triggerAtTime <= after + 300000);
		// The delay text is parsed as an integer, so non-numeric text throws.
		assertThrows(NumberFormatException.class, () -> activity.SendNotification("soon", "x", 5));

		// Cancelling with the same tag removes the pending alarm.
		activity.CancelNotification(4);
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void firedAlarmPostsNotificationThatOpensTheGame() {
		activity.SendNotification("60", "Come back", 3);
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		// Drains the main looper so the work started by the fired alarm runs before the
		// notification is read.
		shadowOf(activity.getMainLooper()).idle();

		// If nothing was posted under 1250, getNotification gives null and the next line fails.
		Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1250);
		assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void alarmWithoutExtrasShowsTheErrorToast() {
		// An intent without extras leaves the receiver nothing to post, so it shows a single toast
		// instead of a notification.
		new AlarmReceiver().onReceive(activity, new Intent());
		assertTrue(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void keyAndTouchEventsGoToThePlayer() {
		// The stub player accepts every event, so both dispatches report the events as handled.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		long now = SystemClock.uptimeMillis();
		assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));
	}
}
