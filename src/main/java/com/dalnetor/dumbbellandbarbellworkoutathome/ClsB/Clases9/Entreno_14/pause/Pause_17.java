/*
 * Runs a 60-second countdown screen for one exercise, showing its name, an animated GIF read from
 * assets and a circular progress bar, then opens MainActivity17 when the time runs out. The pause,
 * continue, info, share, close and back controls all stop the countdown through two shared flags,
 * isPaused and isCanceled, which each timer tick checks before updating the display. Continuing
 * builds a new timer from timeRemaining, the last value a tick stored. onStop and onStart pause
 * and resume the same way through resumeOnStart. A bottom ad banner is shown unless the
 * subscription store marks the monthly key as bought.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.Clase9ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    // Device ID
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Cada archivo SharedPreferences está identificado por su nombre de clave
    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        
        // ejercicios
        ejercicio0Name = getResources().getString(R.string.man_m1_7);
        // Both names load the same string resource; ejercicio0Name is spoken when the user steps
        // back to MainActivity16, ejercicioName when moving on or finishing.
        ejercicioName = getResources().getString(R.string.man_m1_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_7);
        ejercicioGif = "man_m1_7.gif";
        ejercicioVideo = "tS0dRJl1nf0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream imageStream;
        try {
            // Reads the whole GIF asset into memory before handing the bytes to the view; if the
            // asset cannot be opened, the view stays blank and setup continues.
            imageStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(imageStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //img primer icono
        ImageView ejer17 = (ImageView) findViewById(R.id.ejer17);
        ejer17.setImageResource(R.drawable.ic_ejercicios);
        ejer17.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //img segundo icono
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        
        // Final copies of the exercise fields, captured by the info click listener below and sent
        // as extras to the detail screen.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        
        //info ejercicio
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Stops the animation and sets isPaused, so the running timer cancels itself on its next
        // tick while the detail screen is open.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	gifImageView.stopAnimation();
            	isPaused = true;

            	Intent intent = new Intent(Pause_17.this, DetailActCls.class);
            	intent.putExtra("titulo", titulo2);
        		intent.putExtra("desc", desc);
        		intent.putExtra("gif", gif);
        		intent.putExtra("video", video);
				startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides: when it is false the banner is loaded whatever the
        // biyearly and yearly keys hold, and when it is true the banner is hidden either way.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }
        
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        
        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches, both
        // treated as on when absent; subscriptions live in the separate PREF_FILE store.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);       
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        
        ttsManager = new TTSManager();
        ttsManager.init(this);       
        
        // 60 seconds becomes 60000 ms for the timer.
        long millisecond = duration * 1000;
        
        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	gifImageView.stopAnimation();
            	isPaused = true;
            	
            	// The info dialog is only constructed here; the pause comes from the flag set just
            	// before it.
            	DialogInfoClase9Entreno14 mCuadroDialogo = new DialogInfoClase9Entreno14(Pause_17.this);
            }
        });
        
        // Ticks every 100 ms, so a pause takes effect within one tick instead of at once.
        countDownTimer = new CountDownTimer(millisecond, 100) {		

         public void onTick(long millisUntilFinished) {        	 
        	 // The timer is never stopped directly by the buttons; each tick checks the flags and
        	 // cancels its own timer.
        	 if (isPaused || isCanceled) {
                 cancel();
             } else {
            	 // Whole seconds left, e.g. 59500 ms shows 59.
            	 textView.setText(String.valueOf(millisUntilFinished / 1000));	
        		 
            	 // Dividing by duration*10 (600) maps the time left onto 0–100: 60000 ms gives
            	 // 100, 30000 ms gives 50.
            	 int progress = (int) (millisUntilFinished / (duration*10));
            	 progressBar.setProgress(progress);
                 // Saved on every tick so that continue and onStart can restart from where the
                 // countdown stopped.
                 timeRemaining = millisUntilFinished;
             }
         }

         public void onFinish() {
        	 // Whistle and spoken exercise name are each skipped only when their preference is
        	 // explicitly false.
        	 if(sharedPref.getBoolean("pito", true)) {
        		 SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
	                   //NOMBRE EJERCICIO VOZ
	                   final String ourtext_nombre_ejercicio = ejercicioName;
	                   ttsManager.initQueue(ourtext_nombre_ejercicio); 
				}
        	 progressBar.setProgress(0);
             Intent intent = new Intent(Pause_17.this, MainActivity17.class);
             startActivity(intent);
             overridePendingTransition(0, 0);
             // Closes every activity in this task, so back from MainActivity17 does not return to
             // this countdown.
             finishAffinity();
         }
      };  
      countDownTimer.start();      
           
      ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
		cerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	           // The dialog opens first, then the animation and countdown stop; dismissing the
	           // dialog leaves them stopped until continue is pressed.
	           new DialogCerrarRutina(Pause_17.this);
	           gifImageView.stopAnimation();
	           isPaused = true;
			}
		});
      
	  ImageView share = (ImageView) findViewById(R.id.buttonShare);
	  share.setOnClickListener(new View.OnClickListener() {

		  @Override
		  public void onClick(View v) {
		  gifImageView.stopAnimation();
		  isPaused = true;
		  	    // Pauses the countdown and opens the system chooser with a plain-text link to
		  	    // share.
		  	    Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,
					    "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));		  	
		  }
		});    
	  
	  ImageView continuar = (ImageView) findViewById(R.id.continuar);
	  continuar.setOnClickListener(new View.OnClickListener() {
	  @Override
		public void onClick(View v) {
		  if (sharedPref.getBoolean("voz", true)) {
				//CONTINUAR VOZ
		        final String ourtext_continuar = getResources().getString(R.string.sn_weiter);
		      	ttsManager.initQueue(ourtext_continuar); 
			}			  
		  gifImageView.startAnimation();
		  isPaused = false;
		  isCanceled = false;
		  
		  // Restarts from the last tick's value, not from the full 60 seconds.
		  long millisecond = timeRemaining;
		  
		  // Cancels any timer still running so two timers never tick together and both call
		  // onFinish.
		  if (countDownTimer != null) {
		  	countDownTimer.cancel();
		  }
		  // Same tick and finish logic as the first timer; changes to one need copying to the
		  // other.
		  countDownTimer = new CountDownTimer(millisecond, 100) {		

	         public void onTick(long millisUntilFinished) {        	 
	        	 if (isPaused || isCanceled) {
	                 cancel();
	             } else {
	            	 textView.setText(String.valueOf(millisUntilFinished / 1000));	
	        		 
	            	 int progress = (int) (millisUntilFinished / (duration*10));
	            	 progressBar.setProgress(progress);
	                 timeRemaining = millisUntilFinished;
	             }
	         }

	         public void onFinish() {
                   //NOMBRE EJERCICIO VOZ
                   if(sharedPref.getBoolean("pito", true)) {
        		 SoundPool.playWhistle(getApplicationContext());
				}
                   if (sharedPref.getBoolean("voz", true)) {
                       final String ourtext_nombre_ejercicio = ejercicioName;
                       ttsManager.initQueue(ourtext_nombre_ejercicio); 
                   }
	        	 progressBar.setProgress(0);
	             Intent intent = new Intent(Pause_17.this, MainActivity17.class);
	             startActivity(intent);
	             overridePendingTransition(0, 0);
	             finishAffinity();
	         }
	      };  
	      countDownTimer.start();  
		}
	  });
			
			
	  ImageView pausa = (ImageView) findViewById(R.id.pausa);
	  pausa.setOnClickListener(new View.OnClickListener() {
		  @Override
			public void onClick(View v) {
			  gifImageView.stopAnimation();
			  // Setting the flag is enough: the running timer cancels itself on its next tick, and
			  // timeRemaining keeps the last value for continue.
			  isPaused = true;
			  if (sharedPref.getBoolean("voz", true)) {
					//PAUSE VOZ
			        final String text = getResources().getString(R.string.sn_pause);
			      	ttsManager.initQueue(text); 
				}
		  	}
		  });
	  
	  ImageView rueckwartz2 = (ImageView) findViewById(R.id.left);
	  rueckwartz2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set so the timer cancels on its next tick and onStop does not
				// mark it for resuming.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
	                //NOMBRE EJERCICIO VOZ
	                final String ourtext_nombre_ejercicio0 = ejercicio0Name;
	                ttsManager.initQueue(ourtext_nombre_ejercicio0); 
				}
				// finish() rather than finishAffinity(), so only this screen leaves the back
				// stack.
				Intent iInicio = new Intent(Pause_17.this, MainActivity16.class);   				
				startActivity(iInicio);
				overridePendingTransition(0, 0);
				finish();				
			}
	    });
	  
	  ImageView vorwartz2 = (ImageView) findViewById(R.id.right);
	  vorwartz2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skips the rest of the countdown and goes straight to MainActivity17, the same
				// target as onFinish.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
	                //NOMBRE EJERCICIO VOZ
	                final String ourtext_nombre_ejercicio = ejercicioName;
	                ttsManager.initQueue(ourtext_nombre_ejercicio); 
				}
				Intent iInicio = new Intent(Pause_17.this, MainActivity17.class);   				
				startActivity(iInicio);
				overridePendingTransition(0, 0);
				finish();				
			}
	    });      
    }

    /**
     * Confirmation dialog for leaving the routine; callers pause the countdown themselves around
     * creating it.
     */
    private class DialogCerrarRutina {
    	
    	  private DialogCerrarRutina(Context context) {   		  
    		final Dialog dialog = new Dialog(context);
    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);       
    		dialog.setCancelable(true);    
    		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    		dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
    		ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
    		Button buttonSi = (Button) dialog.findViewById(R.id.buttonSalir);   
            Button buttonNo = (Button) dialog.findViewById(R.id.buttonContinuar);
            
            // The close icon and the No button only dismiss; neither resumes the countdown.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	dialog.dismiss();
                }
    		});
            
            buttonSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Marks the countdown cancelled so onStop will not schedule a resume, then
                  // leaves for the workout overview screen.
                  isCanceled = true;
                  finish();
                  startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno14.class));
                }
    		});

    		buttonNo.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                  	dialog.dismiss();
                  }
      		});
    		
    		dialog.show();
        }

      }

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * isPaused stops the countdown until continue; isCanceled marks it as ended for good by
     * navigation or leaving. Each tick cancels its timer if either is set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Starts at 0 and holds the millisecondsUntilFinished of the last tick that ran.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it just in that case.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
 
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
 
    /**
     * A missing key reads as false, so an unknown subscription counts as not bought and the banner
     * is shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
    	// El segundo parametro es el valor predeterminado
        return getPreferenceObject().getBoolean(key, false);
    }
 
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
    // Restarts the GIF on every start, including the first, when resumeOnStart is still false.
    gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which restarts the timer from timeRemaining
            // and speaks the continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused or cancelled stays as it is; only a running one
        // is stopped and marked for resuming.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    gifImageView.stopAnimation();
    }
    
    @Override
    public void onBackPressed() {   	
		// Back does not leave directly; it asks for confirmation through the close dialog and
		// pauses like the close button.
		DialogCerrarRutina mCuadroDialogo = new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
    }
    
    private void setUpBottomBanner() {
        // The configured device receives test ads; other devices receive regular ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
         
        mBottomBanner.loadAd(adRequest);
        // Listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
             
        });
    }
    
    /** Called when leaving the activity */
    @Override
    public void onPause() {
     super.onPause();
     // Forwards the activity's lifecycle to the banner so it stops refreshing while the screen is
     // not in front.
     if (mBottomBanner != null) {
    	 mBottomBanner.pause();
     }
    }
 
    /** Called when returning to the activity */
    @Override
    public void onResume() {
     super.onResume();
     if (mBottomBanner != null) {
         // Lets the banner continue refreshing once the screen is back in front.
         mBottomBanner.resume();
     }
    }
 
    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
     super.onDestroy();
     if (mBottomBanner != null) {
    	 // Releases the banner's resources when the activity is destroyed.
    	 mBottomBanner.destroy();
     }
    }
}
