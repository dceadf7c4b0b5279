/*
 * Runs a single timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, then counts down 35 seconds with a progress bar and a seconds label. When the count ends
 * it plays a whistle, speaks the next exercise, and hands off to the Pause_2 screen. Buttons and
 * lifecycle callbacks never stop the timer directly: they set the isPaused and isCanceled flags,
 * and the running CountDownTimer cancels itself on its next tick. Resuming builds a new timer from
 * timeRemaining. Subscription flags in a private preference file decide whether ads are loaded,
 * while voice and whistle settings come from the default shared preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.ClaseB_14Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    /**
     * The timer reads these two flags on every tick. Either one being true makes the timer cancel
     * itself, and only the continue button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the millisecond count from the last tick that was not cancelled. A resumed timer
     * starts from this value, so time that passed between that tick and the pause is not counted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a count was running when the screen left view. onStart then resumes
     * the count automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * Holds the exercise length in seconds. The tick handlers divide by ten times this value to
     * map milliseconds onto a 0–100 progress range.
     */
    private int duration;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Subscription flags live in their own private file named by PREF_FILE. This is separate from
     * the default shared preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key never saved, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * The commit call writes synchronously, so the flag is on disk when this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked, so the activity is not recreated by a rotation in the middle of a
        // count.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The next-exercise text is set from the same string resource as the title.
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";
        ejercicioNext = getResources().getString(R.string.man_m1_1);

        ImageView image = (ImageView) findViewById(R.id.image);

        image.setImageResource(R.drawable.clases_b_14);


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the screen runs
        // with no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {}

        // Final copies are taken because the anonymous click listener below captures them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the timer through the flag. Because isPaused is already
        // true, onStop will not arrange an automatic resume, so the user must press continue on
        // return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc2);
                intent.putExtra("gif",gif2);
                intent.putExtra("video",video2);
                startActivity(intent);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35");

        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                // The dialog is built and shown by its constructor, so the unused local is enough
                // to display it.
                DialogInfoClase14 dialog = new DialogInfoClase14(MainActivity1.this);
            }
        });


        // Load an ad into the AdMob banner view.
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and the nested checks only hide
        // it again. Only when the monthly flag is false is a banner request made.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        ImageView continuar2 = findViewById(R.id.continuar);
        // Resume clears both flags and replaces any existing timer with one that starts from
        // timeRemaining. Here duration is a local 100 ms tick interval that shadows the field, so
        // the progress math uses MainActivity1.this.duration explicitly.
        continuar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long duration = 100L;

                long remaining = timeRemaining;
                // Resume creates a new timer from the saved remaining time, after cancelling the
                // old one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, duration) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused == true
                                || isCanceled == true){
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with 17,500 ms left and duration 35, the divisor is 350,
                            // giving progress 50. The full 35,000 ms gives 100.
                            int progres = (int) (millisUntilFinished / (10 * MainActivity1.this.duration));
                            progressBar.setProgress(progres);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts default to on when the "voz" key has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }

            }
        });


        ImageView pausa2 = findViewById(R.id.pausa);
        // Pause only stops the GIF and sets the flag. The timer stops on its own next tick, and
        // continue resumes from the last saved remaining time.
        pausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }

                isPaused = true;


            }
        });


        ImageView left = findViewById(R.id.left);
        // Sets isCanceled as well as isPaused, unlike the close button. Dismissing the dialog with
        // continue therefore leaves the count stopped until the continue button is pressed.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();

                isPaused = true;
                isCanceled = true;

            }
        });


        ImageView right = findViewById(R.id.right);
        // Skips the rest of the count by stopping the timer through the flags and opening Pause_2
        // without a transition. This activity is not finished here, unlike onCountdownFinish.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String nextEj = ejercicioNext;
                    ttsManager.initQueue(voz + nextEj);
                }


                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

            }
        });

        ImageView cerrar2 = findViewById(R.id.buttonClose);
        cerrar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        // Shares the store listing as plain text through the system chooser, after pausing the
        // count.
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link );
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn mirrored as the progress value falls
        // toward zero.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech manager is created before the first timer starts. Click handlers that speak
        // can only run after onCreate returns, so it is set up by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds become 35,000 ms, ticked every 100 ms. The label shows whole seconds by
        // integer division, so 34,950 ms shows "34".
        long duration = Integer.parseInt("35") * (long) 1000;
        long interval = 100L;

        long remaining = duration;

        countDownTimer = new CountDownTimer(remaining, interval) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing or cancelling only sets a flag, so it takes
                // effect on the next tick, at most 100 ms later. A cancelled timer never reaches
                // onFinish.
                if (isPaused == true
                        || isCanceled == true){
                    cancel();
                }else{
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (10 * MainActivity1.this.duration));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();



        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After each interstitial is closed, another is requested so one can be ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Prepare the next interstitial ad
                requestNewInterstitial();
            }
        });

        // Prepare the interstitial ad
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible, even if the count is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating a tap on the continue button, so it follows the same restart
            // path as a user resume.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is paused here. A count the user already paused or cancelled stays
        // stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity1.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * Runs when the countdown reaches zero without being cancelled. The whistle plays if the
     * "pito" setting is on (default true), and the next exercise is announced if voice is on.
     * Pause_2 then opens without animation and this activity finishes, so back from the pause
     * screen does not return here.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            String nextEj = ejercicioNext;
            ttsManager.initQueue(voz + nextEj);
        }

        Intent intent = new Intent(this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows a borderless, cancellable exit dialog in its constructor; callers never
     * keep the instance. Its close and continue buttons only dismiss the dialog and do not resume
     * the timer.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

            // Exit goes back to ClaseB_14Activity and marks the count cancelled so the timer stops
            // on its next tick. An interstitial is shown only when the monthly flag is false; the
            // nested checks in the other branch have no effect.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent inicio = new Intent(getApplicationContext(), ClaseB_14Activity.class);
                    startActivity(inicio);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    /**
     * The banner request is built with addTestDevice(DEVICE_ID), and the listener callbacks are
     * empty.
     */
    private void setUpBottomBanner(){

        // TEST
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBanner);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks keep these lifecycle calls from failing if onCreate did not reach the banner
        // lookup.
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
     * Uses the same test-device request as the banner. It is called once at start-up and again
     * after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
