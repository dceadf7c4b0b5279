/*
 * Runs a 60-second rest countdown in portrait for one exercise, shown as an animated GIF from
 * assets. When the countdown ends it can play a whistle and speak the exercise name, depending on
 * default preferences, then opens MainActivity2. The pause, continue, skip, close, share and info
 * controls share the isPaused and isCanceled flags, which each timer tick checks before it cancels
 * itself. Continue replaces the timer with a new one that starts from the last recorded
 * timeRemaining. onStop and onStart use resumeOnStart to stop a running countdown and restart it
 * later. Banner and interstitial ads are shown unless the monthly subscription flag in PREF_FILE
 * is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    /**
     * Countdown length in seconds, set to 60 in onCreate. It gives the starting milliseconds and
     * also scales every progress value, including after a resume.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts the rest. The check sits inside onTick, so a running
     * timer only stops on its next tick after the flag is set.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog. Unlike a plain pause, it also stops
     * onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds stored by a tick that was not paused, and the start value for
     * the timer that continue builds. It stays 0 until a tick has stored a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was actually running. onStart clears it and replays a
     * continue tap.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Private preferences file that holds the subscription flags. The whistle and voice toggles
     * live in the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode

        return pref.edit();

    }

    /**
     * An absent key reads as false, so an id that was never saved counts as not subscribed and ads
     * are shown.
     */
    public boolean getSubscribeItemValueFromPref(String id) {

        return getPreferenceObject().getBoolean(id, false);

    }
    /**
     * commit() writes synchronously on the calling thread; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {

        getPreferenceEditObject().putBoolean(id, value).commit();;

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string. ejercicio0Name is spoken by the left button, while
        // ejercicioName is spoken by onFinish and the right button.
        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //////////////// EJERCICIO

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF into a byte array. If the asset cannot be opened or read, the catch
        // leaves the view without an image and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView imageView = (ImageView) findViewById(R.id.ejer2);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it entirely with colorRojo.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the detail screen pauses first. Because isPaused is already true when onStop
        // runs, resumeOnStart stays false and the countdown only restarts through continue.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ImageView imageView1 = (ImageView) findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_b_16);


        //////////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. The nested biyearly and yearly checks only repeat
        // GONE, so a stored biyearly or yearly flag alone still leads to setUpBottomBanner loading
        // the banner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        TextView textview = (TextView) findViewById(R.id.textPausa);
        textview.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) toggles. Every read
        // defaults to true, so both are on until saved as false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the drain runs in the opposite visual direction. Progress is
        // remaining ms / (duration*10): with 60 s the divisor is 600, so 60,000 ms gives 100 and
        // 45,000 ms gives 75.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 * 1000 = 60,000 ms. The arithmetic is int before widening to long, which is fine for
        // durations this small.
        final long millisInFuture = duration * 1000;

        ImageView buttoninfoclase = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused before constructing DialogInfoClase16; the instance is
        // not kept.
        buttoninfoclase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase16 cdd = new DialogInfoClase16(Pause_2.this);
            }
        });

        // Ticks every 100 ms. The text shows whole seconds by integer division, so 59,950 ms
        // displays as 59.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long timeRemaining) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(timeRemaining / 1000));
                    int progress = (int) (timeRemaining / (duration * 10));
                    progressBar.setProgress(progress);
                    Pause_2.this.timeRemaining = timeRemaining;
                }
            }

            @Override
            public void onFinish() {
                // Whistle and spoken name are independent, so either, both or neither can happen
                // before moving on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String x = ejercicioName;
                    ttsManager.initQueue(x);
                }

                progressBar.setProgress(0);

                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity, so Back from MainActivity2 does not return here.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        ImageView cerrar = findViewById(R.id.buttonClose);
        // The dialog constructor shows it immediately. The pause applies whether the user exits or
        // dismisses, and dismissing leaves the countdown stopped until continue.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of the store listing through the system chooser. The countdown
                // is paused first, and nothing resumes it automatically on return.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        // Clears both flags, then builds a fresh timer from the saved remaining time, because a
        // cancelled timer is never restarted.
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String x = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(x);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // This local shadows the field, and the tick parameter shadows it again, so
                // writing the field needs the Pause_2.this qualifier.
                long timeRemaining = Pause_2.this.timeRemaining;
                // Cancelling first matters when continue is tapped while the old timer still runs.
                // Otherwise two timers would tick, and both would reach onFinish and open
                // MainActivity2 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long timeRemaining) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(timeRemaining / 1000));
                            // Still divided by the full duration, so the bar picks up at the same
                            // fraction it showed when paused.
                            int progress = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            Pause_2.this.timeRemaining = timeRemaining;
                        }

                    }

                    // Like the first timer's onFinish, this path follows the "pito" and "voz"
                    // settings.
                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String x = ejercicioName;
                            ttsManager.initQueue(x);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        ImageView pausar = findViewById(R.id.pausa);
        // Only sets the flag; the timer cancels itself at its next tick. timeRemaining keeps the
        // last tick's value, so a resume loses at most the time since that tick.
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String x = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(x);
                }
            }


        });

        final ImageView left = findViewById(R.id.left);
        // Setting both flags cancels the running timer and keeps onStop from arranging a resume.
        // finish() closes only this activity, unlike the finishAffinity used when the countdown
        // ends.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String x = ejercicio0Name;
                    ttsManager.initQueue(x);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and goes to the same screen as onFinish, speaking the
        // same name but without the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String x = ejercicioName;
                    ttsManager.initQueue(x);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ///////////// ADMOB

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener requests a new ad after every close, and the call below loads the first
        // one, so one is normally pending for the next show().
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {
        }
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();




    }
    /**
     * The GIF restarts on every start. When onStop interrupted a running countdown, the simulated
     * click also speaks the sn_weiter phrase if voice is enabled.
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
     * Only a countdown still running is marked for resume, so one the user paused stays paused
     * after returning. cancel() is called directly because no tick runs to see the flag.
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
     * Back opens the exit confirmation and pauses instead of leaving.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Builds a request with the test device id and loads it into the shared interstitial instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    ///////////////////// INTERSTITIAL ADS

    private InterstitialAd mInterstitialAd;


    ////////////////////////// BANNER ADS

    private AdView mBottomBanner;


    /**
     * Loads the banner; both listener callbacks are empty, so load and close events cause no
     * further action.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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
    /**
     * Forwards the lifecycle to the AdView so its ad refreshing runs only while the activity is in
     * the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * Pairs with onResume: the banner is paused whenever the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Releases the AdView when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /////////// DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * All work happens in the constructor, which builds and shows the dialog; the object is
         * not used afterwards. Being cancelable, Back or a tap outside dismisses it and leaves the
         * countdown paused.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The routine screen is started before the interstitial is shown, so the ad
                    // appears over the navigation.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno3.class);
                    startActivity(intent);

                    // As with the banner, only the monthly flag prevents the interstitial; the
                    // nested checks have empty bodies.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops the countdown, so it does not start the next exercise after the user
                    // has left the routine. The activity itself is then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses the dialog; the countdown stays paused until the on-screen continue
            // button is tapped.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
