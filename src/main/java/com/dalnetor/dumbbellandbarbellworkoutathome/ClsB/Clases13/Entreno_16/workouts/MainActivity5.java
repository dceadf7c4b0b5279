/*
 * Runs one timed exercise screen: it shows the exercise's GIF and name, counts down 35 seconds on
 * a text label and a progress bar, and when time runs out plays an optional whistle and spoken
 * cue, then replaces itself with Pause_6. Pausing works through the shared isPaused and isCanceled
 * flags, which every running timer checks on each tick and cancels itself on. timeRemaining keeps
 * the last ticked value, so the continue button can start a fresh timer from there. The screen is
 * left through Pause_5, Pause_6 or an exit dialog. The bottom banner and the exit interstitial are
 * skipped when any of three stored subscription flags is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.Clase13ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Exercise length in seconds; it also sets the start value of the timer and the divisor for
     * the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; the running timer cancels itself on its next tick
     * after seeing it.
     */
    private boolean isPaused = false;
    /**
     * Marks a screen that is leaving; together with isPaused it also stops onStop from scheduling
     * a resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick of a running timer; continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running countdown was interrupted, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo,ejercicioNext;

    /**
     * Preference file for the subscription flags; voice and whistle settings are read from the
     * default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes synchronously and returns whether it succeeded, and that result is dropped
     * here.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources ().getString (R.string.barra_m1_10);
        ejercicioDesc = getResources ().getString (R.string.Desc_barra_m1_10);
        // Asset name read in full below; it is also passed to the detail screen.
        ejercicioGif = "barra_m1_10.gif";
        ejercicioVideo = "yeTtpNDL0k8";
        // Name spoken after the "pausa" text when moving forward; here it reads the same string
        // resource as the current exercise.
        ejercicioNext = getResources().getString( R.string.barra_m1_10);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory; on IOException the view stays empty and the
            // countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // IMAGENES //------------------------------------------------------------------------------

        ((ImageView) findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);
        LinearLayout myLayout = (LinearLayout) findViewById(R.id.info);
        myLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag: the timer stops itself on its next tick, leaving
                // timeRemaining for continue.
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, parsed from a string.
        String myValue = "35";
        duration = Integer.parseInt(myValue);
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno9 customDialogInfoClase9Entreno9 = new DialogInfoClase9Entreno9(MainActivity5.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if the monthly, biyearly or yearly flag is true; an ad is requested
        // only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isCanceled = false;
                // The old timer is cancelled first so that two timers cannot both tick and
                // overwrite timeRemaining.
                long duration1 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration1, 100) {

                    public void onTick(long millisUntilFinished) {
                        // A tick that sees either flag cancels this timer without changing
                        // timeRemaining, which freezes the resume point.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division floors the seconds, so 34999 ms shows "34".
                            textView.setText("" + millisUntilFinished / 1000);
                            // The divisor uses the full duration even after a resume, so the bar
                            // continues from where it stopped: with 35 s, 35000 ms gives 100 and
                            // 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so cues play unless the setting was turned off.
                if (sharedPref.getBoolean("voz", true)) {String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter); }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause); }
                // The timer keeps running until its next tick sees this flag.
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isPaused = true;
                // The running timer stops on its next tick, and onStop will not schedule a resume
                // because this screen is finishing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {String texto = getResources().getString (R.string.pausa); String ejer = ejercicioName;
                    ttsManager.initQueue(texto + ejer); }
                // Going back opens Pause_5. Going forward, by the right button or at the end of
                // the countdown, opens Pause_6.
                Intent inten = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(inten);
                // Zero transition animations make the switch between screens instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;

                // Announces the name held in ejercicioNext, the same text onCountdownFinish
                // speaks.
                if (sharedPref.getBoolean("voz", true)) {String texto = getResources().getString (R.string.pausa); String ejer = ejercicioNext;
                    ttsManager.initQueue(texto + ejer); }
                Intent intent1 = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) { DialogCerrarRutina customDialog = new
                    DialogCerrarRutina(MainActivity5.this);
                // The dialog is shown by its own constructor. The GIF and the timer stay paused
                // after the dialog is closed or continued, until the continue button is tapped.
                gifImageView.stopAnimation();
                isPaused = true;}
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties toward the opposite end as progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Region TTS
        ttsManager = new TTSManager();
        // Created before the first countdown starts; every voice cue on this screen goes through
        // this one instance.
        ttsManager.init(this);

        // 35 * 1000 gives 35000 ms for the first run.
        long duration1 = duration * 1000;
        // First run of the countdown; its tick and finish logic match the timer the continue
        // button builds.
        countDownTimer = new CountDownTimer(duration1, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Preloaded here so the exit dialog has an ad to show; after each ad is closed, another is
        // requested.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // Restarts the GIF that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a tap on continue reuses its restart logic: a new timer starts from
            // timeRemaining, and the resume cue is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one that was paused by
        // the user stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels the timer at once rather than waiting for its next tick, so timeRemaining
            // keeps its last value.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed () {
        // Replaces the default back action: back only opens the exit dialog and pauses the
        // exercise.
        DialogCerrarRutina customDialog = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Leads to the same screen as the right button, and adds the whistle when "pito" is on (its
     * default is true).
     */
    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left a small nonzero value.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext()); }
        if (sharedPref.getBoolean("voz", true)) {String texto = getResources().getString (R.string.pausa); String ejer = ejercicioNext;
            ttsManager.initQueue(texto + ejer); }
        Intent myIntent = new Intent(this, Pause_6.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest
                .Builder()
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

    /**
     * Builds and shows the exit confirmation in its constructor, so callers need not keep a
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a touch outside dismisses it like the close icon
            // does.
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView imgButtonClosePopUp = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button imgButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button imgButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imgButtonClosePopUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exit opens the workout's class screen, shows the interstitial only when no
            // subscription flag is set, then finishes this screen.
            imgButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentone = new Intent(getApplicationContext(), Clase13ActivityEntreno16.class);
                    startActivity(intentone);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            } else {  mInterstitialAd.show(); }
                        }
                    }
                    // Set before finish, so onStop does not mark the countdown for resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            imgButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the exercise stays paused until continue is
                    // tapped.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls are passed on to the banner so that its ad work pauses, resumes and ends
        // with the activity.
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
     * Each call loads a new ad into the same InterstitialAd; addTestDevice registers DEVICE_ID as
     * a test device for the request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
