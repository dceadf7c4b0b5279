/*
 * Runs one timed exercise step. It shows an exercise title and an animated GIF read from assets,
 * then counts down 40 seconds on a reversed progress bar and a seconds label. When the countdown
 * ends it optionally plays a whistle and speaks the exercise name, then opens M15. The pause,
 * continue, previous, next, info, share, close and back controls all share the isPaused,
 * isCanceled and timeRemaining fields. A set flag makes the next tick cancel the running timer,
 * and continue builds a new timer from timeRemaining. onStop and onStart pause and resume a
 * running countdown, and a bottom banner ad loads unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

    public class P15 extends AppCompatActivity {

        private GifImageView gifImageView;

        private AdView mBottomBanner;
        /**
         * Passed to addTestDevice in setUpBottomBanner so that this device id is registered as a
         * test device on the ad request.
         */
        public final static String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";

        /**
         * Default shared preferences, read for the "pito" and "voz" booleans; each defaults to
         * true when the key is absent.
         */
        private SharedPreferences sharedPref;

        /**
         * Countdown length in seconds; the timers use it both for their length in milliseconds and
         * for the progress scale.
         */
        private int duration;
        private TextView textView;

        //TTSManager
        private TTSManager ttsManager = null;

        private ProgressBar progressBar;
        /**
         * Set by every control that stops the countdown; any tick that sees it set cancels its own
         * timer instead of updating the UI.
         */
        private boolean isPaused = false;
        /**
         * Set when leaving toward another screen, so that no later tick updates the UI and onStop
         * does not schedule an automatic resume.
         */
        private boolean isCanceled = false;
        /**
         * Milliseconds left at the last tick that ran unpaused; continue uses this as the length
         * of its replacement timer.
         */
        private long timeRemaining = 0 ;
        private CountDownTimer countDownTimer;
        /**
         * Set by onStop only when it interrupts a running countdown; onStart reads it to resume
         * through the continue button.
         */
        private boolean resumeOnStart = false;

        /**
         * Subscription flags live in this separate file, opened with mode 0 (MODE_PRIVATE), not in
         * the default preferences used for "pito" and "voz".
         */
        public final static String PREF_FILE = "MyPrfDB";

        private SharedPreferences getPreferenceObject() {
            return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        }

        private SharedPreferences.Editor getPreferenceEditObject() {
            return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        }

        /**
         * Returns the stored flag for a subscription id, or false when none has been written.
         */
        public boolean getSubscribeItemValueFromPref(String id){
            return getPreferenceObject().getBoolean(id, false);
        }

        /**
         * commit() writes synchronously on the calling thread, and its success result is
         * discarded.
         */
        public void saveSubscribeItemValueToPref(String id, boolean value){
            getPreferenceEditObject().putBoolean(id, value).commit();
        }

        String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Portrait is locked before the layout is set, so the screen is not rotated and
            // recreated mid-countdown.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio);

            ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the info dialog stops both the GIF and the countdown; dismissing it
                    // does not restart them, so the user must press continue.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    new DialogInfoClases5Nivel3Entreno14(P15.this);
                }
            });

            // Spoken when the previous button is pressed, before moving to M14.
            ejercicio0Name = getResources().getString(R.string.z33);

            ejercicioName = getResources().getString(R.string.z79);
            ejercicioDesc = getResources().getString(R.string.Desc_z79);
            ejercicioGif= "z79.gif";
            ejercicioVideo=("p4_2zLcvmLY");

            TextView titulo = findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

            gifImageView = findViewById(R.id.gifImageView);
            // If the asset cannot be read, the IOException is swallowed and the screen runs with
            // an empty GIF view.
            try {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch ( IOException ignored ) {  }

            ImageView ejer15 = findViewById(R.id.ejer15);
            ejer15.setImageResource(R.drawable.ic_ejercicios);
            ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN );

            ImageView image = findViewById(R.id.image);
            image.setImageResource(R.drawable.clases_05);

            // These locals take the values as they are now, and the info listener reads them when
            // it builds the detail intent.
            String titu = ejercicioName;
            String des = ejercicioDesc;
            String g = ejercicioGif;
            String v = ejercicioVideo;
            LinearLayout info = findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Opens DetailActCls with the title, description, GIF asset name and video id
                    // under the "titulo", "desc", "gif" and "video" keys.
                    Intent intent = new Intent(P15.this, DetailActCls.class);
                    intent.putExtra("titulo", titu);
                    intent.putExtra("desc", des);
                    intent.putExtra("gif", g);
                    intent.putExtra("video", v);
                    startActivity(intent);
                }
            });

            //adView
            mBottomBanner = findViewById(R.id.av_bottom_banner);
            //check if monthly is bought
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                // The banner is hidden whenever the monthly flag is set; the biyearly and yearly
                // checks run only inside that branch and set the same GONE state.
                mBottomBanner.setVisibility(View.GONE);
                //check if biyearly is bought
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                    //check if yearly is bought
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            } else {
                //setup bottom banner
                setUpBottomBanner();
            }

            TextView text = findViewById(R.id.textPausa);
            text.setText(R.string.preparate);

            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Parses the literal 40, so duration is 40 seconds and the first timer runs 40000 ms
            // with a tick every 100 ms.
            duration = Integer.parseInt("40"); //segundos progressbar
            progressBar = findViewById(R.id.progressBar);
            // Rotating the bar by 180 degrees flips it, so the filled part shrinks in the opposite
            // direction as progress falls.
            progressBar.setRotation(180);
            textView = findViewById(R.id.timer);
            ttsManager = new TTSManager();
            // The TTS manager is started before any timer or button can queue speech.
            ttsManager.init(this);
            countDownTimer = new CountDownTimer(duration * 1000, 100) {
                @Override
                public void onTick(long millis) {
                    if(!isPaused && !isCanceled) {
                        // Integer division drops the fraction, so 39999 ms shows "39" and 999 ms
                        // shows "0".
                        textView.setText(String.valueOf(millis / 1000));
                        // Dividing by duration*10 (400) maps remaining time onto 0 to 100: 40000
                        // ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                        int progress = (int) (millis / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining  = millis;
                    }else {
                        // A pause or cancel has no effect until the next tick, which stops this
                        // timer; timeRemaining keeps the last unpaused value.
                        cancel();
                    }
                }
                @Override
                public void onFinish() {
                    if (sharedPref.getBoolean("pito", true) ) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz",true)) {
                        String speech = ejercicioName;
                        ttsManager.initQueue(speech);
                    }
                    progressBar.setProgress(0);
                    Intent intent = new Intent(P15.this, M15.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    // finishAffinity closes this activity and the ones below it in the task with
                    // the same affinity, so M15 is not stacked on the finished step.
                    finishAffinity();
                }
            };
            countDownTimer.start();

            ImageView buttonClose = findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing and back both show the same confirm dialog and pause, leaving the
                    // countdown stopped until continue is pressed or the user leaves.
                    new DialogCerrarRutina(P15.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            ImageView buttonShare = findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing pauses like the other overlays do, so the countdown does not run
                    // while the chooser is open.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
                }
            });

            ImageView continuar = findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharedPref.getBoolean("voz",true)) {
                        String speech = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(speech);
                    }
                    // Resuming clears both flags before the new timer starts, or its first tick
                    // would cancel it straight away.
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // Each resume cancels the old timer and builds a fresh one from timeRemaining,
                    // so only one timer ticks.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // The new timer runs only for the time left; for example, a pause at 12300 ms
                    // resumes as a 12300 ms timer, and its progress still uses the full 40-second
                    // scale.
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
                        @Override
                        public void onTick(long millis) {
                            if(!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millis / 1000));
                                int progress = (int) (millis / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining  = millis;
                            }else {
                                cancel();
                            }
                        }
                        @Override
                        public void onFinish() {
                            // These finish steps match the first timer's, so a resumed countdown
                            // ends with the same sound, speech and move to M15.
                            if (sharedPref.getBoolean("pito", true) ) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String speech = ejercicioName;
                                ttsManager.initQueue(speech);
                            }
                            progressBar.setProgress(0);
                            Intent intent = new Intent(P15.this, M15.class);
                            startActivity(intent);
                            overridePendingTransition(0,0);
                            finishAffinity();
                        }
                    };
                    countDownTimer.start();
                }
            });

            ImageView pausa = findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    // The flag is set first; the timer keeps running until its next tick sees the
                    // flag and cancels it, at most about 100 ms later.
                    isPaused = true;
                    if (sharedPref.getBoolean("voz",true)) {
                        String speech = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(speech);
                    }
                }
            });

            ImageView left = findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both flags are set before leaving, so a tick still in the queue cancels the
                    // timer and onStop does not schedule a resume.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz",true)) {
                        String speech = ejercicio0Name;
                        ttsManager.initQueue(speech);
                    }
                    // Previous goes back to M14 and uses finish, not finishAffinity, so only this
                    // screen is closed.
                    Intent intent = new Intent(P15.this, M14.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();
                }
            });

            ImageView right = findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Next skips the rest of the countdown and opens M15, like a normal finish,
                    // but announces the exercise name without the whistle.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz",true)) {
                        String speech = ejercicioName;
                        ttsManager.initQueue(speech);
                    }
                    Intent intent = new Intent(P15.this, M15.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();
                }
            });

        }

        @Override
        protected void onStart() {
            super.onStart();
            // The GIF restarts on every start, including the first one, even while the countdown
            // stays paused.
            gifImageView.startAnimation();
            if (resumeOnStart) {
                resumeOnStart = false;
                // The resume goes through the continue button's handler, so it also speaks the
                // resume prompt when "voz" is on and builds a new timer from timeRemaining.
                findViewById(R.id.continuar).performClick();
            }
        }

        @Override
        protected void onStop()
        {
            super.onStop();
            // Only a countdown that is actually running is interrupted and marked for resume; one
            // already paused by the user stays paused after the app returns.
            if (!isPaused && !isCanceled) {
                resumeOnStart = true;
                isPaused = true;
                countDownTimer.cancel();
            }
            gifImageView.stopAnimation();
        }

        @Override
        public void onBackPressed() {
            // Back opens the confirm dialog instead of closing the screen at once.
            new DialogCerrarRutina(P15.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

        private class DialogCerrarRutina {

            /**
             * The dialog's close and continue buttons only dismiss it; the countdown stays paused
             * because isPaused is not cleared here.
             */
            private DialogCerrarRutina(final Context context) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_cerrar_rutina);

                ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
                Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
                Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

                buttonCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exit sets isCanceled, so onStop does not schedule a resume, then
                        // replaces this screen with C5N3E14.
                        isCanceled = true;
                        finish();
                        startActivity(new Intent(getApplicationContext(), C5N3E14.class));
                    }
                });

                buttonContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }

        }

        /**
         * Called only when the monthly subscription flag is false; it builds a request, starts
         * loading and attaches a listener whose callbacks do nothing.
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
            // mBottomBanner is assigned in onCreate; the null checks in these three lifecycle
            // methods only guard against it not being found.
            if (mBottomBanner != null) {
                // The ad view follows the activity lifecycle: resumed here, paused in onPause and
                // destroyed in onDestroy.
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
