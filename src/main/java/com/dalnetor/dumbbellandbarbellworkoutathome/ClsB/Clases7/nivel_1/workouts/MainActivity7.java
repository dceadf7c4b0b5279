/*
 * Runs one timed exercise screen: it shows the exercise title and a looping GIF from assets,
 * counts down 35 seconds on a progress bar and a seconds label, and when the count ends it
 * whistles, speaks the next step and opens Pause_8. The play, pause, previous, next, info, close
 * and back controls all act through the shared isPaused and isCanceled flags. The countdown's
 * onTick cancels its own timer as soon as either flag is set, and resuming starts a new timer from
 * timeRemaining. onStop and onStart use resumeOnStart to halt a running countdown when the screen
 * is hidden and restart it when it returns. Subscription flags stored in a private preference file
 * decide whether the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Created and initialised late in onCreate; only click handlers and onCountdownFinish use it,
     * and each spoken cue is gated by the "voz" preference, which defaults to true.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also sets the progress divisor (duration * 10), so it must
     * be nonzero before the first tick.
     */
    private int duration;
    private TextView textView;
    /**
     * Setting this does not stop the timer at once: the next onTick, at most about 100 ms later,
     * sees it and cancels the timer.
     */
    private boolean isPaused =false;
    /**
     * Set when the screen is being left, so ticks stop and onStop does not arm an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; continuar restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only if the countdown was running, and consumed once in onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after the "pausa" phrase whenever the screen moves on to Pause_8.
     */
    String ejercicioNext;
    //BANNER
    private AdView mBottomBanner;
    /**
     * Holds only the subscription flags, kept apart from the default preferences that store "voz"
     * and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so a read right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    //global ads
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice on every ad request built in this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";



    /**
     * Registers all listeners first, then assigns the progress bar and label, then starts the
     * timer; the order matters because onTick writes to both views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.man_m6_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_4);
        ejercicioGif = "man_m6_4.gif";
        ejercicioVideo = "U-Hzliwoxcs";
        ejercicioNext = getResources().getString(R.string.man_m6_4);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_07);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;
        ImageView icon = (ImageView) findViewById(R.id.ejer7);
        icon.setImageResource(R.drawable.ic_tool_8);

        //INFO CLASE
        LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused stops the timer on its next tick, so onStop then leaves resumeOnStart
                // false and the countdown does not restart on return until continuar is pressed.
                Intent explicit = new Intent(MainActivity7.this, DetailActCls.class);
                explicit.putExtra("titulo", title);
                explicit.putExtra("desc", description);
                explicit.putExtra("gif", gifName);
                explicit.putExtra("video", videoName);
                startActivity(explicit);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultValue = "35";
        // A fixed 35 seconds, which becomes a startTime of 35000 ms further down.
        duration = Integer.parseInt(defaultValue);

        ImageView infoEjercicio = (ImageView) findViewById(R.id.buttonInfoClases);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider dialog = new DialogInfoWeider(MainActivity7.this);
            }
        });

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);

        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);

        }else {
            setUpBottomBanner();
        }
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long startTime = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking at once and writing
                // to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starting from timeRemaining means a pause at 20400 ms resumes with 20 shown and
                // a progress value of 58.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            // Update the timer text view and progress bar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and the last second gives 2 or less.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else{
                            // Cancelling inside onTick also stops onFinish, so a paused or
                            // cancelled timer never triggers the hand-off to Pause_8.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase);
                }
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // The running timer is stopped by the next tick, not here, and timeRemaining keeps
                // the last unpaused value.
                isPaused = true;
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer stops and onStop, which runs as the activity
                // finishes, does not arm a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nextEj = getResources().getString(R.string.pausa);
                    String ej = ejercicioName;
                    // Speaks the current exercise name here, while the next button and a natural
                    // finish speak ejercicioNext.
                    ttsManager.initQueue(nextEj+ej);
                }

                Intent explicit = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(explicit);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same effect as letting the countdown finish, except that no whistle plays.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nextEj = getResources().getString(R.string.pausa);
                    String ej = ejercicioNext;
                    ttsManager.initQueue(nextEj+ej);
                }
                Intent explicit = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(explicit);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //CLOSE & SHARE FROM ACTIVITYCLASE
        ImageView closeClase =(ImageView) findViewById(R.id.buttonClose);
        closeClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the instance is not kept.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share =(ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar empties in the reverse direction as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //voice manager
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);

        // Set the duration of the countdown timer
        long startTime = duration * 1000;

        // Start the countdown timer
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Update the timer text view and progress bar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else{
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //intersicial
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * Builds and shows the quit confirmation entirely in its constructor. The close and continue
     * buttons only dismiss it and leave isPaused set, so the countdown stays stopped until the
     * user presses continuar.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            final Button salir ,continuar;
            final ImageView close;

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            salir  = (Button) dialog.findViewById(R.id.buttonSalir);
            continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //Intent a Clases
                    Intent explicit = new Intent(getApplicationContext(), Clase7ActivityNivel_1.class);
                    startActivity(explicit);

                    //Mostrar Intersticial
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                    }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    }else {
                        mInterstitialAd.show();
                    }
                    // Set before finish so that onStop sees a cancelled exercise and does not arm
                    // a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing continuar's click path restarts the timer from timeRemaining and speaks the
            // resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one already paused by a control stays
        // paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the quit confirmation, so back alone never leaves
        // the screen.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish, which never fires once onTick has cancelled that
     * timer.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle is on unless the "pito" preference is stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String nextEj = getResources().getString(R.string.pausa);
            String ej = ejercicioNext;
            ttsManager.initQueue(nextEj + ej);
        }

        // Goes to the same screen as the next button, then finishes this activity so it is not
        // left in the back stack.
        Intent explicit = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(explicit);
        overridePendingTransition(0, 0);
        finish();

    }

    //BANNER
    private void setUpBottomBanner() {
        //Banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loaded only when no subscription flag is set; otherwise the banner stays hidden and
        // unloaded.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume, pause and destroy on to the banner so its ad follows the
        // lifecycle.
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
     * Builds a new request on each call, because the close listener calls this again after every
     * interstitial is dismissed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
