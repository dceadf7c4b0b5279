/*
 * Runs a 40-second countdown screen with a looping GIF of one exercise, then moves on to the M15
 * screen. onCreate does all the setup. It loads the exercise texts and GIF, hides the banner ad or
 * loads it depending on a stored subscription flag, starts the first timer and attaches the button
 * handlers. The timers and the handlers share isPaused, isCanceled and timeRemaining: an
 * interrupting control sets a flag, the running timer cancels itself on its next tick, and the
 * continuar button builds a new timer from the last recorded remaining time. onStop and onStart
 * use resumeOnStart to halt a running countdown while the screen is hidden and restart it on
 * return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.Cl4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.DialogInfoClases4NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity{

        /**
         * Passed to the ad request builder in setUpBottomBanner as a test device id.
         */
        public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

           /**
            * Created and initialised in onCreate; every spoken cue on this screen is queued
            * through it.
            */
           private TTSManager ttsManager = null;

           /**
            * Private preferences file holding the subscription flags; it is separate from the
            * default preferences read into sharedPref for the sound settings.
            */
           public static final String PREF_FILE = "MyPrfDB";



           /**
            * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
            */
           private SharedPreferences getPreferenceObject() {
           return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
           }
           private SharedPreferences.Editor getPreferenceEditObject() {
           SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
           return pref.edit();
           }

           /**
            * Returns the stored flag for a subscription key, or false when the key was never
            * written, so a user with no stored flag is shown the ad.
            */
           public boolean getSubscribeItemValueFromPref(String KEY_NAME) {
           SharedPreferences pref = getPreferenceObject();
           return pref.getBoolean(KEY_NAME, false);
           }

           /**
            * commit() writes to disk synchronously before returning; its boolean success result is
            * ignored here.
            */
           public void saveSubscribeItemValueToPref(String KEY_NAME, boolean value) {
           SharedPreferences.Editor editor = getPreferenceEditObject();
           editor.putBoolean(KEY_NAME,value);
           editor.commit();
           }

        private AdView mBottomBanner;

        private GifImageView gifImageView;

        /**
         * ejercicio0Name is spoken when the user steps back to M14; ejercicioName is the screen
         * title and is spoken when moving forward to M15.
         */
        String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

        private ProgressBar progressBar;
        private TextView textView;
        /**
         * Countdown length in seconds, fixed in onCreate and also the base of the progress divisor
         * in onTick.
         */
        private int duration;
        private SharedPreferences sharedPref;


        /**
         * Set by every control that interrupts the countdown; a running timer reads it on each
         * tick and cancels itself when it is true.
         */
        private boolean isPaused = false;
        /**
         * Set when leaving this screen through the arrows or the exit dialog; it also stops onStop
         * from arranging a resume.
         */
        private boolean isCanceled = false;

        /**
         * Milliseconds left at the last tick that ran while not paused; continuar restarts the
         * countdown from this value.
         */
        private long timeRemaining = 0;
        private CountDownTimer countDownTimer;
        /**
         * Set only by onStop when it halted a countdown that was running, so that onStart resumes
         * it once and clears the flag.
         */
        private boolean resumeOnStart = false;



        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Locks the screen to portrait, so a rotation does not recreate the activity and
                // restart the 40-second timer.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.activity_clase_ejercicio);
                ejercicio0Name =   getResources().getString(R.string.z76);
                ejercicioName =     getResources().getString(R.string.z77);
                ejercicioDesc =     getResources().getString(R.string.Desc_z77);
                ejercicioGif = "z77.gif";
                ejercicioVideo = "1uZfCPPS5Hk";

                TextView txtTitulo = (TextView)findViewById(R.id.titulo);
                txtTitulo.setText(ejercicioName);

                gifImageView = findViewById(R.id.gifImageView);
                // Reads the whole GIF asset into memory and hands the bytes to the view; if the
                // asset cannot be read the exception is swallowed and the screen runs without an
                // animation.
                try {
                        byte[] bytes;
                        bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                        gifImageView.setBytes(bytes);
                        gifImageView.startAnimation();
                } catch (IOException e) {
                }

                ImageView ejercicio = findViewById(R.id.ejer15);
                ejercicio.setImageResource(R.drawable.ic_ejercicios);
                // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
                ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

                ImageView img = findViewById(R.id.image);
                img.setImageResource(R.drawable.clases_04);

                // Copies into final locals so the anonymous click listener below can capture them.
                final String titulo = ejercicioName;
                final String desc = ejercicioDesc;
                final String gif = ejercicioGif;
                final String video = ejercicioVideo;
                LinearLayout detalle = (LinearLayout) findViewById(R.id.info);
                detalle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                gifImageView.stopAnimation();
                                isPaused = true;
                                // DetailActCls receives the exercise under the keys titulo, desc,
                                // gif and video. Only the pause flag is set here, so when the user
                                // comes back the countdown stays stopped until continuar is
                                // pressed.
                                Intent intent = new Intent(P15.this, DetailActCls.class);
                                intent.putExtra("titulo",titulo);
                                intent.putExtra("desc",desc);
                                intent.putExtra("gif",gif);
                                intent.putExtra("video",video);
                                startActivity(intent);
                        }
                });

                mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

                // Only the monthly flag decides the outcome: when it is true the banner is hidden
                // and the inner checks can only hide it again; when it is false an ad is loaded
                // whatever the biyearly and yearly flags hold.
                if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
                        mBottomBanner.setVisibility(View.GONE);
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                                mBottomBanner.setVisibility(View.GONE);
                                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                                        mBottomBanner.setVisibility(View.GONE);
                                }
                        }
                } else {
                        setUpBottomBanner();
                }

                TextView textPausa = (TextView)findViewById(R.id.textPausa);
                textPausa.setText(R.string.preparate);

                // Default preferences hold the sound settings "pito" (whistle) and "voz" (voice);
                // both are read with a default of true.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

                // Countdown length of 40 seconds.
                duration = Integer.parseInt("40");

                progressBar = (ProgressBar) findViewById(R.id.progressBar);
                // Turning the bar half a turn makes it drain in the opposite direction as progress
                // falls toward zero.
                progressBar.setRotation(180);

                textView = (TextView) findViewById(R.id.timer);

                ttsManager = new TTSManager();
                ttsManager.init(this);

                // 40 * 1000 gives 40000 ms for the first timer.
                final long timerDuration = duration * 1000;

                ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
                buttonInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                gifImageView.stopAnimation();
                                isPaused = true;
                                // Pauses first, so the countdown stops on its next tick while the
                                // info dialog is open.
                                new DialogInfoClases4NoEquip(P15.this);
                        }
                });

                // First countdown over the full duration, with a step argument of 100 and started
                // immediately.
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                                // Pausing does not stop the timer directly; the first tick after
                                // isPaused or isCanceled is set calls cancel(), and timeRemaining
                                // keeps the value from the tick before.
                                if (!isPaused) {
                                        if (!isCanceled) {
                                                // Integer division shows whole seconds rounded down,
                                                // e.g. 39999 ms shows 39.
                                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                                // With duration 40 the divisor is 400, so 40000 ms
                                                // gives 100, 20000 ms gives 50 and 399 ms gives 0:
                                                // the value is the percentage of time left.
                                                int progress = (int) (millisUntilFinished / (duration * 10));
                                                progressBar.setProgress(progress);
                                                timeRemaining = millisUntilFinished;
                                        } else {
                                                cancel();
                                        }
                                } else {
                                        cancel();
                                }
                        }

                        // Runs when the countdown reaches zero: it plays the enabled cues, empties
                        // the bar and opens M15.
                        public void onFinish() {
                                if (sharedPref.getBoolean("pito", true)) {
                                        SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                        String Inicio= ejercicioName;
                                        // Speaks this exercise's name as the next screen opens.
                                        ttsManager.initQueue(Inicio);
                                }
                                progressBar.setProgress(0);

                                Intent intent = new Intent(P15.this, M15.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);

                                // finishAffinity closes this activity together with the activities
                                // below it in the task that share its affinity, so Back from M15
                                // does not return here.
                                finishAffinity();
                        }
                }.start();

                ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
                buttonClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Shows the close dialog and pauses the countdown; dismissing the
                                // dialog leaves it paused.
                                new DialogCerrarRutina(P15.this);
                                gifImageView.stopAnimation();
                                isPaused = true;
                        }
                });

                ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
                buttonShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                gifImageView.stopAnimation();
                                isPaused = true;

                                // Plain-text share of the app's store page through the system
                                // chooser; the countdown is paused first.
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                                sendIntent.setType("text/plain");
                                startActivity(Intent.createChooser(sendIntent, "Share with"));
                        }
                });

                ImageView buttonInicio = (ImageView) findViewById(R.id.continuar);
                buttonInicio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Announces the resume with sn_weiter when voice cues are on.
                                if (sharedPref.getBoolean("voz", true)) {
                                        String Inicio= getResources().getString(R.string.sn_weiter);
                                        ttsManager.initQueue(Inicio);
                                }
                                gifImageView.startAnimation();
                                isPaused = false;
                                isCanceled = false;
                                // Takes the time left at the last active tick; after a pause this
                                // is at most one 100 step behind the moment the pause was pressed.
                                long duration2 = timeRemaining;
                                // Cancels the previous timer so two timers never tick at once and
                                // race on timeRemaining.
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                // Same tick logic as the first timer, with the progress still
                                // measured against the full duration. For example, resuming with
                                // 15000 ms left shows 15 and progress 37 and counts down from
                                // there.
                                countDownTimer = new CountDownTimer(duration2, 100) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                                if (!isPaused) {
                                                        if (!isCanceled) {
                                                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                                                int progress = (int) (millisUntilFinished / (duration * 10));
                                                                progressBar.setProgress(progress);
                                                                timeRemaining = millisUntilFinished;
                                                        } else {
                                                                cancel();
                                                        }
                                                } else {
                                                        cancel();
                                                }
                                        }

                                        // Like the first timer's finish, this one follows the
                                        // "pito" and "voz" settings.
                                        public void onFinish() {
                                                if (sharedPref.getBoolean("pito", true)) {
                                                        SoundPool.playWhistle(getApplicationContext());
                                                }
                                                if (sharedPref.getBoolean("voz", true)) {
                                                        String Inicio= ejercicioName;
                                                        ttsManager.initQueue(Inicio);
                                                }
                                                progressBar.setProgress(0);

                                                Intent intent = new Intent(P15.this, M15.class);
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
                                // Pause only sets the flag and stops the GIF; the timer cancels
                                // itself on its next tick.
                                gifImageView.stopAnimation();
                                isPaused = true;
                                if (sharedPref.getBoolean("voz", true)) {
                                        String pausa= getResources().getString(R.string.sn_pause);
                                        ttsManager.initQueue(pausa);
                                }
                        }
                });

                ImageView buttonLeft = (ImageView) findViewById(R.id.left);
                buttonLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Both flags are set so the still-running timer cancels itself and
                                // onStop does not arrange a resume.
                                isPaused = true;
                                isCanceled = true;
                                if (sharedPref.getBoolean("voz", true)) {
                                        String ejercicio= ejercicio0Name;
                                        ttsManager.initQueue(ejercicio);
                                }

                                // Opens the previous step, M14, and announces ejercicio0Name.
                                Intent intent = new Intent(P15.this, M14.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);

                                // Unlike the timer's finish, this uses finish(), so only this
                                // activity is closed.
                                finish();
                        }
                });

                ImageView buttonRight = (ImageView) findViewById(R.id.right);
                buttonRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                isPaused = true;
                                isCanceled = true;
                                if (sharedPref.getBoolean("voz", true)) {
                                        String ejercicio= ejercicioName;
                                        ttsManager.initQueue(ejercicio);
                                }

                                // Skips the rest of the countdown and opens M15 directly, speaking
                                // this exercise's name.
                                Intent intent = new Intent(P15.this, M15.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);

                                finish();
                        }
                });
        }

        /**
         * Also runs on the first start, when resumeOnStart is still false and nothing is resumed.
         */
        @Override
        protected void onStart() {
                super.onStart();
                gifImageView.startAnimation();
                if (resumeOnStart) {
                    resumeOnStart = false;
                    // Resumes by clicking continuar, which starts a fresh timer from timeRemaining
                    // and plays the resume cue if voice is on.
                    findViewById(R.id.continuar).performClick();
                }
        }

        @Override
        protected void onStop() {
                super.onStop();
                // Only a countdown that was actually running is marked for resume; a countdown the
                // user paused stays paused when the screen returns.
                if (!isPaused && !isCanceled) {
                    resumeOnStart = true;
                    isPaused = true;
                    // Cancels directly instead of waiting for a tick, because the tick would
                    // otherwise keep running while the screen is not visible.
                    countDownTimer.cancel();
                }
                gifImageView.stopAnimation();
        }

        /**
         * Back does not leave the screen; it opens the same close dialog as the close button and
         * pauses the countdown.
         */
        @Override
        public void onBackPressed() {
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
        }

        /**
         * Confirmation dialog for leaving the routine. It is an inner class so its handlers can
         * set isCanceled and finish this activity.
         */
        private class DialogCerrarRutina {

                private DialogCerrarRutina(Context context) {
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Cancelable, so Back or a tap outside dismisses it the same way as the
                        // close and continue buttons, leaving the countdown paused.
                        dialog.setCancelable(true);
                        // Transparent window background so only the shapes drawn by the dialog
                        // layout are visible.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_cerrar_rutina);

                        ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                        Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
                        Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

                        buttonClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        dialog.dismiss();
                                }
                        });

                        buttonExit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        // Marks the countdown cancelled so its next tick stops it,
                                        // closes this screen and opens Cl4Act.
                                        isCanceled = true;
                                        finish();
                                        Intent intent = new Intent(getApplicationContext(), Cl4Act.class);
                                        startActivity(intent);
                                }
                        });

                        buttonContinue.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        dialog.dismiss();
                                }
                        });

                        dialog.show();
                }
        }

        /**
         * Called from onCreate only when the monthly subscription flag is false.
         */
        private void setUpBottomBanner() {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
                // The ad is requested before the listener is attached; both listener callbacks are
                // empty.
                mBottomBanner.loadAd(adRequest);
                mBottomBanner.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                                // Code to be executed when an ad finishes loading.
                        }

                        @Override
                        public void onAdClosed() {
                        }
                });
        }

        @Override
        public void onResume() {
                // Forwards the activity's resume to the banner.
                super.onResume();
                if (mBottomBanner != null) {
                        mBottomBanner.resume();
                }
        }

        @Override
        public void onPause() {
                // Forwards the activity's pause to the banner.
                super.onPause();
                if (mBottomBanner != null) {
                        mBottomBanner.pause();
                }
        }

        @Override
        public void onDestroy() {
                // Releases the banner when the activity is destroyed.
                super.onDestroy();
                if (mBottomBanner != null) {
                        mBottomBanner.destroy();
                }
        }
}
