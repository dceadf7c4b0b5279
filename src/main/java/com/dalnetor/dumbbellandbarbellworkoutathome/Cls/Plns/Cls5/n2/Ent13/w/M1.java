/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, counts down 40 seconds on a progress bar and a text view, and then opens P2. Timer state
 * is shared through isPaused, isCanceled and timeRemaining. Each onTick checks both flags and
 * cancels its own timer, so pausing only sets a flag, while resuming builds a new timer from the
 * last remaining time. onStop and onStart use resumeOnStart to pause a running countdown and
 * resume it later. Ads appear only when a subscription flag stored in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.C5N2E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.DialogInfoClases5Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

	private InterstitialAd mInterstitialAd;
	/**
	 * Name of the preference file that holds the subscription flags. It is separate from the
	 * default preferences in sharedPref, which hold the voice and whistle settings.
	 */
	public final static String PREF_FILE = "MyPrfDB";
	private TTSManager ttsManager = null;
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Countdown length in seconds. It sets the starting milliseconds and the divisor that scales
	 * progress to 0–100.
	 */
	private int duration;

	private boolean isPaused = false;
	private boolean isCanceled = false;
	private AdView mBottomBanner;
	/**
	 * Added as a test device to every banner and interstitial request.
	 */
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

	private SharedPreferences sharedPref;

	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;

	private GifImageView gifImageView;

	/**
	 * Milliseconds left at the last tick that ran. The continue button restarts the countdown from
	 * here.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when the countdown was running, so that onStart resumes it once.
	 */
	private boolean resumeOnStart = false;

	/**
	 * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(M1.PREF_FILE, 0);
	}

	private Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				M1.PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * A key that was never saved reads as false, so the user counts as unsubscribed until a true
	 * value is stored.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}

	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit() writes synchronously and blocks until the value is on disk.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		((ImageView) this.findViewById(R.id.buttonInfoClases)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// isPaused stops the running timer at its next tick, because onTick cancels when
				// the flag is set. The countdown stays stopped until the continue button is
				// pressed.
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClases5Nivel2Entreno13 dialogInfo = new DialogInfoClases5Nivel2Entreno13(M1.this);
			}
		});

		ejercicioName = getResources().getString( R.string.z11);
		ejercicioDesc = getResources().getString( R.string.Desc_z11);
		ejercicioGif = "z11.gif";
		ejercicioVideo = "diViHOkOZyg";
		ejercicioNext = getResources().getString( R.string.z15);

		((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);

		((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);

		((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);

		// If the asset can't be opened or read, the exception is swallowed and the view simply
		// shows no animation.
		try {
			// get input stream
			InputStream ims =  getAssets().open(ejercicioGif);
			// load the GIF bytes into the view
			byte[] bytes = IOUtils.toByteArray(ims);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();

		} catch (IOException ex) {

		}

		// Final copies, so the anonymous listener below can capture the current values.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String gifName = ejercicioGif;
		final String videoId = ejercicioVideo;

		((ImageView) findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);


		((LinearLayout) findViewById(R.id.info)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent page = new Intent(M1.this, DetailActCls.class);
				page.putExtra("titulo", titu);
				page.putExtra("desc", des);
				page.putExtra("gif", gifName);
				page.putExtra("video", videoId);
				startActivity(page);


			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Parses to 40, so the countdown starts at 40 × 1000 = 40000 ms.
		duration = Integer.parseInt("40");

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
		// biyearly and yearly checks inside lead to the same GONE state. When it is false, a
		// banner ad is loaded.
		boolean isMonthlySubscribedState = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
		if (true == isMonthlySubscribedState) {
			mBottomBanner.setVisibility(View.GONE);
			boolean isBiyearSubscribedState = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
			if (true == isBiyearSubscribedState) {
				mBottomBanner.setVisibility(View.GONE);
				boolean isYearSubscribedState = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
				if (true == isYearSubscribedState) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		} else {
			setUpBottomBanner();
		}

		// CONTINUAR
		((ImageView) this.findViewById(R.id.continuar))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {

						// Resumes from timeRemaining with a new timer, because a cancelled timer
						// is not restarted. Any previous timer is cancelled first so two timers
						// never tick at once.
						gifImageView.startAnimation();
						isPaused = false;
						isCanceled = false;

						long millisInFuture = timeRemaining;
						long countDownInterval = 100;
						if (countDownTimer != null) {
							countDownTimer.cancel();
						}
						countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
							@Override
							public void onTick(long millisUntilFinished) {

								if (isPaused || isCanceled) {
									cancel();
								} else {
									// Integer division truncates, so 39999 ms shows as 39.
									int seconds = (int) (millisUntilFinished / 1000);
									textView.setText(String.valueOf(seconds));

									// With duration 40 the divisor is 400. For example, 40000 ms
									// gives 100, 20000 ms gives 50 and 399 ms gives 0, so the bar
									// runs from 100 down to 0.
									int progressPercent = (int) (millisUntilFinished / (duration * 10));
									progressBar.setProgress(progressPercent);

									timeRemaining = millisUntilFinished;
								}

							}

							@Override
							public void onFinish() {
								onCountdownFinish();

							}
						}.start();

						// The "voz" setting defaults to true when it has never been saved, so
						// speech is on by default.
						if (sharedPref.getBoolean("voz", true)) {
							String utter ;
                            utter = getResources().getString(R.string.sn_weiter);
							ttsManager.initQueue(utter);
						}
					}
				});

		// PAUSA
		((ImageView) this.findViewById(R.id.pausa))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {

						gifImageView.stopAnimation();

						if (sharedPref.getBoolean("voz", true)) {
							String utter ;
                            utter = getResources().getString(R.string.sn_pause);
							ttsManager.initQueue(utter);
						}
						// The flag is set last. The timer keeps running until its next tick (at
						// most about 100 ms later), then cancels itself and keeps the last
						// timeRemaining.
						isPaused = true;
					}
				});

		// CERRAR RUTINA
		((ImageView) this.findViewById(R.id.left))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// The dialog's constructor shows the dialog itself. isCanceled is set here
						// as well as isPaused, which stops the running timer; the dialog's buttons
						// do not restart it.
						new DialogCerrarRutina(M1.this);
						gifImageView.stopAnimation();
						isPaused = true;
						isCanceled = true;
					}
				});

		// SIGUIENTE EJERCICIO
		((ImageView) this.findViewById(R.id.right))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {

						// Both flags are set so the current timer cancels on its next tick and
						// cannot reach onCountdownFinish and open P2 a second time.
						isPaused = true;
						isCanceled = true;

						if (sharedPref.getBoolean("voz", true)) {
							String utter = getResources().getString(R.string.pausa) + ejercicioNext;
							ttsManager.initQueue(utter);
						}

						//pasamos a la pagina de pausa
						Intent siguiente = new Intent(M1.this,
								P2.class);
						startActivity(siguiente);

						// Passing 0, 0 turns off the transition animation. Unlike
						// onCountdownFinish, this path does not call finish(), so M1 stays on the
						// back stack.
						M1.this.overridePendingTransition(0, 0);
					}
				});

		// CERRAR RUTINA
		((ImageView) this.findViewById(R.id.buttonClose))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						new DialogCerrarRutina(M1.this);
						gifImageView.stopAnimation();
						isPaused = true;
					}
				});

		// SHARE
		((ImageView) this.findViewById(R.id.buttonShare)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share with"));

			}
		});

		progressBar = this.findViewById(R.id.progressBar);
		// Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls
		// from 100 to 0.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		// Created before the timer starts and before any listener can run, because the click
		// handlers and onCountdownFinish call ttsManager.initQueue.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		long millisInFuture = duration * 1000;
		long countDownInterval = 100;

		// This is the first countdown and starts at full duration. Its onTick matches the one
		// built by the continue button.
		countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {

				if (isPaused || isCanceled) {
					cancel();
				} else {
					int seconds = (int) (millisUntilFinished / 1000);
					textView.setText(String.valueOf(seconds));

					int progressPercent = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progressPercent);

					timeRemaining = millisUntilFinished;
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

		// After the ad is closed, another one is requested so that a later show() has a fresh ad
		// to display.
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
		// On the first start resumeOnStart is still false, so only the animation restarts. After
		// onStop paused a running countdown, the continue button's click handler rebuilds the
		// timer from timeRemaining.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is actually running is marked for resume. A countdown the user
		// paused or cancelled stays stopped when the screen comes back.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			// The timer is cancelled directly here, because no tick may run while the activity is
			// stopped.
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	/**
	 * The back button never leaves directly. It pauses the workout and asks for confirmation
	 * through the dialog.
	 */
	@Override
	public void onBackPressed() {
		new DialogCerrarRutina(M1.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void onCountdownFinish(){

		progressBar.setProgress(0);

		// The "pito" setting defaults to true, so the whistle plays unless it has been turned off.
		if(sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String utter = getResources().getString(R.string.pausa) + ejercicioNext;
			ttsManager.initQueue(utter);
		}

		Intent siguiente = new Intent(M1.this,
				P2.class);
		startActivity(siguiente);
		M1.this.overridePendingTransition(0, 0);

		// This activity is finished, so going back from P2 does not return to this finished
		// countdown.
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
			}

			@Override
			public void onAdClosed() {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is resumed and paused along with the activity. The null check covers calls
		// made before onCreate has set the field.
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

	/**
	 * Loads a new interstitial ad.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Dialogo para volver al menu principal
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Because the dialog is cancelable, tapping outside it or pressing back dismisses it
			// the same way the close and continue buttons do, and the countdown stays paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// MENU PRINCIPAL
					Intent siguiente = new Intent(getApplicationContext(),
							C5N2E13.class);
					startActivity(siguiente);

					// Only a false monthly flag shows the interstitial. When it is true, the
					// nested checks of the other flags have no effect.
					boolean isMonthlySubscribedState = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
					if (true == isMonthlySubscribedState) {
						boolean isBiyearSubscribedState = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
						if (true == isBiyearSubscribedState) {
							boolean isYearSubscribedState = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
							if (true == isYearSubscribedState) {
							}
						}
					} else {
						mInterstitialAd.show();
					}

					// Leaving cancels the timer and finishes this activity.
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});

			// Only closes the dialog. isPaused stays true, so the user must press the continue
			// button to resume the countdown.
			buttonContinuar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}
}
