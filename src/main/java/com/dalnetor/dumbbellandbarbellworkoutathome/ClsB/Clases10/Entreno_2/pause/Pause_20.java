/*
 * A rest screen between two exercises that shows the next exercise's title and looping GIF, runs a
 * 60-second countdown, and then opens MainActivity20. The countdown shares its state with every
 * button and lifecycle method through isPaused, isCanceled, timeRemaining and resumeOnStart. Each
 * timer checks the two flags on its 100 ms ticks and cancels itself when either is set. Continue
 * starts a new timer from timeRemaining, and onStop and onStart pause and resume a running
 * countdown by clicking that same Continue view. Subscription flags in a private preferences file
 * decide whether the bottom banner ad is hidden or loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {


    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;
    private GifImageView gifImageView;


    //SHARE PREFERENCES
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. The file is read through the application context, so every
     * activity using PREF_FILE sees the same subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //Editor object of share preferences.
    private SharedPreferences.Editor getPreferenceEditObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    //Get share preferences data.
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // A flag that was never stored reads as false, so an item counts as not subscribed until
        // it has been saved as true.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    //Save data to sharepreference
    public void saveSubscribeItemValueToPref(String itemId, boolean val) {
        // commit() writes synchronously before returning; its boolean result is not checked here.
        getPreferenceEditObject().putBoolean(itemId, val).commit();
    }

    //-----------------

    // ========== ANUNCIOS PARA Android ==========

    private AdView mBottomBanner;

    //-------------



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//Bloqueamos la orientación en vertical
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // ========== EJERCICIO ==========

            ejercicio0Name = getResources ().getString (R.string.barra_m1_2);
            // ejercicioName is both the title shown and the text spoken when the countdown ends.
            // ejercicio0Name is spoken by the back button.
            ejercicioName = getResources ().getString (R.string.barra_m1_2);
            ejercicioDesc = getResources ().getString (R.string.Desc_barra_m1_2);
            // ejercicioGif names a file in the assets folder; ejercicioVideo is only handed to the
            // detail screen under the "video" extra.
            ejercicioGif = "barra_m1_2.gif";
            ejercicioVideo = "Pq9ggVDsro4";



        // ========== TITULO - EJERCICIO ==========
        TextView mTitle = (TextView) findViewById(R.id.titulo);
        String titulo = ejercicioName;
        mTitle.setText (titulo);



        // ========== GIF - EJERCICIO ==========
        gifImageView = (GifImageView) findViewById (R.id.gifImageView);
        // If the asset cannot be opened, the IOException is ignored and the screen runs with no
        // animation. The title, timer and buttons still work.
        try {
            InputStream inputStream = getAssets ().open (ejercicioGif);
            byte[] bytes = IOUtils.toByteArray (inputStream);
            gifImageView.setBytes (bytes);
            gifImageView.startAnimation ();

        } catch (IOException ex) {
        }



        // ========== PLAY - EJERCICIO ==========
        ImageView ejer20 = (ImageView) findViewById (R.id.ejer20);
        ejer20.setImageResource (R.drawable.ic_ejercicios);
        // SRC_IN tints every opaque pixel of the icon with the red colour and keeps the icon's
        // shape.
        ejer20.setColorFilter (ContextCompat.getColor (getApplicationContext (), R.color.colorRojo), PorterDuff.Mode.SRC_IN);



        // ========== BANNER- EJERCICIO ==========
        ImageView banner = (ImageView) findViewById (R.id.image);
        banner.setImageResource (R.drawable.clases_b_14);



        // ========== DETALLE - EJERCICIO ==========
            final String titulo2 = ejercicioName;
            // These final copies exist so the anonymous click listener below can capture them.
            final String desc2 = ejercicioDesc;
            final String gif2 = ejercicioGif;
            final String video2 = ejercicioVideo;

        LinearLayout botonDetalle = (LinearLayout) findViewById(R.id.info);
        botonDetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting isPaused makes the running timer cancel itself on its next tick. When
                // the detail screen covers this one, onStop sees isPaused and leaves resumeOnStart
                // false, so the countdown stays paused until Continue is pressed.
                gifImageView.stopAnimation (); //Cerrar el gif
                isPaused = true;

                // The detail screen reads the extras under the keys "titulo", "desc", "gif" and
                // "video".
                final Intent intent = new Intent (Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity (intent);

            }
        });



        // ==================== ANUNCIOS ====================


            // ========== FUNCIONES DE ANUNCIOS ==========
            mBottomBanner = (AdView) findViewById (R.id.av_bottom_banner);

            // Only the monthly flag decides the outcome. When it is true the banner is hidden
            // whatever the other two flags hold; when it is false an ad is requested. The nested
            // checks only set GONE again.
            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                    if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }

            }else{
                setUpBottomBanner();
            }




            // ========== BANNER ==========
            TextView txtTitulo = (TextView)findViewById(R.id.textPausa); //Preparate
            txtTitulo.setText (R.string.preparate);




        // ==================== SONIDOS + TEMPORIZADOR + SINC ====================

        // ========== SONIDOS ==========
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds and drives both the timer length and the progress scale below.
        duration = Integer.parseInt ("60"); // Duración del temporizador
        progressBar = (ProgressBar) findViewById (R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain toward the opposite end as progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById (R.id.timer);
        ttsManager = new TTSManager();
        // The TTS manager must exist before any timer or button can queue speech, because onFinish
        // and most listeners call initQueue.
        ttsManager.init(this);

        // ==================== INICIO ACCIONES ====================
        long millisInFuture = duration * 1000; // Duración del Timer



        // ==================== DETALLE AJUSTES -CLASES- ====================


            final ImageView buttonInfoClases = (ImageView) findViewById (R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick(View view) {

                    gifImageView.stopAnimation ();
                    isPaused = true;
                    // The dialog is only constructed here and no reference is kept. The countdown
                    // stays paused after it closes until Continue is pressed.
                    DialogInfoClase14 dialogInfoclases = new DialogInfoClase14 (Pause_20.this);

                }
            });



        // ==================== CERRAR / DETENER TEMPORIZADOR ====================

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {


                // A timer stops on seeing a flag on one of its 100 ms ticks. Setting isPaused or
                // isCanceled stops it on the next tick, not at once.
                if (isPaused || isCanceled) {
                    //If the user request to cancel or paused the
                    //CountDownTimer we will cancel the current instance
                    cancel();
                } else {
                    //Display the remaining seconds to app interface
                    //1000 means, one second
                    textView.setText (String.valueOf (millisUntilFinished / 1000));
                    // This scales the remaining time to 0–100 of the full duration. With duration
                    // 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives 50, and 59950
                    // ms gives 99 through integer division.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress (progress);
                    // The last remaining time seen on a tick is what Continue resumes from, so a
                    // resume can restart up to one tick (100 ms) later than where it stopped.
                    timeRemaining = millisUntilFinished;

                }
            }

            public void onFinish() {

                // Both sound settings default to true, so the whistle and the voice play until the
                // user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle (getApplicationContext ());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Start speaking text.
                    String CText = ejercicioName;
                    ttsManager.initQueue (CText);
                }

                progressBar.setProgress (0);

                    // ========== CLASE SIGUIENTE ==========

                    Intent w17 = new Intent (Pause_20.this,   MainActivity20.class);
                    startActivity (w17);
                    overridePendingTransition (0, 0);
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, so going back from the next exercise does not return to
                    // this rest screen.
                    finishAffinity ();


            }
        }.start();




        // ==================== CERRAR CUENTA ATRÁS ====================


        final ImageView mapaCerrarCuentaAtras = (ImageView) findViewById (R.id.buttonClose);
        mapaCerrarCuentaAtras.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {

                // The dialog is only constructed here; nothing else in this method uses the
                // reference.
                DialogCerrarRutina alerta = new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation ();
                isPaused = true;

            }
        });


        // ==================== COMPARTIR ====================

        final ImageView mapaCompartir = (ImageView) findViewById (R.id.buttonShare);
        mapaCompartir.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {

                // ========== PARAR EL TEMPORIZADOR ==========
                gifImageView.stopAnimation ();
                // Sharing pauses the countdown the same way Pause does, and it stays paused after
                // the chooser returns until Continue is pressed.
                isPaused = true;


                // ========== COMPATIR ==========
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // createChooser always shows the app picker, even when the user has set a default
                // app for sharing text.
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });




        // ==================== BOTON CONTINUAR ====================

        final ImageView play = (ImageView) findViewById (R.id.continuar);
        play.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {

                    // Text ====
                    String CExercicis = getResources ().getString (R.string.sn_weiter);
                    // The voice prompt is queued before the timer restarts, so it plays while the
                    // countdown resumes.
                    ttsManager.initQueue (CExercicis);
                }


                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared here; if either stayed set, the new timer would
                // cancel itself on its first tick.
                isCanceled = false;


                // Continue always resumes from the last recorded tick. Pressing it while the
                // countdown is running restarts from that point rather than adding time.
                long millisInFuture2 = timeRemaining;

                // A fresh timer starts from timeRemaining. The paused one is cancelled first, so
                // only the new one runs.
                if (countDownTimer != null) {
                    // Clearing the flags above would let the old timer keep ticking, because it no
                    // longer sees a stop flag. Cancelling it leaves only the new timer updating
                    // the views and reaching onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture2, 100) {
                    public void onTick(long millisUntilFinished) {


                        if (isPaused || isCanceled) {
                            //If the user request to cancel or paused the
                            //CountDownTimer we will cancel the current instance
                            cancel();
                        } else {
                            //Display the remaining seconds to app interface
                            //1000 means, one second
                            textView.setText (String.valueOf (millisUntilFinished / 1000));
                            // The divisor is still based on the full duration, so a resumed timer
                            // keeps the bar on the same 0–100 scale instead of starting again at
                            // 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress (progress);
                            timeRemaining = millisUntilFinished;


                        }
                    }

                    public void onFinish() {

                        // Start speaking text.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle (getApplicationContext ());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String CText = ejercicioName;
                            ttsManager.initQueue (CText);
                        }


                        progressBar.setProgress (0);

                        // ========== CLASE SIGUIENTE ==========

                            Intent w17 = new Intent (Pause_20.this,   MainActivity20.class);
                            startActivity (w17);
                            overridePendingTransition (0, 0);
                            // This is the same hand-off as the first timer's onFinish: sounds, an
                            // empty bar, then MainActivity20 with the task's lower activities
                            // closed.
                            finishAffinity ();


                    }
                }.start();
            }

        });


        // ==================== BOTON PAUSA ====================

        final ImageView pausa = (ImageView) findViewById (R.id.pausa);
        pausa.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {

                // ========== PARAR  EL TEMPORIZADOR ==========
                gifImageView.stopAnimation();
                // Pause only sets the flag and stops the GIF. The timer cancels itself on its next
                // tick, and timeRemaining keeps the point to resume from.
                isPaused = true;


                if(sharedPref.getBoolean ("voz",true)){
                    // Text ====
                    String CPausa = getResources ().getString (R.string.sn_pause);
                    ttsManager.initQueue (CPausa);
                }

            }
        });



        // ==================== BOTON ATRÁS ====================


        // Nombre del ejercicio anterior
        final String finalEjercicioAntName = ejercicio0Name;

        final ImageView left = (ImageView) findViewById (R.id.left);
        left.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Setting isCanceled as well as isPaused makes onStop skip resumeOnStart, so
                // nothing tries to restart this screen's countdown after it leaves.
                isCanceled = true;

                if(sharedPref.getBoolean ("voz",true)) {
                    //Atrás
                    String CEjer = finalEjercicioAntName; // Nombre del ejercicio
                    ttsManager.initQueue (CEjer);
                }


                // Unlike the timer's hand-off, this uses finish() rather than finishAffinity(), so
                // only this activity is removed and the rest of the back stack stays.
                Intent w171 = new Intent (Pause_20.this,  MainActivity19.class);
                startActivity (w171);
                overridePendingTransition (0, 0);
                finish ();

            }
        });



        // ==================== BOTON SIGUIENTE ====================

        // Nombre del siguiente ejercicio
        final String finalEjercicioName = ejercicioName;

        final ImageView right = (ImageView) findViewById (R.id.right);
        right.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // As with the back button, both flags are set so the countdown stops and onStop
                // does not mark it for resuming.
                isCanceled = true;

                if(sharedPref.getBoolean ("voz",true)) {
                    //Siguiente
                    String CEjer2 = finalEjercicioName; // Nombre del ejercicio
                    ttsManager.initQueue (CEjer2);
                }


                // Skipping forward opens the same screen the countdown would open, only earlier,
                // with just this activity closed.
                Intent w18 = new Intent (Pause_20.this,  MainActivity20.class);
                startActivity (w18);
                overridePendingTransition (0, 0);
                finish ();

            }
        });


    } // Final - ON CREATE



    // ==================== FUNCIÓN PARA VOLVER AL DETENER LA APP ====================


    @Override
    protected void onStart() {
        // The gif restarts here. A countdown paused by onStop resumes; one the user paused stays
        // paused until continue is pressed.
        super.onStart();

        // Start/Inicio

        gifImageView.startAnimation();

        // resumeOnStart is true only when onStop interrupted a running countdown. It is cleared
        // before the click so the resume happens just once; the click also speaks the Continue
        // prompt if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * onStop always runs after onCreate, so countDownTimer is set by the time it is cancelled
     * here.
     */
    @Override
    protected void onStop() {
        // Stops the gif while hidden, and pauses a running countdown so onStart can resume it.
        super.onStop();
        // A countdown that the user paused, or that was cancelled by leaving, is left alone. Only
        // a running one is marked to resume. Cancelling here stops it at once instead of waiting
        // for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        //Stop/Parar
        gifImageView.stopAnimation (); //Cerrar el gif

    }


    /**
     * super.onBackPressed() is not called, so Back never leaves the screen directly. It pauses the
     * countdown and asks through the close dialog instead.
     */
    public void onBackPressed() {

        DialogCerrarRutina alerta = new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation ();
        isPaused = true;

    }


        // ==================== ANUNCIOS  ====================

        private void setUpBottomBanner() {

            // The request registers DEVICE_ID as a test device, so ads served to that device come
            // as test ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
                    .build();

            mBottomBanner.loadAd(adRequest);

            // Both callbacks are empty, so loading or closing the ad changes nothing on the
            // screen.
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
         * Called when returning to the activity
         */
        @Override
        public void onResume() {
            super.onResume();
            // mBottomBanner is only null if the layout has no view with that id. The banner is
            // forwarded resume, pause and destroy in step with this activity.
            if (mBottomBanner != null) {
                mBottomBanner.resume();
            }
        }

        /**
         * Called when leaving the activity
         */
        @Override
        public void onPause() {
            super.onPause();
            if (mBottomBanner != null) {
                mBottomBanner.pause();
            }
        }

        /**
         * Called before the activity is destroyed
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mBottomBanner != null) {
                mBottomBanner.destroy();
            }
        }


        // ==================== SONIDOS + TEMPORIZADOR ====================

        public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
        /**
         * sharedPref holds the default preferences read for the "pito" and "voz" sound settings.
         */
        private SharedPreferences sharedPref;
        /**
         * duration is the countdown length in whole seconds, set once in onCreate.
         */
        private int duration;
        private TextView textView;
        private ProgressBar progressBar;
        private TTSManager ttsManager = null;
        /**
         * isPaused is set by Pause, Share, the detail and info buttons, Back, and onStop. It is
         * cleared only by Continue.
         */
        private boolean isPaused = false;
        /**
         * isCanceled is set when the screen is being left: Back, Next, or exiting through the
         * dialog. It is cleared only by Continue.
         */
        private boolean isCanceled = false;
        /**
         * timeRemaining holds milliseconds left as of the last timer tick and starts at 0 until
         * the first tick runs.
         */
        private long timeRemaining = 0;
        private CountDownTimer countDownTimer;
        /**
         * resumeOnStart is set only by onStop for a countdown that was running, and is consumed by
         * onStart.
         */
        private boolean resumeOnStart = false;

    // ==================== DIÁLOGOS (DIÁLOGOS , ETC) ====================

        private class DialogCerrarRutina {

            /**
             * The constructor builds and shows the dialog itself. Callers pause the countdown
             * right after constructing it, which works because show() does not wait for the user.
             */
            private DialogCerrarRutina(final Context context) {

                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Being cancelable, the dialog also closes on Back or a tap outside it, and the
                // countdown stays paused in that case too.
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                final ImageView Cerrar = dialog.findViewById(R.id.buttonCerrar);
                final Button salir = dialog.findViewById(R.id.buttonSalir);
                final Button continuar = dialog.findViewById(R.id.buttonContinuar);

                Cerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Dismissing does not restart the countdown; the user must press Continue
                        // on the screen.
                        dialog.dismiss();

                    }
                });

                salir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // isCanceled makes the timer stop on its next tick and keeps onStop from
                        // marking the countdown for resuming as the activity closes.
                        isCanceled = true;

                        finish();// Cerramos la actividad

                        // The activity is finished first and the workout's list screen is then
                        // started from the application context.
                        Intent i = new Intent(getApplicationContext(), Clase10ActivityEntreno2.class);
                        startActivity(i);

                    }
                });

                continuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Continue in the dialog only closes it, just like the close icon; the
                        // timer resumes only through the screen's own Continue button.
                        dialog.dismiss();

                    }
                });




                dialog.show();
            }
        }





} // final class
