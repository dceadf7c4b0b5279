/*
 * Runs a 10-second "get ready" countdown for one exercise, showing its animated GIF and then
 * opening M6 when time runs out. The fields isPaused, isCanceled and timeRemaining are shared by
 * the timer, the control buttons and the lifecycle callbacks. Pausing only raises a flag, and the
 * running timer cancels itself on its next tick. Continuing rebuilds a timer from the last
 * remembered time. Whether ads are shown depends on a subscription flag in the MyPrfDB preferences
 * file, and an interstitial is reloaded each time it is closed.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.C5N3E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.DialogInfoClases5Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The activity carries one exercise step: a countdown bar and text, previous/next navigation (M5
 * and M6), pause and resume controls, and ad setup.
 */
public class P6 extends AppCompatActivity {

	/**
	 * Name of the private preferences file that holds the subscription flags, keyed by the ids
	 * from SubsActivity.
	 */
	public static final String PREF_FILE = "MyPrfDB"; 
	private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;
	/**
	 * Passed to addTestDevice in both the banner and the interstitial ad requests.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	/**
	 * Mode 0 is Context.MODE_PRIVATE, so the file is opened private to the app.
	 */
	private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private Editor getPreferenceEditObject() {
        SharedPreferences pref =
            getApplicationContext().getSharedPreferences(PREF_FILE, 0); 
        return pref.edit();
    }

