/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF from assets, counts down 50 seconds with a text readout and a progress bar, and at
 * zero plays a whistle and speech if enabled, then opens M6 and finishes the task's activities.
 * The countdown is controlled through shared fields. Buttons and dialogs only set isPaused or
 * isCanceled, and the running timer cancels itself on its next tick when it sees either flag.
 * Resuming builds a new timer from timeRemaining. onStop and onStart use resumeOnStart to pause
 * and resume around the screen being hidden. Ads load unless the monthly subscription flag in
 * MyPrfDB is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.Clase6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.DialogInfoClases6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each UI action that interrupts the exercise stops the GIF and raises a flag rather than touching
 * the timer directly, so a tick can pass before the timer actually stops.
 */
public class P6 extends AppCompatActivity {

    /**
     * ejercicioName is shown as the title, spoken at the end and on the right button.
     * ejercicio0Name is spoken only by the left button.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Besides the timer length, this value is the divisor that scales remaining milliseconds to
     * the progress bar.
     */
    private int duration; // in seconds
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * The two flags are read in every tick. If either is true the timer cancels itself, so setting
     * one is the way to stop counting.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Updated only on ticks that run while not paused or canceled, so it holds the last shown time
     * and is where continuar restarts from.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running countdown, so a timer the user paused on purpose
     * stays paused after returning.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE. This is the MyPrfDB file that holds the subscription flags,
     * not the default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key was never saved, so a missing flag counts as not subscribed and
     * ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String itemSku) {
        return getPreferenceObject().getBoolean(itemSku, false);
    }

    public void saveSubscribeItemValueToPref(String itemSku, boolean purchased) {
        // commit() writes synchronously on the calling thread, unlike apply().
        getPreferenceEditObject().putBoolean(itemSku, purchased).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so rotation does not recreate the activity and restart the
        // countdown from 50.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView ButtonInfo = findViewById(R.id.buttonInfoClases);
        ButtonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer stops on its next tick because isPaused is set. Closing the info
                // dialog does not resume it; the continuar button does.
                new  DialogInfoClases6Nivel2Entreno2(P6.this);
            }
        });

        /*EJERCICIO 0*/
        ejercicio0Name = getResources().getString(R.string.z38);
        /*EJERCICIO 1*/
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        TextView tituloEjer = findViewById(R.id.titulo);
        tituloEjer.setText(ejercicioName);

        AssetManager am;
        InputStream is;
        byte[] array;

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory because GifImageView takes its data as a byte
            // array.
            am = getAssets();
            is = am.open(ejercicioGif);
            array = IOUtils.toByteArray(is);
            gifImageView.setBytes(array);
            gifImageView.startAnimation();
        }catch (IOException ignored){}

        ImageView ICON = (ImageView) findViewById(R.id.ejer6);
        ICON.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces all of its colors with colorRojo.
        ICON.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        LinearLayout info = findViewById(R.id.info);
        // Final copies fix the values the listener will put into the DetailActCls extras under the
        // keys titulo, desc, gif and video.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView Ejer11 = (ImageView)findViewById(R.id.ejer11);
        // Hides slots ejer11 to ejer15 of the shared layout, which this sequence does not use.
        Ejer11.setVisibility(View.GONE);
        ImageView Ejer12 = (ImageView)findViewById(R.id.ejer12);
        Ejer12.setVisibility(View.GONE);
        ImageView Ejer13 = (ImageView)findViewById(R.id.ejer13);
        Ejer13.setVisibility(View.GONE);
        ImageView Ejer14 = (ImageView)findViewById(R.id.ejer14);
        Ejer14.setVisibility(View.GONE);
        ImageView Ejer15 = (ImageView)findViewById(R.id.ejer15);
        Ejer15.setVisibility(View.GONE);


        /*ADS*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses between hiding the banner and loading it. The nested
        // checks set the same GONE state.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            /*ADS*/
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                /*ADS*/
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            //Bottom Banner Ad
            setUpBottomBanner();
        }

        /********************TEXTO TITULO**********************/
        TextView txtPreparate = findViewById(R.id.textPausa);
        txtPreparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses the constant string "50", so duration is 50 seconds.
        duration = Integer.parseInt("50");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so it empties toward the opposite edge as
        // progress falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 * 1000 gives a 50000 ms countdown with a tick argument of 100.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Scales remaining time to 0 to 100. With duration 50 the divisor is 500, so
                    // 50000 ms gives 100 and 25000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A tick that sees either flag stops this timer, and timeRemaining keeps the
                    // last live value.
                    cancel();
                }
            }
            public void onFinish() {
                // "pito" and "voz" are read from the default shared preferences and are on unless
                // they were saved as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String texto_pronunciar = ejercicioName;
                    ttsManager.initQueue(texto_pronunciar);
                }
                progressBar.setProgress(0);



                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity in this task's affinity, not just this
                // screen, after starting M6.
                finishAffinity();
            }
        }.start();

        ImageView mClose = findViewById(R.id.buttonClose);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses. Dismissing that dialog leaves the timer
                // stopped until continuar is pressed.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView mShare = findViewById(R.id.buttonShare);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store listing as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com" +
                    ".dalnetor.dumbbellandbarbellworkoutathome");

                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_pronunciar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto_pronunciar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captures the time before the old timer is canceled, so the restart continues
                // from the last live tick.
                long remaining = timeRemaining;
                // Cancels any earlier timer so that two timers never count down and both reach
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The progress formula still divides by the full duration, so the bar resumes
                // where it stopped. For example, 20000 ms left gives 20000 / 500 = 40.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto_pronunciar = ejercicioName;
                            ttsManager.initQueue(texto_pronunciar);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only raises the flag. The timer cancels on its next tick, and timeRemaining
                // keeps the last value shown.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_pronunciar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto_pronunciar);
                }
            }
        });

        // Left Right Button Actions//
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled stops the still-running timer on its next tick, so its
                // onFinish cannot later start M6 and close the task.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_pronunciar = ejercicio0Name;
                    ttsManager.initQueue(texto_pronunciar);
                }
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the end of the countdown, plain finish() closes only this screen.
                finish();
            }

        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_pronunciar = ejercicioName;
                    ttsManager.initQueue(texto_pronunciar);
                }
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        /*ADS*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh interstitial after each one closes, so a later show() has an ad to
        // display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
        /*ADS END*/
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, but the timer resumes only when onStop interrupted a
        // running countdown.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so resuming also speaks the resume phrase and rebuilds
            // the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown. A paused or canceled one is left as it is, and
        // resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //dialog_cerrar_rutina
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner(){

        // Marks the configured device as a test device for this banner request.
        AdRequest adRequestBottomBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();;
        mBottomBanner.loadAd(adRequestBottomBanner);
        mBottomBanner.setAdListener(new AdListener() {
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
        // The guard covers findViewById having returned null. The banner follows the activity's
        // resume, pause and destroy lifecycle.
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
     * Load an interstitial ad.
     */
    private void requestNewInterstitial() {
        // Uses the same test-device request as the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Exit confirmation dialog. Both close and continue only dismiss it, and only Salir leaves the
     * exercise.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView btnClose = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes this task's activities, then opens Clase6Nivel2Entreno2.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class);
                    startActivity(intent);

                    /*ADS*/
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    /*ADS END*/

                    isCanceled = true;

                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the countdown. isPaused stays true until
                    // continuar is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
