/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, counts down 40 seconds on a progress bar, then plays a whistle and/or speaks the name
 * according to the 'pito' and 'voz' settings and opens M4. Pausing works through flags rather than
 * by stopping the timer directly: isPaused and isCanceled make the next tick cancel the running
 * CountDownTimer, and timeRemaining, updated on each tick, seeds the replacement timer that the
 * continue button builds. onStop and onStart use resumeOnStart to pause a running countdown while
 * the screen is hidden and to resume it through the continue button when the screen returns.
 * Subscription flags kept in the MyPrfDB preference file decide whether the bottom banner loads
 * and whether leaving through the exit dialog shows an interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.C4N1E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.DialogInfoClases4Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every listener and both anonymous timers read and write this activity's fields directly, so the
 * flags below are the only coordination between buttons, lifecycle callbacks and ticks.
 */
public class P4 extends AppCompatActivity {
	/**
	 * Registered as a test device in each ad request built here.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	/**
	 * Holds the subscription booleans read below; the whistle and voice switches come from the
	 * default preferences instead.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	private TTSManager ttsManager = null;

	ImageView ejer11;
	ImageView ejer12;
	ImageView ejer13;
	ImageView ejer14;
	ImageView ejer15;

	private ProgressBar progressBar;
	private GifImageView gifImageView;
	private TextView textView;
	private SharedPreferences sharedPref;
	/**
	 * Countdown length in seconds; it is also the base of the progress divisor, so changing it
	 * rescales the bar as well.
	 */
	private int duration;
	/**
	 * Set by pause, info, share, close and back; a tick that sees it cancels the timer but leaves
	 * timeRemaining untouched.
	 */
	private boolean isPaused = false;
	/**
	 * Set when leaving through left, right or the exit dialog; like isPaused it stops ticks, and
	 * onStop checks it so a screen being left is not marked for resume.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last tick that ran while the timer was active; continue restarts
	 * from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was running, so onStart resumes once and never
	 * overrides a pause the user chose.
	 */
	private boolean resumeOnStart = false;
	ImageView ejer8;
	ImageView ejer9;
	ImageView ejer10;
	private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;

	public P4() {
	}

