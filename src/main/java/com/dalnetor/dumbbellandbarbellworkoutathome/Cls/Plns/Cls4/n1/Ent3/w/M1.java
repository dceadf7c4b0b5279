/*
 * Runs one timed exercise screen: it shows the exercise name and looping GIF, counts down twenty
 * seconds on a text view and progress bar, and on finish plays a whistle and speaks the next
 * exercise's name before opening P2. The shared flags isPaused and isCanceled hold the state:
 * buttons, dialogs and lifecycle callbacks set them, and each timer tick checks them and cancels
 * its own timer. Resuming builds a new timer from timeRemaining, the value the last live tick
 * saved. Subscription flags read from the MyPrfDB preference file decide whether the banner and
 * the exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.C4N1E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.DialogInfoClases4Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Filled once in onCreate; ejercicioNext is the next exercise's name, appended to the spoken
     * pause phrase when this countdown ends or the user skips ahead.
     */
    String  ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    // SharedPreference file name
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens PREF_FILE in mode 0, the private mode, through the application context, so every call
     * reads the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A product id that was never stored reads as false, so an unsaved subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit() writes the file synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }


    //sonido
    private SharedPreferences sharedPref;

    //contador
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets the start time and is also the divisor that scales the
     * remaining time to progress.
     */
    private int duration;

    private GifImageView gifImageView;

    //boton salir
    private class DialogCerrarRutina {

        // constructor
        private DialogCerrarRutina(Context context) {
            // Constructing this object builds and shows the dialog at once, so callers never use
            // the instance. Because the dialog is cancelable, back or an outside tap dismisses it
            // and the workout stays paused until continuar is pressed.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // finishAffinity closes this activity and those below it in the task before
                    // C4N1E3 starts, so back from C4N1E3 does not return to the workout.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C4N1E3.class);
                    startActivity(intent);

                    // The interstitial shows only when the monthly subscription flag is false.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // The opener already set isPaused; setting isCanceled as well makes the next
                    // tick cancel the timer, so the countdown does not finish and open P2.
                    isCanceled = true;
                }
            });



            // Only dismisses the dialog; the countdown stays paused until the continuar button
            // restarts it.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    //activar y pausar
    private boolean isPaused = false;
    /**
     * Set by skip and exit. A tick that sees isPaused or isCanceled cancels the timer, so neither
     * flag stops time on its own.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick; a paused tick does not overwrite it, so resuming
     * continues from there.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only while onStop has paused a countdown that was running, so onStart knows to restart
     * it.
     */
    private boolean resumeOnStart = false;

    //texttospeach
    private TTSManager ttsManager = null;

   //anuncios
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    private InterstitialAd mInterstitialAd;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running timer is not cancelled here; its next tick, within 100 ms, sees
                // isPaused and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno3(M1.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. On IOException the view stays empty and the
            // rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Swallowed
        }

        // Final copies are captured by the info listener below and keep the values set above.
        final String titulo22 = ejercicioName;
        final String desc22 = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);



        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActCls receives the exercise under the keys titulo, desc, gif and video.
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo",titulo22);
                intent.putExtra("desc",desc22);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        //timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixes the countdown at 20 seconds, which gives a start time of 20000 ms.
        duration = Integer.parseInt("20");

        //BANNERCLICKS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: if it is true the banner is hidden, otherwise an ad is
        // requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility( View.GONE );
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility( View.GONE );
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility( View.GONE );
                }
            }
        } else {
            setUpBottomBanner();
        }




        //boton reiniciar
        final ImageView reinit = findViewById(R.id.continuar);

        reinit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Start the countdown again
                long startTime = timeRemaining;
                // Starts a fresh timer from the last saved remainder. An old timer still running
                // is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms. For example, with 12345 ms left the text shows 12345 / 1000
                // = 12.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update the progress bar and timer text view
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration * 10 = 200, so 20000 ms gives 100, 12345 ms
                            // gives 61, and anything under 200 ms gives 0.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Start the next activity
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //si voz TRUE
                if (sharedPref.getBoolean("voz", true)) {
                    //ACTIVADA
                    String c10s_titulo   = getResources().getString(R.string.sn_weiter);
                    // Speaks the resume phrase when the voz preference is true, and it is true
                    // when never set.
                    ttsManager.initQueue(c10s_titulo);
                }
            }
        });


        //boton pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    //ACTIVADA
                    String c11s_titulo   = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(c11s_titulo);
                }

                // The timer cancels on its next tick, and timeRemaining keeps the value from the
                // last live tick for continuar.
                isPaused = true;
            }
        });


        //botones subir
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both flags stop this countdown before P2 opens. This activity does not call
                // finish here, so it stays in the back stack with its timer stopped.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //ACTIVADA
                    String c11s_titulo   = getResources().getString(R.string.pausa);
                    String text = c11s_titulo + ejercicioNext;
                    ttsManager.initQueue(text);
                }

                // Start the next activity
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to P2 immediate.
                overridePendingTransition(0,0);


            }
        });



        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser; the countdown stays
                // paused until continuar.
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                String body  =  "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                myIntent.putExtra(Intent.EXTRA_TEXT,body);
                startActivity(Intent.createChooser(myIntent, "Share with"));
            }
        });




        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so it shrinks toward the opposite end as time
        // runs out.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);

        //texttospeach
        ttsManager = new TTSManager();
        // Created before the first countdown starts, because later ticks, buttons and
        // onCountdownFinish all call initQueue on it.
        ttsManager.init(M1.this);

        //conf inicial
        long startTime = duration * 1000;
        // First countdown from 20000 ms; its ticks and finish work the same way as the timer built
        // by continuar.
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update the progress bar and timer text view
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Start the next activity
                onCountdownFinish();
            }
        };
        countDownTimer.start();



        // interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource. The interstitial is only displayed from the
        // exit dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loads a new ad each time one closes, so the next show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }


    //_iniciar animation solo si vuelve a entre en la activity
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on return. A countdown paused by onStop resumes; one the user
        // paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar listener, so resuming also restarts the GIF and
            // speaks the resume phrase when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    //pausar
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly instead of waiting for a tick means nothing fires while the
            // screen is stopped; timeRemaining still holds the last tick.
            countDownTimer.cancel();
        }
        // The animation stops here as well. A running countdown was paused above, so it cannot open
        // P2 while the screen is hidden.
        gifImageView.stopAnimation();
    }


    //pregunta al finalizar
    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving, and the countdown pauses while it is
        // open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M1.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void onCountdownFinish() {
        // The last tick can leave the bar above zero, so it is cleared here before the next screen
        // opens.
        progressBar.setProgress(0);

      //si pito TRUE
        if (sharedPref.getBoolean("pito", true)) {
            //ACTIVADA
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            //ACTIVADA

            //tts.
            String c11s_titulo = getResources().getString(R.string.pausa);
            String text = c11s_titulo + ejercicioNext;
            ttsManager.initQueue(text);
        }


        // iniciar actividad next
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0,0);

        // Unlike the skip button, the natural finish removes this activity, so back from P2 does
        // not return to a spent countdown.
        finish();
    }



    //banner
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, and the listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
            }

        });
    }

    //resume, pause, destroy
    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity lifecycle on to the banner so it can pause its work when hidden and
        // release it on destroy.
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

    //anuncios
    private void requestNewInterstitial() {
        // Uses the same test-device id as DEVICE_ID; called once at startup and again after each
        // interstitial closes.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
        mInterstitialAd.loadAd(adRequest);
    }



}
