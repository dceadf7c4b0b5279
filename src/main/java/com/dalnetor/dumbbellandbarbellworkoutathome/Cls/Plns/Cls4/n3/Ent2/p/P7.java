/*
 * Runs a 40-second timed step of a workout. It shows the exercise title and an animated GIF loaded
 * from assets, plus a rotated progress bar and a seconds counter, then whistles, speaks the
 * exercise name and jumps to M7 when the countdown ends. Pausing only sets isPaused; the running
 * timer sees the flag on its next tick and cancels itself, and continuing starts a fresh timer
 * from timeRemaining. onStop and onStart use resumeOnStart to freeze and resume a running
 * countdown across backgrounding. A bottom ad banner loads unless a subscription flag stored in
 * PREF_FILE is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.C4N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.DialogInfoClases4Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
	/**
	 * PREF_FILE names the preference file that holds the subscription flags, and DEVICE_ID is
	 * passed as the test device when the banner request is built.
	 */
	public static final String PREF_FILE= "MyPrfDB",DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";
	private AdView mBottomBanner;
	private GifImageView gifImageView;
	private SharedPreferences getPreferenceObject() {
		// Mode 0 is Context.MODE_PRIVATE.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
	}

	public boolean getSubscribeItemValueFromPref(String ITEM_NAME) {
		// A key that was never written reads as false, so the banner shows by default.
		return getPreferenceObject().getBoolean(ITEM_NAME, false);
	}

	public void saveSubscribeItemValueToPref(String ITEM_NAME, boolean flag) {
		// commit() writes synchronously and blocks until the flag is stored.
		getPreferenceEditObject().putBoolean(ITEM_NAME, flag).commit();

	}
	String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	private int duration;
	private ProgressBar progressBar;
	private TextView textView;
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Last countdown value seen while running, in milliseconds; continuing restarts from this
	 * value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it freezes a live countdown, so that onStart resumes it once.
	 */
	private boolean resumeOnStart = false;
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);
		ImageView dialogInfoClases = findViewById(R.id.buttonInfoClases);
		dialogInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Every control that leaves or covers this screen stops the GIF and sets isPaused,
				// so the running timer cancels itself on its next tick.
				gifImageView.stopAnimation();
				isPaused=true;
				new DialogInfoClases4Nivel3Entreno2(P7.this);
			}
		});
		ejercicio0Name=getResources().getString(R.string.z73);
		ejercicioName=getResources().getString(R.string.z102);
		ejercicioDesc=getResources().getString(R.string.Desc_z102);
		ejercicioGif="z102.gif";
		ejercicioVideo="qWGC6RQJqGk";
		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
		gifImageView = findViewById(R.id.gifImageView);
		// If the asset can't be opened or read, the exception is ignored and the view stays
		// without animation, while the countdown still runs.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {

		}
		ImageView iC7 = findViewById(R.id.ejer7);
		iC7.setImageResource(R.drawable.ic_ejercicios);
		// SRC_IN paints the icon's shape in the red colour, highlighting indicator ejer7 for this
		// step.
		iC7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		ImageView image7 = findViewById(R.id.image);
		image7.setImageResource(R.drawable.clases_04);
		ImageView iC11 = findViewById(R.id.ejer11);
		// Indicators ejer11 to ejer15 are hidden for this step.
		iC11.setVisibility(View.GONE);
		ImageView iC12 = findViewById(R.id.ejer12);
		iC12.setVisibility(View.GONE);
		ImageView iC13 = findViewById(R.id.ejer13);
		iC13.setVisibility(View.GONE);
		ImageView iC14 = findViewById(R.id.ejer14);
		iC14.setVisibility(View.GONE);
		ImageView iC15 = findViewById(R.id.ejer15);
		iC15.setVisibility(View.GONE);
		// Final copies of the fields are captured by the listener below.
		final String titulo2=ejercicioName,desc2=ejercicioDesc,gif2=ejercicioGif,video2=ejercicioVideo;
		LinearLayout infoEj = findViewById(R.id.info);
		infoEj.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused=true;
				Intent intent = new Intent(P7.this, DetailActCls.class);
				intent.putExtra("titulo", titulo2);
				intent.putExtra("desc", desc2);
				intent.putExtra("gif", gif2);
				intent.putExtra("video", video2);
				startActivity(intent);
			}
		});
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
		boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
		boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
		// Any active subscription hides the banner
		if (monthly || biyearly || yearly) {
			mBottomBanner.setVisibility(View.GONE);
		} else {
			setUpBottomBanner();
		}
		TextView textoRelax = findViewById(R.id.textPausa);
		textoRelax.setText(R.string.preparate);
		// The default preferences hold the "pito" (whistle) and "voz" (voice) toggles, and both
		// are read with a default of true.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Parses to 40 seconds, so totalTime is 40000 ms with a tick every 100 ms.
		duration = Integer.parseInt("40");
		progressBar =  findViewById(R.id.progressBar);
		// Turning the bar 180 degrees makes it drain from the opposite end.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);
		long totalTime = duration * 1000;
		countDownTimer = new CountDownTimer(totalTime, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Seconds are truncated, so 39999 ms shows 39.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// The divisor is duration*10 = 400, so 40000 ms gives 100, 20000 ms gives 50
					// and 400 ms gives 1, which tracks the percentage left.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					// Pausing never cancels the timer directly; the first tick after isPaused or
					// isCanceled is set lands here, and timeRemaining keeps its last running
					// value.
					cancel();
				}
			}
			@Override
			public void onFinish() {
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String mensaje = ejercicioName;
					ttsManager.initQueue(mensaje);
				}
				progressBar.setProgress(0);
				Intent siguiente = new Intent(P7.this, M7.class);
				startActivity(siguiente);
				overridePendingTransition(0, 0);
				// finishAffinity() also closes the activities below this one in the task, so back
				// from M7 doesn't return here.
				finishAffinity();
			}
		}.start();
		ImageView dialogCerrar = findViewById(R.id.buttonClose);
		dialogCerrar.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// The close dialog opens and the countdown freezes; neither dialog button restarts
				// it, so only the continue control resumes.
				new DialogCerrarRutina(P7.this);
				gifImageView.stopAnimation();
				isPaused=true;
			}
		});
		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused=true;
			    // Pauses, then offers the store link as plain text through a chooser.
			    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			String sAux ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
			intent.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
			startActivity(Intent.createChooser(intent, "Share with"));
			}
		});
		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (sharedPref.getBoolean("voz", true)) {
					String mensaje = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(mensaje);
				}
				gifImageView.startAnimation();
				isPaused=false;
				isCanceled=false;
				// Cancelling the old timer first keeps two timers from running at once and both
				// writing timeRemaining.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// This timer matches the first one but starts from timeRemaining, so its progress
				// keeps the 400 ms-per-percent scale; for example, resuming at 12000 ms shows 30.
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
							String mensaje = ejercicioName;
							ttsManager.initQueue(mensaje);
						}
						progressBar.setProgress(0);
						Intent siguiente = new Intent(P7.this, M7.class);
						startActivity(siguiente);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});
		ImageView pausarTimer = findViewById(R.id.pausa);
		pausarTimer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused=true;
				// The timer itself stops on its next tick once isPaused is true.
				if (sharedPref.getBoolean("voz", true)) {
					String mensaje = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(mensaje);
				}
			}
		});
		ImageView anterior = findViewById(R.id.left);
		anterior.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused=true;
				// isCanceled is also set, so any tick that arrives after navigation cancels the
				// timer instead of updating views.
				isCanceled=true;
				if (sharedPref.getBoolean("voz", true)) {
					// The previous exercise's name is spoken as the screen switches to M6.
					String mensaje = ejercicio0Name;
					ttsManager.initQueue(mensaje);
				}
				Intent siguiente = new Intent(P7.this, M6.class);
				startActivity(siguiente);
				overridePendingTransition(0, 0);
				// finish() closes only this activity, unlike the finishAffinity() used when the
				// countdown ends.
				finish();
			}
		});
		ImageView siguiente = findViewById(R.id.right);
		siguiente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused=true;
				isCanceled=true;
				if (sharedPref.getBoolean("voz", true)) {
					String mensaje = ejercicioName;
					ttsManager.initQueue(mensaje);
				}
				Intent siguiente = new Intent(P7.this, M7.class);
				startActivity(siguiente);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}
    @Override protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Clicking continue restarts the GIF and the timer from timeRemaining, and speaks the
			// continue phrase if voice is on.
			findViewById(R.id.continuar).performClick();
		}
	}
	@Override protected void onStop() {
		super.onStop();
		// Only a countdown that was still running gets marked for auto-resume; one the user paused
		// stays paused on return.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}
	@Override
	public void onBackPressed() {
		// Back doesn't leave the screen; it opens the close dialog and freezes the countdown.
		new DialogCerrarRutina(P7.this);
		gifImageView.stopAnimation();
		isPaused=true;
	}
	private class DialogCerrarRutina{
		/**
		 * The whole dialog is built and shown inside the constructor, so creating the object is
		 * enough to display it.
		 */
		private DialogCerrarRutina(Context context){
			final Dialog dialog=new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// isCanceled is set first so the stale timer cancels itself instead of firing
					// onFinish and opening M7.
					isCanceled=true;
					finish();
					startActivity(new Intent(getApplicationContext(), C4N3E2.class));
				}
			});
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
	}}
	private void setUpBottomBanner() {
		// The request marks DEVICE_ID as a test device; the listener callbacks below are empty.
		final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override public void onAdLoaded() {
			}
			@Override public void onAdClosed() {

			}
		});

	}
	@Override
	public void onResume() {
		super.onResume();
        // These overrides pass the activity's pause, resume and destroy steps on to the banner;
        // the null checks cover a banner view the layout doesn't provide.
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
