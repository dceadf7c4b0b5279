/*
 * Runs one timed exercise screen in a workout. It shows the exercise title, an animated GIF read
 * from assets, and a 50-second countdown drawn as seconds text and a mirrored progress bar. The
 * buttons, the lifecycle callbacks and the two CountDownTimer instances share the isPaused and
 * isCanceled flags and the timeRemaining value. Resume starts a new timer from the last recorded
 * remaining time. When time runs out or the user skips, it can whistle and speak the next
 * exercise, then opens P2. The banner ad loads only while the stored monthly subscription flag is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.C5N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.DialogInfoClases5Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {
/** ******************************************************************** */
	public final static String PREF_FILE = "MyPrfDB";
	/**
	 * Reads the private file named by PREF_FILE, where the subscription flags live. This file is
	 * separate from the default preferences that sharedPref holds for the voice and whistle
	 * settings.
	 */
	private SharedPreferences getPreferenceObject() {
	return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject(){
	SharedPreferences pref =
	getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	return pref.edit();
	}
	/**
	 * A key that was never stored returns false, so an unknown subscription counts as not
	 * subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String key){
	return 		getPreferenceObject().getBoolean(key,false);
	}
	/**
	 * commit writes synchronously and blocks the caller until the file is written.
	 */
	public void saveSubscribeItemValueToPref(String key,boolean value){
	getPreferenceEditObject().putBoolean(key,value).commit(); 
	}
/** ******************************************************************** */
	
	private GifImageView gifImageView;
	private TextView textView;
	private ProgressBar progressBar;
	private InterstitialAd mInterstitialAd;
	/* BANNER ADS */
	private AdView mBottomBanner;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private TTSManager ttsManager = null;
	/**
	 * isPaused is set by pause, info, detail, share, close, back and skip, and only the resume
	 * button clears it. isCanceled is set by skip and by the dialog's exit button, and resume also
	 * clears it. A running timer stops on its first tick that sees either flag set.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Countdown length in seconds. It also scales the progress value on every tick.
	 */
	private int duration;
	/**
	 * Milliseconds left as of the last tick that ran while not paused. The resume button restarts
	 * the countdown from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when the countdown was running, so that onStart can replay the resume button.
	 */
	private boolean resumeOnStart = false;
	/* SHARED PREF */
    private SharedPreferences sharedPref;
    /* STRING */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);
		
			// Dialog INFO
			ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
			buttonInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases5Nivel3Entreno5(M1.this);
			}	});
			// INFO
		/* ********************************************* */
		ejercicioName = getResources().getString(R.string.z11);
		ejercicioDesc = getResources().getString(R.string.Desc_z11);
		ejercicioGif = "z11.gif";
		ejercicioVideo = "FgA3zq0ygXE";
		ejercicioNext = getResources().getString(R.string.z15);
		ImageView imagen = (ImageView) findViewById(R.id.image);
		imagen.setImageResource(R.drawable.clases_05);
		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
		
		/* GIF WITH ASSETS */
        	this.gifImageView = (GifImageView)findViewById(R.id.gifImageView);
            try {
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) { }
		/* MATERIAL */
	    ImageView material = (ImageView) findViewById(R.id.ejer1);
        material.setImageResource(R.drawable.ic_tool_8);

        // Exercise detail
		final  String titu = ejercicioName;
		final  String des = ejercicioDesc;
		final  String g = ejercicioGif;
		final  String v = ejercicioVideo;
		LinearLayout buttonInfo1 = (LinearLayout) findViewById(R.id.info);
        buttonInfo1.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
			gifImageView.stopAnimation();
        	isPaused = true;
        	Intent intentActividadDetalle = new Intent(M1.this, DetailActCls.class);
        	intentActividadDetalle.putExtra("titulo", titu);
        	intentActividadDetalle.putExtra("desc", des);
        	intentActividadDetalle.putExtra("gif", g);
        	intentActividadDetalle.putExtra("video", v);
        	M1.this.startActivity(intentActividadDetalle);
            	} });
	    // INFO
		
		/* ********************************************* */
		/* DEFAULT PREF */
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// A 50-second countdown, which gives the 50,000 ms total used when building the first
		// timer.
		duration = Integer.parseInt("50");
		
		/* SUBSCRIBE SYSTEM && ADMOB */
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
			// When the monthly flag is stored as true, the banner is hidden and never loaded.
			// Otherwise setUpBottomBanner loads it. The biyearly and yearly flags are read only
			// after monthly is true, so on their own they never hide the banner.
			if( getSubscribeItemValueFromPref( SubsActivity.monthlyId))  {
				mBottomBanner.setVisibility(View.GONE);
				if(getSubscribeItemValueFromPref( SubsActivity.biyearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
					if(getSubscribeItemValueFromPref( SubsActivity.yearlyId)) 
					mBottomBanner.setVisibility(View.GONE);
				}
	        }else {
	      		setUpBottomBanner();
	        }
	    
		/* =============================================== */
		// Continue BUTTON
		ImageView buttonResume = (ImageView) findViewById(R.id.continuar);
        buttonResume.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
			gifImageView.startAnimation();
			isPaused = false;
        	isCanceled = false;
			// Resume does not restart the old timer; it builds a new one for the stored remaining
			// time. The old timer is cancelled first so that two timers never tick together.
			long total = timeRemaining;
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			countDownTimer = new CountDownTimer(total, 100) {
				@Override
				public void onTick(long millisUntilFinished) {
					if(!isPaused && !isCanceled) {
						textView.setText(String.valueOf(millisUntilFinished / 1000));
						// The divisor is duration times 10. With duration 50 the divisor is 500,
						// so 50,000 ms left gives 100 and 25,000 ms left gives 50.
						int progress = (int) (millisUntilFinished / (duration * 10));
						progressBar.setProgress(progress);
						timeRemaining = millisUntilFinished;
					} else {
						this.cancel();
						}
					}
				@Override
				public void onFinish() {
					onCountdownFinish();
					}
				};
				countDownTimer.start();
				/* VOZ */
				boolean voz = sharedPref.getBoolean("voz", true);
				if(voz) {
					String sn_weiter = getResources().getString(R.string.sn_weiter);
					// ttsManager is assigned later in onCreate, but click listeners can only run
					// after onCreate returns, so it is already set by then.
					ttsManager.initQueue(sn_weiter);
				} 	} });
        
		// Pause BUTTON
		ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
			gifImageView.stopAnimation();
			/* VOZ */
			boolean voz = sharedPref.getBoolean("voz", true);
			if(voz) {
				String sn_pause = getResources().getString(R.string.sn_pause);
				ttsManager.initQueue(sn_pause);
			}
            // The pause phrase is queued before the flag is set. The running timer then cancels
            // itself on its next tick.
            isPaused = true;
        	} });
         
		// LEFT BUTTON
		ImageView buttonMenu = (ImageView) findViewById(R.id.left);
		buttonMenu.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
	        // The dialog shows itself from its constructor, so the reference is not needed
	        // afterwards.
	        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M1.this);
	        gifImageView.stopAnimation();
            isPaused = true;
        	} });
        
		// RIGHT 	BUTTON
		ImageView buttonNext = (ImageView) findViewById(R.id.right);
		buttonNext.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            // Setting both flags stops the current timer. P2 is started without calling finish, so
            // this screen stays in the back stack. Because isPaused is already true, onStop will
            // not arrange an automatic resume.
            isPaused = true;
            isCanceled = true;
			boolean voz = sharedPref.getBoolean("voz", true);
			if(voz){
				String pausa = getResources().getString(R.string.pausa);
				String ejerciciossgtecomp = ejercicioNext;
				ttsManager.initQueue(pausa + ejerciciossgtecomp);
			}
			Intent intent= new  Intent(M1.this, P2.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
        	} });
		/* =============================================== */
			
			// CLOSE BUTTON
				ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
				buttonClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new DialogCerrarRutina(M1.this);
					gifImageView.stopAnimation();
					isPaused = true;
		        	} });
			// Dialog CLOSE
				
			// Share BUTTON
				ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
				buttonShare.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gifImageView.stopAnimation();
		            isPaused = true;
			        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			        sharingIntent.setType("text/plain");
			        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
			        startActivity(Intent.createChooser(sharingIntent, "Share with"));
		        	}	});
			// Share
				
	
        	
        	/* PROGRESS BAR & TEXT + TIMER */
        	progressBar = (ProgressBar)findViewById(R.id.progressBar);
            // Rotating the bar by 180 degrees mirrors it, so it shrinks toward the opposite end as
            // the progress value falls.
            progressBar.setRotation(180);
    		textView = (TextView)findViewById(R.id.timer);
    		
    		// ttsManager must exist before any listener speaks or onCountdownFinish runs.
    		ttsManager = new TTSManager();
    		ttsManager.init(this);
    		
    		long total = duration * 1000;
    		// Ticks every 100 ms. Pausing or skipping only sets flags; the running timer cancels
    		// itself on its next tick.
    		countDownTimer = new CountDownTimer(total, 100) {
    			@Override
    			public void onTick(long millisUntilFinished) {
    				if(!isPaused && !isCanceled){
    					textView.setText(String.valueOf(millisUntilFinished/1000));
    					// This uses the same progress formula as the resume timer. A change to how
    					// duration scales progress must be made in both places.
    					int prog = (int) (millisUntilFinished /(duration *10));
    					progressBar.setProgress(prog);
    					timeRemaining = millisUntilFinished; 
    				} else {
    					this.cancel();
    				}	}
			@Override
    			public void onFinish() {
    				onCountdownFinish(); 
    			}	};
    		countDownTimer.start();
    		
        	/* AD INTER */
        /* ad units */
       	mInterstitialAd = new InterstitialAd(getApplicationContext());
       	mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
        public void onAdClosed() {
        requestNewInterstitial(); }
		});
		requestNewInterstitial();
		}
	@Override
	protected void onStart() {
		super.onStart();
		this.gifImageView.startAnimation();
		// performClick reuses the resume listener. It restarts from timeRemaining and speaks the
		// resume phrase if voice is enabled.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that was actively running is marked for automatic resume. A screen the
		// user had paused stays paused on return.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		this.gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed () {
		// Back does not leave the screen. It opens the exit dialog and pauses the countdown.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
        isPaused = true;
	}
	/**
	 * Both timers call this from onFinish. It resets the bar, then whistles if "pito" is true and
	 * speaks if "voz" is true; both settings default to true. It then replaces this screen with
	 * P2, calling finish unlike the skip button.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		/* PITO */
		boolean pincheSonido = sharedPref.getBoolean("pito", true);
		if(pincheSonido) {
			SoundPool.playWhistle(getApplicationContext());
		}
		boolean voz = sharedPref.getBoolean("voz", true);
		if(voz) {
			String pausa = getResources().getString(R.string.pausa);
			String ejercicio = ejercicioNext;
			ttsManager.initQueue(pausa + ejercicio);
		}
		Intent intent= new  Intent(M1.this, P2.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

    /* DIALOG SALIR */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context contexto) {
			final Dialog dialogo = new Dialog(contexto);
			dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogo.setCancelable(true);
			// A color of 0x000000 has zero alpha, so the window background is fully transparent
			// and only the layout's own drawing shows.
			ColorDrawable cd = new ColorDrawable(0x000000);
			dialogo.getWindow().setBackgroundDrawable(cd);
			dialogo.setContentView(R.layout.dialog_cerrar_rutina);
			/* INIT BUTTONS */
			ImageView buttonCerrar = (ImageView) dialogo.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialogo.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogo.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View dialogView) {
            dialogo.dismiss();
					}});
            // finishAffinity closes the activities in this task before C5N3E5 starts. The
            // interstitial is shown only when the monthly flag is false.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View dialogView) {
              finishAffinity();
              startActivity(new Intent(getApplicationContext(), C5N3E5.class));
              if(getSubscribeItemValueFromPref( SubsActivity.monthlyId)) {
                  if (getSubscribeItemValueFromPref( SubsActivity.biyearlyId)) getSubscribeItemValueFromPref( SubsActivity.yearlyId);
              }
              else mInterstitialAd.show();
			  isCanceled = true;
			}	});
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View dialogView) {
            dialogo.dismiss();
					}});
			dialogo.show();
		}
	}
	
	 /**
	  * The request registers a test device. The listener overrides only call super, so they add no
	  * behaviour.
	  */
	 private void setUpBottomBanner() {
	    	final AdRequest adRequest =
	        new AdRequest.Builder()
	        		.addTestDevice(DEVICE_ID)

	                .build();

	    	// Start loading the ad in the background
	        mBottomBanner.loadAd(adRequest);
	        
	        mBottomBanner.setAdListener(new AdListener() 
	    	{   
	    		public void onAdLoaded() 
	    		{
	    			super.onAdLoaded();
	    		}
	    		
	    		public void onAdClosed() 
	    		{
	    			super.onAdClosed();
	    		}
	    	});
		}
    
    /**
     * The banner is resumed, paused and destroyed along with the activity. The null checks skip
     * these calls when the banner view was not found.
     */
    @Override
	public void onResume() 
	{
		super.onResume();
		if(mBottomBanner != null)
			mBottomBanner.resume();
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		if(mBottomBanner != null)
			mBottomBanner.pause();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		if(mBottomBanner != null)
			mBottomBanner.destroy();
	}
	
	/**
	 * Called once from onCreate and again after each interstitial closes, so a fresh ad starts
	 * loading each time.
	 */
	private void requestNewInterstitial() {
       AdRequest adRequest =  new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

       mInterstitialAd.loadAd(adRequest);
	}
}
