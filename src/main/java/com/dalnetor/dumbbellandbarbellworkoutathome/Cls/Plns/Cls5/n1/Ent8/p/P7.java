/*
 * Runs a 35-second countdown screen for one exercise. onCreate shows the exercise title and an
 * animated GIF from assets, wires the buttons, and starts a CountDownTimer whose ticks update a
 * seconds counter and a reversed progress bar. Buttons, dialogs and onStop never stop that timer
 * directly; they set isPaused or isCanceled, and the next tick cancels the timer while
 * timeRemaining keeps the last value, which the continue button uses to build a fresh timer. When
 * a timer finishes, an optional whistle and spoken exercise name come before a switch to M7, while
 * the arrow buttons jump to M6 or M7 at once. An ad banner is loaded unless a stored subscription
 * flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.C5N1E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.DialogInfoClases5Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
	/**
	 * Passed to addTestDevice in setUpBottomBanner so ad requests from that device are treated as
	 * test requests.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	/**
	 * Private preferences file holding the subscription flags; the sound and voice switches are
	 * read from the default preferences in sharedPref instead.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	private GifImageView gifImageView;
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Countdown length in seconds; it sets the first timer's length and is the base of the
	 * progress scaling in both timers.
	 */
	private int duration;
	private SharedPreferences sharedPref;
	private AdView mBottomBanner;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
	private TTSManager ttsManager = null;
	/**
	 * Set by every control that should halt the countdown; the next tick sees it and cancels the
	 * running timer.
	 */
	private boolean isPaused = false;
	/**
	 * Set when the screen is being left, so a late tick stops the timer and onStop does not arm a
	 * resume.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last live tick, the starting length for the timer built by the
	 * continue button; it stays 0 until the first tick.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Armed by onStop only when the countdown was running, and consumed once by onStart.
	 */
	private boolean resumeOnStart = false;

	/**
	 * Mode 0 is Context.MODE_PRIVATE.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * A missing key reads as false, so a user with no stored purchase counts as unsubscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String itemkeyName) {
		return getPreferenceObject().getBoolean(itemkeyName, false);
	}

	/**
	 * commit writes synchronously and returns only after the value is stored.
	 */
	public void saveSubscribeItemValueToPref(String itemkeyName, boolean value) {
		getPreferenceEditObject().putBoolean(itemkeyName, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);
		ImageView botonInfo = this.findViewById(R.id.buttonInfoClases);
		botonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The info dialog does not resume anything; the countdown stays paused until the
				// continue button is pressed.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases5Nivel1Entreno8(P7.this);
			}
		});
		//Nombre del ejercicio anterior
		ejercicio0Name = getResources().getString(R.string.z73);
		// Final copies so the anonymous click listener below can capture the exercise data.
		final String titu, des, g, v;
		titu = ejercicioName = getResources().getString(R.string.z102);
		des = ejercicioDesc = getResources().getString(R.string.Desc_z102);
		g = ejercicioGif = "z102.gif";
		v = ejercicioVideo = "qWGC6RQJqGk";
		//titulo
		((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
		//Gif
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// If the asset cannot be read, the exception is swallowed, the GIF view stays empty and
		// unanimated, and setup carries on.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}
		//Icono
		ImageView p1 = findViewById(R.id.ejer7);
		p1.setImageResource(R.drawable.ic_ejercicios);
		p1.setColorFilter(ContextCompat.getColor(getApplicationContext(),
				R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		//Banner
		ImageView p2 = findViewById(R.id.image);
		p2.setImageResource(R.drawable.clases_05);
		//Info
		LinearLayout i1 = (LinearLayout) findViewById(R.id.info);
		i1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Passes the exercise title, description, GIF asset name and video id to the
				// detail screen after pausing the countdown.
				Intent i2 = new Intent(P7.this, DetailActCls.class);
				i2.putExtra("titulo", titu);
				i2.putExtra("desc", des);
				i2.putExtra("gif", g);
				i2.putExtra("video", v);
				startActivity(i2);
			}
		});
		//Set View Dos
		findViewById(R.id.ejer9).setVisibility(View.GONE);
		findViewById(R.id.ejer10).setVisibility(View.GONE);
		//Set View Cuatro
		findViewById(R.id.ejer11).setVisibility(View.GONE);
		findViewById(R.id.ejer12).setVisibility(View.GONE);
		//Set View Mas
		findViewById(R.id.ejer13).setVisibility(View.GONE);
		findViewById(R.id.ejer14).setVisibility(View.GONE);
		findViewById(R.id.ejer15).setVisibility(View.GONE);
		//Banner
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Any one of the three flags being true hides the banner, and no ad is requested.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
			mBottomBanner.setVisibility(View.GONE);
		} else {
			setUpBottomBanner();
		}
		//Preparate set
		((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// 35 seconds gives a 35000 ms timer ticking every 100 ms.
		duration = Integer.parseInt("35");
		progressBar = findViewById(R.id.progressBar);
		// Rotating by 180 degrees makes the shrinking bar drain from the opposite end.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(P7.this);

		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Integer division truncates, so 34999 ms left shows 34.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Scales the remaining time to 0..100: at the start 35000 / 350 = 100, halfway
					// 17500 / 350 = 50, and under 350 ms left gives 0.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					// Pausing works through this branch: a flag set by a button is seen within
					// about one 100 ms tick, and the timer cancels itself without overwriting
					// timeRemaining.
					cancel();
				}
			}

			@Override
			public void onFinish() {
				// Both switches default to true when they were never stored.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					final String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				progressBar.setProgress(0);
				Intent i = new Intent(P7.this, M7.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and the ones below it in the task with the
				// same affinity, so going back from M7 does not return here.
				finishAffinity();
			}
		}.start();

		ImageView botonCerrar = this.findViewById(R.id.buttonClose);
		botonCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the exit dialog and pauses; leaving happens only through that dialog's
				// exit button.
				new DialogCerrarRutina(P7.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView botonShare = this.findViewById(R.id.buttonShare);
		botonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		ImageView botonContinuar = this.findViewById(R.id.continuar);
		botonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Continue speaks a cue if voice is on, restarts the GIF and clears both flags
				// before replacing the timer.
				if (sharedPref.getBoolean("voz", true)) {
					final String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Cancelling the old timer first keeps two timers from updating the same views
				// when continue is pressed while the countdown is still running.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// The new timer starts from timeRemaining but scales progress by the full
				// duration, so resuming with 17500 ms left shows 50 at once rather than 100.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							final String text = ejercicioName;
							ttsManager.initQueue(text);
						}
						progressBar.setProgress(0);
						Intent i = new Intent(P7.this, M7.class);
						startActivity(i);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView botonPausa = this.findViewById(R.id.pausa);
		botonPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Only the flag is set here; the running timer stops itself on its next tick.
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					final String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
			}
		});

		ImageView botonLeft = this.findViewById(R.id.left);
		botonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set so the timer stops on its next tick and onStop, run as this
				// screen leaves, does not arm a resume.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					ttsManager.initQueue(ejercicio0Name);
				}
				Intent i = new Intent(P7.this, M6.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				// Plain finish, unlike the timer's finishAffinity, so earlier activities in the
				// task stay open.
				finish();
			}
		});

		ImageView botonRight = this.findViewById(R.id.right);
		botonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					ttsManager.initQueue(ejercicioName);
				}
				Intent i = new Intent(P7.this, M7.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the continue handler (voice cue, GIF restart, new timer from timeRemaining)
			// to resume a countdown that onStop interrupted.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is armed for resume; one the user had paused stays paused after
		// the screen comes back.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			// The timer is cancelled at once here instead of waiting for the next tick to see the
			// flag.
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour with the exit dialog and pauses the countdown.
		new DialogCerrarRutina(P7.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Builds and shows the exit dialog in its constructor, so callers only create an instance.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			ImageView close = dialog.findViewById(R.id.buttonCerrar);
			Button salir = dialog.findViewById(R.id.buttonSalir);
			Button continuar = dialog.findViewById(R.id.buttonContinuar);
			// Closing and continuing both just dismiss; the countdown stays paused until the main
			// continue button is pressed.
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// isCanceled is set before finish so any pending tick cancels the timer
					// instead of updating views.
					isCanceled = true;
					finish();
					// Returns to C5N1E8 after finishing this screen.
					startActivity(new Intent(getApplicationContext(), C5N1E8.class));
				}
			});
			continuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	private void setUpBottomBanner() {
		// The request is built with the test device id, then loaded into the banner.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		// Start loading the ad in the background.
		mBottomBanner.loadAd(adRequest);

		// Receive call back for ad loaded or closed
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
		// Forwards the activity lifecycle to the banner; the null checks guard each call.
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
