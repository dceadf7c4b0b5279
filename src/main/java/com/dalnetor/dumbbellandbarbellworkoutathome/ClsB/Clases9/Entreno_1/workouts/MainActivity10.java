/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, a looping GIF read
 * from assets, and a 35-second countdown that updates a seconds label and a mirrored progress bar.
 * The pause, info, share and close controls set isPaused, so the running timer cancels itself on
 * its next tick. The continue control then starts a new timer from timeRemaining, the last value
 * an unpaused tick stored. The left and right controls, and the end of the countdown, stop the
 * timer and move to a Pause_10 or Pause_11 screen, announced through TTSManager when the "voz"
 * preference is on. onStop and onStart pause and resume a running countdown, and an ad banner is
 * shown unless one of three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.Clase9ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Exercise data lives in the five string fields filled in onCreate. The click handlers and
 * onCountdownFinish read them later, so they must be set before any listener can fire.
 */
public class MainActivity10 extends AppCompatActivity {

        private GifImageView gifImageView;
        private ProgressBar progressBar;
        private TTSManager ttsManager = null;
        private TextView textView;
        String ejercicioName;
        String ejercicioDesc;
        String ejercicioGif ;
        String ejercicioVideo;
        String ejercicioNext;
        /**
         * Every onTick checks these two flags. While either is true, the timer cancels itself
         * instead of updating views, so setting one is how each control stops the countdown. Only
         * the continue control clears both.
         */
        private boolean isPaused = false;
        private boolean isCanceled = false;
        /**
         * Milliseconds left as of the last tick that ran while unpaused; continue restarts from
         * this value. It stays 0 until the first such tick.
         */
        private long timeRemaining = 0;
        private CountDownTimer countDownTimer;
        /**
         * Set by onStop only when the countdown was running, so onStart can resume it without
         * undoing a pause the user chose.
         */
        private boolean resumeOnStart = false;
        /**
         * Exercise length in seconds. It is also the base of the divisor that turns remaining
         * milliseconds into a progress value.
         */
        private int duration;
        private SharedPreferences sharedPref;
        /**
         * Name of the preference file that holds the subscription flags, separate from the default
         * preferences kept in sharedPref.
         */
        public static final String PREF_FILE = "MyPrfDB";

        public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
        private AdView mBottomBanner;

        /**
         * Mode 0 is Context.MODE_PRIVATE. Going through the application context reaches the same
         * file as any other caller using PREF_FILE.
         */
        private SharedPreferences getPreferenceObject() {
            return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        }

        private SharedPreferences.Editor getPreferenceEditObject() {
            SharedPreferences pref =
                    getApplicationContext().getSharedPreferences(PREF_FILE, 0);
            return pref.edit();
        }

        /**
         * Returns false for a key that was never written, so a device with no stored subscription
         * gets the banner.
         */
        public boolean getSubscribeItemValueFromPref(String keyFlag){
            SharedPreferences pref = getPreferenceObject();
            return pref.getBoolean(keyFlag, false);
        }

