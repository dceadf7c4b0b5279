/*
 * Runs one timed exercise screen. It loads an exercise's name, description and GIF from resources
 * and assets, then runs a 60-second countdown that updates a text view and a progress bar every
 * 100 ms. The isPaused and isCanceled flags are shared by the tick callbacks, click handlers and
 * lifecycle methods: a tick that sees either flag set cancels its own timer, and the continue
 * button replaces the timer with a new one starting at timeRemaining. When time runs out, or on
 * the forward button, it moves to M2; the back button moves to M1. The banner is set up, and the
 * interstitial is shown on exit, only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.Clase6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.DialogInfoClases6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity
{
    /**
     * Initialized in onCreate; every spoken cue is queued through it, and only when the "voz"
     * preference is true.
     */
    private TTSManager ttsManager = null;

    /**
     * Spoken when the back button leads to M1; the other four fields describe the exercise on this
     * screen and are handed to DetailActCls.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Either flag set makes the next tick cancel the running timer, so setting isPaused is how
     * every button pauses the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick, and the starting length of the timer that
     * continue creates; it stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can resume it once.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    /**
     * Private-mode (0) file holding the subscription flags, opened through the application context
     * so every activity sees the same file.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;

    /**
     * Passed to addTestDevice on both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Default preferences read for "pito" (whistle) and "voz" (speech); both cues are on when the
     * key is absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;

    private TextView textView;

    /**
     * Countdown length in seconds, used both for the start time and for scaling the progress bar.
     */
    private int duration;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * Returns false when the key was never stored, so a device with no saved purchase is treated
     * as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences preferences = getPreferenceObject();
        boolean value = preferences.getBoolean(key, false);
        return value;
    }

    /**
     * commit writes synchronously and blocks the calling thread until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Locks the screen to portrait.
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here means the timer cancels itself on its next tick; only the continue
                // button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno5 dialogInfoClases = new DialogInfoClases6Nivel2Entreno5(P2.this);
            }
        });


//---------------EJERCICIOS DATOS --------------------

        ejercicio0Name = this.getResources().getString(R.string.z11);
        ejercicioName = this.getResources().getString(R.string.z15);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z15);
        // Asset file name, read below into the GIF view and also passed to the detail screen.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView nombre = (TextView)findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed: the view stays without
        // animation while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejer1 = (ImageView)findViewById(R.id.ejer2);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with colorRojo.
        ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // The listener below captures these final copies, so the detail screen receives the values
        // set just above.
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is true, the nested checks just set GONE again.
        // When it is false, the banner loads whatever the biyearly and yearly flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        TextView twpausa = (TextView)findViewById(R.id.textPausa);
        twpausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed to 60 seconds.
        String cuentaTime = "60";
        duration = Integer.parseInt(cuentaTime);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar flipped.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, ticking every 100 ms.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100)
        {

            @Override
            public void onTick(long millisUntilFinished)
            {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (60*10) = millis / 600: 60000 gives 100, 30000 gives 50 and 0 gives
                    // 0, so the bar tracks the share of time left. The text above truncates, so
                    // 59999 ms shows 59.
                    int progressValue = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }else{
                    // Cancelling from inside the tick is the only point where a pause stops this
                    // timer, and timeRemaining keeps the last running value.
                    this.cancel();
                }

            }

            @Override
            public void onFinish()
            {
                // Whistle plays unless "pito" is stored as false.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P2.this.getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    // Announces ejercicioName before leaving for M2.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                // Switch activity with no animation
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one that share its
                // affinity, so pressing back in M2 does not return here.
                finishAffinity();
            }


        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Constructing the dialog shows it; pausing keeps the countdown from running
                // behind it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);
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
                // Plain-text share through the system chooser. The user returns to a paused timer
                // and must press continue.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Speaks the sn_weiter cue when "voz" is on. onStart also reaches this handler
                // through performClick.
                if(sharedPref.getBoolean("voz", true)) {
                    String text  = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long startTime = timeRemaining;
                // Cancelling the old timer first matters when continue is pressed while it is
                // still running: isPaused is false then, so both timers would otherwise keep
                // updating the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer, but its length is timeRemaining while
                // progress still divides by the full duration. With 25000 ms left, the bar resumes
                // at 25000 / 600 = 41 rather than at 100.
                countDownTimer = new CountDownTimer(startTime, 100)
                {

                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        }else{
                            this.cancel();
                        }

                    }

                    @Override
                    public void onFinish()
                    {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P2.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        // Switch activity with no animation
                        overridePendingTransition(0, 0);
                        // Like the first timer, it closes this screen and those below it once M2
                        // starts.
                        finishAffinity();
                    }


                }.start();


            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets the flag; the timer cancels itself within one 100 ms
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView backward = (ImageView) findViewById(R.id.left);
        backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled makes any live tick cancel its timer, and finish ends only this
                // activity, unlike the finishAffinity used on timeout.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    // ejercicio0Name is spoken here rather than the current exercise's name.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(P2.this, M1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView forward = (ImageView) findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Reaches M2 as a timeout does, but without the whistle and with finish in place
                // of finishAffinity.
                Intent i = new Intent(P2.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Built on the application context, with the ad unit id taken from resources.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String ads = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(ads);
        mInterstitialAd.isLoaded();

        // Requests a new ad each time one is closed, so another is loading for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

        // First load, so an ad can be ready by the time the exit dialog's quit button shows it.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start. The countdown resumes only when onStop saw it running,
        // and the simulated click also plays the resume cue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer the user already paused leaves resumeOnStart false, so the screen comes back
        // still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because isPaused alone only stops it on the next tick, which
            // could arrive while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so back always opens the exit dialog and pauses
        // instead of leaving the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();

        isPaused = true;
    }


    /* BOTTOM BANNER CONFIG */
    private void setUpBottomBanner() {
        AdRequest bottomAdRequest;

        // Built with the test device id and loaded right away; both listener callbacks are empty.
        bottomAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null only if the layout lacks the banner view; the lifecycle call is forwarded to the
        // AdView. The same check guards onPause and onDestroy below.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * The instance holds no state: its constructor builds, wires and shows the dialog, so creating
     * one is enough.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back dismisses it; like the X and continue buttons,
            // that leaves the countdown paused until continue is pressed on the screen.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes this screen and those below it sharing its affinity, then opens
                    // Clase6Nivel2Entreno5 from the application context.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class));
                    // As with the banner, only the monthly flag matters: the nested calls read the
                    // biyearly and yearly values and discard them, and the interstitial shows only
                    // when the monthly flag is false.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Makes any timer that still ticks cancel itself on its next tick.
                    isCanceled = true;
                }
            });

            // Only dismisses; the screen stays paused until its continue button is pressed.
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
