/*
 * Runs a 60-second rest countdown before the next exercise, with an animated gif of that exercise,
 * a progress bar, and spoken and whistle cues. onCreate wires every control and starts a timer
 * whose ticks write the remaining time into timeRemaining. Controls that halt the countdown only
 * set isPaused or isCanceled, and the next tick then cancels the timer; the continue button builds
 * a new timer from timeRemaining. When a timer finishes, or the right arrow is tapped, the screen
 * moves on to MainActivity2, and the left arrow goes to MainActivity1. onStop and onStart share
 * resumeOnStart, so a countdown that was running halts while the screen is hidden and resumes on
 * return, and subscription flags read from PREF_FILE decide whether ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.Clase4ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    /**
     * Default shared preferences, read for the "pito" whistle and "voz" voice switches, both of
     * which count as on when never saved.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also sets the divisor that turns milliseconds into a
     * progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Mode 0 is the same as Context.MODE_PRIVATE, so this and getPreferenceEditObject open the
     * same PREF_FILE store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

        return pref.edit();
    }
    /**
     * Returns the stored flag for a subscription id, or false when that key was never written.
     */
    public boolean getSubscribeItemValueFromPref(String param) {

        return getPreferenceObject().getBoolean(param, false);

    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String param, boolean value) {

        getPreferenceEditObject().putBoolean(param, value).commit();

    }

    private TTSManager ttsManager = null;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Set by every control that halts the countdown; the running timer sees it on its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving by the arrows or the exit dialog, so a pending tick cancels the timer and
     * onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not halted; the continue button restarts
     * the countdown from this value. It starts at 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halted a running countdown, and read and cleared once by onStart.
     */
    private boolean resumeOnStart = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // ejercicio0Name is spoken on the left arrow and ejercicioName on finish or the right
        // arrow; here both hold the same string.
        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole gif asset into memory and hands the bytes to the view; if the asset
        // cannot be opened, the exception is dropped and setup goes on with no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ioException) {
        }
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_04);

        // Opens the exercise detail screen with its title, description, gif and video.

        final String titulo0 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPaused is already true when onStop runs after this, so returning from the
                // detail screen does not resume the countdown; the continue button must be tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);

                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });
        // Subscriptions
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true, and the nested checks of the
        // other ids only hide it again; when the monthly flag is false, the banner is loaded
        // instead.
        boolean item1Subscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(item1Subscribed) {
            mBottomBanner.setVisibility(View.GONE);
            boolean item2Subscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(item2Subscribed) {
                mBottomBanner.setVisibility(View.GONE);
                boolean item3Subscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(item3Subscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        // Subscriptions

        TextView preparet = (TextView)findViewById(R.id.textPausa);
        preparet.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 60 seconds, so end below is 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // Every spoken cue on this screen is queued through this manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long end = duration * 1000;

        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider dialogInfo = new DialogInfoWeider(Pause_2.this);
            }
        });

        countDownTimer = new CountDownTimer(end, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // While running, whole seconds are shown and progress is millis / (duration * 10),
                // e.g. 60000 / 600 = 100 and 30000 / 600 = 50. Once either flag is set, the timer
                // cancels itself and timeRemaining keeps the last running value.
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, e.g. 59950 / 1000 shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // The whistle and the voice both default to on when the preference was never
                // saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String txt  = ejercicioName;
                    // Announces the upcoming exercise's name before switching to it.
                    ttsManager.initQueue(txt);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from MainActivity2 does not return to this pause screen.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // DialogCerrarRutina shows itself from its constructor; the countdown halted here
                // stays halted if the dialog is dismissed without leaving.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused is already set when onStop runs, so the countdown does not resume by
                // itself after the share chooser closes.
                Intent shareIntent=new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        ImageView playanim = (ImageView)findViewById(R.id.continuar);
        playanim.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken on every resume, including the automatic one that onStart triggers.
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a fresh timer from the saved timeRemaining, after cancelling
                // the earlier one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming from timeRemaining keeps progress on the same scale because duration is
                // unchanged, e.g. 24000 ms left resumes at 24000 / 600 = 40.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String txt  = ejercicioName;
                            ttsManager.initQueue(txt);
                        }
                        progressBar.setProgress(0);
                        // Same exit path as the first timer: whistle, voice, then MainActivity2
                        // with finishAffinity.
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Unlike the arrows, pausing leaves isCanceled false, so continue resumes from
                // timeRemaining.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags makes a pending tick cancel the timer, and onStop then skips
                // scheduling a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt  = ejercicio0Name;
                    ttsManager.initQueue(txt);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish closes only this screen, unlike the finishAffinity used when the timer
                // ends.
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt  = ejercicioName;
                    ttsManager.initQueue(txt);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Built with the application context, with the unit id taken from resources.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if(!mInterstitialAd.isLoaded()){
        }
        // Loads a new ad after each close, so a later show has a fresh one.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load of the interstitial that the exit dialog shows.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start, where resumeOnStart is still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by clicking continue, so it takes the same path a user tap does: voice cue,
            // gif, and a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is halted and remembered; one already paused
        // or cancelled is left for the user to resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it halts the countdown and asks through the exit dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor, so creating an instance is all
     * callers do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside also dismisses it, with the countdown still
            // halted.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving returns to Clase4ActivityNivel_1 and finishes this activity below.
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_1.class));
                    // Subscriptions
                    boolean item1Subscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // The interstitial is shown only when the monthly flag is false; the results
                    // of the other lookups are not used.
                    if(item1Subscribed) {
                        boolean item2Subscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(item2Subscribed) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Subscriptions
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Continuar only closes the dialog; the countdown stays paused until the screen's
            // continue button is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Each request names DEVICE_ID as a test device; onCreate calls this once and the close
     * listener calls it after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false; both listener callbacks do nothing.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // Forwards the activity's resume to the banner; the same pattern follows for pause and
        // destroy.
        if( mBottomBanner != null ) {
            mBottomBanner.resume();
        }

    }
    @Override
    public void onPause() {
        super.onPause();
        if( mBottomBanner != null ) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if( mBottomBanner != null ) {
            mBottomBanner.destroy();
        }
    }
}
