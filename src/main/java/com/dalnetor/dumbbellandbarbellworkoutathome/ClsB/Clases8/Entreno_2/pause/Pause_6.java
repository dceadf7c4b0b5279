/*
 * Runs a one-minute rest screen before the next exercise. It shows that exercise's name and
 * looping GIF, counts down 60 seconds in the text and progress bar, and when time runs out
 * optionally whistles and speaks the name before opening the next workout screen. The pause,
 * continue, info, share, close and back controls work through the shared isPaused, isCanceled and
 * timeRemaining fields: a flag stops the running timer on its next tick, and continuing builds a
 * new timer from the saved remaining time. Ads load only when the stored monthly subscription flag
 * is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.Clase8ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
	public static final String PREF_FILE = "MyPrfDB";
	String	ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
	String  ejercicio0Name;

	private int duration;
	private TextView textView;
	private ProgressBar progressBar;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;

	/**
	 * Each timer checks these flags on every tick and cancels itself once either is true, so
	 * setting a flag is how any screen action stops the countdown. isCanceled marks leaving the
	 * screen for good.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last unpaused tick; continue restarts from this value. It stays
	 * 0 until the first tick runs.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was running, so onStart resumes it only in that case
	 * and leaves a user pause in place.
	 */
	private boolean resumeOnStart = false;
	private GifImageView gifImageView;

	/**
	 * Mode 0 is private mode. Subscription flags live in this named file, while the whistle and
	 * voice settings are read from the default shared preferences.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
	}
	public boolean getSubscribeItemValueFromPref(String id){
		return getPreferenceObject().getBoolean(id, false);
	}
	/**
	 * commit writes synchronously, so the flag is stored before this method returns.
	 */
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;
	public static final String DEVICE_ID =
			"YOUR_TEST_DEVICE_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Establecer la orientacion
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider);
		//ejercicio pausa
		ejercicio0Name = getResources().getString(R.string.man_m2_6);
		// ejercicio rutinas
		ejercicioName = getResources().getString(R.string.man_m2_6);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m2_6);
		ejercicioGif = "man_m2_6.gif";
		ejercicioVideo = "OKmjt5j5oH4";
		// nombre del ejercicio
		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// The GIF is read whole from assets into memory. If the asset can't be opened the
		// exception is swallowed, the view stays empty and the countdown still runs.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}

		ImageView ejer6 = findViewById(R.id.ejer6);
		ejer6.setImageResource(R.drawable.ic_ejercicios);
		ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_08);

		// info
		String titulo2 = ejercicioName;
		String desc2 = ejercicioDesc;
		String gif2 = ejercicioGif;
		String video = ejercicioVideo;
		LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent detailActCls = new Intent(Pause_6.this, DetailActCls.class);
				detailActCls.putExtra("titulo", titulo2);
				detailActCls.putExtra("desc", desc2);
				detailActCls.putExtra("gif", gif2);
				detailActCls.putExtra("video", video);
				startActivity(detailActCls);
			}
		});

		//Banners
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides the outcome: when true the banner is hidden, otherwise an
		// ad is requested for it.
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
		//cuenta regresiva
		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);
		// "pito" and "voz" both default to true, so the whistle and speech are on until a setting
		// turns them off.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String time = ("60");
		duration = Integer.parseInt(time);
		progressBar = findViewById(R.id.progressBar);
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);
		// 60 seconds times 1000 gives 60000 ms, ticking every 100 ms.
		long millisInFuture = duration * 1000;
		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoWeider(Pause_6.this);
			}
		});

		countDownTimer = new CountDownTimer(millisInFuture, 100) {
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf((millisUntilFinished / 1000)));
					// With duration 60 the divisor is 600, so 60000 ms gives 100 and 30000 ms
					// gives 50: the percentage of the rest period still left.
					int timeLeft = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(timeLeft);
					timeRemaining = millisUntilFinished;
				} else {
					// Once stopped, timeRemaining keeps the last running value for continue to
					// use.
					cancel();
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
				// mover al siguiente clase
				Intent nextClass = new Intent(Pause_6.this, MainActivity6.class);
				startActivity(nextClass);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and the ones below it in the task, so back
				// from the next workout can't return here or to earlier screens.
				finishAffinity();
			}
		}.start();


		//boton cerrar
		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new DialogCerrarRutina(Pause_6.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		//compartir
		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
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

		// contimuar
		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Cancelling the old timer first matters: two live timers would both update
				// timeRemaining and both fire onFinish, launching the next screen twice.
				long millisInFuture = timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(millisInFuture, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf((millisUntilFinished / 1000)));
							// Same progress calculation as the first timer; duration is unchanged,
							// so the percentage stays relative to the full 60 seconds, not to the
							// resumed length.
							int timeLeft = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(timeLeft);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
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
						// mover al siguiente clase
						Intent nextClass = new Intent(Pause_6.this, MainActivity6.class);
						startActivity(nextClass);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		// pausa
		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the flag is set here; the timer stops on its next tick, within about 100
				// ms.
				gifImageView.stopAnimation();
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
			}
		});

		// izquierda
		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// isCanceled is set as well so a pending tick stops the timer and onStop doesn't
				// arrange an automatic resume after navigating away.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}
				// mover al anterior clase
				Intent nextClass = new Intent(Pause_6.this, MainActivity5.class);
				startActivity(nextClass);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		// derecha
		ImageView right = findViewById(R.id.right);
		// Goes to the same screen as when the countdown ends, but only this activity is finished
		// instead of the whole affinity.
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				// mover al siguiente clase
				Intent nextClass = new Intent(Pause_6.this, MainActivity6.class);
				startActivity(nextClass);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		//Intersticial
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Loads a fresh ad each time one is closed, so the next show has one ready.
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();

	}

	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Resuming reuses the continue button's handler, which rebuilds the timer from
			// timeRemaining and also speaks the resume phrase when voice is enabled.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen while counting pauses and cancels the timer and records that onStart
		// should resume; a timer already paused or cancelled is left as it is.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back action with the close dialog and pauses the countdown while it
		// is open.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}


	//ad Intersticial
	private void requestNewInterstitial() {
		// Builds one request with the device id constant registered as a test device and loads it
		// into the shared interstitial.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	//Ad Banner
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			public void onAdClosed() {
			}
		});
	}

	//activity AdView methods
	@Override
	public void onResume() {
		super.onResume();
		// These lifecycle calls are forwarded to the banner so its ad pauses, resumes and is
		// released with the activity; the null check skips them if the view wasn't found.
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

	// Dialogo cerrar clase
	private class DialogCerrarRutina {
		/**
		 * Builds and shows the dialog from the constructor; callers keep no reference, and the
		 * buttons' listeners hold the dialog.
		 */
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing leaves isPaused as the caller set it, so the countdown stays
					// stopped until continue is pressed.
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent salir = new Intent(getApplicationContext(), Clase8ActivityEntreno2.class);
					startActivity(salir);
					// The interstitial is shown only when the monthly flag is false, matching the
					// banner rule.
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					} else {
						mInterstitialAd.show();
					}
					// Marks the screen cancelled so any remaining tick stops the timer before
					// finish.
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
