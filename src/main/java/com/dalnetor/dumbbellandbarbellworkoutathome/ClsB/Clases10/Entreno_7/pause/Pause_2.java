/*
 * Runs a 60-second rest countdown before the next exercise screen, showing that exercise's title
 * and GIF, with buttons to pause, continue, skip either way, share, view details and quit. Timer
 * ticks write the seconds left, a progress value and timeRemaining, while the buttons, dialogs and
 * lifecycle callbacks set isPaused or isCanceled so the next tick cancels the timer. The continue
 * button builds a fresh timer from timeRemaining. When a countdown ends it optionally whistles and
 * speaks the exercise name, then opens MainActivity2 and finishes its task's activities below.
 * Subscription flags from a private preference file decide whether banner and interstitial ads are
 * requested or shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Default preferences: "pito" gates the whistle and "voz" gates every spoken cue, both
     * counting as enabled when never saved.
     */
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; also the base of the progress divisor in each onTick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that leaves or halts the countdown; a running timer checks it on its
     * next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when the activity is being left (skip buttons, quit dialog), so onStop will not
     * schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; it stays 0 until the first tick runs, and the
     * continue button restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, so onStart resumes just a countdown the
     * system interrupted, not one the user paused.
     */
    private boolean resumeOnStart = false;


    /**
     * Separate from the default preferences in sharedPref; this file holds the subscription flags
     * keyed by SubsActivity ids.
     */
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {

        return  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }



    /**
     * An id that was never saved reads as false, meaning not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_name){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item_name, false);
    }

    /**
     * commit() writes synchronously; its success result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String item_name,boolean value){
        getPreferenceEditObject().putBoolean(item_name, value).commit();
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private GifImageView gifImageView;

    /**
     * Spoken by the left button; here it is loaded from the same string resource as ejercicioName.
     */
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicio0Name =getResources().getString(R.string.man_m3_1);

        ejercicioName =getResources().getString(R.string.man_m3_1);
        ejercicioDesc =getResources().getString(R.string.Desc_man_m3_1);
        // Asset file name, read into memory below and also passed to the detail screen.
        ejercicioGif ="man_m3_1.gif";
        ejercicioVideo ="HApp2x3oACg";

        TextView titu = findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the GIF view stays empty
        // while the countdown still runs.
        try {
            // Leer GIF como un array de bytes
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView imageView2 = findViewById(R.id.ejer2);
        imageView2.setImageResource(R.drawable.ic_ejercicios);
        //Cargamos el filtro de color
        imageView2.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        LinearLayout bot1 = (LinearLayout) findViewById(R.id.info);
        bot1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Stops the countdown on its next tick. Opening the detail screen then triggers
                // onStop with isPaused already true, so no auto-resume is set and the user must
                // press continue on return.
                isPaused = true;

                Intent i = new Intent(Pause_2.this, DetailActCls.class);

                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);

            }
        });
        /////////////////////////////////////////////
        /// BANNER ABAJO (ad) ///
        /////////////////////////////////////////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // biyearly and yearly flags hold, otherwise a banner ad is requested.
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
////////////////////////////////////////////////////////////////////
        TextView preparate= findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);


        // Get references from layout.xml

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 60, so the full countdown is 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite end as progress falls.
        progressBar.setRotation(180);

        textView =  findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int multiplication widened to long: 60 * 1000 = 60000.
        long timer = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // isPaused is set alongside, so the countdown stops while the info dialog is up
                // and resumes only through the continue button.
                new DialogInfoClase9Entreno3(Pause_2.this);

            }
        });

        //Create the CountDownTimer

        countDownTimer = new CountDownTimer(timer, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by cancelling from inside the tick; the last recorded
                // timeRemaining stays as the resume point.
                if (isPaused || isCanceled) {
                    cancel(); // Cancelar el CountDownTimer
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is duration * 10 = 600, so 60000 ms gives 100 and 30000 ms gives 50,
                    // a 0 to 100 scale.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // Whistle and voice are independent; with both enabled the whistle plays and the
                // exercise name is queued for speech.
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String top = ejercicioName;
                    ttsManager.initQueue(top);
                }
                // reset progressbar when timer finished
                progressBar.setProgress(0);

                // Make intent
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                Pause_2.this.startActivity(i);
                overridePendingTransition(0, 0);
                // Clears this activity and those beneath it in the task, leaving MainActivity2 as
                // the screen the user returns to.
                finishAffinity();


            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the dialog's choice means dismissing it keeps the timer stopped
                // until continue is pressed.
                new DialogCerrarRutina(Pause_2.this);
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

                // Plain-text ACTION_SEND through a chooser; the countdown stays paused while the
                // chooser or target app is shown.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Pause_2.this.startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken "continue" cue is also heard when onStart auto-resumes, since that
                // path clicks this button.
                if(sharedPref.getBoolean("voz",true)){
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
                gifImageView.startAnimation();
                isPaused = false ;
                isCanceled = false;

                // Reiniciar el CountDownTimer con el tiempo restante
                long remainingTime = timeRemaining;

                // Cancels any timer still referenced so two countdowns never tick the same views
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, including the 600 divisor,
                // because duration is unchanged and the bar keeps its 0 to 100 scale.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Cancelar el CountDownTimer
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true)){
                            String top = ejercicioName;
                            ttsManager.initQueue(top);
                        }

                        // reset progressbar when timer finished
                        progressBar.setProgress(0);

                        // Make intent
                        Intent i = new Intent(Pause_2.this, MainActivity2.class);
                        Pause_2.this.startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                }.start();

            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses without cancelling, so the continue button can resume from timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true ;

                //pause
                if(sharedPref.getBoolean("voz",true)){
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the live timer cancels on its next tick and onStop
                // schedules no resume.
                isPaused = true ;
                isCanceled = true;
                //left
                if(sharedPref.getBoolean("voz",true)){
                    String left = ejercicio0Name;
                    ttsManager.initQueue(left);
                }

                // finish() closes only this screen, unlike the finishAffinity call on countdown
                // end.
                Intent i = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true ;
                isCanceled = true;
                //right
                if(sharedPref.getBoolean("voz",true)){
                    String right = ejercicioName;
                    ttsManager.initQueue(right);
                }

                // Opens the same screen as the countdown's end, but without the whistle and with
                // finish() instead of finishAffinity().
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /////////////////////////////////////////////
        /// INTESTICIAL (ad) ///
        /////////////////////////////////////////////////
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
        // Restarts the GIF animation each time the activity becomes visible, including after the
        // detail screen returns.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so the resume path is identical to a user tap, voice cue
            // included.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a paused or cancelled one is
        // left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {

        // Back press does not leave directly; it opens the quit dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the quit dialog in its constructor; it has no other members.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancel by back press or outside tap just dismisses, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // btn1 and btn3 only dismiss, so the routine stays paused until continue is pressed.
            ImageView btn1 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btn2 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btn3 = (Button) dialog.findViewById(R.id.buttonContinuar);

            btn1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The routine screen is started on top; this activity is finished below.
                    Intent intent2 = new Intent(getApplicationContext(), Clase10ActivityEntreno7.class);
                    startActivity(intent2);

                    /////////////////////////////////////////////
                    /// INTESTICIAL (ad) ///
                    /////////////////////////////////////////////////
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marked cancelled before finish() so onStop does not set a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }

            });

            btn3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /////////////////////////////////////////////
    /// INTESTICIAL (ad) ///
    /////////////////////////////////////////////////
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * The same test device id is added to every ad request in this class.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    /////////////////////////////////////////////
    /// BANNER ABAJO (ad) ///
    /////////////////////////////////////////////////

    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Called from onCreate only when the monthly flag is false; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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
        // The banner reference can remain null only if onCreate stopped before the banner lookup;
        // otherwise lifecycle calls are forwarded to the ad view.
        if ( mBottomBanner != null ) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if ( mBottomBanner != null ) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( mBottomBanner != null ) {
            mBottomBanner.destroy();
        }
    }

}
