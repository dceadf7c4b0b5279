/*
 * A timed exercise step in a workout sequence. It shows one exercise's GIF, read from assets, and
 * counts down 40 seconds with a number and a progress bar. When the countdown ends it whistles,
 * speaks the exercise name and opens M12, each depending on the sound switches. Play, pause,
 * previous, next, info, share and close all steer one countdown through the shared isPaused and
 * isCanceled flags. Every live timer checks those flags on each tick, and timeRemaining carries
 * the position across restarts. Subscription flags in a private preference file decide whether the
 * banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.Clase6Nivel3Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    String ejercicioName;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    String ejercicio0Name;
    private InterstitialAd mInterstitialAd;
    /**
     * isPaused and isCanceled are read by every tick of whichever timer is live. Setting either
     * one makes that timer cancel itself at its next tick, about 100 ms later. isCanceled marks
     * leaving the exercise, while isPaused is a pause that Play can undo.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Play restarts from this value, so
     * pausing must not clear it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it automatically. A
     * countdown paused by hand before leaving stays paused on return.
     */
    private boolean resumeOnStart = false;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Test device id added to every AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // replace with your device id

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode. Subscription flags live in this file, apart from the default
        // preferences that hold the sound switches.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //    ======================
    //    Subscribe features
    //    ======================
    public boolean getSubscribeItemValueFromPref(String pref_key) {
        // A missing key reads as false, so a user with no stored flag counts as not subscribed.
        return getPreferenceObject().getBoolean(pref_key, false);
    }
    public void saveSubscribeItemValueToPref(String pref_key, boolean value) {
        // commit() writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(pref_key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo. SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info, detail, share, close and back all stop the GIF and set isPaused. The countdown
        // therefore halts at its next tick and stays halted until Play is pressed.
        final ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(P12.this);
            }
        });

        // ejercicio0Name is spoken when going back to M11. ejercicioName is spoken when the timer
        // ends or when Next moves on to M12.
        ejercicio0Name = getResources().getString(R.string.z88); // Se guarda nombre del ejercicio que se acaba de finalizar
        ejercicioName = getResources().getString(R.string.z93); // Se guarda nombre del ejercicio que se quiere iniciar
        ejercicioDesc = getResources().getString(R.string.Desc_z93);
        ejercicioGif = "z93.gif";
        ejercicioVideo = "Q2eWSg5oHZw";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The whole asset is read into a byte array and handed to the view. If it can't be opened,
        // the IOException is swallowed and the screen runs without an animation.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream stream = null;
        try {
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final ImageView numero = (ImageView) findViewById(R.id.ejer12);
        numero.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its pixels with the red color.
        numero.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imagenGrupo = (ImageView) findViewById(R.id.image);
        imagenGrupo.setImageResource(R.drawable.clases_06);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Tapping the info area opens the detail screen with the four values under the extra keys
        // titulo, desc, gif and video.
        final LinearLayout detalle = (LinearLayout) findViewById(R.id.info);
        detalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The three nested checks amount to one OR: any of the monthly, biyearly or yearly flags
        // hides the banner. An ad is requested only when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }
            else {
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
                else {
                    setUpBottomBanner();
                }
            }
        }

        final TextView textPausa = (TextView) findViewById(R.id.textPausa); //Texto
        textPausa.setText(R.string.preparate);

        // Default preferences hold the whistle switch "pito" and the speech switch "voz"; both
        // read as true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "40";
        // Countdown length in seconds, from which everything below scales: 40 gives 40000 ms in
        // total.
        duration = Integer.parseInt(durationString);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it empties from the opposite end as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long totalMillis = duration * 1000;
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Seconds are truncated, so 39950 ms shows 39 and the label reads 0 during the
                    // last second.
                    textView.setText(String.valueOf((int) (millisUntilFinished / 1000) ));
                    // Dividing by duration * 10 turns milliseconds into a percentage of the full
                    // length. With 40 s the divisor is 400, so 40000 ms gives 100 and 20000 ms
                    // gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on unpaused ticks, so a later Play resumes from the last time
                    // shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The first tick after a pause, a cancel or leaving the exercise stops this
                    // timer, and timeRemaining keeps its last value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // On completion the whistle and the spoken name depend on the two switches. The
                // bar is zeroed and M12 starts without a transition animation. finishAffinity then
                // closes this activity and those below it in the task.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        final ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown by its constructor, and no reference to it is
                // kept.
                new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // The chooser lets the user pick the app that receives the plain-text share.
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        final ImageView play = (ImageView) findViewById(R.id.continuar); // boton Play
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play speaks the resume cue before restarting the countdown.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the old timer and starts a fresh one from the saved remaining
                // time. The flags must be cleared first, or the new timer would cancel on its first
                // tick.
                final long startTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but started from startTime.
                // Progress still divides by the full duration, so the bar picks up where it
                // stopped: 18000 ms left shows 45.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((int) (millisUntilFinished / 1000) ));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pause = (ImageView) findViewById(R.id.pausa); // boton Pause
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer notices it on its next tick and
                // cancels itself, leaving timeRemaining at the last unpaused value.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView prev = (ImageView) findViewById(R.id.left); // boton Previous
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that the live timer's next tick cancels it rather than
                // updating the views of a finishing activity.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Going back opens M11 with no transition and closes only this activity, unlike
                // onFinish, which uses finishAffinity.
                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView nxt = (ImageView) findViewById(R.id.right); // boton Next
        nxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Next skips the rest of the countdown and opens M12 the same way Previous opens
                // M11.
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so one is normally loaded
        // for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Preloads the first interstitial so it can be ready when the exit dialog's Salir button
        // is pressed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the GIF on every start, including the first after onCreate, because onStop
        // stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking Play in code reuses its handler, which clears both flags and starts a new
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running countdown is marked for auto-resume; one already paused or canceled keeps
        // its flags as they are.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Canceled directly, because the tick check would otherwise only stop it on its next
            // tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() // si aprieta atras pausa y pregunta si quiere salir
    {
        // Back never leaves directly: it pauses and asks through the dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine. It uses the outer activity's fields and
     * methods, so it must be created from a live P12.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it just as Cerrar and Continuar do. None of
            // these resumes the countdown, which waits for Play.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Exiting clears this task's activities and then opens Clase6Nivel3Entreno22.
                    finishAffinity();
                    Intent intent1 = new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class);
                    startActivity(intent1);

                    // subscribers get no interstitial
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    }
                    else {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        }
                        else {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                            else {
                                // Shown only when none of the three subscription flags is set.
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Marks the exercise as left, so any timer still ticking cancels itself.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Every interstitial load, at start and after each close, goes through here with the test
        // device id.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner(){
        final AdView bottomBanner = mBottomBanner;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called only for non-subscribers from onCreate, and both listener callbacks are empty.
        bottomBanner.loadAd(adRequest);

        bottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();

        // Forwards the activity's lifecycle to the banner, so its ad refresh pauses and resumes
        // with the screen and it is released on destroy.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
