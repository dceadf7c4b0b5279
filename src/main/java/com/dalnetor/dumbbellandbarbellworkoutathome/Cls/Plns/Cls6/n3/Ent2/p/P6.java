/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and animated
 * GIF, counts down 45 seconds on a text label and a progress bar, and then opens M6 and closes the
 * task's activities. The pause, continue, close and info buttons share the isPaused, isCanceled
 * and timeRemaining fields. Pausing makes the next tick cancel the timer. Continuing builds a
 * fresh timer from the saved remaining milliseconds. Subscription flags stored in the MyPrfDB
 * preference file decide whether banner and interstitial ads appear, and default preferences
 * switch the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.Clase6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.DialogInfoClases6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {
    /**
     * Name of the private preference file that holds the subscription flags; the whistle and voice
     * switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or interrupts the countdown; the timer's next tick sees it
     * and cancels itself, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continuing restarts the countdown from this
     * value, so it must only be written while the timer is running.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to restart it instead
     * of leaving the screen paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Display texts and media names for this exercise; ejercicio0Name is spoken when stepping back
     * to M5 and ejercicioName when moving on to M6.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a user with no stored subscription counts as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes to disk synchronously on the calling thread, and its success result is
     * ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio);

            final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
            // Stops the animation and pauses the countdown before the info dialog opens; the
            // countdown resumes only when continuar is pressed.
            buttonInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    new DialogInfoClases6Nivel3Entreno2(P6.this);
                }
            });

            ejercicio0Name = getResources().getString(R.string.z38);
            ejercicioName = getResources().getString(R.string.z73);
            ejercicioDesc = getResources().getString(R.string.Desc_z73);
            ejercicioGif = "z73.gif";
            ejercicioVideo = "CfPpScpPQVc";

            TextView titulo = findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

            gifImageView = findViewById(R.id.gifImageView);
            // The whole asset is read into memory because GifImageView plays from a byte array
            // rather than a stream.
            try {
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException e) {
                // The screen stays usable without the animation
            }

            // Marks the sixth indicator in red, and the ejer11 to ejer15 indicators below are
            // hidden because this sequence does not use them.
            ImageView image6 = findViewById(R.id.ejer6);
            image6.setImageResource(R.drawable.ic_ejercicios);
            image6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

            ImageView image = findViewById(R.id.image);
            image.setImageResource(R.drawable.clases_06);

            final String titu = ejercicioName;
            final String des = ejercicioDesc;
            final String gifName = ejercicioGif;
            final String videoId = ejercicioVideo;

            LinearLayout info = findViewById(R.id.info);
            // Passes the exercise texts, GIF name and video id to DetailActCls under the keys
            // titulo, desc, gif and video, and pauses first so the timer does not run out while
            // the detail screen is open.
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(P6.this, DetailActCls.class);
                    intent.putExtra("titulo", titu);
                    intent.putExtra("desc", des);
                    intent.putExtra("gif", gifName);
                    intent.putExtra("video", videoId);
                    startActivity(intent);
                }
            });

            ImageView ejer11 = findViewById(R.id.ejer11);
            ejer11.setVisibility(View.GONE);
            ImageView ejer12 = findViewById(R.id.ejer12);
            ejer12.setVisibility(View.GONE);
            ImageView ejer13 = findViewById(R.id.ejer13);
            ejer13.setVisibility(View.GONE);
            ImageView ejer14 = findViewById(R.id.ejer14);
            ejer14.setVisibility(View.GONE);
            ImageView ejer15 = findViewById(R.id.ejer15);
            ejer15.setVisibility(View.GONE);

            //Banner
            mBottomBanner = findViewById(R.id.av_bottom_banner);

            // The banner is loaded only when the monthly flag is false; if the monthly flag is
            // true the banner is hidden, whatever the other flags say.
            if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                setUpBottomBanner();
            }
            else{
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        mBottomBanner.setVisibility(View.GONE);

                    }
                }
            }

            TextView textPausa = findViewById(R.id.textPausa);
            textPausa.setText(R.string.preparate);

            // The default preferences hold the pito (whistle) and voz (voice) switches; both
            // default to true when unset.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            duration = Integer.parseInt("45");

            progressBar = findViewById(R.id.progressBar);
            // Turned 180 degrees so the bar visibly drains in the opposite direction as the
            // remaining time falls.
            progressBar.setRotation(180);
            textView = findViewById(R.id.timer);

            ttsManager = new TTSManager();
            ttsManager.init(this);

            // With duration 45 this is 45000 ms; the int product would overflow only for durations
            // over about 24 days.
            long durationInMillis = duration * 1000;

            // Ticks every 100 ms; the text shows whole seconds rounded down, so 44999 ms left
            // displays 44.
            countDownTimer = new CountDownTimer(durationInMillis, 100) {
                public void onTick(long millisUntilFinished) {
                    // Pausing does not stop the timer directly: the first tick after isPaused or
                    // isCanceled is set cancels it, so timeRemaining keeps the last value seen
                    // while running.
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Dividing by duration*10 turns milliseconds into a percentage of the full
                        // length: with duration 45 the divisor is 450, so 45000 ms gives 100 and
                        // 22500 ms gives 50.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }

                public void onFinish() {

                    // The finish path runs the cues first, then clears the bar, then moves to the
                    // next exercise screen.
                    if(sharedPref.getBoolean("pito", true)){
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if(sharedPref.getBoolean("voz", true)){
                        String ejercicioName = P6.this.ejercicioName;
                        ttsManager.initQueue(ejercicioName);
                    }
                    progressBar.setProgress(0);

                    Intent intent = new Intent(P6.this, M6.class);
                    startActivity(intent);
                    P6.this.overridePendingTransition(0,0);
                    // finishAffinity closes this activity and the task's others below it with the
                    // same affinity, so Back from M6 does not return here.
                    finishAffinity();
                }
            }.start();

            ImageView cerrar = findViewById(R.id.buttonClose);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the confirm dialog and pauses; dismissing that dialog does not resume,
                    // so the user must press continuar.
                    new DialogCerrarRutina(P6.this);
                    gifImageView.stopAnimation();
                    isPaused = true;

                }
            });

            ImageView share = findViewById(R.id.buttonShare);
            share.setOnClickListener(new View.OnClickListener() {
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

            // Resumes a paused countdown by building a new timer from timeRemaining, because a
            // cancelled CountDownTimer cannot be restarted.
            ImageView w = findViewById(R.id.continuar);
            w.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(sharedPref.getBoolean("voz", true)){
                        String weiter = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(weiter);
                    }

                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // Copied before the old timer is cancelled so the new timer starts from the
                    // value saved at the pause.
                    long remainingTime = timeRemaining;

                    // Cancelling the previous timer first keeps two timers from ticking at once,
                    // which could happen if continuar is pressed while the countdown is still
                    // running.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(remainingTime, 100) {
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // The divisor still uses the full duration, so a resumed countdown
                                // keeps the bar proportional: 20000 ms left with duration 45 gives
                                // 44, not 100.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        }

                        public void onFinish() {

                            if(sharedPref.getBoolean("pito", true)){
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String ejercicioName = P6.this.ejercicioName;
                                ttsManager.initQueue(ejercicioName);
                            }
                            progressBar.setProgress(0);

                            Intent intent = new Intent(P6.this, M6.class);
                            startActivity(intent);
                            P6.this.overridePendingTransition(0,0);
                            finishAffinity();
                        }
                    }.start();
                }
            });

            // Pauses without cancelling, so continuar can resume from timeRemaining.
            ImageView p = findViewById(R.id.pausa);
            p.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    gifImageView.stopAnimation();
                    isPaused = true;

                    if(sharedPref.getBoolean("voz", true)){
                        String pause = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(pause);
                    }
                }
            });

            final ImageView izquierda = findViewById(R.id.left);
            izquierda.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled as well as isPaused makes any pending tick cancel the
                    // timer and keeps onStop from scheduling a resume while this screen closes.
                    isPaused = true;
                    isCanceled = true;
                    if(sharedPref.getBoolean("voz", true)){
                        String ejercicio0Name = P6.this.ejercicio0Name;
                        ttsManager.initQueue(ejercicio0Name);
                    }

                    // Only this activity is finished, unlike the timer's finish path, so the rest
                    // of the task stays in place.
                    Intent intent = new Intent(P6.this, M5.class);
                    startActivity(intent);
                    (P6.this).overridePendingTransition(0,0);
                    finish();
                }
            });
            // Skips ahead to M6 before the countdown ends, with the same announcement as a normal
            // finish.
            final ImageView derecha = findViewById(R.id.right);
            derecha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaused = true;
                    isCanceled = true;
                    if(sharedPref.getBoolean("voz", true)){
                        String ejercicioName = P6.this.ejercicioName;
                        ttsManager.initQueue(ejercicioName);
                    }

                    Intent intent = new Intent(P6.this, M6.class);
                    startActivity(intent);
                    (P6.this).overridePendingTransition(0,0);
                    finish();
                }
            });

            //INTERSTITIAL

            mInterstitialAd = new InterstitialAd(getApplicationContext());
            // The listener below loads a fresh ad each time one is closed, so an ad can be ready
            // the next time the exit button is pressed.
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
        /**
         * Runs after the activity becomes visible again; the animation restarts every time, but
         * the countdown restarts only if onStop interrupted a running one.
         */
        @Override
        protected void onStart() {
            super.onStart();
            gifImageView.startAnimation();
            // The flag is cleared before the click so the resume happens once; performClick runs
            // the same path as the continuar button, including its spoken cue.
            if (resumeOnStart) {
                resumeOnStart = false;
                findViewById(R.id.continuar).performClick();
            }
        }

        /**
         * Cancels the timer only when it was running, and records that so onStart can resume; if
         * the user had already paused or left, the screen stays paused on return.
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
         * Back does not leave directly; it asks through the confirm dialog and pauses meanwhile.
         */
        @Override
        public void onBackPressed() {
            new DialogCerrarRutina(P6.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

        //Banner

        private void setUpBottomBanner() {

            // Called from onCreate only when the monthly flag is false; the listener callbacks are
            // empty, so load results change nothing here.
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

        /**
         * The banner is null-checked in these lifecycle methods, and the AdView calls here pause,
         * resume and destroy it along with the activity.
         */
        @Override
        public void onResume() {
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
         * Constructing an instance builds and shows the confirm dialog at once; the object itself
         * is not kept, and the dialog lives on through its listeners.
         */
        private class DialogCerrarRutina {
            private DialogCerrarRutina(Context context) {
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
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Exit clears the task and opens the workout's overview screen, then shows the
                // interstitial only when the monthly flag is false.
                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs before startActivity so that the overview screen starts in a
                        // cleared task rather than above this exercise.
                        finishAffinity();
                        startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno2.class));

                        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                            mInterstitialAd.show();
                        }
                        else{

                            if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            }

                            else{
                                if (!getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                }
                            }
                        }

                        // Set last so any tick still queued cancels the timer while this activity
                        // finishes.
                        isCanceled = true;
                    }
                });

                // Dismissing leaves isPaused set, so the countdown stays stopped until continuar
                // is pressed.
                buttonContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();


            }

        }

        /**
         * Shares the DEVICE_ID test-device setting with the banner request, and replaces whatever
         * ad the interstitial held before.
         */
        private void requestNewInterstitial(){
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
            mInterstitialAd.loadAd(adRequest);
        }

    }
