/*
 * An Android activity that runs one timed exercise step. It shows an animated GIF from the assets,
 * counts down 40 seconds on a text label and a rotated progress bar, then plays an optional
 * whistle and speech and moves on to M8. The pause, continue, info, share, close, previous and
 * next controls share the isPaused, isCanceled and timeRemaining fields. A running timer cancels
 * itself on its next tick once a flag is set, and continue starts a fresh timer from
 * timeRemaining. onStop and onStart pause and resume a running countdown. A bottom banner and an
 * interstitial are loaded unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

	private AdView mBottomBanner;

	/**
	 * Countdown length in seconds; also the divisor base for the progress value.
	 */
	private int duration;
	private GifImageView gifImageView;

	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

	private SharedPreferences sharedPref;
	private ProgressBar progressBar;
	private TextView textView;
	private TTSManager ttsManager = null;
	/**
	 * Set by every control that leaves or halts the countdown; the timer's onTick reads it and
	 * cancels itself.
	 */
	private boolean isPaused = false;
	/**
	 * Set only when the user leaves the step (previous, next, or exit from the dialog), so onStop
	 * does not arrange an automatic resume.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last tick that ran while not paused; continue restarts from this
	 * value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it interrupted a running countdown, so onStart can resume it once.
	 */
	private boolean resumeOnStart = false;

	private InterstitialAd mInterstitialAd;

	/**
	 * Subscription flags live in this private file, separate from the default preferences that
	 * hold the "pito" and "voz" switches.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	private SharedPreferences getPreferenceObject()
	{
		// Mode 0 is MODE_PRIVATE.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject()
	{
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	public boolean getSubscribeItemValueFromPref(String prefKey)
	{
		return getPreferenceObject().getBoolean(prefKey, false);
	}
	public void saveSubscribeItemValueToPref(String prefKey, boolean prefValue)
	{
		// commit writes synchronously, so the value is on disk before this returns.
		getPreferenceEditObject().putBoolean(prefKey, prefValue).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfoClases = (ImageView) this.findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The timer is not cancelled here; the flag makes it stop at its next tick, at
				// most 100 ms later, and the dialog does not resume it.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases5Nivel3Entreno15(P8.this);
			}
		});

		Resources res = getResources();
		//Indicando el nombre del ejercicio y que gif se debe cargar
		ejercicio0Name = res.getString(R.string.z52);
		ejercicioName = res.getString(R.string.z55);
		ejercicioDesc = res.getString(R.string.Desc_z55);
		ejercicioGif = "z55.gif";
		ejercicioVideo = "yadSyxuu0DA";
		String titulo = ejercicioName;

		TextView tituloView = (TextView) this.findViewById(R.id.titulo);
		tituloView.setText(titulo);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);

		// If the asset cannot be read, the exception is swallowed and the view stays without a GIF
		// while the timer still runs.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		ImageView infoImagen = (ImageView) this.findViewById(R.id.ejer8);
		infoImagen.setImageResource(R.drawable.ic_ejercicios);
		infoImagen.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

		ImageView image = (ImageView) this.findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_05);

		final String title = ejercicioName;
		final String description = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		LinearLayout info = (LinearLayout) this.findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(P8.this, DetailActCls.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", description);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		//adunit
		mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

		// The banner is hidden only when the monthly flag is true, and it is loaded otherwise.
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

		TextView textPausa = (TextView) this.findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		String ejercicio_tiempo = "40";
		// 40 seconds gives a first timer of 40000 ms ticking every 100 ms.
		duration = Integer.parseInt(ejercicio_tiempo);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating by 180 degrees draws the bar from the opposite side, so it shrinks in that
		// direction as time runs out.
		progressBar.setRotation(180f);

		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Dividing by duration * 10 maps milliseconds to a percentage: with 40 s the
					// divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
					progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
					//Making sure that I remember the time remaining for later
					timeRemaining = millisUntilFinished;
				}
			}

			public void onFinish() {
				// Both the whistle and the voice default to on when the key is missing.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String titulo = ejercicioName;
					ttsManager.initQueue(titulo);
				}
				progressBar.setProgress(0);
				Intent intent = new Intent(P8.this, M8.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and the activities below it in the same
				// task, so going back does not return to earlier steps.
				P8.this.finishAffinity();
			}
		}.start();

		ImageView buttonClose = (ImageView) this.findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The dialog's continue and close buttons only dismiss it; the countdown stays
				// paused until the continue icon is tapped.
				new DialogCerrarRutina(P8.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView share = (ImageView) this.findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				// Leaving for the chooser pauses the step; because isPaused is already true,
				// onStop does not set resumeOnStart.
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		ImageView continuar = (ImageView) this.findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (sharedPref.getBoolean("voz", true)) {
					String continuar = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(continuar);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Captured before the old timer is cancelled; if the timer was already stopped by
				// a pause flag, this is the time from its last tick.
				long millisInFuture = timeRemaining;
				if (countDownTimer != null) {
					// Cancelling first keeps two timers from updating the same views and both
					// starting M8.
					countDownTimer.cancel();
				}
				// Same tick and finish logic as the first timer, but sized to the remaining time;
				// the progress divisor still uses the full duration, so the bar continues from
				// where it stopped.
				countDownTimer = new CountDownTimer(millisInFuture, 100) {
					// Override methods
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
							//Making sure that I remember the time remaining for later
							timeRemaining = millisUntilFinished;
						}
					}

					public void onFinish() {
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String titulo = ejercicioName;
							ttsManager.initQueue(titulo);
						}
						progressBar.setProgress(0);
						Intent intent = new Intent(P8.this, M8.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						P8.this.finishAffinity();
					}
				}.start();
			}
		});

		ImageView pausa = (ImageView) this.findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// The timer is not cancelled directly; its next onTick sees the flag and cancels
				// itself, leaving timeRemaining at the last shown value.
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String pause = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pause);
				}
			}
		});

		ImageView left = (ImageView) this.findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				isPaused = true;
				// Setting isCanceled as well as isPaused makes the pending tick cancel the timer
				// and keeps onStop from scheduling a resume after finish.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String titulo = ejercicio0Name;
					ttsManager.initQueue(titulo);
				}
				Intent intent = new Intent(P8.this, M7.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Unlike onFinish, only this activity is finished here, not its whole affinity.
				P8.this.finish();
			}
		});

		ImageView right = (ImageView) this.findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String titulo = ejercicioName;
					ttsManager.initQueue(titulo);
				}
				Intent intent = new Intent(P8.this, M8.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				P8.this.finish();
			}
		});

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Requesting a fresh ad after each close keeps one loaded for the next exit.
				requestNewInterstitial();
			}
		});

		// The first load is started here so an ad can be ready when the exit dialog calls show.
		requestNewInterstitial();

	}

	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Simulating a tap on continue restarts from timeRemaining and also speaks the
			// continue prompt when voice is on.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is actually running is interrupted; a step that was paused by the
		// user stays paused when it returns.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			// Cancelling directly instead of waiting for a tick stops the timer while the activity
			// is hidden.
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave the step; it opens the same exit dialog as the close icon and pauses
		// the countdown.
		new DialogCerrarRutina(P8.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void requestNewInterstitial() {
		// Every interstitial request adds DEVICE_ID as a test device.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Setup the bottom banner
	 */
	private void setUpBottomBanner() {
		// The request is built the same way as the interstitial one; the listener callbacks are
		// empty.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
		// The banner is paused, resumed and destroyed with the activity even when it was hidden
		// for a subscriber.
		super.onResume();
		// Resume the AdView.
		if (mBottomBanner != null)
			mBottomBanner.resume();
	}

	@Override
	public void onPause() {
		// Pause the AdView.
		super.onPause();
		if (mBottomBanner != null)
			mBottomBanner.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroy the AdView.
		if (mBottomBanner != null)
			mBottomBanner.destroy();
	}

	/**
	 * Builds and shows a modal exit dialog as soon as it is constructed; callers keep no reference
	 * to it.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Being cancelable, a tap outside or back dismisses it just like the close and
			// continue buttons, leaving the step paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
			buttonCerrar.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The task is cleared before C5N3E15 is started, so that screen becomes the
					// base of navigation.
					P8.this.finishAffinity();
					Intent intent = new Intent(getApplicationContext(), C5N3E15.class);
					startActivity(intent);
					// The interstitial is shown only when the monthly flag is false; if no ad has
					// loaded yet, nothing is displayed.
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
							}
						}
					} else {
						mInterstitialAd.show();
					}
					// Marks the step as left so the countdown's next tick cancels it and onStop
					// does not schedule a resume.
					isCanceled = true;
				}
			});
			buttonContinuar.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
