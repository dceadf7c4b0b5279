/*
 * Runs one timed exercise screen in a workout sequence. It plays the exercise GIF from assets and
 * counts down 40 seconds on a label and a progress bar. When the count ends it whistles, announces
 * the next exercise and opens P10. The pause, continue, previous, next, info, share, close and
 * back controls all set the shared isPaused and isCanceled flags, and the running CountDownTimer
 * cancels itself on its next tick when either is set. The continue button builds a new timer from
 * timeRemaining, and onStop and onStart reuse that path to pause and resume automatically.
 * Subscription flags stored in the "MyPrfDB" preferences decide whether the bottom banner is
 * loaded and whether the interstitial is shown on quitting.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.C4N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.DialogInfoClases4Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

	private GifImageView gifImageView;
	/**
	 * Stays null until onCreate creates it, which happens before any click handler or timer
	 * callback can run.
	 */
	private TTSManager ttsManager = null;
	/**
	 * The timers never stop themselves directly; each onTick reads this flag and calls cancel()
	 * when it is true.
	 */
	private boolean isPaused = false;
	/**
	 * Set when this screen is being left, so the running timer stops and onStop does not mark the
	 * countdown for resuming.
	 */
	private boolean isCanceled = false;
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Last millisUntilFinished seen by onTick; the continue button restarts the countdown from
	 * this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set only by onStop when the countdown was still running, and cleared by onStart once it has
	 * resumed it.
	 */
	private boolean resumeOnStart = false;
	/**
	 * The default preferences hold the "voz" (voice) and "pito" (whistle) switches, and both
	 * default to true when unset.
	 */
	private SharedPreferences sharedPref;
	/**
	 * Length of the exercise in seconds; it sets the first timer's total and scales the progress
	 * bar.
	 */
	private int duration;
	private InterstitialAd mInterstitialAd;
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

	private AdView mBottomBanner;
	/**
	 * Separate preference file that holds the subscription flags, apart from the default
	 * preferences used for the voice and whistle settings.
	 */
	public static final String PREF_FILE = "MyPrfDB";

	/**
	 * Mode 0 is Context.MODE_PRIVATE.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
	}

	public boolean getSubscribeItemValueFromPref(String itemName) {
		return getPreferenceObject().getBoolean(itemName, false);
	}

	/**
	 * commit() writes synchronously, so the flag is stored before this method returns.
	 */
	public void saveSubscribeItemValueToPref(String itemName, boolean value) {
		getPreferenceEditObject().putBoolean(itemName, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only raises the flag; the countdown stops on its next tick and timeRemaining
				// keeps the value to resume from.
				gifImageView.stopAnimation();
				isPaused=true;
				new DialogInfoClases4Nivel3Entreno6(M9.this);
			}
		});

		//IMG
		ejercicioName = this.getResources().getString(R.string.z32);
		ejercicioDesc = this.getResources().getString(R.string.Desc_z32);
		ejercicioGif = "z32.gif";
		ejercicioVideo = "PCZJbQdYpsI";
		ejercicioNext = this.getResources().getString(R.string.z64);

		//BANNER
		ImageView banner = (ImageView) findViewById(R.id.image);
		banner.setImageResource(R.drawable.clases_04);

		//EJER
		final TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		//GIF
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
			// Reads the whole asset into memory for the GIF view; if the file cannot be opened,
			// the view stays empty and the screen carries on.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {

		}

		// Final copies so the anonymous click listener below can capture them.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;

		//ICONO
		ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
		ejer9.setImageResource(R.drawable.ic_tool_8);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused=true;
				// Open the exercise details when the info section is clicked
				Intent intent = new Intent(M9.this, DetailActCls.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);

				startActivity(intent);
			}
		});

		//Load Preference
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		//T
		duration = Integer.parseInt("40");

		//bottom banner
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Any one of the three subscription flags hides the banner without requesting an ad; only
		// users with none of them get setUpBottomBanner().
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
		} else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
			mBottomBanner.setVisibility(View.GONE);
		} else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
			mBottomBanner.setVisibility(View.GONE);
		} else {
			setUpBottomBanner();
		}



		// Find the ImageView for the "continuar" button
		ImageView continuar = (ImageView) findViewById(R.id.continuar);

		// Set an OnClickListener for the "continuar" button to resume the countdown
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Undoes what pausa and the other pausing handlers did: restarts the animation and
				// clears both flags, so the new timer's ticks are not cancelled.
				gifImageView.startAnimation();

				isPaused = false;
				isCanceled = false;

				// Create a new countdown timer object with the time remaining
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Ticks every 100 ms from the saved remaining time rather than from the full
				// duration.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {

					@Override
					public void onTick(long millisUntilFinished) {

						// A pausing handler only sets a flag, so the timer notices it here and
						// stops on its next tick.
						if (isPaused || isCanceled) {
							cancel();
						} else {
							// Update the label with the current time remaining
							textView.setText(String.valueOf(millisUntilFinished / 1000));

							// Calculate the progress as a fraction of the total time and set it on the ProgressBar
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);

							// Save the current time remaining
							timeRemaining = millisUntilFinished;
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				};

				// Start the countdown timer
				countDownTimer.start();

				// The spoken cue depends on the voice setting, which defaults to on.
				if (sharedPref.getBoolean("voz", true)) {
					String queueItem1 = M9.this.getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(queueItem1);
				}
			}
		});


		// Find the ImageView for the "pausa" button
		ImageView pausa = (ImageView) findViewById(R.id.pausa);

		// Set an OnClickListener for the "pausa" button to pause the countdown
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				gifImageView.stopAnimation();

				if (sharedPref.getBoolean("voz", true)) {

					String queueItem1 = M9.this.getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(queueItem1);
				}

				// Set the isPaused flag to true to pause the countdown
				isPaused = true;
			}
		});


		//Boton pre
		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both flags are set so the old timer stops and onStop, which runs after finish(),
				// does not arrange a resume.
				isPaused = true;
				isCanceled=true;

				if (sharedPref.getBoolean("voz", true)) {

					String queueItem1 = M9.this.getResources().getString(R.string.pausa);
					String queueItem2 = ejercicioName;
					ttsManager.initQueue(queueItem1 + queueItem2);

				}

				// Goes back to P9 with no transition animation, and finish() removes this screen
				// from the back stack.
				Intent i = new Intent(M9.this, P9.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		//Boton sig
		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled=true;

				if (sharedPref.getBoolean("voz", true)) {

					String queueItem1 = M9.this.getResources().getString(R.string.pausa);
					String queueItem2 = ejercicioNext;
					ttsManager.initQueue(queueItem1 + queueItem2);
				}

				// Same as the previous button, but it moves forward to P10 and announces the next
				// exercise's name.
				Intent i = new Intent(M9.this, P10.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// si pulsamos la cruz, sale un dialogo para cerrar la rutina
		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog's buttons decide between quitting and staying, and the countdown
				// stays paused either way until continue is pressed.
				new DialogCerrarRutina(M9.this);
				gifImageView.stopAnimation();
				isPaused=true;
			}
		});

		// Sharing also pauses the countdown, because the chooser takes the user away from the
		// screen.
		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gifImageView.stopAnimation();
				isPaused=true;

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});


		// We set the rotation to 180" to reverse the drawing direction.
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Together with progress going from 100 down to 0, the rotation makes the bar empty from
		// the opposite side.
		progressBar.setRotation(180);

		textView = (TextView) findViewById(R.id.timer);

		// Initialize the TTSManager
		ttsManager = new TTSManager();
		// Must run before any handler or onCountdownFinish queues speech.
		ttsManager.init(this);

		// Create a new countdown timer object
		countDownTimer = new CountDownTimer(duration * 1000, 100) {

			@Override
			public void onTick(long millisUntilFinished) {

				if (isPaused || isCanceled) {
					cancel();
				} else {
					// Update the label with the current time remaining
					textView.setText(String.valueOf(millisUntilFinished / 1000));

					// Calculate the progress as a fraction of the total time and set it on the ProgressBar
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);

					// Save the current time remaining
					timeRemaining = millisUntilFinished;
				}
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		};

		// Start the countdown timer
		countDownTimer.start();

		// Prepare the Interstitial Ad
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

		mInterstitialAd.isLoaded();
		// Loads a fresh interstitial after each one is closed, so a later show() has an ad ready.
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		//Initiate request for new ad
		requestNewInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF whenever the screen becomes visible again.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Resumes by simulating a tap on continue, which rebuilds the timer from timeRemaining
			// and replays the voice cue.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Acts only on a running countdown, so a screen the user paused stays paused after
		// returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back opens the quit dialog instead of leaving the screen, and pauses the countdown
		// meanwhile.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused=true;
	}

	/**
	 * Shared by the first timer and every timer built by continue; it always moves on to P10.
	 */
	private void onCountdownFinish() {

		// Reset the progress bar
		progressBar.setProgress(0);

		// Play whistle sound if play_whistle is true
		if (sharedPref.getBoolean("pito", true)) {
			// The whistle plays only when the "pito" setting is on, which is the default.
			SoundPool.playWhistle(getApplicationContext());
		}

		// Announce the next exercise using the TTSManager if play_voice is true
		if (sharedPref.getBoolean("voz", true)) {
			String queueItem1 = M9.this.getResources().getString(R.string.pausa);
			String queueItem2 = ejercicioNext;
			ttsManager.initQueue(queueItem1 + queueItem2);
		}

		// Navigate to the specified activity
		Intent i = new Intent(M9.this, P10.class);
		startActivity(i);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Runs only for users without a subscription; the listener callbacks are left empty.
	 */
	private void setUpBottomBanner() {
		// Request for Ads
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		// Load ads into Banner Ads
		mBottomBanner.loadAd(adRequest);

		// Set Ad Listener to use the callbacks below
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdClosed() {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is found in onCreate whether or not an ad is loaded, so these lifecycle calls
		// reach it in both cases.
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


	/**
	 * Request new Interstitial Ad
	 **/
	private void requestNewInterstitial() {
		// Each request marks DEVICE_ID as a test device.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * The constructor builds and shows the dialog; the created instance itself is not kept.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(final Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// A transparent window background lets the layout's own shape show without the default
			// dialog frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Closing only dismisses the dialog; the countdown stays paused until continue
					// is pressed.
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// finishAffinity() closes this activity and those below it with the same
					// affinity, then C4N3E6 is started fresh.
					finishAffinity();
					Intent intent=new Intent(getApplicationContext(), C4N3E6.class);
					startActivity(intent);

					// Show an Ad or check if user have subscribed
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						//will hide Ad

					} else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
						//will hide Ad
					} else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
						//will hide Ad
					} else {
						//show ads
						mInterstitialAd.show();
					}

					// Stop the countdown timer
					isCanceled = true;
				}
			});
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Staying only dismisses the dialog; the user resumes the countdown with the
					// continue button.
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
