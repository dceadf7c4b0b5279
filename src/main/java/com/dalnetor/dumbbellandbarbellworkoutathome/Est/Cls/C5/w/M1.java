/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and an animated
 * GIF from assets, counts down 25 seconds on a text view and a progress bar, then plays an
 * optional whistle and spoken cue and moves on to P2. Pause, resume, skip, close and back all work
 * through the shared isPaused and isCanceled flags, which the timer's tick callback reads so it
 * can cancel itself. The resume button replaces the timer with one built from timeRemaining, and
 * onStop and onStart reuse that button to pause and resume across visibility changes. Banner and
 * interstitial ads are used only when a stored monthly subscription flag is false, and the exit
 * dialog returns to C5Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.C5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Passed to every ad request built in this class as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the app-private preference file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * Length of the exercise in seconds. It is set to 25 in onCreate and serves both as the
     * initial timer length and as the divisor that turns milliseconds into a progress value.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * If either flag is true, the next tick of whichever timer is running cancels that timer. The
     * resume button clears both flags, and the left arrow, skip and exit paths set isCanceled.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The resume button builds
     * its new timer from this value, so a pause keeps the progress made.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it once by clicking
     * the resume button.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * All eight of these icons are hidden in onCreate; this screen shows only the first exercise
     * icon.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    /**
     * Filled from resources in onCreate. The name, description, GIF file and video id are
     * forwarded to the detail screen, and ejercicioNext is appended to the spoken cue when moving
     * on.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Mode 0 opens the file as private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(M1.PREF_FILE, 0);
    }
    /**
     * Returns a new editor on each call, so a change persists only if it is committed on that same
     * editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(M1.PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean val) {
        // commit writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.est_12);
        ejercicioDesc = getResources().getString(R.string.Desc_est_12);
        ejercicioGif = "est_12.gif";
        ejercicioVideo = "V5vSCrZca9A";
        ejercicioNext = getResources().getString(R.string.est_13);

        ejer8 = (ImageView)findViewById(R.id.ejer8); ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView)findViewById(R.id.ejer9); ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView)findViewById(R.id.ejer10); ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView)findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView)findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView)findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView)findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView)findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_05);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        AssetManager assetManager = getAssets();
        InputStream gifInputStream = null;
        // If the asset cannot be opened or read, the IOException is caught and the view stays
        // without an animation while the rest of setup continues.
        try {
            gifInputStream = assetManager.open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies, so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = (ImageView)findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details stops the GIF and sets isPaused, so the timer cancels itself
                // at its next tick. On return, the user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The default preferences hold the user settings "voz" (spoken cues) and "pito" (whistle),
        // both read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String frase = ("25");
        duration = Integer.parseInt(frase);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is set to GONE
        // whatever the other flags hold; otherwise an ad is loaded into it.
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

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are cleared before the new timer starts; a flag left true would
                // cancel the new timer at its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the earlier timer so two timers never update the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved timeRemaining with a 100 ms tick. For example, a pause
                // at 12,400 ms resumes showing 12 seconds with progress 49.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 25 the divisor is 250, so 25,000 ms gives 100 and
                            // 12,400 ms gives 49 by integer division. Progress therefore falls
                            // from 100 toward 0.
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The spoken cue plays only while the "voz" setting is on.
                if(sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);
                }
            }
        });
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused stops the timer at its next tick, and timeRemaining keeps the
                // value from the tick before that.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);
                }
                isPaused = true;
            }
        });
        ImageView iszquierda = (ImageView)findViewById(R.id.left);
        iszquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog builds and shows it, so the reference is not needed.
                // This arrow also sets isCanceled, which the close button and back press do not.
                DialogCerrarRutina dialogCerrarRutina = new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView derecha = (ImageView)findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead: both flags stop the timer at its next tick, then P2 opens without a
                // transition. Unlike onCountdownFinish, this path does not finish the activity.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.pausa);
                    String textoName = ejercicioNext;
                    ttsManager.initQueue(textoVoz + textoName);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                // Desactivar la transición
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonCerrar = (ImageView)findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set here. That is enough to stop the timer and to keep onStop
                // from arranging a resume while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain text message through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The text-to-speech helper is set up before the first timer starts, because the click
        // handlers and onCountdownFinish queue speech on it.
        ttsManager.init(this);

        // The first timer runs duration * 1000 = 25,000 ms with 100 ms ticks and starts as soon as
        // onCreate reaches this line. Its tick logic matches the resume timer's.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Each time the interstitial is closed, the listener requests a new one, so another load
        // is underway before the exit dialog can show it again.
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
        // The GIF restarts on every start, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the resume button reuses its handler, which rebuilds the timer from
            // timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here. A timer the user had already paused or cancelled
        // stays stopped after returning, because resumeOnStart remains false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving and pauses the timer; the activity closes
        // only through the dialog's exit button.
        DialogCerrarRutina dialogCerrarRutina = new M1.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. It clears the bar, plays the whistle and the spoken
     * next-exercise cue if enabled, then opens P2 and finishes this activity so it leaves the back
     * stack.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String textoVoz = getResources().getString(R.string.pausa);
            String textoName = ejercicioNext;
            ttsManager.initQueue(textoVoz + textoName);
        }
        // Iniciar la nueva actividad
        Intent intent = new Intent(this, P2.class);
        startActivity(intent);
        // Desactivar la transición
        overridePendingTransition(0, 0);
        // Finalizar la actividad actual
        finish();
    }

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * The listener's callbacks are empty, so loading the banner has no further effect in this
     * class.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Forwards the activity's resume to the banner ad.
     */
    public void onResume() {
        super.onResume();
        // Resume ads
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Forwards the activity's pause to the banner ad, so it stops while the screen is not in the
     * foreground.
     */
    public void onPause() {
        super.onPause();
        // Pause ads
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner ad together with the activity.
     */
    public void onDestroy() {
        super.onDestroy();
        // Destroy ads
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request on each call, both at startup and after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Constructing this class builds and immediately shows the exit dialog; its buttons act on the
     * enclosing activity's flags, ads and lifecycle.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or an outside tap also dismisses it. The
            // timer stays paused until the continue button on the main screen is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); // Cierra el diálogo
                }
            });
            // Exit opens C5Act, shows the interstitial only when the monthly flag is false, then
            // cancels the countdown and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), C5Act.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled stops the countdown at its next tick. This handler starts
                    // C5Act and finishes this activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Continue only dismisses the dialog; the timer stays stopped until the screen's own
            // continue button rebuilds it.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();// Continuar con el contenido actual
                }
            });
            dialog.show();
        }
    }
}
