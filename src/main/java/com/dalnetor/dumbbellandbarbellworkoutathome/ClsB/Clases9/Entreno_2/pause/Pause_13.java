/*
 * Runs a 60-second rest countdown before an exercise in a workout sequence, showing that
 * exercise's name and looping GIF, then opens the next workout screen. One CountDownTimer updates
 * the timer text and progress bar, and the shared isPaused and isCanceled flags make it cancel
 * itself from inside onTick. Resuming replaces it with a new timer that starts from timeRemaining.
 * onStop and onStart pause a running countdown while the screen is hidden and restart it
 * afterwards. Buttons go back or forward, pause, share, show info or open an exit dialog, and a
 * bottom ad banner loads unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.Clase9ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

	private AdView mBottomBanner;
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	/**
	 * Name of the private preferences file that holds the subscription flags, kept apart from the
	 * default preferences that hold the "pito" and "voz" sound settings.
	 */
	public static final String PREF_FILE = "MyPrfDB";

	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * Returns false when the id was never stored, so a user with no saved flag gets the ad banner.
	 */
	public boolean getSubscribeItemValueFromPref(String mSubscribeItemId) {
		return getPreferenceObject().getBoolean(mSubscribeItemId, false);
	}

	/**
	 * Uses commit, so the write finishes on the calling thread before the method returns.
	 */
	public void saveSubscribeItemValueToPref(String mSubscribeItemId, boolean mValue) {
		SharedPreferences.Editor mEditor = getPreferenceEditObject();
		mEditor.putBoolean(mSubscribeItemId, mValue).commit();
	}

	/**
	 * Name spoken when the left button moves back to the previous exercise.
	 */
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	private GifImageView gifImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		ejercicio0Name = getResources().getString(R.string.barra_m2_17);
		ejercicioName = getResources().getString(R.string.man_m9_3);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m9_3);
		// Asset file name, read into the GIF view below and passed to the detail screen.
		ejercicioGif = "man_m9_3.gif";
		ejercicioVideo = "zvabFPcYVcs";

		TextView ejerName = (TextView) findViewById(R.id.titulo);
		ejerName.setText(ejercicioName);
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);

		// If the asset cannot be opened, the exception is swallowed and the GIF view stays empty,
		// while the rest of the screen still works.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
		ejer13.setImageResource(R.drawable.ic_ejercicios);
		ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_09);

		// Final copies so the anonymous listener can capture them for the intent extras.
		final String titulo=ejercicioName;
		final String desc=ejercicioDesc;
		final String gif=ejercicioGif;
		final String video=ejercicioVideo;

		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		// Opening the detail screen pauses the countdown. Because isPaused is already set when
		// onStop runs, coming back does not restart the timer, and the user must press continue.
		info.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Pause_13.this, DetailActCls.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides whether the ad loads; the nested checks just hide the
		// banner again.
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

		TextView textPausa = (TextView) findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Rest length in seconds. The progress formula divides by duration * 10, so the bar runs
		// from 100 to 0 whatever the duration is.
		duration = Integer.parseInt("60");

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Turning the bar by 180 degrees makes it drain from the opposite end.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		image = (ImageView) findViewById(R.id.buttonInfoClases);
		image.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClase9Entreno2(Pause_13.this);
			}
		});

		// 60 * 1000 = 60000 ms, with a tick every 100 ms.
		long timeInMilliseconds = duration * 1000;
		countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
			public void onTick(long millisUntilFinished) {
				// Pausing never cancels the timer directly. The next tick, within about 100 ms,
				// sees a flag and cancels, so timeRemaining keeps the last running value.
				if (!isPaused && !isCanceled) {
					textView.setText("" + millisUntilFinished / 1000);
					// progress goes from 100 down to 0 over the countdown
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			@Override
			public void onFinish() {
				// Both sound settings count as on when they were never saved.
				boolean pito = sharedPref.getBoolean("pito", true);
				if (pito == true) {
					SoundPool.playWhistle(getApplicationContext());
				}

				boolean voice = sharedPref.getBoolean("voz", true);
				if (voice == true) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}

				progressBar.setProgress(0);

				Intent intent = new Intent(Pause_13.this, MainActivity13.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and the ones below it in the task, so
				// pressing back on the next workout does not return here.
				finishAffinity();
			}
		}.start();

		// The close button and a back press both show the exit dialog and pause the timer.
		image = (ImageView) findViewById(R.id.buttonClose);
		image.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				new DialogCerrarRutina(Pause_13.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		image = (ImageView) findViewById(R.id.buttonShare);
		image.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
		});

		// Resumes with a new timer whose length is the value stored by the last running tick, and
		// speaks the resume text when voice is on.
		image = (ImageView) findViewById(R.id.continuar);
		image.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				boolean voice = sharedPref.getBoolean("voz", true);
				if (voice == true) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}

				// Clearing both flags lets the new timer's ticks run. The old timer is cancelled
				// before the new one starts.
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				long newTime = timeRemaining;

				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(newTime, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText("" + millisUntilFinished / 1000);
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					@Override
					public void onFinish() {
						boolean pito = sharedPref.getBoolean("pito", true);
						if (pito == true) {
							SoundPool.playWhistle(getApplicationContext());
						}
						boolean voice = sharedPref.getBoolean("voz", true);
						if (voice == true) {
							String text = ejercicioName;
							ttsManager.initQueue(text);
						}

						progressBar.setProgress(0);

						Intent intent = new Intent(Pause_13.this, MainActivity13.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		image = (ImageView) findViewById(R.id.pausa);
		image.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				boolean voice = sharedPref.getBoolean("voz", true);
				if (voice == true) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
			}
		});

		// Sets isCanceled as well as isPaused, so onStop neither schedules a resume nor touches
		// the timer, and the live timer cancels itself on its next tick. It uses finish() rather
		// than finishAffinity(), so earlier activities stay on the stack.
		image = (ImageView) findViewById(R.id.left);
		image.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				boolean voice = sharedPref.getBoolean("voz", true);
				if (voice == true) {
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}

				Intent intent = new Intent(Pause_13.this, MainActivity12.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Skips the rest and opens the same next screen as the countdown's end, with no whistle
		// and with finish() instead of finishAffinity().
		image = (ImageView) findViewById(R.id.right);
		image.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				boolean voice = sharedPref.getBoolean("voz", true);
				if (voice == true) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}

				Intent intent = new Intent(Pause_13.this, MainActivity13.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF on every return, even while the countdown stays paused.
		gifImageView.startAnimation();
		// Set only by onStop when the countdown was running. Clicking continue rebuilds the timer
		// from timeRemaining.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A paused or cancelled countdown is left as it is, so only a running one is resumed on
		// return.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	/**
	 * Milliseconds left at the last running tick, used as the length of any resumed timer.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	private boolean resumeOnStart = false;

	/**
	 * Does not call super, so back never leaves the screen directly; it opens the exit dialog and
	 * pauses.
	 */
	@Override
	public void onBackPressed() {
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Requests an ad for the banner; the listener callbacks do nothing.
	 */
	private void setUpBottomBanner() {
		AdRequest request = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(request);
		mBottomBanner.setAdListener(new AdListener() {
			public void onAdClosed() {
			}

			public void onAdLoaded() {
			}
		});
	}

	/**
	 * Builds and shows the dialog inside its constructor, so creating an instance is enough to
	 * display it.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Setting isCanceled before finishing keeps onStop from scheduling a resume and makes
			// the live timer cancel on its next tick.
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isCanceled = true;
					finish();
					startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno2.class));
				}
			});

			// Dismissing the dialog does not resume the countdown; isPaused stays set until
			// continue is pressed.
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	private SharedPreferences sharedPref;
	private int duration;
	private ProgressBar progressBar;
	private TextView textView;
	private TTSManager ttsManager = null;
	/**
	 * Shared by the timer ticks, the lifecycle methods and every button; ticks update the screen
	 * only while both flags are false.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;

	/**
	 * Forwards the activity lifecycle to the banner so its ad pauses, resumes and is released
	 * along with the screen.
	 */
	public void onResume() {
		super.onResume();

		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	public void onPause() {
		super.onPause();

		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	public void onDestroy() {
		super.onDestroy();

		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
