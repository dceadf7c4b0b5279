/*
 * Runs a 10-second get-ready countdown before the next exercise of a giant-set workout, showing
 * that exercise's title, animated GIF and a progress bar, then opening MainActivity8. Pausing
 * works through two shared flags, isPaused and isCanceled: every control that should stop the
 * count sets them, and the running timer cancels itself on its next tick, leaving timeRemaining at
 * the last value it showed. The continue icon builds a fresh timer from timeRemaining, and onStop
 * and onStart reuse that path to resume after the screen comes back. Stored subscription flags
 * decide whether the bottom banner loads and whether the interstitial shows when the user quits
 * the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Set once in onCreate; ejercicio0Name is spoken when going back to MainActivity7, and
     * ejercicioName when moving on to MainActivity8.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that should stop the countdown; the timer's onTick checks it and
     * cancels itself, so setting this flag alone is enough to stop counting.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving this screen (back, next, quit); besides stopping the timer it also
     * keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue icon builds
     * its replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Separate from the default preferences read for the sound and voice flags; this file holds
     * the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String pref_code){
        SharedPreferences pref = getPreferenceObject();
        // Defaults to false, so a key that was never stored counts as not subscribed.
        return pref.getBoolean(pref_code, false);
    }

    public void saveSubscribeItemValueToPref(String pref_code, boolean isSubscribed){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously and returns a success flag, which is not used here.
        editor.putBoolean(pref_code, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m9_1);
        ejercicioName  = getResources().getString(R.string.man_m9_7);
        ejercicioDesc  = getResources().getString(R.string.Desc_man_m9_7);
        ejercicioGif   = "man_m9_7.gif";
        ejercicioVideo = "P0K-WxUm-OA";

        TextView texto_titulo = findViewById(R.id.titulo);
        texto_titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        InputStream inputStream;
        // The whole GIF is read into a byte array before the view plays it; if the asset cannot be
        // opened, the exception is caught and the screen goes on without the animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e1) {
        }

        ImageView ejercicios = (ImageView)findViewById(R.id.ejer8);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc   = ejercicioDesc;
        final String gif    = ejercicioGif;
        final String video  = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Stops the countdown while the detail screen is open; since isPaused stays true,
                // onStop will not schedule a resume, so counting restarts only from the continue
                // icon.
                isPaused = true;

                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //----------------------------------------------------------------------------------------------------------------------------------------------------------------
        //AD CONFIGURATION
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // The three subscription keys are checked in turn; any true value hides the banner, and
        // only when all three are false is the banner requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }

        else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }

            else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }

                else {
                    //----------------------------------------------------------------------------------------------------------------------------------------------------------------
                    //BOTTOM BANNER

                    setUpBottomBanner();
                }

            }

        }


        //----------------------------------------------------------------------------------------------------------------------------------------------------------------
        //START TIMER

        TextView texto_pausa = findViewById(R.id.textPausa);
        texto_pausa.setText(R.string.preparate);

        //Get shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Timeout value in seconds
        duration     = Integer.parseInt("10");

        progressBar  = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180f);
        textView     = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before any timer or listener exists, because onFinish and several click
        // handlers queue speech through it.
        ttsManager.init(this);

        // 10 seconds × 1000 gives 10,000 ms for the first timer.
        final long millisInFuture = duration * 1000;
        ImageView rutina = findViewById(R.id.buttonInfoClases);
        rutina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pauses the countdown while the giant-set info dialog is shown; it resumes only
                // from the continue icon.
                isPaused = true;

                DialogInfoGiantSet dialog = new DialogInfoGiantSet(
                        Pause_8.this);

            }
        });


        //Countdown Timer Object
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 100, so with 7,500 ms left the bar is at 75 and the label
                    // reads 7; at 10,000 ms it is 100, and it falls to 0 as time runs out.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only on active ticks, so after a pause it keeps the value shown just
                    // before the pause.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick ends this timer instance; the continue icon
                    // must create a new one to count again.
                    cancel();
                }
            }

            public void onFinish() {
                // Whistle and spoken exercise name each play only if their preference is on, which
                // it is by default.
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)){
                    final String str = ejercicioName;
                    ttsManager.initQueue(str);
                }

                // Clears the bar explicitly, since the last tick can leave it slightly above zero.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so backing
                // out of MainActivity8 does not return here.
                finishAffinity();
            }
        }.start();

        //----------------------------------------------------------------------------------------------------------------------------------------------------------------
        //BOTTOM BUTTONS

        //BUTTON CERRAR
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quit dialog shows while the countdown is paused; dismissing it leaves
                // isPaused set, so counting restarts only from the continue icon.
                new DialogCerrarRutina(
                        Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BUTTON SHARE
        ImageView shareBtn = findViewById(R.id.buttonShare);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before opening the share chooser so the countdown does not end while the
                // user is in another app.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //----------------------------------------------------------------------------------------------------------------------------------------------------------------
        //BOTTOM ICONS

        //CONTINUAR
        ImageView continueicon = findViewById(R.id.continuar);
        continueicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //TTS
                if (sharedPref.getBoolean("voz",true)){
                    final String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;

                //Start Timer
                if (countDownTimer != null) {
                    // Cancel the old instance before replacing it so two timers never tick and
                    // finish at once.
                    countDownTimer.cancel();
                }
                // Resumes from the saved time: paused at 4,300 ms left, the new timer runs 4,300
                // ms, the label shows 4 and the bar restarts at 43.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same finish path as the first timer: optional whistle and voice, bar
                    // cleared, MainActivity8 opened and the task cleared below it.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String str = ejercicioName;
                            ttsManager.initQueue(str);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        //PAUSA
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer notices it on its next tick and cancels
                // itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)){
                    final String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
            }
        });

        //ATRAS
        ImageView atrasicon = findViewById(R.id.left);
        atrasicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is also set so that onStop, which follows finish, does not mark the
                // countdown for resumption.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    final String str = ejercicio0Name;
                    ttsManager.initQueue(str);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, finish closes only this activity.
                finish();
            }
        });

        //NEXT
        ImageView nexticon = findViewById(R.id.right);
        nexticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    final String str = ejercicioName;
                    ttsManager.initQueue(str);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //----------------------------------------------------------------------------------------------------------------------------------------------------------------
        //INTERSTITIAL AD

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Created with the application context; the listener reloads an ad each time one is
        // closed, so a later quit has a fresh ad to show.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isLoaded = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the user quits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the GIF always plays when the screen
        // becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue icon's handler, which also speaks the resume phrase if voice is
            // enabled.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is interrupted and flagged for resume; one
        // already paused or cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always assigned in onCreate before onStop can run.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it shows the quit dialog and pauses the countdown
        // instead of leaving.
        new DialogCerrarRutina(
                Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the quit dialog from its constructor; it is an inner class so its listeners
     * can start activities, show the interstitial and finish this activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a back press or an outside touch dismisses the dialog like
            // "continue", leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //CERRAR
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quitting opens the level screen, then runs the same three-key subscription
                    // check as the banner: the interstitial shows only when none of the flags is
                    // set.
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));
                    //----------------------------------------------------------------------------------------------------------------------------------------------------------------
                    //CODE FOR INTERSTITIAL AD DISPLAY

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //if user paid do nothing
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //if user paid do nothing
                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //if user paid do nothing
                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Marks the countdown cancelled so onStop, triggered by finish, does not
                    // schedule a resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; isPaused stays true, so the countdown resumes from the
                    // continue icon.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
    //----------------------------------------------------------------------------------------------------------------------------------------------------------------
    //ANUNCIOS

    //INTERSTITIAL AD
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void requestNewInterstitial() {
        // Called once from onCreate and again after each interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);


        // Both callbacks are empty; the banner needs no follow-up when it loads or closes.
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
        // Passes the activity's resume on to the banner so its ads resume, guarded in case the
        // view lookup returned null.
        if (mBottomBanner!=null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null) {
            // Pauses banner activity while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!=null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
