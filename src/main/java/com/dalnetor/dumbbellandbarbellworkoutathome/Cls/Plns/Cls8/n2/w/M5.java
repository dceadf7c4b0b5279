/*
 * Runs one timed exercise screen inside a workout sequence, with a 40-second countdown, an
 * animated GIF of the move, spoken cues and ads for users without the monthly subscription flag.
 * onCreate wires every control and starts the first countdown. The state shared across listeners
 * and lifecycle callbacks is isPaused, isCanceled and timeRemaining: the timer's onTick checks the
 * two flags and cancels itself, while the play button and onStart rebuild a timer from
 * timeRemaining. The sequence leaves by finishing this activity and opening P5 (left) or P6
 * (right, or when the countdown ends). The close dialog instead clears the task and opens C8ActN2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.C8ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.DialogInfoClases8Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen state lives in fields so the click listeners, the timer callbacks and onStart/onStop all
 * read and write the same values.
 */
public class M5 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set true by pause, info, share, close and navigation actions; the running timer sees it on
     * its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned (navigation or leaving the routine), so a later tick
     * cancels the timer and onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick; the play button restarts from this value, so
     * it only advances while the timer is not paused or canceled.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so the following onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds, used for the starting millisecond count and as the progress
     * divisor.
     */
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;
    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences read for "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the application context is used so the same file is
        // reached from any activity.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String id){
        // Returns false when the flag has never been written, so a fresh install counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(id, false);
    }
    public void saveSubscribeItemValueToPref(String id, boolean value){
        // commit() writes synchronously, so a read immediately afterwards sees the new value.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked to portrait, so rotation does not restart the activity and reset
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Botón info
        final ImageView ejercicio = findViewById(R.id.buttonInfoClases);
        ejercicio.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opening info stops the GIF and flags the pause, so the running countdown cancels
                // itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases8Nivel2 info = new DialogInfoClases8Nivel2(M5.this);
            }
        });

        // Name, description, GIF asset, video id and the next exercise's name are set here, and
        // the detail screen, the title and the spoken cues all read them.
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";
        ejercicioNext = getResources().getString(R.string.z38);

        // Nombre Ejercicio
        ImageView picture = findViewById(R.id.image);
        picture.setImageResource(R.drawable.clases_07);
        TextView Ejercicio= findViewById(R.id.titulo);
        Ejercicio.setText(ejercicioName);

        // activity_clase_ejercicio.xml でgifImageViewという名前をつけたViewをxmlレイアウトから持ってきます
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from the assets into a byte array before playback; if the
            // asset cannot be opened or read, the IOException is swallowed and the view stays
            // blank.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        //*************************************************************
        //BOTON DETALLES EJERCICIO
        //*************************************************************
        final String titulo=ejercicioName;
        // These final copies exist so the anonymous click listener below can capture them.
        final String desc= ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        ImageView ico= findViewById(R.id.ejer5);
        ico.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info= findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the exercise data under the keys titulo, desc, gif
                // and video; the countdown here is paused, not canceled, so play can resume it on
                // return.
                Intent i = new Intent(M5.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video" ,video);
                startActivity(i);
            }
        });
        //*************************************************************

        //PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, giving a 40-second countdown.
        duration = Integer.parseInt("40");

        // Ads: ->
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides the outcome here: the inner checks set the same GONE
        // state, and any user without the monthly flag gets a banner request.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }
        // <- Ads

        //*************************************************************
        //WORKOUT TIMER
        //*************************************************************

        final ImageView play= findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Clearing both flags first lets the new timer's ticks run instead of cancelling
                // themselves.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The countdown resumes from the last recorded tick rather than from the full
                // duration.
                long time = timeRemaining;
                // The old timer is cancelled before a new one is built, so two timers cannot both
                // reach onFinish and open P6 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms; the body matches the initial timer in onCreate, so both
                // update the same text, bar and timeRemaining.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Divisor is duration*10 = 400 ms for a 40 s exercise, so 40000 ms
                            // left gives 100, 20000 ms gives 50 and 399 ms gives 0, a
                            // whole-percent scale of time remaining.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues are on unless the default preferences store "voz" as false.
                if(sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }

                // Only the flag is set; the timer cancels itself on its next tick, leaving
                // timeRemaining at the last live value.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Setting both flags makes any tick that still arrives cancel the timer, so it
                // cannot fire onCountdownFinish and open P6 after the move to P5.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String sn= getResources().getString(R.string.pausa);
                    String piname = ejercicioName;
                    // Speaks the pausa string followed by this exercise's own name.
                    ttsManager.initQueue(sn+piname);
                }

                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                // Zero animations make the switch between exercise screens appear instant.
                overridePendingTransition(0, 0);
                // finish() removes this screen, so Back from P5 does not return to it.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String sn= getResources().getString(R.string.pausa);
                    // Unlike the left button, the cue announces the next exercise, matching what
                    // onCountdownFinish says.
                    String piname = ejercicioNext;
                    ttsManager.initQueue(sn+piname);
                }

                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //*************************************************************
        //CERRAR RUTINA
        //*************************************************************
        ImageView salir= findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog's constructor shows it; the countdown is paused behind it and
                // continues only if play is pressed afterwards.
                DialogCerrarRutina exit = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //*************************************************************
        //SHARE
        //*************************************************************
        ImageView compartir= findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store page as plain text through the system chooser.
                Intent myIntent1 = new Intent(Intent.ACTION_SEND);
                myIntent1.setType("text/plain");
                myIntent1.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(myIntent1, "Share with"));
            }

        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar fill from the opposite end while its value falls from
        // 100 to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached, which is safe because their handlers, the only
        // users of ttsManager, can run only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms; int arithmetic is widened to long only on assignment, which is
        // fine at this size.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The first countdown starts as soon as the screen is built; timeRemaining stays 0 until
        // its first live tick.
        countDownTimer.start();

        //*************************************************************

        //*************************************************************
        //ANUNCIO INTERSTICIAL
        //*************************************************************
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed, another one is requested, so a loaded ad is ready
        // for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF that onStop stopped, including after returning from the detail or share
        // screens.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // The flag is cleared before the click so a resume happens once per stop.
            resumeOnStart = false;
            // Reuses the play button's handler, which rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one paused by the user
        // stays paused after the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly, rather than waiting for a tick, stops the timer while the
            // screen is not visible.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    // Al pulsar el botón "Atrás"
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the same close-routine dialog as the close button
        // and pauses the countdown.
        DialogCerrarRutina exit = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely in the constructor, so creating an instance is all the
     * callers do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, tapping outside or pressing Back closes only the dialog and leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity clears this task's activities, then C8ActN2 is opened as the
                    // place to return to.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C8ActN2.class));

                    // The interstitial is shown only when the monthly flag is false; the other
                    // branches do nothing.
                    if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }

                    // Marks the countdown as abandoned, so any remaining tick cancels it instead
                    // of reaching onCountdownFinish.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Continuing only closes the dialog; the timer stays paused until play is
                    // pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs when a countdown completes: it empties the bar, plays the whistle and voice cue if
     * enabled, then replaces this screen with P6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle is on unless "pito" is stored as false in the default preferences.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String sn= getResources().getString(R.string.pausa);
            String piname = ejercicioNext;
            ttsManager.initQueue(sn+piname);
        }

        Intent intent = new Intent(this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request registered with the test device id and loads it into the bottom banner; the
     * listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a pause or resume that runs before onCreate has assigned the
        // banner.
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
        // Destroying the banner releases its resources once the activity is gone, even if the
        // banner was hidden for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called at startup and after each close, so the interstitial object always has a request
     * pending or loaded.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
