/*
 * A rest-countdown screen that shows an exercise animation and counts down 60 seconds before
 * opening MainActivity6. The count can be paused, resumed or skipped, and its end plays a whistle
 * and speaks the exercise name. The flags isPaused and isCanceled are shared state: every button
 * and lifecycle callback sets them, and each timer tick reads them to decide whether to keep
 * counting or cancel itself. Resuming builds a fresh timer from timeRemaining, the last remaining
 * time that a tick recorded. onStop and onStart work as a pair through resumeOnStart, so the timer
 * restarts only if it was running when the screen was left. Ads are hidden or skipped when any of
 * three subscription flags is set in the MyPrfDB preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.Clase9ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity that owns the countdown, the ad views and the close-routine dialog; it is locked to
 * portrait and built entirely in onCreate.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * Opens PREF_FILE in mode 0 (private) on the application context, so the subscription flags
     * are read from the same file however this activity was started.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a user with no saved subscription is treated
     * as a non-subscriber and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key)
    {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes the flag synchronously, so a read straight after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key,boolean isSubscribed){
        getPreferenceEditObject().putBoolean(key, isSubscribed).commit();


    }

    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * ejercicio0Name and ejercicioName are both loaded from the same string resource; Left speaks
     * the first, while Right and the timer's end speak the second.
     */
    String ejercicioGif; String ejercicioName;  String ejercicioDesc; String ejercicioVideo; String ejercicio0Name;

    private TTSManager ttsManager = null;

    /**
     * While isPaused or isCanceled is true, the next timer tick cancels the timer instead of
     * updating the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that ran unpaused; Continuar restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart can restart it; a countdown
     * the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = getResources().getString(R.string.barra_m1_7);
        ejercicioName = getResources().getString(R.string.barra_m1_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_7);
        ejercicioGif = "barra_m1_7.gif";
        ejercicioVideo = "ECw9noQZVXE";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF asset is read fully into memory before it is given to the view; an IOException
        // is swallowed and leaves the view with no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(Pause_6.this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch(IOException e){
        }

        //Desplegar imagen de serie
        ImageView myimage6 = (ImageView) findViewById(R.id.ejer6);
        // The SRC_IN filter redraws the icon's shape in the red color resource.
        myimage6.setImageResource(R.drawable.ic_ejercicios);
        myimage6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //Desplegar imagen principal
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        // Final copies are needed so the anonymous click listener below can read the exercise
        // values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen stops the animation and pauses the count, and onStop
                // will not auto-resume it, so the user must press Continuar after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden if any of the monthly, biyearly or yearly flags is true; it is
        // loaded only when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);

        }else {
            setUpBottomBanner();
        }

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 60 seconds; the same value later scales both the timer length and the progress
        // calculation.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it draws from the opposite side as the
        // remaining time shrinks.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, the starting length of the first countdown.
        long finalDuration = duration * 1000;

        //Abrir Dialogo de info de la clase
        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(Pause_6.this);
            }
        });

        // Ticks every 100 ms; pausing works by the tick cancelling the timer, not by a pause call
        // on it.
        countDownTimer = new CountDownTimer(finalDuration, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows as 59 and the last second
                    // shows as 0.
                    textView.setText("" + (millisUntilFinished / 1000));
                    // The divisor is 60 * 10 = 600, so 60000 ms gives 100, 30000 ms gives 50 and
                    // 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else{
                    cancel();
                }
            }

            // Runs only if no tick has cancelled the timer, that is, when the countdown reaches
            // zero without a pause, a skip or a close.
            public void onFinish() {

                // The "pito" and "voz" keys default to true, so the whistle and the spoken name
                // play unless the user has turned them off.
                if(sharedPref.getBoolean("pito",true)) {SoundPool.playWhistle(getApplicationContext());}
                if(sharedPref.getBoolean("voz",true)) {{String activText = ejercicioName; ttsManager.initQueue(activText);}};
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity, not finish, so that Back from MainActivity6 cannot return to
                // this rest screen or to the activities below it.
                finishAffinity();
            }

        }.start();

        //Close training
        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog only shows itself; because the count is paused here, dismissing it
                // with Continuar or the close icon leaves the timer stopped until the user presses
                // the play button.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            // Sharing pauses the count like the other overlays; a plain-text chooser is opened and
            // nothing resumes on its own.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });






        //Continuar1
        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handles both user taps and the synthetic click from onStart, so a restart after
                // onStop also speaks the resume phrase.
                if(sharedPref.getBoolean("voz",true)) {{String activText = getResources().getString(R.string.sn_weiter); ttsManager.initQueue(activText);}};
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it immediately.
                isCanceled = false;
                // Example: paused at 41300 ms, so the new timer runs 41300 ms while progress is
                // still measured against the full 60 seconds (about 68).
                long finalDuration = timeRemaining;

                // Cancelling any earlier timer keeps two timers from ticking at once, for example
                // when Continuar is pressed twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This copy of the first timer repeats the same tick and finish logic; a change to
                // one should be matched in the other.
                countDownTimer = new CountDownTimer(finalDuration, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else{
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if(sharedPref.getBoolean("pito",true)) {SoundPool.playWhistle(getApplicationContext());}
                        if(sharedPref.getBoolean("voz",true)) {{String activText = ejercicioName; ttsManager.initQueue(activText);}};
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();

            }
        });

        //Pausar
        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the timer is cancelled on its next tick, up to 100 ms
                // later, and timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {{String activText = getResources().getString(R.string.sn_pause); ttsManager.initQueue(activText);}};
            }
        });

        //Left
        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the still-running timer cancel itself on its next tick,
                // so its onFinish cannot fire after this screen goes back.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {{String activText = ejercicio0Name; ttsManager.initQueue(activText);}};

                // Goes back to the previous step with finish(), so unlike the timer's end the
                // activities below this one stay in the task.
                Intent i = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        //Right
        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping the rest ends the countdown through the same flags as Left.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {{String activText = ejercicioName; ttsManager.initQueue(activText);}};

                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad listener requests a new interstitial after each one closes, so a loaded ad is
        // usually ready for the next exit.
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
        gifImageView.startAnimation();
        // The flag is cleared before the click is simulated, so a later onStart does not restart
        // the timer a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is stopped here; if the user had already paused or
        // cancelled it, resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the confirmation dialog and pauses the count as
        // the close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @SuppressWarnings("deprecation")
    private class DialogCerrarRutina {
        /**
         * Building the object creates, wires and shows the dialog; there is no separate show step,
         * and cancelling it by touching outside leaves the count paused.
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
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The workout activity is started before this screen finishes, and for
                    // non-subscribers the interstitial is shown over it.
                    startActivity(new Intent(getApplicationContext(),
                            Clase9ActivityEntreno15.class));

                    // Subscribers get no interstitial
                    if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                        mInterstitialAd.show();

                    }
                    // Marks the countdown as cancelled so that no pending tick or finish can start
                    // MainActivity6 after this screen closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Every request carries DEVICE_ID as a test device; each call replaces the ad in the single
     * shared interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * The banner listener's callbacks are empty, so a load or a close changes nothing on this
     * screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded() {
             
            }
            @Override
            public void onAdClosed() {

            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The null check guards banner lifecycle calls; the same check is repeated in onPause and
        // onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    /** Called when the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
