/*
 * Runs a 60-second rest countdown that previews an exercise (name, description, looping GIF) and
 * then opens MainActivity15, with buttons to pause, continue, skip back to MainActivity14, skip
 * ahead, share or quit the session. The flags isPaused and isCanceled are shared between the click
 * listeners, the lifecycle methods and the timer. Any running timer cancels itself on its next
 * tick once either flag is set. Each tick stores timeRemaining so that continuing can start a
 * fresh timer from that point. onStop halts a running countdown and onStart restarts it by
 * clicking the continue view. A bottom banner ad is loaded unless the monthly subscription flag in
 * the "MyPrfDB" preferences is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.Clase9ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
	/**
	 * Set by every action that halts or leaves the countdown; the timer never stops at once but
	 * checks this on its next 100 ms tick.
	 */
	private boolean isPaused = false;
	/**
	 * Marks that the screen is leaving the sequence, so onStop does not arm an automatic resume.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last tick, used to seed the restarted timer; it stays 0 until
	 * the first tick runs.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Armed only by onStop when the countdown was running, and consumed once by onStart.
	 */
	private boolean resumeOnStart = false;
	private GifImageView gifImageView;
	/**
	 * Rest length in seconds, also the base of the progress formula.
	 */
	private int duration;
	private ProgressBar progressBar;
	private TextView textView;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	public static final String PREF_FILE= "MyPrfDB";	
	private AdView mBottomBanner;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
 

	 private  SharedPreferences getPreferenceObject() {
   
  // Mode 0 is the private mode, so these preferences belong to this app.
  return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
 }
 private  SharedPreferences.Editor getPreferenceEditObject() {
 
  SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); 
  return pref.edit();
 }

    public boolean getSubscribeItemValueFromPref(String subscribeKey) {
        return getPreferenceObject().getBoolean(subscribeKey, false);
    }
 
    public void saveSubscribeItemValueToPref(String subscribeKey, boolean value) {
        // commit writes synchronously and returns a success flag, which is discarded here.
        getPreferenceEditObject().putBoolean(subscribeKey, value).commit();
    }
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

