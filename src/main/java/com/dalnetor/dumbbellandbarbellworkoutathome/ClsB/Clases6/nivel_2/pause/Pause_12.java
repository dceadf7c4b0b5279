/*
 * Runs a ten-second rest countdown before the next exercise of a superset. The screen shows that
 * exercise's title, an animated gif read from the app assets, a seconds readout and a progress
 * bar. A CountDownTimer ticking every 100 ms drives the readout, and the fields isPaused,
 * isCanceled and timeRemaining are shared between the timer callbacks, the buttons and the
 * lifecycle methods: pausing lets the next tick cancel the timer, and resuming starts a fresh
 * timer from timeRemaining. When the countdown ends, or the user skips forward, MainActivity12
 * opens; stepping back opens MainActivity11. Banner and interstitial ads are requested unless the
 * stored monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Private preference file (mode 0 is MODE_PRIVATE) holding the subscription flags. The whistle
     * and voice settings read later come from the default shared preferences instead, so the two
     * kinds of setting live in separate stores.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag; a key that was never stored yields false, so a fresh install
     * counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        boolean subscribeOption = getPreferenceObject().getBoolean(key, false);
        return subscribeOption;
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean success result is not
     * checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean flag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, flag);
        editor.commit();
    }

    /**
     * Name of the previous exercise, spoken when the user steps back to MainActivity11.
     */
    String ejercicio0Name;

    /**
     * Upcoming exercise shown on this screen. Its name, description, gif asset path and video id
     * are forwarded to the detail screen, and the name is also spoken when the rest ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * isPaused stops the countdown at its next tick. isCanceled also marks that the screen is
     * being left, so onStop does not arm an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while not paused; a resumed timer starts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

/*****************************************************************************EJERCICIOS************************************************************************************/

        ejercicio0Name = getResources().getString(R.string.man_m9_8);

        ejercicioName = getResources().getString(R.string.man_m9_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_5);
        ejercicioGif = "man_m9_5.gif";
        ejercicioVideo = "SvMKXlMRVh0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The gif bytes are read whole from assets into memory before being handed to the view; if
        // the asset cannot be opened, the screen shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);


        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 =ejercicioName;
        final String desc =ejercicioDesc;
        final String gif =ejercicioGif;
        final String video =ejercicioVideo;

        LinearLayout linear = (LinearLayout) findViewById(R.id.info);

        // Opening the detail screen pauses the countdown. Because isPaused is already true when
        // onStop runs, no resume is armed, and the user must tap continuar on return.
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent ejercicio = new Intent(Pause_12.this, DetailActCls.class);
                ejercicio.putExtra("titulo", titulo1);
                ejercicio.putExtra("desc", desc);
                ejercicio.putExtra("gif", gif);
                ejercicio.putExtra("video", video);
                startActivity(ejercicio);
            }
        });

//ADD

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Banner visibility depends on the monthly flag: when it is true the banner is hidden,
        // otherwise setUpBottomBanner requests an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; with 10, the timer below runs for 10 * 1000 = 10000 ms.
        duration = Integer.parseInt("10");


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned a half-turn, so it is drawn mirrored and empties toward the opposite
        // end from the default.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duration1 = duration * 1000;

//INFO EJERCICIO
        ImageView info_ejercicio = (ImageView) findViewById(R.id.buttonInfoClases);

        // Like the info panel, this pauses the timer and animation before showing the dialog; the
        // timer restarts only through continuar.
        info_ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoSuperSet dialogInfoClases = new DialogInfoSuperSet(Pause_12.this);

            }
        });

        // Ticks every 100 ms. A tick that finds isPaused or isCanceled set cancels this timer
        // instead of updating the screen, so pausing takes effect within one tick and
        // timeRemaining keeps the last running value.
        countDownTimer = new CountDownTimer(duration1, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds: 9950 ms remaining shows 9, and the
                    // final second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration*10, so the result is the remaining share in percent
                    // when duration is in seconds. With duration 10, 5000 ms / 100 = 50 and 10000
                    // ms / 100 = 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Plays the whistle and speaks the next exercise's name when the "pito" and "voz"
            // settings are on (both count as true when unset), then opens MainActivity12.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                Intent ejercicio1 = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(ejercicio1);

                // Zero animation resources suppress the transition animation between the two
                // screens.
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // task that share its affinity, so they do not stay on the back stack behind the
                // next exercise.
                finishAffinity();

            }
        }.start();

//Dialog

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);


        // The close button and the back key open the same exit dialog and pause the countdown;
        // dismissing the dialog leaves it paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_12.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }

        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Sharing pauses too, so the countdown does not run out while the share chooser is
                // open.
                gifImageView.stopAnimation();
                isPaused = true;

                //Compartir
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);

        // Resumes by speaking the resume prompt, restarting the gif, clearing both flags and
        // building a new timer for timeRemaining milliseconds. onStart also triggers this handler
        // through performClick after onStop paused a running countdown.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausa);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local shadows the duration field, which is why the progress formula below
                // names Pause_12.this.duration explicitly.
                long duration = timeRemaining;

                // Resuming starts a new timer from the last remembered tick, after cancelling
                // the earlier timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {

                    public void onTick(long millisUntilFinished) {


                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the full rest length, not the shortened restart length, so the
                            // bar continues from where it stopped: with 4000 ms left, the bar
                            // resumes at 4000 / 100 = 40.
                            int progress = (int) (millisUntilFinished / (Pause_12.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same end-of-rest steps as the first timer: whistle, spoken name, then
                    // MainActivity12 with finishAffinity.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);

                        Intent ejercicio1 = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(ejercicio1);

                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // at most about 100 ms later.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);

                }

            }
        });

        final ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes any pending tick cancel the timer and keeps onStop from
                // arming a resume while this screen closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);

                }

                // Going back opens MainActivity11 and closes only this activity with finish(),
                // unlike the countdown end, which uses finishAffinity.
                Intent ejercicio = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(ejercicio);

                overridePendingTransition(0, 0);
                finish();

            }

        });

        final ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping forward cancels the countdown the same way and opens MainActivity12 at
                // once, without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);

                }

                Intent ejercicio = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(ejercicio);

                overridePendingTransition(0, 0);
                finish();

            }

        });

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // After an interstitial is closed, a new one is requested, so a later show() has a fresh
        // ad to display.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

    // Loads the first interstitial so it can be ready when the exit dialog's leave button is
    // pressed.
    requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation runs only while the screen is visible. A countdown that onStop paused
        // resumes here through "continuar"; one the user paused waits for it.
        gifImageView.startAnimation();
        // resumeOnStart is cleared before performClick, so the resume runs once per stop and start
        // pair.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here and marked for resume; a paused or cancelled
        // one is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialog = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device with the ad library.
        AdRequest interstitialRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(interstitialRequest);
    }
    private void setUpBottomBanner() {
        AdRequest bottomBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerRequest);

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
     * The banner is resumed, paused and destroyed along with the activity; the null checks cover a
     * layout without the banner view.
     */
    @Override public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows a dialog in its constructor, so callers only create an instance. Touching
     * outside or pressing back cancels it, which, like the close and continue buttons, just
     * dismisses it and leaves the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            // Leaving opens Clase6ActivityNivel_2 and shows the interstitial only when the monthly
            // flag is false. It marks the countdown cancelled so neither a tick nor an onStop
            // resume restarts it, then finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_2.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true){
                            }
                        }
                    }else{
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
            dialog.show();//Mostramos Dialog
        }

    }

}
