/*
 * Runs one timed exercise screen. It loads a GIF from assets and the exercise title, then runs a
 * 60-second countdown that updates a number and a progress bar every 100 ms. When the countdown
 * ends it optionally whistles and speaks, then starts M4 and finishes the affinity. The buttons
 * and lifecycle callbacks share the isPaused, isCanceled and timeRemaining fields: each tick
 * checks the flags and cancels itself, and play builds a new timer from the last remaining time. A
 * bottom banner and an interstitial ad are loaded unless the monthly subscription flag is stored
 * as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

	/**
	 * Created and initialised in onCreate; queues spoken cues from the finish handler, pause, play
	 * and the two step buttons.
	 */
	private TTSManager ttsManager = null;
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	private GifImageView gifImageView;
	/**
	 * Set by every button that halts the exercise; the running timer only notices it on its next
	 * tick, so it stops up to 100 ms later.
	 */
	private boolean isPaused = false;
	/**
	 * Marks that the user left this exercise through the step buttons or the exit dialog; together
	 * with isPaused it keeps onStop from arming resumeOnStart.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last tick that saw neither flag set; play restarts the countdown
	 * from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set only by onStop when a countdown was still running, and cleared by onStart after it
	 * resumes that countdown.
	 */
	private boolean resumeOnStart = false;
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Total length in seconds; it also scales tick times into progress values.
	 */
	private int duration;
	private SharedPreferences sharedPref;

	private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	public static final String PREF_FILE = "MyPrfDB";

	//SharedPreferences for all type of subscription plans
	private SharedPreferences getPreferenceObject() {
		// Mode 0 is private to the app; all subscription flags live in this file, not in the
		// default preferences used for the sound settings.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String value) {
		// A flag that was never stored reads as false, so the user counts as unsubscribed until it
		// is saved.
		return getPreferenceObject().getBoolean(value, false);
	}

	public void saveSubscribeItemValueToPref(String value, boolean isSubscribed) {
		// commit writes synchronously, so a read right after this call already sees the new value.
		getPreferenceEditObject().putBoolean(value, isSubscribed).commit();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);


		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any overlay halts the animation and sets isPaused, so the countdown stops at its
				// next tick and waits for play.
				gifImageView.stopAnimation();
				isPaused = true;

				new DialogInfoClases7Nivel2(P4.this);
			}
		});


		ejercicio0Name = getResources().getString(R.string.z52);
		ejercicioName = getResources().getString(R.string.z44);
		ejercicioDesc = getResources().getString(R.string.Desc_z44);
		ejercicioGif = "z44.gif";
		ejercicioVideo ="47MsLuknI1w";


		TextView titulo=findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// If the asset can't be opened or read, the exception is swallowed and the screen runs
		// with no animation.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}



		ImageView ejer = findViewById(R.id.ejer4);
		ejer.setImageResource(R.drawable.ic_ejercicios);
		ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_07);


		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final  String gifName = ejercicioGif;
		final String videoId = ejercicioVideo;

		LinearLayout info = findViewById(R.id.info);

		info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				gifImageView.stopAnimation();
				isPaused = true;

				Intent intentgo = new Intent(P4.this,DetailActCls.class);
				intentgo.putExtra("titulo",titu);
				intentgo.putExtra("desc",des);
				intentgo.putExtra("gif",gifName);
				intentgo.putExtra("video",videoId);

				startActivity(intentgo);

			}
		});


		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// The banner's visibility turns only on the monthly flag: when it is true the banner is
		// hidden and no ad is requested, whatever the other flags hold.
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



		TextView textoPausa = findViewById(R.id.textPausa);
		textoPausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Yields 60 seconds, so the first timer runs 60 × 1000 = 60000 ms.
		duration = Integer.parseInt("60");

		progressBar = findViewById(R.id.progressBar);
		// Rotating the bar 180° draws it flipped, so it shrinks from the other side as the
		// progress value falls.
		progressBar.setRotation(180f);
		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init( P4.this );


		// The 1000L makes the multiplication happen in long.
		long milliseconds = duration * 1000L;

		countDownTimer = new CountDownTimer(milliseconds, 100) {

			public void onTick( long millisUntilFinished) {

				if (isPaused || isCanceled) {
					cancel();
				} else {

					// Integer division truncates, so 59900 ms shows as 59 and the last tenths of a
					// second show as 0.
					textView.setText(String.valueOf(millisUntilFinished / 1000));

					// Divides by duration × 10 = 600, giving the share of the full run left out of
					// 100: 30000 ms gives 50 and 60000 ms gives 100.
					int progress = (int) (millisUntilFinished /(duration * 10));

					progressBar.setProgress(progress);

					timeRemaining = millisUntilFinished;
				}
			}


			public void onFinish() {

				// Both sound settings default to true when the user has never stored them.
				if	(sharedPref.getBoolean( "pito",true)) {

					SoundPool.playWhistle( getApplicationContext());

				}

				if	(sharedPref.getBoolean( "voz",true)) {

					String notification = ejercicioName;
					ttsManager.initQueue(notification);

				}

				progressBar.setProgress(0);

				Intent intentgo = new Intent(P4.this,M4.class);
				startActivity(intentgo);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and those below it in the task, so after M4
				// starts, back does not return to earlier steps.
				finishAffinity();

			}
		}.start();



		ImageView buttonClose = findViewById(R.id.buttonClose);

		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Showing the dialog does not stop the timer by itself; setting isPaused stops it
				// at the next tick, and Continue only dismisses the dialog, so the countdown stays
				// paused until play is pressed.
				new DialogCerrarRutina( P4.this );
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

				// Sharing also pauses, so the countdown doesn't run out while the chooser is open.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));


			}

		});


		ImageView buttonPlay = findViewById(R.id.continuar);

		buttonPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if	(sharedPref.getBoolean( "voz",true)) {

					String notification = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(notification);
				}

				// Play is also the resume path: onStart calls it through performClick, so resuming
				// after the screen was hidden speaks the same cue.
				gifImageView.startAnimation();

				isPaused = false;
				isCanceled = false;

				// Restarts from the last recorded tick, not from the full duration; the progress
				// scale still uses duration, so the bar continues from where it stopped.
				long milliseconds = timeRemaining;

				// Cancelling the old timer before replacing it keeps two countdowns from ticking
				// and both finishing.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Has the same tick and finish logic as the first timer, so a change to one must
				// be made to the other too.
				countDownTimer = new CountDownTimer(milliseconds, 100) {
					public void onTick(long millisUntilFinished) {

						if (isPaused || isCanceled) {
							cancel();
						} else {

							textView.setText(String.valueOf(millisUntilFinished / 1000));

							int progress = (int) (millisUntilFinished /(duration * 10));

							progressBar.setProgress(progress);

							timeRemaining = millisUntilFinished;

						}
					}

					public void onFinish() {


						if	(sharedPref.getBoolean( "pito",true)) {

							SoundPool.playWhistle( getApplicationContext());

						}
						if (sharedPref.getBoolean("voz", true)) {
							String notification = ejercicioName;
							ttsManager.initQueue(notification);
						}

						progressBar.setProgress(0);

						Intent intentgo = new Intent(P4.this,M4.class);
						startActivity(intentgo);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				};
				countDownTimer .start();
			}
		});


		ImageView buttonPausa = findViewById(R.id.pausa);

		buttonPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				gifImageView.stopAnimation();
				// Pausing only sets the flag; the running timer cancels itself on its next tick
				// and keeps the remaining time from the tick before.
				isPaused = true;

				if	(sharedPref.getBoolean( "voz",true)) {

					String notification = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(notification);
				}
			}
		});

		final ImageView c1 = findViewById(R.id.left);
		c1.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {

				// Setting both flags halts the timer at its next tick and keeps onStop from arming
				// an automatic resume after this screen leaves.
				isPaused = true;
				isCanceled = true;

				if	(sharedPref.getBoolean( "voz",true)) {

					String notification = ejercicio0Name;
					ttsManager.initQueue(notification);

				}

				// Unlike the finish handler, this uses finish(), so only this activity closes
				// before M3 opens.
				Intent intentgo = new Intent(P4.this,M3.class);
				startActivity(intentgo);
				overridePendingTransition(0, 0);
				finish();

			}
		} );

		// Skips ahead to M4 at once, like a finished countdown but without the whistle and with
		// finish() in place of finishAffinity.
		final ImageView c3 = findViewById(R.id.right);
		c3.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {

				isPaused = true;
				isCanceled = true;

				if	(sharedPref.getBoolean( "voz",true)) {

					String notification = ejercicioName;
					ttsManager.initQueue(notification);

				}

				Intent intentgo = new Intent(P4.this,M4.class);
				startActivity(intentgo);
				overridePendingTransition(0, 0);
				finish();

			}
		} );


		mInterstitialAd = new InterstitialAd( getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

		mInterstitialAd.isLoaded();
		// After each interstitial is closed, a new one is requested so that a later show has a
		// fresh ad.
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

		// This restarts the animation. A countdown paused by onStop resumes; one the user paused
		// stays paused until play is pressed.
		gifImageView.startAnimation();
		// Resumes only a countdown that onStop halted; a countdown paused by a button or dialog
		// leaves this flag false.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is halted here and marked for resume, and it is cancelled at
		// once instead of waiting for a tick to see isPaused.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}

		gifImageView.stopAnimation();
	}



	@Override
	public void onBackPressed() {

		// super is not called, so back shows the exit dialog instead of leaving; the countdown
		// pauses until play.
		new DialogCerrarRutina( this );
		gifImageView.stopAnimation();
		isPaused = true;

	}

	/**
	 * Building an instance shows the dialog; no reference is kept, and the buttons act on the
	 * outer activity.
	 */
	private class DialogCerrarRutina
	{

		private DialogCerrarRutina( final Context context )
		{
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

			Button buttonSalir  = dialog.findViewById( R.id.buttonSalir);
			Button buttonContinuar  = dialog.findViewById( R.id.buttonContinuar);


			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Exit clears the task, opens C7ActN2, shows the interstitial only when the
					// monthly flag is false, and sets isCanceled so a later onStop won't arm
					// resume.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), C7ActN2.class));

					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if ( getSubscribeItemValueFromPref( SubsActivity.biyearlyId ) ) {
							if ( getSubscribeItemValueFromPref( SubsActivity.yearlyId ) ) {
								// Sub ok
							}
						}
					} else {
						mInterstitialAd.show();
					}

					isCanceled = true;

				}
			});


			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					dialog.dismiss();

				}
			});


			dialog.show();

		}

	}




	/**
	 * Called only when the monthly flag is false; the ad request also registers DEVICE_ID as a
	 * test device.
	 */
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID) // This will request testdevice ads on this device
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
		// Forwards the activity lifecycle to the banner so it pauses, resumes and is torn down
		// with the screen.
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
	 * Requests a fresh interstitial using the same test-device request as the banner; called once
	 * in onCreate and again after each close.
	 */
	private void requestNewInterstitial() {
		final AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID) // This will request testdevice ads on this device
				.build();

		mInterstitialAd.loadAd( adRequest);
	}


}
