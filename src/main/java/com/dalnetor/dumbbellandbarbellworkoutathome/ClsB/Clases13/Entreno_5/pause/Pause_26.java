/*
 * Runs a ten-second rest countdown before the next exercise of a giant-set routine. The screen
 * shows that exercise's title, GIF and a shrinking progress bar, then opens the next exercise
 * screen. A helper timer ticks every 100 ms and cancels itself once the shared isPaused or
 * isCanceled flag is set, so pause, dialog and navigation handlers only flip those flags. Resuming
 * builds a fresh timer from the last saved timeRemaining. onStop and onStart use resumeOnStart to
 * freeze and restart the countdown while the activity is hidden, and two default preferences
 * switch the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_26 extends AppCompatActivity {

	private ProgressBar progressBar;
	private TextView textView;
	private GifImageView gifImageView;
	private int duration;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	/**
	 * Set by every pause path and read by each tick, which cancels its own timer when it sees it;
	 * only the continue handler clears it.
	 */
	private boolean isPaused = false;
	/**
	 * Set when the user leaves for another screen, so the timer stops and onStop does not arrange
	 * an automatic resume.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as seen by the last active tick; a rebuilt timer starts from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * True only when onStop froze a running countdown, telling onStart to resume it.
	 */
	private boolean resumeOnStart = false;
	private AdView mBottomBanner;
	public static final String PREF_FILE = "MyPrfDB";
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicio0Name;

	/**
	 * Subscription flags live in their own private preference file, separate from the default
	 * preferences that hold the sound and voice switches.
	 */
	private SharedPreferences getPreferenceObject(){
		return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject(){
		SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	public boolean getSubscribeItemValueFromPref(String itemName){
		return getPreferenceObject().getBoolean(itemName, false);
	}
	/**
	 * commit writes synchronously before returning; its success result is not checked.
	 */
	public void saveSubscribeItemValueToPref(String itemName, boolean value){
		getPreferenceEditObject().putBoolean(itemName, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_giantset);
		ejercicio0Name = getResources().getString(R.string.man_m8_16);
		ejercicioName = getResources().getString(R.string.man_m8_8);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m8_8);
		ejercicioGif = "man_m8_8.gif";
		ejercicioVideo = "kGWLLbB3Wy0";

		
		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		
		// The whole GIF asset is read into memory. On IOException the view stays empty and the
		// countdown still runs.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {

		}
		ImageView ejer = (ImageView)findViewById(R.id.ejer26); // ejercicio actual
		ejer.setImageResource(R.drawable.ic_ejercicios);
		ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView fondo = (ImageView)findViewById(R.id.image); 
		fondo.setImageResource(R.drawable.clases_b_05);
		
		// Final copies let the click listener below capture the exercise data.
		final String titulo2 = ejercicioName;
		final String desc2 = ejercicioDesc;
		final String gif2 = ejercicioGif;
		final String video2 = ejercicioVideo;
		LinearLayout info = (LinearLayout) findViewById(R.id.info); 
		info.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				gifImageView.stopAnimation();
				isPaused  = true;
				Intent Clase = new Intent(Pause_26.this, DetailActCls.class);
				Clase.putExtra("titulo", titulo2);
				Clase.putExtra("desc", desc2);
				Clase.putExtra("gif", gif2);
				Clase.putExtra("video", video2);
				startActivity(Clase);
			}
		});
		// BANNER ANUNCIO
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides the outcome. When it is false the ad loads whatever the
		// other two flags hold, and when it is true the banner is hidden.
		if( getSubscribeItemValueFromPref(SubsActivity.monthlyId) ){
			mBottomBanner.setVisibility(View.GONE);
			if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ){
				mBottomBanner.setVisibility(View.GONE);
				if( getSubscribeItemValueFromPref(SubsActivity.yearlyId) ){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}else{
			setUpBottomBanner();
		}

		TextView textPausa = (TextView) findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		// Inicializa las SharedPreferences
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Duración
		String sttrTime = "10"; 
		// The duration is fixed at 10 seconds, so milis below is 10000.
		duration = Integer.parseInt(sttrTime);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating the bar 180 degrees mirrors it, so the remaining time drains toward the
		// opposite end.
		progressBar.setRotation(180);

		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(Pause_26.this);

		long milis = duration * 1000;

		final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused  = true;
				new DialogInfoGiantSet(Pause_26.this);
			}
		});

		// Pausing never calls cancel directly. The next tick, at most 100 ms later, sees the flag
		// and cancels, and timeRemaining keeps the last active value.
		countDownTimer = new CountDownTimer(milis, 100) {
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Integer division truncates, so 9950 ms left shows "9".
					textView.setText(String.valueOf(millisUntilFinished / 1000));

					// With duration 10 the divisor is 100, so 4500 ms left gives 45, the
					// percentage of the full ten seconds still remaining.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);

					timeRemaining = millisUntilFinished;
				}else{
					cancel();
				}
			}
			// The whistle and the spoken name of the coming exercise each default to on.
			// finishAffinity also closes the activities below this one in the task, so Back cannot
			// return to the rest screen.
			public void onFinish() {
				if(sharedPref.getBoolean("pito",true))
					SoundPool.playWhistle(getApplicationContext());
				if(sharedPref.getBoolean("voz",true)) {
					String msg = ejercicioName;
					ttsManager.initQueue(msg);
				}
				progressBar.setProgress(0);
				Intent MainActivity = new Intent(Pause_26.this,MainActivity26.class);
				startActivity(MainActivity);
				overridePendingTransition (0,0);
				finishAffinity();
			}
		}.start();

		final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown first and the flag set after. Closing the dialog with its
				// close or continue button leaves the countdown paused until the continue icon is
				// pressed.
				new DialogCerrarRutina(Pause_26.this);
				gifImageView.stopAnimation();
				isPaused  = true;
			}
		});

		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused  = true;
				// Shares a fixed plain-text message through the system chooser and pauses the
				// countdown first.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent,"Share with"));
			}
		});

		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Speaks the resume cue only when the voice preference is on.
				if(sharedPref.getBoolean("voz",true)) {
					String msg = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(msg);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// The old timer is cancelled before it is replaced, so two timers never update the
				// same views.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Repeats the first timer's tick and finish logic with the saved remaining time; a
				// change to either copy must be made in both.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));

							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);

							timeRemaining = millisUntilFinished;
						}else{
							cancel();
						}
					}
					public void onFinish() {

						if(sharedPref.getBoolean("pito",true))
							SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
							String msg = ejercicioName;
							ttsManager.initQueue(msg);
						}
						progressBar.setProgress(0);
						Intent MainActivity = new Intent(Pause_26.this,MainActivity26.class);
						startActivity(MainActivity);
						overridePendingTransition (0,0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only stops the GIF and sets the flag; the running timer cancels itself on its
				// next tick.
				gifImageView.stopAnimation();
				isPaused  = true;
				if(sharedPref.getBoolean("voz",true)) {
					String msg = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(msg);
				}
			}
		});
		ImageView atras = (ImageView) findViewById(R.id.left);
		atras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isCanceled keeps onStop from scheduling a resume. This goes back to the previous
				// exercise screen and announces ejercicio0Name, and uses finish rather than
				// finishAffinity.
				isPaused  = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz",true)) {
					String msg = ejercicio0Name;
					ttsManager.initQueue(msg);
				}
				Intent MainActivity = new Intent(Pause_26.this,MainActivity25.class);
				startActivity(MainActivity);
				overridePendingTransition (0,0);
				finish();
			}

		});
		ImageView adelante = (ImageView) findViewById(R.id.right);
		adelante.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skips the rest period and opens the next exercise at once, announcing its name
				// when voice is on.
				isPaused  = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz",true)) {
					String msg = ejercicioName;
					ttsManager.initQueue(msg);
				}
				Intent MainActivity = new Intent(Pause_26.this,MainActivity26.class);
				startActivity(MainActivity);
				overridePendingTransition (0,0);
				finish();
			}

		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs right after onCreate, when resumeOnStart is still false, so only the
		// GIF restarts.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the continue handler to rebuild the timer from timeRemaining, which also
			// speaks the resume cue when voice is on.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is frozen and flagged for resume; one the user paused stays
		// paused after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back opens the exit dialog instead of leaving, and pauses the countdown.
		new DialogCerrarRutina(Pause_26.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void setUpBottomBanner() {
		// Builds the ad request with the DEVICE_ID constant added as a test device.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
		// Forwards the lifecycle to the banner so it resumes, pauses and is destroyed together
		// with the activity.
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
	 * Constructing an instance builds and shows the exit dialog; no reference is kept.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back or a tap outside also dismisses the dialog, and as with the close and continue
			// buttons the countdown stays paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView mCancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button Exit = (Button) dialog.findViewById(R.id.buttonSalir);
			Button Resume = (Button) dialog.findViewById(R.id.buttonContinuar);
			mCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			Exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isCanceled is set before finishing, so no pending tick or onStop restarts
					// the countdown; the routine's overview screen opens afterwards.
					isCanceled = true;
					finish();
					startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno5.class));
				}
			});
			Resume.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
