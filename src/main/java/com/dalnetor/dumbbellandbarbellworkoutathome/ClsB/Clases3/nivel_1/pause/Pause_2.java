/*
 * Runs a 60-second "get ready" countdown before an exercise, showing the exercise title, a looping
 * GIF and a link to its details, then opens MainActivity2 when time runs out. Each control that
 * interrupts or leaves the screen sets isPaused or isCanceled. The running timer's next onTick
 * sees that flag and cancels itself, so timeRemaining keeps the last value it saw. The continuar
 * button then builds a fresh timer from that value, and onStop/onStart reuse the same path to
 * pause and resume. The bottom banner is loaded, and the exit interstitial shown, only when no
 * subscription flag is stored in the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity
{
	/**
	 * ejercicio0Name is what the left button announces, and ejercicioName is what the right button
	 * and the finished countdown announce; both are currently read from the same string resource.
	 */
	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
	private GifImageView gifImageView;
	private ProgressBar progressBar;
	private AdView mBottomBanner;
	private TextView textView;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	/**
	 * Countdown length in seconds. It is also the divisor base for the progress percentage, so the
	 * two must stay in step.
	 */
	private int duration;
	/**
	 * Set by every interrupting control and read by both timers' onTick. A true value makes the
	 * timer cancel itself on its next tick instead of updating the UI.
	 */
	private boolean isPaused = false;
	/**
	 * Marks that the screen is being left for good (left, right or exit). onStop checks it so a
	 * departing screen is not flagged to resume.
	 */
	private boolean isCanceled = false;
	/**
	 * Last millisUntilFinished a running timer reported. The continuar button restarts the
	 * countdown from this value, so a pause loses at most one tick interval.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was actually running. onStart uses it to resume
	 * automatically, while a pause the user chose stays paused after returning.
	 */
	private boolean resumeOnStart = false;

	private SharedPreferences getPreferenceObject()
	{
		// Mode 0 is Context.MODE_PRIVATE; subscription flags are read from this file and default
		// to false when absent.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject()
	{
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String id)
	{
		return getPreferenceObject().getBoolean(id, false);
	}

	public void saveSubscribeItemValueToPref(String id, boolean value)
	{
		// commit() writes synchronously, so the value is on disk before the call returns.
		getPreferenceEditObject().putBoolean(id, value).commit();
	}

	public static final String PREF_FILE = "MyPrfDB";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider);

		// irUltimoEjercicio
		ejercicio0Name = getResources().getString(R.string.man_m3_1);


		ejercicioName = getResources().getString(R.string.man_m3_1);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
		ejercicioGif = "man_m3_1.gif";
		ejercicioVideo = "HApp2x3oACg";

		// Titulo
		TextView tituloEjercicio = findViewById(R.id.titulo);
		tituloEjercicio.setText(ejercicioName);

		// GifImageView
		gifImageView = findViewById(R.id.gifImageView);
		InputStream inputStream = null;
		try
		{
			// The GIF is loaded from the assets folder as raw bytes. If the file cannot be opened
			// or read, the image stays empty and the screen still works.
			inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		}
		catch (IOException e)
		{
		}

		// ic_ejercicios
		ImageView ejer2 = findViewById(R.id.ejer2);
		ejer2.setImageResource(R.drawable.ic_ejercicios);
		ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		// imagen fondo del include
		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_03);

		// Mostrar informacion del ejercicio desde anywhere
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				gifImageView.stopAnimation();
				// Opening the detail screen pauses the countdown. Returning does not resume it by
				// itself, because isPaused is true and onStop therefore leaves resumeOnStart
				// false.
				isPaused = true;

				Intent intentRutina = new Intent(Pause_2.this, DetailActCls.class);
				intentRutina.putExtra("titulo", titulo);
				intentRutina.putExtra("desc", desc);
				intentRutina.putExtra("gif", gif);
				intentRutina.putExtra("video", video);
				startActivity(intentRutina);
			}
		});

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Any one of the three subscription flags hides the banner; the banner is requested only
		// when all three are false.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
		{
			mBottomBanner.setVisibility(View.GONE);
		}
		else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
		{
			mBottomBanner.setVisibility(View.GONE);
		}
		else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
		{
			mBottomBanner.setVisibility(View.GONE);
		}
		else
		{
			setUpBottomBanner();
		}

		// Texto antes del cronometro
		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		// Default shared preferences hold the user's sound settings: "pito" (whistle) and "voz"
		// (spoken text), both on when unset.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String duration_sp = "60";
		duration = Integer.parseInt(duration_sp);

		progressBar = findViewById(R.id.progressBar);
		// Rotating the bar by 180 degrees flips it, so it drains in the opposite direction as
		// progress falls.
		progressBar.setRotation(180);

		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 60 seconds gives 60000 ms. The int product is widened to long after multiplying, which
		// is well within range for this duration.
		long time = duration * 1000;

		// infoClases
		ImageView infoClases = findViewById(R.id.buttonInfoClases);
		infoClases.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoWeider(Pause_2.this);
			}
		});

		// The timer is started with the full 60000 ms and a 100 ms interval. It is stored in
		// countDownTimer so onStop and continuar can cancel it.
		countDownTimer = new CountDownTimer(time, 100)
		{
			public void onTick(long millisUntilFinished)
			{
				if (!isPaused && !isCanceled)
				{
					// Whole seconds left, truncated: 59999 ms shows 59, and 999 ms shows 0.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// The divisor is duration*10 = 600, which turns milliseconds into a percentage
					// of the full span: 60000 gives 100, 30000 gives 50 and 599 gives 0.
					int porcentaje = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(porcentaje);

					timeRemaining = millisUntilFinished;
				}
				else
				{
					// Cancelling here, rather than in each click handler, lets any flag change
					// stop the timer. The UI keeps the values from the last unpaused tick.
					cancel(); // Cancelar el timer
				}
			}

			public void onFinish()
			{
				// When the countdown ends, the whistle and the spoken exercise name each play only
				// if their preference is on.
				if (sharedPref.getBoolean("pito", true))
				{
					SoundPool.playWhistle(getApplicationContext());
				}

				if (sharedPref.getBoolean("voz", true))
				{
					// Speak text
					String speak = ejercicioName;
					ttsManager.initQueue(speak);
				}

				progressBar.setProgress(0);

				Intent intentRutinas = new Intent(Pause_2.this, MainActivity2.class);
				startActivity(intentRutinas);
				overridePendingTransition(0, 0);
				// finishAffinity also closes the activities below this one in the task that share
				// its affinity, so MainActivity2 starts the stack fresh.
				finishAffinity();
			}
		}.start();

		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The exit dialog is shown while the countdown is paused; its close and continue
				// buttons only dismiss it, so the user resumes with the continuar button.
				new DialogCerrarRutina(Pause_2.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		// buttonShare
		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(intent, "Share with"));
			}
		});

		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The word in R.string.sn_weiter is spoken before the timer restarts, both on a
				// tap and on the automatic resume from onStart.
				if (sharedPref.getBoolean("voz", true))
				{
					// Speak text
					String speak = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(speak);
				}

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Cancel any timer still running before replacing it, so two timers never tick
				// against the same fields at once.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// The new timer starts from timeRemaining but still divides by duration*10. The
				// bar therefore resumes at the same percentage instead of restarting from 100.
				countDownTimer = new CountDownTimer(timeRemaining, 100)
				{
					public void onTick(long millisUntilFinished)
					{
						if (!isPaused && !isCanceled)
						{
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int porcentaje = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(porcentaje);

							timeRemaining = millisUntilFinished;
						}
						else
						{
							cancel(); // Cancelar el timer
						}
					}

					public void onFinish()
					{
						// Speak text
						if (sharedPref.getBoolean("pito", true))
						{
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String speak = ejercicioName;
							ttsManager.initQueue(speak);
						}

						progressBar.setProgress(0);

						Intent intentRutinas = new Intent(Pause_2.this, MainActivity2.class);
						startActivity(intentRutinas);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				gifImageView.stopAnimation();
				isPaused = true;

				if (sharedPref.getBoolean("voz", true))
				{
					// Speak text
					String speak = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(speak);
				}
			}
		});

		// left, Ejercicio anterior
		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				isPaused = true;
				// isCanceled is set before leaving so that onStop, which runs after finish(), does
				// not flag the countdown to resume.
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true))
				{
					// Speak text
					String speak = ejercicio0Name;
					ttsManager.initQueue(speak);
				}

				// Goes back to the previous exercise's screen; finish() removes only this pause
				// screen, unlike the finishAffinity used when the countdown ends.
				Intent intentEjer0 = new Intent(Pause_2.this, MainActivity1.class);
				startActivity(intentEjer0);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// right, Ejercicio siguiente
		ImageView rigth = findViewById(R.id.right);
		rigth.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true))
				{
					// Speak text
					String speak = ejercicioName;
					ttsManager.initQueue(speak);
				}

				// Skips the rest of the countdown and opens the same next screen the timer would
				// open, without the whistle.
				Intent intentEjer2 = new Intent(Pause_2.this, MainActivity2.class);
				startActivity(intentEjer2);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// After each interstitial is closed a new one is requested, so a loaded ad is ready for
		// the next exit.
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed()
			{
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The GIF restarts on every return to the screen, even when the countdown itself stays
		// paused.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Replays the continuar tap so the automatic resume follows the same path as a manual
			// one, restarting from timeRemaining.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Only a countdown that was actually running gets resumeOnStart; one the user paused, or a
		// screen being left, is left alone.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			// This timer is cancelled at once instead of waiting for its next tick, so it cannot
			// reach onFinish and navigate while the screen is hidden.
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed()
	{
		// Back does not leave directly; it pauses the countdown and asks through the exit dialog.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private InterstitialAd mInterstitialAd;

	/**
	 * Building an instance shows the dialog at once; the object itself is not kept anywhere.
	 */
	private class DialogCerrarRutina
	{
		private DialogCerrarRutina(Context context)
		{
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so a tap outside or Back dismisses the dialog like the close and
			// continue buttons do, leaving the countdown paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// This activity is finished below. Setting isCanceled stops its countdown
					// at the next tick.
					Intent i = new Intent(getApplicationContext(), Clase3ActivityNivel_1.class);
					// The class-list screen is started before the interstitial is shown and before
					// this activity is finished.
					startActivity(i);

					// Only users without any subscription see the interstitial
					if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
							&& !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
							&& !getSubscribeItemValueFromPref(SubsActivity.yearlyId))
					{
						mInterstitialAd.show();
					}

					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	private void requestNewInterstitial()
	{
		// The same request setup is used for the interstitial and the banner; the registered test
		// device receives test ads.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)  // An example device ID
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

	private void setUpBottomBanner()
	{
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)  // An example device ID
				.build();
		mBottomBanner.loadAd(adRequest);
		// Both listener callbacks are empty, so loading and closing the banner have no effect on
		// the screen.
		mBottomBanner.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
			}

			@Override
			public void onAdClosed()
			{
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The banner follows the activity lifecycle; resume, pause and destroy are forwarded only
		// while the banner reference is set.
		if (mBottomBanner != null)
		{
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (mBottomBanner != null)
		{
			mBottomBanner.pause();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mBottomBanner != null)
		{
			mBottomBanner.destroy();
		}
	}
}
