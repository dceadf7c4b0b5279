/*
 * Shows a 60-second rest screen before the next exercise, with that exercise's title, an animated
 * GIF loaded from assets, a link to its detail screen and an optional bottom ad banner. A
 * countdown ticking every 100 ms writes the remaining seconds and a progress value. When it ends
 * it can play a whistle and speak the exercise name, depending on the default preferences "pito"
 * and "voz", and then opens MainActivity16. The flags isPaused and isCanceled are shared by every
 * button and lifecycle callback: a tick that sees either one set cancels its own timer, and
 * timeRemaining keeps the last ticked value so "continuar" can build a new timer that carries on
 * from there. onStop freezes a running countdown and onStart resumes it by clicking "continuar"
 * for the user.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

        String ejercicioName;
        String ejercicioGif;
        String ejercicio0Name;
        String ejercicioDesc;
        String ejercicioVideo;
        private GifImageView gifImageView;

        /**
         * Stays in the layout either way; it is hidden when any subscription flag is stored and
         * loaded otherwise.
         */
        private AdView mBottomBanner;
        private TTSManager ttsManager = null;
        public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

        /**
         * Set by every control that halts or leaves the screen; only "continuar" clears it, so
         * dismissing a dialog or returning from another screen leaves the countdown frozen.
         */
        private boolean isPaused = false;
        private ProgressBar progressBar;
        private TextView textView;
        private int duration;
        /**
         * Set only when the screen is being left (left, right, the exit button), so ticks stop and
         * onStop does not arm an automatic resume.
         */
        private boolean isCanceled = false;
        /**
         * Milliseconds left at the last tick that ran while not paused; the resumed timer starts
         * from this length.
         */
        private long timeRemaining = 0;
        private CountDownTimer countDownTimer;
        /**
         * Armed by onStop only when the countdown was running, and consumed once by onStart.
         */
        private boolean resumeOnStart = false;
        private SharedPreferences sharedPref;

        /**
         * Mode 0 is the private mode, so only this app reads the file; it is a separate file from
         * the default preferences that hold "voz" and "pito".
         */
        private SharedPreferences getPreferenceObject() {
            return getApplicationContext().getSharedPreferences(Pause_16.PREF_FILE, 0);
        }

        private SharedPreferences.Editor getPreferenceEditObject() {
            SharedPreferences pref = getApplicationContext().getSharedPreferences(Pause_16.PREF_FILE, 0);
            return pref.edit();
        }

        /**
         * A key that was never stored reads as false, so a missing flag counts as not subscribed.
         */
        public boolean getSubscribeItemValueFromPref(String item) {
            SharedPreferences pref = getPreferenceObject();
            return pref.getBoolean(item, false);
        }

        /**
         * commit writes to disk synchronously on the calling thread before returning.
         */
        public void saveSubscribeItemValueToPref(String item, boolean value) {
            getPreferenceEditObject().putBoolean(item, value).commit();
        }

        public final static String PREF_FILE="MyPrfDB";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

            // ejercicio0Name is spoken when the left arrow returns to MainActivity15;
            // ejercicioName names the exercise that follows this pause and is spoken when moving
            // on.
            ejercicio0Name = getResources().getString(R.string.man_m8_1);
            ejercicioName = getResources().getString(R.string.man_m8_14);
            ejercicioDesc = getResources().getString(R.string.Desc_man_m8_14);
            ejercicioGif = "man_m8_14.gif";
            ejercicioVideo = "srnTNb93xU4";

            final TextView title = findViewById(R.id.titulo);
            title.setText(ejercicioName);

            gifImageView = findViewById(R.id.gifImageView);
            try {
                // Reads the whole asset into memory for the GIF view; if the open or read throws
                // IOException, the catch does nothing and the view is left without an animation.
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation(); } catch (IOException ex) { }

            ImageView ejer = findViewById(R.id.ejer16);
            ejer.setImageResource(R.drawable.ic_ejercicios);
            ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

            final ImageView image  = findViewById(R.id.image);
            image.setImageResource(R.drawable.clases_b_09);

            // Final copies so the anonymous click listener below can capture them.
            final String titulo = ejercicioName;
            final String desc = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;

            final LinearLayout info = findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    // Freezes the countdown: the next tick sees the flag, cancels the timer and
                    // keeps timeRemaining as it was.
                    isPaused = true;
                    // DetailActCls receives the title, description, asset GIF name and video id
                    // under the keys "titulo", "desc", "gif" and "video".
                    Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                    intent.putExtra("titulo", titulo);
                    intent.putExtra("desc", desc);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);
                    startActivity(intent);
                }
            });

            // Setup BOTTOM Banner
            mBottomBanner = findViewById(R.id.av_bottom_banner);

            // Any active subscription hides the banner
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                    || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                    || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                // Any of the three stored subscription flags being true hides the banner without
                // requesting an ad.
                mBottomBanner.setVisibility(View.GONE);
            } else {
                setUpBottomBanner();
            }

            final TextView textPausa = findViewById(R.id.textPausa);
            textPausa.setText(R.string.preparate);

            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // Length of the rest period in seconds.
            duration = Integer.parseInt("60");
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Rotated half a turn, so the bar is drawn mirrored while its value falls from full
            // toward zero.
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);

            ttsManager = new TTSManager();
            ttsManager.init(this);

            // 60 * 1000 = 60000 ms; the product is computed as an int and then widened to long.
            final long millisInFuture = duration * 1000;

            //info entrenamiento
            final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pauses the countdown and animation before showing the workout info dialog;
                    // they stay stopped until "continuar" is pressed.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    final DialogInfoClase9Entreno5 cuadroInfoAvanz2Entreno2 = new DialogInfoClase9Entreno5(Pause_16.this);
                }
            });

            // Ticks every 100 ms, so the seconds label and the bar refresh ten times a second.
            countDownTimer = new CountDownTimer(millisInFuture, 100)  {

                public void onTick(long millisUntilFinished) {
                    //updates once in 100 millis
                    if(!isPaused && !isCanceled) {
                        // Show the remaining seconds
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Update progress bar
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Update time remaining
                        timeRemaining = millisUntilFinished;
                    } else {
                        // Stopping here, rather than in each button, means a pause takes effect on
                        // the next tick and the last stored timeRemaining is kept.
                        cancel(); // Stop once paused or canceled
                    }
                }
                public void onFinish() {
                    // Both sound settings default to true when the user has never set them.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        final String mes = ejercicioName;
                        ttsManager.initQueue(mes);
                    }
                    // Set explicitly because the last tick before the end can leave a small
                    // non-zero value on the bar.
                    progressBar.setProgress(0);

                    Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    // finishAffinity also closes the activities below this one in the task that
                    // share its affinity, so back from MainActivity16 does not return to this
                    // pause.
                    finishAffinity();
                }
            };
            countDownTimer.start(); // aca empieza

            //Close
            final ImageView buttonClose  = findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog builds and shows itself in its constructor; the countdown and GIF
                    // are stopped while it is open.
                    final Pause_16.DialogCerrarRutina cuadroCerrarRutina = new Pause_16.DialogCerrarRutina(Pause_16.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            final ImageView buttonShare  = findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Plain-text share with the store link, offered through a system chooser so
                    // the user picks the target app.
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");

                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                    startActivity(Intent.createChooser(sharingIntent, "Share with"));

                }
            });

            //continuar    ///////////////////////////////////////////////////////////////////////////////////////////////
            final ImageView continuar  = findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //si tenemos activada la voz
                    if (sharedPref.getBoolean("voz", true)) {
                        // Speaks the resume phrase before the timer is rebuilt.
                        final String mes = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(mes);
                    }
                    gifImageView.startAnimation();
                    // Both flags must be cleared before the new timer starts, or its first tick
                    // would cancel it at once.
                    isPaused = false;
                    isCanceled = false;
                    // A new timer is built from what is left, e.g. paused at 42300 ms it restarts
                    // at 42300 and the bar resumes at 70.
                    long millisInFuture = timeRemaining;

                    // This timer uses the same tick and progress logic as the first one. Its
                    // onFinish also follows the "voz" and "pito" settings before moving on.
                    if (countDownTimer != null) {
                        // Cancels any running timer so pressing "continuar" during a live
                        // countdown never leaves two timers driving the same views.
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(millisInFuture, 100) {
                        public void onTick(long millisUntilFinished) {
                            //updates once in 100 millis
                            if(!isPaused && !isCanceled) {
                                // Show the remaining seconds
                                textView.setText(String.valueOf(millisUntilFinished / 1000));

                                // Update progress bar
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);

                                // Update time remaining
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel(); // Stop once paused or canceled
                            }
                        }

                        public void onFinish() {
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                final String mes = ejercicioName;
                                ttsManager.initQueue(mes);
                            }
                            progressBar.setProgress(0);

                            Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                            startActivity(intent);
                            overridePendingTransition(0,0);
                            finishAffinity();
                        }
                    };
                    // Replaces the field, so later pauses, onStop and a following "continuar" act
                    // on this timer.
                    countDownTimer.start(); // aca empieza
                }
            });

            //PAUSA    ///////////////////////////////////////////////////////////////////////////////////////////////
            final ImageView pausa  = findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the animation and freezes the countdown; timeRemaining keeps the value
                    // from the last tick.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    //si tenemos activada la voz
                    if (sharedPref.getBoolean("voz", true)) {
                        // Pause phrase, spoken only when the "voz" setting is on or unset.
                        final String mes = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(mes);
                    }
                }
            });

            ImageView left = findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Both flags are set so any tick still delivered cancels the timer instead of
                    // updating views, and onStop will not arm a resume.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        final String mes = ejercicio0Name;
                        ttsManager.initQueue(mes);
                    }

                    // Goes back to the previous exercise screen; plain finish here, unlike the
                    // timer's finishAffinity.
                    Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();
                }
            });

            ImageView right = findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Skips the rest of the pause: same flags as the left arrow, then moves
                    // straight to MainActivity16.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        final String mes = ejercicioName;
                        ttsManager.initQueue(mes);
                    }

                    Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();
                }
            });

          }

        @Override
        protected void onStart()
        {
            // The GIF restarts on every start, even when the countdown stays paused.
            super.onStart();
            gifImageView.startAnimation();
            // Only a countdown that onStop interrupted is resumed; a user pause survives leaving
            // and returning. performClick runs the "continuar" listener, so the resume phrase may
            // be spoken too.
            if (resumeOnStart) {
                resumeOnStart = false;
                findViewById(R.id.continuar).performClick();
            }
        }

        @Override
        protected void onStop()
        {
            super.onStop();
            // Runs only while the countdown is live; it is cancelled directly rather than waiting
            // for a tick, because no more ticks should run while the screen is not visible.
            if (!isPaused && !isCanceled) {
                resumeOnStart = true;
                isPaused = true;
                countDownTimer.cancel();
            }
            gifImageView.stopAnimation();
        }

        @Override
        public void onBackPressed() {
            // Replaces the default back behaviour with the exit dialog and pauses the countdown,
            // so the back key alone never leaves this screen.
            final DialogCerrarRutina cuadroCerrarRutina = new DialogCerrarRutina(this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

        /**
         * Setup Bottom Banner Ads
         */
        private void setUpBottomBanner() {

            // The request marks DEVICE_ID as a test device before loading.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice( DEVICE_ID ).build();

            mBottomBanner.loadAd( adRequest );
            // Both listener callbacks have empty bodies, so loading or closing an ad changes
            // nothing on this screen.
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
            // The banner follows the activity lifecycle even when it was hidden for subscribers.
            if (mBottomBanner != null) {
                mBottomBanner.resume();
            }

        }

        @Override
        public void onPause() {
            super.onPause();
            if (mBottomBanner != null) {
                mBottomBanner.pause();            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mBottomBanner != null) {
                mBottomBanner.destroy();

            }
        }

        //==============================
        //  CUADRO DE DIALOGO Cerrar rutina
        //==============================

        private class DialogCerrarRutina {
            /**
             * Builds, wires and shows the dialog in one step; callers never need to keep the
             * instance.
             */
            private DialogCerrarRutina(Context context) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Cancelable, so the back key also dismisses it; like the close and resume
                // buttons, dismissing leaves isPaused set until "continuar" is pressed.
                dialog.setCancelable(true);
                // A transparent window background lets the layout's own shape be the only visible
                // frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
                // elements
                final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
                final Button buttonResumir = (Button) dialog.findViewById(R.id.buttonContinuar);

                // dialog Close button
                buttonCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Marks the countdown cancelled before leaving so onStop will not arm an
                        // automatic resume.
                        isCanceled = true;

                        finish();
                        // Started through the application context after finish, opening the
                        // workout overview screen in place of this pause.
                        startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno9.class));
                    }
                });
                buttonResumir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Despite its label this only closes the dialog; the countdown stays
                        // paused until "continuar" is pressed.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }

    }
