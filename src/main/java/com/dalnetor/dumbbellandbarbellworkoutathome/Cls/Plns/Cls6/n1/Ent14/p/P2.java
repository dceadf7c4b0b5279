/*
 * Runs one timed exercise step. It shows the exercise title and a looping GIF from assets, then
 * counts 55 seconds down on a label and a progress bar. When the count ends it can play a whistle
 * and speak a title, depending on the "pito" and "voz" settings, and then moves on to M2. The
 * isPaused and isCanceled flags are shared by every button, the dialogs and the lifecycle methods:
 * once either is set, the running timer cancels itself on its next tick. The continuar button then
 * starts a new timer from timeRemaining. Ads are loaded only when the monthly subscription flag in
 * MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.Clase6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.DialogInfoClases6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Stays in step with the seconds label: both are updated on every unpaused tick and read from
     * the same millisUntilFinished.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Subscription flags live in this private file, apart from the default preferences that hold
     * the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private int duration;
    /**
     * Milliseconds left at the last unpaused tick, which is where a resumed timer starts. It stays
     * 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart can restart it without a tap.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    public static final String DEVICE_ID =
            "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Filled once in onCreate from resources and fixed strings. They are later spoken, shown, or
     * passed to the detail screen.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been saved.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here only stops the UI. The timer cancels on its next tick and stays
                // stopped until continuar is tapped.
                isPaused= true;
                DialogInfoClases6Nivel1Entreno14 dialogInfoClases = new DialogInfoClases6Nivel1Entreno14(P2.this);

            }
        });


        // ejercicio0Name is spoken by the left button. ejercicioName is the title shown and the
        // name spoken when the step ends or the right button is tapped.
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name, opened below and also passed to the detail screen.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // All five ejer1x indicator images are hidden for this step.
        ImageView ejer1i = findViewById(R.id.ejer11);
        ejer1i.setVisibility(View.GONE);
        ImageView ejer2i = findViewById(R.id.ejer12);
        ejer2i.setVisibility(View.GONE);
        ImageView ejer3i = findViewById(R.id.ejer13);
        ejer3i.setVisibility(View.GONE);
        ImageView ejer4i = findViewById(R.id.ejer14);
        ejer4i.setVisibility(View.GONE);
        ImageView ejer5i = findViewById(R.id.ejer15);
        ejer5i.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // GifImageView initialization
        try{

            // The whole GIF is read into memory because GifImageView takes the animation as a byte
            // array.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        }catch(IOException ex){
        }

        ImageView ejerci;
        ejerci = (ImageView) findViewById(R.id.ejer2);
        ejerci.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's visible pixels with the colorRojo colour and keeps its shape.
        ejerci.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView Imagen = (ImageView) findViewById(R.id.image);
        Imagen.setImageResource(R.drawable.clases_06);

        // The values are copied into effectively final locals so that the anonymous listener below
        // can capture them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;

        LinearLayout linearInfo= findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused= true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true, the banner is hidden and the
        // inner checks set the same GONE state. When it is false, an ad is requested.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Initialize preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The step length in seconds, 55.
        duration = Integer.parseInt("55");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before any timer exists, so every later initQueue call has a manager ready.
        ttsManager.init(this);

        // Computed as an int and widened: 55 * 1000 = 55000 ms.
        long duration0 = duration*1000;
        // Start the countdown timer
        countDownTimer = new CountDownTimer(duration0, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    // The timer keeps running until the first tick after a pause, so stopping can
                    // lag by up to 100 ms. timeRemaining keeps the last value from before the
                    // pause.
                    cancel();
                }else{
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 55 * 10 = 550, so 55000 ms gives 100, 27500 gives 50, and
                    // 54900 gives 99 by integer division. The bar runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                // Both settings default to true when they were never saved.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String videoTitle = ejercicioName;
                    ttsManager.initQueue(videoTitle);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity also closes the activities below this one that share its task
                // affinity, so Back from M2 does not return to them.
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the instance is enough, because its constructor builds and shows the
                // dialog.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused= true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the step like the other overlays. The user resumes it with
                // continuar.
                isPaused= true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announce resuming when voice prompts are enabled
                if (sharedPref.getBoolean("voz", true)) {

                    final String videoTitle = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(videoTitle);
                }
                // Clearing both flags lets the new timer's ticks update the UI again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The resume timer starts from the last tick's remaining time, so up to one 100 ms
                // tick can be counted again. Its onFinish follows the "pito" and "voz" settings,
                // like the first timer's.
                if (countDownTimer != null) {
                    // Cancelling first keeps only one timer updating the label. If continuar is
                    // tapped while a timer is still running, both would otherwise tick.
                    countDownTimer.cancel();
                }
                // Uses the remaining time and the same 100 ms interval. The progress formula still
                // divides by the full 55-second duration, so the bar continues from where it
                // stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String videoTitle = ejercicioName;
                            ttsManager.initQueue(videoTitle);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                // Start is called on its own line here, while the first timer chains it onto the
                // constructor.
                countDownTimer.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is not cancelled directly. It stops itself on its next tick when it
                // sees isPaused.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {

                    final String videoTitle = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(videoTitle);
                }
            }
        });

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well keeps onStop from marking this screen for resume as
                // the next screen opens.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    final String videoTitle = ejercicio0Name;
                    ttsManager.initQueue(videoTitle);
                }
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish closes only this activity, unlike the finishAffinity used when the count
                // ends.
                finish();
            }
        });


        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same flag handling as the left button, so the old timer stops and onStop does
                // nothing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    final String videoTitle = ejercicioName;
                    ttsManager.initQueue(videoTitle);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Prepare an interstitial ad and load a new one after it is closed
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The boolean this returns is not used.
        mInterstitialAd.isLoaded();
        AdListener adListener = new AdListener() {
            public void onAdClosed() {
                // Each close triggers a new request, so an ad is being prepared for the next show
                // call.
                requestNewInterstitial();
            }
        };

        mInterstitialAd.setAdListener(adListener);

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start as well. resumeOnStart is false then, so only the animation
        // starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continuar handler itself, including the spoken resume prompt when "voz" is
            // on and a new timer built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A timer that is already paused or cancelled is left alone, so returning to the screen
        // does not resume a pause the user chose.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, so no tick fires while the screen
            // is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It pauses the step and asks through the close dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused= true;
    }

    private void requestNewInterstitial() {
        // The request is marked with DEVICE_ID as a test device, and the same is done for the
        // banner below.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The ad is requested before the listener is attached, and both listener callbacks do
        // nothing.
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
        if (mBottomBanner != null) {
            // The banner is paused, resumed and destroyed alongside this activity.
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
     * Holds no state of its own. The constructor does all the work, and the handlers act on P2's
     * flags, subscription checks and interstitial.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses the dialog too. The step stays paused
            // in that case.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not resume the timer. The user still has to tap continuar.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stack is cleared before the class list screen is started, so that screen
                    // becomes the only one left from this flow.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class));
                    // As with the banner, only the monthly flag decides. The interstitial is shown
                    // only when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the step as cancelled so a later onStop does not arrange a resume.
                    isCanceled = true;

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
}
