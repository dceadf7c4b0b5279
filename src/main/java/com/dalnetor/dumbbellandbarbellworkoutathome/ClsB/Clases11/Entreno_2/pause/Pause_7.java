/*
 * Runs a 60-second rest countdown on the screen for the exercise named by the man_m2_5 strings,
 * showing its title, an animated GIF from the assets and a progress bar. A CountDownTimer ticks
 * every 100 ms, writing the remaining seconds and the progress and saving timeRemaining. Click
 * handlers and lifecycle callbacks stop it by setting the shared isPaused or isCanceled flags,
 * which the next tick checks. The continue handler builds a fresh timer from timeRemaining. When a
 * timer finishes, it can whistle and speak the exercise name, then opens MainActivity7 and calls
 * finishAffinity; the arrows jump straight to MainActivity6 or MainActivity7. Subscription flags
 * in a private preference file decide whether the banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {


        /**
         * Passed as the test device to the AdRequest builder in setUpBottomBanner.
         */
        public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


        /**
         * Length of the rest in seconds; it sets the timer length and is also the divisor scale in
         * the progress formula, so the bar stays proportional if this changes.
         */
        private int duration;
        String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

        private ProgressBar progressBar;
        private TextView textView;
        private GifImageView gifImageView;
        private SharedPreferences sharedPref;
        private TTSManager ttsManager = null;
        /**
         * Read by every tick rather than stopping the timer directly, so a pause takes effect on
         * the next tick, within about 100 ms.
         */
        private boolean isPaused = false;
        private boolean isCanceled = false;
        /**
         * Updated on each tick and used by the continue handler as the length of the restarted
         * timer.
         */
        private long timeRemaining = 0;
        private CountDownTimer countDownTimer;
        /**
         * Set in onStop when a running timer is interrupted by the screen leaving, so onStart can
         * resume it.
         */
        private boolean resumeOnStart = false;
        private com.google.android.gms.ads.AdView mBottomBanner;

        /**
         * This file holds only the subscription flags; the whistle and voice toggles are read from
         * the default shared preferences.
         */
        public static final String PREF_FILE = "MyPrfDB";


        private SharedPreferences getPreferenceObject(){
            return getApplicationContext().getSharedPreferences(PREF_FILE,0);

        }

        private SharedPreferences.Editor getPreferenceEditObject(){
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE,0).edit();
            return editor;
        }


        public boolean getSubscribeItemValueFromPref(String key){
            return getPreferenceObject().getBoolean(key,false);
        }

        /**
         * commit writes synchronously; its boolean success result is ignored.
         */
        public void saveSubscribeItemValueToPref(String key, boolean value){
            getPreferenceEditObject().putBoolean(key, value).commit();
        }



        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);



            // ejercicio0Name is spoken when going back with the left arrow, ejercicioName when
            // moving forward or when the countdown ends.
            ejercicio0Name = getResources().getString(R.string.barra_m2_3);
            ejercicioName = getResources().getString(R.string.man_m2_5);
            ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
            ejercicioGif = "man_m2_5.gif";
            ejercicioVideo = "X7u6Itq9aTI";


            TextView titulo = findViewById(R.id.titulo);
            titulo.setText(ejercicioName);


            gifImageView =  findViewById(R.id.gifImageView);
            // The whole GIF asset is read into memory before animating; on an IOException the view
            // gets no animation and the screen carries on.
            try {
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }

            ImageView imagenEjer = findViewById(R.id.ejer7);
            imagenEjer.setImageResource(R.drawable.ic_ejercicios);
            imagenEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
            ImageView img2 = findViewById(R.id.image);
            img2.setImageResource(R.drawable.clases_b_09);


            // Final copies so the anonymous listener below can capture them.
            final String titulo9 = ejercicioName;
            final String desc9 = ejercicioDesc;
            final String gif9 = ejercicioGif;
            final String video9 = ejercicioVideo;

            LinearLayout linearInfo = (LinearLayout) this.findViewById(R.id.info);
            linearInfo.setOnClickListener(new View.OnClickListener(){

                public void onClick(View view){
                    gifImageView.stopAnimation();
                    // Pausing before opening the detail screen makes the next tick cancel the
                    // timer. When onStop then runs, isPaused is already true, so no auto-resume is
                    // scheduled and the user must press continue.
                    isPaused = true;
                    Intent i = new Intent(Pause_7.this, DetailActCls.class);
                    i.putExtra("titulo", titulo9);
                    i.putExtra("desc", desc9);
                    i.putExtra("gif", gif9);
                    i.putExtra("video", video9);
                    Pause_7.this.startActivity(i);

                }
            });


            mBottomBanner = findViewById(R.id.av_bottom_banner);

            // Any active subscription hides the banner
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                    || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                    || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }else{
                setUpBottomBanner();
            }


            TextView textPausa = findViewById(R.id.textPausa);
            textPausa.setText(R.string.preparate);


            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // 60 seconds, giving duracion = 60 * 1000 = 60000 ms below.
            duration = Integer.parseInt("60");
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Rotating the bar half a turn makes it draw from the opposite side as the value
            // falls.
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);
            ttsManager = new TTSManager();
            ttsManager.init(this);

            long duracion = duration * 1000;

            ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
            buttonInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Only pauses here; nothing in this handler resumes the timer.
                    new DialogInfoClase9Entreno2(Pause_7.this);

                }
            });


            // The 100 ms interval sets how quickly a pause or cancel flag is noticed and how
            // finely timeRemaining is saved.
            countDownTimer = new CountDownTimer(duracion, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused) {
                        if (isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 59950 ms shows "59".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 60 the divisor is 600: 60000 ms gives 100, 30000 ms
                            // gives 50 and 599 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    } else {
                        // A paused timer cancels itself from its own tick; the continue handler
                        // builds a replacement rather than restarting this one.
                        cancel();
                    }
                }
                @Override
                public void onFinish() {


                    // Both toggles default to true, so the whistle and voice stay on until the
                    // preferences turn them off.
                    boolean pito = sharedPref.getBoolean("pito", true);
                    if (pito) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    boolean voz = sharedPref.getBoolean("voz", true);
                    if (voz) {
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }

                    progressBar.setProgress(0);
                    Intent next = new Intent(Pause_7.this, MainActivity7.class);
                    startActivity(next);
                    overridePendingTransition(0, 0);
                    // finishAffinity ends this activity and the ones below it in the task with the
                    // same affinity, so backing out of MainActivity7 does not return to earlier
                    // screens.
                    finishAffinity();



                }
            };
            countDownTimer.start();


            ImageView imageCerrar = findViewById(R.id.buttonClose);
                imageCerrar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog is opened and the timer is paused; dismissing the dialog does
                        // not resume it.
                        new DialogCerrarRutina(Pause_7.this);
                        gifImageView.stopAnimation();
                        isPaused = true;

                    }
                });


                ImageView imageCompartir = findViewById(R.id.buttonShare);
                imageCompartir.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        gifImageView.stopAnimation();
                        isPaused = true;

                        // Sends the store listing link as plain text through a system chooser; the
                        // timer stays paused afterwards.
                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("text/plain");
                        String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                        share.putExtra(android.content.Intent.EXTRA_TEXT, text);
                        startActivity(Intent.createChooser(share, "Share with"));


                    }
                });



            ImageView imageContinuar = findViewById(R.id.continuar);
            imageContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {


                    // Speaks the resume cue before the timer restarts.
                    boolean voz = sharedPref.getBoolean("voz", true);
                    if (voz) {
                        String text = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(text);
                    }
                    gifImageView.startAnimation();

                    // Both flags are cleared before the new timer starts, so its first tick is not
                    // cancelled.
                    isPaused = false;
                    isCanceled = false;

                    // Resumes from the last saved tick; if it was paused at 42300 ms, the new
                    // timer runs 42300 ms, losing at most one interval.
                    long pauseDurationMs = timeRemaining;
                    // Cancelling the old timer keeps two timers from running at once if continue
                    // is pressed while the countdown is still running.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(pauseDurationMs, 100) {
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused) {
                                if (isCanceled) {
                                    cancel();
                                } else {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // Same formula against the original duration, so the bar
                                    // resumes at its previous fraction instead of jumping back to
                                    // 100.
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                }
                            } else {
                                cancel();
                            }
                        }
                        // Repeats the first timer's finish steps, so a resumed countdown ends the
                        // same way as an uninterrupted one.
                        public void onFinish() {

                            boolean pito = sharedPref.getBoolean("pito", true);
                            if (pito) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String text = ejercicioName;
                                ttsManager.initQueue(text);
                            }

                            progressBar.setProgress(0);

                            Intent next = new Intent(Pause_7.this, MainActivity7.class);
                            startActivity(next);
                            overridePendingTransition(0, 0);
                            finishAffinity();

                        }
                    }.start();


                }
            });

            ImageView imagePause = findViewById(R.id.pausa);
            imagePause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    // Pauses and speaks the pause cue; only the continue button or onStart can
                    // resume.
                    isPaused = true;

                    boolean voz = sharedPref.getBoolean("voz", true);
                    if (voz) {
                        String text = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(text);
                    }

                }
            });



            ImageView left = findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both flags are set so the still-running timer cancels itself on its next
                    // tick instead of reaching onFinish and opening MainActivity7 after this
                    // screen has left.
                    isPaused = true;
                    isCanceled = true;

                    boolean voz = sharedPref.getBoolean("voz", true);
                    if (voz) {
                        String text = ejercicio0Name;
                        ttsManager.initQueue(text);
                    }
                    Intent next = new Intent(Pause_7.this, MainActivity6.class);
                    startActivity(next);
                    overridePendingTransition(0, 0);
                    // finish removes only this screen, unlike the finishAffinity used when the
                    // countdown ends.
                    finish();
                }
            });



            ImageView right = findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // Same cancellation as the left arrow, but it moves forward and speaks the
                    // current exercise name.
                    isPaused = true;
                    isCanceled = true;
                    boolean voz = sharedPref.getBoolean("voz", true);
                    if(voz)
                    {
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }
                    Intent next = new Intent(Pause_7.this, MainActivity7.class);
                    startActivity(next);
                    overridePendingTransition( 0, 0);
                    finish();
                }
            });

        }



        @Override
        protected void onStart() {
            super.onStart();
            // The GIF restarts every time the screen becomes visible, since onStop always stops
            // it.
            gifImageView.startAnimation();
            if (resumeOnStart) {
                resumeOnStart = false;
                // performClick goes through the continue handler: it speaks the cue, clears the
                // flags and builds a timer from timeRemaining.
                findViewById(R.id.continuar).performClick();
            }
        }

        @Override
        protected void onStop() {
            super.onStop();
            // Only a timer that was running gets an automatic resume; one the user paused or
            // canceled stays that way.
            if (!isPaused && !isCanceled) {
                resumeOnStart = true;
                isPaused = true;
                // Cancelled at once instead of waiting for a tick, because the screen is leaving.
                countDownTimer.cancel();
            }
            gifImageView.stopAnimation();
        }


        @Override
        public void onBackPressed() {
            // Back does not leave directly; it opens the exit confirmation and pauses the
            // countdown.
            new DialogCerrarRutina(this);
            gifImageView.stopAnimation();
            isPaused = true;

        }


        /**
         * All of the work happens in the constructor, which builds, wires and shows the dialog;
         * callers keep no reference to the instance.
         */
        private class DialogCerrarRutina{

            private DialogCerrarRutina(Context context)
            {
                final Dialog dialog = new Dialog(context);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Cancelable by touching outside it; that leaves the countdown paused until
                // continue is pressed.
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                ImageView image = dialog.findViewById(R.id.buttonCerrar);
                Button buttonQuit = dialog.findViewById(R.id.buttonSalir);
                Button buttonNope = dialog.findViewById(R.id.buttonContinuar);



                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                buttonQuit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isCanceled keeps onStop from scheduling a resume. The activity finishes,
                        // then the class screen opens.
                        isCanceled = true;
                        Pause_7.this.finish();
                        Pause_7.this.startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno2.class));
                    }
                });

                buttonNope.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });



                dialog.show();

            }

        }



        private void setUpBottomBanner() {
            // Every load uses a request built with DEVICE_ID as the test device.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
            mBottomBanner.loadAd(adRequest);
            // The listener's callbacks are empty, so loading or closing an ad changes nothing on
            // this screen.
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
            // The banner view is looked up in onCreate even when it is hidden for subscribers, so
            // this check passes in both cases.
            if (mBottomBanner != null) {
                mBottomBanner.resume();
            }

        }

        @Override
        public void onPause() {
            super.onPause();
            if (mBottomBanner != null) {
                // Pausing the ad view together with the activity mirrors the resume call in
                // onResume.
                mBottomBanner.pause();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mBottomBanner != null) {
                // Releases the ad view when the activity is destroyed.
                mBottomBanner.destroy();
            }
        }


    }
