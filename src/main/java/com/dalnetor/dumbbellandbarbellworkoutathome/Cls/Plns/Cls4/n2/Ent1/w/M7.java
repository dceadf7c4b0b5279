/*
 * Runs one timed exercise screen: it shows an animated GIF from assets with a title, counts down
 * 40 seconds on a text label and a rotated progress bar, and can speak prompts and play a whistle.
 * Playback state lives in isPaused, isCanceled and timeRemaining. Pausing only sets a flag; the
 * running timer reads it on its next tick and cancels itself, and resuming builds a new timer from
 * the remaining milliseconds. When the countdown ends or the right arrow is pressed it moves to
 * P8, the left arrow moves to P7, and the exit dialog leaves for C4N2E1. Subscription flags in a
 * private preferences file decide whether banner and interstitial ads load or show.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.C4N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.DialogInfoClases4Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class M7 extends AppCompatActivity
{
    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every AdRequest builder in this class as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set to 40 in onCreate; it gives both the start time (40 * 1000 =
     * 40000 ms) and the progress divisor.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; the running timer checks it on each tick
     * and cancels itself, so pausing needs no direct call to the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is left by an arrow or the exit dialog; like isPaused it stops tick
     * updates, and it keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the resume button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart resumes it once and
     * then clears the flag.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An absent key reads as false, so a flag that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible; gifImageView is assigned in
        // onCreate, which runs before onStart.
        gifImageView.startAnimation();
        if (resumeOnStart)
        {
            resumeOnStart = false;
            // Resumes through the same handler the user would press, so the timer is rebuilt from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a running countdown is stopped and marked for resume; one the user paused stays
        // paused, and one canceled by navigation is not revived.
        if (!isPaused && !isCanceled)
        {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Shows the exit dialog instead of leaving; the countdown halts on its next tick because
        // isPaused is set.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exercise data for this screen, filled in onCreate and either passed to the detail screen or
     * spoken in prompts.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno1(M7.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into a byte array because the view takes raw bytes; an
            // IOException leaves the view without a GIF and setup continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }


        // For input to the next screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        ImageView ejer = findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens DetailActCls with the exercise text, the GIF file name and the video id;
                // the countdown is halted first so time does not run out behind it.
                Intent sendingScreen = new Intent(M7.this, DetailActCls.class);
                sendingScreen.putExtra("titulo", titu);
                sendingScreen.putExtra("desc", des);
                sendingScreen.putExtra("gif", g);
                sendingScreen.putExtra("video", v);
                startActivity(sendingScreen);
            }
        });


        // Get the default preferences and the exercise duration in seconds
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length comes from a fixed string that parses to 40.
        String s = "40";
        duration = Integer.parseInt(s);


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Display banner from Admob if user has not bought subscription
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


        // Resume button, also clicked by onStart. It clears both flags, cancels any timer still
        // held and starts a new one from timeRemaining with 100 ms ticks, so pressing it while
        // running does not leave two timers running.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long t = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(t, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division rounds down, so 39999 ms shows as 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 400 for a 40-second exercise, so 40000 ms gives
                            // 100, 20000 ms gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled timer stops itself here, which leaves
                            // timeRemaining at its last value for the next resume.
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts stay on unless the "voz" preference has been saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pause stops only the GIF and speaks a prompt; the timer notices isPaused on its
                // next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausando = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausando);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags are set before navigating, so the old timer's next tick cancels it
                // instead of updating views.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String p = getResources().getString(R.string.pausa);
                    ejercicioName = M7.this.ejercicioName;
                    // Speaks the pause prompt followed by this exercise's name.
                    ttsManager.initQueue(p + ejercicioName);
                }

                // Opens P7 with no transition animation, and finishes this activity so it does not
                // stay in the back stack.
                Intent motionForwardIntent = new Intent(M7.this, P7.class);
                startActivity(motionForwardIntent);
                M7.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String p = getResources().getString(R.string.pausa);
                    ejercicioNext = M7.this.ejercicioNext;
                    // Speaks the prompt followed by the next exercise's name, the same
                    // announcement made when the countdown ends.
                    ttsManager.initQueue(p + ejercicioNext);
                }

                // Takes the same route as a finished countdown, reached early.
                Intent motionForwardIntent = new Intent(M7.this, P8.class);
                startActivity(motionForwardIntent);
                M7.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same handling as the back button.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser; the countdown is
                // halted while the chooser is open.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // A rotation of 180 degrees reverses the direction in which the bar fills on screen.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created after the click listeners, which use it only when clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The int product widens to long: 40 * 1000 = 40000 ms. The first timer starts only after
        // progressBar and textView are assigned, because its ticks write to them.
        long timeInMilliseconds = duration * 1000;
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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

        // INTERSTITIAL AD
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // The listener reloads an ad after each close so that a later show has a fresh one, and
        // the first load is requested right away.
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

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key can dismiss the dialog, and the countdown stays paused either way.
            dialog.setCancelable(true);

            Window dialogWindow = dialog.getWindow();
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button cont = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Closes this activity and those below it in the task that share its affinity,
                    // then starts C4N2E1.
                    M7.this.finishAffinity();
                    M7.this.startActivity(new Intent(M7.this.getApplicationContext(), C4N2E1.class));

                    // Interstitial: Display from Admob if user has not bought subscription
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown canceled so that any remaining tick stops it.
                    isCanceled = true;
                }
            });

            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the countdown stays paused until the resume
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void onCountdownFinish()
    {

        // Clears the bar, since the last tick to run may have left a small non-zero value.
        progressBar.setProgress(0);

        // Like "voz", "pito" defaults to true; when set, the whistle plays through the SoundPool
        // helper.
        if (sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true))
        {
            String p = getResources().getString(R.string.pausa);
            ejercicioNext = M7.this.ejercicioNext;
            ttsManager.initQueue(p + ejercicioNext);
        }

        // Moves to P8 with no transition and finishes this screen, the same route as the right
        // arrow.
        Intent intent = new Intent(this, P8.class);
        startActivity(intent);
        M7.this.overridePendingTransition(0, 0);
        finish();
    }

    // Loads the bottom banner ad
    private void setUpBottomBanner()
    {
        // Each request registers DEVICE_ID as a test device; the listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle, and the null checks cover a layout where
        // findViewById found no banner.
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

    // Loads the next interstitial ad
    private void requestNewInterstitial() {
        // Called at creation and after each close of the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
