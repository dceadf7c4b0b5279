/*
 * Runs one timed exercise step of a workout routine. It shows the exercise's animated GIF and
 * title, runs a 40-second countdown with a draining progress bar, and then moves on to the next
 * step screen. The flags isPaused and isCanceled are shared by the buttons, the lifecycle
 * callbacks and the timer ticks. A tick cancels the running timer as soon as either flag is set,
 * and the continue button builds a new timer from the last remaining time a tick saved. The left
 * and right arrows jump to P12 or P13, and an expired countdown goes to P13 after an optional
 * whistle and spoken cue. A bottom ad banner is loaded only when the monthly subscription flag in
 * a separate preferences file is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.Clase6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.DialogInfoClases6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {
	/**
	 * Shows the remaining time as a value that runs from 100 down to 0, computed in onTick.
	 */
	private ProgressBar progressBar;

	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	String ejercicioName;
	String ejercicioDesc;
	String  ejercicioGif;
	String  ejercicioVideo;

	private GifImageView gifImageView;

	private TTSManager ttsManager = null;

	/**
	 * The timer never reads these flags on its own; onTick polls them, and the first tick after
	 * either becomes true cancels the timer. isCanceled also marks that the screen is being left,
	 * so onStop does not arrange a resume.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Holds the last millisUntilFinished seen by a running tick. The continue button restarts the
	 * countdown from this value, so a paused step resumes where it stopped instead of from 40
	 * seconds.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when the countdown was running, so that onStart can resume it once by
	 * simulating a tap on the continue button.
	 */
	private boolean resumeOnStart = false;
	String ejercicioNext;
	private AdView mBottomBanner;
	/**
	 * Names the preferences file that holds the subscription flags. The "voz" and "pito" settings
	 * are read from the default preferences instead.
	 */
	public static final String PREF_FILE = "MyPrfDB";

	/**
	 * Countdown length in seconds, also used as the base of the progress divisor.
	 */
	private int duration;
	private TextView textView;
	private SharedPreferences sharedPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Stops the animation and the timer before the info dialog opens. The timer stays
				// stopped until the continue button is tapped.
				isPaused = true;

				@SuppressWarnings("unused")
				DialogInfoClases6Nivel3Entreno1 dialog = new DialogInfoClases6Nivel3Entreno1(M12.this);
			}
		});
		// Sets this step's data: the title, description, GIF asset name and video id passed to the
		// detail screen, plus the next exercise's name spoken when moving forward.
		ejercicioName = getResources().getString(R.string.z55);
		ejercicioDesc = getResources().getString(R.string.Desc_z55);
		ejercicioGif = "z55.gif";
		ejercicioVideo = "yadSyxuu0DA";
		ejercicioNext = getResources().getString(R.string.z49);


		ImageView icon = (ImageView) findViewById(R.id.image);
		icon.setImageResource(R.drawable.clases_06);

		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// Reads the whole GIF asset into memory because GifImageView takes raw bytes. If the asset
		// cannot be opened, the view is left without an animation and setup continues.
		try
		{
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();

		} catch (IOException ex)
		{
		}

		final String title = ejercicioName;
		final String desc = ejercicioDesc;
		final String gifName = ejercicioGif;
		final String videoId = ejercicioVideo;
		ImageView informacion = (ImageView) findViewById(R.id.ejer12);
		informacion.setImageResource(R.drawable.ic_tool_8);
		LinearLayout imageinfo = (LinearLayout) findViewById(R.id.info);
		// Pauses the countdown, then opens the detail screen with this exercise's data under the
		// keys "titulo", "desc", "gif" and "video".
		imageinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent mln3train = new Intent(M12.this, DetailActCls.class);
				mln3train.putExtra("titulo", title);
				mln3train.putExtra("desc", desc);
				mln3train.putExtra("gif", gifName);
				mln3train.putExtra("video", videoId);
				startActivity(mln3train);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		String dur = "40";
        // Gives 40 seconds, so durationInMillis below becomes 40000.
        duration = Integer.parseInt(dur);


		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

		// Only the monthly flag decides whether the banner is requested; when it is set, the
		// nested biyearly and yearly checks just set the same hidden state again. When it is
		// unset, the banner loads whatever the other two flags hold.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			// Subscribed or active
			mBottomBanner.setVisibility(View.GONE);
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				// Subscribed or active
				mBottomBanner.setVisibility(View.GONE);
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					// Subscribed or active
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		} else{
			// Not-subscribed or non-active
			setUpBottomBanner();
		}


		// Continuar
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Resumes from the value saved by the last tick. Cancelling any previous timer
				// first keeps two timers from ticking and writing timeRemaining at the same time.
				long remaining = timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(remaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							// Actualizar el texto del contador
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// duration * 10 is 400, so 40000 ms gives 100, 20000 ms gives 50, and
							// the bar reaches 0 at the end. The text shows whole seconds, so 12345
							// ms reads "12".
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							// Stops the timer on the first tick after a pause or cancel, which
							// leaves timeRemaining at the previous tick's value.
							cancel();
						}
					}
					@Override
					public void onFinish() {
						// Acción a realizar cuando la cuenta atrás finaliza
						onCountdownFinish();
					}
				}.start();

				//Voz
				if (sharedPref.getBoolean("voz", true)) {
					String pausemsg = M12.this.getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(pausemsg);
				}
			}
		});

		// Pausa
		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		// Only sets the flag; the timer itself is cancelled by its next tick.
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
			
				//Voz
				if (sharedPref.getBoolean("voz", true)) {
					String pausemsg = M12.this.getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pausemsg);
				}
				isPaused = true;
			}
		});

		// <-
		ImageView itemLeft = (ImageView) findViewById(R.id.left);
		// Marks the step canceled so that neither a tick nor onStop restarts the timer. It then
		// announces this exercise's name and replaces this screen with P12 without a transition
		// animation.
		itemLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				//Voz
				if (sharedPref.getBoolean("voz", true)) {
					String pausemsg = M12.this.getResources().getString(R.string.pausa);
					String nextexcercise = M12.this.ejercicioName;
					String pause2 = pausemsg + nextexcercise;
					ttsManager.initQueue(pause2);
				}
				Intent nextExercise = new Intent(M12.this, P12.class);
				startActivity(nextExercise);
				overridePendingTransition(0,0);
				finish();
			}
		});

		// ->
		ImageView itemRight = (ImageView) findViewById(R.id.right);
		// Works like the left arrow but announces the next exercise and moves on to P13, the same
		// step that follows a finished countdown.
		itemRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				//Voz
				if (sharedPref.getBoolean("voz", true)) {
					String pausemsg = M12.this.getResources().getString(R.string.pausa);
					String nextexcercise = M12.this.ejercicioNext;
					String pause2 = pausemsg + nextexcercise;
					ttsManager.initQueue(pause2);
				}
				Intent nextE = new Intent(M12.this, P13.class);
				startActivity(nextE);
				overridePendingTransition(0,0);
				finish();
			}
		});

		// Cerrar
		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		// Constructing the dialog shows it, and the countdown and animation are paused behind it.
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				@SuppressWarnings("unused")
				DialogCerrarRutina dialog = new DialogCerrarRutina(M12.this);
				
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		// Compartir
		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;

				//Compartir
				Intent shareApp = new Intent(Intent.ACTION_SEND);
				shareApp.setType("text/plain");
				shareApp.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(shareApp, "Share with"));
			}
		});

		// Progress Bar and Countdown Timer

		textView = (TextView) findViewById(R.id.timer);


		progressBar = findViewById(R.id.progressBar);
		// Rotating the bar by 180 degrees mirrors it, so it empties from the opposite side.
		progressBar.setRotation(180);

		// The speech manager, text view and progress bar must exist before the first timer starts,
		// because its ticks and onCountdownFinish use them.
		ttsManager = new TTSManager();
		ttsManager.init(this);
		// Set the duration for the countdown timer (in milliseconds)
		long durationInMillis = duration * 1000; // 40 seconds

		// Create and start the countdown timer
		countDownTimer = new CountDownTimer(durationInMillis, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Actualizar el texto del contador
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
				// Acción a realizar cuando la cuenta atrás finaliza
				onCountdownFinish();
			}
		}.start();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		gifImageView.startAnimation();
		// When the user returns from another screen or from the background, a countdown that
		// onStop interrupted resumes through the continue button's handler, which also speaks its
		// resume message.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops a running countdown while the screen is hidden and remembers to resume it. A
		// countdown the user had already paused stays paused after onStart.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}

		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// The back press does not leave directly; it opens the exit dialog and pauses the
		// countdown.
		@SuppressWarnings("unused")
		DialogCerrarRutina dialog = new DialogCerrarRutina(M12.this);

		gifImageView.stopAnimation();
		isPaused = true;
	}

	// Countdown Finish
	private void onCountdownFinish() {
		// Acción a realizar cuando la cuenta atrás finaliza
		progressBar.setProgress(0);
		// The whistle and the voice cue each follow their own setting, and both default to on.
		// This screen is then replaced by P13.
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String pausemsg = M12.this.getResources().getString(R.string.pausa);
			String nextexcercise = M12.this.ejercicioNext;
			String pause2 = pausemsg + nextexcercise;
			ttsManager.initQueue(pause2);
		}
		Intent nextE = new Intent(M12.this, P13.class);
		startActivity(nextE);
		overridePendingTransition(0,0);
		finish();
	}

