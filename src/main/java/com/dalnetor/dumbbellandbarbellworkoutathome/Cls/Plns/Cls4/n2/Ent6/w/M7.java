/*
 * Runs one timed exercise step of a workout. It shows an animated GIF loaded from assets, counts
 * down 40 seconds on a text label and a progress bar, and speaks cues through TTS. When the
 * countdown ends it moves on to P8. The timer callbacks and the button listeners coordinate
 * through the shared isPaused, isCanceled and timeRemaining fields, and each pause or resume goes
 * through them. Banner and interstitial ads are loaded unless the monthly subscription flag is
 * stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.C4N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.DialogInfoClases4Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"WeakerAccess", "ConstantConditions"})
public class M7 extends AppCompatActivity {
	// Passed to addTestDevice in both ad requests built below.
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	// Name of the private preferences file that holds the subscription booleans. The voice and
	// whistle switches live in the default preferences instead.
	public static final String PREF_FILE = "MyPrfDB";
	String ejercicioName;
	String ejercicioNext;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	private ProgressBar progressBar;
	private SharedPreferences sharedPref;
	private TextView textView;
	private int duration;
	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;
	private TTSManager ttsManager = null;
	// Each tick of either timer cancels that timer when isPaused or isCanceled is set. A pause
	// therefore takes effect at the next 100 ms tick, not at once.
	private boolean isPaused = false;
	private boolean isCanceled = false;
	// Milliseconds left at the last tick. The continuar button restarts the countdown from this
	// value, and it is still 0 if no tick has run.
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	// Set by onStop when a running timer was interrupted, so that onStart can resume it.
	private boolean resumeOnStart = false;
	private GifImageView gifImageView;

	private SharedPreferences getPreferenceObject() {
		// Mode 0 is Context.MODE_PRIVATE.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String subscribeitemvalue) {
		// An absent key reads as false, so a device with no stored purchase is treated as not
		// subscribed.
		return getPreferenceObject().getBoolean(subscribeitemvalue, false);
	}

	public void saveSubscribeItemValueToPref(String subscribeitemvalue, boolean value) {
		// commit() writes synchronously and blocks until the value is saved.
		getPreferenceEditObject().putBoolean(subscribeitemvalue, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio);

		findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases4Nivel2Entreno6(M7.this);
			}
		});

		ejercicioName = getResources().getString(R.string.z102);
		ejercicioDesc = getResources().getString(R.string.Desc_z102);
		ejercicioGif = "z102.gif";
		ejercicioVideo = "qWGC6RQJqGk";
		ejercicioNext = getResources().getString(R.string.z37);

		((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_04);
		((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Final copies so the anonymous click listener below can capture them.
		final String title = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		((ImageView) findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);
		findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(M7.this, DetailActCls.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Countdown length in seconds. Both timers and the progress formula depend on it.
		duration = Integer.parseInt("40");
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides the outcome. The nested checks just set GONE again, so the
		// banner loads whenever that flag is false.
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

		findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Any existing timer is cancelled before a new one is created, so two timers never
				// update the same views at once.
				long timeToFinish = timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeToFinish, 100) {
					@Override
					public void onTick(long m) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(m / 1000));
							// Progress is the remaining percentage. With duration 40 the divisor
							// is 400, so m = 40000 gives 100 and m = 20000 gives 50.
							int progress = (int) (m / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = m;
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				}.start();
				// "voz" defaults to true, so cues are spoken until the user turns them off.
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
			}
		});

		findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
				isPaused = true;
			}
		});

		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Setting both flags stops the running timer at its next tick. It also keeps
				// onStop from setting resumeOnStart while this activity is finishing.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.pausa);
					String text2 = ejercicioName;
					// The two strings are joined without a separator.
					ttsManager.initQueue(text + text2);
				}
				Intent intent = new Intent(M7.this, P7.class);
				startActivity(intent);
				// Passing 0 for both animations switches the screen with no transition.
				overridePendingTransition(0, 0);
				finish();
			}
		});

		findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.pausa);
					String text2 = ejercicioNext;
					ttsManager.initQueue(text + text2);
				}
				Intent intent = new Intent(M7.this, P8.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog shows itself from its constructor. The animation and timer are paused
				// while it is open.
				new DialogCerrarRutina(M7.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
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

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The rotation flips the bar so it drains from the opposite side as the remaining
		// percentage falls.
		progressBar.setRotation(180);

		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		// The first countdown runs for duration * 1000 = 40000 ms and ticks every 100 ms. Its
		// onTick logic is the same as the timer built by the continuar listener.
		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			@Override
			public void onTick(long m) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText(String.valueOf(m / 1000));
					int progress = (int) (m / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = m;
				}
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		}.start();

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// A new interstitial is requested after each one closes, so a loaded ad is ready for the
		// next show().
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
		// Also runs right after onCreate, where the animation has already been started.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// The click reuses the continuar logic: it restarts from timeRemaining and speaks the
			// resume cue.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is marked for resume, so a countdown the user paused stays
		// paused on return.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back opens the confirm-exit dialog instead of finishing the activity.
		new DialogCerrarRutina(M7.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	// Runs when a timer reaches zero without being cancelled. It clears the bar, plays the whistle
	// if "pito" is on, announces the next exercise, and replaces this screen with P8.
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String text1 = getResources().getString(R.string.pausa);
			String text2 = ejercicioNext;
			ttsManager.initQueue(text1 + text2);
		}
		Intent intent = new Intent(M7.this, P8.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// mBottomBanner is assigned in onCreate, so this null check only guards calls that could
		// come before that assignment.
		if (mBottomBanner != null)
			mBottomBanner.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null)
			mBottomBanner.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null)
			mBottomBanner.destroy();
	}

	// Builds a fresh request marked with the test device and loads it into the shared
	// interstitial.
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	// Builds and shows the exit dialog in its constructor. The instance itself is not kept, so its
	// listeners reach the activity only through the enclosing M7.
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// Color 0 is fully transparent, so only the layout's own background shows.
			ColorDrawable colorDrawable = new ColorDrawable(0);
			dialog.getWindow().setBackgroundDrawable(colorDrawable);
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// finishAffinity closes every activity in this task before C4N2E6 is started
					// as the new screen.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), C4N2E6.class));
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) ;
						}
					} else {
						// The interstitial is shown only when the monthly flag is false, the same
						// condition that decides the banner.
						mInterstitialAd.show();
					}
					// Setting isCanceled stops the timer, so its onFinish cannot open P8 after the
					// user has left.
					isCanceled = true;
				}
			});
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing does not restart the countdown; the user resumes it with the
					// continuar button.
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
