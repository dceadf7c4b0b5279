/*
 * Runs one timed exercise step of a workout. It shows a title, a GIF read from assets and a
 * 40-second countdown with a progress bar and seconds label, and when the countdown ends it
 * whistles, speaks the next exercise name and moves on to P6. The shared flags isPaused and
 * isCanceled steer every timer: a tick cancels its timer once either flag is set, and
 * timeRemaining keeps the last active tick so the continue button can build a fresh timer from
 * that point. onStop suspends a running countdown and sets resumeOnStart, and onStart then replays
 * a continue click. Subscription flags stored in preferences decide whether the banner loads and
 * whether an interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.DialogInfoClases6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Set once in onCreate; ejercicioNext is the name spoken before moving forward to P6.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it sets both the timer span and the divisor used to scale
     * progress.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * isPaused makes the next tick cancel the timer; isCanceled marks that the screen is being
     * left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick seen while running, used as the span of the timer the
     * continue button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so that onStart can restart it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in the banner request; requestNewInterstitial repeats the same
     * literal.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**
     * Private preference file (mode 0 is MODE_PRIVATE) holding the subscription flags, apart from
     * the default preferences used for sound settings.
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
     * A missing key reads as false, so a user with no stored flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                // Stopping the GIF and setting isPaused lets the next tick cancel the timer while
                // the dialog is open; closing the dialog does not resume, so the user must tap
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno11(M5.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z49);

        final ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view as bytes; if it cannot be
        // opened, the screen runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final ImageView ejer5 = (ImageView)findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the extras titulo, desc, gif and video; the timer
                // stays paused when the user returns.
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // Default preferences hold the sound toggles "voz" (speech) and "pito" (whistle), each
        // read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set, whatever the biyearly and yearly
        // flags hold; an ad is loaded only when the monthly flag is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                // Both flags are cleared before the new timer exists, otherwise its first tick
                // would cancel it straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer so that two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last recorded remaining time at the same 100 ms tick, for
                // example 23400 ms if the pause came at 23.4 seconds left.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long l) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(l / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and the bar falls to 0 as time runs out.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            // Updated only on active ticks, so after a pause it keeps the value
                            // from before the pause.
                            timeRemaining = l;
                        }
                        else
                            cancel();
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String palabra_ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(palabra_ejercicio);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The timer is not cancelled here; setting isPaused makes it cancel itself on its
                // next tick, within about 100 ms, while timeRemaining is kept.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String palabra_ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(palabra_ejercicio);
                }

                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from arming a resume while
                // this screen is closing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String palabra_pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext2 = ejercicioName;
                    // Speaks the pause word followed by this exercise's own name before opening
                    // P5.
                    ttsManager.initQueue(palabra_pausa + ejercicioNext2);
                }

                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);

                // Zero animations swap screens without a transition, and finish takes this screen
                // off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String palabra_pausa = getResources().getString(R.string.pausa);
                    // Speaks the pause word followed by the next exercise's name, the same phrase
                    // onCountdownFinish uses.
                    String ejercicioNext2 = ejercicioNext;
                    ttsManager.initQueue(palabra_pausa + ejercicioNext2);
                }

                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                // The dialog opens first, and the animation stop and pause flag take effect while
                // it is showing.
                new DialogCerrarRutina(M5.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                gifImageView.stopAnimation();

                isPaused = true;

                // Plain-text ACTION_SEND carrying the store page address, offered through a system
                // chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareText="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees flips the direction in which it drains as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners that use it, which is enough because clicks are delivered
        // only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown: duration × 1000 = 40000 ms, ticking every 100 ms, started at once.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long l) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
                else
                    cancel();
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Built on the application context with the ad unit id taken from resources.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // A new interstitial is requested each time one is closed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first interstitial load starts while the exercise is running, ahead of any exit
        // through the dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including the first, so the GIF plays again after the screen was
        // hidden.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, so the timer restarts from timeRemaining
            // and the continue phrase is spoken if speech is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended; a countdown the user paused or cancelled stays
        // that way when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back only opens the confirm dialog; leaving goes through the
     * dialog's exit button.
     */
    public void onBackPressed(){

        new DialogCerrarRutina(M5.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Empties the bar, whistles if "pito" is on, speaks the next exercise if "voz" is on, then
     * replaces this screen with P6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String palabra_pausa = getResources().getString(R.string.pausa);
            String ejercicioNext2 = ejercicioNext;
            ttsManager.initQueue(palabra_pausa + ejercicioNext2);
        }

        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Its constructor builds, wires and shows the dialog; callers never keep the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside the dialog or pressing back dismisses it without
            // leaving, and the timer stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show as the dialog's
            // outline.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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

                    // Exit opens the workout's overview screen and shows the interstitial only
                    // when the monthly flag is false.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class);
                    startActivity(intent);

                    // The inner checks do nothing, so any set monthly flag skips the ad whatever
                    // the other two flags hold.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }

                    // isCanceled is set before finish so that onStop does not arm a resume for a
                    // screen that is closing.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });


            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the countdown resumes only through the screen's
                    // continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    //Configure bottom banner view - testing
    private void setUpBottomBanner() {

        // Create an ad request. Check logcat output for the hashed
        // device ID to get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events cause no action.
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

        // Resume the banner ads
        if (mBottomBanner != null) {
            // The banner follows the screen lifecycle: it resumes here, pauses in onPause and is
            // destroyed in onDestroy.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {

        // Pause the banner ads
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {

        // Destroy banner ad
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Each load builds a new request carrying the same test device id as the banner request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestm = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequestm);
    }

    }
