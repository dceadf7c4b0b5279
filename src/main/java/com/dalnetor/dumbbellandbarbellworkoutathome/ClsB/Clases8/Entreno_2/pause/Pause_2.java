/*
 * Runs a 60-second rest countdown before the next workout screen, with an exercise GIF loaded from
 * assets, a seconds counter and a progress bar. A CountDownTimer ticking every 100 ms keeps
 * timeRemaining current. The pause, info, share and close actions, Back and onStop set isPaused,
 * so the next tick cancels the timer. The continue button, which onStart also clicks after a stop,
 * builds a new timer from timeRemaining. When a timer finishes it may whistle and speak the
 * exercise name, following the "pito" and "voz" preferences, then opens MainActivity2; the arrows
 * jump to MainActivity1 or MainActivity2, and ads are shown unless the monthly flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.Clase8ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Read on every tick; while true, the running timer cancels itself on its next tick instead of
     * updating the screen.
     */
    private boolean isPaused;
    /**
     * Set by the arrows and the dialog's exit button so that a later onStop does not mark the
     * countdown for resumption.
     */
    private boolean isCanceled;
    /**
     * Milliseconds left at the last tick, and the starting length of the timer built when continue
     * is pressed.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes only a countdown
     * the user had not paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Full countdown length in seconds, used both to build the first timer and as the progress
     * denominator for every timer.
     */
    private int duration;

    private GifImageView gifImageView;

    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //Admob devices ad ID
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Name of the private preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //Admob
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Holds the same starting values as the field declarations; onCreate sets them again before
     * the timer is built.
     */
    public Pause_2() {
        // Required empty public constructor
        ttsManager = null;
        isPaused = false;
        isCanceled = false;
        timeRemaining = 0;
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never written, so with no stored subscription the ads code
     * runs.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed to portrait so that rotation does not recreate the activity and restart the
        // countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Both names come from the same string resource; ejercicio0Name is what the left arrow
        // speaks and ejercicioName what the right arrow and the finishing timers speak.
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // If the GIF asset is missing or unreadable, the exception is ignored and the view stays
        // empty while the rest of the screen still works.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_08);

        // The lambdas below need final copies of these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the countdown at its next tick; the user resumes it with the continue
                // button, since onStart resumes only when onStop found the timer running.
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                //enviamos los datos del ejercicio
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);

            }
        });


        //Admob AdView
        mBottomBanner = (AdView) findViewById (R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true; the nested checks set GONE
        // again and change nothing more, and every other case loads the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility (View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility (View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility (View.GONE);
                }
            }
        }else {
            setUpBottomBanner ();
        }

        TextView texto = findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        // The default preferences hold the "pito" and "voz" switches; both are treated as on when
        // the key is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationString = "60";

        duration = Integer.parseInt(durationString);

        isPaused = false;
        isCanceled = false;
        timeRemaining = 0;

        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) this.findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 is computed in int and widened to long, giving 60000 ms.
        final long millisInFuture = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoWeider cuadroDialogo = new DialogInfoWeider(Pause_2.this);
            }
        });


        // The second argument is the tick interval, so the text and bar update about ten times per
        // second.
        countDownTimer = new CountDownTimer (millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing works by letting the timer cancel itself from inside onTick, so a pause
                // takes effect within one 100 ms tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59999 ms shows "59" and the last second shows
                    // "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Progress is the share of the full duration left, on a 0 to 100 scale: with
                    // duration 60 the divisor is 600, so 30000 ms gives 50 and 60000 ms gives 100.
                    int progress = (int) ((millisUntilFinished) / ((duration) * 10));
                    progressBar.setProgress(progress);
                    // Stored only while running, so after a pause it holds the value from the last
                    // unpaused tick.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                //avisa cuando llega al final el contador:
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio2 = ejercicioName;
                    ttsManager.initQueue(ejercicio2);
                }

                //acaba con el progress
                progressBar.setProgress(0);

                // Opening the next screen comes before finishAffinity, which then finishes this
                // activity and those below it that share its task affinity.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                // Zero animation resources switch screens without a transition.
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        };
        countDownTimer.start();


        ImageView buttonC = findViewById(R.id.buttonClose);
        buttonC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonS = findViewById(R.id.buttonShare);
        buttonS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Also run by onStart through performClick when a stop interrupted a running countdown.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // restart the countdown from the time left when it was paused
                long millisInFuture = timeRemaining;

                // Cancels any old timer before replacing the field, so that two timers cannot both
                // count and both open MainActivity2.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer still divides by the full duration, so the bar continues from
                // where it stopped rather than restarting at 100.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) ((millisUntilFinished) / ((duration) * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer, this one follows the "pito" and "voz" settings on
                    // finish.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio2 = ejercicioName;
                            ttsManager.initQueue(ejercicio2);
                        }
                        //acaba con el progress
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The flag is read on the next tick; this handler does not cancel the timer
                // directly.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so that any pending tick cancels the timer and onStop does
                // not mark it for resumption.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio2 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio2);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish path, only this activity is finished, so earlier
                // screens stay on the back stack.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio2 = ejercicioName;
                    ttsManager.initQueue(ejercicio2);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        //Admob interstitial ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources, while every request also registers DEVICE_ID as a
        // test device.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad each time one is closed keeps an ad ready for the next exit through the
        // dialog.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial ();
            }
        });

        requestNewInterstitial ();
    }

    /**
     * Runs on first start as well, where resumeOnStart is still false and only the animation
     * restarts.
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

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is canceled and marked, so a countdown paused by the
        // user stays paused after the app returns to the foreground.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Canceled directly because no tick arrives while stopped to cancel it through
            // isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses the countdown and asks through the close dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The listener callbacks are empty, so a banner that loads or fails changes nothing else on
     * the screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){

            }
            @Override
            public void onAdClosed(){

            }
        });
    }

    /**
     * The constructor builds and shows the dialog itself, so creating an instance is enough to
     * display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog (context);
            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or an outside tap closes only the dialog; the countdown stays
            // paused until the user continues.
            dialog.setCancelable (true);
            dialog.getWindow ().setBackgroundDrawable (new ColorDrawable (Color.TRANSPARENT));
            dialog.setContentView (R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancel = dialog.findViewById (R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById (R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById (R.id.buttonContinuar);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });
            // Returns to the routine screen; the interstitial is shown only when the monthly flag
            // is false.
            buttonSalir.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent (getApplicationContext (), Clase8ActivityEntreno2.class);
                    startActivity (intent);
                    //add interstitial ads
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show ();
                    }

                    // Marked as canceled before finishing so that the following onStop does not
                    // try to resume the countdown.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Closes only the dialog; the countdown stays paused until the continue button is
            // pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener () {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show ();
        }
    }

    //AdMob open and resume
    @Override
    public void onResume () {
        super.onResume ();
        // Resume the AdView.
        if (mBottomBanner != null)
            mBottomBanner.resume ();
    }
    @Override
    public void onPause () {
        // Pause the AdView.
        super.onPause ();
        if (mBottomBanner != null)
            mBottomBanner.pause ();
    }
    @Override
    public void onDestroy () {
        // Destroy the AdView.
        super.onDestroy ();
        // The banner is destroyed here after the activity is destroyed, matching the pause and
        // resume calls in onPause and onResume.
        if (mBottomBanner != null)
            mBottomBanner.destroy ();
    }
}
