/*
 * Runs one timed exercise screen of a giant-set workout: it shows the exercise's animation and
 * name and counts down 35 seconds on a label and a progress bar. Then it opens the next pause
 * screen, optionally after a whistle and a spoken announcement. The isPaused, isCanceled and
 * timeRemaining fields are shared by the timer callbacks, the buttons and the lifecycle methods.
 * Pausing only sets a flag, so the running timer stops itself on its next tick, and resuming
 * builds a fresh timer from the saved remaining time. Subscription flags in a private preferences
 * file decide whether banner and interstitial ads are loaded or shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Set once in onCreate; ejercicioName is announced when stepping back and ejercicioNext when
     * stepping forward or finishing.
     */
    String ejercicioName,ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Exercise length in seconds; it sets both the starting milliseconds and the divisor that
     * scales ticks into progress.
     */
    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;

    /**
     * isPaused stops tick updates but play can clear it again; isCanceled marks that the screen is
     * being left. Either one makes the next tick cancel the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds written by a tick; play restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it; a pause the user made
     * stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in this private file (mode 0), apart from the default preferences
     * that hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * A missing key reads as false, so an unknown subscription counts as not subscribed and ads
     * stay on.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so a later read on this thread sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";
        ejercicioNext = getResources().getString(R.string.man_m7_7);

        ImageView image=(ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);
        TextView keys=(TextView)findViewById(R.id.titulo);
        keys.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view; if the asset cannot
        // be read, the screen goes on without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex){}

        // These final copies hold the texts and asset names that the info click passes as extras
        // to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView image_1=(ImageView)findViewById(R.id.ejer7);
        image_1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout myLinearLayout = (LinearLayout) findViewById(R.id.info);
        // Opening the details pauses the countdown; because isPaused is set first, onStop does not
        // flag a resume, so the user must press play on return.
        myLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent control = new Intent(MainActivity7.this, DetailActCls.class);
                control.putExtra("titulo", titu);
                control.putExtra("desc", des);
                control.putExtra("gif", g);
                control.putExtra("video", v);
                startActivity(control);
            }
        });

        // The default preferences hold the "voz" (speech) and "pito" (whistle) switches; both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "35";
        duration = Integer.parseInt(durationStr);

        ImageView buttonInfoEntrenamientos = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoEntrenamientos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity7.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set; the inner checks only hide it
        // again. It is loaded only when that flag is false.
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

        ImageView play = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown: the flags are cleared so the new timer's ticks are not rejected,
        // and the last saved remaining time is used.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read into a local before the new timer is built; for example, a pause at 20300
                // ms restarts a 20300 ms countdown.
                long timeRemaining = MainActivity7.this.timeRemaining;

                // The previous timer is cancelled so two timers never update the label and bar or
                // both reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            MainActivity7.this.timeRemaining = millisUntilFinished;
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            // Scales the remaining time to a percentage: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is read at click time; it is created later in onCreate, before any
                // click can happen.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only the flag is set here; the timer keeps running until its next tick, at most 100 ms
        // later, and then cancels itself.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Steps back: it marks the screen as leaving, announces the current exercise, opens
        // Pause_7 and closes this screen without a transition animation.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    String sino = pausa + nombre;
                    ttsManager.initQueue(sino);
                }

                Intent openActivity = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(openActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Steps forward the same way as a finished countdown, but with no whistle: it announces
        // the next exercise and opens Pause_8.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    String sino = pausa + nombre;
                    ttsManager.initQueue(sino);
                }

                Intent openActivity = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(openActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        // Asks for confirmation and pauses meanwhile; closing the dialog or pressing continue does
        // not restart the timer.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the exercise, because the chooser covers the screen and onStop will not
        // flag a resume while it is paused.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // The label and bar must be assigned before the first timer starts, because its ticks
        // write to them. The 180-degree rotation draws the bar mirrored.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // Speech is set up before the first timer, so an early finish can still announce the next
        // exercise.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Starts the full duration; for 35 seconds that is 35000 ms with a tick every 100 ms.
        long timeRemaining = duration * 1000L;

        // This first timer starts as soon as the screen is created, without waiting for play.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    MainActivity7.this.timeRemaining = millisUntilFinished;
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //instanciamos el interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        //insertamos nuestro id de bloque de anuncios
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        //verificamos si la publicidad esta cargada
        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed, another one is requested so one can be loaded for
        // the next exit.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){

                requestNewInterstitial();
            }
        });

        // The first load starts here, so an interstitial may be ready when the user leaves through
        // the exit dialog.
        requestNewInterstitial();

    }

    /**
     * This also runs on first launch, where resumeOnStart is still false, so only the animation
     * starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the play button's listener, so it uses the same restart path
            // and spoken cue as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Stops the countdown while the screen is hidden, but only if it was running, so returning
     * resumes it exactly once.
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
     * Back does not leave directly; it pauses and shows the same exit dialog as the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from either timer's onFinish; it zeroes the bar, plays the whistle and speech if
     * enabled, and moves on to the next pause screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            String sino = pausa+nombre;
            ttsManager.initQueue(sino);
        }
        // Finishing removes this screen from the back stack, so back from the pause screen does
        // not return to a finished timer.
        Intent start2 = new Intent(this, Pause_8.class);
        startActivity(start2);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * The request registers the test device constant; the listener callbacks are empty, so loading
     * has no further effect here.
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

    /**
     * The banner's resume, pause and destroy follow this activity's lifecycle; the null checks
     * cover a banner that was never found.
     */
    @Override
    public void onResume() {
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
     * Constructing this builds and shows the dialog at once; callers keep no reference to it. It
     * can be dismissed by tapping outside because it is cancelable.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaves the workout and opens the level screen, shows an interstitial to users
            // without the monthly flag, then dismisses and finishes.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // This opens the level screen; the dialog is dismissed and this activity
                    // finished below.
                    final Intent start = new Intent(getApplicationContext(), Clase4ActivityNivel_3.class);
                    startActivity(start);

                    // Only a false monthly flag leads to show(); the nested checks do nothing
                    // more.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }

                    }else {
                        mInterstitialAd.show();
                    }


                    // isCanceled keeps any tick that arrives before the activity is destroyed from
                    // updating views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses; the countdown stays paused until play is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                                    }
            });

            dialog.show();

        }

    }
    /**
     * Each load registers the same test device as the banner request.
     */
    private void requestNewInterstitial() {
        mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice(DEVICE_ID).build());

    }
}
