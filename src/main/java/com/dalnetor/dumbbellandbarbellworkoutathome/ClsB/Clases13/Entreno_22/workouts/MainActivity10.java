/*
 * Runs one timed exercise screen of a workout: it shows the exercise name and an animated GIF from
 * assets, counts down 35 seconds on a text label and a progress bar, and then moves to the
 * Pause_11 screen. The isPaused and isCanceled flags, shared by all the click handlers and
 * lifecycle methods, stop the countdown from inside its own tick; timeRemaining records where it
 * stopped so the continue button can start a fresh timer from there. Optional voice prompts and a
 * whistle depend on the default preferences "voz" and "pito". A banner ad is loaded unless a
 * subscription flag is stored in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {
	/**
	 * Created and initialised near the end of onCreate; every voice prompt goes through it.
	 */
	private TTSManager ttsManager = null;

	private int duration;


	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Set by every control that interrupts the exercise; the next timer tick sees it and cancels
	 * the timer.
	 */
	private boolean isPaused = false;
	/**
	 * Set when the screen is leaving for another one, so no later tick updates the views.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds still left, written on each accepted tick; the continue button restarts the
	 * countdown from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * True only when onStop interrupted a running countdown, so onStart knows to resume it.
	 */
	private boolean resumeOnStart = false;
	private SharedPreferences sharedPref;
	private  GifImageView gifImageView;



	public static final String PREF_FILE = "MyPrfDB";
	private SharedPreferences getPreferenceObject() {
		// Mode 0 is the private mode, so only this app reads the subscription flags in this file.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	public boolean getSubscribeItemValueFromPref(String SKU) {
		SharedPreferences pref = getPreferenceObject();
		// A SKU that was never saved reads as false, meaning not subscribed.
		return pref.getBoolean(SKU, false);
	}
	public void saveSubscribeItemValueToPref(String SKU, boolean value) {
		SharedPreferences.Editor editor = getPreferenceEditObject();
		editor.putBoolean(SKU, value);
		// commit writes synchronously, so the flag is on disk before this method returns.
		editor.commit();
	}


	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


		ejercicioName = getResources().getString(R.string.man_m1_20);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m1_20);
		ejercicioGif = "man_m1_20.gif";
		ejercicioVideo= "P_jkzJaUPWI";
		// Spoken after "pausa" when the timer ends or the right arrow is pressed, to announce what
		// comes next.
		ejercicioNext = getResources().getString(R.string.man_m1_20);


		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_09);

		TextView textViewTitulo = findViewById(R.id.titulo);
		textViewTitulo.setText(ejercicioName);



		gifImageView = findViewById(R.id.gifImageView);
		try {
			// Loads the whole GIF into memory; if the asset cannot be read the IOException is
			// ignored and the screen runs with no animation.
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}





		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;


		ImageView imageView = findViewById(R.id.ejer10);
		imageView.setImageResource(R.drawable.ic_tool_8);


		LinearLayout linearLayout1 = findViewById(R.id.info);
		// Opening the details screen pauses the countdown; since isPaused is already true, onStop
		// will not schedule a resume, so the user must press continue on return.
		linearLayout1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {


				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent =new Intent(MainActivity10.this, DetailActCls.class);

				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);



				startActivity(intent);


			}
		});


		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Exercise length in seconds; the timer runs duration * 1000 ms, and progress values are
		// scaled by duration * 10.
		duration = Integer.parseInt("35"); /*DURACIÓN_SEGUNDOS*/

		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClase9Entreno5(MainActivity10.this);
			}
		});





		mBottomBanner = findViewById(R.id.av_bottom_banner);

		// Only the monthly flag decides: when it is true the banner is hidden, otherwise an ad is
		// requested; the nested checks set the same GONE state again.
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



		ImageView imageView1= findViewById(R.id.continuar);
		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.startAnimation();

				isPaused = false;
				isCanceled = false;

				// A new timer is built because a cancelled one is not restarted; any older
				// instance is cancelled first so two timers never tick together.
				long startTime = timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(startTime, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Maps remaining time to 0..100: with duration 35 the divisor is 350,
							// so 35000 ms gives 100 and 17500 ms gives 50.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							// The timer is stopped from inside its own callback; timeRemaining
							// keeps the value from the last accepted tick.
							cancel();
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				}.start();




				if (sharedPref.getBoolean("voz",true)) {
					String avisoVoz = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(avisoVoz);

				}

			}
		});

		ImageView imageView2 = findViewById(R.id.pausa);
		imageView2.setOnClickListener(new View.OnClickListener() {
			// Pausing only sets the flag; the running timer notices on its next tick, within about
			// 100 ms, and cancels itself.
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();


				if (sharedPref.getBoolean("voz",true)) {
					String avisoVoz = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(avisoVoz);
				}

				isPaused = true;

			}
		});






		ImageView imageView3= findViewById(R.id.left);
		imageView3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz",true)) {
					String avisoVoz = getResources().getString(R.string.pausa);
					avisoVoz = avisoVoz + ejercicioName;

					ttsManager.initQueue (avisoVoz);
				}

				Intent i= new Intent(MainActivity10.this, Pause_10.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();

			}
		});



		ImageView imageView4= findViewById(R.id.right);
		imageView4.setOnClickListener(new View.OnClickListener() {
			// The right arrow skips ahead to Pause_11, the same screen the timer opens on finish,
			// and announces ejercicioNext.
			@Override
			public void onClick(View v) {

				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz",true)) {
					String avisoVoz = getResources().getString(R.string.pausa);
					avisoVoz = avisoVoz + ejercicioNext;
					ttsManager.initQueue(avisoVoz);
				}

				Intent i= new Intent(MainActivity10.this, Pause_11.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();


			}
		});

		ImageView imageViewClose= findViewById(R.id.buttonClose);
		imageViewClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm dialog appears while the countdown is paused; if the user chooses to
				// continue in it, the timer stays stopped until the continue button is pressed.
				new DialogCerrarRutina(MainActivity10.this);

				gifImageView.stopAnimation();
				isPaused = true;
			}
		});



		ImageView imageViewShare = findViewById(R.id.buttonShare);
		imageViewShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
					startActivity(Intent.createChooser(shareIntent, "Share with"));


			}
		});



		progressBar = findViewById(R.id.progressBar);
		// Rotating by 180 degrees makes the bar shrink from the opposite side as the progress
		// falls toward 0.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(MainActivity10.this);


		// The first countdown starts as soon as the screen is created, ticking every 100 ms.
		long startTime = duration * 1000;
		countDownTimer = new CountDownTimer(startTime, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished/1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;

				} else {
					cancel();
				}
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		}.start();
	}



	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the continue button's handler, which restarts the GIF and builds a new timer
			// from timeRemaining.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that was actually running is marked for resuming; one the user paused
		// stays paused after the app returns.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}


	@Override
	public void onBackPressed() {
		// Back does not leave directly; it pauses and asks for confirmation through the same
		// dialog as the close button.
		new DialogCerrarRutina(MainActivity10.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}




	/**
	 * Builds and shows the dialog in its constructor, so creating an instance is all the callers
	 * do.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView buttonCancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);

			Button buttonFinish = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);


			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});


			buttonFinish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the countdown as cancelled before leaving, so no tick touches this
					// screen after it moves to Clase13ActivityEntreno22.
					isCanceled = true;
					startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno22.class));
					dialog.dismiss();
					finish();
				}
			});


			buttonContinue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}


	}


	/**
	 * Reached from the timer's onFinish: the bar is zeroed, the optional whistle and voice prompt
	 * play, and Pause_11 replaces this screen.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);

		if (sharedPref.getBoolean("pito",true)) {
			SoundPool.playWhistle(getApplicationContext());
		}


		if (sharedPref.getBoolean("voz",true)) {
			String avisoVoz = getResources().getString(R.string.pausa);
			avisoVoz = avisoVoz + ejercicioNext;
			ttsManager.initQueue(avisoVoz);
		}

		Intent i= new Intent(MainActivity10.this, Pause_11.class);
		startActivity(i);
		overridePendingTransition(0, 0);
		finish();

	}







	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

	private AdView mBottomBanner;

	private void setUpBottomBanner() {

		// The listener callbacks are empty, so loading or closing an ad triggers no change on this
		// screen.
		AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(bannerRequest);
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
		super.onResume();

		// Forwards lifecycle events to the banner; the null checks cover lifecycle calls made
		// before the view is looked up.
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








}
