/*
 * Runs one timed exercise screen of a workout plan. It shows the exercise title, an animated GIF
 * loaded from the app assets and a 50-second countdown that drives a text label and a rotated
 * progress bar, with optional spoken cues and a whistle. The flags isPaused and isCanceled,
 * together with timeRemaining, are shared by every button, lifecycle method and timer. Pausing
 * only sets a flag, and the running timer cancels itself on its next tick. Resuming starts a fresh
 * timer from the last recorded remaining time. Navigation goes back to P3, forward to P4 (also on
 * finish), or out to C7ActN3 through an exit dialog, while banner and interstitial ads depend on
 * the stored subscription flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.DialogInfoClases7Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

	/**
	 * Speaks the voice cues queued by the buttons and by onCountdownFinish; it is initialised with
	 * this activity in onCreate.
	 */
	private TTSManager ttsManager                   = null;
	private ProgressBar mProgressBarToDisplay       = null;
	private TextView mTextViewToDisplay             = null;
	private SharedPreferences sharedPref;
	private int duration;
	/**
	 * isPaused and isCanceled are read by each timer tick, which calls cancel() on itself when
	 * either is true; pause-type buttons set only isPaused, while navigation sets both.
	 */
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick, written only inside onTick; the continue button restarts
	 * the countdown from this value, and it stays 0 until the first tick runs.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it interrupts a running countdown, so that onStart resumes it
	 * automatically.
	 */
	private boolean resumeOnStart = false;
	private GifImageView gifImageView;
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

	/**
	 * Name of the private preferences file holding the subscription booleans; it is separate from
	 * the default preferences read for "voz" and "pito".
	 */
	public static final String PREF_FILE = "MyPrfDB";
	private SharedPreferences getPreferenceObject() {
		// Mode 0 is Context.MODE_PRIVATE.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();

	}
	public boolean getSubscribeItemValueFromPref(String key) {
		// A key that was never stored reads as false, so the user counts as not subscribed.
		return getPreferenceObject().getBoolean(key, false);
	}
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit() writes synchronously and returns whether the write succeeded; that result is
		// ignored here.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	private InterstitialAd mInterstitialAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);



		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio);
		
		// The info icon stops the GIF and sets isPaused, so the timer cancels on its next tick
		// before the info dialog opens.
		ImageView botonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
		botonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel3(M3.this);
            }
        });
		
		
		ejercicioName = getResources().getString(R.string.z52);
		ejercicioDesc = getResources().getString(R.string.Desc_z52);
		ejercicioGif = "z52.gif";
		ejercicioVideo = "E0H8ps7zvb8";
		ejercicioNext = getResources().getString(R.string.z44);
		
		ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_07);

    	TextView title = (TextView)findViewById(R.id.titulo);
    	title.setText(ejercicioName);
    	
    	gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
		// The whole asset is read into memory because GifImageView takes raw bytes; if it cannot
		// be opened, the exception is swallowed and the screen shows no animation.
		InputStream inputStream = getAssets().open(ejercicioGif);
		byte[] bytes = IOUtils.toByteArray(inputStream);
    	gifImageView.setBytes(bytes);
    	gifImageView.startAnimation();	
		} catch (IOException ex) { }
    	
    	// Final local copies that the anonymous click listener below can capture.
    	final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;
    	
    	ImageView eJ3 = (ImageView) findViewById(R.id.ejer3);
    	eJ3.setImageResource(R.drawable.ic_tool_8);
    	LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the title, description, GIF asset name and video id as
        // extras, after pausing the countdown.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
    	        Intent intentinfo = new Intent(M3.this, DetailActCls.class);
    	        intentinfo.putExtra("titulo", titu);
    	        intentinfo.putExtra("desc", des);
    	        intentinfo.putExtra("gif", g);
    	        intentinfo.putExtra("video", v);
    	        startActivity(intentinfo);
            }
        });
		
		
		mProgressBarToDisplay   = (ProgressBar) findViewById(R.id.progressBar);
		
		// Rotating the bar by 180 degrees flips the direction it fills, so it visibly drains as
		// the countdown falls.
		mProgressBarToDisplay.setRotation(180);
		
		mTextViewToDisplay      = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(M3.this);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Parses the constant "50", so the exercise lasts 50 seconds.
		duration = Integer.parseInt("50");
		
		// The product 50 * 1000 = 50000 is computed in int and then widened to long.
		long millisInFuture = duration * 1000; // convert seconds into milliseconds of countdown
		long countDownInterval = 100;
		
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only monthlyId decides the outcome: when it is true the banner is hidden, and the nested
        // checks of the other keys just hide it again; otherwise the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the last recorded tick, so up to one 100 ms interval may be
                // counted twice after a resume.
                long totalMilliseconds = timeRemaining;
                // The previous timer is cancelled so that only one timer writes to the label, the
                // bar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalMilliseconds, countDownInterval) {
                    @Override
                    public void onTick(long countdownTime) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 49999 ms shows as "49".
                            mTextViewToDisplay.setText("" + countdownTime / 1000);

                            // Converts milliseconds to a 0–100 value for a 50-second duration: the
                            // divisor is 50*10 = 500, so 50000 ms gives 100 and 25000 ms gives 50.
                            int progressPercentage = (int) ((countdownTime) / (duration * 10));

                            mProgressBarToDisplay.setProgress(progressPercentage);
                            timeRemaining = countdownTime;

                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });
		
				ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {	gifImageView.stopAnimation();
            	if (sharedPref.getBoolean("voz", true)) {
            		String sn_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
            	}
                isPaused = true;
			}
		});

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer at its next tick so it cannot fire
                // onCountdownFinish and open P4 after this activity has already left for P3.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioName = M3.this.ejercicioName;
                    // Speaks the "pausa" string followed by this exercise's own name.
                    ttsManager.initQueue(pausa + ejercicioName);
                }

                // Moves to P3 with no transition animation and finishes this screen so it does not
                // stay on the back stack.
                Intent l = new Intent(M3.this, P3.class);
                startActivity(l);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button, but it announces the next exercise and moves on to P4
                // early.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext = M3.this.ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNext);
                }

                Intent r = new Intent(M3.this, P4.class);
                startActivity(r);
                overridePendingTransition(0, 0);
                finish();
            }
        });

		ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog shows itself from its constructor, so the instance does not need to
				// be kept; the countdown is paused while it is open.
				DialogCerrarRutina dialog=new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
			}
		});

		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
				// Shares the store link as plain text through the system chooser, pausing the
				// exercise first.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});
        
        // Starts the initial countdown of millisInFuture as soon as the screen is built; its tick
        // logic matches the resume timer in the continue button.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long countdownTime) {
            	if (isPaused || isCanceled) {
	                cancel();
	            }
	            else{
            	mTextViewToDisplay.setText("" + countdownTime / 1000);

	            int progressPercentage = (int)((countdownTime)/(duration*10));

	            mProgressBarToDisplay.setProgress(progressPercentage);
	            timeRemaining = countdownTime;
	            }
            }

            public void onFinish() {
            	onCountdownFinish();
            }
        }.start();
        
        // Sets up the interstitial shown on exit; the listener loads a fresh ad each time one is
        // closed, so one is ready for the next exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
        requestNewInterstitial();
              }
        });
      requestNewInterstitial();
	}


    /**
     * Builds and shows the exit confirmation in its constructor, with its buttons wired to this
     * activity's state; dismissing it does not resume the countdown.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            // The title bar is removed and the window background made transparent so that only the
            // custom layout is visible.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button si = (Button) dialog.findViewById(R.id.buttonSalir);
            Button no = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's activities before starting the class overview C7ActN3.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),C7ActN3.class));

                    // As with the banner, only a false monthlyId value leads to showing the
                    // interstitial; the nested checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    // Marks the session as cancelled so that any tick still running stops the
                    // timer.
                    isCanceled = true;
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even if the exercise is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating the continue button, which also restarts the GIF and speaks
            // the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; a
        // user-paused or cancelled one stays paused after returning.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the same exit dialog as the close icon instead of leaving directly.
        DialogCerrarRutina dialog=new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Runs when a timer reaches the end without being cancelled: it empties the bar, plays the
     * whistle if "pito" is on (default true), announces the next exercise and replaces this screen
     * with P4.
     */
    private void onCountdownFinish() {
    	mProgressBarToDisplay.setProgress(0);
    	if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
    	}
        if (sharedPref.getBoolean("voz", true)) {
            String frag = getResources().getString(R.string.pausa);
            String ejercicioNext = this.ejercicioNext;
        	ttsManager.initQueue(frag + ejercicioNext);
        }

        Intent r = new Intent(this, P4.class);
        startActivity(r);
        overridePendingTransition(0, 0);
        finish();
    }
    
	private AdView mBottomBanner;
	/**
	 * Loads the bottom banner; it is called only when the user has no monthly subscription flag.
	 */
	private void setUpBottomBanner() {
		AdRequest request = new AdRequest.Builder()
		.addTestDevice(DEVICE_ID)
		.build();
		mBottomBanner.loadAd(request);
		mBottomBanner.setAdListener(new AdListener(){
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
		// The banner is forwarded the activity's resume, pause and destroy events so that ad
		// loading follows the screen's lifecycle.
		if (mBottomBanner != null)
		{
			mBottomBanner.resume();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null)
		{
			mBottomBanner.pause();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null)
		{
			mBottomBanner.destroy();
		}
	}
	/**
	 * Used both for the first interstitial load in onCreate and for reloading after each close.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("YOUR_TEST_DEVICE_ID")
		.build();
		mInterstitialAd.loadAd(adRequest);
	}


}
