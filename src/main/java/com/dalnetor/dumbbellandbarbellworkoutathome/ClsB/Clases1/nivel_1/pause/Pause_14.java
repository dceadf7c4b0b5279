/*
 * A countdown rest screen that runs before one workout exercise. It shows that exercise's title,
 * looping animation and description link, and counts down 60 seconds on a text label and a
 * progress bar. When the countdown ends it can whistle and speak, then opens the workout screen
 * and clears the task. The pause, share, info, close and lifecycle handlers stop the countdown by
 * setting isPaused or isCanceled, and the running timer cancels itself at its next tick. The
 * continue button, or onStart after a stop, rebuilds the timer from the last remaining time.
 * Banner and interstitial ads are used only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every pause path only flips flags; no handler stops the timer directly except continue and
 * onStop, so any new control that pauses must set isPaused and leave timeRemaining untouched.
 */
public class Pause_14 extends AppCompatActivity {


    /**
     * The default app preferences. They hold the "pito" (whistle) and "voz" (voice) switches,
     * which are separate from the subscription flags kept in PREF_FILE.
     */
    private SharedPreferences sharedPref;

    private TextView textView;

    private ProgressBar progressBar;

    /**
     * The countdown length in seconds. It also scales the progress bar, so changing it keeps the
     * bar proportional without further edits.
     */
    private int duration;

    /**
     * Created and initialised in onCreate before any timer or button can call initQueue on it.
     */
    private TTSManager ttsManager = null;

    // This is needed to get the notification from CountdownTimer
    private boolean isPaused = false;

    /**
     * Marks a countdown that must not resume. The left, right and exit actions set it so that
     * onStop does not arm resumeOnStart for a screen that is leaving.
     */
    private boolean isCanceled = false;

