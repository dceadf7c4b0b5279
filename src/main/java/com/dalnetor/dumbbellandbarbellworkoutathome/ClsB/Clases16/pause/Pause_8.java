/*
 * Counts down a 60-second rest before an exercise, showing that exercise's title and an animated
 * GIF read from the app's assets. A CountDownTimer drives the countdown: each tick updates the
 * text and progress bar and records the milliseconds left in timeRemaining. Pausing only sets
 * isPaused, which makes the next tick cancel the timer, and resuming starts a fresh timer from
 * timeRemaining. When time runs out, or the right arrow is tapped, MainActivity8 opens, while the
 * left arrow opens MainActivity7. Banner and interstitial ads are set up unless the monthly
 * subscription flag is stored as true in the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.ClaseB_16Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Only one timer drives the screen at a time: the resume handler cancels countDownTimer before
 * replacing it, and the isPaused and isCanceled flags are read by whichever timer is current.
 */
public class Pause_8 extends AppCompatActivity {


    //TIMER
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Speech engine for the spoken cues; it is initialised in onCreate, and every cue goes through
     * initQueue, gated by the "voz" preference.
     */
    private TTSManager ttsManager = null;


    /**
     * ejercicio0Name is spoken when moving back to MainActivity7; onCreate loads it from the same
     * string resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //PUBLI
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;


    //PREFERENCES

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the subscription flags are private to the app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never written, so a user with no stored flag is treated as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously, so the flag is persisted by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }


    /**
     * Last milliseconds-left value recorded by a running tick; the resume handler restarts from
     * it, so a pause loses only what elapsed after that tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart knows to resume
     * it; pauses made by the user leave it false and stay paused.
     */
    private boolean resumeOnStart = false;
    /**
     * While true, the next tick of the current timer cancels it instead of updating the display;
     * every pause path sets it, and only the resume handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left through the arrows or the exit dialog, so the countdown
     * stops for good; the resume handler also clears it.
     */
    private boolean isCanceled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = getResources().getString(R.string.man_m6_3);
        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";

        TextView tejer = findViewById(R.id.titulo);
        tejer.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read into memory from assets before it is handed to the view; if
            // the asset cannot be read, the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicio  = findViewById(R.id.ejer8);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image  = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before the detail screen opens means the countdown stops on its next
                // tick and stays stopped until the resume button is tapped.
                isPaused = true;

                Intent intend = new Intent(Pause_8.this, DetailActCls.class);
                intend.putExtra("titulo", titulo);
                intend.putExtra("desc", desc);
                intend.putExtra("gif", gif);
                intend.putExtra("video", video);
                startActivity(intend);

            }
        });


        // PUBLI
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other flags hold, otherwise a banner ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);//si tiene la subscripción, no muestra los anuncios
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);//si tiene la subscripción, no muestra los anuncios
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);//si tiene la subscripción, no muestra los anuncios
                }
            }
        }else{
            //PUBLI
            setUpBottomBanner();
        }

        TextView texto = findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        //TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; every timing value below derives from it, e.g. 60 gives 60000 ms
        // for the timer and a progress divisor of 600.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, which flips the side from which it empties as
        // the countdown lowers progress.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        long durationMillis = duration * 1000;

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase16(Pause_8.this);
            }
        });


        // First timer, for the full duration with a tick argument of 100 ms; the same tick and
        // finish logic is repeated in the resume handler, so a change to one should be mirrored in
        // the other.
        countDownTimer = new CountDownTimer(durationMillis, 100){

            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing works through this check: the flags are set elsewhere, and the first
                // tick that sees either of them cancels this timer, leaving timeRemaining at the
                // previous tick's value.
                if (!isPaused && !isCanceled){

                    // Whole seconds left, truncated: 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished/1000L));

                    // Maps the time left onto a 0 to 100 scale: the divisor is duration*10 = 600,
                    // so 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progress = (int) ((millisUntilFinished/(duration*10)));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }else{
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // Both the whistle and the voice cue default to on when the "pito" and "voz"
                // settings were never saved.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String coma = (ejercicioName);
                    // Announces the exercise whose screen opens next.
                    ttsManager.initQueue(coma);
                }

                progressBar.setProgress(0);

                Intent intend = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intend);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so MainActivity8 starts without these earlier screens under
                // it.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit confirmation and pauses the countdown at the same time, so the
                // timer cannot finish behind the dialog.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing first also means onStop will not mark the timer for automatic resume
                // while the chooser covers the screen, so the countdown is still paused on return.
                isPaused = true;

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot of the last recorded tick, which the new timer counts down from; e.g. a
                // pause at 42300 ms restarts at 42300 ms and shows 42.
                long timePaused = timeRemaining;

                //START COUNTDOWN TIMER
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps a single timer driving the display even
                    // when resume is tapped while a timer is still running.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than from duration, but progress is still
                // scaled against the full duration, so the bar continues from where it stopped.
                countDownTimer = new CountDownTimer(timePaused, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished/1000L));

                            int general = (duration*10);

                            int progress = (int) ((millisUntilFinished/(general)));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }

                    }


                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String coma = (ejercicioName);
                            ttsManager.initQueue(coma);
                        }

                        progressBar.setProgress(0);

                        Intent intend = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intend);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only raises the flag; the timer itself is cancelled on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weiter);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pausar el timer
                isPaused = true;
                // Setting isCanceled as well stops the timer and keeps onStop from setting
                // resumeOnStart for this closing screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String coma = (ejercicio0Name);
                    ttsManager.initQueue(coma);
                }

                Intent intend = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intend);
                overridePendingTransition(0, 0);//quita la transición
                // Unlike the timer's finish, plain finish() closes only this screen and leaves the
                // earlier activities in the back stack.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pausar el timer
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String coma = (ejercicioName);
                    ttsManager.initQueue(coma);
                }

                Intent intend = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intend);
                overridePendingTransition(0, 0);//quita la transición
                finish();
            }
        });

        //PUBLI
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a fresh request, so another one loads for a later
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial is requested up front so it can be shown when the exit dialog's
        // leave button is tapped.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, so the spoken cue, the flags
            // and the new timer are set exactly as a user tap would set them.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user already paused or cancelled
        // stays that way when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The animation stops here too. A running countdown was paused above.
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly: it shows the exit dialog and pauses the countdown.
        new Pause_8.DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows the exit dialog in its constructor; callers create it with new and keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intend = new Intent( getApplicationContext(), ClaseB_16Activity.class);
                    startActivity(intend);

                    // The interstitial is shown only when the monthly flag is false; with that
                    // flag true, no ad is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }else{       //PUBLI
                        mInterstitialAd.show();//cargar publi
                    }

                    // Stops the countdown so it does not open MainActivity8 over ClaseB_16Activity
                    // once it runs out. This button then dismisses the dialog and finishes this
                    // activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog; the countdown stays paused until the
                    // screen's resume button is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    //PUBLI
    private void requestNewInterstitial() {
        // Every ad request, interstitial or banner, is built with DEVICE_ID registered as a test
        // device.
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(request);
    }

    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy, even when it was hidden for subscribers.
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


}
