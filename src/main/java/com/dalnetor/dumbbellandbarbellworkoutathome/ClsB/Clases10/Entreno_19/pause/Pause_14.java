/*
 * A rest screen between two exercises of a workout. It shows the next exercise's name and animated
 * GIF, then runs a 60-second countdown and opens MainActivity14 when the countdown reaches zero.
 * The running timer and the buttons share three pieces of state: isPaused, isCanceled and
 * timeRemaining. Any interrupting action sets isPaused, the timer cancels itself on its next tick,
 * and the continue button builds a fresh timer from timeRemaining. onStop and onStart use
 * resumeOnStart so a countdown that was running when the screen was hidden starts again on return.
 * The bottom banner is only loaded, and the interstitial only shown, when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.Clase10ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

     /**
      * ejercicio0Name is what the left arrow speaks, and ejercicioName is spoken when the
      * countdown ends and by the right arrow. onCreate fills both from the same string resource.
      */
     String ejercicio0Name;
     String ejercicioName;
     String ejercicioDesc;
     String ejercicioGif;
     String ejercicioVideo;
     private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Added as a test device to every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preferences file holding one boolean per subscription id. It is separate from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A subscription id that was never saved reads as false, so a missing entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String sId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(sId, false);
    }
    /**
     * commit() writes synchronously and returns whether it succeeded; that result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String sId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(sId, value).commit();
    }



    //DECLARACION DE LA BARRA DE CARGA

    private ProgressBar progressBar;

    //DECLARACION DEL CONTEO
    private TextView textView;
    /**
     * Countdown length in seconds. Both tick handlers also use it as the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;


    //DECLARACION DE LAS PREFERNCIAS

    private SharedPreferences sharedPref;

    //VOZ Y ESTADO DEL TEMPORIZADOR
    private TTSManager ttsManager = null;
    /**
     * Set by every action that interrupts the countdown; a running timer cancels itself on the
     * next tick that sees it.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving through the arrows or the close dialog. onStop checks it so a screen
     * that is leaving does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the latest tick that ran while not paused; the continue button
     * starts its new timer from this value.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, so the layout below is only ever built for one orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same resource, so the left and right arrows speak the same
        // text.
        ejercicio0Name = getResources().getString(R.string.man_m6_13);
        ejercicioName = getResources().getString(R.string.man_m6_13);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_13);
        // The GIF name is an asset path loaded below. The GIF and the video value are both
        // forwarded unchanged to the detail screen.
        ejercicioGif = "man_m6_13.gif";
        ejercicioVideo = "eYD9KZj9yP8";

        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);



        //DECLARAMOS EL GIF
        gifImageView = findViewById(R.id.gifImageView);
        //EN ESTE BLOQUE DE CODIGO USAMOS LA CARPETA PARA
        //RELLENAR EL GIFF
        try {
            // The whole asset is read into memory before the view gets it. If opening or reading
            // fails, the exception is caught and the screen carries on without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        // ENTRENAMIENTOS XML
        ImageView ic_ent_dh = findViewById(R.id.ejer14);
        // SRC_IN keeps the icon's shape but replaces its colours with the red tint.
        ic_ent_dh.setImageResource(R.drawable.ic_ejercicios);
        ic_ent_dh.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);





        // Final copies let the anonymous click listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // The timer is paused before opening the detail screen, so the countdown cannot finish and
        // switch screens while the user reads the details.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // CIERRO GIF
                gifImageView.stopAnimation();
                // CIERRO TEMPORIZADOR
                isPaused = true;
                // ABRO DETALLE EJERCICIO
                Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);


            }
        });


        // When the monthly flag is true the banner is hidden and never loaded; otherwise an ad
        // request is made for it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        //AQUI DECLARAMOS EL TEXTO
        TextView textoP =findViewById(R.id.textPausa);
        textoP.setText(R.string.preparate);


        //COGEMOS LAS SHAREDPREMERCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_14.this);


        // The string "60" parses to 60, so the countdown lasts 60 seconds.
        String numtext = "60";
        duration = Integer.parseInt(numtext );

        //DECLARAMOS LA PROGRESSBAR

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //EN VEZ DE IR DE MENOS NO IRA DE MAS :
        progressBar.setRotation(180);
        //ENLAZAMOS EL EL TEXTVIVEW
        textView = (TextView) findViewById(R.id.timer);

        //PARA QUE COJA LOS AUDIOS DE VOZ
        ttsManager = new TTSManager();
        // The TTS helper is created and initialised once here and reused by every spoken cue on
        // this screen.
        ttsManager.init(this);

        //DURACION DEL TEMPORIZADOR EN MILISEGUNDOS
        final long START_TIME_IN_MILLIS = duration * 1000;



        ImageView clase = findViewById(R.id.buttonInfoClases);
        clase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CIERRO GIF
                gifImageView.stopAnimation();
                // CIERRO TEMPORIZADOR
                isPaused = true;
                // The timer is paused before the dialog is built, so the countdown does not run on
                // behind it.
                DialogInfoClase9Entreno8 dialog = new DialogInfoClase9Entreno8(Pause_14.this);
            }
        });

        //TEMPORIZADOR DE LAS PAUSAS
        countDownTimer = new CountDownTimer(START_TIME_IN_MILLIS, 100) {

            // Every 100 ms tick either refreshes the display or, if paused or canceled, stops this
            // timer. This is the only place the first timer is stopped by a pause.
            @Override
            public void onTick(long millisUntilFinished) {

                // With either flag set, the else branch calls cancel(). The last value saved in
                // timeRemaining is then the resume point.
                if (!isPaused && !isCanceled) {
                    //EL TEXTO PARA QUE SE VEA EN EL TEMPORIZADOR
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //PROGRESO DE LA BARRA DE CARGA (DIVIDIENDO ES TAMBN PROGRESIVA)
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Remaining ms divided by duration*10 gives the percentage left. For example,
                    // 45000 / (60*10) = 75, and the 180° rotation makes the bar drain from the
                    // opposite side.
                    progressBar.setProgress(progress);

                    // Saved only while running, so pressing continue picks up from the last shown
                    // second.
                    timeRemaining =  millisUntilFinished;
                } else { cancel();}
            }

            @Override
            //CUANDO AL TEMPORIZADOR LLEGUE A 0
            public void onFinish() {
                // The whistle plays unless the user turned "pito" off.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                // The next exercise's name is queued for speech just before switching to it.
                if (sharedPref.getBoolean("voz", true)){
                    String NombreEjercicio = ejercicioName;
                    ttsManager.initQueue(NombreEjercicio);
                }
                progressBar.setProgress(0);
                // The bar is reset to 0 first, so it reads empty on this final step.
                playSwitchActivity();
            }

            // finishAffinity() closes this screen and the activities below it in the task. Back
            // from MainActivity14 therefore does not return into this workout.
            private void playSwitchActivity() {
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation, so the switch looks instant.
                overridePendingTransition(0, 0);
                finishAffinity();

            }

        }.start();

        // The close button opens the exit confirmation, then stops the GIF and pauses the
        // countdown behind it.
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_14.this);

                // CIERRO GIF
                gifImageView.stopAnimation();
                // CIERRO TEMPORIZADOR
                isPaused = true;

            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CIERRO GIF
                gifImageView.stopAnimation();
                // CIERRO TEMPORIZADOR
                isPaused = true;

                // Sends the app's store listing address as plain text through a system chooser,
                // after pausing the countdown.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "continue" phrase is spoken only when voice cues are enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                // START GIF
                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it straight away.
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled so two timers never run at once, tick the same views,
                // and both open the next screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining while progress is still scaled by the full duration.
                // For example, pausing at 30000 ms restarts a 30000 ms timer whose first progress
                // is 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(l/1000));
                            int progress = (int)(l/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining =  l;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String NombreEjercicio = ejercicioName;
                            ttsManager.initQueue(NombreEjercicio);
                        }

                        progressBar.setProgress(0);
                        playSwitchActivity();

                    }
                    // Same exit path as the first timer: no animation, and finishAffinity() on the
                    // task.
                    private void playSwitchActivity() {
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // The pause button only stops the GIF and sets the flag; the timer notices on its next
        // tick. It also speaks "pause" when voice is enabled.
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // CIERRO GIF
                gifImageView.stopAnimation();
                // CIERRO TEMPORIZADOR
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String NoticiaString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(NoticiaString);
                }
            }
        });


        //EJERCICIOS ESPECIFICOS.

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isCanceled as well keeps onStop, which runs as this screen leaves, from
                // scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String eje0 = ejercicio0Name;
                    ttsManager.initQueue(eje0);
                }
                playSwitchActivity();


            }

            // Opens MainActivity13. Unlike the timer's exit, only this activity is closed with
            // finish().
            private void playSwitchActivity() {
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }


        });
        // Mirrors the left arrow, but speaks ejercicioName and opens MainActivity14.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set for the same reason as on the left arrow.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String eje = ejercicioName;
                    ttsManager.initQueue(eje);
                }
                playSwitchActivity();


            }

            // Skips the rest of the countdown and closes only this screen.
            private void playSwitchActivity() {
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }



        });



        // The interstitial is built with the application context and the ad unit id from
        // resources.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // A new ad is requested each time one is closed, so a later show() has content ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });
        // First load, made at creation so an ad can be ready before the user exits through the
        // dialog.
        requestNewInterstitial();


    }

    /**
     * Restarts the GIF each time the screen becomes visible. If the countdown was running when the
     * screen was hidden, a simulated continue click rebuilds the timer from timeRemaining and
     * speaks the continue phrase when voice is enabled.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // START GIF
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * Only a running countdown is stopped and marked for resume. If the user had already paused or
     * left, resumeOnStart stays false and the screen returns still paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here, so no further tick runs while the screen is hidden.
            countDownTimer.cancel();
        }
        // STOP GIF
        gifImageView.stopAnimation();
    }





    //CUADRO DE DIALUGO SI QUEREMOS CAMBIAR LA ACTIVIDAD

    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation. Closing it or choosing continue only dismisses
         * it; the countdown stays paused until the continue button is pressed.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog, with the same result as the continue
            // button.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);



            final ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button ok = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving opens Clase10ActivityEntreno19, shows the interstitial when the monthly flag
            // is false, then closes this screen.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno19.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }




                    // Set before finish() so onStop does not mark the countdown for resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }


    /**
     * Back does not close the screen directly. It opens the exit confirmation and pauses the
     * countdown, just as the close button does.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_14.this);

        // CIERRO GIF
        gifImageView.stopAnimation();
        // CIERRO TEMPORIZADOR
        isPaused = true;

    }


    //PARA LAS INSTERTICIALES
    private void requestNewInterstitial() {
        // Each request carries the test device id, and the load completes asynchronously.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Loads the banner once. Its listener callbacks are empty, so nothing reacts to load or close.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    /**
     * Forwards the resume lifecycle event to the banner, which the ads SDK uses to restart ad
     * refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /**
     * Pausing the banner stops its refresh while the activity is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
