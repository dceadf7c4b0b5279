/*
 * An Android activity that runs a 60-second rest countdown before the next exercise. While it
 * counts, the screen plays that exercise's animated GIF from assets and shows a progress bar. A
 * CountDownTimer ticking every 100 ms updates the text and bar and records timeRemaining. The
 * shared isPaused and isCanceled flags make a running timer cancel itself on its next tick. The
 * continue button builds a fresh timer from timeRemaining, and onStop/onStart use resumeOnStart to
 * freeze and later resume through that button. When the count ends, or the right arrow is tapped,
 * MainActivity15 opens; the left arrow opens MainActivity14.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.Clase12ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15  extends AppCompatActivity {
    /**
     * Set once in onCreate: ejercicio0Name is spoken when going back to MainActivity14, and
     * ejercicioName when moving on to MainActivity15 or when the count ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Name of the private preferences file holding subscription flags keyed by item ID, separate
     * from the default preferences that hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device ID in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Rest length in seconds; also the divisor that turns remaining milliseconds into a 0-100
     * progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every interruption (info, dialogs, share, pause, arrows, onStop); a ticking timer
     * that sees it cancels itself, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, so onStop does not arrange a resume and the timer stops
     * on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a tick while running; the continue button starts its new
     * timer from this value.
     */
    private  long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart resumes it; a countdown
     * the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject()
    {
        return  getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * An item ID that has never been saved reads as false.
     */
    public boolean getSubscribeItemValueFromPref(String ItemID)
    {
        SharedPreferences pref=getPreferenceObject();
        return  pref.getBoolean(ItemID,false);
    }

    /**
     * commit writes the value synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String ItemID,boolean state)
    {
        SharedPreferences.Editor editor=getPreferenceEditObject();
        editor.putBoolean(ItemID,state);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicio0Name = getResources().getString(R.string.man_m3_21);
        ejercicioName = getResources().getString( R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";



        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        // The whole GIF is read into memory and handed to the view; on an IOException the view
        // simply shows no animation and the countdown still runs.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}







        ImageView  ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView  imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);



        // Final copies so the anonymous info listener can capture them.
        final String titulo =ejercicioName ;
        final String desc =ejercicioDesc ;
        final String gif =ejercicioGif ;
        final String video =ejercicioVideo ;


        LinearLayout info = (LinearLayout)  findViewById(R.id.info);
        // Pauses and opens the detail screen. Because isPaused is already true when onStop runs,
        // resumeOnStart stays false and the countdown waits for the continue button after
        // returning.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mainIntent = new Intent(Pause_15.this, DetailActCls.class);
                mainIntent.putExtra("titulo", titulo);
                mainIntent.putExtra("desc", desc);
                mainIntent.putExtra("gif", gif);
                mainIntent.putExtra("video", video);
                Pause_15.this.startActivity(mainIntent);
            }
        });

        // The banner is hidden only when the monthly flag is true; the inner biyearly and yearly
        // checks only hide it again. In every other case, including only biyearly or yearly being
        // true, an ad is loaded.
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) ){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) ) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }




        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, both treated
        // as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");

        progressBar= (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it mirrored.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 60 s becomes 60,000 ms for the timer.
        final long millisInFuture = duration * 1000;



        // Pauses and shows the info dialog; nothing here resumes the countdown when it closes.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases .setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno3(Pause_15.this);

            }
        });




        // The initial countdown: 60,000 ms with a tick every 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 gives a percentage: 60,000 / 600 = 100 at the start,
                    // 30,000 / 600 = 50 halfway.
                    int p =  (int) (millisUntilFinished/ (duration * 10) );
                    progressBar.setProgress(p );
                    timeRemaining = millisUntilFinished;

                } else {
                    // The timer stops itself once paused or canceled, leaving timeRemaining at the
                    // last running value for a later resume.
                    this.cancel();
                }
            }

            // Whistles and speaks the next exercise if enabled, opens MainActivity15 with no
            // transition animation, and finishAffinity closes this activity and those below it in
            // the task.
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)){ SoundPool.playWhistle(getApplicationContext());}
                if(sharedPref.getBoolean("voz", true)){
                    String ej = ejercicioName;
                    ttsManager.initQueue(ej);
                }
                progressBar.setProgress(0);
                Intent mainIntent = new Intent(Pause_15.this, MainActivity15.class);
                Pause_15.this.startActivity(mainIntent);
                Pause_15.this.overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();






        // Opening the exit dialog pauses the countdown; its continue and close buttons only
        // dismiss it, so the timer stays paused.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Pauses and shares the store text through a chooser; the countdown must be resumed with
        // continue.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Pause_15.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });




        // Resumes: speaks the resume cue, restarts the GIF, clears both flags and starts a new
        // timer from timeRemaining. onStart also triggers this by simulating a click.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(sharedPref.getBoolean("voz", true)){
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the duration field, so the progress formula below must name
                // Pause_15.this.duration to keep the 60-second base.
                long duration = timeRemaining;



                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking and finishing
                    // at once when continue is tapped while running.
                    countDownTimer.cancel();
                }
                // Example: paused at 23,450 ms, the new timer starts at 23,450, its first tick
                // shows 23 and the bar shows 23,450 / 600 = 39.
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int p =  (int) (millisUntilFinished / (Pause_15.this.duration * 10) );
                            progressBar.setProgress(p );
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    // Same end-of-rest sequence as the first timer, repeated for resumed
                    // countdowns.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){ SoundPool.playWhistle(getApplicationContext());}
                        if(sharedPref.getBoolean("voz", true)){
                            String ej = ejercicioName;
                            ttsManager.initQueue(ej);
                        }
                        progressBar.setProgress(0);
                        Intent mainIntent = new Intent(Pause_15.this, MainActivity15.class);
                        Pause_15.this.startActivity(mainIntent);
                        Pause_15.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });




        // Only stops the GIF and sets isPaused; the timer cancels itself on its next tick and
        // timeRemaining keeps the value to resume from.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
            }
        });



        // Setting both flags stops the timer and stops onStop from arranging a resume. finish
        // closes only this activity before the previous exercise screen shows.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){

                    String ej = ejercicio0Name;
                    ttsManager.initQueue(ej);
                }
                Intent mainIntent = new Intent(Pause_15.this,MainActivity14.class);
                Pause_15.this.startActivity(mainIntent);
                Pause_15.this.overridePendingTransition(0, 0);
                finish();

            }
        });




        // Skips the rest of the countdown and goes straight to the next exercise without the
        // whistle; only this activity is finished.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){

                    String ej = ejercicioName;
                    ttsManager.initQueue(ej);
                }
                Intent mainIntent = new Intent(Pause_15.this,MainActivity15.class);
                Pause_15.this.startActivity(mainIntent);
                Pause_15.this.overridePendingTransition(0, 0);
                finish();

            }
        });



    }



    /**
     * The constructor builds and shows the exit dialog; the object is not kept, and the dialog
     * lives on until dismissed or the activity closes.
     */
    private class DialogCerrarRutina{


        private DialogCerrarRutina(Context context){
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




            // Leaving the routine marks the screen canceled so no timer or resume continues, then
            // opens the routine screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    isCanceled = true;
                    Pause_15.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno11.class));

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






    /**
     * Restarts the GIF on every start. A countdown interrupted by onStop resumes through the
     * continue button's handler, so it also speaks the resume cue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    /**
     * Only a countdown that is actually running is frozen and flagged for resume; one already
     * paused or canceled is left as is.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

        /**
         * Back shows the exit confirmation and pauses instead of closing the screen.
         */
        @Override
        public void onBackPressed() {
            new DialogCerrarRutina(Pause_15.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

        /**
         * Loads a banner with the test device added; the listener adds no behavior of its own.
         */
        private void setUpBottomBanner() {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
            mBottomBanner.loadAd(adRequest);
            mBottomBanner.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                }
            });
        }


    /**
     * These three overrides pass the activity lifecycle on to the banner so it pauses, resumes and
     * is released with the screen.
     */
    @Override
    public void onResume() {
        super.onResume();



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
