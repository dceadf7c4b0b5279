/*
 * A rest screen shown between two exercises of one routine: it shows the coming exercise's title
 * and looping gif, counts down 60 seconds, then opens MainActivity14 with a whistle and a spoken
 * exercise name. The countdown timers and click handlers share the isPaused, isCanceled and
 * timeRemaining fields. A timer stops itself on the first tick after either flag is set, and
 * continuar starts a new timer from timeRemaining. onStop and onStart use resumeOnStart to pause
 * the countdown and pick it up again. Subscription flags in the private "MyPrfDB" file decide
 * whether the banner and interstitial ads load or show, while the sound and voice switches are
 * read from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.Clase9ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription flags; it is a different store from
     * the default preferences that hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both ad requests built below.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Data for the coming exercise, shown on screen, handed to the detail screen and spoken when
     * the countdown ends.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Spoken by the left button before it opens MainActivity13.
     */
    String ejercicio0Name;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private int duration;
    private ProgressBar progressBar;
    /**
     * When set, the running timer cancels itself on its next tick instead of updating; continuar
     * clears it.
     */
    private boolean isPaused = false;

    /**
     * Set by left, right and salir to stop the countdown for good; continuar also clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in ms written by a normal tick; continuar resumes from it, and it stays
     * 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart resumes just
     * that case.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used, so the same file is reached
     * from any activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().
                getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().
                getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * A key that was never written reads as false, so the user is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }
    /**
     * commit writes synchronously on the calling thread and returns only when the write is done.
     */
    public void saveSubscribeItemValueToPref(String value, boolean flag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(value, flag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names get the same string resource, so the left button and the countdown's end
        // speak the same text.
        ejercicio0Name = getResources().getString(R.string.man_m1_3);

        ejercicioName = getResources().getString(R.string.man_m1_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_3);

        ejercicioGif = "man_m1_3.gif";
        ejercicioVideo = "rYuHLRqaFtk";

        /////////////////////////////////////////////////////////////// información búscar ejercicio ////////////////////////////////////////////////////////////////////

        final String titulo = ejercicioName;
        // Final local copies, so the anonymous info listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // loading the exercise gif from the assets folder
        try {
            // Reads the whole asset stream into memory for the gif view; if the asset can't be
            // opened, the catch leaves the view empty and the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer14);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and fills it with the red colour.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Tapping the info row pauses the countdown and opens the detail screen with four string
        // extras; nothing here resumes it, so the user must tap continuar on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        ///////////////////////////////////////////////////////////////////////////
        ////////////////////Ad Rendering and Management
        ///////////////////////////////////////////////////////////////////////////

        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: if it is true the banner is hidden whatever the two
        // inner checks give, and if it is false the banner is loaded even when biyearly or yearly
        // is true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            this.mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                this.mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    this.mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            this.setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length in seconds; 60 gives durationMillis 60000, and the divisor for progress
        // is 600.
        this.duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, the bar draws from the opposite side as its progress falls with the
        // time left.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // int multiplication before widening to long; 60 * 1000 = 60000 fits easily.
        long durationMillis = this.duration * 1000;
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog object is all that is done with it; the reference is not
                // kept, and the countdown stays paused after it closes.
                DialogInfoClase9Entreno14 dialogInfo = new DialogInfoClase9Entreno14(Pause_14.this);
            }
        });


        // This first timer announces the next exercise only when "voz" is on, and so does the
        // timer started from continuar.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {

                // Both flags are checked on every 100 ms tick, so a pause takes effect within one
                // tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the time left onto 0–100 for a 60 s duration: 60000 / 600 = 100, 30000
                    // / 600 = 50, 599 / 600 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The tick that sees a flag writes nothing, so timeRemaining keeps the value
                    // of the last tick that ran normally.
                    cancel();
                }
            }

            // Both switches default to true when the user never set them.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                final Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity together with the ones below it in the task
                // that share its affinity, so going back does not return to the rest screen.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the quit dialog at once and pauses the countdown; its close and continuar
                // buttons only dismiss it and don't resume the timer.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing first means the countdown does not run out while the share chooser is
                // open.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phrase is spoken on every call, including the one onStart makes through
                // performClick after the app returns.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming just after a 10-second tick, for example, starts the new timer at about
                // 10000 ms, so the text and the bar carry on from where they stopped.
                long remainingTime = timeRemaining;

                // Any timer still running is stopped first, so only one timer drives the text and
                // the bar, even when continuar is tapped while not paused.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but with timeRemaining as its
                // length.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        final Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the timer cancels itself on its next tick, and
                // timeRemaining holds the resume point.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the timer cancels itself on its next tick and doesn't
                // reach its own onFinish while MainActivity13 starts.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }
                final Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Unlike the countdown's end, this closes only this activity, not the others in
                // the task.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown: it stops the timer the same way as left, then
                // goes straight to MainActivity14.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                final Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
        /////////////////////////////////////////////////////////////variable Interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad is created and loaded whatever the subscription flags say; only salir checks them
        // before it shows the ad.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so one is loading again for the next show.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override public void onAdClosed() {
                //Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The gif animates only while the activity is visible. Starting it again also resumes a
        // countdown onStop paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click, so a later onStart without an interrupting onStop
        // does not resume again.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is really running is interrupted, so one paused by the user or by
        // a dialog stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back doesn't leave at once: it opens the quit dialog and pauses the countdown, as the
        // close button does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request with the test device id and loads the interstitial; it is called once in
     * onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Called only when the monthly flag is false; it loads the banner and attaches a listener with
     * empty callbacks.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        this.mBottomBanner.loadAd(adRequest);
        this.mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate, so this check guards only against a missing view;
        // pause, resume and destroy forward the activity's lifecycle to the ad.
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

    ///////////////////////cuadro_dialogo_cerrar_rutina///////////////////////////////////////////
    private class DialogCerrarRutina{
        /**
         * Builds and shows a quit dialog with a transparent window and no title; the context is
         * this activity, and the buttons call the outer activity's methods.
         */
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or a tap outside just dismisses it, like the close icon, and
            // leaves the countdown paused.
            dialog.setCancelable(true);
            final Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the routine's overview screen before this one finishes.
                    final Intent intent2 = new Intent(getApplicationContext(), Clase9ActivityEntreno14.class);
                    startActivity(intent2);

                    // As with the banner, only the monthly flag matters: when it is false the
                    // interstitial is shown, and when it is true no ad is shown whatever the inner
                    // flags give.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    // This stops the countdown; the dialog is then dismissed and the activity
                    // finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // Just dismisses the dialog; the countdown resumes only when the on-screen
                // continuar image is tapped.
                dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
