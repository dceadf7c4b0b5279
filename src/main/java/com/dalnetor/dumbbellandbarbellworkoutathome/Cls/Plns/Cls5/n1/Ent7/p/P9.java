/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise name and a looping
 * GIF, counts down 40 seconds on a label and a progress bar, then whistles or speaks according to
 * the "pito" and "voz" settings and opens M9. The buttons, the dialogs and the lifecycle callbacks
 * all share the isPaused and isCanceled flags, which stop the timer at its next tick;
 * timeRemaining keeps the last ticked value so the continue button can start a new timer from
 * there. onStop pauses a running countdown and onStart resumes it through the continue button. A
 * bottom ad banner loads only when the monthly subscription flag is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.C5N1E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.DialogInfoClases5Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One exercise screen in the sequence, with M8 before it and M9 after it; every timer, button and
 * dialog below works on the fields of this one instance.
 */
public class P9 extends AppCompatActivity {

	/**
	 * ejercicio0Name is spoken when going back to M8, and ejercicioName when moving on; the other
	 * three are passed to DetailActCls.
	 */
	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

	private SharedPreferences sharedPref;
	private TextView textView;
	private TTSManager ttsManager = null;
	private int duration ;
	private ProgressBar progressBar;
	private AdView mBottomBanner;

	/**
	 * Both flags are read on every timer tick. Either one being true makes the running timer
	 * cancel itself, and isCanceled also keeps onStop from scheduling a resume.
	 */
	private boolean isPaused = false , isCanceled = false;
	/**
	 * The milliseconds left as of the last tick that ran while not paused; the continue button
	 * starts its new timer from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only if the countdown was running, so that onStart restarts it just once.
	 */
	private boolean resumeOnStart = false;

	ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

	public static final String PREF_FILE = "MyPrfDB";

		private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		}

		private SharedPreferences.Editor getPreferenceEditObject() {
			SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
			return pref.edit();
		}

		/**
		 * Returns false for a key that was never stored, so a missing flag counts as not
		 * subscribed.
		 */
		public boolean getSubscribeItemValueFromPref (String KEY) {
        boolean cachedItemPrice = getPreferenceObject().getBoolean(KEY, false);
        return cachedItemPrice;
    }

		/**
		 * commit() writes synchronously, so the flag is on disk before this returns.
		 */
		public void saveSubscribeItemValueToPref (String KEY, boolean value) {
			SharedPreferences.Editor editor = getPreferenceEditObject();
			editor.putBoolean(KEY, value).commit();
		}
	



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio);
		
        ((ImageView) this.findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
				// Every control that leaves the countdown screen stops the GIF and sets isPaused;
				// the timer then cancels itself on its next tick, within 100 ms.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases5Nivel1Entreno7(P9.this);
            }
        });	

		ejercicio0Name = getResources().getString(R.string.z74); // previous exercise
		ejercicioName = getResources().getString(R.string.z75);
		ejercicioDesc = getResources().getString(R.string.Desc_z75);
		ejercicioGif = "z75.gif";
		ejercicioVideo = "sFNgGBd9M7w";


		
		// Hides ejer11 to ejer15 from the shared layout; ejer8 to ejer10 keep their layout state.
		ejer11 = (ImageView) this.findViewById(R.id.ejer11);
		ejer11.setVisibility(View.GONE);

		ejer12 = (ImageView) this.findViewById(R.id.ejer12);
		ejer12.setVisibility(View.GONE);

		ejer13 = (ImageView) this.findViewById(R.id.ejer13);
		ejer13.setVisibility(View.GONE);

		ejer14 = (ImageView) this.findViewById(R.id.ejer14);
		ejer14.setVisibility(View.GONE);

		ejer15 = (ImageView) this.findViewById(R.id.ejer15);
		ejer15.setVisibility(View.GONE);
		
		TextView tittle = (TextView) this.findViewById(R.id.titulo);
		tittle.setText(ejercicioName);
		gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is dropped and the screen carries on without
        // the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }
				
				// Tints ejer9 red with SRC_IN, so the icon shape keeps its outline and takes only
				// the red color.
				ImageView ejer = (ImageView) this.findViewById(R.id.ejer9);
				ejer.setImageResource(R.drawable.ic_ejercicios);	
				ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), 
                                  R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

				
				
		// Final copies for the anonymous listener below; they hold the values assigned above.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;
		
		
	
	    ((LinearLayout) this.findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
    
    Intent intent = new Intent(P9.this, DetailActCls.class);
	intent.putExtra("titulo", titu);
    intent.putExtra("desc", des);
	intent.putExtra("gif", g);
	intent.putExtra("video", v);
    startActivity(intent);  
            }
        });	
		
