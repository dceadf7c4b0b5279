/*
 * Runs one timed exercise screen. It shows the exercise title, plays its GIF from the app assets,
 * counts down 40 seconds on a progress bar and a seconds label, and speaks cues through
 * TTSManager, with a whistle at the end. The ticking timer and every button handler share
 * isPaused, isCanceled and timeRemaining. Pausing only sets a flag that makes the running timer
 * cancel itself, and play builds a fresh timer from the saved remaining time. A banner ad shows
 * unless the stored monthly subscription flag is set. Leaving goes back to P15 or, through the
 * exit dialog, to C4N2E2, possibly showing an interstitial ad first.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.C4N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.DialogInfoClases4Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	/**
	 * Name of the private preferences file that holds the subscription booleans. The "voz" and
	 * "pito" toggles are read from the default shared preferences instead.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	//sharedPreference Action-----------------------------------------------------
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	/**
	 * Returns false for any subscription key that has never been stored.
	 */
	public boolean getSubscribeItemValueFromPref(String subscribeType)
	{
		return getPreferenceObject().getBoolean(subscribeType, false);
	}
	/**
	 * Uses commit(), so the write finishes before this method returns.
	 */
	public void saveSubscribeItemValueToPref(String subscribeType, boolean status)
	{
		getPreferenceEditObject().putBoolean(subscribeType, status).commit();
	}
	//-----------------------------------------------------
	private SharedPreferences sharedPref;
	/**
	 * Exercise length in seconds, set once in onCreate. The progress formula divides by it, so it
	 * must stay above zero.
	 */
	private int duration;
	private TTSManager ttsManager = null;
	/**
	 * Set by pause, info, share, exit, back and left. Any running timer cancels itself on its next
	 * tick while this is true.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds still left, stored on every unpaused tick. Play restarts from this value, and
	 * it stays 0 until the first tick has run.
	 */
	private long timeRemaining = 0;
	/**
	 * Always refers to the most recently created timer, which is the one onDestroy and the play
	 * handler cancel.
	 */
	private CountDownTimer countDownTimer;
	private GifImageView gifImageView;
	private ProgressBar progressBar;
	private TextView textView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);
		//Info dialog-----------------------------------------------------------------------------------------------------------------------------------------------
		ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
		// Opening the info dialog pauses the countdown, and it stays paused until play is pressed
		// again.
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases4Nivel2Entreno2(M15.this);
			}
		});
	
		//datos-----------------------------------------------------------------------------------------------------------------------------------------------
		ejercicioName = getResources().getString(R.string.z64);
		ejercicioDesc = getResources().getString(R.string.Desc_z64);
		ejercicioGif = "z64.gif";
		ejercicioVideo = "kJTcAzsC1Go";
		//-----------------------------------------------------------------------------------------------------------------------------------------------
		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
		ImageView imagen = findViewById(R.id.image);
		imagen.setImageResource(R.drawable.clases_04);
		//gif setBytes
		gifImageView = findViewById(R.id.gifImageView);
		// If the asset can't be read, the exception is ignored and the view shows no animation.
		// The rest of the screen still works.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}
		final String titu=ejercicioName;
		final String des=ejercicioDesc;
		final String gif=ejercicioGif;
		final String video=ejercicioVideo;
		final LinearLayout info = findViewById(R.id.info);
		// Sends the exercise data to DetailActCls as the extras "titulo", "desc", "gif" and
		// "video", and pauses the countdown first.
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {gifImageView.stopAnimation();
				sharedPref = PreferenceManager
						.getDefaultSharedPreferences(M15.this);isPaused = true;
				Intent intent = new Intent(M15.this, DetailActCls.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});
		//-----------------------------------------------------------------------------------------------------------------------------------------------
		ImageView equip1 = findViewById(R.id.ejer10);
		equip1.setImageResource(R.drawable.ic_tool_8);
		//-----------------------------------------------------------------------------------------------------------------------------------------------
		// get sharedPref
		sharedPref = PreferenceManager
				.getDefaultSharedPreferences(M15.this);
		// Gives a duration of 40 s, so the first timer runs for 40000 ms.
		String time = "40";
		duration = Integer.parseInt(time);
		//-----------------------------------------------------------------------------------------------------------------------------------------------
		ImageView equip2 = findViewById(R.id.ejer11);
		equip2.setVisibility(View.GONE);
		ImageView equip3 = findViewById(R.id.ejer12);
		equip3.setVisibility(View.GONE);
		ImageView equip4 = findViewById(R.id.ejer13);
		equip4.setVisibility(View.GONE);
		ImageView equip5 = findViewById(R.id.ejer14);
		equip5.setVisibility(View.GONE);
		ImageView equip6 = findViewById(R.id.ejer15);
		equip6.setVisibility(View.GONE);
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides here. If it is true, the banner is hidden and no ad is
		// requested. If it is false, the banner loads whatever the other two flags hold.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
			mBottomBanner.setVisibility(View.GONE);
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
				mBottomBanner.setVisibility(View.GONE);
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}else{
			setUpBottomBanner();
		}
		//-----------------------------------------------------------------------------------------------------------------------------------------------
		final ImageView play = findViewById(R.id.continuar);
		// These listeners run only after onCreate returns, by which time progressBar, textView and
		// ttsManager are assigned further down.
		play.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Cancels the old timer so that two timers never update the same views.
				if (countDownTimer != null) {
				    countDownTimer.cancel();
				}
				// Resumes from timeRemaining. If play is pressed before any tick has stored a
				// value, the timer starts at 0 ms and finishes almost at once.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					public void onTick(long millisUntilFinished) {
						// Pausing doesn't stop a timer directly, so each timer checks the flags on
						// every tick. Pausing or leaving takes effect within one 100 ms tick, and
						// timeRemaining keeps the last value from before the pause.
						if (!isPaused && !isCanceled) {
							// updating textview
							textView.setText(String.valueOf(
									millisUntilFinished / 1000));
							// Update progressBar
							int progress = (int) (millisUntilFinished / (duration * 10));
							// Same scale as the first timer. With duration 40 the divisor is 400,
							// so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}
					public void onFinish() {
						onCountdownFinish();
					}
				};
				countDownTimer.start();
				// The "voz" preference defaults to true, so the cue is spoken unless the user
				// turned it off.
				if(sharedPref.getBoolean("voz", true)){
					String text=getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
			}
		});
		final ImageView button = findViewById(R.id.pausa);
		// Only stops the animation and sets the flag. The timer notices on its next tick and
		// cancels itself, keeping the last timeRemaining.
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { gifImageView.stopAnimation();
				if(sharedPref.getBoolean("voz", true)){
					String text=getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
				isPaused = true;
			}
		});
		//-----------------------------------------------------------------------------------------------------------------------------------------------
		final ImageView left = findViewById(R.id.left);
		// Setting both flags makes whichever timer is running cancel itself instead of ticking
		// after the screen is gone.
		left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz", true)) {
					String sensor=getResources().getString(R.string.pausa);
					String ns=ejercicioName;
					ttsManager.initQueue(sensor+ns);
				}
				// Opens P15 without a transition animation, then finishes this screen so it isn't
				// left on the back stack.
				Intent intent = new Intent(M15.this,P15.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		ImageView right = findViewById(R.id.right);
		right.setVisibility(View.GONE);
		//-----------------------------------------------------------------------------------------------------------------------------------------------
		final ImageView exit = findViewById(R.id.buttonClose);
		// Same behaviour as the back button: it shows the exit dialog and pauses the countdown.
		exit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {new DialogCerrarRutina(M15.this);
				gifImageView.stopAnimation();isPaused = true;
			}
		});
		final ImageView share = findViewById(R.id.buttonShare);
		// Pauses, then offers a plain-text share chooser carrying the app's store page address.
		share.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { gifImageView.stopAnimation();
				isPaused = true;
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
		});
		//-----------------------------------------------------------------------------------------------------------------------------------------------
		//  initialize ProgressBar and TextView, inizialize TTSManager
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating the bar by 180° makes it visibly drain in the other direction as progress
		// falls.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(M15.this);
		//-----------------------------------------------------------------------------------------------------------------------------------------------
		final long milisegundos=duration*1000;
		// 40 × 1000 = 40000 ms, updated every 100 ms. The first tick shows 39, because integer
		// division gives 39999 / 1000 = 39.
		countDownTimer = new CountDownTimer(milisegundos, 100) {
			public void onTick(long millisUntilFinished) {
				if(!isPaused && !isCanceled){
					// updating textview
					textView.setText(String.valueOf(
							millisUntilFinished / 1000));
					// Update progressBar
					int progress = (int) (millisUntilFinished / (duration*10) );
					// Progress is the remaining time as a share of duration × 1000, times 100:
					// millis / (duration × 10).
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}else{
					cancel();
				}
			}
			public void onFinish() {
				onCountdownFinish();
			}
		};
		countDownTimer.start();
		//-----------------------------------------------------------------------------------------------------------------------------------------------
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Load the next interstitial.
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
		//-----------------------------------------------------------------------------------------------------------------------------------------------
	}
	private InterstitialAd mInterstitialAd;
	/**
	 * Building an instance shows the exit dialog at once. The close and continue buttons only
	 * dismiss it, so the countdown stays paused until play is pressed.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context contexto) {
			final Dialog dialogMenu = new Dialog(contexto);
			dialogMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogMenu.setCancelable(true);
			dialogMenu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogMenu.setContentView(R.layout.dialog_cerrar_rutina);
			ImageView cerrar = (ImageView) dialogMenu.findViewById(R.id.buttonCerrar);
			Button salir = (Button) dialogMenu.findViewById(R.id.buttonSalir);
			Button continuar = (Button) dialogMenu.findViewById(R.id.buttonContinuar);
			cerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogMenu.dismiss();
				}
			});
			salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clears this task's activities and then starts C4N2E2 as the routine screen.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(),C4N2E2.class));
					// The interstitial shows only when the monthly flag is false. The nested
					// checks on the other flags have no effect.
					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
						if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
							if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
							}else{
							}
						}else{
						}
					}else{
						mInterstitialAd.show();}
					// Stops the paused timer from doing anything further on its remaining ticks.
					isCanceled = true;
				}
			});
			continuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogMenu.dismiss();
				}
			});
			dialogMenu.show();
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onStart() {
		// Runs again when the user returns from DetailActCls, so the GIF animates even while the
		// countdown is still paused.
		super.onStart();
		gifImageView.startAnimation();
	}
	@Override
	protected void onStop() {
		super.onStop();

		// Stops the GIF whenever the screen is no longer visible, such as when another activity
		// covers it.
		gifImageView.stopAnimation();
	}
	//-----------------------------------------------------------------------------------------------------------------------------------------------
	@Override public void onBackPressed(){
		// Back never leaves directly. It opens the same exit dialog as the close button and
		// pauses.
		new DialogCerrarRutina(M15.this);
		gifImageView.stopAnimation();isPaused = true;
	}
	//-----------------------------------------------------------------------------------------------------------------------------------------------
	private void onCountdownFinish() {
		// Called from whichever timer reaches zero. It resets the bar, shows the end text and
		// stops the animation.
		progressBar.setProgress(0);
		textView.setText(R.string.end);gifImageView.stopAnimation();
		// The "pito" preference defaults to true, so the whistle plays unless the user turned it
		// off.
		if(sharedPref.getBoolean("pito", true))
		{
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String sensor = getResources().getString(R.string.end);
			ttsManager.initQueue(sensor);}
	}
	//-----------------------------------------------------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------------------
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	/**
	 * Assigned in onCreate before the subscription check, so the lifecycle methods below find it
	 * set.
	 */
	private AdView mBottomBanner;
	/**
	 * Builds a request that marks DEVICE_ID as a test device, and attaches listeners whose
	 * callbacks do nothing.
	 */
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}
			@Override
			public void onAdClosed() {
			}
		});
	}
	//-----------------------------------------------------------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onResume() {
		// Resumes the banner's ad activity along with the activity.
		super.onResume();
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}
	@Override
	public void onPause() {
		// Pauses the banner's ad activity while the screen is in the background.
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels only the latest timer. Earlier ones were either cancelled by play or have
		// already cancelled themselves through the flags.
		countDownTimer.cancel();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------------------------------
	private void requestNewInterstitial() {
		// Uses the same test-device request as the banner, and is called again after each
		// interstitial closes.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}
}
