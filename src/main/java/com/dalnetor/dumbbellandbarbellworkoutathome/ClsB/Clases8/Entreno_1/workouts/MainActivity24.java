/*
 * Runs one timed exercise screen of a workout. It plays an animated GIF from assets and counts
 * down a fixed 35-second duration, updating a seconds label and a reversed progress bar. When the
 * default preferences allow, it speaks cues through text-to-speech and plays a whistle. Pause,
 * info, share, close and back all set isPaused, which the running timer notices on its next tick
 * and uses to cancel itself, leaving timeRemaining as the resume point; the continue button then
 * starts a fresh timer from that value. Subscription flags, kept in a separate preference file,
 * decide whether the bottom banner and the exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {
	/**
	 * Private preference file that holds the subscription flags; the voice and whistle switches
	 * live in the default preferences instead.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	/**
	 * Exercise data, set once in onCreate and forwarded to the detail screen by the info button.
	 */
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
	
	private ProgressBar progressBar;
	/**
	 * Length of the exercise in seconds; both the millisecond total and the progress scaling are
	 * derived from it.
	 */
	private int duration;
	/**
	 * Default preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches, both of
	 * which count as on when unset.
	 */
	private SharedPreferences sharedPref;

	private TTSManager ttsManager = null;
	private TextView textView;
	/**
	 * Checked on every tick together with isCanceled; if either is true, the running timer cancels
	 * itself at its next tick rather than at once.
	 */
	private boolean isPaused =false ;
	private boolean isCanceled = false;

	private GifImageView gifImageView;
	
	private AdView mBottomBanner;
	
	private InterstitialAd mInterstitialAd;
	
	/**
	 * Milliseconds left at the last unpaused tick, and the value the continue button restarts
	 * from; it stays 0 until the first tick runs.
	 */
	private long timeRemaining=0 ;
	/**
	 * Always refers to the most recently started timer, so that continue and onDestroy can cancel
	 * it.
	 */
	private CountDownTimer countDownTimer;
	

	private SharedPreferences getPreferenceObject() {
		// Mode 0 is Context.MODE_PRIVATE.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	} 
	
	public boolean getSubscribeItemValueFromPref(String item) {
		// A missing key reads as false, so a flag that was never saved counts as not subscribed.
		return getPreferenceObject().getBoolean(item, false);
	}
	
	public void saveSubscribeItemValueToPref(String item, boolean value) {
		// commit() writes synchronously, and its boolean result is discarded.
		getPreferenceEditObject().putBoolean(item, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_superset);

		ejercicioName           = getResources().getString(R.string.man_m1_20);
		ejercicioDesc           = getResources().getString(R.string.Desc_man_m1_20);
		ejercicioGif            = "man_m1_20.gif";
		ejercicioVideo          = "P_jkzJaUPWI";

		TextView tituloCab = (TextView) findViewById(R.id.titulo);
		tituloCab.setText(ejercicioName);
		
				
		ImageView imgHombre = (ImageView) findViewById(R.id.image);
		imgHombre.setImageResource(R.drawable.clases_b_08);
		
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		InputStream inputStream = null;
		try {
			// Reads the whole GIF into memory; on IOException the view simply stays without an
			// image and the screen carries on.
			inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {}
		
		// Final copies so the anonymous click listener can capture them.
		final String title = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		
		LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
		buttonInfo
		.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {

				gifImageView.stopAnimation();
				sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
				// The timer stops at its next tick; when the user returns from the detail screen,
				// onStart restarts the GIF, but the countdown waits for the continue button.
				isPaused = true;


				Intent intent24 = new Intent(MainActivity24.this, DetailActCls.class);
				intent24.putExtra("titulo", title);
				intent24.putExtra("desc", desc);
				intent24.putExtra("gif", gif);
				intent24.putExtra("video", video);
				startActivity(intent24);

			}
		});

		ImageView exercise = (ImageView) findViewById(R.id.ejer24);
		exercise.setImageResource(R.drawable.ic_tool_8);
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
	
		String durationTag = "35";
		
		// 35 seconds, giving 35000 ms for the first timer.
		duration = Integer.parseInt(durationTag);

		ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases
		.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {


				gifImageView.stopAnimation();
				isPaused = true;

				new DialogInfoSuperSet(MainActivity24.this);
			}
		});
		
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);	
		// Any one of the three subscription flags hides the banner; an ad is loaded only when all
		// three are false.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);	
		} else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
			mBottomBanner.setVisibility(View.GONE);	
		} else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
			mBottomBanner.setVisibility(View.GONE);	
		} else {

			setUpBottomBanner();
		}
		
		ImageView buttonClick = (ImageView) findViewById(R.id.continuar);
		buttonClick
		.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Resumes from the last ticked remaining time, not the full duration. The earlier
				// timer is cancelled first, so only one countdown runs.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Ticks every 100 ms, so a pause takes effect within that interval.
				countDownTimer = new CountDownTimer(timeRemaining,100) {
					public void onTick(long millisUntilFinished) {

						if (!isPaused && !isCanceled) {
							// Integer division truncates, so 34999 ms shows as 34.
							textView.setText(String.valueOf(millisUntilFinished / 1000));

							// percent of the full duration still left
							int progress = (int) (millisUntilFinished / (duration *10));
							progressBar.setProgress(progress);

							// Recorded only on unpaused ticks, so the value from the last running
							// tick survives a pause.
							timeRemaining=millisUntilFinished;
						} else {
							// Stops this timer from inside its own tick; onFinish is not reached
							// through this path.
							cancel();
						}
					}

					public void onFinish() {

						onCountdownFinish();

					}
				};
				countDownTimer.start();
				
				// The resume cue is spoken only when "voz" is true or unset.
				if(sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}  
			}
		});
		
		ImageView buttonClick2 = (ImageView) findViewById(R.id.pausa);
		buttonClick2
		.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {

				gifImageView.stopAnimation();


				if(sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}  
				
				// The timer does not stop at this point; its next tick sees the flag and cancels
				// itself.
				isPaused = true;
			}
		});
		
		ImageView buttonClick4 = (ImageView) findViewById(R.id.left);
		buttonClick4
		.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {


				// Both flags are set so the current timer cancels on its next tick, then Pause_24
				// opens with no transition animation and this screen finishes.
				isPaused = true;
				isCanceled = true;
				
				if(sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.pausa);
					// The exercise name is appended straight after the pause text before it is
					// spoken.
					text += ejercicioName;
					ttsManager.initQueue(text);
				}  
				
				Intent intent25 = new Intent(MainActivity24.this, Pause_24.class);
				startActivity(intent25);
				overridePendingTransition(0,0);
				finish();
				
			}
		});
		
		ImageView buttonClick5 = (ImageView) findViewById(R.id.right);
		// This screen offers no next-exercise button.
		buttonClick5.setVisibility(View.GONE);

		ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
		buttonCerrar
		.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) 
			{
				// The dialog shows itself from its constructor; if the user chooses to stay, the
				// timer remains paused until continue is pressed.
				new DialogCerrarRutina(MainActivity24.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});
		
		ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
		shareButton.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {


				gifImageView.stopAnimation();
				isPaused = true;
				
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.trainingapp");
			
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		 // progressBar, textView and ttsManager are assigned after the listeners are registered
		 // but before onCreate returns, so no click or tick can reach them while they are unset.
		 progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		// rotate the bar so it runs in reverse
		progressBar.setRotation(180);
		
	    textView = (TextView) findViewById(R.id.timer);
	    ttsManager = new TTSManager();
	    ttsManager.init(this);

		int durationInMillis = duration*1000;
		// First countdown over the full duration, using the same tick logic as the continue
		// button's timer.
		countDownTimer = new CountDownTimer(durationInMillis, 100) {
			public void onTick(long millisUntilFinished) {

				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));

					// The divisor is 35 × 10 = 350, so 35000 ms left gives 100, 17500 ms gives 50
					// and 349 ms gives 0.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);

					timeRemaining=millisUntilFinished;
				} else {
					cancel();
				}
			}
		 	
			public void onFinish() {

				onCountdownFinish();

			} 
		};
		countDownTimer.start();

		// The interstitial is created once here and first loaded at the end of onCreate; its close
		// callback loads the next one, so a later exit has a fresh ad.
		mInterstitialAd = new InterstitialAd(getApplicationContext());	
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));			
		mInterstitialAd.isLoaded();		
		// Set an AdListener.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		
		requestNewInterstitial();	
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Restarts the animation whenever the screen becomes visible, even when the timer is
		// paused.
		gifImageView.startAnimation();	
	}
    
	@Override
	protected void onStop() {
		super.onStop();
		
		gifImageView.stopAnimation();	
	}

	@Override
	public void onBackPressed() {
		// The back key opens the same exit dialog as the close button instead of leaving directly.
		new DialogCerrarRutina(MainActivity24.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}
	
	private void onCountdownFinish() {

		// Empties the bar and shows the end text, then plays the whistle and speaks the end cue if
		// their switches are on; the screen stays open afterwards.
		progressBar.setProgress(0);
		textView.setText(R.string.end);

		
		gifImageView.stopAnimation();
		
		if(sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		
		if(sharedPref.getBoolean("voz", true)) {
			String text = getResources().getString(R.string.end);
			ttsManager.initQueue(text);
		}  
		
	}
	
	private void requestNewInterstitial() {
		
		// Every request registers DEVICE_ID as a test device.
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(DEVICE_ID)
		.build();
		
		mInterstitialAd.loadAd(adRequest);
	}
	
	private void setUpBottomBanner() {
		
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(DEVICE_ID)
		.build();
		
		mBottomBanner.loadAd(adRequest);
		
		// Both callbacks are empty, so the banner's load and close events are not handled.
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdClosed() {

			}
		});
	}
	
	
	/**
	 * Wraps a Dialog: creating an instance builds it and shows it at once. The dialog is
	 * cancelable, so tapping outside it or pressing back also dismisses it and leaves the timer
	 * paused.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// A transparent window background lets the layout's own shape show through.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			
			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					dialog.dismiss();
					
				}
			});
			
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {


					// Opens the workout screen, shows the interstitial only to users without a
					// subscription, marks the timer cancelled and closes this screen.
					Intent intent = new Intent(getApplicationContext(), Clase8ActivityEntreno1.class);
					startActivity(intent);
										
					// only users without any subscription see the interstitial
					if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
							&& !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
							&& !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
						
						mInterstitialAd.show();
					}
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});
			
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					dialog.dismiss();
				}
			});
									
			dialog.show();	
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the activity's resume and pause to the banner so that it tracks the screen's
		// visibility.
		if(mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mBottomBanner != null) {
			mBottomBanner.pause();
		} 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the timer currently held; any earlier timer was either cancelled when continue
		// replaced it or stopped itself on a paused tick.
		countDownTimer.cancel();
		if(mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
