/*
 * Runs a 60-second countdown on a screen that shows the exercise named ejercicioName, its GIF, a
 * progress bar and the whole seconds left. A CountDownTimer ticking every 100 ms updates the text,
 * the progress and timeRemaining; when it finishes, it can whistle and speak the name, depending
 * on the default preferences, and then opens MainActivity10. The pause, info, share, close and
 * back actions set isPaused so the timer cancels itself, and continuar builds a new timer from
 * timeRemaining. onStop and onStart use resumeOnStart to pause and resume around visibility
 * changes. Ads are loaded unless the monthly subscription flag in MyPrfDB is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The activity's state moves between three cases. It is running when both flags are false, and
 * paused when isPaused is true, from which continuar can resume it. It is leaving when isCanceled
 * is true, which is set just before navigating away.
 */
public class Pause_10 extends AppCompatActivity {
        private ProgressBar progressBar;
        private TextView textView;
        /**
         * This is the countdown length in whole seconds and also the base of the progress divisor
         * duration * 10, so it must not be 0.
         */
        private int duration;
        private TTSManager ttsManager = null;
        /**
         * isPaused and isCanceled stop a running timer. Each tick checks them and calls cancel(),
         * so a stop takes effect up to one 100 ms tick later.
         */
        private boolean isPaused = false;
        private boolean isCanceled = false;
        /**
         * Holds the milliseconds left as of the last tick that was not cancelled, and continuar
         * restarts from this value. It stays 0 until the first tick has run.
         */
        private long timeRemaining = 0;
        private CountDownTimer countDownTimer;
        /**
         * This is true only when onStop itself stopped a running timer, so that onStart knows to
         * resume it.
         */
        private boolean resumeOnStart = false;
        private com.felipecsl.gifimageview.library.GifImageView gifImageView;
        private InterstitialAd mInterstitialAd;
        private AdView mBottomBanner;
        /**
         * This value is passed to addTestDevice in both the interstitial request and the banner
         * request.
         */
        public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
        /**
         * ejercicio0Name is spoken only by the left button, while ejercicioName serves as the
         * title, the finish announcement and the right-button announcement.
         */
        String ejercicio0Name;
        String ejercicioName;
        String ejercicioDesc;
        String ejercicioGif;
        String ejercicioVideo;
        /**
         * These are the default SharedPreferences, read for the "pito" and "voz" switches. It is a
         * different store from PREF_FILE, which holds the subscription flags.
         */
        private SharedPreferences sharedPref;
        public static final String PREF_FILE = "MyPrfDB";

        /**
         * Opens PREF_FILE in private mode (0) through the application context, so every call sees
         * the same store.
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
         * Subscription flags default to false, so a missing key counts as not subscribed and the
         * ads are loaded.
         */
        public boolean getSubscribeItemValueFromPref(String key) {
                return getPreferenceObject().getBoolean(key, false);
        }

        /**
         * commit() writes synchronously on the calling thread, and its boolean result is ignored
         * here.
         */
        public void saveSubscribeItemValueToPref(String key, boolean value) {
                getPreferenceEditObject().putBoolean(key, value).commit();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);


                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

                // The exercise data is fixed in code: a name for the left button, then the title,
                // description, GIF asset and video id that are passed to DetailActCls.
                ejercicio0Name = getResources().getString(R.string.barra_m3_11);
                ejercicioName = getResources().getString(R.string.man_m3_5);
                ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
                ejercicioGif = "man_m3_5.gif";
                ejercicioVideo = "i4hJLPsjNgU";


                TextView ejercicio = (TextView) findViewById(R.id.titulo);
                ejercicio.setText(ejercicioName);


                gifImageView = (GifImageView)findViewById(R.id.gifImageView);
                // A missing or unreadable GIF is swallowed by the empty catch and the screen
                // carries on without animation; onStart still calls startAnimation on the view.
                try {
                        InputStream inputStream = getAssets().open(ejercicioGif);
                        byte[] bytes = IOUtils.toByteArray(inputStream);

                        gifImageView.setBytes(bytes);
                        gifImageView.startAnimation();
                } catch (IOException ex) {
                }
                ImageView ejerlogo = (ImageView) findViewById(R.id.ejer10);

                ejerlogo.setImageResource(R.drawable.ic_ejercicios);
                // SRC_IN tints the icon's opaque pixels with colorRojo and keeps its alpha.
                ejerlogo.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

                ImageView clases = (ImageView) findViewById(R.id.image);
                clases.setImageResource(R.drawable.clases_b_15);

                // The info listener reads these final local snapshots, so the extras carry the
                // values as they were at this point in onCreate.
                final String titulo = ejercicioName;
                final String desc = ejercicioDesc;
                final String gif = ejercicioGif;
                final String video = ejercicioVideo;

                LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.info);
                // Opening the details screen pauses the countdown first. Because isPaused is
                // already true when onStop runs, resumeOnStart stays false, and the user has to
                // tap continuar after coming back.
                linearLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                gifImageView.stopAnimation();
                                isPaused = true;
                                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                                intent.putExtra("titulo", titulo);
                                intent.putExtra("desc", desc);
                                intent.putExtra("gif", gif);
                                intent.putExtra("video", video);
                                startActivity(intent);
                        }
                });

                mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

                // Only the monthly flag decides the outcome: when it is true, the banner is hidden
                // and never loaded; when it is false, setUpBottomBanner loads it.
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

                TextView text = (TextView) findViewById(R.id.textPausa);
                text.setText(R.string.preparate);


                sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                // The length comes from the fixed string "60", so duration is 60.
                String strEditText =  "60";
                duration = Integer.parseInt(strEditText);

                progressBar = (ProgressBar) findViewById(R.id.progressBar);
                // Rotating the bar by 180 degrees reverses the direction in which it fills, so a
                // falling progress value drains from the other end.
                progressBar.setRotation(180f);
                textView = (TextView) findViewById(R.id.timer);
                ttsManager = new TTSManager();
                ttsManager.init(this);

                // 1 * 60 * 1000 gives 60000 ms; the leading factor of 1 does not change the value.
                long totalTimeCountInMilliseconds = 1 * duration * 1000;

                final ImageView buttonInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
                // The info dialog pauses the countdown, and closing that dialog does not resume
                // it, so continuar has to be tapped.
                buttonInfoClase.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                gifImageView.stopAnimation();
                                isPaused = true;
                                new DialogInfoClase15(Pause_10.this);
                        }
                });




                // Each tick shows whole seconds by integer division, so 59950 ms shows 59.
                // Progress is left / (duration * 10), so with 60 seconds 30000 / 600 gives 50 and
                // 60000 / 600 gives 100.
                countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {
                        public void onTick(long leftTimeInMilliseconds) {
                                if (isPaused || isCanceled) {
                                        cancel();
                                } else {
                                        textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                                        // remaining time as a percentage of the full duration
                                        int i = (int) ((leftTimeInMilliseconds / (duration * 10)));
                                        progressBar.setProgress(i);
                                        timeRemaining = leftTimeInMilliseconds;
                                }
                        }
                        // The whistle and the spoken name are each gated by a preference that
                        // defaults to true. MainActivity10 then opens without a transition
                        // animation, and finishAffinity closes this activity together with those
                        // below it in the task that share its affinity.
                        public void onFinish() {
                                if(sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());

                                if(sharedPref.getBoolean("voz", true))
                                        ttsManager.initQueue(ejercicioName);
                                progressBar.setProgress(0);
                                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                        }
                }.start();

                final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

                // Close shows the exit dialog and pauses the countdown; choosing to continue in
                // that dialog only dismisses it, so the countdown stays paused.
                buttonClose.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                new DialogCerrarRutina(Pause_10.this);
                                gifImageView.stopAnimation();
                                isPaused = true;
                        }
                });

                final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
                buttonShare.setOnClickListener(new View.OnClickListener() {
                        // Sharing pauses the countdown so that it cannot run out while the chooser
                        // is open, and the shared content is plain text.
                        public void onClick(View v) {
                                gifImageView.stopAnimation();
                                isPaused = true;
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                                Pause_10.this.startActivity(Intent.createChooser(share, "Share with"));
                        }
                });

                final ImageView continuar = (ImageView) findViewById(R.id.continuar);
                continuar.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                // Resume clears both flags and cancels the old timer before
                                // starting a fresh one from timeRemaining.
                                if(sharedPref.getBoolean("voz", true)) {
                                        // This announcement is also spoken when onStart resumes
                                        // automatically through performClick, not only when the
                                        // user taps the button.
                                        String toSpeak = getResources().getString(R.string.sn_weiter);
                                        ttsManager.initQueue(toSpeak);
                                }
                                gifImageView.startAnimation();
                                isPaused = false;
                                isCanceled = false;
                                long MillisUntilFinished = timeRemaining;
                                // Cancelling the timer that the field still references keeps at
                                // most one of these timers alive, even if continuar is tapped
                                // while the countdown is already running.
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                // This timer uses the same tick and finish logic as the one built
                                // in onCreate, so a change to either one must be copied to the
                                // other.
                                countDownTimer = new CountDownTimer(MillisUntilFinished, 100) {
                                        public void onTick(long leftTimeInMilliseconds) {
                                                if (isPaused || isCanceled ) {
                                                        cancel();
                                                } else {
                                                        textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                                                        // duration is still the full length, so progress
                                                        // stays relative to 60 seconds: resuming at 30000 ms
                                                        // shows 50, not 100.
                                                        int i = (int) ((leftTimeInMilliseconds / (duration * 10)));
                                                        progressBar.setProgress(i);
                                                        timeRemaining = leftTimeInMilliseconds;
                                                }
                                        }
                                        public void onFinish() {
                                                if(sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                                if(sharedPref.getBoolean("voz", true))
                                                        ttsManager.initQueue(ejercicioName);
                                                progressBar.setProgress(0);
                                                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                                                startActivity(intent);
                                                overridePendingTransition(0, 0);
                                                finishAffinity();
                                        }
                                }.start();
                        }
                });

                final ImageView pausa = (ImageView) findViewById(R.id.pausa);
                pausa.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                // Pausing stops the GIF and sets isPaused; the timer cancels
                                // itself on its next tick, and timeRemaining keeps the last value
                                // it recorded.
                                gifImageView.stopAnimation();
                                isPaused = true;
                                if(sharedPref.getBoolean("voz", true)) {
                                        String toSpeak = getResources().getString(R.string.sn_pause);
                                        ttsManager.initQueue(toSpeak);
                                }
                        }
                });

                final ImageView previous = (ImageView) findViewById(R.id.left);
                previous.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                // Both flags are set so that the timer stops and onStop does not
                                // mark it for resume. MainActivity9 is opened, and only this
                                // activity is finished.
                                isPaused = true;
                                isCanceled = true;
                                if(sharedPref.getBoolean("voz", true)) {
                                        String toSpeak = ejercicio0Name;
                                        ttsManager.initQueue(toSpeak);
                                }
                                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                        }
                });

                final ImageView next = (ImageView) findViewById(R.id.right);
                next.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                // Skipping forward repeats onFinish without the whistle or the
                                // progress reset, and it uses finish() rather than
                                // finishAffinity().
                                isPaused = true;
                                isCanceled = true;
                                if(sharedPref.getBoolean("voz", true))
                                        ttsManager.initQueue(ejercicioName);
                                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                        }
                });
                // The interstitial is created here and first loaded at the end of onCreate; it is
                // shown only from the exit dialog.
                mInterstitialAd = new InterstitialAd(getApplicationContext());
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
                mInterstitialAd.isLoaded();

                // A new ad is requested after each close, so that a later show() has one loaded.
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
                // The GIF restarts in onStart; a countdown paused by onStop resumes, one the user
                // paused stays paused.
                gifImageView.startAnimation();

                // The flag is cleared before performClick so the resume happens once; performClick
                // runs the continuar listener directly, which starts a fresh timer from
                // timeRemaining.
                if (resumeOnStart) {
                    resumeOnStart = false;
                    findViewById(R.id.continuar).performClick();
                }
        }

        @Override
        protected void onStop() {
                super.onStop();
                // When the screen is left while the countdown runs, the timer is cancelled at once
                // instead of on its next tick, and the pause is marked for onStart to undo.
                if (!isPaused && !isCanceled) {
                    resumeOnStart = true;
                    isPaused = true;
                    countDownTimer.cancel();
                }
                gifImageView.stopAnimation();

        }

        @Override
        public void onBackPressed() {
                new DialogCerrarRutina(this);
                gifImageView.stopAnimation();
                isPaused = true;
        }

        /**
         * Builds a request marked for the DEVICE_ID test device and starts loading it into the
         * single interstitial instance.
         */
        private void requestNewInterstitial() {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

                mInterstitialAd.loadAd(adRequest);
        }

        /**
         * Loads the banner with the same kind of test-device request; both listener callbacks are
         * empty.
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
                // Forwarding resume, pause and destroy lets the AdView follow the activity's
                // lifecycle.
                super.onResume();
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
         * This is the exit confirmation dialog, built and shown from its constructor; buttonClose
         * and the back key both use it.
         */
        private class DialogCerrarRutina {
                private DialogCerrarRutina(Context c) {
                        final Dialog dialog = new Dialog(c);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Dismissing the dialog by the close icon, the back key or the continue
                        // button only closes it, and the countdown remains paused in all three
                        // cases.
                        dialog.setCancelable(true);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
                        final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                        final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
                        final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
                        buttonCerrar.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                        dialog.dismiss();
                                }
                        });
                        buttonSalir.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {


                                        // Exit goes to Clase10ActivityEntreno1, showing the
                                        // interstitial only when the monthly flag is false.
                                        // isCanceled stops the countdown on its next tick so it
                                        // never opens MainActivity10, and this activity is then
                                        // finished.
                                        startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno1.class));

                                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                                                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                                                }
                                        } else {
                                                mInterstitialAd.show();}
                                        isCanceled = true;
                                        dialog.dismiss();
                                        finish();
                                }
                        });
                        buttonContinuar.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                        dialog.dismiss();
                                }
                        });
                        dialog.show();
                }
        }
}
