/*
 * Runs a 60-second rest countdown before the next exercise of a workout sequence. The screen shows
 * that exercise's title, its animated GIF from assets and a progress bar. A CountDownTimer ticking
 * every 100 ms updates the seconds text and the bar and records timeRemaining. The isPaused and
 * isCanceled flags, set by the pause, info, share, close and navigation handlers, make the next
 * tick cancel the timer; the continue button builds a fresh timer from timeRemaining, and
 * onStop/onStart use resumeOnStart to pause on leaving and replay that click on return. At zero it
 * whistles or speaks per the "pito" and "voz" preferences, then opens MainActivity6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.Clase9ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
	private ProgressBar progressBar;
	private GifImageView gifImageView;
	private SharedPreferences sharedPref;
	/**
	 * Countdown length in seconds, also the progress scale: millisUntilFinished / (duration * 10)
	 * maps the full span to 0..100, e.g. 45000 ms left of 60 s gives 45000 / 600 = 75.
	 */
	private int duration;
	private TextView textView;
	private TTSManager ttsManager = null;
	/**
	 * Set by pause, info, share, close and back; only the continue handler clears it, which keeps
	 * the countdown resumable.
	 */
	private boolean isPaused = false;
	/**
	 * Set when leaving for another screen or exiting; together with isPaused it stops onStop from
	 * arming an automatic resume.
	 */
	private boolean isCanceled = false;
	/**
	 * Last millisUntilFinished seen by a running tick; the continue handler restarts the countdown
	 * from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Armed by onStop when the countdown was running, consumed by onStart to resume it.
	 */
	private boolean resumeOnStart = false;
	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;

	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	/**
	 * Preference file holding the subscription booleans, separate from the default preferences
	 * read for sound and voice.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;

	/**
	 * Mode 0 is Context.MODE_PRIVATE.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
	}
	/**
	 * An absent key reads as false, so an unknown subscription counts as not subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit() writes synchronously, unlike apply().
		getPreferenceEditObject().putBoolean(key, 	value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		// Name spoken when the left button returns to the previous exercise screen.
		this.ejercicio0Name = getResources().getString(R.string.barra_m3_26);

		this.ejercicioName = getResources().getString(R.string.barra_m3_26);
		this.ejercicioDesc = getResources().getString( R.string.Desc_barra_m3_26 );
		this.ejercicioGif = "barra_m3_26.gif";
		this.ejercicioVideo = "ImbwIYYQu18";;

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// The whole GIF is read into a byte array for GifImageView; a missing asset leaves the
		// view without animation while the rest of the screen still loads.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		ImageView ejercicios = findViewById(R.id.ejer6);
		ejercicios.setImageResource(R.drawable.ic_ejercicios);
		ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView imageClase = findViewById(R.id.image);
		imageClase.setImageResource(R.drawable.clases_b_09);

		// Final copies so the anonymous click listener below can capture them.
		final String titulo2 = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		LinearLayout linearInfo = findViewById(R.id.info);
		linearInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opening the detail screen pauses the countdown; it stays paused on return until
				// continue is pressed, because onStop sees isPaused and does not arm
				// resumeOnStart.
				gifImageView.stopAnimation();
				isPaused = true;
				Intent nextScreen = new Intent(Pause_6.this, DetailActCls.class);
				nextScreen.putExtra("titulo", titulo2);
				nextScreen.putExtra("desc", desc);
				nextScreen.putExtra("gif", gif);
				nextScreen.putExtra("video", video);
				startActivity(nextScreen);
			}
		});

		this.mBottomBanner = findViewById(R.id.av_bottom_banner);
		// The banner is hidden whenever the monthly flag is true; the nested checks only hide it
		// again. Otherwise an ad is requested.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			this.mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				this.mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					this.mBottomBanner.setVisibility(View.GONE);
				}
			}
		}
		else {
			setUpBottomBanner();
		}

		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		duration = Integer.parseInt("60");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating the bar 180 degrees reverses the direction its fill drains as progress falls.
		progressBar.setRotation(180.0f);
		textView = (TextView) findViewById(R.id.timer);
		this.ttsManager = new TTSManager();
		ttsManager.init(this);
		// The cast to long happens before multiplying, so 60 becomes 60000 ms without int
		// overflow.
		long millisecondsInFuture = ((long) duration) * 1000;

		ImageView infoClases = findViewById(R.id.buttonInfoClases);
		infoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClase9Entreno10 dialogInfoClase9Entreno10 = new DialogInfoClase9Entreno10(Pause_6.this);
			}
		});

		// Pausing works by cancelling from inside onTick, so a pause takes effect on the next
		// tick, within about 100 ms, and timeRemaining keeps the last shown value. The seconds
		// text truncates, e.g. 59999 ms shows 59.
		countDownTimer = new CountDownTimer(millisecondsInFuture, 100) {
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}

			public void onFinish() {
				// Both sound and voice default to on when the preference was never set.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if(sharedPref.getBoolean("voz", true)){
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				progressBar.setProgress(0);
				Intent intent = new Intent(Pause_6.this, MainActivity6.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Closes this activity and the activities below it in the task with the same
				// affinity, leaving MainActivity6 as the exercise screen.
				finishAffinity();
			}
		}.start();

		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing asks for confirmation through a dialog while the countdown is paused.
				DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
		});

		ImageView buttonContinuar = findViewById(R.id.continuar);
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Resumes after any pause: clears both flags and restarts the GIF before building
				// the new timer.
				if(sharedPref.getBoolean("voz", true)){
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Resume the countdown from where it was paused
				if (countDownTimer != null) {
					// Cancelling the old timer keeps two timers from ticking and writing
					// timeRemaining at once.
					countDownTimer.cancel();
				}
				// This timer repeats the first one's tick and finish logic, but its length is the
				// remaining time rather than the full duration, so progress continues from where
				// it stopped.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}

					public void onFinish() {
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if(sharedPref.getBoolean("voz", true)){
							String text = ejercicioName;
							ttsManager.initQueue(text);
						}
						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_6.this, MainActivity6.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView buttonPausa = findViewById(R.id.pausa);
		buttonPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				// Only the flag is set here; the running timer cancels itself on its next tick.
				isPaused = true;
				if(sharedPref.getBoolean("voz", true)){
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
			}
		});

		ImageView buttonLeft = findViewById(R.id.left);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Setting both flags cancels the timer at its next tick and keeps onStop from
				// arming a resume on this finishing screen.
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz", true)){
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}
				Intent intent = new Intent(Pause_6.this, MainActivity5.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Plain finish() here, unlike finishAffinity() when the countdown ends.
				finish();
			}
		});

		ImageView buttonRight = findViewById(R.id.right);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz", true)){
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				Intent intent = new Intent(Pause_6.this, MainActivity6.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// The interstitial is loaded up front so it can be shown at once when the user exits the
		// routine.
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));

		if (!mInterstitialAd.isLoaded()) {
		}
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Loading a new ad after each close keeps one ready for the next exit.
				requestNewInterstitial();
			}
		});

		requestNewInterstitial();

	}

	/**
	 * Builds and shows the exit confirmation as soon as it is constructed; callers keep no use for
	 * the instance afterwards.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Dismissing by back or outside touch leaves the countdown paused until continue is
			// pressed.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
			Button salir = dialog.findViewById(R.id.buttonSalir);
			Button continuar = dialog.findViewById(R.id.buttonContinuar);
			cerrar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			salir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Exit goes to the class overview screen and shows the interstitial only when
					// the monthly flag is false.
					startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno10.class));
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

							}
						}
					}
					else {
						mInterstitialAd.show();
					}
					// Marking the screen canceled before finish() keeps onStop from arming a
					// resume.
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});
			continuar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF on every start, including right after onCreate.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Replays the continue button so the resume path, timer rebuild and spoken cue, stays
			// in one place.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is paused here; one already paused by the user stays paused on
		// return.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	/**
	 * super is not called, so back never leaves directly; it pauses and asks for confirmation like
	 * the close button.
	 */
	@Override
	public void onBackPressed() {
		DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		// Each load uses a new request built with the test device id.
		mInterstitialAd.loadAd(adRequest);
	}

	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		// The listener is attached after loadAd; its callbacks do nothing.
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLoaded() {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is forwarded the activity's resume, pause and destroy so it follows this
		// screen's lifecycle.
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
