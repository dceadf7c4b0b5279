/*
 * Runs a 10-second get-ready countdown before one exercise. It shows the exercise title and an
 * animated GIF from assets, then moves on to the M4 screen when the countdown ends. A
 * CountDownTimer ticks every 100 ms, writing the whole seconds left to a TextView and a scaled
 * value to a ProgressBar. Pausing works only through the isPaused and isCanceled flags: the
 * running timer cancels itself on its next tick, and resuming builds a new timer from the saved
 * timeRemaining. onStop and onStart reuse the same pause and resume path. The banner and
 * interstitial ads are skipped when the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.Clase6Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.DialogInfoClases6Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {


    private GifImageView gifImageView;

    String ejercicioName, ejercicioDesc, ejercicio0Name, ejercicioGif, ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Opens the PREF_FILE store in private mode (0), where the subscription flags checked before
     * showing ads are kept.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return pref;
    }

    /**
     * Returns false for a key that was never saved, so a user with no stored subscription is
     * treated as not subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk when this returns; its boolean result
     * is not used.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }


    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Variablen
    private ProgressBar progressBar;
    /**
     * Default preferences that hold the "pito" (whistle) and "voz" (voice) switches, separate from
     * the PREF_FILE store.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds, used both to build the timer's milliseconds and to scale the
     * progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown; each tick checks it and cancels the
     * timer, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so onStop does not schedule a resume and the continue
     * handler clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a tick. The continue handler restarts from here, and it stays
     * 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart can restart it once.
     */
    private boolean resumeOnStart = false;

    // AnzeigenVariablen
    private AdView mBottomBanner;


    private InterstitialAd mInterstitialAd;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nur Portrait erlauben
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // Layout erzeugen
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stops the GIF and raises the pause flag before the info dialog opens; the timer
                // then cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno3(P4.this);
            }
        });

        // Name of the previous exercise, spoken when the user goes back to M3.
        ejercicio0Name = getResources().getString(R.string.z78);

        ejercicioName = getResources().getString(R.string.z01);

        ejercicioDesc = getResources().getString(R.string.Desc_z01);

        ejercicioGif = "z01.gif";

        ejercicioVideo = "qcRAk5ydfu0";


        // Titel Text setzen
        TextView titulone = (TextView) findViewById(R.id.titulo);
        titulone.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory. If it can't be opened, the catch leaves the view
        // without an image and the countdown still runs.
        byte[] bytes = null;
        try {
            InputStream is = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Icon Farbe ändern
        ImageView ej5 = (ImageView) findViewById(R.id.ejer4);
        ej5.setImageResource(R.drawable.ic_ejercicios);
        ej5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ima = (ImageView) findViewById(R.id.image);
        ima.setImageResource(R.drawable.clases_06);

        // OnClickListeners
        LinearLayout InfoEjercicios = (LinearLayout) findViewById(R.id.info);
        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        InfoEjercicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // AnzeigenAufbau
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the result: when it is true the banner is hidden, and the
        // nested checks set the same GONE again; when it is false the banner is loaded.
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

        // ProgressBarAufbau
        TextView texto = findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 10 seconds, giving millis = 10 * 1000 = 10000 for the first timer.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side while the value
        // drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside onTick is how a pause stops this timer; timeRemaining
                // keeps the last value saved before the flag was raised.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9950 ms shows "9" and the last 999 ms show
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 100, so the value is the percentage of the 10
                    // seconds left: 7300 ms gives 73, 10000 gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Save remaining time for resuming after pause
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both sound switches default to true when the user never changed them.
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String finish = ejercicioName;
                    ttsManager.initQueue(finish);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this screen and the screens below it in the task, so Back
                // from M4 does not return here; the zero transition removes the animation.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog and pauses; dismissing the dialog does not resume, so the
                // user must press continue.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts from the saved time. The old timer is cancelled first so two timers
                // never tick at once, and both flags are cleared so the new timer's ticks do not
                // cancel it.
                if(sharedPref.getBoolean("voz",true)){
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeRemainingg = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic, but starts from timeRemaining
                // instead of the full 10000 ms.
                countDownTimer = new CountDownTimer(timeRemainingg, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Stop this timer once paused or canceled
                        if (isPaused || isCanceled) {
                            cancel();
                        }
                        // Otherwise continue counting down from the remaining time
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Save remaining time for resuming after pause
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true)){
                            String finish = ejercicioName;
                            ttsManager.initQueue(finish);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only raises the flag; the running timer notices it on its next tick and
                // cancels itself, keeping timeRemaining for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz",true)){
                    String pausaa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausaa);
                }

            }
        });

        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising both flags stops the timer and keeps onStop from scheduling a resume
                // after this screen goes away.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String anteriorr = ejercicio0Name;
                    ttsManager.initQueue(anteriorr);
                }

                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();

            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to M4, speaking the same name
                // the finished countdown would.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String siguientee = ejercicioName;
                    ttsManager.initQueue(siguientee);
                }

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // AnzeigenAufbau
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh ad each time one is closed, so the next exit has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart () {
        super.onStart();
        // Restarts the GIF on every start. After an onStop interruption, the continue button's
        // handler is reused, so resuming also speaks and rebuilds the timer.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop () {
        super.onStop();
        // Acts only while the countdown is running: it remembers to resume, pauses, and cancels
        // the timer directly because no tick runs while stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so Back never closes the screen directly; it opens the exit dialog and
     * pauses instead.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit dialog in its constructor; callers keep no reference, and the
     * dialog's buttons act on the enclosing activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or Back dismisses it like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button si = dialog.findViewById(R.id.buttonSalir);
            Button no =  dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this screen and the ones below it, then opens the plan screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno3.class));

                    // Only the monthly flag changes the flow: the nested calls have no effect, and
                    // when the flag is false the interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Keeps onStop from scheduling a resume while this screen is being closed.
                    isCanceled = true;
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    private void setUpBottomBanner() {
        // Registers the given device id as a test device for the banner request; the listener's
        // callbacks do nothing.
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
    public void onResume () {
        super.onResume();
        // Forwards the lifecycle to the banner so it pauses, resumes and is destroyed along with
        // the screen; the null checks skip this when the view is missing.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Builds the same kind of test-device request as the banner and loads it into the
        // interstitial, which the exit dialog shows later.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
