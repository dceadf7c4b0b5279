/*
 * Runs one timed exercise step. It plays the exercise GIF from the app assets and counts down 35
 * seconds on a circular progress bar. When the countdown ends it whistles, speaks the next
 * exercise and replaces itself with Pause_4. The pause, continue, info, share and close controls
 * share isPaused, isCanceled and timeRemaining with the timer callbacks: a control only sets a
 * flag, the next tick cancels the timer, and continue builds a fresh timer from the saved
 * remainder. onStop and onStart pause and resume a running countdown around the screen being
 * hidden, and banner and interstitial ads load unless the monthly subscription flag is stored as
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single exercise whose timer state lives in its fields. ttsManager and
 * countDownTimer are assigned in onCreate after the listeners are registered, and the handlers
 * read them only when clicked.
 */
public class MainActivity3 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds subscription flags, separate from the
     * default preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns the stored flag for a subscription key, or false when the key was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String which) {
        boolean subscribeTo = getPreferenceObject().getBoolean(which, false);
        return subscribeTo;
    }

    //Saving
    public void saveSubscribeItemValueToPref(String which, boolean bln) {
        // commit() writes synchronously, so the flag is stored before the method returns.
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(which, bln).commit();
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It sets the first timer's length and is also the divisor that
     * scales remaining milliseconds to progress.
     */
    private int duration;

    /**
     * Set by every control that stops the countdown; a running timer cancels itself on its next
     * tick when this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another step or exiting. It also stops the timer on its next tick and
     * keeps onStop from scheduling an auto-resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; the continue handler uses it as the length of the new
     * timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown, so onStart resumes it; a pause chosen by
     * the user leaves it false.
     */
    private boolean resumeOnStart = false;


    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the following exercise, spoken when moving on to Pause_4.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);


        ejercicioName = getResources().getString(R.string.man_m9_12);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_12);
        // Asset file name, read as raw bytes below and also passed to the detail screen.
        ejercicioGif = "man_m9_12.gif";
        ejercicioVideo = "Vu5Zn145tYw";

        ejercicioNext = getResources().getString(R.string.man_m9_1);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before display. An IOException is caught and ignored,
        // leaving the view without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Because this pauses, onStop does not set resumeOnStart. When the detail screen
                // returns, onStart restarts the GIF but the countdown stays paused until continue
                // is pressed.
                isPaused = true;

                // DetailActCls receives the extras keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration ends as 35, so the first timer runs 35000 ms.
        int seconds = 35;
        String reps = String.valueOf(seconds);
        duration = Integer.parseInt(reps);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoGiantSet cDialog = new DialogInfoGiantSet(MainActivity3.this);
            }
        });

        //Banners Ads and interstitial ad

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthlyId flag is true; the nested biyearly and yearly
        // checks set the same GONE state again. When monthlyId is false, a banner request is
        // loaded whatever the other two flags hold.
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

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // timeRemaining is updated on each 100 ms tick. The resumed timer can therefore
                // run up to about one tick longer than the time actually left at the pause.
                long pauseTime = timeRemaining;

                // Cancelling the old timer first keeps two timers from both ticking into the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(pauseTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled timer stops itself here rather than at the click,
                        // and timeRemaining keeps its last value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms shows "34".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 35 the divisor is 350. So 35000 ms gives 100, 17500 ms
                            // gives 50, and the ring drains toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // "voz" enables spoken cues and counts as true when unset.
                if (sharedPref.getBoolean("voz",true)) {

                    String text = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz",true)) {

                    String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }
                // Only the flag is set; the running timer sees it on its next tick and cancels.
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isCanceled as well as isPaused stops the pending timer. onStop then
                // finds a stopped countdown and schedules no resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {

                    String texto = getResources().getString(R.string.pausa);
                    String ej = ejercicioName;


                    // The spoken text is the pause string followed directly by the current
                    // exercise name.
                    ttsManager.initQueue(texto + ej);
                }

                // Pause_3 replaces this screen without a transition, and finish() closes this one.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);

                //Remove activity transition
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // Matches the path taken when the timer finishes, minus the whistle: the next
                // exercise is announced and Pause_4 opens.
                if (sharedPref.getBoolean("voz",true)) {

                    String texto = getResources().getString(R.string.pausa);
                    String ej = ejercicioNext;


                    ttsManager.initQueue(texto + ej);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);

                //Remove activity transition
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor. The timer is paused behind it and
                // stays paused if the dialog is dismissed.
                DialogCerrarRutina cDialog = new DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store page as plain text through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                MainActivity3.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // circle progress bar
        progressBar = findViewById(R.id.progressBar);
        // Half a turn flips the ring so it fills from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // tts manager
        ttsManager = new TTSManager();
        ttsManager.init(this);




        // The int product is widened to long, so 35 s gives 35000.
        long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        };

        countDownTimer.start();



        //Interstitial Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a new request, so a fresh ad is loading for the next
        // show.
        mInterstitialAd.setAdListener(new AdListener()  {

            @Override
            public void onAdClosed()   {
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The continue click restarts the GIF and builds a new timer from timeRemaining. When
        // voice is on, it also speaks the continue cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and marked for resume; a user pause or a
        // cancelled screen is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the close-routine dialog instead of leaving, with the countdown paused behind
        // it.
        DialogCerrarRutina cDialog = new DialogCerrarRutina(MainActivity3.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Both timer instances call this shared end of the countdown when they finish.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // "pito" toggles the whistle and counts as true when unset.
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz",true)) {

            String texto = getResources().getString(R.string.pausa);
            String ej = ejercicioNext;

            ttsManager.initQueue(texto + ej);

        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);

        //Remove activity transition
        overridePendingTransition(0, 0);

        finish();
    }

    private void setUpBottomBanner() {
        // Each banner request registers DEVICE_ID as a test device.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }


    //For Banner Ad
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner comes from findViewById in onCreate even when the banner is hidden, so
        // these lifecycle calls also run for subscribers.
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

    //request New Interstitial Ad
    private void requestNewInterstitial() {
        // Called once at creation and again after every close of the interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Cerrar Rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or an outside touch dismisses it like the continue button,
            // and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ima = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            ima.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens Clase6ActivityNivel_3, then shows the interstitial unless the
                    // monthlyId flag is true; the nested biyearly and yearly checks have empty
                    // bodies.
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled keeps onStop from marking the countdown for resume while this
                    // screen finishes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; the timer stays paused until continue is pressed on the main
                    // screen.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
