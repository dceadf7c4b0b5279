/*
 * Runs a 60-second rest countdown between exercises. It shows an exercise title and a looping GIF
 * from assets, updates a text view and a progress bar on each tick, and when time runs out it
 * optionally whistles and speaks the exercise name, then opens MainActivity2 and clears the task.
 * The pause, continue, skip, info, share and close controls all work through the shared isPaused
 * and isCanceled flags, which every running timer checks on each tick. A stopped timer leaves its
 * last tick in timeRemaining, and continuing builds a fresh timer from that value. Banner loading
 * and interstitial display happen only while the monthlyId flag in the MyPrfDB preference file is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Length of the rest in seconds. It sets the timer length and also scales the progress value,
     * so both must use the same number.
     */
    private int duration;

    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches, which both
     * count as on when unset.
     */
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;

    /**
     * Set by every control that halts the countdown. The timers only stop at their next tick after
     * seeing it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so that onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick. It is the starting length for the timer that
     * continuar creates, and stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a live countdown, so onStart can restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Spoken when the user steps back with the left control. It loads the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Preference file holding the subscription flags. Mode 0 opens it as private to the app.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * {@link SharedPreferences} to save and retrieve whether the different items have
     * been successfully subscribed to or not.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any id that was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {

        return getPreferenceObject().getBoolean(id, false);
    }
    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {

        getPreferenceEditObject().putBoolean(id, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation cannot recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);

        // Asset file name. It is loaded here and also passed to the detail screen.
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory first.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer2);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 =  ejercicioGif;
        final String video1 =  ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);

        // Opens the detail screen and pauses the countdown. It stays paused on return because
        // onStop sees isPaused already set and does not arm resumeOnStart.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                    Intent intent = new Intent(Pause_2.this, DetailActCls.class);

                    intent.putExtra("titulo", titulo1);
                    intent.putExtra("desc", desc1);
                    intent.putExtra("gif", gif1);
                    intent.putExtra("video", video1);

                    startActivity(intent);

            }
        });

        // set up banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when monthlyId is true. In every other case an ad is
        // requested.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The total is 60 seconds, which gives millisInFuture = 60 * 1000 = 60000.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);

        // The bar is turned half a circle, so it drains from the opposite side as the value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        // With ticks every 100 ms, the text changes about once per second. For example, a tick of
        // 59950 shows 59950 / 1000 = 59.
        long interval = 100; // 100 ms

        // Opens the info dialog and pauses the countdown without canceling it.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno12(Pause_2.this);


            }
        });



            // The onTick argument is used as the milliseconds left. It drives the text, the bar
            // and timeRemaining.
            countDownTimer = new CountDownTimer(millisInFuture, interval) {
                public void onTick(long l) {

                    if (!isPaused && !isCanceled) {

                        //  Update TextView with timer value
                        textView.setText(String.valueOf(l / 1000));
                        // Equals l / 600 for a 60-second rest: 60000 gives 100, 30000 gives 50,
                        // and anything below 600 gives 0.
                        int prog = (int) (l / (duration * 10));
                        progressBar.setProgress(prog);

                        timeRemaining = l;
                    } else {
                        // Stops this timer. timeRemaining keeps the value from the previous tick,
                        // so a later continue resumes from there.
                        cancel();
                    }
                }

                public void onFinish() {

                    // The whistle plays unless the "pito" preference is switched off.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String ejercicioName1 = ejercicioName;
                        ttsManager.initQueue(ejercicioName1);
                    }

                    progressBar.setProgress(0);

                    // Goes to the next exercise
                    Intent mIntent = new Intent(Pause_2.this, MainActivity2.class);
                    startActivity(mIntent);
                    Pause_2.this.overridePendingTransition(0, 0);
                    // Finishes this activity and the ones below it in the task, so back does not
                    // return into the routine.
                    Pause_2.this.finishAffinity();

                }
            }.start();


            // Shows the exit confirmation and pauses. The dialog has no resume action of its own,
            // so the countdown stays paused until continuar is pressed.
            ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new DialogCerrarRutina(Pause_2.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            // Pauses, then offers the store link as plain text through the system chooser.
            ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    gifImageView.stopAnimation();
                    isPaused = true;

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    startActivity(Intent.createChooser(sendIntent, "Share with"));

                }
            });

            // Restarts the countdown from timeRemaining. onStart also calls this handler through
            // performClick.
            ImageView continuar = (ImageView) findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (sharedPref.getBoolean("voz", true)) {

                        String str = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(str);
                    }

                    gifImageView.startAnimation();

                    // Both flags are cleared before the new timer starts, so its first tick is not
                    // canceled at once.
                    isPaused = false;
                    isCanceled = false;

                    // If no tick ran before the pause, this is 0, and the new timer starts with no
                    // time left.
                    long millisInFuture = timeRemaining;
                    long interval = 100; // 100 ms

                    // The previous timer is canceled so that two timers never drive the same views
                    // at the same time.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(millisInFuture, interval) {
                        public void onTick(long l) {

                            if (!isPaused && !isCanceled) {

                                //  Update TextView with timer value
                                textView.setText(String.valueOf(l / 1000));
                                // duration is unchanged, so the bar resumes at the same scale. For
                                // example, resuming at 24000 shows 40.
                                int prog = (int) (l / (duration * 10));
                                progressBar.setProgress(prog);

                                timeRemaining = l;
                            } else {
                                cancel();
                            }
                        }

                        // Same end-of-rest sequence as the first timer: whistle, voice, empty bar,
                        // then MainActivity2 with the task cleared.
                        public void onFinish() {

                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String ejercicioName1 = ejercicioName;
                                ttsManager.initQueue(ejercicioName1);
                            }

                            progressBar.setProgress(0);

                            // Goes to the next exercise
                            Intent mIntent = new Intent(Pause_2.this, MainActivity2.class);
                            startActivity(mIntent);
                            Pause_2.this.overridePendingTransition(0, 0);
                            Pause_2.this.finishAffinity();

                        }
                    }.start();

                }
            });

            // Pausing only sets the flag. The live timer cancels itself on its next tick, which is
            // at most one interval later.
            ImageView pausa = (ImageView) findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    gifImageView.stopAnimation();
                    isPaused = true;

                    if (sharedPref.getBoolean("voz", true)) {

                        String str = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(str);
                    }
                }
            });

            // Cancels the countdown and goes back to MainActivity1. It finishes only this
            // activity, unlike the end-of-timer path.
            ImageView left = (ImageView) findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {

                        String ejercicio0Name1 = ejercicio0Name;
                        ttsManager.initQueue(ejercicio0Name1);
                    }

                    Intent mIntent = new Intent(Pause_2.this, MainActivity1.class);
                    startActivity(mIntent);
                    Pause_2.this.overridePendingTransition(0, 0);
                    Pause_2.this.finish();
                }
            });

            // Skips the rest of the countdown and opens MainActivity2 at once, with no whistle,
            // and finishes only this activity.
            ImageView right = (ImageView) findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {

                        String ejercicioName1 = ejercicioName;
                        ttsManager.initQueue(ejercicioName1);
                    }

                    Intent mIntent = new Intent(Pause_2.this, MainActivity2.class);
                    startActivity(mIntent);
                    Pause_2.this.overridePendingTransition(0, 0);
                    Pause_2.this.finish();
                }
            });


        // interstitial set up
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is created whatever the subscription state, but the exit dialog decides
        // whether to show it.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requests a new ad after each close, so a later show has one loading.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    /**
     * Restarts the GIF on every start. The countdown is resumed only if onStop interrupted a live
     * one.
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
     * Only a running countdown is captured. A countdown the user paused stays paused after
     * returning, and a canceled one is not restarted.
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
     * Back does not leave the screen. It opens the exit confirmation and pauses, the same as the
     * close control.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * The constructor builds, wires and shows the dialog. Creating an instance is the whole use.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog  dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back dismisses it, but isPaused stays set,
            // so the countdown does not resume.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Returns to the routine screen, may show the interstitial, then finishes this
            // activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno19.class));

                    // The interstitial is shown only when monthlyId is false. When it is true, the
                    // nested reads have no effect.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as canceled before finish, so onStop does not arm
                    // resumeOnStart.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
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
     * Builds a request that registers DEVICE_ID as a test device and starts loading the
     * interstitial. It is called once at creation and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Loads the banner with the same test-device request. The listener overrides add no behaviour
     * beyond the defaults.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    /**
     * Forwards the lifecycle to the banner so its ads refresh only while the screen is in the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses banner activity while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
