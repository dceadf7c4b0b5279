/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise's looping GIF from
 * assets and counts 40 seconds down in 100 ms ticks, updating a text counter and a progress bar.
 * The shared flags isPaused and isCanceled are set by buttons, dialogs and lifecycle callbacks,
 * and each timer tick reads them, so stopping a count never cancels the timer directly.
 * timeRemaining keeps the last shown value so the continue button can start a fresh timer from
 * there. Optional voice and whistle cues play depending on default preferences. Finishing or
 * skipping hands over to the next screen, and going back hands over to the previous one; when the
 * subscription flag is not set, a banner ad is shown and an interstitial is preloaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.DialogInfoClases6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each exercise screen finishes itself when it hands over, so only one is on the back stack at a
 * time, and the fields below belong to that single countdown.
 */
public class M3 extends AppCompatActivity {
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Length of the exercise in seconds. It is set once in onCreate and used both for the starting
     * milliseconds and as the divisor that scales the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * When true, the next tick of whichever timer is running cancels that timer instead of
     * updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another exercise or exits the routine, so that a timer still
     * running stops updating this finishing screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the views. It is 0 until the first tick has
     * run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the countdown was running, so onStart resumes it. A countdown the user
     * had paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /*Video*/
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Store values in shared preference as key and value pair format
     */
    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        // Mode 0 is Context.MODE_PRIVATE. The file named by PREF_FILE is separate from the default
        // preferences that hold the "voz" and "pito" settings.
        android.content.SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
        android.content.SharedPreferences.Editor editor = pref.edit();

        return editor;
    }

    /**
     * Get the shared preference file that holds the subscription values
     */
    private android.content.SharedPreferences getPreferenceObject() {
        android.content.SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
        return pref;
    }

    /**
     * Store subscribe items values into shared preference
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so a read right after this call sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Get subscribe items values from shared preference, false if not stored
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, which this screen treats as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }


    /*Avoid rotation*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so rotation never recreates the activity and restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /*Info Ejercicio*/
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every overlay or navigation action stops the GIF and sets isPaused. This lets
                // the timer cancel itself on its next tick rather than run on behind the other
                // screen.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno16 dialogInfoClases6Nivel1Entreno16 = new DialogInfoClases6Nivel1Entreno16(M3.this);
            }
        });

        /*Imagen*/
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // The asset file name is also passed to the detail screen as the "gif" extra, so it must
        // match a file under assets.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ImageView imagePare= (ImageView) findViewById(R.id.image);
        imagePare.setImageResource(R.drawable.clases_06);

        /*Titulo*/
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /*from asset*/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view. If the file cannot be opened,
            // the exception is swallowed and the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){}

        /*Click Info Ejercicio*/
        final String title = ejercicioName;
        // These final copies exist because the anonymous click listener below can only capture
        // effectively final locals.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        /*Tool*/
        final ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing here is not undone when the detail screen closes. onStop sees isPaused
                // already true and does not set resumeOnStart, so the user must tap continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // These are the app's default preferences, not PREF_FILE. Both "voz" and "pito" default to
        // true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // This gives 40, so the first timer below starts at 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        /*Subscribe*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides the outcome. When it is true every branch hides the banner,
        // and otherwise the banner is loaded.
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

        /*Funciones repetición*/
        ImageView cont = (ImageView)findViewById(R.id.continuar);
        // Tapping continue while the count is already running also restarts it from the last tick,
        // which loses at most 100 ms.
        cont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the paused timer and starts a new one from the last ticked
                // value. timeRemaining is still 0 if no tick has run yet.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets a flag. The next tick, at most 100 ms later, sees the
                        // flag and cancels, and timeRemaining keeps the last value shown.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales milliseconds to a 0–100 value for a 40 s exercise: 40000 /
                            // (40 * 10) = 100, 20000 / 400 = 50, 399 / 400 = 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue is queued after the timer starts, so speech does not delay the
                // count.
                if (sharedPref.getBoolean("voz", true))
                {
                    final String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }

            }
        });

        ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The spoken cue plays before isPaused is set. The running timer can still show
                // one more tick, within 100 ms, before it cancels.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true))
                {
                    final String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
                isPaused = true;
            }
        });

        ImageView anterior = (ImageView)findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before the spoken cue so that any tick arriving during the
                // hand-over cancels rather than touching views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    final String sn = getResources().getString(R.string.pausa);
                    final String name = ejercicioName;
                    ttsManager.initQueue(sn + name);
                }
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView siguiente = (ImageView)findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This is the same hand-over to P4 as onCountdownFinish, minus the whistle, so
                // skipping ahead and finishing lead to the same screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    final String sn = getResources().getString(R.string.pausa);
                    final String name = ejercicioNext;
                    ttsManager.initQueue(sn + name);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

/*Funciones flotantes*/
        /*Cerrar rutina*/
        ImageView cerrar= (ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog only pauses the count. Choosing continue in it dismisses the dialog
                // but does not restart the timer, which still needs the continue button.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*Share*/
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing opens a system chooser. That triggers onStop, but isPaused is already
                // true, so the count stays paused on return.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        /*Progreso*/
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation turns the bar around, so it visibly drains as progress falls from 100
        // toward 0.
        progressBar.setRotation(180);

        /*Contador*/
        textView = (TextView) findViewById(R.id.timer);

        /*Sonidos*/
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The multiplication is in int, which is enough for any duration under about 24 days.
        final long durationMillis = duration * 1000;

        /*BUCLE timer*/
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same scaling as in the continue timer; see the worked values there.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        /*Ads*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time the interstitial closes, a new one is requested, so a later exit can show a
        // loaded ad.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first interstitial load starts here, while the exercise runs, so it has time to
        // finish before the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate. On that first pass resumeOnStart is false and
        // only the GIF is started.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by reusing the continue button's handler, which rebuilds the timer from
            // timeRemaining and plays the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and marked for resuming. It is cancelled directly
        // because no tick is guaranteed to arrive while the screen is not visible.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /*Action*/
    @Override
    public void onBackPressed() {
        // Back never leaves this screen directly; it pauses the count and asks for confirmation
        // through the close dialog.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*Cerrar Rutina*/
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog from inside its constructor, so creating an instance is all
         * that callers do.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialogButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity clears this task's activities before the routine's overview
                    // screen is started, so back from there does not return into the workout.
                    finishAffinity();
                    Intent nextScreen = new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class);
                    startActivity(nextScreen);

                    // As in onCreate, the monthly key alone decides. The interstitial is shown
                    // only when that key is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }

                    // Stops any timer still running from updating views once the activity is
                    // finishing.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Countdown is complete, show rest time
     */
    private void onCountdownFinish() {
        // Clears the bar because the last tick can leave it above 0, for example 1 at 400–799 ms.
        progressBar.setProgress(0);
        // The whistle and voice cue are each controlled by their own preference, and both are on
        // when the preference was never set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String sn = getResources().getString(R.string.pausa);
            final String name = ejercicioNext;
            ttsManager.initQueue(sn + name);
        }

        // No transition animation is used, and finish() removes this screen, so the next exercise
        // replaces it in place.
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0,0);

        finish();
    }

    /**
     * Show admob banner
     */
    private void setUpBottomBanner() {

        final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
        // The banner listener set below has empty callbacks, so a failed load leaves the banner
        // view empty with no fallback.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            public void onAdClosed() {

            }

            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner, as the ads library expects for AdView.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Sends a fresh request for the interstitial. It runs once from onCreate and again after each
     * time the ad closes.
     */
    private void requestNewInterstitial() {
        final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Name of the private preference file that holds the subscription booleans read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
}
