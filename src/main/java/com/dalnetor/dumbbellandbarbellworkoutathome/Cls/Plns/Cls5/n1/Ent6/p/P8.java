/*
 * Runs one timed exercise screen, showing the exercise title, an animated GIF read from assets and
 * a 45-second countdown that updates a number and a progress bar every 100 ms. Pause, info, share
 * and close actions only set the shared isPaused or isCanceled flags, and the running timer
 * cancels itself on its next tick. Resume builds a new timer from timeRemaining, and onStop and
 * onStart use the same path to pause and restart automatically. When the countdown ends, or on the
 * right arrow, the screen opens M8; the left arrow opens M7. Banner and interstitial ads load only
 * while the monthly subscription flag stored in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.C5N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.DialogInfoClases5Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	public static final String PREF_FILE = "MyPrfDB";

	/**
	 * Each call fetches the PREF_FILE preferences again, so edits from different calls are
	 * separate batches.
	 */
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref;
		SharedPreferences.Editor editor;
		pref = getApplicationContext().getSharedPreferences(PREF_FILE,
				MODE_PRIVATE);
		editor = pref.edit();
		return editor;
	}

	private SharedPreferences getPreferenceObject() {
		SharedPreferences pref;
		pref = getApplicationContext().getSharedPreferences(PREF_FILE,
				MODE_PRIVATE);
		return pref;
	}

	/**
	 * A key that was never saved reads as false, which this screen treats as no subscription, so
	 * ads are shown.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}

	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit() writes to storage before returning; its boolean result is not checked.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicio0Name;

	private TTSManager ttsManager = null;
	/**
	 * Either flag being true makes the next timer tick cancel that timer, so pausing takes effect
	 * within one 100 ms interval without holding a timer reference.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	private ProgressBar progressBar;
	private int duration;
	private TextView textView;
	/**
	 * Holds the millisecond value from the last tick that passed the flag check; starts at 0 and
	 * is the starting length of the timer built on resume.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it interrupts a running countdown, so onStart knows to restart it.
	 */
	private boolean resumeOnStart = false;
	private SharedPreferences sharedPref;

	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;

	private GifImageView gifImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio);

		ImageView btnInfo = findViewById(R.id.buttonInfoClases);
		// Opening the info dialog pauses the countdown but does not cancel it, so the continue
		// button can restart from timeRemaining.
		btnInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases5Nivel1Entreno6(P8.this);
			}
		});

		// ejercicio0Name is spoken when going back to M7, while ejercicioName is spoken when
		// moving forward or finishing into M8.
		ejercicio0Name = getResources().getString(R.string.z15);
		ejercicioName = getResources().getString(R.string.z78);
		ejercicioDesc = getResources().getString(R.string.Desc_z78);
		ejercicioGif = "z78.gif";
		ejercicioVideo = "P4JLDGwpY1w";

		// These final copies let the anonymous click listener below put the exercise data into the
		// detail screen's extras.
		final String  titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		TextView tituloView = findViewById(R.id.titulo);
		tituloView.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// If the asset cannot be read, the exception is swallowed and the screen runs with no
		// animation.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {}

		ImageView _ejer8 = findViewById(R.id.ejer8);
		_ejer8.setImageResource(R.drawable.ic_ejercicios);
		_ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(),
			R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

		ImageView _ejerciciosImageButtonInfo = findViewById(R.id.image);
		_ejerciciosImageButtonInfo.setImageResource(R.drawable.clases_05);
		LinearLayout _ejerciciosLinearlayoutInfo = findViewById(R.id.info);
		_ejerciciosLinearlayoutInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(P8.this, DetailActCls.class);
				Bundle b = new Bundle();
				b.putString("titulo", titulo);
				b.putString("desc", desc);
				b.putString("gif", gif);
				b.putString("video", video);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		mBottomBanner = findViewById(R.id.av_bottom_banner);

		// Only the monthly flag decides whether the banner is requested; when it is true the
		// banner is hidden.
		if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			setUpBottomBanner();
		}
		else {
			mBottomBanner.setVisibility(View.GONE);

			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}

		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Duration is in whole seconds; it sets the timer length and the divisor of the progress
		// formula.
		duration = Integer.parseInt("45");

		progressBar = findViewById(R.id.progressBar);

		// Rotating the bar by 180 degrees draws its fill from the opposite end.
		progressBar.setRotation(180);

		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		// With duration 45 the timer runs 45000 ms and ticks every 100 ms.
		long durationInMillis = (long) duration * 1000L;

		countDownTimer = new CountDownTimer(durationInMillis, 100) {
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Integer division floors the seconds shown, so 12345 ms left displays 12.
					textView.setText("" + millisUntilFinished / 1000L);
					// remaining time as a percentage of the full duration
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					this.cancel();
				}
			}

			public void onFinish() {
				// Both preferences default to true, so the whistle and the spoken name happen
				// unless a setting has been stored as false.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				progressBar.setProgress(0);
				Intent intent = new Intent(P8.this, M8.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and those beneath it in the task that share
				// its affinity, after M8 has been started.
				finishAffinity();
			}
		}.start();

		ImageView btnClose = findViewById(R.id.buttonClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog only opens a choice; the countdown is stopped here by isPaused, and
				// closing the dialog keeps it paused until continue is pressed.
				new DialogCerrarRutina(P8.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView btnShare = findViewById(R.id.buttonShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Sharing pauses the countdown first so it does not run while the chooser is open.
				isPaused = true;
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(share, "Share with"));
			}
		});

		ImageView btnResume = findViewById(R.id.continuar);
		btnResume.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The same button is pressed by onStart, so an automatic resume also speaks the
				// resume text when the "voz" setting allows it.
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Capture timeRemaining before cancelling, since the new timer must start from the
				// last value shown.
				long currentTimeRemaining = timeRemaining;
				// Cancelling the old timer keeps two timers from both updating the text and
				// progress bar.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// This timer repeats the first one's tick and finish behaviour, but starts from
				// the remaining time; the progress formula still divides by the full duration, so
				// the bar continues from where it stopped.
				countDownTimer = new CountDownTimer(currentTimeRemaining, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText("" + millisUntilFinished / 1000L);
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							this.cancel();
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
						Intent intent = new Intent(P8.this, M8.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView btnPause = findViewById(R.id.pausa);
		btnPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Pausing leaves the GIF stopped and timeRemaining untouched; the timer itself
				// ends on its next tick.
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
			}
		});

		ImageView btnLeft = findViewById(R.id.left);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				// Setting isCanceled too means even a later resume flag reset cannot matter, since
				// this activity finishes right after starting M7.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}
				Intent intent = new Intent(P8.this, M7.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Unlike the countdown finish, only this activity is finished here.
				finish();
			}
		});

		ImageView btnRigth = findViewById(R.id.right);
		btnRigth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				Intent intent = new Intent(P8.this, M8.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

		mInterstitialAd.isLoaded();
		// Each closed interstitial triggers a new load, so a fresh ad is ready for the next exit.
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
		// The GIF restarts on every start, even when the countdown stays paused.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// performClick runs the continue listener, which rebuilds the timer from
			// timeRemaining.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is marked for auto-resume; a countdown the user paused stays
		// paused after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back shows the exit dialog instead of leaving, and pauses the countdown while it is
		// open.
		new DialogCerrarRutina(P8.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void requestNewInterstitial() {
		// DEVICE_ID is registered as a test device on every request this class builds.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * The listener callbacks are empty, so loading and closing have no side effects here.
	 */
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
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
	 * Builds and shows a borderless exit dialog as soon as it is constructed; the instance itself
	 * is not kept.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Being cancelable lets back or an outside tap dismiss it, which leaves the countdown
			// paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button btnSalir = dialog.findViewById(R.id.buttonSalir);
			Button btnSeguir = dialog.findViewById(R.id.buttonContinuar);

			btnCerrar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			btnSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Leaving clears this task stack and opens C5N1E6; the interstitial is shown
					// only when the monthly flag is false.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), C5N1E6.class));

					if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						mInterstitialAd.show();
					}
					else {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					}

					// Marks the timer as cancelled so its next tick stops it instead of later
					// opening M8.
					isCanceled = true;
				}
			});
			btnSeguir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner stays in the layout when subscribed, so these lifecycle calls still reach it;
		// the null check covers a layout without that view.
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