ejercicio0Name = getResources().getString(R.string.man_m3_21);
ejercicioName = getResources().getString(R.string.man_m3_21);
ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
ejercicioGif = "man_m3_21.gif";
ejercicioVideo = "v7aAWNSzuS8";

		TextView TitEj = (TextView) findViewById(R.id.titulo);
	
		TitEj.setText(ejercicioName);
		
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
		// Reads the whole GIF asset into memory; if it can't be opened the exception is caught and
		// the view shows no animation.
		byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
		gifImageView.setBytes(bytes);
		gifImageView.startAnimation();
		} catch (IOException ex) {}


		ImageView imageView15 = (ImageView) findViewById(R.id.ejer15);
		imageView15.setImageResource(R.drawable.ic_ejercicios);
		int currentColor15 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
		// Tints the step marker red, SRC_IN keeping only the icon's shape.
		imageView15.setColorFilter(currentColor15, PorterDuff.Mode.SRC_IN);
		
		ImageView iclase = (ImageView) findViewById(R.id.image);
		iclase.setImageResource(R.drawable.clases_b_09);
			
		// Final copies so the anonymous listener below can capture them.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

			LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
			buttonInfo.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View p1)
				  {  	
					gifImageView.stopAnimation();
				// Pausing before opening the detail screen means onStop won't arm an auto-resume,
				// so on return the countdown stays paused until continue is pressed.
				isPaused = true;

					Intent intent = new Intent(Pause_15.this, DetailActCls.class);
		                intent.putExtra("titulo", titulo);
						intent.putExtra("desc", desc);
						intent.putExtra("gif", gif);
						intent.putExtra("video", video);
					startActivity(intent);	
				  } });
	// ADD BOTTOM BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		   // When the monthly flag is true the banner is hidden; otherwise an ad is requested for
		   // it.
		   if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
			if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
			mBottomBanner.setVisibility(View.GONE);
			if( getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
			mBottomBanner.setVisibility(View.GONE);
								
      }
}
		} else {
			setUpBottomBanner();
		 	 }
		TextView Textp = (TextView) findViewById(R.id.textPausa);
		Textp.setText(R.string.preparate);
		
		// Get an instance of the SharedPreferences object
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Fixed 60 s rest; totalTime becomes 60 * 1000 = 60000 ms.
		duration = Integer.parseInt("60");

		// Initialize the progress bar and TextView
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotated 180 degrees so the bar fills and drains from the opposite side.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		 	 ttsManager = new TTSManager();
		 // Speech is set up before the timer so its callbacks can queue announcements.
		 ttsManager.init(this);
	
	 	 long	totalTime = (duration * 1000);
		 		final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
								@Override
				public void onClick(View v) {
					gifImageView.stopAnimation();
				isPaused = true;
		
							new DialogInfoClase9Entreno3(Pause_15.this); 

			}
		});

		// Create the timer
		countDownTimer = new CountDownTimer(totalTime, 100) {
			// Ticks every 100 ms; when a flag is set the timer cancels itself here instead of
			// updating the views.
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
					// Update TextView
						textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Scales to 0–100 of the full rest: divisor is 60 * 10 = 600, so 60000 ms
					// gives 100 and 30000 ms gives 50.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					// Saved every tick so a pause loses at most one tick of progress.
					timeRemaining = millisUntilFinished;
				}
			}

			public void onFinish() {
				// Play the sound
				if (sharedPref.getBoolean("pito", true)) {
					// Both "pito" and "voz" default to true, so cues play unless the user turned
					// them off.
					SoundPool.playWhistle(getApplicationContext());
				}
				// Read out the title of the next exercise
				if (sharedPref.getBoolean("voz", true)) {
					// Announces ejercicioName as the countdown ends and the next screen opens.
					String tts = ejercicioName;
					ttsManager.initQueue(tts);
				}

				// Reset the progress bar
				progressBar.setProgress(0);

				// Init next activity
				Intent intent = new Intent(Pause_15.this, MainActivity15.class);
				startActivity(intent);
				// Zero animations make the switch between screens instant.
				overridePendingTransition(0, 0);
				// finishAffinity also finishes the activities below this one in the task that
				// share its affinity, so back from the next screen doesn't land here.
				finishAffinity();
			}
		}.start();

		// Ask for confirmation before closing the session
		final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
								@Override
				public void onClick(View v) {
					new DialogCerrarRutina(Pause_15.this);
					gifImageView.stopAnimation();
				isPaused = true;
			}
		});
				
		// Pause and share the store link of the app
		final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
								@Override
				public void onClick(View v) {
					gifImageView.stopAnimation();
				// Paused before the chooser opens, so returning leaves the countdown halted.
				isPaused = true;
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"); 
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		// Resume the countdown with the remaining time
		final ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
		buttonContinue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Announce that the session continues
				if (sharedPref.getBoolean("voz", true)) {
					// Spoken before restarting so the user hears the session resume.
					String tts =  getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(tts);
				}
gifImageView.startAnimation();
				isPaused = false;
				// Both flags must be cleared, or the new timer would cancel itself on its first
				// tick.
				isCanceled = false;

				// Create new timer with the timeRemaining
				if (countDownTimer != null) {
					// Ensures only one timer drives the views, even when continue is pressed while
					// the countdown is still running.
					countDownTimer.cancel();
				}
				// Example: paused at 42300 ms, the new timer starts from 42300, showing 42 and
				// progress 70.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							// Update TextView
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Same divisor as the first timer, so progress stays relative to the
							// full 60 s rather than to the resumed span.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}

					public void onFinish() {
						// Read out the next exercise
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String tts =   ejercicioName;
							ttsManager.initQueue(tts);
						}

						// Reset the progress bar
						progressBar.setProgress(0);

						// Init next activity
						Intent intent = new Intent(Pause_15.this, MainActivity15.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						// Same finish path as the first timer: whistle, name, reset, next screen.
						finishAffinity();
					}
				}.start();
			}
		});

	// Pause the countdown
		final ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
		buttonPause.setOnClickListener(new View.OnClickListener() {
								@Override
				public void onClick(View v) {
					gifImageView.stopAnimation();
				// Only the flag is set; the timer notices it on its next tick and cancels itself.
				isPaused = true;
				// Announce the pause
				if (sharedPref.getBoolean("voz", true)) {
				String tts = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(tts);
					}
				
			}
		});
		

		// Stop the countdown and go back to the previous exercise
		final ImageView buttonPrev = (ImageView) findViewById(R.id.left);
		buttonPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				// isCanceled keeps onStop from arming a resume while this screen is finishing.
				isCanceled = true;

				// Read out the previous exercise
				if (sharedPref.getBoolean("voz", true)) {
					// ejercicio0Name is what is spoken when stepping back.
					String tts = ejercicio0Name;
					ttsManager.initQueue(tts);
				}

				// Go to the previous activity
				Intent intent = new Intent(Pause_15.this, MainActivity14.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Unlike the timer's end, only this activity is finished here.
				finish();
			}
		});

		// Stop the countdown and go on to the next exercise
		final ImageView buttonNext = (ImageView) findViewById(R.id.right);
		buttonNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				// Read out the next exercise
				if (sharedPref.getBoolean("voz", true)) {
					String tts =  ejercicioName;
					ttsManager.initQueue(tts);
				}

				// Go to the next activity
				Intent intent = new Intent(Pause_15.this, MainActivity15.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
			
	}


	 
	 @Override
	 protected void onStart()
	 {
		 super.onStart();
		 // Runs on first launch as well, since onStart follows onCreate.
		 gifImageView.startAnimation();
		 if (resumeOnStart) {
		 	resumeOnStart = false;
		 	// Reuses the continue listener, so the spoken cue and the restart from timeRemaining
		 	// both happen.
		 	findViewById(R.id.continuar).performClick();
		 }
	 }

	 @Override
	 protected void onStop()
	 {
		 super.onStop();
		 // Only a running countdown is halted and marked for resume; a countdown already paused by
		 // the user stays paused.
		 if (!isPaused && !isCanceled) {
		 	resumeOnStart = true;
		 	isPaused = true;
		 	// countDownTimer is always set in onCreate, which runs before onStop.
		 	countDownTimer.cancel();
		 }
		 gifImageView.stopAnimation();
	 }

	@Override
	public void onBackPressed() {
					 new DialogCerrarRutina(this);
			gifImageView.stopAnimation();
				// The dialog pauses the countdown; closing it leaves the timer paused until
				// continue is pressed.
				isPaused = true;
	}
	
	 private void setUpBottomBanner() {
        // The request is tied to the DEVICE_ID constant through addTestDevice.
        AdRequest IntersRequestc = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
   mBottomBanner.loadAd(IntersRequestc);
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
// The banner may be absent, so each lifecycle forward checks for null.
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
	 
	 // Create a dialog to confirm the cancellation of the whole session
	private class DialogCerrarRutina {
		/**
		 * Builds and shows the dialog entirely in the constructor; callers just create the object
		 * and keep no reference.
		 */
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back or an outside touch dismisses it like the close and continue buttons, leaving
			// the countdown paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			// Different buttons for the user to click
			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			// Set the buttons an OnClickListener
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set before finish so the coming onStop does not arm an auto-resume.
					isCanceled = true;
					finish();
					// Goes back to the Clase9ActivityEntreno3 screen rather than to the previous
					// exercise.
					startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno3.class));
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Show the dialog
			dialog.show();
		}
	}
	 
	
}
