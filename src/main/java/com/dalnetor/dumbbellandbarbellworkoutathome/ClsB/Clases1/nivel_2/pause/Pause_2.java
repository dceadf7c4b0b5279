/*
 * A ten-second "get ready" countdown screen, locked to portrait, that shows an exercise GIF,
 * speaks cues and opens MainActivity2 when the time runs out. onCreate loads the GIF from assets,
 * wires every button and starts a CountDownTimer. The timer checks the shared isPaused and
 * isCanceled flags on each 100 ms tick and cancels itself when either is set. The continue button
 * builds a fresh timer from the saved timeRemaining. onStop and onStart pause a running countdown
 * and resume it through resumeOnStart. Banner and interstitial ads are used unless the monthly
 * subscription flag is stored in the purchase preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    //ID DISPOSITIVO DE PRUEBA PARA ANUNCIOS
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //DURACION CUENTA ATRAS EN SEGUNDOS
    private int duration;

    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (voice) switches. Both
     * default to true when unset.
     */
    private SharedPreferences sharedPref;

    //BARRA PROGRESO
    private ProgressBar progressBar;
    private TextView textView;

    //VOZ
    private TTSManager ttsManager = null;

    //PREFERENCIAS COMPRAS
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. The same file is read here and written by the editor below.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor mSharedPreference = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return mSharedPreference;
    }

    /**
     * Returns false when the key was never stored, so a user with no saved purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subs) {
        return getPreferenceObject().getBoolean(subs, false);
    }

    /**
     * commit() writes synchronously on the calling thread, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String subs, boolean values) {
        getPreferenceEditObject().putBoolean(subs, values).commit();
    }

    //GIF
    private GifImageView gifImageView;

    /**
     * Set by the pause, info, share, close and back actions and by onStop. The running timer does
     * not stop at once: it cancels itself at its next tick, up to 100 ms later.
     */
    private boolean isPaused = false;

    /**
     * Set when the screen is left through the left, right or exit actions. It is cleared again
     * only by the continue button.
     */
    private boolean isCanceled = false;

    //ANUNCIOS
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        final String ejercicio0Name = getResources().getString(R.string.man_m1_2);
        final String ejercicioName = getResources().getString(R.string.barra_m1_1);
        final String ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_1);
        final String ejercicioGif = "barra_m1_1.gif";
        final String ejercicioVideo = "0O0t3Ajkv4A";

        TextView ejercicioNameView = findViewById(R.id.titulo);
        ejercicioNameView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the IOException is swallowed and the GIF view stays empty
        // while the rest of the screen works.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView categoryImage1 = findViewById(R.id.image);
        categoryImage1.setImageResource(R.drawable.clases_b_01);

        // Pauses the countdown and opens the detail screen, passing the title, description, GIF
        // asset name and video id as extras.
        LinearLayout info1 = (LinearLayout) findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pause_2.this.gifImageView.stopAnimation();
                isPaused= true;
                Intent i = new Intent(Pause_2.this, DetailActCls.class);
                i.putExtra("titulo", ejercicioName);
                i.putExtra("desc", ejercicioDesc);
                i.putExtra("gif", ejercicioGif);
                i.putExtra("video", ejercicioVideo);

                startActivity(i);
            }
        });


        //ANUNCIOS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);



        // The banner is loaded only when the monthly flag is false. The biyearly and yearly flags
        // are checked only inside the monthly branch, where they hide an already hidden banner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true ) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);


                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //LOGICA
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. It also scales the progress calculation, so changing it
        // changes both.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Turning the bar 180 degrees reverses the direction in which it fills and empties.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int and then widened: 10 * 1000 = 10000 ms.
        long millisInFuture = duration*1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown before showing the super-set info dialog.
                Pause_2.this.gifImageView.stopAnimation();
                isPaused= true;
                new DialogInfoSuperSet(Pause_2.this);
            }
        });

        //ACCIÓN AL ACABAR LA CUENTA ATRÁS
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            // Each tick either stops this timer, if paused or canceled, or updates the digits, the
            // bar and timeRemaining.
            @Override
            public void onTick(long l) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9950 ms remaining shows "9".
                    textView.setText(String.valueOf(l / 1000));

                    // Maps remaining milliseconds to 0–100 for a 10-second duration: 7300 / (10 *
                    // 10) = 73.
                    int progress = (int) (l / (duration*10));
                    progressBar.setProgress(progress);

                    // Saved so the continue button can restart from this point.
                    timeRemaining = l;
                }
            }

            // On natural completion: optional whistle, optional spoken name of the next exercise,
            // then MainActivity2 opens with no transition animation.
            @Override
            public void onFinish() {

                //EFECTOS SONIDO AL FINAL DE LA CUENTA ATRÁS
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String myText1 = ejercicioName;
                    ttsManager.initQueue(myText1);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so going back does not return into the finished
                // routine.
                Pause_2.this.finishAffinity();
            }
        }.start();
        //FINAL CUENT ATRÁS

        ImageView buttonCloseClases = findViewById(R.id.buttonClose);
        buttonCloseClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown first and the countdown is then paused through the flag.
                new DialogCerrarRutina(Pause_2.this);
                Pause_2.this.gifImageView.stopAnimation();
                isPaused= true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses, then offers a fixed plain-text link through the system share chooser.
                Pause_2.this.gifImageView.stopAnimation();
                isPaused= true;
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                String body = url;
                myIntent.putExtra(Intent.EXTRA_TEXT,body);
                startActivity(Intent.createChooser(myIntent, "Share with"));            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is already running; starting another one would duplicate it
                if (!isPaused) {
                    return;
                }
                // Resume the CountDownTimer if paused
                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the "continue" cue before the countdown restarts.
                    String myText1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(myText1);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset the isCanceled flag
                // The old timer is cancelled first, so only this new one runs. It carries on from
                // the saved milliseconds with the same 100 ms step.
                long timeLeft = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress is still computed against the full duration, so a timer paused at 6200
                // ms brings the bar back at 62 rather than 100.
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel(); // Stop this CountDownTimer if isPaused or isCanceled
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String myText1 = ejercicioName;
                            ttsManager.initQueue(myText1);
                        }

                        // Same ending as the first timer's onFinish, repeated because the resumed
                        // timer replaces that one.
                        progressBar.setProgress(0);
                        //Lleva a la pagina de ejercicio
                        Intent i = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        Pause_2.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag. The running timer cancels itself on its next tick, and timeRemaining
        // keeps the last tick's value, so resuming may repeat up to 100 ms.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the CountDownTimer
                Pause_2.this.gifImageView.stopAnimation();
                isPaused= true;
                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String myText1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(myText1);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        // Both flags are set so the running timer cancels at its next tick instead of firing
        // onFinish after this screen closes. The previous exercise's name is spoken and
        // MainActivity1 opens.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; // Set the isCanceled flag

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String myText1 = ejercicio0Name;
                    ttsManager.initQueue(myText1);
                }
                // Lleva a la página anterior
                Intent i = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                Pause_2.this.finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and goes to the same screen onFinish would open, but
        // without the whistle. It uses finish rather than finishAffinity.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true; // Set the isCanceled flag

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String myText1 = ejercicioName;
                    ttsManager.initQueue(myText1);
                }
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                Pause_2.this.finish();
            }
        });



        //ANUNCIOS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Only the ad unit is set here. Loading happens in requestNewInterstitial.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial is closed, another one is requested so a later exit can show one
        // again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }


    /**
     * Stays 0 until the first tick, so pausing and resuming before any tick starts a timer of 0
     * ms.
     */
    private long timeRemaining = 0;
    /**
     * Replaced each time the continue button resumes. onStop cancels whichever instance is
     * current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown. It lets onStart resume
     * automatically without restarting a countdown the user had paused.
     */
    private boolean resumeOnStart = false;

    //ACCION DE LAS PREFERENCIAS AL CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog right away, so callers just construct it.
         * Dismissing it leaves the countdown paused until continue is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to the level screen. For users without the monthly flag, the
                    // interstitial is also shown, then this screen finishes.
                    startActivity(new Intent(getApplicationContext(),Clase1ActivityNivel_2.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true ) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {


                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // Keeps the timer from restarting or finishing after the activity closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler. Its isPaused guard passes because onStop set isPaused
            // before recording resumeOnStart.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is auto-paused. A countdown the user had
        // already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always assigned in onCreate, so it is non-null here.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_2.this);
        Pause_2.this.gifImageView.stopAnimation();
        isPaused= true;
    }


    //ANUNCIOS

    private void requestNewInterstitial() {
        // Loads a fresh interstitial with the test device registered. It is called at startup and
        // after every close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //BOTTOM BANNER
    private void setUpBottomBanner() {
        // Loads the bottom banner. It is called only from onCreate for users without the monthly
        // flag.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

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
        // The banner field is assigned in onCreate. The null check guards the lifecycle calls if
        // that assignment never ran.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses banner activity while the screen is not in the foreground. onResume resumes
            // it.
            mBottomBanner.pause();
        }
       }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
      }
}
