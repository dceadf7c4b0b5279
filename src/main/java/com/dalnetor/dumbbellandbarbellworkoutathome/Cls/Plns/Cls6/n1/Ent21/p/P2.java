/*
 * Runs one timed exercise step of a workout: it shows an animated GIF from assets, counts down 25
 * seconds on a text label and a progress bar, then moves on to M2. Touch handlers and lifecycle
 * callbacks share the isPaused, isCanceled and timeRemaining fields. A running CountDownTimer
 * checks those flags on each 100 ms tick and cancels itself once either is set, and the play
 * button builds a new timer from timeRemaining. Spoken cues and a whistle depend on the "voz" and
 * "pito" flags in default shared preferences, while subscription flags in a separate preference
 * file decide whether banner and interstitial ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.Clase6Nivel1Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.DialogInfoClases6Nivel1Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; every spoken cue on this screen is queued through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds. Both timers divide by duration * 10 to scale the progress bar,
     * so they depend on this one value.
     */
    private int duration;
    /**
     * Polled by every timer tick; setting it stops the running timer on its next tick rather than
     * at once.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left (previous, next or exit), so onStop does not arrange an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the play button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart can resume it by clicking play.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioName;
    /**
     * Spoken when the user steps back to M1, while ejercicioName is spoken when moving forward to
     * M2.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * The ejer8 to ejer15 step icons are only looked up so onCreate can hide them.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private SharedPreferences sharedPref;
    /**
     * Holds the subscription flags and is a different store from the default preferences that hold
     * "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A flag that was never stored reads as false, so the user counts as unsubscribed and gets
        // ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously; its success result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced, so rotation never recreates the activity and restarts the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown, which stays paused until play is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno21(P2.this);
            }
        });

        // Exercise texts come from resources; the GIF name is an asset file read below.
        ejercicio0Name=getResources().getString(R.string.z55);
        ejercicioName=getResources().getString(R.string.z63);
        ejercicioDesc=getResources().getString(R.string.Desc_z63);
        ejercicioGif="z63.gif";
        ejercicioVideo="W-whbDygCLM";

        ejer8=(ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9=(ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10=(ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11=(ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12=(ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13=(ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14=(ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15=(ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo=(TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read into memory. If the asset cannot be opened, the exception is
            // ignored and the screen carries on without it.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView icon2 = (ImageView) findViewById(R.id.ejer2);
        icon2.setImageResource(R.drawable.ic_ejercicios);
        icon2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen=(ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video= ejercicioVideo;

        LinearLayout info=(LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; it does not resume by itself on
                // return unless onStop had set resumeOnStart.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mainActivityIntent = new Intent(P2.this, DetailActCls.class);
                mainActivityIntent.putExtra("titulo", title);
                mainActivityIntent.putExtra("desc", description);
                mainActivityIntent.putExtra("gif", gif);
                mainActivityIntent.putExtra("video", video);
                startActivity(mainActivityIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden whatever the
        // biyearly and yearly flags hold, otherwise banner ads are loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {

            setUpBottomBanner();
        }

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the sound settings "pito" and "voz", both treated as on when
        // absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 25 seconds, so the first timer starts at 25 * 1000 = 25000 ms and ticks every 100 ms.
        duration = Integer.parseInt("25");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so it shrinks from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P2.this);

        int timeLeft = duration * 1000;
        countDownTimer = new CountDownTimer(timeLeft, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Any pause or cancel makes it stop itself on its next 100 ms tick, and the play
                // button starts a new timer from timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds are floored, so 24999 ms shows "24".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Progress is millisUntilFinished / 250 for a duration of 25: 25000 ms gives
                    // 100, 12500 ms gives 50, and 240 ms gives 0 through integer division.
                    int i = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(i);
                    // Saved on every running tick so a later pause keeps the last shown value.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // The whistle plays unless "pito" has been stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                progressBar.setProgress(0);
                // On natural completion the next step M2 opens and finishAffinity closes this
                // activity with the others in its task below it.
                Intent mainActivityIntent = new Intent(P2.this, M2.class);
                startActivity(mainActivityIntent);
                overridePendingTransition(0, 0); //override the transition
                finishAffinity();
             }
        }.start();

        ImageView close=(ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; setting isPaused stops the timer
                // on its next tick.
                DialogCerrarRutina salir = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share=(ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text share sheet with the app's store page; the countdown is paused
                // first.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView play=(ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // "Continue" is spoken before the countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    final String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before cancelling so the new timer starts where the last running tick left
                // off.
                long remaining = timeRemaining;
                // The old timer is cancelled so two timers never update the label and bar, or both
                // fire onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This body repeats the first timer's onTick and onFinish; a change to the step
                // logic has to be made in both places.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int i = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }
                        progressBar.setProgress(0);
                        Intent mainActivityIntent = new Intent(P2.this, M2.class);
                        startActivity(mainActivityIntent);
                        overridePendingTransition(0, 0); //override the transition
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa=(ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick
                // and timeRemaining keeps its value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ImageView left=(ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both flags are set so the timer stops and onStop does not schedule a resume for
                // a screen that is being finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String msg = ejercicio0Name;
                    ttsManager.initQueue(msg);
                }
                // Goes back to M1, finishing only this activity, unlike the timer's completion
                // path.
                Intent mainActivityIntent = new Intent(P2.this, M1.class);
                startActivity(mainActivityIntent);
                overridePendingTransition(0, 0); //override the transition
                finish();
            }
        });

        ImageView right=(ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Skipping forward goes to M2 at once, the same target the countdown reaches when
                // it finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                Intent mainActivityIntent = new Intent(P2.this, M2.class);
                startActivity(mainActivityIntent);
                overridePendingTransition(0, 0); //override the transition
                finish();
            }
        });

        // An interstitial is prepared here and shown only when the exit dialog is confirmed by a
        // user without the monthly flag.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            // Each closed interstitial triggers a new load, so a later show has an ad ready.
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Exit confirmation dialog; it has no state of its own and the constructor builds, wires and
     * shows it in one go.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close=(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir=(Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar=(Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and "continue" only dismiss the dialog; the timer stays paused until
            // play is pressed.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes this task's activities and reopens the Clase6Nivel1Entreno21
                    // screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno21.class));
                    // As with the banner, only the monthly flag decides; the inner checks lead to
                    // no action, so an interstitial appears only when monthly is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as abandoned so onStop does not set resumeOnStart.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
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
        // Also runs on first launch, when resumeOnStart is still false and the timer from onCreate
        // is already running.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the play button's handler, so the "continue" cue is spoken and the
            // timer restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is recorded for resume; a user pause or a
        // cancel stays as it is after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it pauses and asks for confirmation through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina salir = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Every request registers DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // The banner listener callbacks are empty, so loading needs no further handling here.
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
    public void onResume() {
        // The banner is only created and loaded for users without the monthly flag, but the view
        // exists either way, so the null check guards only the lookup.
        super.onResume();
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
