/*
 * Runs a 45-second timed exercise screen: it shows an animated GIF from assets, counts down with a
 * text readout and a progress bar, and moves on to P9 when time runs out. The countdown is driven
 * by isPaused, isCanceled and timeRemaining, which every button handler, onStop/onStart and the
 * closing dialog share. Pausing only sets a flag, and the next tick then cancels the timer;
 * resuming builds a fresh timer from timeRemaining. Voice cues and a whistle depend on
 * default-preference switches, and a bottom ad banner shows only when no subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.C5N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.DialogInfoClases5Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M8 extends AppCompatActivity {

    /**
     * Set by pause, info, share, close and leaving; the running timer checks it on every tick and
     * cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, so a tick that is still queued stops the timer rather
     * than updating the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick. It stays 0 until the first tick runs, and
     * "continue" restarts the countdown from this value.
     */
    private long timeRemaining  = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so that onStart resumes it by itself; a timer
     * the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Holds the subscription flags, kept apart from the default preferences that store the voice
     * and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences sharedPref;
    /**
     * Assigned after the click listeners are installed, which works because the listeners read it
     * only when clicked.
     */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Seconds for the whole exercise; it scales both the initial timer and the progress
     * calculation.
     */
    private int duration;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;

    //------------ Preference Utility method -------------------
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Missing keys read as false, so the banner shows unless a subscription flag was stored as
     * true.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously, so a read right after it sees the new value.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //--------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //----------------------------Boton info cls---------------------
        ImageView information = (ImageView)findViewById(R.id.buttonInfoClases);

        // Stops the GIF and flags the timer to pause on its next tick; the countdown stays paused
        // until "continue" is pressed.
        information.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno6(M8.this);

            }
        });
        //-----------------------------

        //--------------INICIO LOGICA-----------------------------
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name built from the same key as the title string resource.
        ejercicioGif = "z78" + (".gif");
        ejercicioVideo = "P4JLDGwpY1w";

        // Name spoken with the "pause" text when leaving toward P9 by "next" or by the timer
        // finishing.
        ejercicioNext = getResources().getString(R.string.z01);

        final ImageView imagenEjercicio = (ImageView) findViewById(R.id.image);

        imagenEjercicio.setImageResource(R.drawable.clases_05);

        final TextView tituloEjercicio = (TextView) findViewById(R.id.titulo);
        final String Descripcion = ejercicioName;
        tituloEjercicio.setText(Descripcion);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset can't be read, the exception is swallowed and the GIF view is left empty
        // while the timer still runs.
        try {


            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the info click listener can put them into the detail intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;



        ImageView tool = (ImageView) findViewById(R.id.ejer8);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the countdown. Because isPaused is already true
                // when onStop runs, resumeOnStart is not set, so the timer waits for "continue"
                // after the user returns.
                Intent detailIntent = new Intent(M8.this, DetailActCls.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gifName);
                detailIntent.putExtra("video", videoId);
                startActivity(detailIntent);



            }
        });

        // Default preferences, where "voz" (voice) and "pito" (whistle) are read; both count as on
        // when missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 45 s gives an initial timer of 45 * 1000 = 45000 ms.
        duration = Integer.parseInt("45");

        //--------------- Ads inicializar
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //----------------------- Mensual, Semestral o Anual
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

            // Any one of the three subscription flags hides the banner, and no ad is requested.
            mBottomBanner.setVisibility(View.GONE);

        }else{
            setUpBottomBanner();
        }
        //-------------------------------

        //---------------------------Boton Continuar
        ImageView continuar = (ImageView)findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                // Clears both flags before the new timer starts, so its first tick isn't cancelled
                // at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the old timer and builds a new one from the saved remaining
                // time.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // Cancelling the existing timer first keeps two timers from ticking at the same
                // time if "continue" is pressed while one is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture,countDownInterval){
                    public void onTick(long millisUntilFinished){
                        // Same tick logic as the initial timer: update the views while live,
                        // otherwise cancel.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));

                            //change progressbar's progress
                            int progress = (int) (millisUntilFinished/(duration*10));
                            // Progress is millisUntilFinished / (duration * 10); with 45 s that is
                            // 22500 / 450 = 50 at the halfway mark and 100 at the start.
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                        else{
                            cancel();
                        }
                    }
                    public void onFinish(){
                        onCountdownFinish();
                    }
                }.start();

                // Also runs when onStart triggers "continue" by code, so the cue is spoken after
                // returning to the app too.
                if(sharedPref.getBoolean("voz", true)) {
                    String textoContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoContinuar);
                }



            }
        });

        //---------------------------

        //---------------------------Boton Pausa
        ImageView pausa = (ImageView)findViewById(R.id.pausa);

        // Pause speaks its cue before it sets the flag; the timer itself stops at its next tick,
        // 100 ms or less later.
        pausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String textoPausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoPausar);
                }
        isPaused = true;

            }
        });
        //---------------------------

        //---------------------------Boton Atras
        ImageView atras = (ImageView)findViewById(R.id.left);

        atras.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){


                // Both flags are set before the activity finishes, so any tick still queued
                // cancels the timer instead of touching the views.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String ejeAnterior = ejercicioName;
                    // The spoken text joins the "pause" string and the current exercise name with
                    // no separator.
                    ttsManager.initQueue(textoPausa + ejeAnterior);
                }

                // No transition animation, and finish() removes this screen from the back stack.
                Intent permIntent = new Intent(M8.this, P8.class);
                startActivity(permIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //---------------------------

        //---------------------------Boton Siguiente
        ImageView siguiente = (ImageView)findViewById(R.id.right);

        siguiente.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String ejeSiguiente = ejercicioNext;
                    ttsManager.initQueue(textoPausa + ejeSiguiente);
                }

                // Same destination and steps as when the countdown finishes, but without the
                // whistle.
                Intent permIntent = new Intent(M8.this, P9.class);
                startActivity(permIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //---------------------------

        //---------------------------Boton Cerra
        ImageView cerra = (ImageView)findViewById(R.id.buttonClose);

        cerra.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // The dialog is shown by its constructor; the countdown is paused and stays paused
                // if the dialog is simply dismissed.
                new DialogCerrarRutina(M8.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        //---------------------------

        //---------------------------Boton Acompartir
        ImageView compartir = (ImageView)findViewById(R.id.buttonShare);

        compartir.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text link through the system chooser; the countdown stays paused
                // when the user comes back.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });
        //---------------------------


        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotated 180 degrees, so the bar drains in the opposite direction as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // init() gets the activity context before any click or the finish handler can queue
        // speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initial length: 45 * 1000 = 45000 ms, ticking every 100 ms.
        long millisInFuture = duration*1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture,countDownInterval){
            public void onTick(long millisUntilFinished){
                // A tick that finds either flag set cancels this timer, which is how every pause
                // path actually stops the countdown.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));


                    //change progressbar's progress
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
                else{
                    cancel();
                }
            }
            // Reached only if no tick cancelled the timer before it ran out.
            public void onFinish(){
                onCountdownFinish();

            }
        }.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the timer stays paused.
        gifImageView.startAnimation();
        // performClick goes through the "continue" handler, which rebuilds the timer from
        // timeRemaining and clears both flags.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still live gets auto-resume; an explicit pause or a cancel is
        // kept as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    // Dialog Cerrar

    @Override
    public void onBackPressed() {

        // Back opens the close dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(M8.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows a modal dialog inside its constructor; callers just create it and keep no
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            //------------------------Dialog Cerrar rutina Inicio-------------------------------
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so the shapes in the layout show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and "continue" both only dismiss, so the timer stays paused until the
            // main "continue" button is used.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();


                    }
                });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops any further tick from updating views before the activities are torn
                    // down.
                    isCanceled = true;
                    // Clears this task's activities, then starts C5N3E6 as a fresh screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E6.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });



            dialog.show();

            //----------------------------Dialog Cerrar rutina Fin-----------------------------
        }
    }


    /**
     * Called from a timer's onFinish: it empties the bar, plays the optional whistle and voice
     * cue, then replaces this screen with P9.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // SoundPool here is the app's own helper, and it gets the application context.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String textoFinalizar = getResources().getString(R.string.pausa);
            String siguienteEje = ejercicioNext;
            ttsManager.initQueue(textoFinalizar+siguienteEje);
        }

        Intent permIntent = new Intent(M8.this, P9.class);
        startActivity(permIntent);
        overridePendingTransition(0, 0);
        finish();

    }


    // ----------------------   BOTTOM_BANNER -----------------------
    private void setUpBottomBanner() {
        // The device id is registered as a test device on every request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // The listener is set after loadAd and both callbacks are empty, so ad events have no
        // effect on the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        // The banner is passed through the activity's pause, resume and destroy.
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

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
