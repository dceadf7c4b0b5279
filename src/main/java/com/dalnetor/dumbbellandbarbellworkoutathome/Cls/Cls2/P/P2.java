/*
 * Runs one timed exercise screen in a workout sequence. It loads an asset GIF, then counts down 40
 * seconds on a text label and a progress bar, and when the count ends it whistles, speaks the
 * exercise name and opens the next exercise activity, M2. The pause, info, share, close and back
 * actions set isPaused, and the running timer cancels itself on its next tick. Continue builds a
 * new timer from timeRemaining. onStop and onStart use resumeOnStart to halt a running countdown
 * and restart it later. The banner and the interstitial are used only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.DialogInfoClases2NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

	/**
	 * Created in onCreate and reloaded after each close. It is shown when the user leaves through
	 * the close dialog without the monthly flag.
	 */
	private InterstitialAd mInterstitialAd;

	/**
	 * Passed to addTestDevice in both the interstitial and the banner ad requests.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	/**
	 * Set once in onCreate. ejercicioName is spoken when the countdown finishes and when skipping
	 * forward; ejercicio0Name is spoken when going back to M1.
	 */
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

	private AdView mBottomBanner;

	private ProgressBar progressBar;
	private TextView textView;
	private SharedPreferences sharedPref;
	/**
	 * Countdown length in seconds. It sets the timer length and also scales progress:
	 * millisUntilFinished / (duration * 10) maps the remaining time onto 0..100, e.g. 20000 ms
	 * left of 40 s gives 20000 / 400 = 50.
	 */
	private int duration;
	private TTSManager ttsManager = null;
	/**
	 * isPaused and isCanceled are read by every onTick; if either is true, that tick cancels its
	 * own timer instead of updating the screen.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Last remaining time seen by a live tick. The continue button restarts the countdown from
	 * this value, so the display resumes where it stopped.
	 */
	private long timeRemaining = 0;
	private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
	/**
	 * Set only by onStop when it interrupts a countdown that was running, so onStart knows to
	 * resume it.
	 */
	private boolean resumeOnStart = false;
	private GifImageView gifImageView;


	public static final String PREF_FILE = "MyPrfDB";

	private SharedPreferences getPreferenceObject() {
		// Mode 0 is Context.MODE_PRIVATE; subscription flags live in this file, apart from the
		// default preferences that hold the sound settings.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	//Get Preference Editor object
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences.Editor editor;
		editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
		return editor;
	}
	//Get  Subscribe item information from preference
	public boolean getSubscribeItemValueFromPref(String key_code) {
		return getPreferenceObject().getBoolean(key_code, false);
	}

	//Save  Subscribe item information to preference
	public void saveSubscribeItemValueToPref(String key_code, boolean value) {
		// commit() writes synchronously, so the flag is on disk before this method returns.
		getPreferenceEditObject().putBoolean(key_code, value).commit();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ejercicio0Name = getResources().getString(R.string.z02);
		ejercicioName = getResources().getString(R.string.z15);
		ejercicioDesc = getResources().getString(R.string.Desc_z15);
		ejercicioGif = "z15.gif";
		ejercicioVideo = "SzlE8B9SV6U";

		//titulo ejercicio y gif
		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
		gifImageView = findViewById(R.id.gifImageView);
		// If the asset is missing or unreadable, the IOException is swallowed and the screen runs
		// without an animation.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}

		//**********************************activar show img de ejer imgclase 2
		ImageView image = findViewById(R.id.ejer2);
		image.setImageResource(R.drawable.ic_ejercicios);
		image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		//**********************************activar clase con img
		ImageView imgClase = findViewById(R.id.image);
		imgClase.setImageResource(R.drawable.clases_02);

		// Copies captured by the info listener and sent as extras to DetailActCls.
		final String titulo1 = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		LinearLayout ejer2 = findViewById(R.id.info);
		ejer2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent DetailActCl = new Intent(P2.this, DetailActCls.class);
				DetailActCl.putExtra("titulo", titulo1);
				DetailActCl.putExtra("desc", desc);
				DetailActCl.putExtra("gif", gif);
				DetailActCl.putExtra("video", video);
				startActivity(DetailActCl);
			}
		});
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		//Subscription checking

		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}

		} else {
			setUpBottomBanner();
		}

			TextView tm = findViewById(R.id.textPausa);
			tm.setText(R.string.preparate);

			sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

			// The length is fixed here; sharedPref is not consulted for it.
			String timerLength = "40";

			duration = Integer.parseInt(timerLength);

			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			// Rotating the bar by 180 degrees mirrors it, so the filled part shrinks from the
			// opposite side as progress falls.
			progressBar.setRotation(180);

			textView = (TextView) findViewById(R.id.timer);

			//TO SPEAK THE TEXT
			ttsManager = new TTSManager();
			ttsManager.init(P2.this);


			// 40 * 1000 = 40000 is computed in int and then widened to long.
			long millisInFuture = duration * 1000;
			ImageView A = findViewById(R.id.buttonInfoClases);
			A.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					gifImageView.stopAnimation();
					isPaused = true;
					DialogInfoClases2NoEquip dialogN = new DialogInfoClases2NoEquip(P2.this);
				}
			});
			// Ticks every 100 ms. The label shows whole seconds by integer division, e.g. 39950 ms
			// shows 39.
			countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100) {
				public void onTick(long millisUntilFinished) {

					if (!isPaused && !isCanceled) {
						textView.setText(String.valueOf(millisUntilFinished / 1000));
						int progress = (int) (millisUntilFinished / (duration * 10));
						progressBar.setProgress(progress);
						timeRemaining = millisUntilFinished;
					} else {
						this.cancel();
					}

				}

				// The whistle and the voice each default to on when their preference key is
				// absent.
				public void onFinish() {

					if (sharedPref.getBoolean("pito", true))
						SoundPool.playWhistle(getApplicationContext());

					if (sharedPref.getBoolean("voz", true)) {
						String toSpeak = ejercicioName;
						ttsManager.initQueue(toSpeak);
					}
					progressBar.setProgress(0);
					//next exercise: M2
					Intent clase1 = new Intent(P2.this, M2.class);
					startActivity(clase1);
					P2.this.overridePendingTransition(0, 0);
					// finishAffinity closes this activity and the ones below it in the task, so M2
					// becomes the only screen left.
					finishAffinity();
				}
			}.start();
			final Activity a2 = this;
			ImageView cerrar = findViewById(R.id.buttonClose);
			cerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The dialog shows itself from its constructor, so the reference is not needed
					// afterwards.
					DialogCerrarRutina n = new DialogCerrarRutina(a2);
					gifImageView.stopAnimation();
					isPaused = true;
				}
			});

			ImageView i = findViewById(R.id.buttonShare);
			i.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					gifImageView.stopAnimation();
					isPaused = true;
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
					sendIntent.setType("text/plain");
					startActivity(Intent.createChooser(sendIntent, "Share with"));
				}
			});

			ImageView continuarBeginClases = findViewById(R.id.continuar);
			continuarBeginClases.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (sharedPref.getBoolean("voz", true)) {
						String toSpeak = getResources().getString(R.string.sn_weiter);
						ttsManager.initQueue(toSpeak);
					}
					gifImageView.startAnimation();
					isPaused = false;
					isCanceled = false;

					// Reset both flags first so the new timer's ticks pass the check; the old
					// timer is cancelled so that two timers never update the same views.
					long millisInFuture = timeRemaining;

					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100) {
						public void onTick(long millisUntilFinished) {

							if (!isPaused && !isCanceled) {
								textView.setText(String.valueOf(millisUntilFinished / 1000));
								int progress = (int) (millisUntilFinished / (duration * 10));
								progressBar.setProgress(progress);
								timeRemaining = millisUntilFinished;
							} else {

								this.cancel();
							}

						}

						// This matches the first timer's finish.
						public void onFinish() {

							if (sharedPref.getBoolean("pito", true))
								SoundPool.playWhistle(getApplicationContext());

							if (sharedPref.getBoolean("voz", true)) {
								String toSpeak1 = ejercicioName;
								ttsManager.initQueue(toSpeak1);
							}
							progressBar.setProgress(0);
							Intent clase1 = new Intent(P2.this, M2.class);
							startActivity(clase1);
							P2.this.overridePendingTransition(0, 0);
							finishAffinity();
						}
					}.start();
				}
			});

			ImageView pausa = findViewById(R.id.pausa);
			pausa.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					gifImageView.stopAnimation();
					// Only the flag is set; the timer's next tick cancels it, and timeRemaining
					// keeps the last value for continue.
					isPaused = true;

					if (sharedPref.getBoolean("voz", true)) {
						String toSpeak = getResources().getString(R.string.sn_pause);
						ttsManager.initQueue(toSpeak);
					}
				}
			});

			ImageView left = findViewById(R.id.left);
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Both flags are set so the timer stops on its next tick. Unlike the timer's
					// onFinish, finish() closes only this activity before M1 opens.
					isPaused = true;
					isCanceled = true;

					if (sharedPref.getBoolean("voz", true)) {
						String toSpeak01 = ejercicio0Name;
						ttsManager.initQueue(toSpeak01);
					}
					Intent clase0 = new Intent(P2.this, M1.class);
					startActivity(clase0);
					P2.this.overridePendingTransition(0, 0);
					finish();
				}
			});

			ImageView right = findViewById(R.id.right);
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					isPaused = true;
					isCanceled = true;

					if (sharedPref.getBoolean("voz", true)) {
						String toSpeak2 = ejercicioName;
						ttsManager.initQueue(toSpeak2);
					}
					// Skips forward to M2 without waiting for the countdown, speaking the exercise
					// name first when voice is on.
					Intent clase3 = new Intent(P2.this, M2.class);
					startActivity(clase3);
					P2.this.overridePendingTransition(0, 0);
					finish();
				}
			});


			mInterstitialAd = new InterstitialAd(getApplicationContext());
			mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
			mInterstitialAd.isLoaded();

			// Reloading after each close leaves an ad ready for the next show.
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
			// The GIF restarts on every start. The continue click resumes the countdown only when
			// onStop interrupted it, and it also speaks the continue phrase if voice is on.
			gifImageView.startAnimation();
			if (resumeOnStart) {
				resumeOnStart = false;
				findViewById(R.id.continuar).performClick();
			}
		}

		@Override
		protected void onStop() {
			super.onStop();
			// Only a countdown that neither the user nor navigation stopped is cancelled and
			// marked for resume. A countdown the user paused stays paused after returning.
			if (!isPaused && !isCanceled) {
				resumeOnStart = true;
				isPaused = true;
				countDownTimer.cancel();
			}
			gifImageView.stopAnimation();
		}

		@Override
		public void onBackPressed() {
			Activity a2 = this;
			// Replaces the default back action: nothing finishes here; the dialog decides whether
			// to leave, and the countdown is paused meanwhile.
			DialogCerrarRutina x = new DialogCerrarRutina(a2);
			gifImageView.stopAnimation();
			isPaused = true;
		}

		/**
		 * Builds and shows the close confirmation in its constructor. The close icon and continue
		 * button only dismiss it, leaving the countdown paused until the user presses continue.
		 */
		private class DialogCerrarRutina {
			private DialogCerrarRutina(final Context context) {
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Touching outside or pressing back also dismisses the dialog, with the same
				// effect as the continue button.
				dialog.setCancelable(true);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setContentView(R.layout.dialog_cerrar_rutina);

				ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
				Button salir = dialog.findViewById(R.id.buttonSalir);
				Button cont = dialog.findViewById(R.id.buttonContinuar);

				cerrar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

				salir.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Leaves the routine for Cl2Act, shows the interstitial when the monthly
						// flag is false, and sets isCanceled so that no further tick updates the
						// screen.
						Intent intent = new Intent(getApplicationContext(), Cl2Act.class);
						startActivity(intent);
						if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
							if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
								if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
								}
							}
						} else {
							mInterstitialAd.show();
						}
						isCanceled = true;
						dialog.dismiss();
						finish();
					}
				});

				// if button is clicked, close the custom dialog
				cont.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		}


		private void requestNewInterstitial() {
			// The request registers DEVICE_ID as a test device before loading.
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(DEVICE_ID)
					.build();
			mInterstitialAd.loadAd(adRequest);
		}
		//banner bottom

		private void setUpBottomBanner() {
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(DEVICE_ID)
					.build();
			// Called from onCreate only when the monthly flag is false; the listener methods are
			// empty.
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

		@Override
		public void onResume() {
			super.onResume();
			// mBottomBanner is assigned in onCreate whether or not ads load, so these lifecycle
			// calls reach a hidden banner too.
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

		/**
		 * Called before the activity is destroyed
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			if (mBottomBanner != null) {
				mBottomBanner.destroy();
			}
		}

	}
