/*
 * Runs one timed 40-second exercise step. It shows the exercise title and an animated GIF, then
 * counts down with a text and a progress bar. When the count runs out, it plays a whistle and a
 * spoken cue, opens P11 and closes itself. The pause, play, back and next buttons share the
 * isPaused, isCanceled and timeRemaining fields with the timer's tick callback. That callback
 * cancels the timer on the first tick after either flag is set, and play builds a fresh timer from
 * the saved remaining time. onStop and onStart use resumeOnStart to halt a running count and
 * resume it later, and a bottom banner ad is loaded unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.Clase6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.DialogInfoClases6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {

	private TextView textView;
	private ProgressBar progressBar;
	private int duration;
	private SharedPreferences sharedPref;
	/**
	 * Created and initialised near the end of onCreate; the handlers that speak through it run
	 * only after that.
	 */
	private TTSManager ttsManager = null;
	/**
	 * Read by every tick; once true, the next tick cancels the running timer, so a pause takes
	 * effect within about 100 ms rather than at once.
	 */
	private boolean isPaused = false;
	/**
	 * Set when leaving for another screen; like isPaused, it stops the timer on its next tick, and
	 * it keeps onStop from arranging a resume.
	 */
	private boolean isCanceled = false;
	/**
	 * Holds the millisUntilFinished value from the last tick that ran while not paused; the play
	 * button restarts the count from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the count was running, so onStart resumes those counts and not one
	 * the user paused.
	 */
	private boolean resumeOnStart = false;
	private GifImageView gifImageView;
	private AdView mBottomBanner;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
    String ejercicioVideo;
	String ejercicioNext;

	/**
	 * Preference file that holds the subscription flags, separate from the default preferences
	 * read for the voice and whistle settings.
	 */
	public static final String PREF_FILE= "MyPrfDB";
	public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	/**
	 * A missing key reads as false, so with no stored flag the user is treated as unsubscribed and
	 * sees ads.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}
	public void saveSubscribeItemValueToPref(String key,boolean value) {
		// commit writes synchronously and blocks until the value is stored.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);


		final ImageView buttonInfoClases6N2E15 = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases6N2E15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the info dialog pauses the count; it stays stopped until play is
				// pressed.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases6Nivel2Entreno15(M10.this);
			}
		});

		ejercicioName = getResources().getString(R.string.z38);
		ejercicioDesc = getResources().getString(R.string.Desc_z38);
		ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
		ejercicioNext = getResources().getString(R.string.z22);

		ImageView imageClasesBP = (ImageView) findViewById(R.id.image);
		imageClasesBP.setImageResource(R.drawable.clases_06); // Aquí se va la imagen de los ejercicios
		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// If the asset can't be opened, the exception is swallowed, the view shows no animation
		// and the rest of setup continues.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Final copies let the click listener below capture these values.
		final String titulo6N2E15 = ejercicioName;
		final String desc6N2E15 = ejercicioDesc;
		final String gif6N2E15 = ejercicioGif;
        final String video6N2E15 = ejercicioVideo;

		ImageView ejercicio100 = (ImageView) findViewById(R.id.ejer10);
		ejercicio100.setImageResource(R.drawable.ic_tool_8); // Cambia la imagen de los ejercicios

		LinearLayout descrip = (LinearLayout) findViewById(R.id.info);
		descrip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent i = new Intent(M10.this, DetailActCls.class);
				i.putExtra("titulo", titulo6N2E15);
				i.putExtra("desc", desc6N2E15);
				i.putExtra("gif", gif6N2E15);
                i.putExtra("video", video6N2E15);
				startActivity(i);
			}
		});

		// Default preferences hold the "voz" (spoken cue) and "pito" (whistle) switches, and each
		// is treated as on when absent.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String durationStr = "40"; //Aquí se le indica por donde se setea la duración en segundos del ejercicio. Recuerda que: 1minuto = 60segundos.
		// The duration is in seconds; the total length in milliseconds and the progress divisor
		// are both derived from it.
		duration = Integer.parseInt(durationStr);

		// The banner is hidden when any of the three subscription flags is true; otherwise
		// setUpBottomBanner loads it.
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		/*
         * Check if user purchased the items, if purchased then do not display Ads else display Ads
		 */
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
			mBottomBanner.setVisibility(View.GONE);
		}else{
			setUpBottomBanner();
		}

		final ImageView button_play = (ImageView) findViewById(R.id.continuar);
		button_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Starting from timeRemaining instead of the full duration resumes the count where
				// the last tick left off.
				long remainingTime = timeRemaining;

				// Cancelling any older timer first keeps two timers from writing to the same
				// views.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(remainingTime, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Progress is a percentage of the full duration: with duration 40 the
							// divisor is 400, so 40000 ms left gives 100 and 20000 ms left gives
							// 50.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							// cancel is called from inside the callback, so a paused or cancelled
							// count stops at this tick.
							cancel();
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				};
				countDownTimer.start();
				if (sharedPref.getBoolean("voz", true)) {
					String mensaje = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(mensaje);
				}
			}
		});

		final ImageView button_stop = (ImageView) findViewById(R.id.pausa);
		button_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pause only sets the flag; the timer stops at its next tick, and timeRemaining
				// keeps the value from the tick before it.
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String mensaje = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(mensaje);
				}
				isPaused = true;
			}
		});

		final ImageView button_retroceder = (ImageView) findViewById(R.id.left);
		button_retroceder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set before leaving, so any tick that still arrives cancels the
				// timer instead of updating the views.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String one = getResources().getString(R.string.pausa);
					String two = ejercicioName;
					ttsManager.initQueue(one + two);
				}
				// Opens P10 with no transition animation and finishes this screen, so it does not
				// stay on the back stack.
				Intent restart = new Intent(M10.this, P10.class);
				startActivity(restart);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		final ImageView button_siguiente = (ImageView) findViewById(R.id.right);
		button_siguiente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String one = getResources().getString(R.string.pausa);
					String two = ejercicioNext;
					ttsManager.initQueue(one + two);
				}
				// Skipping forward opens P11, the same screen that opens when the count runs out.
				Intent rest = new Intent(M10.this, P11.class);
				startActivity(rest);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Close button asks for confirmation before leaving the routine
		final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog doesn't block; the count is paused here and stays paused if the user
				// chooses to continue.
				new DialogCerrarRutina(M10.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(intent, "Share with"));
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating the bar by 180 degrees flips it, so it drains toward the opposite end.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);
		// With 40 seconds this gives 40000 ms, counted down in 100 ms ticks.
		long totalDuration = duration * 1000;

		// Create and start a new CountDownTimer
		countDownTimer = new CountDownTimer(totalDuration, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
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
		};
		countDownTimer.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs right after onCreate; resumeOnStart is false then, so only the
		// animation starts.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Resuming reuses the play button's handler, so the count restarts from timeRemaining
			// and the same spoken cue is given.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running count is halted and marked for resume; cancelling here stops it at once
		// instead of waiting for a tick.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	// Back button asks for confirmation before leaving the routine
	@Override
	public void onBackPressed() {
		// Back doesn't leave the screen directly; it opens the confirmation dialog and pauses the
		// count.
		new DialogCerrarRutina(M10.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Called from the onFinish of either timer, which fires only if no tick has cancelled that
	 * timer first.
	 */
	private void onCountdownFinish() {

		progressBar.setProgress(0);

		// "pito" defaults to true, so the whistle plays unless it is turned off.
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}

		if (sharedPref.getBoolean("voz", true)) {
			String one = getResources().getString(R.string.pausa);
			String two = ejercicioNext;
			ttsManager.initQueue(one + two);
		}

		Intent rest = new Intent(M10.this, P11.class);
		startActivity(rest);
		overridePendingTransition(0, 0);
		finish();
	}

	private void setUpBottomBanner() {
		// The request is built with DEVICE_ID registered as a test device.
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
		// The banner's resume, pause and destroy calls follow the activity's own lifecycle.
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

	private class DialogCerrarRutina{

		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The dialog is cancelable, so tapping outside it or pressing back dismisses it just
			// like the close and continue buttons, and the count stays paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					isCanceled = true;
					// finishAffinity closes this activity and those below it in the task before
					// the class screen is started fresh.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class));
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