        /**
         * commit writes synchronously, and its boolean result is ignored here.
         */
        public void saveSubscribeItemValueToPref(String keyFlag, boolean value){
            SharedPreferences.Editor editor = getPreferenceEditObject();
            editor.putBoolean(keyFlag, value);
            editor.commit();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Locked to portrait, which also stops rotation from recreating the activity and
            // restarting the countdown.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

            // ejercicioName and ejercicioNext resolve to the same string resource, so the left and
            // right announcements speak the same name.
            ejercicioName = getResources().getString(R.string.man_m1_8);
            ejercicioDesc = getResources().getString(R.string.Desc_man_m1_8);
            ejercicioGif = "man_m1_8.gif";
            ejercicioVideo = "92NOG_GGx1Y";
            ejercicioNext = getResources().getString(R.string.man_m1_8);

            ImageView img = (ImageView) findViewById(R.id.image);
            img.setImageResource(R.drawable.clases_b_09);

            TextView nombre = (TextView) findViewById(R.id.titulo);
            nombre.setText(ejercicioName);

            gifImageView = (GifImageView) findViewById(R.id.gifImageView);
            try
            {
                // The whole asset is read into memory and handed to the view. Any IOException is
                // swallowed, which leaves the GIF blank while the rest of the screen still works.
                byte[] regalo = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(regalo);
                gifImageView.startAnimation();}catch(IOException ignored) {}

            // Final copies captured by the info listener and sent to DetailActCls as the "titulo",
            // "desc", "gif" and "video" extras.
            final String titu = ejercicioName;
            final String des = ejercicioDesc;
            final String g = ejercicioGif;
            final String v = ejercicioVideo;

            ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
            ejer10.setImageResource(R.drawable.ic_tool_8);

            LinearLayout info = (LinearLayout) findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    // Setting isPaused stops the countdown at its next tick. On return the user
                    // must press continue, because the following onStop saw isPaused already set
                    // and did not flag a resume.
                    isPaused = true;
                    Intent i = new Intent(MainActivity10.this, DetailActCls.class);

                    i.putExtra("titulo", titu);
                    i.putExtra("desc", des);
                    i.putExtra("gif", g);
                    i.putExtra("video", v);

                    startActivity(i);
                }
            });

            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // 35 seconds, so the first timer below runs 35 * 1000 = 35000 ms.
            duration = Integer.parseInt("35");

            ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
            buttonInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    new DialogInfoClase9Entreno1(MainActivity10.this);
                }
            });

            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

            // Sin anuncios para cualquier suscripcion activa
            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                    || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                    || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                setUpBottomBanner();
            }

            ImageView continuar = (ImageView) findViewById(R.id.continuar);  //continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Si el temporizador sigue corriendo no se arranca otro
                    if (!isPaused) {
                        return;
                    }
                    gifImageView.startAnimation();
                    isPaused = false;
                    // Both flags must be false, or the new timer would cancel itself on its first
                    // tick.
                    isCanceled = false;
                    // Reiniciar el temporizador con el tiempo restante si se ha pausado
                    long timeRemaining = MainActivity10.this.timeRemaining;
                    // This starts a fresh timer from the last remaining time written by a tick,
                    // after cancelling the earlier timer.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
                        @Override
                        public void onTick ( long millisUntilFinished){
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // Integer division by duration * 10 = 350 maps 35000 ms to 100 and
                                // 17500 ms to 50. The result is a share of the full duration even
                                // when the timer resumed from a shorter timeRemaining.
                                int currentProgress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(currentProgress);
                                // Qualified with MainActivity10.this because the local
                                // timeRemaining above shadows the field; writing the local would
                                // lose the resume point.
                                MainActivity10.this.timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        }
                        @Override
                        public void onFinish () {
                            onCountdownFinish();
                        }
                    };
                    countDownTimer.start();
                    // ttsManager is created near the end of onCreate, after these listeners are
                    // attached. It is used only from clicks, which run later.
                    if (sharedPref.getBoolean("voz", true)) {
                        String texto = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(texto);
                    }
                }
            });

            ImageView pausa = (ImageView) findViewById(R.id.pausa);  //Pause
            pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    if (sharedPref.getBoolean("voz", true)) {
                        String texto = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(texto);
                    }
                    // Only the flag is set here. The timer object stays alive until its next tick
                    // sees the flag and cancels it, and the timeRemaining stored by the last
                    // unpaused tick becomes the resume point.
                    isPaused = true;
                }
            });

            ImageView left = (ImageView) findViewById(R.id.left);  //go.left
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets isCanceled as well as isPaused, so a tick arriving before finish takes
                    // effect cancels the timer instead of updating views. This goes to Pause_10,
                    // while the right control and the end of the countdown go to Pause_11.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String texto = getResources().getString(R.string.pausa);
                        String siguienteEjercicio = ejercicioName;
                        ttsManager.initQueue(texto + siguienteEjercicio);
                    }
                    Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                    startActivity(intent);
                    // Passing 0, 0 drops the transition animation, so the switch to the pause
                    // screen is immediate.
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            ImageView right = (ImageView) findViewById(R.id.right); //go.right
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String texto = getResources().getString(R.string.pausa);
                        String siguienteEjercicio = ejercicioNext;
                        ttsManager.initQueue(texto + siguienteEjercicio);
                    }
                    Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);  //EXIT
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is built and shown by its constructor, and the instance is not
                    // kept.
                    new DialogCerrarRutina(MainActivity10.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare); //share
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share with"));
                }
            });

            progressBar = findViewById(R.id.progressBar);
            // Rotated 180 degrees so the bar is drawn mirrored, emptying from the opposite end as
            // progress falls toward 0.
            progressBar.setRotation(180f);

            textView = (TextView) findViewById(R.id.timer);
            // Created just before the first timer starts. onCountdownFinish and the voice-gated
            // clicks call initQueue on it.
            ttsManager = new TTSManager();
            ttsManager.init(this);
            // Computed in int as 35 * 1000 = 35000, then widened to long.
            long timeInMilliseconds = duration*1000; // Convertir a milisegundos
            // Uses the same tick logic as the timer built by the continue control, so a change to
            // one must be made in the other too.
            countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // A tick while paused or cancelled cancels the timer, so the last
                    // timeRemaining written comes from the final unpaused tick.
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int currentProgress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(currentProgress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel(); // Cancelar el temporizador si se hace clic en "Pausa" o se cancela
                    }
                }
                @Override
                public void onFinish() {
                    onCountdownFinish();
                }
            };
            countDownTimer.start();
        }
            // It is required to add these methods to resume and pause gif animation
            @Override
            protected void onStart() {
                // The animation restarts here, and a countdown onStop paused resumes. One the
                // user paused stays paused until continue is pressed.
                super.onStart();
                gifImageView.startAnimation();
                if (resumeOnStart) {
                    resumeOnStart = false;
                    // performClick runs the continue listener, which sees the isPaused value set
                    // by onStop and starts a fresh timer from timeRemaining.
                    findViewById(R.id.continuar).performClick();
                }
            }
            @Override
            protected void onStop() {
                super.onStop();
                // Only a countdown that is running at stop time is paused here and flagged for
                // resume; an already paused or cancelled one is left as it is.
                if (!isPaused && !isCanceled) {
                    resumeOnStart = true;
                    isPaused = true;
                    // Cancelled at once instead of waiting for the next tick to notice isPaused.
                    countDownTimer.cancel();
                }
                gifImageView.stopAnimation();
            }

            @Override
            public void onBackPressed(){
                    // Back does not leave directly: it opens the confirm dialog and pauses. If the
                    // dialog is dismissed, the timer stays paused.
                    new DialogCerrarRutina(MainActivity10.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }

            private void onCountdownFinish () {
                // Reached when the timer runs out without being paused. It zeroes the bar, plays
                // the whistle if "pito" is on, speaks the next exercise if "voz" is on, then
                // replaces this screen with Pause_11.
                progressBar.setProgress(0);  //si el progressbar llega a 0 va a cambiar de actividad hacia otro workout
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String siguienteEjercicio = ejercicioNext;
                    ttsManager.initQueue(texto + siguienteEjercicio);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

            /**
             * Confirm dialog for leaving the workout. The close and continue buttons only dismiss
             * it, so the countdown stays paused until the continue control is pressed.
             */
            private class DialogCerrarRutina {
                private DialogCerrarRutina(final Context context){
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    // The transparent window background lets only the layout's own drawing show.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
                    ImageView closeDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                    Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
                    Button buttonCont = (Button) dialog.findViewById(R.id.buttonContinuar);
                    closeDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    buttonExit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isCanceled stops any pending tick before the activity finishes and
                            // returns to Clase9ActivityEntreno1.
                            isCanceled = true;
                            Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno1.class); //Regresa a la activity donde eligio el entreno
                            startActivity(intent);
                            dialog.dismiss();
                            finish();
                        }
                    });
                    buttonCont.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }


    /**
     * Called only when no subscription flag is set. The request lists DEVICE_ID as a test device,
     * and the listener's callbacks do nothing.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume, pause and destroy are forwarded even when it was hidden for
        // subscribers, each behind a null check.
        if(mBottomBanner !=null) mBottomBanner.resume();
    }
    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner !=null)mBottomBanner.pause();

    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner !=null)mBottomBanner.destroy();
    }
    }
