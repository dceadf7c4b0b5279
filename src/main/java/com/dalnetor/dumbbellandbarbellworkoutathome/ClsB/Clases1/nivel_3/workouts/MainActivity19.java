/*
 * Runs one timed exercise in a workout sequence: it shows the exercise's title and animated GIF,
 * counts down 35 seconds on a text timer and progress bar, and then moves on to a rest screen.
 * Shared flags (isPaused, isCanceled, resumeOnStart) and timeRemaining coordinate the timer ticks,
 * the pause, resume, skip and close buttons, and the lifecycle callbacks. Every tick checks the
 * flags and cancels itself once either is set. Resuming always builds a new timer from the last
 * recorded remaining time. Speech and whistle cues are gated by default shared preferences, and a
 * bottom ad banner is hidden when any of three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends AppCompatActivity {

        /**
         * Passed to the ad request builder as a test device identifier; it is used nowhere else in
         * this class.
         */
        public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

        /**
         * Exercise data set once in onCreate. The name is shown as the title and spoken on
         * skip-back, and ejercicioNext is announced before moving to the next rest screen.
         */
        String ejercicioName;
        String ejercicioDesc;
        String ejercicioGif;
        String ejercicioVideo;
        String ejercicioNext;

        private TextView textView;
        private ProgressBar progressBar;

        /**
         * Full exercise length in seconds. It is the divisor base for progress, so it must be
         * non-zero before any tick runs.
         */
        private int duration;
        /**
         * isPaused stops the running timer at its next tick and can be cleared by the continue
         * button. isCanceled marks that the screen is being left and also blocks the automatic
         * resume in onStop.
         */
        private boolean isPaused = false;
        private boolean isCanceled = false;
        /**
         * Milliseconds left as of the last live tick. The continue button restarts from this
         * value, so it holds the pause point.
         */
        private long timeRemaining = 0;
        private CountDownTimer countDownTimer;
        /**
         * Set only in onStop when the timer was actually running, so that onStart resumes
         * automatically once and then clears it.
         */
        private boolean resumeOnStart = false;

        private GifImageView gifImageView;

        /**
         * Private preferences file holding the subscription flags. It is separate from the default
         * preferences that hold the sound settings.
         */
        public static final String PREF_FILE = "MyPrfDB";
        private AdView mBottomBanner;

        private SharedPreferences getPreferenceObject() {
                // Mode 0 is Context.MODE_PRIVATE.
                return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        }

        private SharedPreferences.Editor getPreferenceEditObject() {
                SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
                return pref.edit();
        }

        public boolean getSubscribeItemValueFromPref(String key) {
                // Unknown keys read as false, so with no stored flag the user counts as
                // unsubscribed and the banner is loaded.
                return getPreferenceObject().getBoolean(key, false);
        }
        public void saveSubscribeItemValueToPref(String key, boolean value) {
                // commit() writes synchronously and returns only after the value is on disk.
                getPreferenceEditObject().putBoolean(key, value).commit();
        }

        private TTSManager ttsManager = null;

      private SharedPreferences sharedPref;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.activity_clase_ejercicio_giantset);

                // Values are fixed per class. The GIF name must match a file in the app's assets
                // folder.
                ejercicioName = getResources().getString(R.string.man_m1_16);
                ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
                ejercicioGif = "man_m1_16.gif";
                ejercicioVideo = "9JRRe3zgWZE";
                ejercicioNext = getResources().getString(R.string.man_m1_21);

                ImageView clBack = findViewById(R.id.image);
                clBack.setImageResource(R.drawable.clases_b_01);

                TextView tvTitulo = findViewById(R.id.titulo);
                tvTitulo.setText(ejercicioName);

                gifImageView = findViewById(R.id.gifImageView);
                // If the asset cannot be read, the IOException is swallowed and the view stays
                // blank, while the timer and buttons still work.
                try {
                        byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                        gifImageView.setBytes(bytes);
                        gifImageView.startAnimation();
                } catch (IOException ignored) {
                }

                // Final copies let the anonymous click listener capture the exercise data.
                final String titulo = ejercicioName;
                final String desc = ejercicioDesc;
                final String gif = ejercicioGif;
                final String video = ejercicioVideo;

                ImageView clGif = findViewById(R.id.ejer19);
                clGif.setImageResource(R.drawable.ic_tool_8);

                LinearLayout info = findViewById(R.id.info);
                info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                gifImageView.stopAnimation();
                                // Only the flag is set here, so the running timer cancels itself
                                // on its next tick. Because isPaused is already true when onStop
                                // runs, coming back from the detail screen does not auto-resume;
                                // the user must tap continue.
                                isPaused = true;
                                Intent intent = new Intent(MainActivity19.this, DetailActCls.class);
                                intent.putExtra("titulo", titulo);
                                intent.putExtra("desc", desc);
                                intent.putExtra("gif", gif);
                                intent.putExtra("video", video);
                                startActivity(intent);
                        }
                });


                sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                String doSec = "35";
                // "35" parses to 35, which later becomes 35000 ms for the timer and the divisor
                // 350 for the progress percent.
                duration = Integer.parseInt(doSec);
                ImageView infoClases = findViewById(R.id.buttonInfoClases);
                infoClases.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                gifImageView.stopAnimation();
                                isPaused = true;
                                new DialogInfoGiantSet(MainActivity19.this);
                        }
                });

                mBottomBanner = findViewById(R.id.av_bottom_banner);
                // The three nested checks hide the banner when the monthly, biyearly or yearly
                // flag is true, and request an ad only when all three are false.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mBottomBanner.setVisibility(View.GONE);
                } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                mBottomBanner.setVisibility(View.GONE);
                        } else {
                                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                        mBottomBanner.setVisibility(View.GONE);
                                } else {
                                        setUpBottomBanner();
                                }
                        }
                }

                ImageView continuar = findViewById(R.id.continuar);
                continuar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // Always clears both flags and replaces any existing timer, so
                                // repeated taps never leave two timers running.
                                gifImageView.startAnimation();
                                isPaused = false;
                                isCanceled = false;
                                // The remaining time is copied before the old timer is cancelled,
                                // so that timer cannot overwrite it. If no tick has run yet,
                                // timeRemaining is still 0 and the new timer starts with nothing
                                // left.
                                long remaining = timeRemaining;
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                countDownTimer = new CountDownTimer(remaining, 100) {
                                        public void onTick(long millisUntilFinished) {
                                                if (isPaused || isCanceled) {
                                                        cancel();
                                                } else {
                                                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                                                        // progress in percent of the full exercise time
                                                        int progress = (int) (millisUntilFinished / (duration * 10));
                                                        progressBar.setProgress(progress);
                                                        timeRemaining = millisUntilFinished;
                                                }
                                        }


                                        public void onFinish() {
                                                onCountdownFinish();
                                        }
                                }.start();
                                // A missing "voz" preference counts as true, so speech is on by
                                // default.
                                if (sharedPref.getBoolean("voz", true)) {
                                        String text = getResources().getString(R.string.sn_weiter);
                                        ttsManager.initQueue(text);
                                }
                        }
                });



                ImageView pausa = findViewById(R.id.pausa);
                pausa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                gifImageView.stopAnimation();

                                if (sharedPref.getBoolean("voz", true)) {
                                        String text = getResources().getString(R.string.sn_pause);
                                        ttsManager.initQueue(text);
                                }
                                // The flag is set after the optional announcement; the timer
                                // itself stops at its next tick rather than immediately.
                                isPaused = true;
                        }
                });


                ImageView runActLeft = findViewById(R.id.left);
                runActLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // Both flags are set so the current timer stops at its next tick
                                // and onStop does not schedule an automatic resume for this
                                // finishing screen.
                                isPaused = true;
                                isCanceled = true;

                                if (sharedPref.getBoolean("voz", true)) {
                                        String text1 = getResources().getString(R.string.pausa);
                                        String text2 = ejercicioName;
                                        // The spoken text is the resource string with the current
                                        // exercise name appended directly, with no separator added
                                        // here.
                                        ttsManager.initQueue(text1 + text2);
                                }

                                Intent intent = new Intent(MainActivity19.this, Pause_19.class);
                                startActivity(intent);
                                // Passing 0, 0 turns off the switch animation. finish() then
                                // removes this screen from the back stack, so going back does not
                                // return to it.
                                overridePendingTransition(0, 0);
                                finish();
                        }
                });

                ImageView runActRight = findViewById(R.id.right);
                runActRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                isPaused = true;
                                isCanceled = true;

                                if (sharedPref.getBoolean("voz", true)) {
                                        String text1 = getResources().getString(R.string.pausa);
                                        String text2 = ejercicioNext;
                                        ttsManager.initQueue(text1 + text2);
                                }

                                // Skipping forward leads to the same screen and announcement as a
                                // natural countdown finish.
                                Intent intent = new Intent(MainActivity19.this, Pause_20.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                        }
                });

                ImageView ibClose = findViewById(R.id.buttonClose);
                ibClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // Opening the dialog pauses the exercise. Both non-exit dialog
                                // buttons only dismiss it, so the timer stays stopped until
                                // continue is tapped.
                                new DialogCerrarRutina(MainActivity19.this);
                                gifImageView.stopAnimation();
                                isPaused = true;

                        }
                });

                ImageView btnCompartir = findViewById(R.id.buttonShare);
                btnCompartir.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                gifImageView.stopAnimation();
                                isPaused = true;
                                // Offers a plain-text store link through the system share chooser,
                                // pausing the exercise first.
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                                startActivity(Intent.createChooser(i,"Share with"));
                        }
                });


                progressBar = findViewById(R.id.progressBar);
                // Rotating the bar by 180 degrees mirrors its fill, so the shrinking progress
                // value drains from the opposite side.
                progressBar.setRotation(180);

                textView = findViewById(R.id.timer);

                // The TTS manager is created before any click handler or finish callback can call
                // initQueue on it.
                ttsManager = new TTSManager();
                ttsManager.init(this);

                // duration * 1000 is computed as an int and then widened to long; 35 gives 35000.
                long millis = duration * 1000;

                // This first timer starts right away with the full time. It is created after
                // progressBar and textView are assigned because its ticks write to both. The 100
                // ms tick interval refreshes progress at a finer step than the whole-second text.
                countDownTimer = new CountDownTimer(millis, 100) {
                        public void onTick(long millisUntilFinished) {


                                // The flag check is done per tick, so pausing or leaving only
                                // needs to set a flag rather than hold a reference to the timer.
                                if (isPaused || isCanceled) {
                                        cancel();
                                } else {
                                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                                        int progress = (int) (millisUntilFinished / (duration * 10));
                                        progressBar.setProgress(progress);
                                        timeRemaining = millisUntilFinished;
                                }
                        }

                        public void onFinish() {
                                onCountdownFinish();
                        }
                }.start();
        }

        @Override
        protected void onStart() {
                super.onStart();
                gifImageView.startAnimation();
                // Resuming goes through the continue button's handler so it uses the same timer
                // rebuild and voice cue as a manual resume.
                if (resumeOnStart) {
                    resumeOnStart = false;
                    findViewById(R.id.continuar).performClick();
                }
        }

        @Override
        protected void onStop() {
                super.onStop();
                // The timer is stopped only if it was running. This records that it should restart
                // on return, while a user pause or a screen exit keeps it stopped.
                if (!isPaused && !isCanceled) {
                    resumeOnStart = true;
                    isPaused = true;
                    countDownTimer.cancel();
                }
                gifImageView.stopAnimation();
        }

        @Override public void onBackPressed() {
                // Back does not leave directly; it opens the same close-confirmation dialog as the
                // close button and pauses the exercise.
                new DialogCerrarRutina(MainActivity19.this);
                gifImageView.stopAnimation();
                isPaused = true;
        }

        /**
         * Called by whichever timer reaches zero. It resets the bar, plays the whistle unless
         * "pito" is stored as false, announces the next exercise, and then replaces this screen
         * with the next rest screen.
         */
        private void onCountdownFinish() {
                progressBar.setProgress(0);
                if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                        String text1 = getResources().getString(R.string.pausa);
                        String text2 = ejercicioNext;
                        ttsManager.initQueue(text1 + text2);
                }

                // Without finish(), this screen would stay on the back stack behind the rest
                // screen.
                startActivity(new Intent(MainActivity19.this, Pause_20.class));
                overridePendingTransition(0, 0);
                finish();
        }

        /**
         * Builds and shows the dialog as a side effect of construction; callers create it and drop
         * the reference. It uses the outer activity's flags and navigation.
         */
        private class DialogCerrarRutina {
                private DialogCerrarRutina(@NonNull final Context context) {
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // A cancelable dialog can also be dismissed by back or an outside tap,
                        // which works like the continue button and leaves the exercise paused.
                        dialog.setCancelable(true);
                        // A transparent window background lets the layout's own shape show without
                        // the default dialog frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                        ImageView ibCloseBonus = dialog.findViewById(R.id.buttonCerrar);
                        Button bSalir = dialog.findViewById(R.id.buttonSalir);
                        Button bContinuar = dialog.findViewById(R.id.buttonContinuar);

                        ibCloseBonus.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        dialog.dismiss();
                                }
                        });

                        bSalir.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        // isCanceled is set before leaving, so any timer still
                                        // scheduled cancels itself and onStop does not mark it for
                                        // resume.
                                        isCanceled = true;
                                        // Opens the level screen and then finishes this exercise
                                        // screen, which ends the workout sequence here.
                                        startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class));
                                        dialog.dismiss();
                                        finish();
                                }
                        });

                        bContinuar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        dialog.dismiss();
                                }
                        });

                        dialog.show();
                }
        }
        /**
         * Called only when no subscription flag is true; the listener callbacks are left empty.
         */
        private void setUpBottomBanner() {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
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
                // The banner is assigned in onCreate whether it is shown or hidden, so these
                // lifecycle calls also reach a banner that never loaded an ad.
                if (mBottomBanner != null) {
                        mBottomBanner.resume();
                }
        }

        @Override
        public void onPause() {
                super.onPause();
                if (mBottomBanner != null) {
                        // Pausing the banner follows the activity's own pause. It does not touch
                        // the exercise timer, which is handled in onStop.
                        mBottomBanner.pause();
                }
        }

        @Override
        public void onDestroy() {
                super.onDestroy();
                if (mBottomBanner != null) {
                        // Releases the banner's resources when the activity is destroyed, after
                        // any finish() call from the navigation handlers.
                        mBottomBanner.destroy();
                }
        }

}
