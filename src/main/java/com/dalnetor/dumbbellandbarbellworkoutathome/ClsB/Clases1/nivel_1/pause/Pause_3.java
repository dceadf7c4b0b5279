/*
 * Runs a 60-second rest countdown before an exercise: it shows the exercise title, an asset GIF
 * and a timer with a progress bar, plus pause, resume, info, share, close and previous/next
 * controls. onCreate fills the screen, shows the ad banner only when the monthly subscription flag
 * is not stored, and starts a 100 ms countdown whose ticks update the text and bar and record
 * timeRemaining. Pausing controls only set isPaused, and the next tick then cancels the running
 * timer. The resume button builds a new timer from timeRemaining. When a timer finishes, it plays
 * the enabled whistle and voice cues and moves on to MainActivity3. onStop and onStart use
 * resumeOnStart so that a countdown running when the screen was hidden continues when it returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {



    /**
     * Default preferences that hold the "pito" (whistle) and "voz" (voice) switches. Each switch
     * reads as true when it has never been saved.
     */
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    /**
     * Name of the private preference file that stores one boolean per subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //method to return the shared preference object reference
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE. The file is looked up on every call, so nothing is
        // cached here.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //method to return the shared preference edit object reference
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return  pref.edit();
    }

    /**
     * Returns false for an id that has never been saved, so a new install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribId){
        return getPreferenceObject().getBoolean(subscribId,false);
    }

    public void saveSubscribeItemValueToPref(String subscribId, boolean value){
        // commit() writes synchronously, and its success result is discarded.
        getPreferenceEditObject().putBoolean(subscribId,value).commit();
    }

    /**
     * Set once in onCreate and passed unchanged to the detail screen from the info handler.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Shared by both timers, every button handler and onStop. Any true value makes the next tick
     * cancel its timer instead of updating the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecond count shown by a running tick. The resume timer starts from this value. It
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was still running, and cleared again in onStart.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private android.widget.TextView textView;
    /**
     * Rest length in seconds. It sets the total time and also the divisor used for progress.
     */
    private int duration;

    String ejercicioName;
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        // Asset file name read through getAssets() below, and also passed to the detail screen.
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";

        TextView titu = (TextView) findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] gif = null;
        InputStream in;
        // The whole GIF is read into memory. If opening fails, the view gets no bytes and no
        // animation starts.
        try {
            in = getAssets().open(ejercicioGif);
            gif = IOUtils.toByteArray(in);
            gifImageView.setBytes(gif);
            gifImageView.startAnimation();
        }
        catch (IOException e) {
        }

        ImageView b1 = (ImageView)findViewById(R.id.ejer3);
        b1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red tint.
        b1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifA = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sets no timer call directly. The countdown stops at its next tick, which keeps
                // timeRemaining at the last value shown.
                isPaused = true;

                Intent c2 = new Intent(Pause_3.this,DetailActCls.class);
                c2.putExtra("titulo", titulo);
                c2.putExtra("desc", desc);
                c2.putExtra("gif", gifA);
                c2.putExtra("video", video);
                startActivity(c2);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true. The other two flags are read only in
        // that case, and every branch of that path leaves the banner hidden. Otherwise an ad is
        // loaded.
        boolean subscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (subscribedMonthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean subscribedBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (subscribedBiyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean subscribedYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (subscribedYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Get shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at "60", so duration is 60 and totalTime is 60 000 ms.
        String workDur = "60";
        duration = Integer.parseInt(workDur);

        progressBar = (android.widget.ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it fills and empties.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalTime = duration * 1000;

        ImageView b = (ImageView)findViewById(R.id.buttonInfoClases);
        b.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;


                // The timer has stopped through isPaused, and nothing in this handler restarts it.
                // Only the resume button does.
                DialogInfoWeider dialogInfoWeider = new DialogInfoWeider(Pause_3.this);
            }

        });

        // Counts down totalTime in 100 ms steps, so the text and bar refresh ten times a second.
        countDownTimer = new CountDownTimer(totalTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down, so 59 950 ms displays as
                    // 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration*10 = 600. At 60 000 ms the progress is 100, at 30
                    // 000 ms it is 50, and at 599 ms it is 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the user has never changed the preference.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                // finishAffinity() also closes the earlier activities of this task, so back does
                // not return to the workout screens.
                finishAffinity();

            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                // The dialog shows itself from its constructor. The line after it pauses the
                // countdown while the dialog is open.
                new DialogCerrarRutina(Pause_3.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView b3 = (ImageView)findViewById(R.id.buttonShare);
        b3.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text message through the system chooser. The countdown stays
                // paused afterwards.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView b4 = (ImageView)findViewById(R.id.continuar);
        b4.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombre);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick. If no tick had run yet, this value is 0.
                long millisUntilFinished = timeRemaining;

                // A fresh timer is built after the previous one is cancelled, so only one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar continues from where
                            // it stopped. For example, 30 000 ms remaining gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(i);
                        overridePendingTransition( 0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set here. The timer keeps running until its next tick sees the
                // flag and cancels itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombre);
                }
            }
        });

        ImageView buttonAnt = findViewById(R.id.left);
        buttonAnt.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled as well makes onStop skip its auto-resume setup after this
                // screen leaves.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicio0Name;
                    ttsManager.initQueue(nombre);
                }
                Intent i = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                // finish() closes only this screen, unlike finishAffinity() in onFinish.
                finish();
            }
        });

        ImageView buttonSig = findViewById(R.id.right);
        buttonSig.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }
                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() { super.onStart();gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop(); gifImageView.stopAnimation();
        // Acts only when the countdown was actually running, so a user's manual pause survives
        // leaving and returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once, because no ticks are processed while the screen is stopped.
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back never closes the screen directly. It asks for confirmation
        // and pauses the countdown.
        new DialogCerrarRutina(Pause_3.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * An inner class, so its handlers can set isCanceled and call finish() and startActivity() on
     * the enclosing activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog. The countdown stays paused until the
            // resume button is pressed.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);

            // if button is clicked, close the custom dialog
            imageCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown stays paused.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Set before finishing, so any remaining tick cancels the timer and onStop
                    // does not schedule a resume.
                    isCanceled = true;

                    finish();
                    // Uses the application context, which is still valid after finish() has been
                    // requested.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_1.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Like the close icon, this only dismisses the dialog, and the countdown still
                    // needs the resume button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check your logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this
        // device."
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading and closing the ad change nothing on this screen.
        mBottomBanner.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClosed() {
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity lifecycle on to the AdView. The null check guards against a layout
        // without the banner view.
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

}
