/*
 * Runs one timed exercise screen of a superset workout: it shows the exercise title and an
 * animated GIF from assets, and counts down 35 seconds with a progress bar and a seconds label.
 * The countdown is stopped cooperatively: buttons and lifecycle callbacks set isPaused or
 * isCanceled, and the running timer cancels itself on its next tick. The continue button, or a
 * return to the foreground, builds a new timer from timeRemaining. When time runs out, or the user
 * skips forward or back, the screen optionally speaks a cue, opens the matching pause screen and
 * finishes. A bottom banner and an interstitial ad are shown unless the stored subscription flags
 * say otherwise.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Counts down visually; rotated 180 degrees in onCreate, so it drains from the opposite side.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds; also the divisor base that maps remaining milliseconds to
     * a 0–100 progress value.
     */
    private int duration;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Default app preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches,
     * both defaulting to true. They are separate from the PREF_FILE store used for subscription
     * flags.
     */
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the exercise. The timer only notices it on
     * its next tick, where it cancels itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by a live tick; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes just those sessions
     * and not ones the user paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Subscription flags live in the PREF_FILE store opened with mode 0 (MODE_PRIVATE), not in the
     * default preferences.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for keys never saved, so a fresh install counts as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Fixed content for this screen. ejercicioNext is the name spoken when moving on to the
        // following exercise.
        ejercicioName = getResources().getString(R.string.man_m3_24);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_24);
        ejercicioGif = "man_m3_24.gif";
        ejercicioVideo = "89Qpzf1X1Oc";
        ejercicioNext = getResources().getString(R.string.man_m3_15);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view. On IOException the view stays empty
        // and the countdown still starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView ico = (ImageView)findViewById(R.id.ejer9);
        ico.setImageResource(R.drawable.ic_tool_8);

        LinearLayout botInfo = (LinearLayout)findViewById(R.id.info);
        botInfo.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo",titulo1);
                intent.putExtra("desc",desc1);
                intent.putExtra("gif",gif1);
                intent.putExtra("video",video1);
                startActivity(intent);;
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; the initial timer below therefore runs 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity9.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true. If it is false, the banner is
        // loaded whatever the other two flags hold.
        boolean subscribeStatus1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (subscribeStatus1) {
            mBottomBanner.setVisibility(View.GONE);
            boolean subscribeStatus2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (subscribeStatus2) {
                mBottomBanner.setVisibility(View.GONE);
                boolean subscribeStatus3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (subscribeStatus3) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // This local variable shadows the gifImageView field, so the listeners reach the animated
        // view through MainActivity9.this.
        ImageView gifImageView = (ImageView)findViewById(R.id.continuar);
        gifImageView.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity9.this.gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                long initialMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(initialMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Turns the remaining time into a percentage: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saving only on live ticks keeps the value from the last tick before
                            // a pause.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String TextoAleman = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but clicks can only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(TextoAleman);
                }
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity9.this.gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String TextoAleman = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TextoAleman);
                }
                // Only the flag is set here; the timer stops on its next tick and timeRemaining
                // keeps its last value for the continue button.
                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String audio = getResources().getString(R.string.pausa);
                    String audio2 = ejercicioName;
                    ttsManager.initQueue(audio + audio2);
                }
                Intent is = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(is);
                overridePendingTransition(0, 0);
                // Finishing stops this screen from staying on the back stack behind the pause
                // screen.
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String audio = getResources().getString(R.string.pausa);
                    String audio2 = ejercicioNext;
                    ttsManager.initQueue(audio + audio2);
                }
                Intent is = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(is);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity9.this);
                MainActivity9.this.gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity9.this.gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, so any spoken cue from a tick or finish has an
        // initialised manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long initialMillis = duration * 1000;
        countDownTimer = new CountDownTimer(initialMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Cooperative stop: a pause or cancel flag set anywhere ends this timer on its
                    // next tick.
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
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close so a later exit has a fresh ad ready to show.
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
        // Restarts the GIF on each return to the foreground. The countdown resumes only if onStop
        // had stopped a running one.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so resuming follows the same restart path as a
            // manual tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume. One already paused or cancelled by
        // the user stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the timer reaches zero. It optionally plays the whistle and speaks the pause cue
     * with the next exercise's name, then moves to Pause_10 and closes this screen.
     */
    private void onCountdownFinish() {
        // The last tick may leave a small value above zero, so the bar is emptied explicitly.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String audio = getResources().getString(R.string.pausa);
            String audio2 = ejercicioNext;
            ttsManager.initQueue(audio + audio2);
        }
        Intent is = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(is);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The same request builder is used for the interstitial in requestNewInterstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * Exit-confirmation dialog. Creating it shows it at once, and it uses the outer activity's
     * preferences, ad and flags.
     */
    private class DialogCerrarRutina
    {
        @SuppressLint("ResourceType")
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside also dismisses it and leaves the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView voltar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            voltar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The close icon and the continue button only dismiss the dialog, and the
                    // countdown stays paused.
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens the level overview before finishing this screen, so the user lands
                    // there.
                    Intent intent = new Intent(getApplicationContext(), Clase3ActivityNivel_2.class);
                    startActivity(intent);
                    // The interstitial is shown only when the monthly flag is false. When it is
                    // true, the other lookups do not change what happens.
                    boolean subscribeStatus1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(subscribeStatus1)
                    {
                        boolean subscribeStatus2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(subscribeStatus2)
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }
                    // Marks the session as cancelled so onStop will not schedule an auto-resume
                    // while the screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            // Shown at the end, after all three buttons have their listeners.
            dialog.show();
        }
    }

    /**
     * Builds a fresh request each time. It is called once from onCreate and again after every
     * interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
