/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's name and
 * animated demo, plus info, share, pause, continue, skip and close controls. The timer updates the
 * seconds label and progress bar on each tick, and when it ends it plays a whistle, speaks the
 * exercise name and opens MainActivity5. Pausing never stops the timer directly: handlers set
 * isPaused or isCanceled, and the next tick cancels it. Continue starts a new timer from
 * timeRemaining. onStop and onStart use resumeOnStart to pause while hidden and resume on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.Clase12ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private TTSManager ttsManager = null;


    private SharedPreferences sharedPref;



    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, also used to scale the progress bar in every tick handler.
     */
    private int duration;
    /**
     * Read by every tick; when true, the running timer cancels itself on its next tick while
     * timeRemaining keeps the last shown value.
     */
    private boolean isPaused = false;
    /**
     * Set before leaving the screen so a pending tick cancels and onStop does not schedule an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 0 and is only written by ticks of a running timer, so Continue restarts from the
     * last remaining time a timer reported.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so onStart resumes just the countdowns that
     * were interrupted by the screen being hidden.
     */
    private boolean resumeOnStart = false;


    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;




    private AdView mBottomBanner;
    private GifImageView gifImageView;


    /**
     * File holding subscription flags; sound and voice settings are read from the default
     * preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Missing keys read as false, so a user with no stored flag counts as not subscribed and sees
     * the banner.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemId) {
        return getPreferenceObject()
                .getBoolean(subscribeItemId, false);
    }
    /**
     * commit() writes synchronously; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemId,
                                             boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItemId, value).commit();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView( R.layout.activity_clase_ejercicio_weider_varios_ejercicios );


        //enviamos al texto al nuevo layout
        ejercicio0Name= getResources().getString(R.string.man_m3_6);
        ejercicioName= getResources().getString(R.string.man_m3_6);
        ejercicioDesc= getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif= "man_m3_6.gif";
        ejercicioVideo= "L47_4VQyXho";

        final  String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final  String gif = ejercicioGif;
        final  String video = ejercicioVideo;


        TextView textViewTitle = (TextView) findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen runs without the
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView imageViewInfo = (ImageView) findViewById(R.id.ejer5);
        imageViewInfo.setImageResource(R.drawable.ic_ejercicios);
        imageViewInfo.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo ),
                PorterDuff.Mode.SRC_IN);

        ImageView imageViewGroup = (ImageView) findViewById(R.id.image);
        imageViewGroup.setImageResource(R.drawable.clases_b_15);


        LinearLayout linearLayoutInfoY = (LinearLayout) findViewById(R.id.info);
        linearLayoutInfoY.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Opening the detail screen only pauses; the countdown stays stopped until
                // Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);

            }
        } );




        //Mostramos banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Comprobamos activo mensual, trimestral y anual
        boolean subscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean subscribedBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean subscribedYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);

        // Any one of the three subscription flags hides the banner, and no ad request is made in
        // that case.
        if (subscribedMonthly || subscribedBiyearly || subscribedYearly) {
            mBottomBanner.setVisibility(View.GONE);
        } else {setUpBottomBanner();
        }



        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_5.this);

        String value = "60";
        duration = Integer.parseInt(value);

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_5.this);

        // 60 * 1000 gives 60000 ms, computed in int before widening to long.
        long millisUntilFinished = duration * 1000;



        ImageView imageViewGroup1 = (ImageView) findViewById(R.id.buttonInfoClases);
        imageViewGroup1.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase15( Pause_5.this);
            }

        });


        // The 100 is passed as the tick interval, so a pause flag set by a handler is acted on at
        // the next tick rather than at once.
        countDownTimer = new CountDownTimer(millisUntilFinished
                , 100) {
            public void onTick(long millisUntilFinished) {
                // change the timer text view
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10, which is 600 for 60 s, so 60000 ms gives 100,
                    // 30000 ms gives 50, and the value falls toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here is the only place the first timer stops once a pause, skip
                    // or close has set a flag.
                    cancel();
                }
            }

            public void onFinish() {
                // change the timer text view when timer finished
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = Pause_5.this.ejercicioName;

                    ttsManager.initQueue(ejercicio0Name);
                }

                progressBar.setProgress(0);


                // With no transition animation, finishAffinity() finishes this activity and those
                // below it in the task that share its affinity, so back does not return to the
                // rest screen.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();


            }
        }.start();


        ImageView imageViewCerrar = (ImageView) findViewById(R.id.buttonClose);
        imageViewCerrar.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // The dialog object is built only to show the dialog; setting isPaused after it
                // still stops the timer on the next tick.
                DialogCerrarRutina cuadroDialogFacil = new DialogCerrarRutina( Pause_5.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        } );


        ImageView imageViewShare = (ImageView) findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown like the other overlays, and the chooser is given a
                // fixed plain-text body.
                Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String sharebody ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT,sharebody);
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        } );


        ImageView imageViewContinuar = (ImageView) findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(continuar);
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue reuses timeRemaining, so a timer paused at 42300 ms restarts as a new
                // 42300 ms countdown, while duration keeps the progress scale at the full 60
                // seconds.
                long mmillisUntilFinished = timeRemaining;
                // A fresh timer is started from the saved remaining time; the previous one is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This second timer repeats the tick and finish logic of the first one, so any
                // change to either must be mirrored in the other.
                countDownTimer = new CountDownTimer(mmillisUntilFinished, 100) {

                    public void onTick(long millisUntilFinished) {
                        // change the timer text view
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // change the timer text view when timer finished

                        String ejercicioName = Pause_5.this.ejercicioName;

                        // Same end sequence as the first timer: whistle, spoken exercise name, bar
                        // reset, then MainActivity5 with finishAffinity().
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();



                    }
                }.start();


            }
        } );


        ImageView imageViewPausa = (ImageView) findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Setting isPaused is enough to stop the timer; timeRemaining holds the value
                // Continue will restart from.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(pause);
                }
            }
        } );


        ImageView imageViewAtras = (ImageView) findViewById(R.id.left);
        imageViewAtras.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Both flags are set so a pending tick cancels and onStop, which runs as this
                // screen is finished, does not set resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // Speaks ejercicio0Name, which is loaded from the same string resource as
                    // ejercicioName.
                    String ejercicio0Name = Pause_5.this.ejercicio0Name;

                    ttsManager.initQueue(ejercicio0Name);
                }


                // Back goes to MainActivity4 and forward to MainActivity5; both use finish()
                // instead of finishAffinity() and skip the whistle.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        } );


        ImageView imageViewAdelante = (ImageView) findViewById(R.id.right);
        imageViewAdelante.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicioName = Pause_5.this.ejercicioName;

                    ttsManager.initQueue(ejercicioName);
                }


                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        } );







    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resuming is done by triggering the Continue control, so it also restarts the animation,
        // speaks the resume prompt when voice is on and starts a new timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is paused here; one the user already paused stays
        // paused on return, and resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // Without a call to super, Back shows the close dialog instead of leaving, and the
        // countdown stays paused after the dialog is dismissed.
        DialogCerrarRutina cuadroDialogFacil = new DialogCerrarRutina( this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Passed to the ad request as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Inner class, so its buttons can set this activity's flags, finish it and start activities
     * directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling the dialog by touch or Back only dismisses it, like the close icon and
            // Continue button, and leaves the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);




            imageViewCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    //lo cerramos
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // isCanceled is set before finish() so the stopping activity does not schedule
                    // a resume in onStop.
                    isCanceled = true;

                    //Finalizar Activity
                    finish();
                    // Exiting the routine opens Clase12ActivityEntreno8 after this activity is
                    // marked to finish.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno8.class));






                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        // Used only for non-subscribers; the listener's callbacks do nothing, so load results have
        // no effect on the screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }



    @Override
    public void onResume() {
        super.onResume();
        // Guarded because the banner comes from findViewById, and the same ad view is paused,
        // resumed and destroyed even when hidden for subscribers.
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
