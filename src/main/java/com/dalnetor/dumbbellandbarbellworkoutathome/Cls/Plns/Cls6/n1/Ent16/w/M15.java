/*
 * Runs one timed exercise screen. It loads an animated GIF from the app assets, shows the exercise
 * title, and starts a 40-second countdown that updates a seconds label and a progress bar every
 * 100 ms. The info, pause, close, share, back and previous actions only set flags, and the running
 * timer cancels itself at its next tick. The continue button builds a fresh timer from
 * timeRemaining, the value the last running tick stored. The bottom banner loads only when no
 * monthly subscription flag is stored in the MyPrfDB file. Leaving through the exit dialog shows
 * an interstitial in that same case.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Exercise length in seconds. It is multiplied by 1000 for the countdown length and by 10 as
     * the progress divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;
    /**
     * Read on every tick. Setting it stops the timer at its next tick, not immediately.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the previous arrow or the exit dialog. Only the continue button
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It is still 0 if continue is
     * pressed before any tick has stored a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Subscription flags live in this private file, apart from the default preferences that hold
     * the voz and pito settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Any item never saved reads as false, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }
    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and the timer but does not restart them; the user must press
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno16(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory. If the asset can't be opened, the view stays empty
            // and the countdown still starts below.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) {}

        // Final local copies let the anonymous info listener capture the strings set above.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The listener reloads the same default preferences. Returning from the detail
                // screen restarts the GIF in onStart, but the timer stays paused until continue is
                // pressed.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent detailIntent = new Intent(M15.this, DetailActCls.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        ((ImageView) findViewById(R.id.ejer15)).setImageResource(R.drawable.ic_tool_8);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 40 seconds, parsed from a string.
        String ejerDurationStr = "40";
        duration = Integer.parseInt(ejerDurationStr);
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly subscription decides whether the banner is loaded
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            // Only accounts without the monthly flag reach this, so only they request a banner.
            setUpBottomBanner();
        }

        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both flags before the new timer starts, because its first tick would
                // otherwise cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer so that two timers never write the label and bar at
                // the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        }
                        else {
                            // Seconds are truncated, so 39,900 ms displays as 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration × 10 = 400, so 40,000 ms gives 100 and
                            // 20,000 ms gives 50. Integer division turns 399 ms into 0.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            // Saved only on unpaused ticks, so a later continue resumes from the
                            // last value the screen displayed.
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice prompts are on unless voz has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoCont = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoCont);
                }
            }
        });

        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoPausa);
                }
                // Only the flag stops the countdown, at the timer's next 100 ms tick.
                isPaused = true;
            }
        });

        ImageView prevButton = findViewById(R.id.left);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the timer stops itself instead of running
                // on behind the next screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String nameEjNext = M15.this.ejercicioName;
                    // The pause phrase and the exercise name are joined with no separator.
                    ttsManager.initQueue(textoPausa + nameEjNext);
                }
                // Opens P15 with no transition animation and finishes this screen, so back will
                // not return here.
                Intent intent = new Intent(M15.this,P15.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                M15.this.finish();
            }
        });

        ImageView nextButton = findViewById(R.id.right);
        // This screen offers no forward step, so the next arrow is hidden.
        nextButton.setVisibility(View.GONE);

        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses, the same path as the back key.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store listing through the system chooser and pauses the
                // exercise while it is open.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 makes the bar drain from the opposite side as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The listeners above use ttsManager. They can only fire after onCreate returns, and by
        // then it is assigned here.
        ttsManager = new TTSManager();
        ttsManager.init(M15.this);

        // 40 × 1000 = 40,000 ms, computed in int and widened to long.
        final long millisInFuture = duration * 1000;
        // Uses the same tick logic as the timer built by continue, so a resumed countdown behaves
        // like the first one.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                }
                else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an ad is closed, another is requested so that a later exit has one loading.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial is requested whatever the subscription state. Only showing it
        // depends on the monthly flag.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ties the GIF to screen visibility. The countdown is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It asks through the exit dialog and pauses
        // meanwhile.
        new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from whichever timer, the initial one or a resumed one, runs down to zero. Sets the
     * bar to 0 and shows the end text.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle plays unless pito has been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textoEnd = getResources().getString(R.string.end);
            ttsManager.initQueue(textoEnd);
        }
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The banner request is sent before its listener is attached.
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
        // The null check covers the banner field before onCreate has assigned it.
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
        // Stops the current timer so its callbacks don't touch views after the activity is gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows the dialog. Callers create an instance and discard it, and
     * the dialog lives on by itself. Dismissing it with the close icon or the continue button
     * leaves the exercise paused until continue is pressed on the screen.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A tap outside or the back key also dismisses the dialog without leaving.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrarButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this activity and those below it in the task, then opens
                    // Clase6Nivel1Entreno16 as the new base.
                    finishAffinity();
                    Intent main_act = new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class);
                    startActivity(main_act);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        // Users without the monthly flag see an interstitial on exit.
                        mInterstitialAd.show();
                    }
                    // Stops the countdown at its next tick.
                    isCanceled = true;
                }
            });
            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a request that registers the test device, then loads the next interstitial. It is
     * called once in onCreate and again after each ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
