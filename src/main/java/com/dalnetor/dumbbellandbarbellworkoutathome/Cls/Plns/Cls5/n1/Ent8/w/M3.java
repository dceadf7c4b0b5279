/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name, a GIF loaded
 * from assets and a 25-second countdown that drives a seconds readout and a reversed progress bar.
 * The shared flags isPaused and isCanceled let every control stop the running timer, because the
 * timer cancels itself on its next tick; continuar then builds a new timer from timeRemaining.
 * When the countdown ends, or the right arrow is tapped, the screen moves on to P4, and the left
 * arrow goes back to P3. Voice prompts and a whistle depend on the "voz" and "pito" preferences,
 * and ads load only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.C5N1E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.DialogInfoClases5Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
	private SharedPreferences sharedPref;
	private int duration;
	private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private ProgressBar progressBar;
	private GifImageView gifImageView;
	private TextView textView;
	private TTSManager ttsManager = null;
	private boolean isPaused=false;
	private boolean isCanceled=false;
	/**
	 * Milliseconds left as of the last tick that ran while neither flag was set; continuar
	 * restarts the countdown from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it interrupts a running countdown, so onStart can restart it by clicking
	 * continuar.
	 */
	private boolean resumeOnStart = false;
	public static final String PREF_FILE = "MyPrfDB"; 
	/**
	 * Subscription flags live in their own preferences file, opened in private mode (0), apart
	 * from the default preferences that hold "voz" and "pito".
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE, 0); 
		return pref.edit();
	} 
	/**
	 * Any SKU that was never saved reads as false, so the user counts as not subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String ItemSku) {
		SharedPreferences pref = getPreferenceObject();
		return pref.getBoolean(ItemSku, false);
	}

	public void saveSubscribeItemValueToPref(String ItemSku, boolean value) {
		// commit writes the value synchronously before returning.
		getPreferenceEditObject().putBoolean(ItemSku, value).commit();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio);

		ImageView mostrarinfo6 = (ImageView) findViewById(R.id.buttonInfoClases);
		mostrarinfo6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Stopping the GIF and setting isPaused makes the timer cancel itself on its next
				// tick; the user resumes with continuar.
				gifImageView.stopAnimation();
				isPaused=true;
				new DialogInfoClases5Nivel1Entreno8(M3.this);
			}
		});

		ejercicioName = getResources().getString(R.string.z78);
		ejercicioDesc = getResources().getString(R.string.Desc_z78);
		ejercicioGif = "z78.gif";
		ejercicioVideo = "P4JLDGwpY1w";
		ejercicioNext = getResources().getString(R.string.z01);

		ImageView imagen = (ImageView) findViewById(R.id.image);
		imagen.setImageResource(R.drawable.clases_05);
		TextView titulo  = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// If the asset cannot be read, the exception is dropped, the GIF view stays empty and the
		// screen still works.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();

		} catch (IOException ignored) {
		}

		//Detalles:
		final String title = ejercicioName;
		final String description = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		ImageView info = (ImageView) findViewById(R.id.ejer3);
		info.setImageResource(R.drawable.ic_tool_8);
		LinearLayout	introinfo = (LinearLayout) findViewById(R.id.info);
		introinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused=true;
				Intent intent = new Intent(M3.this, DetailActCls.class);
				intent.putExtra("titulo", title );
				intent.putExtra("desc", description);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		ImageView ejer9  = (ImageView) findViewById(R.id.ejer9);
		ImageView ejer10  = (ImageView) findViewById(R.id.ejer10);
		ImageView ejer11  = (ImageView) findViewById(R.id.ejer11);
		ImageView ejer12  = (ImageView) findViewById(R.id.ejer12);
		ImageView ejer13  = (ImageView) findViewById(R.id.ejer13);
		ImageView ejer14  = (ImageView) findViewById(R.id.ejer14);
		ImageView ejer15  = (ImageView) findViewById(R.id.ejer15);
		// The shared layout has seven more indicator images, and this screen hides all of them.
		ejer9.setVisibility(View.GONE);
		ejer10.setVisibility(View.GONE);
		ejer11.setVisibility(View.GONE);
		ejer12.setVisibility(View.GONE);
		ejer13.setVisibility(View.GONE);
		ejer14.setVisibility(View.GONE);
		ejer15.setVisibility(View.GONE);

		sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Duración del contador en segundos
		String defaultValue = "25";
		// Duration is in seconds; the initial timer multiplies it by 1000, so 25 gives a 25000 ms
		// countdown.
		duration = Integer.parseInt(defaultValue);

		// Banner Bottom
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// The banner stays hidden whenever the monthly flag is true; an ad is requested only when
		// that flag is false.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);

			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);

				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}

			}}else {
			setUpBottomBanner();}



		ImageView continuar= (ImageView)findViewById(R.id.continuar);
		continuar.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {


				gifImageView.startAnimation();
				isPaused=false;
				isCanceled=false;

				// Cancels the previous timer so two timers never tick and write the same views at
				// once.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Restarts from the time saved at the last pause, with a tick every 100 ms.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {

						// Once any handler sets a flag, the next tick cancels this timer and
						// leaves timeRemaining at the last good value.
						if(!isPaused&&!isCanceled){


							// Seconds are shown truncated, so 12900 ms left is shown as 12.
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// The divisor is the number of milliseconds per percent: 25000 / 100 =
							// 250, so 12500 ms left gives 12500 / 250 = 50 percent.
							int progress = (int) (millisUntilFinished / ((duration * 1000) / 100));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;



						}else {
							this.cancel();
						}




					}

					@Override
					public void onFinish() {

						onCountdownFinish();
					}
				}.start();
				if (sharedPref.getBoolean( "voz", true )) {
					String text = getResources().getString(R.string.sn_weiter);
					// Announces the resume by voice only when the "voz" preference is on, which is
					// the default when it was never set.
					ttsManager.initQueue(text);
				}


			}
		});

		ImageView pausa = (ImageView)findViewById(R.id.pausa);
		pausa.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View view) {



				gifImageView.stopAnimation();
				if (sharedPref.getBoolean( "voz", true )) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
				// The flag is set after the voice prompt, and the timer notices it on its next
				// tick.
				isPaused=true;


			}
		});

		ImageView goBack = (ImageView)findViewById(R.id.left);
		goBack.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {



				// Both flags are set before leaving, so the running timer cancels itself instead
				// of going on to onCountdownFinish.
				isPaused=true;
				isCanceled=true;


				if (sharedPref.getBoolean( "voz", true )) {
					String text = getResources().getString(R.string.pausa)+ejercicioName;
					ttsManager.initQueue(text);
				}

				Intent intent = new Intent(M3.this, P3.class);
				startActivity(intent);
				// Passing zero for both animations switches screens with no transition.
				overridePendingTransition(0, 0);
				finish();



			}
		});

		ImageView siguiente= (ImageView)findViewById(R.id.right);
		siguiente.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {



				isPaused=true;
				isCanceled=true;


				if (sharedPref.getBoolean( "voz", true )) {
					String text = getResources().getString(R.string.pausa)+ejercicioNext;
					ttsManager.initQueue(text);
				}

				// Skipping forward goes to the same P4 screen that the countdown opens when it
				// ends.
				Intent intent = new Intent(M3.this, P4.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();



			}
		});




		ImageView close= (ImageView)findViewById(R.id.buttonClose);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog builds and shows itself in its constructor, so nothing else has to be
				// called.
				new DialogCerrarRutina(M3.this);
				gifImageView.stopAnimation();
				isPaused=true;



			}
		});

		ImageView share = (ImageView) findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gifImageView.stopAnimation();
				// Pauses the countdown before the share chooser opens.
				isPaused=true;

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
		});


		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating the bar 180 degrees makes it drain toward the opposite end as progress falls.
		progressBar.setRotation(180);


		textView = findViewById(R.id.timer);




		// Created after the click handlers are registered; those handlers use it only when tapped,
		// and by then it is set.
		ttsManager = new TTSManager ();
		ttsManager.init(this);


		// CountDownTimer:
		countDownTimer = new CountDownTimer(duration * 1000, 100) {


			// The first timer starts at the full duration and follows the same pause and cancel
			// rule as the one built in continuar.
			public void onTick(long millisUntilFinished) {

				if(!isPaused&&!isCanceled){

					textView.setText(String.valueOf(millisUntilFinished / 1000));

					int progress = (int) (millisUntilFinished / ((duration * 1000) / 100));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;


				}else {
					this.cancel();
				}

			}


			public void onFinish() {


				onCountdownFinish();


			}
		}.start();


		// Interstitial
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

		mInterstitialAd.isLoaded();

		// Loads a new ad once the shown one is closed, so another is ready for the next show.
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
		gifImageView.startAnimation();
		// The flag is cleared before the click, so one stop leads to only one automatic resume.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A resume is recorded only if the countdown was really running, so a pause the user chose
		// stays paused after the app comes back.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}



	@Override
	public void onBackPressed() {
		// The back button opens the same close dialog as the close button and pauses the
		// countdown.
		new DialogCerrarRutina(M3.this);
		gifImageView.stopAnimation();
		isPaused=true;
	}

/**
 * Called from whichever timer reaches its end. It resets the bar, whistles if "pito" is on,
 * announces the next exercise if "voz" is on, then replaces this screen with P4.
 */
