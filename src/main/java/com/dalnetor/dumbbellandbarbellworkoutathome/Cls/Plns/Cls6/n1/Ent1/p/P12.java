/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a looping
 * GIF from assets, then counts down 45 seconds with a number and a progress bar. When the
 * countdown ends it can play a whistle and speak the exercise name, then replaces the task with
 * M12. The flags isPaused, isCanceled and resumeOnStart, plus timeRemaining, are shared by the
 * timer callbacks, the button listeners and the lifecycle methods. Pausing sets a flag so the
 * timer cancels itself on its next tick, and resuming builds a new timer from the saved remaining
 * time. Subscription flags in a private preference file decide whether ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.Clase6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.DialogInfoClases6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    /**
     * Countdown length in seconds; it sets the timer's total time and also scales the progress bar
     * value on every tick.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * Set by every action that stops the exercise (info, share, pause, close, back, left, right);
     * a running timer checks it on each tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good; together with isPaused it keeps onStop from
     * scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisecond value seen by a running tick, so a resumed timer starts from the
     * last recorded point rather than from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown; onStart reads it once and clears
     * it.
     */
    private boolean resumeOnStart = false;
    /**
     * Spoken when the left button is pressed; ejercicioName is spoken on the right button and when
     * the countdown finishes.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Every ad request built in this class registers this value as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Private preference file that holds the subscription booleans; it is separate from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //get the editor object to put the value in prefference file
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //get the subscription status of an item from the preference file
    public boolean getSubscribeItemValueFromPref(String ITEM_SKU) {
        // A key that was never saved reads as false, so a missing entry counts as not subscribed.
        return getPreferenceObject().getBoolean(ITEM_SKU, false);
    }

    //save the subscription status of an item to the preference file
    public void saveSubscribeItemValueToPref(String ITEM_SKU, boolean value) {
        // commit() writes synchronously and returns a success flag, which is not used here.
        getPreferenceEditObject().putBoolean(ITEM_SKU, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Like every control on this screen that opens something, this freezes the GIF and sets
        // isPaused before opening the info dialog, so the countdown stops on its next tick.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno1(P12.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        // Final copies are needed because the anonymous info listener captures them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        TextView Titulo = (TextView) findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory and handed to the view as bytes. If the read
            // throws, the view is left without frames and setup carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView image = (ImageView) findViewById(R.id.ejer12);
        image.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon in a single color taken from the colorRojo resource.
        image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image1 = (ImageView) findViewById(R.id.image);
        image1.setImageResource(R.drawable.clases_06);

        LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Because isPaused is already true when this activity stops, onStop does not set
                // resumeOnStart, so the countdown stays paused after returning until Continue is
                // pressed.
                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the result. When it is true the banner is hidden, and the
        // nested biyearly and yearly checks only hide it again. When it is false the banner is
        // loaded whatever the other two flags hold.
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

        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // The "pito" (whistle) and "voz" (voice) switches are read from the default preferences,
        // and both default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS manager is initialised before any initQueue call that a button or timer can
        // make.
        ttsManager.init(this);

        // Total time is 45 × 1000 = 45000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long ms) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 44999 ms shows as 44.
                    textView.setText(String.valueOf(ms / 1000));
                    // The divisor is 45 × 10 = 450. At 45000 ms the progress is 100, at 22500 ms
                    // it is 50, and near the end it is 0.
                    int i = (int) (ms / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = ms;
                } else {
                    // This is how a pause or exit takes effect: the first tick after the flag is
                    // set cancels the timer, and timeRemaining keeps the value from the tick
                    // before.
                    cancel();
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the ones below it in the task, so M12
                // becomes the only screen left for this flow.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown by its constructor. Its Continue and close buttons
                // only dismiss it, so the countdown stays paused until the main Continue button is
                // pressed.
                new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue announces itself first, then rebuilds the countdown from the saved
                // time.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // timeRemaining is copied before the old timer is cancelled, so the new timer
                // starts from the last recorded tick.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer still divides by duration × 10, so the progress bar continues from
                // its current level instead of restarting at 100.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long ms) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(ms / 1000));
                            int i = (int) (ms / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = ms;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this checks "voz" before speaking the name and "pito"
                    // before the whistle.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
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

        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag and stops the GIF; the timer cancels itself on its next
                // tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView buttonLft = (ImageView) findViewById(R.id.left);
        buttonLft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer and keeps onStop from scheduling a resume as
                // this screen closes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the end of the countdown, only this activity is finished here.
                finish();
            }
        });

        ImageView buttonRght = (ImageView) findViewById(R.id.right);
        buttonRght.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // One interstitial is created per screen and loaded right away, so it can be shown from
        // the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After the ad closes, a new one is requested so the next show has content ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Animation follows visibility. onStop halts it and onStart resumes it, and a running
        // countdown is paused and resumed with it.
        gifImageView.startAnimation();
        // Resuming reuses the Continue button's click handler, so it restarts the timer from
        // timeRemaining and speaks the resume phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for automatic resume; one paused
        // by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the exit dialog; no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling with back or outside taps only dismisses the dialog and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrarRutina = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit clears this task and opens the routine overview for class 6, level 1,
                    // workout 1.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
                    // As with the banner, only the monthly flag matters: when it is false the
                    // interstitial is shown, and the nested checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so onStop does not schedule a resume while
                    // the activity closes.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * The banner is loaded with a request that includes the test device; its listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The banner field is set in onCreate, so this check guards the lifecycle calls in case
        // the view lookup returned null.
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
    /**
     * Also called from onAdClosed, so every close starts loading the next interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