    /**
     * Updated only inside onTick, so after a pause it holds the value from the last tick, at most
     * 100 ms stale. Continue starts the new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it automatically. A
     * countdown the user had already paused stays paused after the app returns.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    //Anuncio de pantalla Completa
    private InterstitialAd mInterstitialAd;

    //deviceID
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Shared Preferences
    public static final String PREF_FILE = "MyPrfDB";

    //Definimos
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //GifBitMap
    private GifImageView gifImageView;

    //Preferences
    private SharedPreferences getPreferenceObject(){

        // Mode 0 is private mode. Each subscription read and write goes through this named file,
        // not the default preferences held in sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){

        SharedPreferences.Editor edit = getPreferenceObject().edit();

        return edit;
    }

    public boolean getSubscribeItemValueFromPref(String itemName){

        // An item that has never been saved reads as false, so a fresh install counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean itemValue){

        // commit writes synchronously, so the value is on disk before the method returns.
        getPreferenceEditObject().putBoolean(itemName, itemValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Orientacion Pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        //Init title
        ejercicio0Name = getResources().getString(R.string.barra_m1_10);
        // ejercicio0Name holds the same string, so the left button speaks this exercise's name
        // too.
        ejercicioName = getResources().getString(R.string.barra_m1_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_10);
        ejercicioGif = "barra_m1_10.gif";
        ejercicioVideo = "yeTtpNDL0k8";

        TextView ejercicioTitle = (TextView)findViewById(R.id.titulo);
        ejercicioTitle.setText(ejercicioName);

        //GifImageView
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        //Init gifImageView
        try {
            // The GIF is read whole from assets into memory. If opening or reading fails, the
            // exception is ignored and the screen runs with no animation.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        //Image Info
        ImageView imageView14 = (ImageView)findViewById(R.id.ejer14);
        imageView14.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        imageView14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);

        //Forzamos a que las variables sean Final para declararlos dentro del OnClick
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Info, share, close and pause all follow the same pattern of stopping the GIF and
                // setting isPaused; the running timer then cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(Pause_14.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        //Configuracion Banner Free
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Check if we should turn on or off Admob
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // This will turn off banner ads on your app.
            mBottomBanner.setVisibility(View.GONE);
            // The banner is hidden whenever the monthly flag is true, and an ad is requested only
            // when it is false.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // This will turn off banner ads on your app.
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // This will turn off banner ads on your app.
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Create an ad request. Check your logcat output for the hashed device ID to
            // get test ads on a physical device.
            setUpBottomBanner();
        }
        //Cambiamos el texto del boton a Preparate
        TextView mTextView = findViewById(R.id.textPausa);
        mTextView.setText(R.string.preparate);

        // Used by the timer callbacks and buttons to read "pito" and "voz", each defaulting to
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Create a TTS

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For example, 60 seconds gives 60000 ms. With the 100 ms tick the timer then calls onTick
        // about 600 times.
        long user_time = duration * 1000;



        //Boton Info
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The constructor is expected to show its own dialog, so nothing else is done with
                // the object.
                DialogInfoWeider dialogInfoWeider = new DialogInfoWeider(Pause_14.this);
            }
        });



        // New countdownTimer object
        countDownTimer = new CountDownTimer(user_time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing works by letting the next tick cancel this timer, leaving timeRemaining
                // and the display at their last values.
                if (isPaused || isCanceled) {

                    cancel();

                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // This scales the remaining time to 0–100. With duration 60 the divisor is
                    // 600, so 60000 ms gives 100 and 30000 ms gives 50, while the label shows 30.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {

                // Both the whistle and the spoken exercise name are on unless the user has
                // switched them off in settings.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Call method to say
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // If the timer ends set progress to 0
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // Back from the workout screen does not return to the rest countdown.
                finishAffinity();
            }
        };
        //Iniciamos el contador
        countDownTimer.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog shows it at once; the timer is paused so the countdown waits
                // while the user decides.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing leaves the countdown paused; it restarts only through the continue
                // button or the onStart resume path.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Speaks the resume phrase. onStart reaches this same handler through
                // performClick, so an automatic resume is announced as well.
                if (sharedPref.getBoolean("voz", true)) {
                    // Call method to say
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // You create a temp variable so you can pause/unpause repeatedly if you want.
                long tempValueOfRemainingTime = timeRemaining;


                // New countdownTimer object
                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so two timers never tick
                    // against the same label and progress bar.
                    countDownTimer.cancel();
                }
                // A fresh timer is needed because this CountDownTimer is started with a fixed
                // length; the new one counts down only the time left. For example, a pause at
                // 42300 ms restarts with 42300 ms and the label shows 42.
                countDownTimer = new CountDownTimer(tempValueOfRemainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {


                        if (isPaused || isCanceled) {

                            cancel();

                        } else {


                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so a resumed countdown
                            // continues the bar from where it stopped and does not refill it.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    @Override
                    public void onFinish() {

                        // Call method to say
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // If the timer ends set progress to 0
                        progressBar.setProgress(0);
                        // This matches the first timer's onFinish, so a resumed countdown ends in
                        // the same way as an uninterrupted one.
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        // Pausing never cancels the timer here; it only sets the flag and speaks. The animation
        // stops at once, and the numbers freeze at the next tick.
        buttonPausa.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;

            if (sharedPref.getBoolean("voz", true)) {
                // Call method to say
                String text = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(text);
            }

        });



        ImageView buttonLeft = findViewById(R.id.left);
        // Setting isCanceled as well as isPaused keeps onStop, which runs as this screen leaves,
        // from arming an automatic resume.
        buttonLeft.setOnClickListener(v -> {
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                // Call method to say
                String text = ejercicio0Name;
                ttsManager.initQueue(text);
            }
            // Goes back to the previous exercise. Unlike onFinish, this uses finish(), so only
            // this screen is removed from the stack.
            Intent intent = new Intent(Pause_14.this, MainActivity13.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        });



        ImageView buttonRight = findViewById(R.id.right);
        // Skips the rest of the countdown and opens the same workout screen that onFinish would
        // open.
        buttonRight.setOnClickListener(v -> {
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                // Call method to say
                String text = ejercicioName;
                ttsManager.initQueue(text);
            }
            Intent intent = new Intent(Pause_14.this, MainActivity14.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        });

        //-----------------------------------------------------
        //Anuncio de Pantalla completa
        //--------------------------------------------------------
        //Inicializamos el InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded at startup so that it is ready if the user exits through the
        // close dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if(mInterstitialAd.isLoaded()){
        }
        // Reloading after each close keeps an ad available for the next exit from this screen.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        //Pedir Nuevo anuncio intersticial
        requestNewInterstitial();
    }

    //Iniciar la animacion
    @Override
    protected void onStart() {
        // The GIF restarts on every start, including the first one after onCreate, even when the
        // countdown is paused.
        super.onStart();

        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later stop and start cycle decides afresh
        // whether to resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    //Parar la animacion
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume. The timer is cancelled
        // directly because no ticks are wanted while the screen is not visible.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen; it opens the exit confirmation and pauses the countdown,
        // as the close button does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor, so creating an instance is all a
     * caller does. Close and continue only dismiss the dialog and leave the countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside or pressing Back dismisses the dialog without exiting, with the same
        // effect as the close icon.
        dialog.setCancelable(true);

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

        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The level list is started before the ad is shown and this screen finishes, so
                // the interstitial appears above that list.
                startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_1.class));

                // Check if we should show the interstitial ad
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                } else {
                    // The interstitial is shown only when the monthly flag is false, which matches
                    // the banner rule in onCreate.
                    mInterstitialAd.show();
                }

                // isCanceled is set before finish so that the following onStop does not arm
                // resumeOnStart.
                isCanceled = true;
                dialog.dismiss();
                finish();
            }
        });

        // Dismissing leaves isPaused set, so the user resumes with the continue button.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Mostramos by default el dialog cuando vamos a Cerrar....
        dialog.show();

        }
    }

    private void requestNewInterstitial() {
        // The request is marked with DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Called only from onCreate and only when the monthly flag is false. The listener
        // callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(Pause_14.DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();

        // The null check covers a layout without this view. The banner is found even when
        // subscribed and hidden, so resume, pause and destroy still reach it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {

        super.onPause();

        // Pausing the banner alongside the activity stops its ad work while the screen is in the
        // background.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // The banner is destroyed after super.onDestroy so that its resources are released with
        // the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
