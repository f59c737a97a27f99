/*
 * Hosts the Unity player as the app's activity and bridges it to the CMSMain ad and content
 * library, Flurry analytics and AlarmManager. onCreate builds the player view with an overlay
 * layout used as a banner slot, starts the CMS with flags read from string resources, and loads
 * the ad action IDs that later callbacks compare against. The public methods take an action ID,
 * query or show an ad through CMSMain, and answer through UnityPlayer.UnitySendMessage with
 * strings such as "Ready#id" or "NotReady#id". CMSMainInterface callbacks send loading, reward and
 * finish signals back the same way. Lifecycle and input events are forwarded to the player.
 */
package com.selbevel;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.ads.AdSettings;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.kovacnicaCmsLibrary.CMSMain;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class UnityPlayerActivity  extends Activity implements CMSMain.CMSMainInterface
{
	/**
	 * Created in onCreate; every lifecycle, focus, configuration and input event below is
	 * forwarded to it.
	 */
	protected UnityPlayer mUnityPlayer;
	private AdView mAdView;
	/**
	 * Banner slot on top of the game view; ShowBanner clears it before adding, so it holds at most
	 * one banner, and HideBanner empties it.
	 */
	private LinearLayout layout;
	boolean cmsShouldExit=false;
	boolean cmsStarted = false;
	/**
	 * backID, exitID and watchVideoID are filled in onCreate and matched case-insensitively
	 * against action IDs from CMS callbacks; tmpID records the last ID passed to a Show method.
	 */
	String 

	backID,
	exitID,
	watchVideoID,
	optionID,
	fieldID,
	tmpID,
	tmp;
	int delay = 1000, imePolja, imeOpcije, resID;
	
	/**
	 * Stays "0" until the CMS reports a start interstitial, so until then only an action ID of "0"
	 * counts as the start interstitial in takeoverADdisplayedForActionID.
	 */
	String startInterstitialID="0";
	String imePozvanogBanera;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		// Opaque 32-bit window format with no alpha channel.
		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		// The overlay is added to the player before the player becomes the content view, so
		// banners draw above the game.
		layout = new LinearLayout(UnityPlayer.currentActivity);
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    	// WRAP_CONTENT with NO_GRAVITY leaves the banner in the top-left corner of the player's
    	// frame.
    	params.gravity = Gravity.NO_GRAVITY;
    	layout.setLayoutParams(params);
    	mUnityPlayer.addView(layout);
    	
    	setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		
		// CMS
		boolean cmsFromServer = false;
		// Only the text "YES", in any case, enables a flag; "yes" gives true, while "Y" or an
		// empty resource gives false.
		if(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"))
			cmsFromServer = true;
		boolean crossPromotion = false;
		if(getString(R.string.crossPromotion).equalsIgnoreCase("YES"))
			crossPromotion = true;

		// The CMS is started before any action ID is read or any ad method can run.
		CMSMain.startCMS(cmsFromServer, crossPromotion);

		CMSMain.loadingHidden();



		// These IDs decide the special cases in the callbacks: back and exit ads finish the
		// activity when hidden, and the video ID grants a reward.
		exitID = getString(R.string.exit_interstitial);
		backID = getString(R.string.back_interstitial);
		imePozvanogBanera = "";
		watchVideoID = getString(R.string.free_coins_video);
		
		
		// Flurry is set up here; its sessions are opened and closed in onStart and onStop.
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

			// AdMob
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
					.addTestDevice("99633A9B9397F32DA5BE37BA14786937")
					.addTestDevice("0EAB152358A5F1232120F3EFB1A0841E")
					.addTestDevice("20F7432278FFD0F9AB5E78B6CB211BAB")
					.addTestDevice("95C3C1E186DF0F9500274EB91FE3A7E7")
					.addTestDevice("7E4B7D82F48244F9C2BCB4C588C031CF")
					.addTestDevice("B2F714811B11FEA5144FF60BC8F4D8BA")
					.addTestDevice("53FF8377EE7EA2FF9491AD13AA1B685E")
					.addTestDevice("C6998A1ACB135552A7B11590C6F89142")
					.addTestDevice("73E7A1A1708E4344079B34BBC60FE039")
					.addTestDevice("9A0A4BFF5E63B3A117F835057F3778DE")
					.addTestDevice("DD56A0F0E8E53A98889BDA7C405FFCFC")
					.build();

			// Facebook
			AdSettings.addTestDevice("ee26336be47dcad9159a60c964d9b526");


	}

	 /**
	  * time is a whole number of seconds from now, parsed with Integer.parseInt, so non-numeric
	  * text throws NumberFormatException; for example "30" schedules the alarm 30000 ms after the
	  * current wall-clock time.
	  */
	 void SendNotification(String time, String message, int tag)
	{
        Uri myUri = Uri.parse("www.google.com");
        // The action and data URI are part of intent matching, while extras are not;
        // CancelNotification builds the same action, URI and component, so its PendingIntent
        // matches this one for the same tag.
        Intent intent = new Intent("stopBugging", myUri , getApplicationContext(), AlarmReceiver.class);
        intent.putExtra("alarm_message", message);
        intent.putExtra("alarm_id", tag);
        Log.v("Unity", "tel mi da mesage: "+ message);
        // tag is the request code, so each tag is its own alarm; reusing a tag updates the extras
        // and set() replaces the earlier alarm for that PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, tag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);

        // time is the delay in seconds
        Log.v("Unity", ( 1000*Integer.parseInt(time)) + " cvrkuciii");
		// The seconds-to-milliseconds product is int arithmetic, so it fits only up to a time of
		// 2147483; RTC_WAKEUP wakes the device, and from API 19 set() may deliver late.
		alarmManager.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + 1000*Integer.parseInt(time), pendingIntent);

		Log.v("Unity", "cuculj " + alarmManager.toString());


	}

	/**
	 * Cancels only the pending alarm for this tag; a notification already posted by AlarmReceiver
	 * stays.
	 */
	void CancelNotification(int tag)
	{
		Log.v("Unity", "CAncel Notification "+tag);

        Uri myUri = Uri.parse("www.google.com");
        Intent intent = new Intent("stopBugging", myUri , getApplicationContext(), AlarmReceiver.class);
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
       
        // Built with the same request code and matching intent as SendNotification; when no alarm
        // is pending, cancel() has nothing to remove.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, tag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);

	}

	@Override
	protected void onDestroy ()
	{
		// The player is shut down before the activity itself is destroyed.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	// ###########################################################################################################
	// ##                                        FLURRY
	// ###########################################################################################################

	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop()
	{
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The CMS pauses before the player; onResume resumes them in the same order.
		CMSMain.pause(this);
		mUnityPlayer.pause();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		CMSMain.resume(this, this);
		mUnityPlayer.resume();

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE events go straight to the player; other key events pass through normal
		// dispatch, which reaches onKeyDown and onKeyUp, and those inject them as well.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}
	/**
	 * For these handlers the player's return value decides whether the event counts as consumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override
	public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }



/* API ENGINE INTEGRATION */
	// ###########################################################################################################
	// ##                                          API CALLS
	// ###########################################################################################################




	@Override
	public void optionsReady() {
		// Tells the CMS receiver object in Unity that options have loaded.
		UnityPlayer.UnitySendMessage("WebelinxCMS", "OnCMSReady", "true");
	}
	@Override
	public void takeoverADdisplayedForActionID(String actionID) {
		// Loading is hidden only when the takeover shown is the recorded start interstitial; other
		// takeovers leave it as it is.
		if(startInterstitialID.equalsIgnoreCase(actionID))
		{
			CMSMain.loadingHidden();
			UnityPlayer.UnitySendMessage("WebelinxCMS", "HideFakeLoadingCallback", "");
		}
	}
	@Override
	public void takeoverADhiddenForActionID(String actionID){
		// U okviru ove metode obavesti o uspesno zavrsenom reklamiranju
		UnityPlayer.UnitySendMessage("WebelinxCMS", "HideFakeLoadingCallback", "");
		// HideFakeLoadingCallback goes out for every closed takeover; the video ID then grants
		// "Shop#1000", and the back or exit ID ends the activity.
		if(actionID.equalsIgnoreCase(watchVideoID))
			UnityPlayer.UnitySendMessage("LifeManager", "GiveReward", "Shop#1000");
		else if(actionID.equalsIgnoreCase(backID) || actionID.equalsIgnoreCase(exitID))
		{
			finish();
		}
		
 
		
	}
	@Override
	public void nativeAvaiableForActionID(String actionID){}
	@Override
	public void nativeUnavaiableForActionID(String actionID){}
	@Override
	public void bannerAvaiableForActionID(String actionID){}
	@Override
	public void bannerUnavaibleForActionID(String actionID){}
	@Override
	public void startInterstitialAvaiableForActionID(String actionID){

		// Recorded before showing, so takeoverADdisplayedForActionID can recognise this ad when it
		// appears.
		startInterstitialID = actionID;
		ShowStartInterstitial(actionID);

	}
	@Override
	public void startInterstitialUnavaiableForActionID(String actionID){
		// With no start interstitial, the loading screen is hidden on both the CMS and Unity
		// sides.
		CMSMain.loadingHidden();

		UnityPlayer.UnitySendMessage("WebelinxCMS", "HideFakeLoadingCallback", "");
	}
	@Override
	public void videoRewardedForActionID(String actionID){
		// Grants "Shop#1000" whatever actionID is.
		UnityPlayer.UnitySendMessage("LifeManager", "GiveReward", "Shop#1000");

	}
	@Override
	public void videoRewardedAvaiableForActionID(String actionID){}
	@Override
	public void videoRewardedUnavaiableForActionID(String actionID){}

	/* END API INTEGRATION */


	/* TAKEOVER IMPLEMENTACIJA */


	void CMSLoadingStarted() {
		CMSMain.loadingStarted();
	}

	void CMSLoadingHidden() {
		CMSMain.loadingHidden();
	}

	// ###########################################################################################################
	// ##                                          UNITY CALLS BACK TO UNITY
	// ###########################################################################################################


	public void ShowStartInterstitial(final String ID)
	{
		tmpID = ID;
		// The ad is shown on the UI thread, and the outcome reaches Unity only afterwards; failure
		// is reported on InterstitialStatus, the same channel the regular interstitial uses.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() { public void run() {
			if(CMSMain.showStartInterstitialForActionID(UnityPlayerActivity.this, ID))
				UnityPlayer.UnitySendMessage("WebelinxCMS", "ShowMessage", "Prikazan je start interstitial sa ID-jem " + ID);
			else
				UnityPlayer.UnitySendMessage("WebelinxCMS", "InterstitialStatus", "NotReady#" + ID);
		}
	});

	}
	public void IsBannerAvailable(final String ID)
	{
		// Runs on the calling thread, and unlike the other status replies, this one carries no
		// "#ID" suffix.
		if(CMSMain.isADreadyForActionID(this, ID))
			UnityPlayer.UnitySendMessage("WebelinxCMS", "BannerStatus", "Ready");
		else
			UnityPlayer.UnitySendMessage("WebelinxCMS", "BannerStatus", "NotReady");
	}


	public void ShowBanner(final String ID)
	{
		tmpID = ID;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() { public void run() {

				// A null container means no banner is ready; otherwise the previous banner is
				// swapped out for the new one.
				ViewGroup adContainer = CMSMain.bannerViewForActionID(UnityPlayerActivity.this, ID);
				if(adContainer!=null) {

					layout.removeAllViews();
					layout.addView(adContainer);
				}
				else
					UnityPlayer.UnitySendMessage("WebelinxCMS", "BannerStatus", "NotReady");
		}});
	}
	public void HideBanner(){
		// Views may be changed only on the UI thread, hence the post.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				layout.removeAllViews();
			}});
	}
	public void IsInterstitialAvailable(final String ID)
	{
		if(CMSMain.isADreadyForActionID(this, ID))
			UnityPlayer.UnitySendMessage("WebelinxCMS", "InterstitialStatus", "Ready#"+ID);
		else
			UnityPlayer.UnitySendMessage("WebelinxCMS", "InterstitialStatus", "NotReady#"+ID);

	}

	public void ShowInterstitial(final String ID)
	{
		tmpID = ID;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() { public void run() {
			if(CMSMain.showInterstitialForActionID(UnityPlayerActivity.this, ID)) {
				Log.v("Unity", "PRIKAZAN ITERSTIITATIAL SA ID: " + ID);
				UnityPlayer.UnitySendMessage("WebelinxCMS", "ShowMessage", "Prikazan je interstitial sa ID-jem " + ID);
			}
			else {

				UnityPlayer.UnitySendMessage("WebelinxCMS", "InterstitialStatus", "NotReady#"+ID);
				// When no back ad can be shown, the activity ends at once; when one is shown, it
				// ends later in takeoverADhiddenForActionID, so the back action closes the game
				// either way.
				if(ID.equalsIgnoreCase(backID)) // u slucaju da nema reklame za back, zatvori aplikaciju
					finish();

			}
		}});


	}
	public void IsVideoRewardAvailable(final String ID)
	{
	if(CMSMain.isADreadyForActionID(this, ID))
		UnityPlayer.UnitySendMessage("WebelinxCMS", "VideoRewardStatus", "Ready#"+ID);
	 else
		UnityPlayer.UnitySendMessage("WebelinxCMS", "VideoRewardStatus", "NotReady#"+ID);

	}
	public void ShowVideoReward(final String ID)
	{
		tmpID = ID;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() { public void run() {

			if(CMSMain.showVideoRewardlForActionID(UnityPlayerActivity.this, ID))
				UnityPlayer.UnitySendMessage("WebelinxCMS", "ShowMessage", "Prikazan je VideoReward sa ID-jem " + ID);
			else
				UnityPlayer.UnitySendMessage("WebelinxCMS", "VideoRewardStatus", "NotReady#"+ID);

		}});

	}
	public void IsStickeeAdsAvailable(final String ID)
	{
		if(CMSMain.isADreadyForActionID(this, ID))
			UnityPlayer.UnitySendMessage("WebelinxCMS", "StickeeStatus", "Ready#"+ID);
		else
			UnityPlayer.UnitySendMessage("WebelinxCMS", "StickeeStatus", "NotReady#"+ID);

	}

	public void IsADreadyForActionForID(final String ID)
	{
		if(CMSMain.isADreadyForActionID(this, ID))
			UnityPlayer.UnitySendMessage("WebelinxCMS", "ADstatus", "Ready#"+ID);
		else
			UnityPlayer.UnitySendMessage("WebelinxCMS", "ADstatus", "NotReady#"+ID);
	}
	public void getValueFromServer(String optionID, String fieldID)
	{
		// The reply joins value, option and field with "#"; for example "5", "o1", "f2" gives
		// "5#o1#f2", and a null value becomes the text "null". The parameters hide the optionID
		// and fieldID fields, which stay unchanged.
		String povratna = CMSMain.valueOfFieldForOptionID(this, optionID, fieldID);
		
		UnityPlayer.UnitySendMessage("WebelinxCMS", "ReturnedValueFromServer", povratna+"#"+optionID+"#"+fieldID);

	}

	// FLURRY

	public void FlurryEvents(String parametar) {
		// format: name#key#value
		String[] pomocniNiz = parametar.split("#");
      // Expects name#key#value; "LevelWon#score#120" logs event "LevelWon" with score=120. Fewer
      // than three parts, including "a#b#" after split drops the trailing empty part, throws
      // ArrayIndexOutOfBoundsException here before anything is logged, and parts after the third
      // are ignored.
      Log.v("Unity", "name: " + pomocniNiz[0] + ", key: " + pomocniNiz[1] + ", value: " + pomocniNiz[2] + " .... message: " + parametar);

      Map<String, String> parametri = new HashMap<String, String>();
      parametri.put(pomocniNiz[1], pomocniNiz[2]);

			FlurryAgent.logEvent(pomocniNiz[0], parametri);
	}

	public void RejtovanaAplikacija(String parametar) {
		Map<String, String> parametri = new HashMap<String, String>();
		Log.v("Unity", "Rejtovanje - Dogadjaji na klik: "+parametar);
		// One fixed event name, with the given text as the only parameter.
		parametri.put("Rejtovanje - Dogadjaji na klik", parametar);
		FlurryAgent.logEvent("Rejtovanje aplikacije", parametri);
	}

	public void PokrenutNivo(String nivo) {
		Map<String, String> parametri = new HashMap<String, String>();

		Log.v("Unity", "Level " + nivo + " Startovan: ");
		parametri.put("Startovan nivo", "Startovan");

		// PokrenutNivo, PoslednjiOdigranNivo and PredjenNivoIPoeni all log under the same event
		// name, "Level " plus the level (for example "Level 3"), and differ only in their single
		// parameter.
		FlurryAgent.logEvent("Level " + nivo, parametri);
	}

	public void PoslednjiOdigranNivo(String nivo) {
		Map<String, String> parametri = new HashMap<String, String>();
		Log.v("Unity", "Poslednji predjeni nivo: " + nivo);
		// A fixed key and value mark this level as the last one finished.
		parametri.put("Poslednji Predjeni Nivo", "Poslednji_Predjen");
		FlurryAgent.logEvent("Level " + nivo, parametri);
	}


	public void PredjenNivoIPoeni(String nivo, String parametar) {
		Map<String, String> parametri = new HashMap<String, String>();

		Log.v("Unity", "Level " + nivo + " Zavrsen: " + parametar + " poena");
		// Unlike the two methods above, the value here is the caller's text, logged beside the
		// level.
		parametri.put("Zavrsen nivo", parametar);

		FlurryAgent.logEvent("Level " + nivo, parametri); 
	}
	private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo() returns null when there is no default network, which counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