private void onCountdownFinish(){


				progressBar.setProgress(0);

	// Silbato al terminar:
				if (sharedPref.getBoolean( "pito", true )) {
					SoundPool.playWhistle(getApplicationContext());
				}

				if (sharedPref.getBoolean( "voz", true )) {
					String text = getResources().getString(R.string.pausa)+ejercicioNext;
					ttsManager.initQueue(text);
				}

				Intent intentP4 = new Intent(M3.this, P4.class);
				startActivity(intentP4);
				overridePendingTransition(0, 0);
				finish();

			}






	/**
	 * Sets up the bottom banner ad
	 */
	private void setUpBottomBanner() {
		// Each request registers DEVICE_ID as a test device.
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
	 * Called when leaving the activity
	 */
	@Override
	public void onPause() {
		super.onPause();
		// The banner follows the activity lifecycle even when it is hidden.
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	/**
	 * Called when returning to the activity
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mBottomBanner != null) {
			mBottomBanner.resume();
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

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();


		mInterstitialAd.loadAd(adRequest);
	}
	/**
	 * Confirmation dialog for leaving the routine. It is cancelable, so back or a touch outside
	 * closes it the same way as the two dismiss controls.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(final Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// A transparent window background lets the layout's own shape show at the edges.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView salir = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button cerrar = (Button) dialog.findViewById(R.id.buttonSalir);
			Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			salir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					dialog.dismiss();
				}
			});

			cerrar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {


					// finishAffinity closes this activity and those below it in the same task, and
					// then the routine overview C5N1E8 starts afresh.
					finishAffinity();

					Intent intent = new Intent(getApplicationContext(), C5N1E8.class);
					startActivity(intent);

					// The interstitial is shown only when the monthly flag is false.
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}


					} else {
						mInterstitialAd.show();
					}


					// Marks the countdown canceled so the timer stops on its next tick while the
					// activities close.
					isCanceled=true;


				}

			});

			continuar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					dialog.dismiss();


				}

			});

			dialog.show();


		}}}
