/*
 * Runs one timed exercise screen: a 45 second countdown drives a text timer and a progress bar
 * while a GIF from the app assets plays, and TTSManager and SoundPool give spoken and whistle cues
 * when the default preferences allow them. The click handlers and the timer callbacks share the
 * isPaused, isCanceled and timeRemaining fields. Pausing sets a flag that makes the next tick
 * cancel the timer, and resuming builds a new timer from the time saved by the last active tick.
 * Subscription flags in a separate preference file decide whether the banner and the interstitial
 * ad are loaded or shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.Clase6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.DialogInfoClases6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
	private SharedPreferences sharedPref;
	private ProgressBar progressBar;
	/**
	 * Countdown length in seconds; it sets both the first timer's length and the divisor that
	 * turns milliseconds into progress.
	 */
	private int duration;
	private TextView textView;
	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;
	private TTSManager ttsManager = null;
	/**
	 * Set by the pause, info, share, close and back actions; the next tick sees it and cancels the
	 * timer instead of updating the views.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran while not paused; it stays 0 until such a tick
	 * happens, and it is the length of the timer built on resume.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
	private GifImageView gifImageView;

	/**
	 * Private preference file that holds only subscription booleans, kept apart from the default
	 * preferences that hold the voice and whistle switches.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	/**
	 * Passed to every ad request so that requests from that device are marked as test requests.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	/**
	 * Opens the same file as getPreferenceObject, with mode 0 (private), and returns a fresh
	 * editor for each write.
	 */
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * A subscription id with no stored entry reads as false, so ads show until a true value has
	 * been saved.
	 */
	public boolean getSubscribeItemValueFromPref(String itemId) {
		return getPreferenceObject().getBoolean(itemId, false);
	}
	public void  saveSubscribeItemValueToPref(String itemId, boolean value) {
		// commit writes synchronously, so a read made right after this call already sees the new
		// value.
		getPreferenceEditObject().putBoolean(itemId, value).commit();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView btnInfoClass = (ImageView) findViewById(R.id.buttonInfoClases);
		btnInfoClass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping the GIF and setting isPaused together freezes the screen while the info
				// dialog is open; the countdown resumes only when continuar is pressed.
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClases6Nivel3Entreno5 dialogoss6n3e5 = new DialogInfoClases6Nivel3Entreno5 (M15.this);

			}
		});

		// Obtiene los datos del ejercicio
		Resources resources = getResources();
		ejercicioName = resources.getString(R.string.z75);
		ejercicioDesc = resources.getString(R.string.Desc_z75);
		ejercicioGif = "z75.gif";
		ejercicioVideo = "sFNgGBd9M7w";


		// Establece el nombre del ejercicio
		TextView textViewName = (TextView) findViewById(R.id.titulo);
		textViewName.setText(ejercicioName);
		// Establece la imagen del ejercicio
		ImageView imageViewExercise = (ImageView) findViewById(R.id.image);
		imageViewExercise.setImageResource(R.drawable.clases_06);
		// Establece el GIF del ejercicio
		try {
			gifImageView = (GifImageView) findViewById(R.id.gifImageView);
			final InputStream inputStream = getAssets().open(ejercicioGif);
			final byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Final copies are needed because the anonymous click listener below captures them.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		LinearLayout infoExercise = findViewById(R.id.info);
		infoExercise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
				isPaused = true;
				Intent intent = new Intent(M15.this, DetailActCls.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
                intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
		ejer15.setImageResource(R.drawable.ic_tool_8);


		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Gives 45 seconds; the first timer runs for 45 * 1000 = 45000 ms.
		duration = Integer.parseInt("45");

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides here: when it is true the banner is hidden and the inner
		// checks set the same visibility again, and when it is false the banner is loaded whatever
		// the other two flags hold.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
			mBottomBanner.setVisibility(View.GONE);
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
				mBottomBanner.setVisibility(View.GONE);
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}else {
			setUpBottomBanner();
		}
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Resuming copies the saved time into a new timer, because a timer cancelled by
				// the pause flag is not restarted; any timer still held is cancelled first so that
				// two never tick together.
				long timeLeft = timeRemaining;
				if (countDownTimer != null) {
				    countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeLeft, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// progress as a percentage of the full duration
							int mil = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(mil);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					public void onFinish() {
						onCountdownFinish();
					}
				};
				countDownTimer.start();
				// The voice switch defaults to true, so the cue is spoken until the user stores
				// false under "voz".
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);

					// ttsManager is assigned further down in onCreate, before any click can
					// arrive, so it is set by the time this runs.
					ttsManager.initQueue(text);
				}
			}
		});
		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {

					String text = getResources().getString(R.string.sn_pause);

					ttsManager.initQueue(text);
				}
				// The flag is set after the spoken cue is queued; the timer itself is cancelled at
				// its next tick, within about 100 ms.
				isPaused = true;
			}
		});
		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				// isCanceled also stops the ticks, so no timer callback updates this screen while
				// it is being finished.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.pausa) + ejercicioName;
					ttsManager.initQueue(text);
				}
				// Moves back to the P15 screen and finishes this one, with the transition
				// animation turned off.
				Intent intent = new Intent(M15.this, P15.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		ImageView right = (ImageView) findViewById(R.id.right);
		// The forward arrow is hidden, so this screen offers no next step; it can only go back or
		// close.
		right.setVisibility(View.GONE);

		ImageView cerrarRutina = (ImageView) findViewById(R.id.buttonClose);
		cerrarRutina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogCerrarRutina dialog = new DialogCerrarRutina(M15.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				M15.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating the bar by 180 degrees makes it shrink from the opposite side as the progress
		// falls from 100 to 0.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		// The views and the speech manager are set up before the first timer starts, because its
		// onTick and onFinish use them.
		ttsManager = new TTSManager();
		ttsManager.init(M15.this);

		// The first run uses the full duration with a tick every 100 ms; the timer built on resume
		// has the same body but starts from timeRemaining.
		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			public void onTick(long millisUntilFinished) {

				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int mil = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(mil);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			public void onFinish() {
				onCountdownFinish();
			}
		};
		countDownTimer.start();

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		// A newly built ad has not loaded anything yet, so the listener is attached and a first
		// request is sent; each close then requests the next ad so one is ready for later.
		if (mInterstitialAd.isLoaded()) {
		} else {
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// Prepara una nueva solicitud de anuncios.
					requestNewInterstitial();
				}

			});
			requestNewInterstitial();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
	}
	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}
	@Override
	public void onBackPressed() {
		// Back does not leave the screen; it opens the same confirm dialog as the close button and
		// pauses the countdown.
		DialogCerrarRutina dialog = new DialogCerrarRutina(M15.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void onCountdownFinish() {
		// Runs only when a timer reaches zero, which a cancelled timer does not do, so the end cue
		// plays once per completed countdown.
		progressBar.setProgress(0);
		textView.setText(R.string.end);
		gifImageView.stopAnimation();

		// The whistle switch also defaults to true when nothing is stored under "pito".
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String text = getResources().getString(R.string.end);
			ttsManager.initQueue(text);

		}

	}
	private void requestNewInterstitial() {
		// The request is marked for the test device before it is built, so the same device rule
		// holds for banner and interstitial requests.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mInterstitialAd.loadAd(adRequest);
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
		if (mBottomBanner!=null)
			mBottomBanner.resume();

	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner!=null)
			mBottomBanner.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here stops any ticks that would otherwise keep updating views after the
		// activity has been destroyed.
		countDownTimer.cancel();
		if (mBottomBanner!=null)
			mBottomBanner.destroy();
	}
	/**
	 * Builds and shows its dialog in the constructor, so creating an instance is all a caller
	 * needs to do.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(@NonNull Context context) {
			Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// A transparent ColorDrawable lets the layout's own background show without the
			// default dialog frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			final ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			final Button buttonContunar = (Button) dialog.findViewById(R.id.buttonContinuar);
			buttonClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing, from either the close icon or the continue button, leaves
					// isPaused true, so the user must still press continuar to resume.
					dialog.dismiss();

				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// finishAffinity closes this task's activities before the routine screen is
					// opened again, and only the monthly flag affects whether the interstitial
					// show() is called.
					finishAffinity();
					startActivity(new Intent(M15.this.getApplicationContext(), Clase6Nivel3Entreno5.class));
					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

					}else {
						mInterstitialAd.show();
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

						} else {
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

							}
						}
					}
					// Marks the countdown as cancelled so that any tick still arriving cancels the
					// timer.
					isCanceled = true;
				}
			});
			buttonContunar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});
			dialog.show();

		}


	}
}
