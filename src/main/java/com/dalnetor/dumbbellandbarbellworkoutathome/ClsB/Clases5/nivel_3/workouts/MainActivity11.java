/*
 * Runs one timed exercise of a workout sequence: it shows a title, a GIF read from the app assets
 * and a 35-second countdown with a progress bar and spoken cues, then moves on to a pause screen.
 * onCreate wires every button and starts the first CountDownTimer. From then on, the handlers and
 * the running timer share the isPaused and isCanceled flags: any handler may set them, and the
 * timer checks them on each 100 ms tick to stop itself. The continue button and onStart rebuild
 * the timer from timeRemaining, the last value a tick stored. Leaving happens through the arrows,
 * the timer's end or the close dialog, and each of these finishes this activity. Subscription
 * flags in a private preference file decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
        private GifImageView gifImageView;
        private InterstitialAd mInterstitialAd;
        /**
         * Stays null until the end of onCreate; the handlers that speak through it can only fire
         * after onCreate returns, so it is set by then.
         */
        private TTSManager ttsManager = null;
        private SharedPreferences sharedPref;
        private TextView textView;
        private ProgressBar progressBar;
        /**
         * Length of the exercise in seconds, used both for the timer length (1000 * duration ms)
         * and as the progress divisor, so the two stay consistent when it changes.
         */
        private int duration;
        private AdView mBottomBanner;
        private boolean isPaused = false;
        private boolean isCanceled = false;
        /**
         * Milliseconds left as of the last tick that ran while not paused; it starts at 0 and is
         * the only value the continue handler and onStart use to rebuild the timer.
         */
        private long timeRemaining = 0;
        private CountDownTimer countDownTimer;
        /**
         * Set by onStop only when the countdown was running, so onStart can tell an exercise sent
         * to the background while active from one the user paused.
         */
        private boolean resumeOnStart = false;
        String ejercicioName;
        String ejercicioDesc;
        String ejercicioGif;
        String ejercicioVideo;
        String ejercicioNext;
        /**
         * Holds only the subscription flags; the "voz" and "pito" switches are read from the
         * default preferences instead, so the two are separate stores.
         */
        public static final String PREF_FILE = "MyPrfDB";
        /**
         * Passed as a test device to the banner request; requestNewInterstitial repeats the same
         * string literally, so both must change together.
         */
        public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
        private SharedPreferences getPreferenceObject() {
                // Mode 0 is Context.MODE_PRIVATE; the file is opened through the application
                // context, so it does not depend on this activity instance.
                return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        }
        private SharedPreferences.Editor getPreferenceEditObject() {
                SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
                return pref.edit();
        }
        public boolean getSubscribeItemValueFromPref(String itemKey) {
                // A key that was never stored reads as false, so a user with no saved purchase
                // counts as not subscribed.
                return getPreferenceObject().getBoolean(itemKey, false);
        }
        public void saveSubscribeItemValueToPref(String itemKey, boolean bValue)
        {
                // commit() writes synchronously on the calling thread and returns only after the
                // flag is stored.
                getPreferenceEditObject().putBoolean(itemKey, bValue).commit();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Locking the orientation means a rotation does not recreate the activity, which
                // would run onCreate again and start a fresh countdown.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.activity_clase_ejercicio_giantset);

                ejercicioName = getResources().getString(R.string.barra_m8_9);
                ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_9);
                ejercicioGif = "barra_m8_9.gif";
                ejercicioVideo = "psuFzZ1UwhE";
                ejercicioNext = getResources().getString(R.string.barra_m8_16);
                ImageView imageNumber = (ImageView) findViewById(R.id.image);
                int resId = 0;
                    resId = R.drawable.clases_b_05;
                imageNumber.setImageResource(resId);

                final TextView titulo = (TextView) findViewById(R.id.titulo);
                titulo.setText(ejercicioName);

            gifImageView = (GifImageView)findViewById(R.id.gifImageView);
            try {
                // The whole GIF is read into memory before being handed to the view; if the asset
                // cannot be opened, the exception is swallowed and the screen runs without
                // animation.
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }
            // Final copies so the anonymous listener below can capture them.
            final String titulo1 = ejercicioName;
            final String desc = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;

                ImageView pic = (ImageView) findViewById(R.id.ejer11);
                int resId1 = 0;
                    resId1 = R.drawable.ic_tool_8;
                pic.setImageResource(resId1);

                LinearLayout info1 = (LinearLayout) findViewById(R.id.info);
                info1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opening the detail screen sets isPaused, so the timer stops on its
                            // next tick; because onStop then sees isPaused, resumeOnStart stays
                            // false and the user must press continue after returning.
                            gifImageView.stopAnimation();
                                isPaused = true;
                                Intent i = new Intent(MainActivity11.this,
                                        DetailActCls.class);
                                i.putExtra("titulo", titulo1);
                                i.putExtra("desc", desc);
                                i.putExtra("gif", gif);
                                i.putExtra("video", video);
                                startActivity(i);
                        }
                });

                // The default preferences hold the "voz" and "pito" switches, checked before every
                // spoken cue and before the end whistle; both count as on when absent.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                // 35 seconds, so the first timer below runs 1000 * 35 = 35000 ms.
                duration = Integer.parseInt("35");
                ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
                buttonInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            gifImageView.stopAnimation();
                                // The dialog object is not kept; pausing relies on the timer
                                // cancelling itself on its next tick.
                                isPaused = true;
                                DialogInfoGiantSet dialog = new
                                        DialogInfoGiantSet(
                                        MainActivity11.this);
                        }
                });
                mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

            // Subscribers see no banner
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            }else{
                // Reached only when the monthly flag is false; the banner then requests and shows
                // an ad.
                setUpBottomBanner();
            }

                ImageView continuar = (ImageView) findViewById(R.id.continuar);
                continuar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Continue restarts from timeRemaining. For example, a pause after a
                            // tick reported 12400 ms builds a new 12400 ms timer, so the display
                            // resumes at 12 and the bar at 12400 / 350 = 35.
                            gifImageView.startAnimation();
                                isPaused = false;
                                isCanceled=false;
                                long remaining = timeRemaining;
                                // Cancelling any existing timer first keeps two timers from
                                // updating the same views when continue is pressed while the
                                // countdown is still running.
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                countDownTimer = new CountDownTimer(remaining, 10 * 10) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {

                                            // Each handler only sets the flags and the running
                                            // timer cancels itself on its next tick, up to 100
                                            // ms later. Any new way of leaving or pausing the
                                            // screen must set isPaused or isCanceled the same
                                            // way.
                                            if (isPaused || isCanceled) {
                                                    cancel();
                                            } else {
                                                    // Integer division truncates, so 34999 ms to 34000
                                                    // ms shows 34, and the last second shows 0.
                                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
//set the progress
                                                    int i = (int) ((millisUntilFinished) / (duration * 10));
                                                    progressBar.setProgress(i);
                                                    // Saved only while running, so after a pause it
                                                    // holds the last value seen, at most one tick
                                                    // interval stale.
                                                    timeRemaining = millisUntilFinished;
                                            }

                                        }

                                        @Override
                                        public void onFinish() {
                                                onCountdownFinish();
                                        }
                                }.start();
                                // Spoken only when the voice switch is on; the same phrase is
                                // spoken when onStart resumes the timer through this handler.
                                if (sharedPref.getBoolean("voz", true)) {
                                        String text1 = getResources().getString(R.string.sn_weiter);
                                        ttsManager.initQueue(text1);
                                }

                        }
                });
                ImageView pause = (ImageView) findViewById(R.id.pausa);
                pause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The GIF stops and the announcement starts at once, but the number on
                            // screen stays until the next tick sees isPaused and cancels.
                            gifImageView.stopAnimation();
                                if (sharedPref.getBoolean("voz", true)) {
                                        String text2 = getResources().getString(R.string.sn_pause);
                                        ttsManager.initQueue(text2);
                                }
                                isPaused = true;
                        }
                });
                ImageView buttonsn = (ImageView) findViewById(R.id.left);
                buttonsn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // The left arrow leaves for Pause_11 and announces the current
                                // exercise name; the right arrow and the timer's end go to
                                // Pause_12 and announce ejercicioNext instead.
                                isPaused = true;
                                isCanceled = true;
                                if (sharedPref.getBoolean("voz", true)) {
                                        String text2 = getResources().getString(R.string.pausa);
                                        String text = ejercicioName;
                                        ttsManager.initQueue(text2 + text);
                                }
                                Intent itte2 = new Intent(MainActivity11.this, Pause_11.class);
                                startActivity(itte2);
                                // A zero animation makes the switch immediate; finish removes this
                                // screen from the back stack, so Back from the pause screen does
                                // not reach this countdown.
                                overridePendingTransition(0, 0);
                                finish();
                        }
                });


                ImageView buttonweiter = (ImageView) findViewById(R.id.right);
                buttonweiter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                isPaused = true;
                                isCanceled = true;
                                if (sharedPref.getBoolean("voz", true)) {
                                        String text2 = getResources().getString(R.string.pausa);
                                        String text = ejercicioNext;
                                        ttsManager.initQueue(text2 + text);
                                }
                                Intent itte2 = new Intent(MainActivity11.this, Pause_12.class);
                                startActivity(itte2);
                                overridePendingTransition(0, 0);
                                finish();
                        }
                });

                ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
                buttonClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // The constructor builds and shows the dialog itself, so no
                                // reference is kept; pausing keeps the countdown still while the
                                // dialog is open.
                                DialogCerrarRutina dialog = new DialogCerrarRutina(
                                        MainActivity11.this);
                            gifImageView.stopAnimation();
                                isPaused = true;
                        }
                });

                final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
                buttonShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            gifImageView.stopAnimation();
                                isPaused = true;
                                // Plain-text share through the system chooser; the exercise is
                                // paused so it does not run on while the chooser is open.
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                                startActivity(Intent.createChooser(i, "Share with"));
                        }
                });

                progressBar = (ProgressBar) findViewById(R.id.progressBar);

                // Rotated half a turn, so the bar shrinks toward the opposite side as the progress
                // value drops.
                progressBar.setRotation(180);
                textView = (TextView) findViewById(R.id.timer);

                // Created after the listeners are registered but before any of them can fire.
                ttsManager = new TTSManager();
                ttsManager.init(this);
                long du = 1000 * duration;
                // Same tick logic as the continue handler's timer; a change to one must be copied
                // to the other.
                countDownTimer = new CountDownTimer(du, 10 * 10) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                                if (isPaused || isCanceled) {
                                        cancel();
                                } else {
                                        textView.setText(String.valueOf(millisUntilFinished / 1000));
//set the progress
                                        int i = (int) ((millisUntilFinished) / (duration * 10));
                                        progressBar.setProgress(i);
                                        timeRemaining = millisUntilFinished;
                                }

                        }

                        @Override
                        public void onFinish() {
                                onCountdownFinish();
                        }
                }.start();


                mInterstitialAd = new InterstitialAd(getApplicationContext());
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
                mInterstitialAd.isLoaded();
                // After each interstitial closes, a new one is requested, so a later show has
                // fresh content.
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
                // Also runs on the first start; resumeOnStart is false then, so no second timer is
                // built.
                gifImageView.startAnimation();
                if (resumeOnStart) {
                    resumeOnStart = false;
                    // Simulating a click reuses the continue logic: the timer restarts from
                    // timeRemaining, and the resume phrase is spoken if voice is on.
                    findViewById(R.id.continuar).performClick();
                }
        }
        @Override
        protected void onStop() {
                super.onStop();
                // Only a running countdown is marked for auto-resume, and it is cancelled directly
                // so ticking stops now instead of at the next tick; paused or cancelled states are
                // left alone.
                if (!isPaused && !isCanceled) {
                    resumeOnStart = true;
                    isPaused = true;
                    countDownTimer.cancel();
                }
                gifImageView.stopAnimation();
        }

        @Override
        public void onBackPressed() {
                // Back never leaves directly; it opens the same close dialog as the close button
                // and pauses the exercise.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
        }

        /**
         * Shared ending of both timers: it optionally whistles and announces the next exercise,
         * then opens Pause_12 and finishes, the same way as the right arrow.
         */
        private void onCountdownFinish() {
                // Set explicitly because the last tick may have drawn a value above zero shortly
                // before the end.
                progressBar.setProgress(0);
                if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                        String text = getResources().getString(R.string.pausa);
                        String next = ejercicioNext;
                        ttsManager.initQueue(text + next);
                }
                Intent i = new Intent(MainActivity11.this,
                        Pause_12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
        }

        private void setUpBottomBanner() {
                final AdRequest adRequest =
                        new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

            // Forwards the activity lifecycle to the banner; the null checks keep these calls from
            // failing if the view was not found.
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

        /**
         * Called once from onCreate and again by the listener after each interstitial closes.
         */
        private void requestNewInterstitial() {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                        .build();
                mInterstitialAd.loadAd(adRequest);
        }
        /**
         * Quit confirmation: the close icon and Continuar only dismiss it and leave the paused
         * state in place, so the user resumes with the continue button.
         */
        private class DialogCerrarRutina {
                private DialogCerrarRutina(Context context) {
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Cancelable, so tapping outside or pressing Back also dismisses it with
                        // the exercise still paused.
                        dialog.setCancelable(true);
                        dialog.getWindow().setBackgroundDrawable(
                                new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                        ImageView buttonCerrar = (ImageView) dialog
                                .findViewById(R.id.buttonCerrar);
                        Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
                        Button buttonContinuar = (Button) dialog
                                .findViewById(R.id.buttonContinuar);
                        buttonCerrar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        dialog.dismiss();
                                }
                        });
                        buttonSalir.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        // Salir opens Clase5ActivityNivel_3 and shows the
                                        // interstitial only when the monthly flag is false.
                                        startActivity(new Intent(getApplicationContext(),
                                                Clase5ActivityNivel_3.class));
                                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
                                                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                                                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                                                }
                                        }else{
                                                mInterstitialAd.show();
                                        }
                                        // Setting isCanceled before finish makes any timer still
                                        // running cancel on its next tick instead of reaching
                                        // onCountdownFinish and opening Pause_12.
                                        isCanceled = true;
                                        dialog.dismiss();
                                        finish();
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
}
