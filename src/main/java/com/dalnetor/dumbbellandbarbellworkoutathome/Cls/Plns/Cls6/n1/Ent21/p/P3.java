/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's animated GIF and
 * name, counts down 25 seconds on a text label and a progress bar, and when time runs out it plays
 * a whistle, speaks the exercise name and opens M3. Pause, close, info, share and back all stop
 * the GIF and set isPaused; the running timer sees the flag on its next tick and cancels itself,
 * and the resume control builds a fresh timer from timeRemaining. onStop and onStart pause a
 * running countdown and resume it later through resumeOnStart. A bottom ad banner appears only
 * when no subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.Clase6Nivel1Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.DialogInfoClases6Nivel1Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

	/**
	 * Countdown length in whole seconds, also used by every tick to scale the progress bar.
	 */
	private int duration;
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Default preferences, read for the "pito" (whistle) and "voz" (speech) toggles, both true
	 * when unset.
	 */
	private SharedPreferences sharedPref;
	ImageView ejer8;
	ImageView ejer9;
	ImageView ejer10;
	ImageView ejer11;
	ImageView ejer12;
	ImageView ejer13;
	ImageView ejer14;
	ImageView ejer15;

	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	private TTSManager ttsManager = null;

	/**
	 * Set by every interruption, and cleared only by the resume control.
	 */
	private boolean isPaused = false;
	/**
	 * Set only when the screen is being left (left, right, Salir), so neither a stale tick nor
	 * onStop treats the countdown as resumable.
	 */
	private boolean isCanceled = false;
	/**
	 * Last millisecond count seen by a running tick, and the starting length for a resumed timer.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when it interrupted a running countdown, and consumed by the next
	 * onStart.
	 */
	private boolean resumeOnStart = false;
	private GifImageView gifImageView;

	public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

	private AdView mBottomBanner;

	public static final String PREF_FILE = "MyPrfDB";

	private SharedPreferences getPreferenceObject() {
		// Mode 0 is MODE_PRIVATE, and the subscription flags live in this file, apart from the
		// default preferences used for sound settings.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String itemName) {
		return getPreferenceObject().getBoolean(itemName, false);
	}

	public void saveSubscribeItemValueToPref(String itemName, boolean value) {
		// commit() writes synchronously, and its success result is ignored.
		getPreferenceEditObject().putBoolean(itemName, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfoClases =  findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases6Nivel1Entreno21(P3.this);
			}
		});

		// ejercicio0Name is spoken when stepping back to M2, and ejercicioName is the title,
		// spoken on finish and on the right button.
		ejercicio0Name = getResources().getString(R.string.z63);
		ejercicioName = getResources().getString(R.string.z78);
		ejercicioDesc = getResources().getString(R.string.Desc_z78);
		ejercicioGif = "z78.gif";
		ejercicioVideo = "P4JLDGwpY1w";

		// ejer8 to ejer15 belong to the shared layout and are hidden on this screen.
		ejer8 = (ImageView) findViewById(R.id.ejer8);
		ejer8.setVisibility(View.GONE);
		ejer9 = (ImageView) findViewById(R.id.ejer9);
		ejer9.setVisibility(View.GONE);
		ejer10 = (ImageView) findViewById(R.id.ejer10);
		ejer10.setVisibility(View.GONE);
		ejer11 = (ImageView) findViewById(R.id.ejer11);
		ejer11.setVisibility(View.GONE);
		ejer12 = (ImageView) findViewById(R.id.ejer12);
		ejer12.setVisibility(View.GONE);
		ejer13 = (ImageView) findViewById(R.id.ejer13);
		ejer13.setVisibility(View.GONE);
		ejer14 = (ImageView) findViewById(R.id.ejer14);
		ejer14.setVisibility(View.GONE);
		ejer15 = (ImageView) findViewById(R.id.ejer15);
		ejer15.setVisibility(View.GONE);
		TextView titulo =  findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView =  findViewById(R.id.gifImageView);
		try {
			// The whole GIF is read into memory, and if the asset cannot be opened the view stays
			// empty while the rest of the screen still works.
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		ImageView ejer3 =  findViewById(R.id.ejer3);
		ejer3.setImageResource(R.drawable.ic_ejercicios);
		ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		ImageView image =  findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_06);

		// Final copies let the anonymous click listener capture these values.
		final String title = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent detailIntent = new Intent(P3.this, DetailActCls.class);
				detailIntent.putExtra("titulo", title);
				detailIntent.putExtra("desc", desc);
				detailIntent.putExtra("gif", gif);
				detailIntent.putExtra("video", video);
				startActivity(detailIntent);
			}
		});

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Any one of the three subscription keys set to true hides the banner, and no ad is
		// requested then.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
			mBottomBanner.setVisibility(View.GONE);
		} else {
			setUpBottomBanner();
		}

		TextView textPausa =  findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Fixed 25 seconds, so duration is 25 and durationMillis is 25000.
		String timer = "25";
		int timerInt = Integer.parseInt(timer);

		duration = timerInt;
		progressBar = findViewById(R.id.progressBar);
		// Rotated by 180 degrees so the bar drains from the opposite side.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		long durationMillis = duration * 1000;

		// Pausing works through the flags: the next tick, within 100 ms, sees isPaused or
		// isCanceled and cancels the timer from inside.
		countDownTimer = new CountDownTimer(durationMillis, 100) {
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Integer division truncates, so 24950 ms shows "24".
					final String currentTime = String.valueOf(millisUntilFinished / 1000);
					textView.setText(currentTime);
					// Divides by the full duration, so 25000 ms gives 25000 / 250 = 100 and 12500
					// ms gives 50, a 0 to 100 scale for any duration.
					progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
					// Updated only while running, so after a pause it holds the value to resume
					// from.
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			public void onFinish() {
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}

				if (sharedPref.getBoolean("voz", true)) {
					String siguiente = ejercicioName;
					ttsManager.initQueue(siguiente);
				}

				progressBar.setProgress(0);

				// finishAffinity closes this activity and those below it with the same affinity,
				// so back does not return into the sequence.
				Intent intent = new Intent(P3.this, M3.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finishAffinity();
			}

		};
		countDownTimer.start();

		ImageView close =  findViewById(R.id.buttonClose);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pausing only sets the flag, and the timer stops on its next tick while the
				// dialog is open.
				new DialogCerrarRutina(P3.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView share =  findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody =
						"https://play.google.com/store/apps/details?id="
								+ "com.dalnetor.dumbbellandbarbellworkoutathome";
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent,
						"Share with"));
			}
		});

		// Resume speaks the resume phrase, restarts the GIF, clears both flags and replaces the
		// timer with one of the remaining length.
		ImageView continuar =  findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (sharedPref.getBoolean("voz", true)) {
					String reanudar = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(reanudar);
				}

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Read before cancelling, and the old timer is cancelled in case it has not ticked
				// since the pause, so that two timers never drive the label at once.
				long remainingTimeMillis = timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(remainingTimeMillis, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							final String currentTime = String.valueOf(millisUntilFinished / 1000);
							textView.setText(currentTime);
							// Still divides by the full duration, so a resume with 12500 ms left
							// continues the bar at 50 instead of restarting it at 100.
							progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					public void onFinish() {
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String siguiente = ejercicioName;
							ttsManager.initQueue(siguiente);
						}

						progressBar.setProgress(0);
						Intent intent = new Intent(P3.this, M3.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				};
				countDownTimer.start();
			}
		});

		ImageView pausa =  findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the flag and the GIF change here, and the countdown itself stops on the
				// next tick.
				gifImageView.stopAnimation();
				isPaused = true;

				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pausa);
				}
			}
		});

		ImageView left =  findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both flags make a pending tick cancel the timer and stop onStop from scheduling
				// an auto-resume after this screen is replaced by M2.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String anterior = ejercicio0Name;
					ttsManager.initQueue(anterior);
				}

				Intent intent = new Intent(P3.this, M2.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView right =  findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same as the left button, but opens M3 and speaks ejercicioName.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String siguiente = ejercicioName;
					ttsManager.initQueue(siguiente);
				}

				Intent intent = new Intent(P3.this, M3.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the GIF on every start, and if onStop interrupted a running countdown, clicking
		// continuar rebuilds the timer from timeRemaining and speaks the resume phrase.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is marked for auto-resume, and one the user paused stays paused
		// after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			// Cancelled at once rather than waiting for the next tick.
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation through the dialog instead of leaving, and pauses the
		// countdown meanwhile.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Constructing it builds and shows the exit dialog, and no reference to the instance is kept.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
					// Setting isCanceled first makes stale ticks cancel the timer and keeps onStop
					// from scheduling a resume, then this screen closes and the routine's overview
					// screen opens.
					isCanceled = true;
					finish();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno21.class));
				}
			});
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only dismisses, and isPaused stays true, so the countdown continues only
					// after the resume control is pressed.
					dialog.dismiss();
				}
			});
			dialog.show();

		}
	}

	private void setUpBottomBanner() {
		// Registers DEVICE_ID as a test device for this request, and both listener callbacks are
		// left empty.
		AdRequest request = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(request);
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

		AdView adView = mBottomBanner;
		// Null check covers a layout where findViewById found no banner, and the same check
		// appears in onPause and onDestroy.
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		AdView adView = mBottomBanner;
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		AdView adView = mBottomBanner;
		if (adView != null) {
			adView.destroy();
		}
	}

}
