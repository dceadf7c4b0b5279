/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF,
 * and counts down 35 seconds with a progress bar and spoken cues. Every button, dialog and
 * lifecycle step talks to the countdown through the shared flags isPaused and isCanceled, which
 * each onTick checks. The Continue button rebuilds the countdown from timeRemaining, the last
 * value a tick stored. Two preference stores are used: a private file holds the subscription flags
 * that decide whether banner and interstitial ads appear, and the default preferences hold the
 * voice ("voz") and whistle ("pito") switches.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.Clase9ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("all")
public class MainActivity24 extends AppCompatActivity {
    /**
     * Passed to every ad request in this class through addTestDevice, for both the interstitial
     * and the bottom banner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written on each tick that runs while neither flag is set; the Continue
     * button starts its new countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced whenever Continue is pressed, so at most one timer built by this class is
     * referenced at a time; onDestroy cancels whichever one this field holds.
     */
    private CountDownTimer countDownTimer;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Private file for the subscription flags, separate from the default preferences that hold the
     * voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the file; a missing key reads as
        // false in getSubscribeItemValueFromPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String preference) {
        return getPreferenceObject().getBoolean(preference, false);
    }

    public void saveSubscribeItemValueToPref(String preference, boolean value) {
        // commit() writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(preference, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Name, description, GIF asset and video id are fixed here and handed to the detail screen
        // by the info button.
        ejercicioName = getResources().getString(R.string.barra_m6_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_5);
        ejercicioGif = "barra_m6_5.gif";
        ejercicioVideo = "m0ehlaZL1TM";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView Image = (ImageView) findViewById(R.id.image);
        Image.setImageResource(R.drawable.clases_b_09);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; if the asset can't be opened the
            // exception is swallowed, the view stays empty and the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Local copies that the info listener below captures.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the running timer cancel itself on its next onTick, so
                // the countdown stays stopped while the detail screen is open.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;
                Context context = MainActivity24.this;
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView Imag = (ImageView) findViewById(R.id.ejer24);
        Imag.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; it scales both the start time (35 × 1000 = 35000 ms) and
        // the progress divisor (35 × 10 = 350).
        duration = Integer.parseInt("35");

        ImageView clases = (ImageView) findViewById(R.id.buttonInfoClases);
        clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno4(MainActivity24.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch: when true the banner is hidden and the nested
        // checks set the same visibility again; when false a banner request is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes by building a new timer from timeRemaining, because a paused timer has
                // already cancelled itself in onTick and is not restarted.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                final long countdownTime = timeRemaining; // Tiempo restante inicial
                final long interval = 100; // Intervalo de actualización

                // Cancels any earlier timer so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownTime, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps time left onto 0–100: with duration 35, 17500 ms gives 17500 /
                            // 350 = 50, and the label shows 17500 / 1000 = 17.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Almacenar el tiempo restante cuando se pausa
                        } else {
                            // The flags are only read here, so a pause or cancel takes effect on
                            // the next tick; the last stored timeRemaining stays as the resume
                            // point.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish(); // Solo se ejecutará si timeRemaining llega a 0
                    }
                };

                countDownTimer.start(); // Inicia el contador

                if (sharedPref.getBoolean("voz", true)) {
                    String strName = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but click handlers only run after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(strName);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String strName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strName);
                }
                // Only the flag is set; the timer stops itself on its next tick and is rebuilt
                // later by Continue.
                isPaused = true; // Pausa el temporizador
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
	            // Both flags are set so the running timer cancels itself before this screen is
	            // finished and replaced by the pause screen.
	            isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String strName = getResources().getString(R.string.pausa);
                    String strName2 = ejercicioName;
                    // Speaks the pause text immediately followed by the exercise name.
                    ttsManager.initQueue(strName + strName2);
                }
                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                // Zero animation ids switch to the pause screen without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        // No next-exercise control on this screen; only the left (pause) control leads on.
        buttonRight.setVisibility(View.GONE);

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                // The dialog is shown first; pausing keeps the countdown still while the user
                // decides.
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // The chooser lets the user pick the sharing app for the plain-text store link.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are attached but before any of them can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run uses the full length, 35 × 1000 = 35000 ms; later runs use timeRemaining via
        // the Continue button.
        final long countdownTime = duration * 1000; // Tiempo total en milisegundos
        final long interval = 100; // Intervalo de actualización

        countDownTimer = new CountDownTimer(countdownTime, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Almacenar el tiempo restante cuando se pausa
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish(); // Solo se ejecutará si timeRemaining llega a 0
            }
        };

        countDownTimer.start(); // Inicia el contador

	  //----LOAD INTERSTITIAL AD-------//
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

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; the countdown stays paused until Continue builds a new timer.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back opens the exit dialog instead of leaving, and the countdown
        // is paused meanwhile.
        new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from onFinish, when the countdown reaches zero without being cancelled; it sets
     * the bar to 0 and shows the end text.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // Whistle and spoken "end" each default to on when their preference key is absent.
        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
        if (sharedPref.getBoolean("voz", true)) {
            String strName = getResources().getString(R.string.end);
            ttsManager.initQueue(strName);
        }
    }

    /**
     * Building an instance is enough: the constructor creates, wires and shows the dialog, so
     * callers discard the reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            // custom dialog
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCont = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close and Continue only dismiss; the timer stays paused because the caller
                    // already set isPaused, so the user presses the Continue button on the screen
                    // to resume.
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting opens the workout list and sets isCanceled, then dismisses the
                    // dialog and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno16.class));

				// Same monthly-first nesting as the banner check: the interstitial is skipped
				// whenever the monthly flag is true.
				if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
					// Do Nothing
					if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
						// Do Nothing
						if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
							// Do Nothing
						}
					}
				} else {
					mInterstitialAd.show();
				}
	                isCanceled = true;
                    dialog.dismiss();
                    // finish() removes this screen, so returning from the workout list does not
                    // come back to this exercise.
                    finish();
                }
            });

            buttonCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

	private void requestNewInterstitial() {
		// Every new request is built with the test device id and replaces the previous load on the
		// same interstitial object.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);
	}

	private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;

	private void setUpBottomBanner() {
		AdRequest adRequest =
				new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		// Called only when the monthly subscription flag is false; otherwise the banner stays
		// hidden and never loads.
		mBottomBanner.loadAd(adRequest);

		mBottomBanner.setAdListener(
				new AdListener() {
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
		// The banner field is null-checked in resume, pause and destroy alike.
		if (mBottomBanner != null) mBottomBanner.resume();
	}
	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) mBottomBanner.pause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here stops further ticks or onFinish calls from touching the views of a
		// destroyed screen.
		countDownTimer.cancel();
		if (mBottomBanner != null) mBottomBanner.destroy();
	}
}