	/**
	 * Returns false when the key has never been written, so a missing flag counts as not
	 * subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String itemName) {

		
		SharedPreferences pref = getPreferenceObject();
		return pref.getBoolean(itemName, false);
	}


    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        // commit writes synchronously, so the value is on disk before the method returns.
        editor.commit();
	}

	private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    String ejercicio0Name;
    String ejercicioName;
	String ejercicioVideo;
	String ejercicioDesc;
	String ejercicioGif;
    /**
     * Created and initialised in onCreate before any timer or button can call initQueue on it.
     */
    private TTSManager ttsManager = null;
	/**
	 * Set by pause, info, share and close actions, and by onStop; the timer checks it on every
	 * tick and cancels itself when it is set.
	 */
	private boolean isPaused  = false;
	/**
	 * Set when the user leaves the screen through navigation or the exit dialog, so a stopped
	 * activity is not resumed in onStart.
	 */
	private boolean isCanceled  = false;
	/**
	 * Milliseconds left at the last processed tick; the continue button restarts the countdown
	 * from this value.
	 */
	private long timeRemaining=0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when the countdown was running, so that onStart resumes it automatically.
	 */
	private boolean resumeOnStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_tabata);
        ImageView verInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        verInfoClases.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Stops the GIF and raises the pause flag so the timer halts within one 100 ms
                // tick while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno3 act = new DialogInfoClases5Nivel3Entreno3(P6.this);
            }
        });
        ejercicio0Name = this.getResources().getString(R.string.z38);
        ejercicioName = this.getResources().getString(R.string.z73);
		ejercicioDesc = this.getResources().getString(R.string.Desc_z73);
		ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into a byte array because GifImageView is fed with bytes rather
        // than a stream.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejercicio = (ImageView) findViewById(R.id.ejer6);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies are needed because the anonymous click listener below can only capture
        // final or effectively final locals.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoBoton = findViewById(R.id.info);
        infoBoton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the exercise title, description, GIF asset name and video value to
                // DetailActCls under the keys it reads.
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
				startActivity(intent);
            }
        });
		mBottomBanner =  findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides whether the banner is loaded; when that flag is true the
		// banner is hidden.
		if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			setUpBottomBanner();
		} else{
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}

        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);
        // Default preferences hold the user settings "pito" (whistle) and "voz" (spoken cues),
        // both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("10");
        progressBar =  (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so as the progress value drops the bar empties
        // from the other side.
        progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

         // Convertir segundos a milisegundos.
        long millisInFuture = duration * 1000;
        // The timer ticks every 100 ms, which is also the longest delay between a pause request
        // and the timer cancelling itself.
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
            // A pause is handled here rather than in the button handlers: the timer cancels itself
            // and leaves timeRemaining at its last value.
            if (isPaused || isCanceled) {
                cancel();
            } else {
                // Integer division drops the fraction, so 7450 ms shows "7".
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // duration*10 is 100 for 10 seconds, so 10000 ms gives 100 and 7450 ms gives 74,
                // making the value the percentage of time left.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;}
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name each run only if the matching setting
                // is on.
                if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
                }

                // Pronunciar el nombre del ejercicio.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                        }

                    progressBar.setProgress(0);
                    Intent intent = new Intent(P6.this, M6.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
					// finishAffinity closes this activity and the ones below it in the task, so M6
					// becomes the only screen left in it.
					finishAffinity();
            }
        }.start();

        // Ventana emergente Cerrar Rutina.
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        // Opening the exit dialog also pauses the countdown; dismissing the dialog does not resume
        // it.
        buttonCerrar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina act = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Ventana emergente Compartir.
        ImageView buttonComp = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the workout, then offers a plain-text store link through the system chooser.
        buttonComp.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Clears both flags before the new timer starts; otherwise its first tick would
                // cancel it straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick's remaining time, so 6300 ms left restarts a
                // 6.3-second countdown while the bar still scales against the full 10 seconds.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // Cancels the old timer so that two timers cannot both tick and both reach
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                         textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
						startActivity(intent);
						overridePendingTransition(0,0);
						finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        // Only stops the GIF and sets the flag; the running timer sees the flag on its next tick
        // and stops.
        buttonPause.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView izquierda = (ImageView) findViewById(R.id.left);
        // Setting isCanceled stops the current timer and keeps onStart from resuming it; the
        // previous exercise's name is spoken before M5 opens.
        izquierda.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                 Intent intent = new Intent(P6.this, M5.class);
				startActivity(intent);
				overridePendingTransition(0,0);
        		finish();
            }
        });

        // Skips the rest of the countdown and opens M6 at once, announcing the exercise that this
        // step prepares for.
        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P6.this, M6.class);
				startActivity(intent);
				overridePendingTransition(0,0);
        	    finish();

            }
        });

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        		// Loads a fresh interstitial whenever one is closed, so the next exit can show a
        		// new ad.
        		mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial up front so it may be ready when the exit dialog's leave
        // button is pressed.
        requestNewInterstitial();
    }


	@Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so this resume happens once per stop; the click
        // rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

	@Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resuming; one the user paused
        // stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit dialog and pauses the countdown.
        DialogCerrarRutina act = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

     /**
      * The constructor builds and shows the dialog, so creating an instance is enough to display
      * it.
      */
     private class DialogCerrarRutina {

            private DialogCerrarRutina(Context context) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Being cancelable lets a tap outside or Back dismiss it, which, like the close
                // and continue buttons, leaves the countdown paused.
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_cerrar_rutina);
        
                ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
    			        
                Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
    			 
                Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
                
                buttonCerrar.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                        
                buttonSalir.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Clears this task's activities and then opens the C5N3E3 screen.
                        finishAffinity();
                        startActivity(new Intent(getApplicationContext(), C5N3E3.class));

						// The interstitial is shown only when the monthly subscription flag is
						// false.
						if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
							mInterstitialAd.show();
						} else {
							if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
								getSubscribeItemValueFromPref(SubsActivity.yearlyId);
							}
						}

                        // Marks the countdown as cancelled so that no later onStart resumes it.
                        isCanceled = true;
                        }
                    });

                buttonContinuar.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                
                dialog.show();
            }
    }

	/*
     * Setting up Bottom Banner Ad
	 */
	private void setUpBottomBanner() {

		final AdRequest adRequest;
		// Builds a banner request with the test device id and loads it into the bottom banner
		// view.
		adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();
		// The banner's resume, pause and destroy follow the activity lifecycle; each is guarded
		// against a null view.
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
	 * Builds a request with the test device id and loads it into the interstitial; used both on
	 * startup and after each ad closes.
	 */
	private void requestNewInterstitial() {
        final AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
