/*
 * Runs a fixed 60-second rest countdown before the next exercise of a workout. The screen shows
 * that exercise's name and looping animation, and it hides the bottom ad banner when a
 * subscription flag is saved. Every control reads or writes the shared isPaused and isCanceled
 * flags. Pausing works by making the next tick cancel the timer, with the time left kept in
 * timeRemaining. Resuming builds a fresh timer from timeRemaining. When the countdown ends, a
 * whistle and the spoken exercise name can play, and the app moves on to MainActivity23, closing
 * this screen and those below it in the task.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    /**
     * Default app preferences. They hold the "pito" (whistle) and "voz" (voice) switches, each
     * read with a default of true, so the sound plays unless one was saved as false.
     */
    private  SharedPreferences sharedPref;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Full rest length in seconds. It is kept after onCreate because every onTick scales progress
     * against the original length, not the remaining one.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * When set, the next tick of the running timer cancels that timer rather than updating the
     * screen. The pause, info, share and close controls set it, and only the play button clears
     * it.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left (previous, next, or exit from the dialog), so a tick
     * still pending stops its timer. It is reset to false by play.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the screen. It is the starting length of the
     * timer that play creates, so a resume continues where the countdown stopped.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by each play press, so onStop and play always cancel the newest timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop stopped a running countdown, so onStart can resume it through the play
     * button's handler.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the private preference file (mode 0) where subscription flags are stored. It is
     * separate from the default preferences that hold the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Looks the file up through the application context on each call, so the helpers below need no
     * stored reference.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Gives false for any key that was never saved, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Uses commit, which writes synchronously before returning, so a read right after sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same resource. ejercicio0Name is spoken when going back to
        // MainActivity22, and ejercicioName when moving on to MainActivity23.
        ejercicio0Name = getResources().getString(R.string.barra_m6_10);
        ejercicioName = getResources().getString(R.string.barra_m6_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_10);
        ejercicioGif = "barra_m6_10.gif";
        ejercicioVideo = "2UcTzFrPGJ0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and hands the bytes to the view. An IOException
        // leaves the view empty instead of stopping the screen.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // without the asset the screen simply shows no animation
        }

        ImageView ejer23 = (ImageView) findViewById(R.id.ejer23);
        ejer23.setImageResource(R.drawable.ic_ejercicios);
        ejer23.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imaPie = (ImageView) findViewById(R.id.image);
        imaPie.setImageResource(R.drawable.clases_b_09);

        // Final copies are needed so the anonymous click listener below can capture these values.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_23.this,DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three saved subscription flags hides the banner. Only when all three are
        // false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // Rest length as text, parsed below into duration. With 60 the first timer runs 60 × 1000
        // = 60000 ms and ticks every 100 ms.
        String pausa = "60";
        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        int time = Integer.parseInt(pausa);
        duration = time;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation makes the bar drain in the opposite direction as progress falls
        // toward zero.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // A single TTSManager serves every spoken prompt on this screen: resume, pause, and the
        // exercise names.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Duración en milisegundos
        long millisInFuture = duration * 1000;
        // Intervalo para actualizar el progreso en milisegundos
        long countDownInterval = 100;

        ImageView infoClases;

        infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno8(Pause_23.this);
            }
        });

        // Contador para mostrar el progreso
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Actualizar progreso
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms remaining shows as "59" and the
                    // display reaches "0" during the last second.
                    String timeMillis = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(timeMillis);

                    // Actualizar ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // millisUntilFinished / (duration × 10) maps the remaining time to a 0–100
                    // scale. With duration 60, 30000 ms gives 30000 / 600 = 50, and 60000 ms gives
                    // 100.
                    progressBar.setProgress(progress);

                    // Almacenar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is how pausing takes effect: the flag is checked on the next 100 ms
                    // tick and the timer stops itself. timeRemaining keeps the last displayed
                    // value.
                    cancel();
                }
            }

            // End of the rest. Sounds play before navigation, since finishAffinity closes this
            // screen right after.
            @Override
            public void onFinish() {
                //load Sound
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // Goes to the next exercise screen. Passing 0, 0 to overridePendingTransition
                // turns off the switch animation.
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the activities below it in the same
                // task, so Back from the next exercise does not return to this rest.
                finishAffinity();
            }
        }.start();

            ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the exit confirmation and pauses. The dialog's close and continue
                    // buttons only dismiss it, so the countdown stays paused until play is
                    // pressed.
                    new DialogCerrarRutina(Pause_23.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            ImageView share = (ImageView) findViewById(R.id.buttonShare);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    startActivity(Intent.createChooser(intent, "Share with"));
                }
            });

            ImageView play = (ImageView) findViewById(R.id.continuar);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resume handler, also reached from onStart through performClick. It speaks
                    // the resume phrase, restarts the animation and clears both flags before
                    // building the new timer.
                    if (sharedPref.getBoolean("voz", true)) {
                        String sn_weiter = getResources().getString(R.string.sn_weiter);
                        String text = sn_weiter;
                        ttsManager.initQueue(text);
                    }
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // The new timer runs only for the time left at the last update. Resuming at
                    // 24300 ms gives a 24300 ms timer, and because progress still divides by the
                    // original 60-second duration, the bar continues from 24300 / 600 = 40.
                    long millisInFuture = timeRemaining;
                    long countDownInterval = 100;

                    // Contador para mostrar el progreso
                    if (countDownTimer != null) {
                        // Cancels the previous timer first, so only one timer can update the views
                        // and fire onFinish.
                        countDownTimer.cancel();
                    }
                    // Same tick and finish logic as the first timer, so a resumed rest ends
                    // exactly as an uninterrupted one does.
                    countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                            // Actualizar progreso
                            if (!isPaused && !isCanceled) {
                                String timeMillis = String.valueOf(millisUntilFinished / 1000);
                                textView.setText(timeMillis);

                                // Actualizar ProgressBar
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);

                                // Almacenar el tiempo restante
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String text = ejercicioName;
                                ttsManager.initQueue(text);
                            }

                            progressBar.setProgress(0);

                            Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                            startActivity(intent);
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
                    // Pause only sets the flag. The timer stops itself at its next tick, up to 100
                    // ms later.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String sn_pause = getResources().getString(R.string.sn_pause);
                        String text = sn_pause;
                        ttsManager.initQueue(text);
                    }
                }
            });

            ImageView left = (ImageView) findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both flags are set so a tick that arrives before this activity is gone
                    // cancels the timer instead of updating or finishing.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = ejercicio0Name;
                        ttsManager.initQueue(text);
                    }
                    Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            ImageView right = (ImageView) findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips the rest of the countdown and opens the next exercise at once. Plain
                    // finish is used here, unlike the timer's finishAffinity.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }
                    Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();

                }
            });

    }

        /**
         * Runs on every start, including the first, which restarts the animation. A resume through
         * the play handler happens only after onStop interrupted a running countdown.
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
         * When the screen goes to the background during a running countdown, the countdown is
         * frozen and marked for resuming. If the user had already paused, it stays paused after
         * returning.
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
         * Back does not leave the screen directly. It opens the exit confirmation and pauses, as
         * the close button does.
         */
        @Override
        public void onBackPressed() {
            new DialogCerrarRutina(this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

        /**
         * Builds and shows its dialog within the constructor, so creating an instance is enough
         * and the object is not kept.
         */
        private class DialogCerrarRutina {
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
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });

                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the screen canceled before finishing, so a paused or pending timer
                        // cannot later finish and open the next exercise. The workout screen then
                        // opens.
                        isCanceled = true;
                        finish();
                        startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno15.class));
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

        //------------------------------------------------------------------------------------------
        //anuncio
        private AdView mBottomBanner;
        /**
         * Registered as a test device in each ad request built below.
         */
        public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

        /**
         * Called only when no subscription flag is set, so loadAd runs only for users with no
         * saved subscription flag. The listener's callbacks are empty.
         */
        private void setUpBottomBanner() {

            // Request for Ads
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
                    .build();

            // Load ads into Banner Ads
            mBottomBanner.loadAd(adRequest);

            // Set Ad Listener to use the callbacks below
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
         * Forwards the activity lifecycle to the banner. The null check guards each call,
         * including when no banner view was found.
         */
        @Override
        public void onResume() {
            super.onResume();
            //anuncio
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
