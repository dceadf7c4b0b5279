/*
 * A rest screen shown between two exercises. It counts down 60 seconds on a rotated progress bar
 * and a seconds label, then whistles and/or speaks the next exercise name according to the
 * default-preference flags "pito" and "voz", starts MainActivity2 and closes the task's affine
 * activities. Every click handler and the timer share the flags isPaused and isCanceled: onTick
 * checks them on each 100 ms tick and cancels its own timer once either is set. timeRemaining
 * keeps the last active tick so continuar can build a fresh timer from it, and onStop/onStart use
 * resumeOnStart to suspend and later resume a running countdown. The banner is loaded, and the
 * interstitial shown on exit, only when the monthly subscription flag in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.Clase9ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also serves as the divisor that turns milliseconds into
     * progress.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by the pause, info, detail, share, close and back actions; continuar clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through left, right or the exit dialog; continuar also clears
     * it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; it stays 0 until such a tick has
     * happened.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was still running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Passed to every AdRequest built here as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Same file name as the literal read by getPreferenceObject and getPreferenceEditObject.
     */
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor  getPreferenceEditObject(){
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();
        return editor;
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences myPref = getPreferenceObject();
        // A key that was never stored reads as false, so an unknown subscription counts as not
        // purchased.
        boolean valueOfSubcriptionItem = myPref.getBoolean(key, false);
        return valueOfSubcriptionItem;
    }
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor myPrefEdit = getPreferenceEditObject();
        // commit() writes synchronously on the calling thread and returns only after the write.
        myPrefEdit.putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both name fields read the same string resource. ejercicio0Name is spoken by the left
        // button, ejercicioName on finish and by the right button.
        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from assets as raw bytes. An IOException skips setBytes and
            // startAnimation, so the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        int color2 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's alpha shape and paints it entirely in the red color.
        ejer2.setColorFilter(color2, PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous listener below can capture them.
        final String finalNombre = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout detailActClsTextDetailWeiderEntreno2 = (LinearLayout) findViewById(R.id.info);
        detailActClsTextDetailWeiderEntreno2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. The next onTick cancels the
                // timer, and because onStop then sees isPaused, the countdown does not resume on
                // return.
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", finalNombre);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        boolean monthlyPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // A true monthly flag hides the banner; otherwise a banner request is sent.
        if (monthlyPurchased){
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearlyPurchased = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearlyPurchased){
                mBottomBanner.setVisibility(View.GONE);
                boolean yearlyPurchased = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearlyPurchased){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixes the rest length at 60 seconds.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_2.this);

        // 60 * 1000 = 60000 ms total.
        final long TIMER_TIME = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno9 info = new DialogInfoClase9Entreno9(Pause_2.this);
            }
        });

        // Ticks every 100 ms, so a pause or cancel flag stops the timer within about one tick.
        countDownTimer = new CountDownTimer(TIMER_TIME, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    // Integer division truncates, e.g. 59999 ms shows "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // ms / (duration * 10) maps the time left to 100..0 of the full length, e.g.
                    // 45000 / 600 = 75.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or canceled, the timer cancels itself, and timeRemaining keeps
                    // the value from the previous active tick.
                    cancel();
                }
            }
            public void onFinish() {
                // Both preferences default to true, so a missing key means the whistle and the
                // voice are on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String siguienteEjercicio = ejercicioName;
                    ttsManager.initQueue(siguienteEjercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                // The next activity is started before finishAffinity so the task is not left
                // empty.
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and every activity below it in the task that shares its
                // affinity.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog is shown while the countdown is paused; its dismiss buttons do
                // not unpause it.
                DialogCerrarRutina close = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown the same way as the info and pause buttons.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume phrase, unless the voice preference is off.
                if (sharedPref.getBoolean("voz", true)) {
                    String siguienteEjercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguienteEjercicio);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick value with a new timer, after the old one
                // is cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Rebuilt from timeRemaining, e.g. 42300 ms gives a 42.3 s timer. Progress is
                // still divided by the full duration, so the bar continues from 42300 / 600 = 70.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Same finish sequence as the first timer: sound, voice, empty bar, then
                    // MainActivity2 with the task's affine activities closed.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String siguienteEjercicio = ejercicioName;
                            ttsManager.initQueue(siguienteEjercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguienteEjercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(siguienteEjercicio);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguienteEjercicio = ejercicio0Name;
                    ttsManager.initQueue(siguienteEjercicio);
                }
                // Goes back to the previous workout step. Only this activity is finished, so the
                // activities below it stay in the task.
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the next step without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguienteEjercicio = ejercicioName;
                    ttsManager.initQueue(siguienteEjercicio);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Create the InterstitialAd and set it up.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources. Each closed ad triggers a new request, so another
        // one can load for the next exit.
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
        // Restarts the GIF when returning and resumes a countdown onStop paused. Back from
        // DetailActCls, isPaused stays true, so the countdown stays stopped until continuar is
        // pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continuar handler as if tapped: voice cue, GIF restart, flags cleared and a
            // new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume. One that was paused by the
        // user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for onTick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back opens the exit dialog instead of closing the screen.
        DialogCerrarRutina close = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor. The close icon and Continuar only
     * dismiss it, leaving the countdown paused until continuar is pressed; Salir leaves the
     * workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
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
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Starts the workout overview screen before this activity finishes, so the
                    // user lands there.
                    Intent startMain = new Intent(getApplicationContext(),Clase9ActivityEntreno9.class);
                    startActivity(startMain);
                    boolean monthlyPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // Only a false monthly flag leads to showing the interstitial.
                    if (monthlyPurchased){
                        boolean biyearlyPurchased = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearlyPurchased){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown canceled so any pending tick stops it and onStop does
                    // not set resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Each interstitial request is tagged with DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // The banner request is built the same way as the interstitial's, with DEVICE_ID as a test
        // device.
        AdRequest bottomBannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerAdRequest);
        // Both callbacks are empty, so banner load and close events trigger nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        });
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        // The null check guards the banner calls in the lifecycle methods.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