// Salir de la Rutina
	private class DialogCerrarRutina {
		/**
		 * Builds and immediately shows a cancelable exit dialog with no title and a transparent
		 * window background.
		 */
		private DialogCerrarRutina(final Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
		
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonReintentar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaving marks the step canceled, closes every activity in this task with
					// finishAffinity, and then starts the routine's Clase6Nivel3Entreno1 screen.
					isCanceled = true;
					finishAffinity();

					Intent mln3 = new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class);
					startActivity(mln3);
				}
			});

			// Both the close icon and this continue button only dismiss the dialog. The countdown
			// stays paused until the on-screen continue button is tapped.
			buttonReintentar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.show();
		}

	}

//AdMobMonetization
	private void setUpBottomBanner() {

		final AdRequest adRequest;
		// Requests a banner ad and registers DEVICE_ID as a test device; the listener's callbacks
		// do nothing.
		adRequest = new AdRequest.Builder()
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
		// Forwards lifecycle changes to the banner. The null check covers a layout without the
		// banner view.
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
	 * Shared preference method to check if the product is already subscribed or not
	 * If subscribed we hide advertisement or remove advertisement
	 */
	/*
	Leer
	 */
	private SharedPreferences getPreferenceObject() {
		// Mode 0 is MODE_PRIVATE.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	/*
	Editar
	 */
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		SharedPreferences.Editor editor = pref.edit();

		return editor;
	}
	/*
	Get Value
	 */
	public boolean getSubscribeItemValueFromPref(String flag_name) {
		SharedPreferences pref = getPreferenceObject();
		// A flag that was never saved reads as false, so an unknown subscription counts as
		// inactive and the banner is shown.
		return pref.getBoolean(flag_name, false);
	}
	public void saveSubscribeItemValueToPref(String flag_name, boolean status) {
		SharedPreferences.Editor editor = getPreferenceEditObject();
		editor.putBoolean(flag_name, status);
		// commit writes the flag synchronously before returning.
		editor.commit();
	}
}
