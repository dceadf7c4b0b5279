/*
 * Runs one timed exercise screen: onCreate fills in the exercise name, description, GIF and
 * follow-up exercise, starts a 35-second countdown and wires the controls and ads. The pause,
 * resume, navigation, dialog and lifecycle code share the isPaused, isCanceled, timeRemaining and
 * resumeOnStart flags to stop and restart that countdown. A running timer reads these flags on
 * each 100 ms tick and cancels itself when either is set. When the countdown ends, it optionally
 * whistles and speaks, then opens P15 and finishes; the arrow buttons open P9 or P15 directly.
 * Subscription flags stored in the MyPrfDB preferences decide whether the banner and interstitial
 * are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.C5N1E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.DialogInfoClases5Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription booleans; the voice and whistle
     * switches are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every AdRequest built here through addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
	String ejercicioNext, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
	private int duration;
	private ProgressBar progressBar;
	private TextView textView;
	private GifImageView gifImageView;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;
	/**
	 * Set by any action that should stop the countdown; a running timer sees it on its next tick,
	 * so the countdown halts within about 100 ms.
	 */
	private boolean isPaused = false;
	/**
	 * Set when the user leaves the exercise; it stops the timer the same way isPaused does, and
	 * onStop checks it to avoid arming resumeOnStart.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last tick; the resume button starts a new timer from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it interrupts a running countdown so that onStart can restart it through
	 * the resume button.
	 */
	private boolean resumeOnStart = false;

	/**
	 * Mode 0 is Context.MODE_PRIVATE.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String item) {
		return getPreferenceObject().getBoolean(item, false);
	}

	/**
	 * commit() writes synchronously and blocks until the value is stored.
	 */
	public void saveSubscribeItemValueToPref(String item, boolean value) {
		getPreferenceEditObject().putBoolean(item, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);


		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases5Nivel1Entreno9(M9.this);
			}
		});

		// The spoken text on finish and on the right arrow uses ejercicioNext, while the left
		// arrow speaks ejercicioName.
		ejercicioName = getResources().getString(R.string.z32);
		ejercicioDesc = getResources().getString(R.string.Desc_z32);
		ejercicioGif = "z32.gif";
		ejercicioVideo = "PCZJbQdYpsI";
		ejercicioNext = getResources().getString(R.string.z64);

		// Only the indicators up to ejer10 stay visible on this screen; ejer11 to ejer15 are
		// removed from the layout.
		ejer11 = findViewById(R.id.ejer11);
		ejer11.setVisibility(View.GONE);
		ejer12 = findViewById(R.id.ejer12);
		ejer12.setVisibility(View.GONE);
		ejer13 = findViewById(R.id.ejer13);
		ejer13.setVisibility(View.GONE);
		ejer14 = findViewById(R.id.ejer14);
		ejer14.setVisibility(View.GONE);
		ejer15 = findViewById(R.id.ejer15);
		ejer15.setVisibility(View.GONE);

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_05);

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// The whole GIF asset is read into memory before it is handed to the view. If the asset
		// cannot be opened, the exception is swallowed and the view is left without an animation.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {

		}

		// Final copies let the anonymous click listener put these values into the Intent extras.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;

		ImageView icono = findViewById(R.id.ejer9);
		icono.setImageResource(R.drawable.ic_tool_8);

		LinearLayout layout = findViewById(R.id.info);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(M9.this, DetailActCls.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);

			}
		});

		// Countdown length in seconds; it is also the divisor used to scale the progress bar.
		duration = 35;
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		mBottomBanner = findViewById(R.id.av_bottom_banner);

		// Any one of the three subscription flags hides the banner; the same three checks skip the
		// interstitial when the routine is left.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
		} else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
			mBottomBanner.setVisibility(View.GONE);
		} else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
			mBottomBanner.setVisibility(View.GONE);
		} else {
			setUpBottomBanner();
		}

		// Resume the countdown from the remaining time
		ImageView button = findViewById(R.id.continuar);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Equals 0 if no tick has run yet. Any older timer is cancelled first, so two
				// timers never write to the same views.
				long durationInMillis = timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(durationInMillis, 100) { // Update every 100 milliseconds (0.1 seconds)
					public void onTick(long millisUntilFinished) {
						// Both flags are reset just before this timer starts, so only a later
						// pause, exit or stop ends it here.
						if (isPaused || isCanceled) {
							cancel();
							return;
						}

						// Calculate the number of seconds remaining
						long secondsRemaining = millisUntilFinished / 1000;

						// Display the number of seconds remaining in the TextView
						textView.setText(String.valueOf(secondsRemaining));

						// Calculate the progress as a percentage of the total countdown time
						int progress = (int) ((millisUntilFinished) / (duration * 10));

						// Update the progress bar
						progressBar.setProgress(progress);

						// Store the time remaining
						timeRemaining = millisUntilFinished;
					}

					// onFinish() is called when the countdown timer finishes
					public void onFinish() {
						onCountdownFinish();
					}
				}.start();
				// The "voz" switch defaults to true, so speech is on until the user turns it off.
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
			}
		});

		ImageView pause = findViewById(R.id.pausa);
		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The timer is not cancelled directly; it sees isPaused on its next tick and
				// stops, leaving timeRemaining at its last value.
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
				// Set a flag to pause the countdown timer
				isPaused = true;
			}
		});

		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set a flag to pause the countdown timer
				isPaused = true;
				// Setting both flags makes the running timer stop on its next tick and keeps
				// onStop from arming a resume once this activity is finished.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.pausa);
					String exerc = ejercicioName;
					ttsManager.initQueue(text + exerc);
				}

				Intent intent = new Intent(M9.this, P9.class);

				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set a flag to pause the countdown timer
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.pausa);
					String exerc = ejercicioNext;
					ttsManager.initQueue(text + exerc);
				}

				// Opens the same screen that onCountdownFinish opens, so skipping ahead matches
				// letting the timer run out.
				Intent intent = new Intent(M9.this, P15.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView close = findViewById(R.id.buttonClose);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The constructor builds and shows the dialog by itself, so the returned object is
				// not used.
				DialogCerrarRutina dialogCerrarRutina = new M9.DialogCerrarRutina(M9.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView share = findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});


		progressBar = findViewById(R.id.progressBar);
		// Rotating the bar by 180 degrees makes it visually drain in the opposite direction as
		// progress falls.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 35 seconds becomes 35000 ms.
		long durationInMillis = duration * 1000;

		countDownTimer = new CountDownTimer(durationInMillis, 100) { // Update every 100 milliseconds (0.1 seconds)
			// Progress is millisUntilFinished / (duration * 10): with 35000 ms left, 35000 / 350 =
			// 100; with 17500 ms left, it gives 50. The bar therefore falls from 100 toward 0, and
			// the seconds shown are truncated, so 34999 ms displays as 34.
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					cancel();
					return;
				}
				// Calculate the number of seconds remaining
				long secondsRemaining = millisUntilFinished / 1000;

				// Display the number of seconds remaining in the TextView
				textView.setText(String.valueOf(secondsRemaining));

				// Calculate the progress as a percentage of the total countdown time
				int progress = (int) ((millisUntilFinished) / (duration * 10));

				// Update the progress bar
				progressBar.setProgress(progress);

				// Store the time remaining
				timeRemaining = millisUntilFinished;
			}

			// onFinish() is called when the countdown timer finishes
			public void onFinish() {
				onCountdownFinish();
			}
		}.start();


		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Reloading in onAdClosed keeps a fresh interstitial ready for the next exit from the
		// routine.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF that onStop stopped.
		gifImageView.startAnimation();

		// The flag is cleared before the click so that the restarted timer is not resumed again on
		// a later start.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only an active countdown is interrupted and marked for resume; a countdown the user
		// paused or left stays stopped after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave the screen at once; the countdown pauses and the confirmation dialog
		// decides.
		DialogCerrarRutina dialogCerrarRutina = new M9.DialogCerrarRutina(M9.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	// Called when the countdown timer finishes
	private void onCountdownFinish() {
		// The last tick can leave the bar slightly above zero, so it is cleared explicitly.
		progressBar.setProgress(0);
		// The "pito" switch also defaults to true.
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String text = getResources().getString(R.string.pausa);
			String exerc = ejercicioNext;
			ttsManager.initQueue(text + exerc);
		}
		Intent intent = new Intent(this, P15.class);
		startActivity(intent);
		overridePendingTransition(0,0);
		finish();
	}

	/**
	 * Called only for users with none of the three subscription flags; the listener callbacks do
	 * nothing.
	 */
	private void setUpBottomBanner() {
		// load ad on the bottom banner
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
	 * The banner is only paused, resumed or destroyed when it was found in the layout.
	 */
	public void onResume() {
		super.onResume();
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);
	}


	/**
	 * Dialog atras, caundo el sistema ya ha detectado el evento
	 */
	private class DialogCerrarRutina {
		/**
		 * Cancelable, so tapping outside the dialog or pressing back closes it, as the close icon
		 * and continue button do. In each case the countdown stays paused until the resume button
		 * is tapped.
		 */
		private DialogCerrarRutina(final Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The next screen is started before the interstitial is shown, and this
					// activity finishes right after.
					startActivity(new Intent(getApplicationContext(), C5N1E9.class));

					// The empty branches skip the interstitial for subscribers; only users with no
					// subscription flag see it.
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
					} else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
					} else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					} else {
						mInterstitialAd.show();
					}
					// This stops the running timer on its next tick; then the dialog is dismissed
					// and this activity finished.
					isCanceled = true;

					dialog.dismiss();
					finish();
				}
			});
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
