/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, counts down 40 seconds on a circular progress bar and a text
 * timer, and then opens the next exercise screen. The isPaused and isCanceled flags are shared by
 * the button handlers and lifecycle callbacks: the active timer checks them on each tick and
 * cancels itself, while timeRemaining keeps the last remaining time so the play button can restart
 * from there. Voice cues go through TTSManager and a whistle through SoundPool, each gated by a
 * default preference. A banner and an exit interstitial are shown only while the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.Clase6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.DialogInfoClases6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Created near the end of onCreate; the click handlers that speak through it run only after
     * onCreate returns, so they never see it null.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds; it also scales the progress value in both onTick bodies.
     */
    private int duration;
    /**
     * Set by any action that leaves or covers the screen; the running timer cancels itself on its
     * next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user skips or exits, so a pending tick cannot keep updating the screen after
     * the activity is left.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to run, copied from each tick; the play button builds a new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only if the timer was running, so onStart resumes it once and then clears the
     * flag.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the app-wide preferences file that holds the subscription flags, separate from the
     * default preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioDesc;
    String ejercicioName, ejercicioGif, ejercicioNext;
    String ejercicioVideo;
    /**
     * Returns false for an item that was never saved, so a fresh install is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId){
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit() writes to disk synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value){
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        final ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno1(M7.this);
            }
        });


        //EJERCICIO
        ejercicioName = getResources().getString(R.string.z102);
        // Name, description, asset GIF name and video id are captured here and passed unchanged to
        // the detail screen.
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        //SUGERIDO
        ejercicioNext = getResources().getString(R.string.z37);
        //IMG BCK de la clase
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView title = (TextView)findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        //GIF
        try {
            // Reads the whole GIF from assets into memory before handing it to the view; if the
            // asset cannot be opened the view is left without an image.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}
        //INFO
        final String titu2 = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String des2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        //IMG TOOL
        ImageView img = (ImageView)findViewById(R.id.ejer7);
        img.setImageResource(R.drawable.ic_tool_8);

        LinearLayout inf = (LinearLayout)findViewById(R.id.info);
        inf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the four extras; the timer was paused just above so
                // time does not run while the details are shown.
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo",titu2);
                intent.putExtra("desc",des2);
                intent.putExtra("gif",gif2);
                intent.putExtra("video",video2);
                startActivity(intent);
            }
        });

        // Default preferences hold the user settings read below: "voz" for voice cues and "pito"
        // for the whistle, both on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so the first timer runs 40000 ms.
        duration = Integer.parseInt("40"); //segundos

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: true hides the banner, and false loads an ad into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }



        final ImageView play = (ImageView)findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resuming clears both flags before the new timer starts, otherwise its first tick
                // would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer so two timers never write to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time with a 100 ms tick interval.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress is the percentage of time left: divisor is 40*10 = 400, so
                            // 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            // Saved on every tick, so a pause loses at most one 100 ms interval.
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String playback = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(playback);
                }
            }
        });

        final ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Speaks the pause cue; the timer itself stops on its next tick once isPaused is
                // set.
                if (sharedPref.getBoolean("voz", true)) {
                    String playback = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(playback);
                }
                isPaused = true;
            }
        });


        //BOTONES
        final ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the running timer stops before this activity finishes and
                // the previous screen starts.
                isPaused = true;
                isCanceled = true;

                // The cue is the pause text joined directly to the current exercise name, with no
                // separator added here.
                if (sharedPref.getBoolean("voz", true)) {
                    String playback = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(playback + name);
                }

                //IR AL EJERCICIO
                Intent intent = new Intent(M7.this, P7.class);
                // Transitions are disabled so the switch between exercise screens appears instant.
                startActivity(intent);
                overridePendingTransition(0, 0);
                //SALIR
                finish();
            }
        });

        //BOTONES
        final ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same as the left button but moves forward to P8, announcing the suggested next
                // exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String playback = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(playback + name);
                }

                //IR AL EJERCICIO
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                //SALIR
                finish();
            }
        });

        final ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit confirmation and pauses the timer and animation while it is open.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers a plain-text share through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //INICIAR CIROCULAR PROGRESS
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the ring empties in the opposite direction as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        // These views must be bound before the first timer below starts, since its onTick writes
        // to them.
        textView = (TextView) findViewById(R.id.timer);
        //TTS
        ttsManager = new TTSManager();
        // Initialised with this activity as context.
        ttsManager.init(this);



        //PRIMERA CUENTA ATRAS
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded here so it is ready when the user leaves through the exit
        // dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String str = getResources().getString(R.string.interstitial_ad_unit_id);

        mInterstitialAd.setAdUnitId(str);
        mInterstitialAd.isLoaded();
        // After an interstitial is closed a new one is requested, so a later show has one loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Modal exit dialog: the close icon and "continue" only dismiss it, while "exit" ends the task
     * and restarts the class overview.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like "continue"; the timer stays
            // paused either way until play is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // finishAffinity ends this activity and those below it in the same task before the
            // overview is started fresh.
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //SALIR
                    finishAffinity();
                    //REINICIAR
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel2Entreno1.class));

                    // As with the banner, only the monthly flag matters: when it is false the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }

                    // Marks the routine as canceled so a pending timer tick cancels instead of
                    // updating views.
                    isCanceled = true;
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
        // Restarts the GIF each time the screen becomes visible, including the first time.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play handler, so resuming also recreates the timer from timeRemaining and
            // speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is remembered for resumption; a screen the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the timer.
        new M7.DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when a timer runs out: clears the ring, plays the whistle and voice cue if enabled,
     * and moves on to P8, the same target as the right button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String playback = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(playback + name);
        }

        //IR AL EJERCICIO
        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        //SALIR
        finish();
    }

    /**
     * Builds a request marked with the test device id and loads it into the bottom banner; the
     * listener callbacks do nothing.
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

        // Banner lifecycle calls are forwarded only when the view was found.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Shared by onCreate and onAdClosed; each call starts loading a fresh interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


}
