/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, a GIF loaded from
 * assets and a 30-second countdown drawn as seconds text and a progress bar. The pause, continue,
 * skip and close controls and the lifecycle callbacks all steer one CountDownTimer through the
 * shared isPaused, isCanceled and timeRemaining fields. When the countdown ends, or skip is
 * pressed, it can whistle and speak the next exercise, then opens P2. The banner ad is loaded and
 * the interstitial is shown only when the stored monthly subscription flag is false, and a confirm
 * dialog guards leaving the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.Clase6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.DialogInfoClases6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set to 30 in onCreate; it also sets the start of the first timer
     * (duration * 1000) and the progress divisor (duration * 10).
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes a running timer cancel itself on its next tick; isCanceled marks that the
     * screen has been skipped or exited, and only the continue button clears it.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left, written on every tick while running, so a paused countdown restarts from
     * here; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart resumes it once
     * and then clears the flag.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    /**
     * Data of the one exercise on this screen: its title, its description, the asset name of its
     * GIF, the video id passed to the detail screen, and the name of the next exercise that is
     * spoken.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Same file name as the literal that the two preference helpers below open.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * Gives false when productId was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes to storage synchronously before it returns.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    private GifImageView gifImageView;

    /* Ad Codes */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation never rebuilds the activity mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info
        ImageView infoDialog = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused; the dialog does not clear the flag, so the timer stays
        // stopped until continue is pressed.
        infoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno8(M1.this);
            }
        });

        // Datos Ejercicios
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        // Passed to DetailActCls as the "video" extra.
        ejercicioVideo = "FgA3zq0ygXE" ;
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView image = findViewById(R.id.image);
        int drawable = R.drawable.clases_06;
        image.setImageResource(drawable);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array for GifImageView.setBytes; if opening fails,
        // the IOException is swallowed and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // DetailEjerciciosT1
        final String titu = ejercicioName;
        // Final local copies, so the anonymous click listener below can capture them.
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView setting1 = findViewById(R.id.ejer1);
        int drawable1 = R.drawable.ic_tool_8;
        setting1.setImageResource(drawable1);
        LinearLayout info1 = findViewById(R.id.info);
        // Pauses the countdown the same way as the info button before opening the detail screen
        // for this exercise.
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mIntent = new Intent(M1.this, DetailActCls.class);
                mIntent.putExtra("titulo", titu);
                mIntent.putExtra("desc", des);
                mIntent.putExtra("gif", gif);
                mIntent.putExtra("video", video);
                startActivity(mIntent);
            }
        });

        // Only one exercise icon is used on this screen, so the slots ejer9 to ejer15 are hidden.
        ImageView setting9 = findViewById(R.id.ejer9);
        setting9.setVisibility(View.GONE);
        ImageView setting10 = findViewById(R.id.ejer10);
        setting10.setVisibility(View.GONE);
        ImageView setting11 = findViewById(R.id.ejer11);
        setting11.setVisibility(View.GONE);
        ImageView setting12 = findViewById(R.id.ejer12);
        setting12.setVisibility(View.GONE);
        ImageView setting13 = findViewById(R.id.ejer13);
        setting13.setVisibility(View.GONE);
        ImageView setting14 = findViewById(R.id.ejer14);
        setting14.setVisibility(View.GONE);
        ImageView setting15 = findViewById(R.id.ejer15);
        setting15.setVisibility(View.GONE);


        // The default preferences hold the "voz" (speech) and "pito" (whistle) switches; both
        // count as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 30, so the first timer runs for 30 000 ms.
        duration = Integer.parseInt("30");

        /* Google Admob Code */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true; the nested biyearly and yearly
        // checks only hide it again, and in every other case the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //Subscription Monthly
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



        ImageView buttonCon = findViewById(R.id.continuar);
        // Resumes after any pause: it restarts the GIF, clears both flags and starts a fresh timer
        // for whatever timeRemaining holds.
        buttonCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                // continue
                isPaused = false;
                isCanceled = false;
                // A new timer is built from timeRemaining because a cancelled timer is not
                // restarted. The old one is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, so a pause takes effect within about one tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Once a flag is set, the tick cancels the timer without touching
                        // timeRemaining, which keeps the last value shown.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 30 the divisor is 300: 30 000 ms gives 100, 15 000 ms
                            // gives 50 and 299 ms gives 0.
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Update remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pause the timer
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The spoken prompt is queued after the timer is started, so speech never delays
                // the countdown.
                if(sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ImageView buttonPau = findViewById(R.id.pausa);
        // Only sets isPaused; the running timer stops itself on its next tick, keeping
        // timeRemaining for the continue button.
        buttonPau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // pause
                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the old timer cancel itself on its next tick, so it
                // never reaches onFinish and never opens P2 a second time.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // Speaks the pause string followed straight by the next exercise name, as
                    // onCountdownFinish does.
                    ttsManager.initQueue(pause + next);
                }
                // Unlike onCountdownFinish, this path does not call finish, so this activity stays
                // in the task below P2.
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonX = findViewById(R.id.buttonClose);
        // Works the same as the left button: it opens the exit confirmation and pauses the
        // countdown.
        buttonX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonS = findViewById(R.id.buttonShare);
        // Pauses the countdown, then offers the app's store listing as plain text through the
        // system share chooser.
        buttonS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String _share = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, _share);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain in the opposite direction as the progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // initalize tts
        ttsManager = new TTSManager();
        // Built before any timer can tick; the click listeners that use ttsManager can only run
        // after onCreate returns, so they always find it set.
        ttsManager.init(this);


        // Start the exercise countdown
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The same tick logic as the continue timer, but it starts from the full duration
                // * 1000 ms.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Update remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pause the timer
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        /* Google InterstitialAd Code */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so the next exit can show a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load is requested at once, so an ad may be ready by the time the user leaves.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false; after onStop interrupted a countdown, this
        // clicks continue to rebuild the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the running state only when neither flag is set, so a screen the user paused or
        // skipped stays stopped when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Instead of finishing the activity, Back opens the exit confirmation and pauses the
        // countdown.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when a timer reaches zero without being cancelled; 0 is set here because the last
     * tick can leave a small value on the bar.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Play audio notification or whistle
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays first, then speech is queued if enabled, so both can sound
            // together.
            SoundPool.playWhistle(getApplicationContext());
        }

        // text to voice notification
        if(sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pause + next);
        }

        Intent intent = new Intent(this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing after starting P2 removes this screen, so Back from P2 does not return to a
        // finished countdown.
        finish();
    }

    /* Google Admb Code */

    private void setUpBottomBanner() {

        // Each request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd, and both of its callbacks are empty.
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
        // Pauses, resumes and destroys the banner together with the activity; the null checks
        // cover a layout without the banner view.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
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

    private void requestNewInterstitial() {
        // Builds a new request each time, with the same test-device setting as the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Its constructor builds and shows the exit-confirmation dialog, and no reference to it is
     * kept; the buttons act on the enclosing activity's fields and methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            // The dialog has no title and a transparent window background, so only the custom
            // layout is visible; it can also be closed with Back.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnX = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close and continue buttons only dismiss the dialog; isPaused stays true, so the
            // countdown waits for the continue button.
            btnX.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and the ones below it in the task, and
                    // then the class overview screen is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno8.class));
                    // The interstitial is shown only when the monthly flag is false; the inner
                    // checks do nothing else.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //Subscription Monthly

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled means the later onStop does not set resumeOnStart, and
                    // any tick still pending cancels the timer.
                    isCanceled = true;
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
