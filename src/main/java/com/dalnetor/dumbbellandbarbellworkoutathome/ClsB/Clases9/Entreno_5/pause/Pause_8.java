/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title,
 * animated GIF and a link to its details, and then opens MainActivity8. A CountDownTimer ticking
 * every 100 ms updates the number and the progress bar. The shared flags isPaused and isCanceled
 * make a tick cancel its own timer, and timeRemaining keeps the last ticked value so the continue
 * button can start a fresh timer from that point. onStop stops a running countdown and onStart
 * resumes it through that same continue button, while dialogs, the info screen and sharing only
 * pause it. The banner loads, and the interstitial is shown on exit, only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.Clase9ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause source; while true, the next tick cancels the running timer instead of
     * updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so a pending tick cancels and onStop does not arm a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; it stays 0 until the first tick runs, and the
     * continue button restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks a countdown that onStop stopped, as opposed to one the user paused, so onStart knows
     * to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Title and assets of the exercise that follows this rest; ejercicio0Name is what the back
     * arrow speaks.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; both helpers open the same file, so reads see what
        // saveSubscribeItemValueToPref wrote.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String keyName)
    {
        // A key that was never saved reads as false, which the ad code treats as not subscribed.
        return getPreferenceObject().getBoolean(keyName,false);
    }
    public void saveSubscribeItemValueToPref(String keyName, boolean flag)
    {
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(keyName, flag).commit();
    }
    /* banner */
    private AdView mBottomBanner;
    /**
     * Registered as a test device on every ad request built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /* Interstitial */
    private InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps rotation from recreating the activity, which would run onCreate
        // again and build a new 60-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        /* ejercicios */
        ejercicio0Name = getResources().getString(R.string.man_m1_16);
        ejercicioName = getResources().getString(R.string.man_m1_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
        ejercicioGif = "man_m1_16.gif";
        // Identifier passed on to DetailActCls together with the GIF asset name.
        ejercicioVideo = "9JRRe3zgWZE";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        /* gif */
        // Reference of the View
        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable asset is swallowed, leaving the view without an animation while
        // the countdown still runs.
        try {
            //Gif from assets
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}
        ImageView colorEjercicios = findViewById(R.id.ejer8);
        colorEjercicios.setImageResource(R.drawable.ic_ejercicios);
        colorEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        /* imagenes */
        ImageView ImageNivel = findViewById(R.id.image);
        ImageNivel.setImageResource(R.drawable.clases_b_09);
        /* info button */
        final String
                title = ejercicioName,
                desc = ejercicioDesc,
                gif = ejercicioGif,
                video = ejercicioVideo;
        final LinearLayout lay = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; since isPaused is already true when
        // onStop runs, no resume is armed and it stays paused on return.
        lay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_8.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch: when it is true the banner is hidden whatever
        // the other two flags hold, and otherwise the banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else { // Show ads
            // banner
            setUpBottomBanner();
        }
        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; the timer length and the progress calculation below both derive
        // from it.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        //Rotate 180°
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        /* CountDownTimer */
        long preparate = duration * 1000;
        ImageView imClases = findViewById(R.id.buttonInfoClases);
        // Opening the class info dialog only pauses; the user resumes with the continue button.
        imClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* abrir cuadro dialogo clases */
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(Pause_8.this);
            }
        });
        // Most pause actions only set the flags and never cancel this timer directly, so each tick
        // checks them and a paused timer stops on its next tick, up to 100 ms later.
        countDownTimer = new CountDownTimer(preparate, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors, so 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 600, so 60000 ms maps to 100 and 30000 ms to 50; the value
                    // is the percentage of the rest still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Whistle and spoken name follow the "pito" and "voz" settings, both treated as on
            // when unset.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                String ejercicioName1;
                if (sharedPref.getBoolean("voz", true)) {
                    ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from MainActivity8 does not land on this rest screen.
                finishAffinity();
            }
        }.start();
        ImageView close = findViewById(
                R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Showing the exit dialog pauses; dismissing it without leaving keeps the
                // countdown paused until continue is tapped.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sharing also pauses, and like the info screen it is not resumed automatically on
                // return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        ImageView continuar = findViewById(R.id.continuar);
        // Resuming always builds a new timer from timeRemaining instead of restarting the old one,
        // and cancels any timer still running so two never tick at once.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String ejerciciosRestante;
                if (sharedPref.getBoolean("voz", true)) {
                    ejerciciosRestante = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejerciciosRestante);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the new timer starts, because its ticks overwrite timeRemaining.
                // Example: paused at 42500 ms, the new timer runs 42500 ms and the bar continues
                // from 42500 / 600 = 70.
                long puntoPausa = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(puntoPausa, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Same ending as the first timer's onFinish, moving on to MainActivity8 and
                    // clearing the task below it.
                    public void onFinish() {
                        String ejercicioName1;
                        ejercicioName1 = ejercicioName;
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName1);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String pausaName;
                // Only sets the flag; the timer cancels itself at its next tick, and timeRemaining
                // keeps that tick's value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    pausaName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausaName);
                }
            }
        });
        ImageView left = findViewById(R.id.left);
        // The back arrow goes to MainActivity7; isCanceled stops any pending tick and keeps onStop
        // from arming a resume.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String ejercicioName1;
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ejercicioName1 = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName1);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike the countdown's end, so activities below stay in the
                // task.
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and opens MainActivity8 right away.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String ejercicioName1;
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /**
         * interstitial
         */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Reloading on close keeps a fresh ad loading for the next show.
                        requestNewInterstitial();
                    }
                }
        );
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here, and a countdown onStop paused resumes. One the user paused
        // stays paused.
        gifImageView.startAnimation();
        // resumeOnStart is false on the first start, so the timer created in onCreate is not
        // duplicated.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Going through the button reuses its resume path, including the spoken resume phrase
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is armed for resume, and it is cancelled directly
        // instead of waiting for a tick to see the flag.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back press shows the exit dialog instead of closing, pausing the countdown like the
        // close button.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void requestNewInterstitial() {
        // Builds a request with the test device registered and starts loading the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty; the listener adds no behavior beyond the default.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Runs even when the banner is hidden for subscribers, since the view is found in both
            // cases.
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            // Releases the banner when the activity ends, whether it was loaded or only hidden.
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds and shows its dialog in the constructor, so callers create it with new and keep no
     * reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView ima = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            ima.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Returns to Clase9ActivityEntreno5; the interstitial is shown after that
                    // start only when the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno5.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled keeps onStop from arming a resume as the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until
                    // continue is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
