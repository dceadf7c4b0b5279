/*
 * Runs one timed exercise screen: it shows the exercise's name and an animated GIF read from the
 * app's assets, and counts down 55 seconds on a text view and a rotated progress bar. The isPaused
 * and isCanceled flags are shared by the timer, the buttons and the lifecycle methods. A tick that
 * sees either flag cancels its timer, and resuming builds a new timer from timeRemaining. When the
 * timer finishes, or the arrow buttons are pressed, control moves to the next or previous exercise
 * screen. Banner and interstitial ads are used only when the stored monthly subscription flag is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.Clase6Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.DialogInfoClases6Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {


    /**
     * Created in onCreate and used for every spoken cue (resume, pause, exercise names).
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds, used both to build the first timer and to scale progress
     * on each tick.
     */
    private int duration;
    private TextView textView;
    /**
     * Checked on each tick; set by every pause source (buttons, dialogs, onStop) and cleared only
     * by the continue button.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes just the sessions that
     * were not paused by the user.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    /**
     * Subscription flags are read from this named file, which is separate from the default
     * preferences that hold the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB"; //my preference file

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product ID never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productID) {
        return getPreferenceObject().getBoolean(productID, false);
    }

    /**
     * Uses commit, which writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String productID, boolean value) {
        getPreferenceEditObject().putBoolean(productID, value).commit();

    }

    /**
     * Set once in onCreate; ejercicio0Name is announced when going back, ejercicioName when moving
     * forward or when the timer ends.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    //----------adMob-----------
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Pauses the countdown and animation before opening the info dialog; the user must press
        // continue to restart the timer.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno2(P8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // If the asset cannot be opened or read, the exception is swallowed and the screen runs
        // without an animation.
        byte[] bytes = null;
        try {
            InputStream gif = this.getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(gif);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Marks this step in the row of exercise indicators with the red tint.
        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView IconMain = (ImageView) findViewById(R.id.image);
        IconMain.setImageResource(R.drawable.clases_06);

        // Final copies are taken so the click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P8.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);

                startActivity(intent);
            }
        });

        // Hides the indicators for positions 11 to 15, which this routine does not use.
        findViewById(R.id.ejer11).setVisibility(View.GONE);
        findViewById(R.id.ejer12).setVisibility(View.GONE);
        findViewById(R.id.ejer13).setVisibility(View.GONE);
        findViewById(R.id.ejer14).setVisibility(View.GONE);
        findViewById(R.id.ejer15).setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the banner: when it is true the banner is hidden whatever
        // the other flags hold, and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else  {
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText((int)R.string.preparate);

        // The "pito" and "voz" settings come from the default preferences, and both default to
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration is fixed at 55 seconds, so the first timer runs for 55000 ms with a tick every
        // 100 ms.
        String dur = "55";
        duration = Integer.parseInt(dur);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the shrinking bar drains in the reverse direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int arithmetic: 55 * 1000 = 55000 fits easily before widening to long.
        long timeInMili = duration * 1000;

        // The same tick and finish logic is duplicated in the continue handler's timer, so a
        // change to one needs the same change to the other.
        countDownTimer = new CountDownTimer(timeInMili, 100) {
            @Override
            public void onTick(long l) {

                // Pausing works by this check: the first tick after a flag is set cancels the
                // timer, and timeRemaining keeps the value from the last running tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    // Scales remaining time to 0 to 100: with 55 s, l = 55000 gives 55000 / 550 =
                    // 100 and l = 27500 gives 50.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {


                // Whistle and spoken name each play only if their setting is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ss = ejercicioName;
                    ttsManager.initQueue(ss);
                }

                progressBar.setProgress(0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // the next exercise screen starts fresh.
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        // Shows the exit dialog and pauses; the timer stays cancelled until continue is pressed.
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Resumes from timeRemaining. It is also triggered from onStart after a stop, so the
        // spoken resume cue plays there too.
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String ss = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ss);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer so two timers never tick against the same view.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer, this finish checks the "pito" and "voz" settings
                        // before the whistle and the name, then moves on.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ss = ejercicioName;
                            ttsManager.initQueue(ss);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();

            }
        });

        // Only sets the flag; the running timer stops itself on its next tick, within about 100
        // ms.
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ss = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ss);
                }

            }
        });


        // Setting both flags stops the current timer on its next tick and keeps onStop from
        // marking it to resume.
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ss = ejercicio0Name;
                    ttsManager.initQueue(ss);
                }

                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips ahead to the next exercise screen without waiting for the timer. Unlike onFinish,
        // this uses finish, so the activities below stay in the task.
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ss = ejercicioName;
                    ttsManager.initQueue(ss);

                }

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded here and reloaded after each close, so it can be shown from
        // the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() {
                //carga un nuevo anuncio intersticial
                requestNewInterstitial();
            }
        });

        //Carga un anuncio intersticial
        requestNewInterstitial();

    }

    /**
     * Restarts the GIF on each start. The timer is resumed only when onStop paused a running
     * countdown.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Saves whether the countdown was running so onStart can resume it. A timer the user paused is
     * left paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the same exit dialog as the close button and pauses.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog when constructed; callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancellable dialog can be dismissed by touching outside it, which leaves the
            // screen paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaves the routine: clears this task's activities and opens the routine's overview
            // screen.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno2.class));

                    // The interstitial is shown only when the monthly flag is false; when it is
                    // true, the nested reads change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else  {
                            mInterstitialAd.show();
                        }

                    // Marks the countdown cancelled so a pending tick does not resume it.
                    isCanceled = true;

                }
            });

            // Only closes the dialog; the countdown stays paused until the screen's own continue
            // button is pressed.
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
     * Called from onCreate only for users whose monthly flag is false; the listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * The ad view follows the activity lifecycle; the null checks cover any call made before
     * onCreate assigned it.
     */
    @Override public void onResume() {
        super.onResume();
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
     * Builds a new request each time; it is called once at creation and again from onAdClosed, so
     * a fresh ad is loaded after each one is dismissed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestInterstitial =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }

}
