/*
 * Runs one timed exercise screen. It shows a looping GIF read from the assets, counts down 35
 * seconds on a text view and a progress bar, and gives spoken or whistle cues as the default
 * shared preferences allow. Pausing sets a flag that the next timer tick reads. That tick then
 * cancels its own timer and leaves the milliseconds still to go in timeRemaining, and the continue
 * button builds a fresh timer from that value. Leaving goes either back to P15 or, after a
 * confirmation dialog, to Clase6Nivel1Entreno23. Ads load unless the stored monthly subscription
 * flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.Clase6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.DialogInfoClases6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The click handlers and whichever timer is running share isPaused, isCanceled and timeRemaining.
 */
public class M15 extends AppCompatActivity {
    private GifImageView gifImageView;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    /**
     * Exercise length in seconds, used both for the first timer's length and as the base of the
     * progress divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by each handler that stops the exercise but read only inside onTick, so a pause takes
     * effect at the next tick, about 100 ms later at most.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; like isPaused it makes the next tick cancel the timer, and
     * continue clears both.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; it stays 0 until the first such tick,
     * so a continue pressed before then builds a 0 ms timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Opens the preference file named by PREF_FILE in mode 0 (private), where subscription flags
     * are stored under product ids.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }
    /**
     * Returns false for any id never saved.
     */
    public boolean getSubscribeItemValueFromPref(String skuName) {
        return getPreferenceObject().getBoolean(skuName, false);
    }
    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String skuName, boolean data) {
        getPreferenceEditObject().putBoolean(skuName, data).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Freezes the GIF and sets the pause flag before the info dialog opens, so the countdown
        // stops at its next tick.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno23((M15.this));
            }
        });

        // All exercise data is fixed here, and the same four values feed the title and the detail
        // screen.
        ejercicioName = getResources().getString(R.string.z99);
        ejercicioDesc = getResources().getString(R.string.Desc_z99);
        ejercicioGif = "z99.gif";
        ejercicioVideo = "eEH107-AsGI";

        // ejer11 through ejer15 are hidden on this screen.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView textViewName = (TextView) findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);

        ImageView foto = (ImageView) findViewById(R.id.image);
        foto.setImageResource(R.drawable.clases_06);

        // The whole GIF is read into memory from the assets; an IOException is ignored and setup
        // goes on without animation.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the detail screen pauses the countdown; coming back does not resume it, so the
        // user has to press continue.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;

                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        ImageView editar = (ImageView) findViewById(R.id.ejer10);
        editar.setImageResource(R.drawable.ic_tool_8);

        // Default preferences hold the "voz" and "pito" switches, each treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so timerDuration below becomes 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden and the nested
        // checks only hide it again; when it is false the banner loads whatever the other two
        // flags hold.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer so that two instances never tick at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining rather than the full length, ticking every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Check if the countdown is paused
                        if (isPaused || isCanceled) {
                            // If it's paused, cancel the timer
                            cancel();
                        } else {
                            // If it's not paused, update the countdown timer text
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress runs from 100 down to 0: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                };
                countDownTimer.start();

                // ttsManager is set near the end of onCreate, before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Pause only sets the flag; timeRemaining keeps the value of the last tick, which continue
        // resumes from.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // Pause the countdown timer
                isPaused = true;

            }
        });

        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags stop the running timer at its next tick before P15 replaces this
                // screen with no transition animation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nameVoz = ejercicioName;
                    ttsManager.initQueue(text + nameVoz);
                }

                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        // Hidden, so this screen offers no forward step.
        next.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses; the dialog's buttons decide what happens next.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new M15.DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then offers the store page as plain text through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // These views are assigned before the first timer starts below, because every tick writes
        // to them.
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar empties in the opposite direction from its default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Create the countdown timer
        final long timerDuration = duration * 1000;

        // The first run uses the full 35000 ms; its callbacks repeat the continue timer's logic.
        countDownTimer = new CountDownTimer(timerDuration, 100) {

            public void onTick(long millisUntilFinished) {
                // Check if the countdown is paused
                if (isPaused || isCanceled) {
                    // If it's paused, cancel the timer
                    cancel();
                } else {
                    // If it's not paused, update the countdown timer text
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: with 34999 ms left the text shows 34 and progress is 99.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        };
        countDownTimer.start();

        // On each close of an interstitial, onAdClosed asks for another so that the next show has
        // one to use.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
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

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back action: the activity is not finished here, and the dialog decides
     * whether to leave.
     */
    public void onBackPressed() {
        new M15.DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from onFinish of either timer; it empties the bar, shows the end text, stops the GIF
     * and plays the whistle and voice cues as the preferences allow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    /**
     * The dialog is built and shown inside its constructor, so callers only create it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so back or a tap outside dismisses it with the countdown still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button cerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and keep going only dismiss; the timer stays stopped until continue on the
            // main screen is pressed.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exit opens the workout screen, shows the interstitial unless the monthly
                    // flag is true, then marks the timer canceled and finishes this activity.
                    Intent intent = new Intent(M15.this.getApplicationContext(), Clase6Nivel1Entreno23.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // A timer still running would otherwise keep ticking; this flag makes its next
                    // tick cancel it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Each request registers DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false; both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            public void onAdLoaded() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's resume and pause.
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
        // onCreate always creates a timer, so this cancel has one to act on.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
