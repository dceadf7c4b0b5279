/*
 * Runs one timed exercise of a giant-set routine. It shows the exercise title and a GIF from
 * assets, counts down 35 seconds on a text view and a reversed progress bar, and speaks cues
 * through TTSManager when the "voz" preference is on. Buttons and lifecycle callbacks set the
 * shared flags isPaused and isCanceled, and each timer tick reads them, cancelling itself when
 * either is set. timeRemaining keeps the last running tick so the continue button can build a
 * fresh timer from it. When the countdown ends it whistles, announces the next exercise, opens
 * Pause_2 and finishes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

	/**
	 * Holds the subscription flags. These are separate from the default preferences, read through
	 * sharedPref, that carry the "voz" and "pito" settings.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";



	private TextView textView; // Texto que muestra la cuenta regresiva.
	private ProgressBar progressBar;
	private int duration;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	private GifImageView gifImageView;
	private boolean isPaused =false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last running tick. The continue button restarts the countdown from
	 * this value instead of the full duration.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it interrupts a running countdown, so onStart can resume it. A pause
	 * chosen by the user leaves it false.
	 */
	private boolean resumeOnStart = false;

	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;

	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String preferencesId) {
		return getPreferenceObject().getBoolean(preferencesId, false);
	}

	/**
	 * commit() writes synchronously, and its boolean result is dropped.
	 */
	public void saveSubscribeItemValueToPref(String preferencesId, boolean value) {
		getPreferenceEditObject().putBoolean(preferencesId, value).commit();
	}

	String ejercicioName;
	String ejercicioGif;
	String ejercicioDesc;
	String ejercicioVideo;
	String ejercicioNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_giantset);

		ejercicioName = getResources().getString(R.string.man_m3_1);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);

		// Asset file name, read as raw bytes below and also passed to DetailActCls.
		ejercicioGif = "man_m3_1.gif";

		ejercicioVideo = "HApp2x3oACg";

		ejercicioNext = getResources().getString(R.string.man_m3_7);



		ImageView imageViewMain = findViewById(R.id.image);
		imageViewMain.setImageResource(R.drawable.clases_b_08);



		TextView textviewTitulo = findViewById(R.id.titulo);
		textviewTitulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);

		// If the asset cannot be read, the exception is dropped and the view simply has no
		// animation. The rest of the screen still works.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}

		// Final copies so the anonymous click listener can capture them.
		final String titu = ejercicioName;
   		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;
		
		ImageView imageViewEjer1 = findViewById(R.id.ejer1);
		imageViewEjer1.setImageResource(R.drawable.ic_tool_8);
		LinearLayout viewInfo = findViewById(R.id.info);
		viewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				gifImageView.stopAnimation();
                // The countdown is not restarted when the detail screen returns; the user must
                // press continue.
                isPaused = true;

                Intent i = new Intent(MainActivity1.this, DetailActCls.class);
				i.putExtra("titulo", titu);
				i.putExtra("desc", des);
				i.putExtra("gif", g);
				i.putExtra("video", v);

                startActivity(i);
            }
        });

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Exercise length in seconds. The first timer runs duration * 1000 ms, and progress is
		// scaled by duration * 10.
		String d = "35";
		duration = Integer.parseInt(d);

		ImageView menuInf = findViewById(R.id.buttonInfoClases);
		menuInf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoGiantSet(MainActivity1.this);
			}
		});

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides here: when it is true the banner is hidden, otherwise
		// setUpBottomBanner loads an ad.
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

		ImageView buttonContinuar = findViewById(R.id.continuar);
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Drops any earlier timer so two timers never write to the same views.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Pause and cancel only set flags. The timer stops itself here on its next
						// tick, at most about 100 ms later.
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// With duration 35 the divisor is 350, so 35000 ms left gives 100 and
							// 17500 ms gives 50.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				};
				countDownTimer.start();

				// Voice cues default to on when the "voz" key is absent.
				if (sharedPref.getBoolean("voz", true)) {
					String ok = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(ok);
				}
			}
		});
		ImageView buttonPausa = findViewById(R.id.pausa);
		buttonPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();

				if (sharedPref.getBoolean("voz", true)) {
					String pause = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pause);
				}

				// timeRemaining keeps the last tick value, so continue resumes from that point.
				isPaused = true;
			}
		});

		ImageView buttonLeft = findViewById(R.id.left);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new DialogCerrarRutina(MainActivity1.this);
				gifImageView.stopAnimation();
				isPaused = true;
				// Both flags stop the timer. Dismissing the dialog does not restart it; the
				// continue button must be pressed, which clears both.
				isCanceled = true;
			}
		});
		ImageView buttonRight = findViewById(R.id.right);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Skipping to the rest screen leaves this activity on the back stack, unlike
				// onCountdownFinish, which also calls finish.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String pause = getResources().getString(R.string.pausa)+ ejercicioNext;
					ttsManager.initQueue(pause);
				}
				Intent i = new Intent(MainActivity1.this, Pause_2.class);
				startActivity(i);
				overridePendingTransition(0, 0);
			}
		});

		final ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new DialogCerrarRutina(MainActivity1.this);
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
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});
		// progressBar, textView and ttsManager are assigned before the first timer starts, since
		// its ticks write to the first two. Click handlers that use ttsManager can only fire after
		// onCreate returns.
		progressBar = findViewById(R.id.progressBar);
		// Rotating 180 degrees makes the bar drain from the opposite side as progress falls toward
		// 0.
		progressBar.setRotation(180f);
		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		final int MILLISECONDS_IN_ONE_SECOND = 1000;
		final int COUNTDOWN_INTERVAL = 100;
		// The first run covers 35000 ms with a tick every 100 ms. Integer division truncates the
		// text, so 34900 ms shows 34.
		countDownTimer = new CountDownTimer(duration * MILLISECONDS_IN_ONE_SECOND, COUNTDOWN_INTERVAL) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText(String.valueOf(millisUntilFinished / MILLISECONDS_IN_ONE_SECOND));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		};
		countDownTimer.start();

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Each closed interstitial triggers a new load, so one is ready for the next exit.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		// Preload the interstitial shown when leaving the routine.
		requestNewInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		// onStart also runs right after onCreate, while the flag is still false. After an
		// interruption by onStop it replays the continue click, which rebuilds the timer from
		// timeRemaining and speaks the resume cue.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is interrupted and marked for auto-resume. A countdown the user
		// paused stays paused after returning.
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
		new DialogCerrarRutina(MainActivity1.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Reached only when a timer runs out without being cancelled by a tick that saw a flag.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		// The whistle defaults to on when the "pito" key is absent.
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}

		if (sharedPref.getBoolean("voz", true)) {
			String pause = getResources().getString(R.string.pausa)+ ejercicioNext;
			ttsManager.initQueue(pause);
		}

		Intent i = new Intent(MainActivity1.this, Pause_2.class);
		startActivity(i);
		overridePendingTransition(0, 0);
		// finish removes this step, so going back from the rest screen does not return to a spent
		// countdown.
		finish();

	}


    /**
     * Both listener callbacks are empty, so the load result is not acted on.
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
	 * The banner is resumed, paused and destroyed along with the activity, even when it was hidden
	 * and never loaded.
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

	/**
	 * Called once from onCreate and again after each interstitial closes.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Builds and shows its dialog entirely in the constructor, so callers just create an instance
	 * and keep no reference.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(final Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true); //Optional
			// A transparent window background lets the layout's own shape show instead of the
			// default dialog frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView dialogButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button dialogButtonCancelar = dialog.findViewById(R.id.buttonSalir);
			Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);


			// The close icon and the continue button only dismiss. The countdown stays paused
			// until the continue control on the main screen is used.
			dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			dialogButtonCancelar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Exit returns to the routine list activity. The interstitial is shown only
					// when the monthly flag is false.
					startActivity(
							new Intent(getApplicationContext(), Clase8ActivityEntreno3.class)
					);
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					} else {
						mInterstitialAd.show();
					}


					// isCanceled keeps onStop from scheduling a resume while this activity
					// finishes.
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});

			btnContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}
}
