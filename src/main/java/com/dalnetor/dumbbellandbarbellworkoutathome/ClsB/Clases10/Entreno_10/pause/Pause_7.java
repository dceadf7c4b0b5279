/*
 * Runs a 60-second rest countdown before an exercise. It shows that exercise's title and looping
 * GIF, then opens MainActivity7 when the time runs out. Every timer tick reads the shared flags
 * isPaused and isCanceled, and setting either one makes the next tick cancel the timer.
 * timeRemaining keeps the last ticked value so the continue button can build a fresh timer from
 * there. The left and right arrows set both flags and leave for the previous or next screen.
 * onStop and onStart stop and resume a countdown that was running, and the ad banner is requested
 * only when the monthly subscription flag is unset.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class Pause_7 extends AppCompatActivity {
	/**
	 * Subscription flags live in the private file PREF_FILE, apart from the default preferences
	 * that hold the whistle and voice switches. A missing flag reads as false, and saving uses
	 * commit, so the write completes before the method returns.
	 */
	private SharedPreferences.Editor getPreferenceEditObject(){ SharedPreferences pref= getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE); SharedPreferences.Editor editor = pref.edit(); return editor; }
	private SharedPreferences getPreferenceObject(){ SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE); return pref; }
	public static final String PREF_FILE= "MyPrfDB";
	public boolean getSubscribeItemValueFromPref(String itemName){ SharedPreferences pref= getPreferenceObject(); return pref.getBoolean(itemName,false); }
	public void saveSubscribeItemValueToPref(String itemName, boolean itemValue){ SharedPreferences.Editor editor= getPreferenceEditObject(); editor.putBoolean(itemName,itemValue); editor.commit(); };
	private AdView mBottomBanner;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	private TTSManager ttsManager = null;
	private ProgressBar progressBar;

	private TextView textView;
	private SharedPreferences sharedPref;
	private int duration;

	/**
	 * Set by pause, info, share, close, back, the arrows and onStop; any tick that sees it true
	 * cancels the running timer, and only the continue button clears it.
	 */
	private boolean isPaused = false;

	/**
	 * Set when leaving through an arrow or the exit button; like isPaused it makes the next tick
	 * cancel the timer, and it also keeps onStop from scheduling a resume.
	 */
	private boolean isCanceled = false;

	/**
	 * Milliseconds left as of the last tick that ran; continue restarts from this value, and it
	 * stays 0 until a tick stores one.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was actually running, so onStart resumes it once and
	 * never restarts a countdown the user had paused.
	 */
	private boolean resumeOnStart = false;

	private GifImageView gifImageView;

	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		// ejercicio0Name is spoken when going back to the previous screen; ejercicioName is the
		// upcoming exercise, used for the title, the voice cue and the detail screen.
		ejercicio0Name   = getResources().getString(R.string.barra_m2_12);
		ejercicioName = getResources().getString(R.string.man_m2_3);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m2_3);
		ejercicioGif = "man_m2_3.gif";
		ejercicioVideo = "IlJeJOsm86A";

		final TextView tv = (TextView)findViewById(R.id.titulo);
		tv.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		InputStream inputStream = null;

		// The whole GIF asset is read into memory for the view; a read failure is ignored, leaving
		// no animation while the countdown still runs.
		try {
			inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}

		ImageView imageView = (ImageView) findViewById(R.id.ejer7);
		imageView.setImageResource(R.drawable.ic_ejercicios);
		imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		final ImageView imageViewW = (ImageView) findViewById(R.id.image);
		imageViewW.setImageResource(R.drawable.clases_b_09);

		final String title = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		final LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.info);
		// isPaused is already true when this activity stops for the detail screen, so onStop
		// schedules no resume and the countdown waits for the continue button afterwards.
		linearLayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;
				Intent i = new Intent(Pause_7.this,DetailActCls.class);
				i.putExtra("titulo",title);
				i.putExtra("desc",desc);
				i.putExtra("gif",gif);
				i.putExtra("video",video);
				startActivity(i);
			}
		});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides the banner: when true the banner is hidden, and the nested
		// biyearly and yearly checks can only hide it again; when false an ad is requested and the
		// other flags are not read.
		boolean mSubsStatusMonth = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
		if(mSubsStatusMonth){
			mBottomBanner.setVisibility(View.GONE);
			boolean mSubsStatusMonthBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
			if(mSubsStatusMonthBiyearly){
				mBottomBanner.setVisibility(View.GONE);
				boolean mSubsStatusYear = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
				if(mSubsStatusYear){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		} else {
			setUpBottomBanner();
		}

		TextView textPause = findViewById(R.id.textPausa);
		textPause.setText(R.string.preparate);

		// Obtain the shared Preferences object
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Countdown length in seconds
		String seconds = "60";
		// Sets both the timer length (60 * 1000 = 60000 ms) and the progress scale used in onTick.
		duration = Integer.parseInt(seconds);

		// Get progressBar from layout
		progressBar = (ProgressBar)findViewById(R.id.progressBar);

		// Flips the bar so it drains from the opposite side as the progress value falls.
		progressBar.setRotation(180);

		// Get text view from layout
		textView = (TextView)findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		final long total = duration*1000;

			ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClase9Entreno6 dialogInfoClase7Entreno6 = new DialogInfoClase9Entreno6(Pause_7.this);
			}
		});

		// Start timer with countdown interval of 0.1 seconds
		countDownTimer = new CountDownTimer(total, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {

					// Update the progressBar
					textView.setText((millisUntilFinished/1000 + ""));
					// Maps remaining time to 0..100 via millisUntilFinished / (60 * 10): 60000 ms
					// gives 100, 30000 gives 50, and anything under 600 ms gives 0.
					int progress = (int) (millisUntilFinished/(duration*10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					// The click handlers only set flags, so the timer is actually stopped here at
					// its next tick, and timeRemaining keeps the value from the tick before.
					cancel();
				}
			}

			@Override
			public void onFinish() {
				// Play alarm sound when timer is finished
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					ttsManager.initQueue(ejercicioName);
				}
				progressBar.setProgress(0); // set progress as 0 when timer is finished

				Intent intent = new Intent(Pause_7.this, MainActivity7.class);

				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity also closes the activities beneath this one that share its
				// affinity, whereas the arrow buttons call finish and close only this screen.
				finishAffinity();
			}
		}.start();

		final ImageView imageViewCerrar = (ImageView) findViewById(R.id.buttonClose);
		imageViewCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Constructing the dialog shows it immediately; the countdown is paused while it
				// is open.
				DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});
			ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;

				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
		});
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sharedPref.getBoolean("voz", true)) {
					String ejercicioName = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(ejercicioName);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// If no tick has stored a value yet, this is 0 and the new timer has zero length.
				long total = timeRemaining;

				// The previous timer is canceled before a new one is built, so only one timer
				// updates progressBar, textView and timeRemaining.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(total, 100) {

					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {

							// Update the progressBar
							textView.setText((millisUntilFinished/1000 + ""));
							int progress = (int) (millisUntilFinished/(duration*10));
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
							// The local name declared in the voice branch above is out of scope
							// here, so this speaks the exercise title field, as the first timer
							// does.
							ttsManager.initQueue(ejercicioName);
						}
						progressBar.setProgress(0); // set progress as 0 when timer is finished

						Intent intent = new Intent(Pause_7.this, MainActivity7.class);

						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});
		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				// The pause prompt is a separate string resource; this local only shadows the
				// field inside this block.
				if (sharedPref.getBoolean("voz", true)) {
					String ejercicioName = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(ejercicioName);
				}
			}
		});

		ImageView imageViewLeft = (ImageView) findViewById(R.id.left);

			imageViewLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Both flags make the next tick cancel this timer, and isCanceled keeps onStop
					// from scheduling a resume as the screen goes away.
					isPaused = true;
					isCanceled = true;

					if (sharedPref.getBoolean("voz", true)) {
								ttsManager.initQueue(ejercicio0Name);
					}

					// Goes back to the previous screen and announces ejercicio0Name rather than
					// the upcoming exercise.
					Intent intent = new Intent(Pause_7.this, MainActivity6.class);

					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				}
			});

			ImageView imageViewRight = (ImageView) findViewById(R.id.right);

			imageViewRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					isPaused = true;
					isCanceled = true;

					if (sharedPref.getBoolean("voz", true)) {
						ttsManager.initQueue(ejercicioName);
					}

					// Skips the rest of the countdown and opens the same screen the timer opens
					// when it finishes.
					Intent intent = new Intent(Pause_7.this, MainActivity7.class);

					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				}
			});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the GIF restarts even when the countdown itself stays paused.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Resumes by clicking the continue button, which also speaks its prompt when voice is
			// on and rebuilds the timer from timeRemaining.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A countdown that was already paused or canceled is left alone, so only a running one is
		// stopped here and marked for onStart.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back opens the close-routine dialog and pauses the countdown instead of leaving the
		// screen.
		DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Building one shows a borderless close-routine dialog at once, so callers only construct it.
	 * The close and continue buttons just dismiss it and leave isPaused set, so the countdown
	 * stays stopped until continue is pressed. The exit button sets isCanceled and returns to
	 * Clase10ActivityEntreno10.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonHecho = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonHecho.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isCanceled = true;
					finish();
					startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno10.class));
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}
	private void setUpBottomBanner() {


		// DEVICE_ID is registered as a test device on the request; the listener callbacks below do
		// nothing.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);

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

		// The banner's resume, pause and destroy follow this activity's lifecycle, and the null
		// checks cover a layout with no banner view.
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
	public void onDestroy()
	{
		super.onDestroy();

		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
