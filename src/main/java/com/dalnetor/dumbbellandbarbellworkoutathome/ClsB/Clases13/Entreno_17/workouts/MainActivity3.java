/*
 * Runs one timed exercise screen of a workout: it shows the exercise name, an animated GIF loaded
 * from assets and a 35-second countdown with a progress bar and spoken cues. The countdown is a
 * chain of CountDownTimer instances that share isPaused, isCanceled and timeRemaining; pausing
 * sets a flag that makes the running timer cancel itself, and continuing builds a new timer from
 * timeRemaining. When time runs out, or the right arrow is pressed, the screen opens Pause_4 and
 * finishes; the left arrow opens Pause_3 instead. Exit goes through a confirmation dialog, and
 * banner and interstitial ads are set up unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
	
	/**
	 * Exercise texts set once in onCreate; ejercicioNext is the name spoken before moving on to
	 * Pause_4.
	 */
	String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;
	
	private GifImageView gifImageView;

	public static final String PREF_FILE = "MyPrfDB";
	/**
	 * Reads the subscription flags from the PREF_FILE store in private mode, which is separate
	 * from the default preferences that hold the voice and whistle settings.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				PREF_FILE, 0);
		return pref.edit();
	}
	/**
	 * Returns false when the item has never been saved, so a fresh install counts as unsubscribed
	 * and gets ads.
	 */
	public boolean getSubscribeItemValueFromPref(String itemId) {
		return getPreferenceObject().getBoolean(itemId, false);
	}
	/**
	 * commit writes synchronously, so the flag is on disk before this returns.
	 */
	public void saveSubscribeItemValueToPref(String itemId, boolean value) {
		getPreferenceEditObject().putBoolean(itemId, value).commit();
	}


	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;
	
	/**
	 * Passed as the test device to both ad requests built in this class.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    
	private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress bar, so it must not be zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time in ms reported by a live tick; continuing restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        
        // All exercise data is fixed here, with texts taken from string resources.
        ejercicioName = this.getResources().getString(R.string.barra_m3_8);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m3_8);
        ejercicioGif = "barra_m3_8.gif";
        ejercicioVideo = "s9szaaMkMdY";
        ejercicioNext = this.getResources().getString(R.string.barra_m3_26);
        
		ImageView imageView = (ImageView) findViewById(R.id.image);
		imageView.setImageResource(R.drawable.clases_b_09);
		
        TextView tv = (TextView) findViewById(R.id.titulo);
		tv.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

	    try {
	        // The GIF is read from assets as raw bytes because GifImageView plays from a byte
	        // array.
	        byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
	        gifImageView.setBytes(bytes);
	        gifImageView.startAnimation();
	    } catch (IOException ex) {
	        
	    }


		
		// Final copies so the anonymous click listener below can capture them.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;
		
		ImageView tool = (ImageView) findViewById(R.id.ejer3);
		tool.setImageResource(R.drawable.ic_tool_8);
		
		LinearLayout info = (LinearLayout) findViewById(R.id.info);
    	// Opening the details screen pauses the timer first; since isPaused is already true when
    	// onStop runs, the countdown is not resumed on return and the user has to press continue.
    	info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gifImageView.stopAnimation();
		   		isPaused = true;
		           Intent intent = new Intent(MainActivity3.this,DetailActCls.class);
		           intent.putExtra("titulo",titu);
		           intent.putExtra("desc",des);
		           intent.putExtra("gif",g);
		           intent.putExtra("video",v);
		           startActivity(intent);
			}
        	});

    	
        // Default preferences, used for the voz (speech) and pito (whistle) switches, both on
        // unless turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "35";
        // 35 seconds, which gives 35000 ms for the first timer.
        int dur = Integer.parseInt(time);
        duration = dur;

        
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				gifImageView.stopAnimation();
		   		isPaused = true;
				
				new DialogInfoClase9Entreno10(MainActivity3.this);

			}
        	});   
        

  		  	  mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

			  // Only the monthly flag decides: if it is true the banner is hidden, whatever the
			  // nested biyearly and yearly checks return; otherwise the banner is loaded.
			  if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
				  mBottomBanner.setVisibility(View.GONE);
				  if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
					  mBottomBanner.setVisibility(View.GONE);
					  if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
						  mBottomBanner.setVisibility(View.GONE);
					  }
				  }
			  }
			  else{
				  setUpBottomBanner();
			  }


        
        
		ImageView rest = (ImageView) findViewById(R.id.continuar);
		rest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				gifImageView.startAnimation();
				
				isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any previous timer is cancelled first so two timers never tick at once; the new
                // one covers only what was left.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The pause and exit buttons stop a running timer through these flags,
                        // checked every 100 ms; after a flag is set, up to one more tick can pass
                        // before it stops.
                        if (isPaused || isCanceled) {
                            cancel();
                        }
                        else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Maps the remaining time to 0..100: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
				
     
                // Speech is queued only when voz is on; ttsManager is created later in onCreate,
                // but clicks only happen after onCreate returns.
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz){
                	String texto1 = MainActivity3.this.getResources().getString(R.string.sn_weiter);
                	ttsManager.initQueue(texto1);
                }
				
				
			}
			});           
      
      
       
		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				
		   	  	Boolean voz = sharedPref.getBoolean("voz", true);
		        if (voz){
		        	String texto1 = MainActivity3.this.getResources().getString(R.string.sn_pause);
		        	ttsManager.initQueue(texto1);
		        }

                // Setting the flag is enough: the running timer sees it on its next tick, cancels
                // itself and leaves timeRemaining at the last shown value.
                isPaused = true;

			}
			});
		
		

		
		
		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set so the timer stops before this screen finishes and cannot
				// also fire onCountdownFinish.
				isPaused = true;
                isCanceled = true;
				
		        Boolean voz = sharedPref.getBoolean("voz", true);
		        if (voz){
		        	String texto1 = MainActivity3.this.getResources().getString(R.string.pausa);
		        	String texto2 = ejercicioName;
		        	ttsManager.initQueue(texto1+texto2);
		        }   

		        // The left arrow goes to Pause_3; the transition animation is turned off.
		        Intent intent = new Intent(MainActivity3.this, Pause_3.class);
		        startActivity(intent);
		       overridePendingTransition(0, 0);
		        finish();
			}
			});
		
		
		
		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
                isCanceled = true;
				
		        Boolean voz = sharedPref.getBoolean("voz", true);
		        if (voz){
		        	String texto1 = MainActivity3.this.getResources().getString(R.string.pausa);
		        	String texto2 = ejercicioNext;
		        	ttsManager.initQueue(texto1+texto2);
		        }   

		        // The right arrow leads to Pause_4, the same place a finished countdown goes.
		        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
		        startActivity(intent);
		       overridePendingTransition(0, 0);
		        finish();
			}
			});
		
		

		
		
		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is shown first; the animation and timer are then paused behind it and
				// stay paused if the user picks continue.
				new DialogCerrarRutina(MainActivity3.this);
		    	gifImageView.stopAnimation();
		   		isPaused = true;
			}
        	});

      
		
		
		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();

			   		// The timer is paused while the share chooser is open.
			   		isPaused = true;
                Intent shareint = new Intent(Intent.ACTION_SEND);
	            shareint.setType("text/plain");
	            	String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
	            	shareint.putExtra(Intent.EXTRA_TEXT, shareBody);
	            	startActivity(Intent.createChooser(shareint, "Share with"));	            	

			}
        	});      
		
		
		
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar empties in the opposite direction as progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        
    	// The speech manager must exist before any click handler or onCountdownFinish speaks.
    	ttsManager = new TTSManager();
        ttsManager.init(this);
        
        // First run: 35 s at 100 ms ticks, with the same tick logic as the continue button's
        // timer.
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                }
                else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();    
        
        
		  ////////////////////////////////INTERSTITIAL
		   mInterstitialAd = new InterstitialAd(getApplicationContext());
		   // The listener below reloads an interstitial each time one is closed, so one is ready
		   // for the next exit.
		   mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
		   
		   if (mInterstitialAd.isLoaded()){
			      
		   }
		   mInterstitialAd.setAdListener(new AdListener() {
			    @Override
			    public void onAdClosed() {
			       // Load the next interstitial.
			    	requestNewInterstitial();
			    }
       		   
       		});
		   
		   requestNewInterstitial();

    }
    
    
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes by clicking continue, which rebuilds the timer from timeRemaining and speaks the
        // continue cue when voz is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resume; one the user had paused stays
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
    	
		// Back does not leave directly; it opens the same exit dialog as the close button and
		// pauses.
		new DialogCerrarRutina(MainActivity3.this);
    	gifImageView.stopAnimation();
   		isPaused = true;
        
    }

    
    /**
     * Runs only from a timer's onFinish; plays the whistle if pito is on, announces the next
     * exercise if voz is on, then opens Pause_4 and finishes.
     */
    private void onCountdownFinish() {
        // Sets the bar to 0 because the last tick before finishing can leave it slightly above
        // zero.
        progressBar.setProgress(0);
       
        Boolean pito = sharedPref.getBoolean("pito", true);
      	  if (pito){
      		SoundPool.playWhistle(getApplicationContext());
      	  }
      	  
      	  
     	  	Boolean voz = sharedPref.getBoolean("voz", true);
          	  if (voz){
              	 	String texto1 = MainActivity3.this.getResources().getString(R.string.pausa);
                	String texto2 = ejercicioNext;
                	ttsManager.initQueue(texto1+texto2);
          	  }   
          	  
              Intent intent = new Intent(this, Pause_4.class);
              startActivity(intent);
              overridePendingTransition(0,0);
                               
              finish();        
    }  
  
    /**
     * Builds and shows the exit dialog from its constructor; creating an instance is enough to
     * display it, and the instance itself is never kept.
     */
    private class DialogCerrarRutina {

	private DialogCerrarRutina(Context context) {
		final Dialog dialogClose = new Dialog(context);
		dialogClose.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogClose.setCancelable(true);
		dialogClose.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogClose.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
						
		ImageView buttonCerrar = (ImageView) dialogClose.findViewById(R.id.buttonCerrar);
		Button buttonSalir = (Button) dialogClose.findViewById(R.id.buttonSalir);
		Button buttonContinuar = (Button) dialogClose.findViewById(R.id.buttonContinuar);
							
		buttonCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		        dialogClose.dismiss();
			}
        	});
					
		
		buttonSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno17.class));

				// As with the banner, only the monthly flag matters: when it is false the
				// interstitial is shown, otherwise nothing is shown.
				if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
					if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

						}
					}
				} else {
					mInterstitialAd.show();
				}
				// This stops the timer of this screen, so it does not go on to Pause_4.
				isCanceled =true;
				// Dismissed before finish so the dialog is not left attached to a finished
				// activity.
				dialogClose.dismiss();
				finish();
			}
    	});    
					

		
		
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			      dialogClose.dismiss();
			}
        });    
					

		dialogClose.show();
	}

    }

    
    
    /**
     * Loads the bottom banner; this is called only when the monthly flag is false, otherwise the
     * view stays hidden.
     */
    private void setUpBottomBanner() {
    	// Request for Ads
    	AdRequest adRequest = new AdRequest.Builder()
    			.addTestDevice(DEVICE_ID).build();
    	// Load ads into Banner Ads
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
    	// Forwards the activity lifecycle to the banner so it pauses, resumes and releases
    	// together with the screen.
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
     * Builds a new request each time, because one is needed on start and again after every close.
     */
    private void requestNewInterstitial() {
   	 AdRequest adRequest = new AdRequest.Builder()
   	 	.addTestDevice(DEVICE_ID)
     	.build();
   	 
   	mInterstitialAd.loadAd(adRequest);
   	}
    
    
}
