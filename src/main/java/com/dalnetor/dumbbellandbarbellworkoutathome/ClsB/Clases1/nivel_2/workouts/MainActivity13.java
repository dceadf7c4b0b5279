/*
 * Runs one timed superset exercise screen: it shows the exercise title, an animated GIF read from
 * assets and a 35-second countdown, then opens Pause_14 when the time runs out. The flags isPaused
 * and isCanceled are shared by every button handler, the lifecycle methods and the timer
 * callbacks; setting either one makes the running timer cancel on its next tick. timeRemaining
 * keeps the milliseconds left, so the continue button can restart from that point. Spoken cues go
 * through TTSManager and a whistle through SoundPool, each switched by a default preference, while
 * subscription flags in a separate preference file decide the banner and exit interstitial ads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {


    /**
     * Holds only the subscription flags; the voice and whistle switches are read from the default
     * preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB"; //name of preference


    /**
     * Fixed for this exercise in onCreate; ejercicioNext is the name spoken when the screen moves
     * on to Pause_14.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    // get object of shared preference
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, the same file and mode used by the editor below.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }
    // get editor to edit in shared preference
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key never written, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    // save the subscription item value in preference
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously; its boolean result is not checked.
        editor.putBoolean(key, value).commit();
    }
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    /**
     * Passed to addTestDevice in both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Starts at 0 and is overwritten on every tick that runs while neither flag is set.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running at that moment, and cleared by onStart when it
     * resumes.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";
        ejercicioNext = getResources().getString(R.string.man_m1_1);

        ImageView coverImage = findViewById(R.id.image);
        coverImage.setImageResource(R.drawable.clases_b_01);

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try
        {
            // Reads the whole GIF asset into memory; if reading fails, the exception is caught and
            // the screen opens without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {

        }
        // Final copies so the anonymous listener below can capture the values as they are at this
        // point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        int id_supe = ((R.drawable.ic_tool_8));
        ImageView coverImage_super = (ImageView) findViewById(R.id.ejer13);
        coverImage_super.setImageResource(id_supe);
        LinearLayout tap = (LinearLayout) findViewById(R.id.info);
        tap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the timer on its next tick; when the user returns, onStop had seen
                // isPaused true, so resumeOnStart stays false and the user must press continue.
                isPaused = true;
                Intent go = new Intent(MainActivity13.this, DetailActCls.class);
                go.putExtra("titulo", titu);
                go.putExtra("desc", des);
                go.putExtra("gif", gif);
                go.putExtra("video", video);
                startActivity(go);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length in seconds, used both for the first timer (35 × 1000 = 35000 ms) and for scaling
        // the progress bar.
        duration = Integer.parseInt("35");


        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity13.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when true the banner is hidden and the nested
        // biyearly and yearly checks only hide it again; when false the banner ad is requested.
        boolean subscribed_monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (subscribed_monthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean subscribed_biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (subscribed_biyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean subscribed_yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (subscribed_yearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags before the new timer starts, otherwise its first tick would
                // cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer so only one timer drives the views and calls
                // onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last recorded timeRemaining with a 100 ms tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A running timer cancels itself on the first tick after isPaused or
                        // isCanceled is set, and timeRemaining keeps the last running value.
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto a 0–100 scale: with duration 35, 17500
                            // ms gives 17500 / 350 = 50, and the text shows 17500 / 1000 = 17.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else cancel();
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The voice switch defaults to true when the user has never set it.
                if (sharedPref.getBoolean("voz", true)){
                    String sonido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonido);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonido);
                }
                // Set after the spoken cue is queued; the running timer stops on its next tick and
                // timeRemaining keeps the last value.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer and keeps onStop from arming resumeOnStart
                // while this screen closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The pause phrase and the exercise name are joined with no separator added.
                    ttsManager.initQueue(sonido + ejercicio);

                }
                Intent c = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(c);
                // Removes the transition animation; finish takes this screen off the back stack so
                // back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(sonido + ejercicio);

                }
                // Goes to the same screen as a finished countdown, announcing ejercicioNext.
                Intent d = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(d);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor; the object is not kept.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser with a plain-text share, pausing the timer first.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it draw from the opposite end as the value falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id. timer);
        // Created here, after the listeners are set; those listeners only run after onCreate
        // returns, so ttsManager is set by then.
        ttsManager=new TTSManager();
        ttsManager.init(this);
        // The first countdown: 35000 ms with a 100 ms tick, started as soon as onCreate reaches
        // this line.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else cancel();
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Built with the application context; it is shown only from the exit dialog's leave
        // button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean interstitialcargado=mInterstitialAd.isLoaded();

        // Each time the interstitial is closed a new one is requested, so a later exit has a fresh
        // ad loading.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Starts the first interstitial load.
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first after onCreate, so the GIF plays again after
        // returning from another screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a resume also clears the flags, restarts from
            // timeRemaining and speaks the continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume; a screen the user had paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the screen; the exit dialog decides whether
        // to leave.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave a small value on the bar, so it is zeroed here.
        progressBar.setProgress(0);
        // The whistle switch also defaults to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sonido = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(sonido + ejercicio);

        }
        // Called from the timer's onFinish, which does not check isPaused or isCanceled.
        startActivity(new Intent(MainActivity13.this, Pause_14.class));
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Only called when the monthly flag is false; the listener's callbacks do nothing.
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
        // Forwards the activity's lifecycle to the banner so it pauses, resumes and is destroyed
        // with the screen.
        if(mBottomBanner!=null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null)
            mBottomBanner.pause();
    }

    // destruir ad maneja todos lo scleanup necesarios antes de que el ad sea destruido.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null)
            mBottomBanner.destroy();
    }

    /**
     * Builds and shows the exit confirmation in its constructor; every caller sets isPaused, so
     * the timer is already stopping while the dialog is open.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog without resuming the timer, as the
            // close and continue buttons do.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // Only dismisses; the timer stays paused until the continue button on the screen is
            // pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the level screen before the interstitial is shown and this activity
                    // finishes.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_2.class));
                    boolean subscribed_monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (subscribed_monthly) {
                        boolean subscribed_biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (subscribed_biyearly) {
                            boolean subscribed_yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                } else{
                    // Shown only when the monthly flag is false; the nested checks above change
                    // nothing.
                    mInterstitialAd.show();
                }
                    // Keeps onStop from arming resumeOnStart while the activity finishes.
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
     * Used both for the first load in onCreate and for reloading after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the interstitial ad with the ad request
        mInterstitialAd.loadAd(adRequest);
    }
}