	/**
	 * Mode 0 is private mode; the preferences are looked up again on each call rather than cached.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * Missing keys read as false, so a fresh install counts as unsubscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}

	/**
	 * commit writes synchronously and returns only after the value is stored.
	 */
	public void saveSubscribeItemValueToPref(String purchaseItemKey, boolean value) {
		getPreferenceEditObject().putBoolean(purchaseItemKey, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//set layout
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		//action for info
		ImageView imageButtonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
		// Pausing here only raises the flag; the running timer cancels itself on its next tick.
		imageButtonInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases4Nivel1Entreno7(P4.this);
			}
		});

		//get step and values for create name excercise
		ejercicio0Name = getResources().getString(R.string.z23);
		ejercicioName = getResources().getString(R.string.z59);
		ejercicioDesc = getResources().getString(R.string.Desc_z59);
		ejercicioGif = "z59.gif";
		ejercicioVideo = "diViHOkOZyg";


		//do not show exercise markers 11 to 15
		ejer11 = (ImageView) findViewById(R.id.ejer11);
		// The shared layout has markers for fifteen exercises; this routine hides 11 to 15 and
		// marks ejer4 as the current one below.
		ejer11.setVisibility(View.GONE);
		ejer12 = (ImageView) findViewById(R.id.ejer12);
		ejer12.setVisibility(View.GONE);
		ejer13 = (ImageView) findViewById(R.id.ejer13);
		ejer13.setVisibility(View.GONE);
		ejer14 = (ImageView) findViewById(R.id.ejer14);
		ejer14.setVisibility(View.GONE);
		ejer15 = (ImageView) findViewById(R.id.ejer15);
		ejer15.setVisibility(View.GONE);

		//call view names
		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// The whole GIF is read into memory with IOUtils; if the asset cannot be opened, the view
		// stays empty and setup carries on.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Highlight the marker of the current exercise
		ImageView ejercicioImg = (ImageView) findViewById(R.id.ejer4);
		ejercicioImg.setImageResource(R.drawable.ic_ejercicios);

		// SRC_IN tints only the icon's opaque pixels red, keeping its shape.
		ejercicioImg.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		//call images
		ImageView backgroundImg = findViewById(R.id.image);
		backgroundImg.setImageResource(R.drawable.clases_04);

		//action for description
		final String title = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		// Opening the detail screen sets isPaused before onStop runs, so resumeOnStart stays false
		// and the user must press continue on return.
		LinearLayout bDesc = (LinearLayout) findViewById(R.id.info);
		bDesc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent i = new Intent(P4.this, DetailActCls.class);
				i.putExtra("titulo", title);
				i.putExtra("desc", desc);
				i.putExtra("gif", gif);
				i.putExtra("video", video);
				startActivity(i);
			}
		});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

		//if subscribe item is not purchased then load bottom banner else hide the banner
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			// Only the monthly flag decides the outcome: when it is true the banner stays hidden
			// whatever the other two keys hold, and when it is false the banner loads.
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}

		} else {
			//set up bottom banner ads
			setUpBottomBanner();
		}

		((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

		// Default preferences hold the 'pito' and 'voz' switches, each treated as on when absent.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		duration = Integer.parseInt("40");

		progressBar = findViewById(R.id.progressBar);
		// Rotated 180 degrees so the falling progress value empties the bar from the opposite end.
		progressBar.setRotation(180f);
		textView = findViewById(R.id.timer);

		//text to speech engine implementation
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 40 seconds becomes 40000 ms, with ticks requested every 100 ms.
		long timerDuration = duration * 1000L;
		countDownTimer = new CountDownTimer(timerDuration, 100) {

			// Cancelling from inside the tick is how a pause takes effect, so it lands within one
			// tick interval.
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText("" + millisUntilFinished / 1000);
					// Progress runs from 100 down to 0: duration*10 is 400 for 40 s, so 40000 ms
					// left gives 100 and 20000 ms gives 50.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}

			// Plays the cues, then opens M4 without animation and closes this activity and those
			// below it in the task with finishAffinity.
			public void onFinish() {
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				progressBar.setProgress(0);

				Intent i = new Intent(P4.this, M4.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finishAffinity();
			}
		}.start();


		ImageView bCerrar = (ImageView) findViewById(R.id.buttonClose);
		bCerrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new DialogCerrarRutina(P4.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		// Like the detail screen, sharing pauses first, so returning from the chooser does not
		// resume automatically.
		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(share, "Share with"));
			}
		});

		ImageView bWeiterTimer = (ImageView) findViewById(R.id.continuar);
		// Builds a new timer from timeRemaining because the old one has cancelled itself; the old
		// one is cancelled again first so it stops before the new one starts.
		bWeiterTimer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// For example, paused at 23400 ms left, the new timer runs 23400 ms and the bar
				// resumes at 23400/400 = 58.
				long newTimerDuration = timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Same tick and finish logic as the first timer, so a change to one must be made
				// in both.
				countDownTimer = new CountDownTimer(newTimerDuration, 100) {
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText("" + millisUntilFinished / 1000);
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}

					public void onFinish() {
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String text = ejercicioName;
							ttsManager.initQueue(text);
						}
						progressBar.setProgress(0);
						Intent i = new Intent(P4.this, M4.class);
						startActivity(i);
						overridePendingTransition(0, 0);
						finishAffinity();

					}
				}.start();
			}

		});

		ImageView bPauseTimer = (ImageView) findViewById(R.id.pausa);
		// The timer object is kept; its next tick sees isPaused and cancels, and timeRemaining
		// holds the value continue will use.
		bPauseTimer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
			}
		});

		// Setting isCanceled as well as isPaused stops ticks and keeps onStop from scheduling a
		// resume while this screen finishes and M3 opens.
		ImageView bLeftTimer = (ImageView) findViewById(R.id.left);
		bLeftTimer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}
				Intent anterior = new Intent(P4.this, M3.class);
				startActivity(anterior);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Speaks ejercicioName and opens M4 as the timer's own finish does, but finish() closes
		// only this activity.
		ImageView bRightTimer = (ImageView) findViewById(R.id.right);
		bRightTimer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				Intent siguiente = new Intent(P4.this, M4.class);
				startActivity(siguiente);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		//set up interstitial ads
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Reloads after each close so the next show has a new ad requested.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		// Loading starts now so an ad can be ready by the time the exit dialog tries to show it.
		requestNewInterstitial();
	}

	/**
	 * Also runs right after onCreate, when resumeOnStart is false and only the GIF starts; after a
	 * hidden run it clicks continue, which also speaks the continue phrase if voice is on.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is paused and marked for resume; a paused or canceled screen
		// stays as it is.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	/**
	 * Back does not close the screen; it opens the exit dialog and pauses.
	 */
	@Override
	public void onBackPressed() {
		// Display the dialog
		new DialogCerrarRutina(P4.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}
	//dialog close exit
	private class DialogCerrarRutina {

		/**
		 * The close icon and continue only dismiss the dialog; the countdown stays paused, because
		 * the caller set isPaused, until the user presses continue.
		 */
		private DialogCerrarRutina(final Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			// Close dialog button
			ImageView closeWindow = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button bSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button bContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
			closeWindow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Closes the task's activities, opens C4N1E7, shows the interstitial only when the
			// monthly flag is false, and sets isCanceled so any remaining tick stops.
			bSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), C4N1E7.class));
					if (getSubscribeItemValueFromPref((SubsActivity.monthlyId))) {
						if (getSubscribeItemValueFromPref((SubsActivity.biyearlyId))) {
							if (getSubscribeItemValueFromPref((SubsActivity.yearlyId))) {
							}
						}
					} else {
						//show ads
						mInterstitialAd.show();
					}
					isCanceled = true;
				}
			});

			bContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	// Request for new Interstitial Ad and load it
	private void requestNewInterstitial() {
		// Each call builds a new request, so the listener's reload after a close fetches a new ad.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Called only from onCreate, and only when the monthly flag is false; the listener callbacks
	 * do nothing.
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

	/**
	 * mBottomBanner is looked up in onCreate even when it is hidden, so resume, pause and destroy
	 * also run for subscribers.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