//------------------------------------------------------------------------------------------------------------

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
		// checks only set GONE again. If the monthly flag is false, the ad is requested, whatever
		// the other two flags say.
		if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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


		TextView textViewPausa = this.findViewById(R.id.textPausa);
		textViewPausa.setText(R.string.preparate);




		// --------------------------------------------------
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this); 

		// The step length in seconds; duration also sets the progress divisor in the timers below.
		String durationString = "40" ; //seconds

		duration = Integer.parseInt(durationString);



		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setRotation(180);

		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		//startCount
		long durationMillis = duration *1000 ;
		// Ticks every 100 ms. The label shows whole seconds, so 39,950 ms left shows "39". The
		// progress is millisUntilFinished / (duration*10): with duration 40 the divisor is 400, so
		// 40,000 ms gives 100 and 20,000 ms gives 50, falling to 0 at the end.
		countDownTimer = new CountDownTimer(durationMillis, 100) {

			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled ){
					textView.setText(String.valueOf(millisUntilFinished /1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar. setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			public void onFinish() {

				// Both settings default to true when the user has never set them.
				if (sharedPref.getBoolean("pito", true)){
					//play sound here
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)){
					//speak text on timer
					String concatenated = ejercicioName;
					ttsManager.initQueue(concatenated);
				}

				progressBar. setProgress(0);
				// finishAffinity also closes the activities beneath this one in the task that
				// share its affinity, so M9 opens without this step left behind it.
				Intent intent = new Intent(P9.this, M9.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finishAffinity();
			}

		}.start();




		//---------------------------------------------------
		// button Close
		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog shows itself from its constructor; the instance isn't needed
				// afterwards.
				DialogCerrarRutina dialog = new DialogCerrarRutina(P9.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		// button Share
		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
					startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		// button continue  X
		ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
		// Resumes from timeRemaining by building a new timer, because a cancelled CountDownTimer
		// isn't restarted here. Any existing timer is cancelled first, so a press while the
		// countdown is running does not leave two timers updating the label.
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (sharedPref.getBoolean("voz", true)){
					//speak text on contin
					String concatenated = getResources().getString(R.string. sn_weiter);
					ttsManager.initQueue(concatenated);
				}

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// If no tick has stored a value yet, timeRemaining is still 0 and this timer
				// finishes at once, moving to M9.
				long durationContinuarMillis = timeRemaining ;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(durationContinuarMillis, 100) {

					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled ){
							textView.setText(String.valueOf(millisUntilFinished /1000));
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar. setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					public void onFinish() {

						//speak text next Exer
						if (sharedPref.getBoolean("pito", true)){
							//play sound here
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String concatenated = ejercicioName;
							ttsManager.initQueue(concatenated);
						}

						progressBar. setProgress(0);
						Intent intent = new Intent(P9.this, M9.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}

				}.start();
			}
		});

		// button PAUSE   X
		ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
		// Pausing only sets the flag; the timer cancels itself on its next tick, and timeRemaining
		// keeps the value from the last tick before that.
		buttonPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;

				if (sharedPref.getBoolean("voz", true)){
					//speak text on timer
					String concatenated = getResources().getString(R.string. sn_pause);
					ttsManager.initQueue(concatenated);
				}
			}
		});

		// button left
		ImageView buttonLeft = (ImageView) findViewById(R.id.left);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// isCanceled as well as isPaused, so that onStop, which runs after this screen is
				// left, does not set resumeOnStart.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)){
					//speak text previous Exer
					String concatenated = ejercicio0Name;
					ttsManager.initQueue(concatenated);
				}

				// finish() rather than finishAffinity(): only this screen is closed before M8
				// opens.
				Intent intent = new Intent(P9.this , M8.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		//button Right
		ImageView buttonRight = (ImageView) findViewById(R.id.right);
		// Skips the rest of the countdown and moves to M9 just as onFinish does, but without the
		// whistle and with finish() in place of finishAffinity().
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)){
					//speak text next Exer
					String concatenated = ejercicioName;
					ttsManager.initQueue(concatenated);
				}

				Intent intent = new Intent(P9.this , M9.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});


		
		
		//---------------------------------------------
	}
		
	//--------------------------------------------------------------------------------------------------------
	private GifImageView gifImageView;

	 /**
	  * On first launch resumeOnStart is false, so only the GIF starts; the timer started in
	  * onCreate is already running.
	  */
	 @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so the restart also speaks the continue phrase
            // when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; if the user had paused it, it stays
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

		// Back opens the close-routine dialog rather than leaving the screen, and pauses the
		// countdown.
		DialogCerrarRutina dialog = new DialogCerrarRutina(P9.this);

		gifImageView.stopAnimation();
		isPaused = true;

	}
	
	/**
	 * Registered through addTestDevice on each banner request below.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	
	/**
	 * Called only when the monthly subscription flag is false; both listener callbacks are empty.
	 */
	private void setUpBottomBanner(){
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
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
		// mBottomBanner is assigned in onCreate whether or not the ad loads, so these calls also
		// reach a hidden banner.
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


	//----------------------------------------------------
	private class DialogCerrarRutina {
		
		private DialogCerrarRutina(Context context) {
		
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			// Cancelable, so back or an outside tap dismisses it. Dismissing it in any of these
			// ways leaves the countdown paused until the continue button is pressed.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
		
			//img Close
			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

			//button Salir
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
		
			//button Continuar
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
			


			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});


			// button Salir
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isCanceled keeps onStop from scheduling a resume before this screen is
					// finished and C5N1E7 opens.
					isCanceled = true;
					finish();
					startActivity(new Intent(getApplicationContext(),C5N1E7.class)); // redirect to main Entreno
				}
			});

			// button Continuar
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only closes the dialog; the timer stays paused because nothing here clears
					// isPaused.
					dialog.dismiss();

				}
			});
			

			dialog.show();
		
		}
	}


}
