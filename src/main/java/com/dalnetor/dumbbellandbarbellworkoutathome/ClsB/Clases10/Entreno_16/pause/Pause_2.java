/*
 * Runs a 60-second rest countdown before the next exercise of a workout. It shows that exercise's
 * title and animated GIF, and when time runs out it moves on to the next workout screen, with an
 * optional whistle and spoken exercise name. The flags isPaused and isCanceled and the value
 * timeRemaining are shared by every control and timer. Buttons only set the flags, and the running
 * timer cancels itself on its next tick; continuing builds a fresh timer from timeRemaining.
 * onStop pauses a running countdown and sets resumeOnStart so that onStart can replay the continue
 * button. Banner and interstitial ads appear only when no subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.Clase10ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

	/**
	 * Private preferences file that holds the subscription flags, kept apart from the default
	 * preferences where the whistle and voice settings live.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	/**
	 * Both names come from the same resource. ejercicio0Name is announced by the left button, and
	 * ejercicioName is used for the title, the right button and the finish announcement.
	 */
	String ejercicio0Name, ejercicioGif, ejercicioVideo, ejercicioName, ejercicioDesc;
	private TextView textView;
	private GifImageView gifImageView;

	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;
	private ProgressBar progressBar;
	private SharedPreferences sharedPref;
	private int duration;
	private TTSManager ttsManager = null;
	/**
	 * Either flag makes the running timer cancel itself within one 100 ms tick. isCanceled also
	 * marks the screen as being left, so onStop will not schedule a resume.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last non-paused tick; continuing restarts the countdown from this
	 * value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set only by onStop when it interrupts a running countdown, and consumed once by onStart.
	 */
	private boolean resumeOnStart = false;

	/**
	 * Mode 0 is Context.MODE_PRIVATE.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * A key that was never stored reads as false, so a plan counts as not subscribed until it is
	 * saved as true.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}

	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit writes synchronously on the calling thread, and its success result is ignored
		// here.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider);
		ejercicio0Name = this.getResources().getString(R.string.man_m8_1);
		ejercicioName = this.getResources().getString(R.string.man_m8_1);
		ejercicioDesc = this.getResources().getString(R.string.Desc_man_m8_1);
		ejercicioGif = "man_m8_1.gif"; // MiniGif
		ejercicioVideo = "pepNEunDZx4";  // VideoGif https://www.youtube.com/watch?v=

		TextView title;
		title = (TextView) findViewById(R.id.titulo);
		title.setText(ejercicioName);

		gifImageView = (GifImageView)findViewById(R.id.gifImageView);
		// The GIF is read from assets as raw bytes. If the read throws IOException the view shows
		// no animation, and the rest of the screen still works.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}

		ImageView ejer = (ImageView) findViewById(R.id.ejer2);
		ejer.setImageResource(R.drawable.ic_ejercicios);
		ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView fondo = findViewById(R.id.image);
		fondo.setImageResource(R.drawable.clases_b_05);

		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;
		LinearLayout mInfoLayout = (LinearLayout) findViewById(R.id.info);
		// Opening the details screen pauses the countdown, and it stays paused after returning
		// until the continue button is tapped.
		mInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Pause_2.this, DetailActCls.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);
			}
		});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

		// Subscribers of any plan get no banner
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
			mBottomBanner.setVisibility(View.GONE);
		} else {
			setUpBottomBanner();
		}

		final TextView textP = (TextView) findViewById(R.id.textPausa);
		textP.setText(R.string.preparate);

		// Default preferences, where "pito" toggles the whistle and "voz" the spoken
		// announcements; both default to on.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Workout countdown timer
		duration = Integer.parseInt("60");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating the bar by 180 degrees flips its drawing, so it drains from the opposite side.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(Pause_2.this);

		// 60 × 1000 = 60000 ms in total, with a tick every 100 ms.
		final long millisInFuture = ((duration) * 1000);
		final long countDownInterval = 100;

		ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Creating the dialog object is enough to show it, so the reference is not kept.
				DialogInfoWeider buttonInfo = new DialogInfoWeider(Pause_2.this);
			}
		});

		countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
			public void onTick(long millisUntilFinished) {
				// Cancelling from inside onTick is how a pause takes effect; the ticks before the
				// flag was set have already saved timeRemaining.
				if (isPaused || isCanceled) {
					cancel();
				} else {
					// Integer division truncates, so 45900 ms left shows "45".
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// duration × 10 = 600, so 60000 ms gives 100 and 30000 ms gives 50, which maps
					// the countdown onto a 0 to 100 scale.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);

					timeRemaining = millisUntilFinished;
				}
			}

			public void onFinish() {
				// The whistle, the voice and the navigation below run only when the full countdown
				// ends, never after a cancel.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				progressBar.setProgress(0);
				Intent intent = new Intent(Pause_2.this, MainActivity2.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity also closes the activities below this one in the task with the
				// same affinity, not just this screen.
				finishAffinity();
			}
		}.start();

		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The close button and the back key share this path: they pause the timer and show
				// the exit dialog.
				DialogCerrarRutina buttonClose = new DialogCerrarRutina(Pause_2.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Sharing pauses the countdown first, so the chooser does not run while time is
				// still counting down.
				Intent prepareToShare = new Intent(Intent.ACTION_SEND);
				prepareToShare.setType("text/plain");
				prepareToShare.putExtra(Intent.EXTRA_TEXT,
						"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(prepareToShare, "Share with"));
			}
		});

		ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Announce that the workout continues
				if (sharedPref.getBoolean("voz", true)) {
					String text = Pause_2.this.getResources().getString(
							R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
				// Clearing both flags before the new timer starts lets its ticks update the views
				// again.
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				long millisUntilFinished = timeRemaining;

				// Cancelling the old timer keeps two timers from writing to the same text and
				// progress bar.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// This timer repeats the first one's tick and finish logic but starts from
				// timeRemaining instead of the full 60 s.
				countDownTimer = new CountDownTimer(millisUntilFinished, countDownInterval) {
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
						if (sharedPref.getBoolean("voz", true)) {
							String text = ejercicioName;
							ttsManager.initQueue(text);
						}
						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_2.this, MainActivity2.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
		buttonPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pause only sets the flag; the running timer notices it on its next tick and
				// cancels itself.
				gifImageView.stopAnimation();
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = Pause_2.this.getResources().getString(
							R.string.sn_pause);
					ttsManager.initQueue(text);
				}
			}
		});

		ImageView buttonLeft = (ImageView) findViewById(R.id.left);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting both flags stops the timer and keeps onStop from arranging a resume as
				// the screen is left.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}
				Intent intent = new Intent(Pause_2.this, MainActivity1.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finish closes only this screen, unlike the natural finish, which calls
				// finishAffinity.
				finish();
			}
		});

		ImageView buttonRight = (ImageView) findViewById(R.id.right);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping forward goes to the same screen the countdown would reach, without
				// waiting or playing the whistle.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				Intent intent = new Intent(Pause_2.this, MainActivity2.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// The interstitial is built on the application context and loaded right away, so it may be
		// ready by the time the exit dialog is confirmed.
		mInterstitialAd = new InterstitialAd(getApplicationContext());
    	// Admob Anuncios
    	mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// After each interstitial is closed, a new one is requested so the next exit has one
		// loaded.
		mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
	    requestNewInterstitial();

	} // Oncreate

	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs right after onCreate, when resumeOnStart is still false, so only the
		// animation restarts then.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Replaying the continue button restarts the countdown from timeRemaining and also
			// says the continue announcement.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is actually running gets auto-resumed. A screen paused by the user
		// stays paused when it comes back.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly; it pauses and asks through the exit dialog.
		DialogCerrarRutina onBackPressed = new DialogCerrarRutina(Pause_2.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Builds and shows the exit confirmation as soon as it is constructed. It uses the outer
	 * activity's flags, preferences and interstitial.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context mContext) {
			final Dialog dialogCerrar = new Dialog(mContext);
			dialogCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Dismissing by the back key, an outside tap, the close icon or the continue button
			// only hides the dialog. The countdown stays paused until the screen's own continue
			// button is tapped.
			dialogCerrar.setCancelable(true);
			dialogCerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogCerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialogCerrar.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialogCerrar.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialogCerrar.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogCerrar.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The class list is started before this screen finishes, so the interstitial,
					// when shown, appears over the new screen.
					startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno16.class));
					// Only non-subscribers see the interstitial
					if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
							&& !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
							&& !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
						mInterstitialAd.show();
					}
					// Marking the screen as canceled stops the timer and keeps onStop from
					// scheduling a resume while finishing.
					isCanceled = true;
					dialogCerrar.dismiss();
					finish();
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogCerrar.dismiss();
				}
			});

			dialogCerrar.show();
		}
	}

	/**
	 * Each request is built with DEVICE_ID added as a test device and replaces whatever the
	 * interstitial had loaded before.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Loads the bottom banner; it is called only for users without a stored subscription flag.
	 */
	private void setUpBottomBanner() {
		final AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLoaded() {
			}
		});
	}

	/**
	 * The banner is paused and resumed along with the activity lifecycle, and destroyed in
	 * onDestroy.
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
