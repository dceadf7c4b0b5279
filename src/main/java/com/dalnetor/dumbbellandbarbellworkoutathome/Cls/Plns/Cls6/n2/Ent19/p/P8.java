/*
 * Runs one timed exercise screen in a workout sequence. It shows a looping GIF from the app assets
 * and a title, then counts down 40 seconds on a text view and a progress bar. When the count ends
 * it whistles, speaks the exercise name and opens M8, clearing the task. The flags isPaused and
 * isCanceled are shared by every click handler and by each timer's tick callback, and
 * timeRemaining carries the position across a pause so the continue button can start a fresh timer
 * from that point. Banner and interstitial ads are set up only when the stored monthly
 * subscription flag is not true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for this one exercise; its neighbours in the sequence are M7 (the previous screen) and
 * M8 (the next screen).
 */
public class P8 extends AppCompatActivity {

    /**
     * Text for this screen, filled once in onCreate. ejercicio0Name is spoken when moving back to
     * M7, and the other four are passed to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name of the private preference file that holds the subscription flags written by
     * saveSubscribeItemValueToPref and read by getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Returns false for any key that has never been stored, so a device with no recorded
     * subscription is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Uses commit, which writes synchronously, so a read made straight after this call sees the
     * new value.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    /**
     * Full countdown length in seconds. It is also the base of the progress formula, so it must
     * not be zero.
     */
    private int duration;
    /**
     * isPaused stops the countdown without leaving the screen, while isCanceled is set when the
     * screen is left or closed. The running timer cancels itself on its next tick when either flag
     * is true.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while the timer was active. The continue button
     * builds a new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it automatically
     * after the app returns to the foreground.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info, detail, close and share buttons each stop the GIF and set isPaused. The
        // countdown then stays halted until the continue button is pressed.
        ImageView b8 = (ImageView) findViewById(R.id.buttonInfoClases);
        b8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel2Entreno19 dialogClass = new DialogInfoClases6Nivel2Entreno19(P8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z52);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // The GIF is read by this file name from the assets folder. The video value is only
        // forwarded to DetailActCls.
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView z = (TextView)findViewById(R.id.titulo);
        z.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // A missing or unreadable asset is caught and ignored, which leaves the GIF view empty
        // while the rest of the screen still works.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView contador = (ImageView) findViewById(R.id.ejer8);
        contador.setImageResource(R.drawable.ic_ejercicios);
        contador.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView i = (ImageView) findViewById(R.id.image);
        i.setImageResource(R.drawable.clases_06);

        // Final copies are needed because the anonymous click listener below captures them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout l = (LinearLayout)findViewById(R.id.info);
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P8.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // If the monthly flag is true the banner is hidden and no ad is requested. Otherwise the
        // banner is loaded.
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

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds gives a 40000 ms timer that ticks every 100 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it visually drains from the opposite side as
        // the value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The tick callback itself enforces pause and cancel. When a flag is set, the
                // timer stops on its next tick, within about 100 ms, and leaves timeRemaining at
                // the last active value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf((int) (millisUntilFinished / 1000)));

                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0. At 39950 ms the text shows 39, because whole seconds
                    // are truncated.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else
                    cancel();
            }

            @Override
            public void onFinish() {
                // The "pito" (whistle) and "voz" (voice) preferences both default to true when
                // they have never been set.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and the ones below it in the task, so M8
                // becomes the base of the back stack.
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView b = (ImageView) findViewById(R.id.buttonClose);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor, so creating it is enough to
                // display it.
                DialogCerrarRutina dialogClass = new DialogCerrarRutina(P8.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView c = (ImageView) findViewById(R.id.continuar);
        c.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resuming speaks a cue, restarts the GIF and clears both flags before the new
                // timer starts. A timer created while a flag was still set would cancel itself on
                // its first tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String continueText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continueText);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Any earlier timer is cancelled first so that only one timer updates the text and
                // the progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining but keeps the 40-second base in its
                // progress formula. For example, resuming at 25000 ms sets the bar to 62, not to
                // full.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((int) (millisUntilFinished / 1000)));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else
                            cancel();
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView p = (ImageView) findViewById(R.id.pausa);
        p.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView l1 = findViewById(R.id.left);
        l1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting isCanceled makes the old timer stop on its next tick and keeps onStop
                // from arming the auto-resume while this screen closes. Only finish is called
                // here, so the screens below stay on the stack.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent previousScreen = new Intent(P8.this, M7.class);
                startActivity(previousScreen);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView r = findViewById(R.id.right);
        r.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skipping forward works like the timer's own end, opening M8, but it closes only
                // this activity and plays no whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent nextScreen = new Intent(P8.this, M8.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is built with the application context and starts loading at once, so it
        // can be shown when the user leaves the workout from the close dialog.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean ready = mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, a new one is requested so that the next show call
        // has a fresh ad.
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
        gifImageView.startAnimation();
        // onStart also runs on first launch, when resumeOnStart is still false, so only a real
        // return from the background simulates a tap on continue. That tap also speaks the
        // continue cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The countdown is paused only when it is actually running. If the user had already paused
        // it, it stays paused after returning, because resumeOnStart is left false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back key never leaves directly. It pauses the countdown and asks for confirmation
     * through the close dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogClass = new DialogCerrarRutina(P8.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the workout. It does not clear isPaused on dismiss, so after
     * "continue" or "close" the user must still press the screen's continue button to restart the
     * countdown.
     */
    private class DialogCerrarRutina {

        Button salir;
        Button continuar;

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can also be dismissed by tapping outside or pressing back, which has the
            // same effect as the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            salir = dialog.findViewById(R.id.buttonSalir);
            continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the workout screens and returns to the Clase6Nivel2Entreno19
                    // overview.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class));
                    // The interstitial is shown only when the monthly flag is not true. If the ad
                    // has not finished loading yet, no ad appears at this point.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }  else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so that a timer still running stops on its
                    // next tick instead of opening M8.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Both the first load and every reload after an ad closes go through here, and each request
     * registers DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only from onCreate, and only when the monthly flag is not true, so subscribed users
     * never request banner ads.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner
                .setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdLoaded() {

                    }
                });
    }

    /**
     * onResume, onPause and onDestroy forward the activity lifecycle to the banner, so it pauses,
     * resumes and releases its resources together with the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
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
}
