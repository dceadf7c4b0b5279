/*
 * Runs a 60-second get-ready countdown for one exercise. It shows the exercise title, an animated
 * GIF, a draining progress bar and the seconds left, then whistles, speaks the exercise name and
 * opens MainActivity8. Pausing works by setting isPaused, which makes the next tick cancel the
 * timer while timeRemaining keeps the last ticked value; the start button then builds a fresh
 * timer from that value. onStop and onStart use the same flags to halt the countdown when the
 * screen leaves and resume it when the screen returns. Subscription flags read from the MyPrfDB
 * preferences decide whether the banner and the exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.Clase13ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All timer state lives in the fields below and is shared by the click listeners, the timer
 * callbacks and the lifecycle methods.
 */
public class Pause_8 extends AppCompatActivity {

        /**
         * Filled by the timer ticks with the share of time left, drawn reversed because of the 180
         * degree rotation set in onCreate.
         */
        private ProgressBar progressBar;
        /**
         * Countdown length in seconds; also the divisor that turns milliseconds left into
         * progress.
         */
        private int duration;
        /**
         * Default app preferences, read for the "pito" whistle and "voz" voice switches, both
         * treated as on when unset.
         */
        private SharedPreferences sharedPref;
        private TextView textView;
        private TTSManager ttsManager = null;
        /**
         * Set by every control that leaves or halts the countdown; the running timer checks it on
         * each tick and cancels itself.
         */
        private boolean isPaused = false;
        /**
         * Marks the countdown as abandoned (left, right or exit), so onStop does not arrange an
         * automatic resume.
         */
        private boolean isCanceled = false;
        /**
         * Milliseconds left as of the last tick that ran; the start button restarts from here, so
         * it lags by at most the 100 ms between ticks.
         */
        private long timeRemaining = 0;
        private CountDownTimer countDownTimer;
        /**
         * Set by onStop when it interrupts a running countdown, consumed once by onStart.
         */
        private boolean resumeOnStart = false;

        /**
         * Mode 0 is MODE_PRIVATE; this store is separate from the default preferences held in
         * sharedPref.
         */
        private SharedPreferences getPreferenceObject() {
            return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        }

        private SharedPreferences.Editor getPreferenceEditObject() {
            SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
            return pref.edit();
        }

        /**
         * A flag never stored reads as false, so with no purchase recorded the user counts as not
         * subscribed.
         */
        public boolean getSubscribeItemValueFromPref(String key) {
            return getPreferenceObject().getBoolean(key, false);
        }

        public void saveSubscribeItemValueToPref(String key, boolean value) {
            // commit writes synchronously on the calling thread, so the value is stored when this
            // returns.
            getPreferenceEditObject().putBoolean(key, value).commit();
        }

        private GifImageView gifImageView;
        String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

            // Both names come from the same string resource; ejercicio0Name is what the left
            // button speaks, ejercicioName what the right button and the finished timer speak.
            ejercicio0Name = getResources().getString(R.string.man_m1_5);
            ejercicioName = getResources().getString(R.string.man_m1_5);
            ejercicioDesc = getResources().getString(R.string.Desc_man_m1_5);
            // Asset file name loaded into the GIF view below and passed on to the detail screen.
            ejercicioGif = "man_m1_5.gif";
            ejercicioVideo = "UhgmoSGxTGU";

            TextView nombre = findViewById(R.id.titulo);
            nombre.setText(ejercicioName);

            gifImageView = findViewById(R.id.gifImageView);
            try {
                // Reads the whole asset into memory for the GIF view; if the asset cannot be
                // opened the exception is swallowed and the view shows no animation.
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }

            ImageView idEj = findViewById(R.id.ejer8);
            idEj.setImageResource(R.drawable.ic_ejercicios);
            idEj.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

            ImageView imageViewClase = findViewById(R.id.image);
            imageViewClase.setImageResource(R.drawable.clases_b_09);

