/*
 * Runs one timed step of a workout sequence: it shows an exercise title and looping GIF, counts
 * down 35 seconds on a text label and progress bar, then signals the end with a whistle and speech
 * and opens M6. Pausing only sets the shared isPaused or isCanceled flags, which the running timer
 * checks on its next tick before cancelling itself; resuming builds a fresh timer from the saved
 * timeRemaining. onStop and onStart reuse that pause and resume path when the screen leaves view
 * while running. The arrows jump to M5 or M6, and close or back open a dialog that can leave for
 * C5N1E8. Banner and interstitial ads run unless the stored monthly subscription flag is true.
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.C5N1E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.DialogInfoClases5Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

	private int duration;
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	private SharedPreferences sharedPref;
	private ProgressBar progressBar;
	private TextView textView;
	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private TTSManager ttsManager 		= null;
	private boolean isPaused 			= false;
	private boolean isCanceled 			= false;
	private long timeRemaining 			= 0;
	private CountDownTimer countDownTimer;
	private boolean resumeOnStart 		= false;
	private GifImageView gifImageView;
	public static final String PREF_FILE = "MyPrfDB";

	/**
	 * Subscription flags live in their own private preferences file (mode 0), apart from the
	 * default preferences that hold the "pito" and "voz" sound settings.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * A key that was never saved reads as false, so the user counts as not subscribed and ads are
	 * shown.
	 */
	public boolean getSubscribeItemValueFromPref(String itemName) {
		SharedPreferences pref = getPreferenceObject();
		return pref.getBoolean(itemName, false);
	}

	public void saveSubscribeItemValueToPref(String itemName, boolean value) {
		SharedPreferences.Editor editor = getPreferenceEditObject();
		editor.putBoolean(itemName, value);
		// commit() writes synchronously, so a read right after this call already sees the new
		// value.
		editor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
		// Stopping the GIF and setting isPaused freezes the countdown while the info dialog is
		// open; only the continue button starts it again.
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases5Nivel1Entreno8(P6.this);
			}
		});

		ejercicio0Name 	= getResources().getString(R.string.z38);
		ejercicioName 	= getResources().getString(R.string.z73);
		final String title = ejercicioName;
		ejercicioDesc = getResources().getString(R.string.Desc_z73);
		final String desc = ejercicioDesc;
		ejercicioGif = "z73.gif";
		final String gif = ejercicioGif;
		ejercicioVideo = "CfPpScpPQVc";
		final String video = ejercicioVideo;
		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// If the asset can't be read the exception is swallowed, so the view stays empty and the
		// countdown still runs.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {}

		ImageView noCompletado = findViewById(R.id.ejer6);
		noCompletado.setImageResource(R.drawable.ic_ejercicios);
		noCompletado.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_05);
		
		LinearLayout info = findViewById(R.id.info);
		// The values are copied into final locals so the anonymous listener can capture them.
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(P6.this, DetailActCls.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				P6.this.startActivity(intent);
			}
		});

		// Indicators 9 to 15 are hidden, and ejer6 gets the exercise icon tinted with colorRojo.
		ImageView ejer9 = findViewById(R.id.ejer9);
		ejer9.setVisibility(View.GONE);
		ImageView ejer10 = findViewById(R.id.ejer10);
		ejer10.setVisibility(View.GONE);
		ImageView ejer11 = findViewById(R.id.ejer11);
		ejer11.setVisibility(View.GONE);
		ImageView ejer12 = findViewById(R.id.ejer12);
		ejer12.setVisibility(View.GONE);
		ImageView ejer13 = findViewById(R.id.ejer13);
		ejer13.setVisibility(View.GONE);
		ImageView ejer14 = findViewById(R.id.ejer14);
		ejer14.setVisibility(View.GONE);
		ImageView ejer15 = findViewById(R.id.ejer15);
		ejer15.setVisibility(View.GONE);

		mBottomBanner = findViewById(R.id.av_bottom_banner);

		// When the monthly flag is true the banner is only hidden and no banner ad is requested;
		// otherwise setUpBottomBanner loads one.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}
		else {
			setUpBottomBanner();
		}

		TextView pausa = findViewById(R.id.textPausa);
		pausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// The step lasts 35 seconds; duration is also the divisor in the progress formula, so
		// changing it rescales the bar too.
		duration = Integer.parseInt("35");
		progressBar = findViewById(R.id.progressBar);
		// Rotating the bar 180 degrees makes it drain in the opposite direction as the progress
		// value falls.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);
        final long MillisinFuture = duration * 1000;
        // Ticks every 100 ms, so a pause takes effect at most one tick late, and timeRemaining
        // lags the true time by up to 100 ms.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(MillisinFuture,100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Pause and skip never cancel the timer directly; they only set flags, and this
				// branch cancels the timer on its next tick, leaving timeRemaining at the last
				// running value.
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Maps the remaining milliseconds onto 0 to 100: with duration 35 the divisor
					// is 350, so 35000 ms gives 100 and 17500 ms gives 50.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					this.cancel();
				}
			}

			@Override
			public void onFinish() {
				// Both the whistle and the spoken exercise name default to on when the preference
				// was never set.
				if (sharedPref.getBoolean("pito",true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz",true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				progressBar.setProgress(0);
				Intent intent = new Intent(P6.this, M6.class);
				P6.this.startActivity(intent);
				P6.this.overridePendingTransition(0, 0);
				// finishAffinity clears this task's activity stack, so back from M6 does not
				// return to this screen.
				P6.this.finishAffinity();
			}
		};
		countDownTimer.start();

		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the dialog also pauses, so the countdown stays frozen whether the user
				// exits or just dismisses it.
				new DialogCerrarRutina(P6.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView openShareDialog = findViewById(R.id.buttonShare);
		openShareDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sharing pauses the countdown and leaves it paused after the chooser closes.
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(intent, "Share with"));
			}
		});

		ImageView imageView12 = findViewById(R.id.continuar);
		imageView12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sharedPref.getBoolean("voz",true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Resuming cancels the previous timer and starts a fresh one from the saved
				// remaining time.
				long millisInFuture =  timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// This timer repeats the first one's tick and finish logic, so any change to the
				// countdown behaviour has to be made in both places.
				countDownTimer = new CountDownTimer(millisInFuture, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							this.cancel();
						}
					}

					@Override
					public void onFinish() {
						if (sharedPref.getBoolean("pito",true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz",true)) {
							String text = ejercicioName;
							ttsManager.initQueue(text);
						}
						progressBar.setProgress(0);
						Intent intent = new Intent(P6.this, M6.class);
						P6.this.startActivity(intent);
						P6.this.overridePendingTransition(0, 0);
						P6.this.finishAffinity();
					}
				};
				countDownTimer.start();
			}
		});

		ImageView pause = findViewById(R.id.pausa);
		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				if (sharedPref.getBoolean("voz",true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
			}
		});

		// Going back sets both flags so the timer cancels itself on its next tick instead of
		// firing onFinish, then opens M5 announcing ejercicio0Name.
		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz",true)) {
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}
				Intent intent = new Intent(P6.this, M5.class);
				P6.this.startActivity(intent);
				P6.this.overridePendingTransition(0, 0);
				// finish() closes only this screen, unlike onFinish, which clears the whole task.
				P6.this.finish();
			}
		});

		// Skipping ahead opens M6 at once, the same screen the countdown would reach, with the
		// same spoken name but no whistle.
		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz",true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				Intent intent = new Intent(P6.this, M6.class);
				P6.this.startActivity(intent);
				P6.this.overridePendingTransition(0, 0);
				P6.this.finish();
			}
		});

		mInterstitialAd = new InterstitialAd(getApplicationContext());

		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

		mInterstitialAd.isLoaded();

		// Each time an interstitial closes a new one is requested, so one is ready for the next
		// exit.
		mInterstitialAd.setAdListener(new AdListener(){

			@Override
			public void onAdClosed(){
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The GIF restarts on every return to view, even when the countdown stays paused.
		gifImageView.startAnimation();
		// resumeOnStart is set only by onStop when the timer was running, so a screen the user
		// paused stays paused after coming back.
		if (resumeOnStart) {
			resumeOnStart = false;
			// Clicking the continue view reuses its full resume path: voice cue, clearing the
			// flags and a new timer from timeRemaining.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
		// Only a running countdown is marked for resume; here the timer is cancelled directly
		// instead of waiting for the next tick to see the flag.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// Back never leaves the screen directly; it opens the same confirmation dialog as the
		// close button and pauses the countdown.
		new DialogCerrarRutina(P6.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void setUpBottomBanner() {
		// The request registers DEVICE_ID as a test device before loading the banner.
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
		// The null checks guard the banner calls on every path, including when it was hidden for a
		// subscriber and never loaded.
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
	 * Shared by onCreate and the close listener so a fresh interstitial is always requested after
	 * the previous one.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(DEVICE_ID)
			.build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Builds and shows a cancelable exit dialog as a side effect of construction; callers create
	 * it with new and keep no reference.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttonCerrar 		= (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button salir 				= (Button) dialog.findViewById(R.id.buttonSalir);
			Button continuar 			= (Button) dialog.findViewById(R.id.buttonContinuar);

			// Both the close icon and the continue button only dismiss the dialog, so isPaused
			// stays true and the countdown resumes only through the continue control on the main
			// screen.
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The task is cleared and C5N1E8 started before the interstitial is shown; the
					// ad is shown only when the monthly flag is false.
					P6.this.finishAffinity();
					startActivity(new Intent(getApplicationContext(), C5N1E8.class));
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
							}
						}
					}
					else {
						mInterstitialAd.show();
					}
					// Setting isCanceled stops the timer on its next tick, so onFinish cannot open
					// M6 after the user has left.
					isCanceled = true;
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
}
