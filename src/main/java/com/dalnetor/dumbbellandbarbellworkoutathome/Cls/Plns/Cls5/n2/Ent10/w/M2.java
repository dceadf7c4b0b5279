/*
 * Runs one timed exercise step: it shows the exercise's animated image from the app's assets,
 * counts down 20 seconds with a number and a progress bar, and moves to P3 when time runs out.
 * Left and right arrows jump to P2 or P3 at once, and optional voice cues and a whistle follow the
 * "voz" and "pito" preferences. Every timer tick reads the shared isPaused and isCanceled flags
 * and stores the time left in timeRemaining, which the continue button uses to start a new timer.
 * onStop and onStart pause and resume a running countdown, and a stored boolean under the monthly
 * key hides the bottom banner, otherwise an ad is requested.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.C5N2E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.DialogInfoClases5Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {
	private GifImageView gifImageView;


	/**
	 * Created near the end of onCreate; the click handlers and onCountdownFinish that queue speech
	 * use it after that.
	 */
	private TTSManager ttsManager = null;
	/**
	 * Setting either isPaused or isCanceled makes whichever timer is running cancel itself on its
	 * next tick.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left, as seen by the last active tick; the continue button starts a new timer
	 * from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was running, and cleared by the one onStart that
	 * resumes it.
	 */
	private boolean resumeOnStart = false;
	private ProgressBar progressBar;
	private TextView textView;


	/**
	 * Default preferences, a different store from PREF_FILE; the "voz" and "pito" switches are
	 * read from here and count as on when never set.
	 */
	private SharedPreferences sharedPref;
	/**
	 * Length of the step in seconds; it also sets the progress scale used by the timers.
	 */
	private int duration;


	private AdView mBottomBanner;
	public static final String PREF_FILE = "MyPrfDB";

	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		return pref.edit();
	}

    /**
     * Returns false for a key that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String item_id) {
		return getPreferenceObject().getBoolean(item_id, false);
	}

	/**
	 * commit writes synchronously before returning; the second argument is stored as the value.
	 */
	public void saveSubscribeItemValueToPref(String item_id, boolean defaultValue) {
		getPreferenceEditObject().putBoolean(item_id, defaultValue).commit();
	}


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
	/**
	 * Spoken after the pausa string when this step ends or is skipped forward.
	 */
	String ejercicioNext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_tabata);

		ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);

		// Opening the info dialog only stops the animation and raises isPaused, so the timer stops
		// on its next tick; resuming is left to the continue button.
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused= true;
				DialogInfoClases5Nivel2Entreno10 DialogInfo = new DialogInfoClases5Nivel2Entreno10(M2.this);

			}
		});

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
		ejercicioNext = getResources().getString(R.string.z78);


        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);


        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory and handed to the GIF view; if it cannot be opened,
        // no image is set and onCreate carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

		// Final copies so the info listener can capture the values it passes to the detail screen.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;





        ImageView ejer2 = (ImageView)findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);


		LinearLayout info = (LinearLayout)findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(M2.this, DetailActCls.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);


			}
		});



		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


		String tiempo = "20";
		// Parsed to 20 seconds, which gives 20000 ms for the first timer below.
		duration = Integer.parseInt(tiempo);





		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// When the monthly key reads true the banner is hidden and no ad is requested; in every
		// other case setUpBottomBanner loads one.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					mBottomBanner.setVisibility(View.GONE);
				}
			}

		}else{
			setUpBottomBanner();
		}


		ImageView play = (ImageView)findViewById(R.id.continuar);
		// Any earlier timer is cancelled first so two timers never tick together; the new one
		// resumes from timeRemaining and ticks every 100 ms.
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Divides by duration times 10, so with 20 seconds the divisor is 200:
							// 20000 ms gives 100, 10000 ms gives 50, and 0 ms gives 0.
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




				if (sharedPref.getBoolean("voz", true)) {
					CharSequence voz = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(voz.toString());
				}

			}
		});


		ImageView pausa = (ImageView)findViewById(R.id.pausa);
		// Pausing leaves timeRemaining at the last tick's value, which is where the continue
		// button restarts.
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					CharSequence voz = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(voz.toString());
				}
				isPaused = true;

			}
		});
		ImageView atras = (ImageView)findViewById(R.id.left);
		// Both flags are raised so the timer stops, the current exercise name is announced, and
		// this screen is replaced by P2 with no transition animation.
		atras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String next =getResources().getString(R.string.pausa) + ejercicioName;
					ttsManager.initQueue(next.toString());
				}

				Intent intent = new Intent(M2.this, P2.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		ImageView next = (ImageView)findViewById(R.id.right);
		// Same as the left arrow, but it announces the next exercise and opens P3.
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String next =getResources().getString(R.string.pausa) + ejercicioNext;
					ttsManager.initQueue(next.toString());
				}

				Intent intent = new Intent(M2.this, P3.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});


		ImageView close = (ImageView)findViewById(R.id.buttonClose);
		// The dialog offers to leave the routine; the countdown is paused either way.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M2.this);
				gifImageView.stopAnimation();
				isPaused= true;
			}
		});

		ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
		// Shares a fixed text through the system chooser, pausing the step first.
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused= true;
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				intent.putExtra(Intent.EXTRA_TEXT,shareBody);
				startActivity(Intent.createChooser(intent, "Share with"));

			}
		});



		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotated by 180 degrees, so the bar is drawn mirrored as its value falls.
		progressBar.setRotation(180f);
		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);



		int durationMs = duration * 1000;
		// The first countdown starts from the full duration as soon as the screen is built.
		countDownTimer = new CountDownTimer(durationMs, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Pausing, skipping or leaving only sets a flag, and the timer cancels itself on
				// its next tick.
				if (!isPaused && !isCanceled) {
					// Integer division cuts off the fraction, so 19999 ms shows 19.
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
		}.start();







	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the animation each time the screen becomes visible, including right after
		// onCreate.
		gifImageView.startAnimation();

		if (resumeOnStart) {
			resumeOnStart = false;
			// Resumes through the continue button's handler, so the same timer and voice logic is
			// used.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is marked for resuming; one paused by the user stays paused
		// after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}




	// Método para el botón volver atrás
	@Override
	public void onBackPressed() {
		// Back asks for confirmation through the close dialog instead of finishing the screen, and
		// pauses the countdown.
		DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M2.this);
		gifImageView.stopAnimation();
		isPaused= true;
	}


	// Diálogo para cerrar la rutina.
	private class DialogCerrarRutina {

		/**
		 * Builds and shows the dialog; dismissing it by its close or continue button or by
		 * cancelling does not clear isPaused, so the user resumes with the continue button.
		 */
		private DialogCerrarRutina(Context context){

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);


			ImageView Cerarr = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			Cerarr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// finishAffinity closes this activity and the ones below it in the same task
					// before C5N2E10 is opened.
					isCanceled = true;
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), C5N2E10.class));
				}
			});
			continuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}


	/**
	 * Called by the onFinish of either timer; the progress is set to 0 here because the last tick
	 * may have left it above zero.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String next =getResources().getString(R.string.pausa) + ejercicioNext;
			ttsManager.initQueue(next.toString());
		}
		// Moving on to P3 matches the right arrow, but it is reached only when time runs out.
		Intent intent = new Intent(this, P3.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}


	private void setUpBottomBanner() {
		// The request lists DEVICE_ID as a test device; the listener's callbacks do nothing.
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
		// The banner is only hidden for subscribers, not removed, so it is still resumed, paused
		// and destroyed along with the activity.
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