            final String titulo = ejercicioName;
            final String desc = ejercicioDesc;
            final String gifName = ejercicioGif;
            final String videoId = ejercicioVideo;
            // Pauses the countdown before opening the detail screen; since isPaused is already
            // true when onStop runs, the timer is not resumed on return and the user must press
            // start.
            LinearLayout linearLayoutInformacion = findViewById(R.id.info);
            linearLayoutInformacion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                    intent.putExtra("titulo", titulo);
                    intent.putExtra("desc", desc);
                    intent.putExtra("gif", gifName);
                    intent.putExtra("video",videoId);
                    startActivity(intent);
                }
            });

            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            // Only the monthly flag decides visibility: when it is true the banner is hidden
            // whatever the other two flags hold, and when it is false the banner is loaded.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            } else {
                setUpBottomBanner();
            }
            TextView pause = findViewById(R.id.textPausa);
            pause.setText(R.string.preparate);
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // 60 seconds, giving 60000 ms for the first timer.
            duration = Integer.parseInt("60");
            progressBar = findViewById(R.id.progressBar);
            // Rotating half a turn flips the bar so it drains from the opposite side.
            progressBar.setRotation(180F);
            textView = findViewById(R.id.timer);
            ttsManager = new TTSManager();
            ttsManager.init(this);
            // duration is an int, so this product is computed in int before widening to long; 60 *
            // 1000 fits easily.
            long milisegundos = duration * 1000;
            /**btn de Dialog Info Clases*/
            ImageView imageViewInfoClases = findViewById(R.id.buttonInfoClases);
            imageViewInfoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    new DialogInfoClase9Entreno1(Pause_8.this);
                }
            });

            /**Método para Iniciar Timer*/
            countDownTimer = new CountDownTimer(milisegundos, 100) {

                @Override
                public void onTick(long l) {
                    // Cancelling from inside the tick is how pause takes effect: the flag is seen
                    // on the next tick, so up to about 100 ms more passes before it stops, and
                    // timeRemaining is left untouched.
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        // Integer division truncates, so 59950 ms left shows 59.
                        textView.setText(String.valueOf(l / 1000));
                        // l / (duration * 10) is the percentage left: with duration 60 the divisor
                        // is 600, so 60000 ms gives 100, 30000 gives 50 and 599 gives 0.
                        int sw = (int) (l / (duration * 10));
                        progressBar.setProgress(sw);
                        timeRemaining = l;
                    }
                }

                @Override
                public void onFinish() {
                    // Whistle and speech are each skipped when their preference is switched off.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String repetidores = ejercicioName;
                        ttsManager.initQueue(repetidores);
                    }
                    progressBar.setProgress(0);
                    Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this screen together with the activities beneath it in
                    // the task that share its affinity, so back from MainActivity8 does not return
                    // here.
                    finishAffinity();
                }
            };
            countDownTimer.start();
            /**btn de Cerrar Rutina*/
            ImageView imageViewCerrar = findViewById(R.id.buttonClose);
            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the exit dialog also pauses the countdown; choosing continue in the
                    // dialog only dismisses it, so the start button is still needed to resume.
                    new DialogCerrarRutina(Pause_8.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });
            /**btn Share*/
            ImageView imageViewShare = findViewById(R.id.buttonShare);
            imageViewShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    // The chooser leaves the timer paused, and because isPaused is set first,
                    // onStop will not schedule an automatic resume.
                    isPaused = true;
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
                }
            });
            /**btn Start*/
            ImageView imageViewStart = findViewById(R.id.continuar);
            imageViewStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Announces resuming, restarts the GIF and clears both flags before the new
                    // timer starts, since a set flag would make its first tick cancel it.
                    if (sharedPref.getBoolean("voz", true)) {
                        String ready = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(ready);
                    }
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // Resumes from the last ticked value; for example, pausing with 42300 ms left
                    // restarts a 42300 ms timer, which at that value shows 42 and progress 70.
                    long restante = timeRemaining;
                    // The previous timer is cancelled in case it is still running, so two timers
                    // never tick into the same views.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(restante, 100) {
                        @Override
                        public void onTick(long l) {
                            if (isPaused || isCanceled) {
                                cancel();
                            } else {
                                textView.setText(String.valueOf(l / 1000));
                                int sw = (int) (l / (duration * 10));
                                progressBar.setProgress(sw);
                                timeRemaining = l;
                            }
                        }


                        @Override
                        public void onFinish() {
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String empiezo = ejercicioName;
                                ttsManager.initQueue(empiezo);
                            }

                            progressBar.setProgress(0);
                            Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    };
                    countDownTimer.start();
                }
            });
            ImageView imageViewPause = findViewById(R.id.pausa);
            imageViewPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String stop = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(stop);
                    }
                }
            });
            ImageView imageViewLeft = findViewById(R.id.left);
            imageViewLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting both flags stops the running timer at its next tick and keeps onStop
                    // from scheduling a resume; finish then closes only this screen, unlike the
                    // finishAffinity used when the countdown ends.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String empiezo = ejercicio0Name;
                        ttsManager.initQueue(empiezo);
                    }

                    Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
            ImageView imageViewRight = findViewById(R.id.right);
            imageViewRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String empiezo = ejercicioName;
                        ttsManager.initQueue(empiezo);
                    }

                    Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
            // The interstitial is requested here and again each time it closes, so the exit dialog
            // has a loaded ad to show.
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            mInterstitialAd.isLoaded();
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
            // Restarts the GIF on every return to the foreground, even when the countdown stays
            // paused.
            gifImageView.startAnimation();
            if (resumeOnStart) {
                resumeOnStart = false;
                // Resumes through the start button's listener, so the resume also speaks its
                // prompt and rebuilds the timer from timeRemaining.
                findViewById(R.id.continuar).performClick();
            }
        }

        @Override
        protected void onStop() {
            super.onStop();
            // Only a countdown that is actually running is halted and marked for resume; one
            // already paused by the user stays paused on return.
            if (!isPaused && !isCanceled) {
                resumeOnStart = true;
                isPaused = true;
                countDownTimer.cancel();
            }
            gifImageView.stopAnimation();
        }

        /**
         * Back never leaves directly; it pauses the countdown and asks through the exit dialog.
         */
        @Override
        public void onBackPressed() {
            new DialogCerrarRutina(Pause_8.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

        /**Dialog*/
        private class DialogCerrarRutina {
            private DialogCerrarRutina(final Context context) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Cancelable, so tapping outside or pressing back dismisses it just like the close
                // icon and continue button, leaving the countdown paused.
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
                ImageView imageViewCerrar = dialog.findViewById(R.id.buttonCerrar);
                Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
                Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
                imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exit goes to Clase13ActivityEntreno8, shows the interstitial only for
                        // users without the monthly flag, and marks the countdown canceled before
                        // finishing.
                        startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno8.class));
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            }
                        } else {
                            mInterstitialAd.show();
                        }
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



        public static final String PREF_FILE = "MyPrfDB";
        private AdView mBottomBanner;

        /**
         * Passed as a test device to both ad requests built in this class.
         */
        public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
        private InterstitialAd mInterstitialAd;

        /**
         * Builds a fresh request each time; called at startup and from onAdClosed.
         */
        private void requestNewInterstitial() {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
            mInterstitialAd.loadAd(adRequest);
        }

        /**
         * Loads the banner only on the non-subscriber path from onCreate.
         */
        private void setUpBottomBanner() {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
            // The banner follows the activity lifecycle even when it is hidden for subscribers;
            // the null check skips it if the view was not found.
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
