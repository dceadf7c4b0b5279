/*
 * Runs one timed exercise screen in a workout sequence. onCreate shows the exercise's title and
 * animated GIF, starts a 40-second CountDownTimer and wires buttons that pause, resume, skip back,
 * skip ahead or leave. The timers and click handlers share isPaused, isCanceled and timeRemaining:
 * pausing only sets a flag, the running timer cancels itself on its next tick, and resuming builds
 * a fresh timer from timeRemaining. When the countdown ends, or the right button is pressed,
 * control moves to M4, while the left button goes to M3. onStop and onStart pause the timer and
 * then replay the continue button, so the remaining time survives backgrounding; the banner and
 * interstitial ads depend on subscription flags in a private preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Passed to every AdRequest built in this class through addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Subscription flags live in this named preferences file opened with mode 0. It is separate
     * from the default preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a flag that was never saved, so a device with no stored subscription is
     * treated as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    /**
     * Set once in onCreate. ejercicioName is the title and is spoken when the timer finishes or
     * the right button is used; ejercicio0Name is spoken by the left button.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    private GifImageView gifImageView;
    String ejercicioVideo;
    String ejercicio0Name;

    private TTSManager ttsManager = null;
    /**
     * Read by every tick. Once true, the running timer cancels itself on its next tick, about 100
     * ms later at most, so pausing never needs a direct reference to the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving toward another screen, so any tick still queued stops the timer instead of
     * updating views.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick; continue restarts from it. For example,
     * pausing at 23,400 ms left makes continue start a new 23,400 ms timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Length of the exercise in seconds; it also scales the progress value in every tick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer stays paused after the info dialog closes until continue is tapped,
                // and the dialog object is not kept.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno18 dialogInfoClases6Nivel1Entreno18 = new DialogInfoClases6Nivel1Entreno18(P4.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z51);
        ejercicioName = getResources().getString(R.string.z12);
        ejercicioDesc = getResources().getString(R.string.Desc_z12);
        // Asset file name, read below into the GifImageView and also handed to the detail screen.
        ejercicioGif = "z12.gif";
        ejercicioVideo = "voRLqCVuFsA";
        final TextView text = findViewById(R.id.titulo);
        text.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        // The whole asset is read into memory before animation starts; if opening or reading
        // throws, the exception is swallowed and the view shows no animation.
        try {
            bytes = IOUtils.toByteArray(getAssets()
                    .open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final ImageView nivel = findViewById(R.id.ejer4);
        nivel.setImageResource(R.drawable.ic_ejercicios);
        nivel.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView ejercicioImage = findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener capture these values; the detail activity
        // receives them under the keys titulo, desc, gif and video.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;
        final LinearLayout actDetailLayout = findViewById(R.id.info);
        actDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(P4.this, DetailActCls.class);
                detailIntent.putExtra("titulo", titleText);
                detailIntent.putExtra("desc", descText);
                detailIntent.putExtra("gif", gifName);
                detailIntent.putExtra("video", videoName);
                startActivity(detailIntent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden exactly when the monthly flag is true; when it is false,
        // setUpBottomBanner loads an ad whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        /*Timer*/
        final TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        // "pito" and "voz" both default to true here, so whistle and voice stay on until a setting
        // turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration= Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40,000 ms total, with a tick every 100 ms.
        int countdownDuration = duration*1000;
        countDownTimer = new CountDownTimer(countdownDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down: 39,950 ms displays "39"
                    // and the last second displays "0".
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Dividing by duration × 10 = 400 maps the remaining time onto 100 down to 0:
                    // 40,000 ms gives 100, 20,000 gives 50 and 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    // Almacenar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Si está pausado o cancelado, cancelar el temporizador
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice are each optional; the move to M4 happens either way.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }
                progressBar.setProgress(0);
                Intent ejerciciosActivity = new Intent(P4.this, M4.class);
                startActivity(ejerciciosActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it with the same
                // affinity in the task, leaving M4 on top.
                finishAffinity();
            }
        };

        // Starts counting at creation; onStart restarts a timer only after onStop has set
        // resumeOnStart.
        countDownTimer.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                // The dialog pauses the timer; dismissing it with its close or continue buttons
                // does not resume, so continue must be tapped.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, so the countdown does not run out while the share chooser covers
                // the screen.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shared by the continue icon and by onStart, which triggers it through
                // performClick after the app returns from the background.
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String continuar = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reinicia la bandera de cancelación
                long timeLeft = timeRemaining; // Usa el tiempo restante almacenado
                // The old timer is cancelled before it is replaced, so two timers never write
                // timeRemaining or the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer repeats the original tick and finish logic. Progress still divides
                // by the full duration, so the bar resumes where it stopped instead of refilling:
                // 23,400 ms left continues at 58.
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);

                            // Almacenar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Si está pausado o cancelado, cancelar el temporizador
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String next = ejercicioName;
                            ttsManager.initQueue(next);
                        }
                        progressBar.setProgress(0);
                        Intent ejerciciosActivity = new Intent(P4.this, M4.class);
                        startActivity(ejerciciosActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                // Because isPaused is already true, a later onStop does not set resumeOnStart, so
                // a manually paused exercise stays paused after the app returns.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String pausa = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                // Both flags are set so any pending tick cancels the timer before M3 opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicio0Name;
                    ttsManager.initQueue(next);
                }
                Intent ejerciciosActivity = new Intent(P4.this, M3.class);
                startActivity(ejerciciosActivity);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity, so the activities below this one stay
                // in the task.
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                // Same destination as the natural end of the countdown, but without the whistle
                // and closing only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }
                Intent ejerciciosActivity = new Intent(P4.this, M4.class);
                startActivity(ejerciciosActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Prepare an Interstitial Ad

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Set the ad unit ID for the interstitial ad
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh ad each time one is closed, so the next show call has new content.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // Load ads into Interstitial Ads
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so resuming from the background rebuilds the timer from
            // timeRemaining and speaks the resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and remembered; a timer already paused or cancelled is
        // left as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() { // If the user presses the back key
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All the work happens in the constructor, which builds and shows the dialog; callers do not
     * keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so back or a touch outside dismisses it in the same way as the close
            // buttons, leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // set values for custom dialog components - image and buttons
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this activity and those below it with the same affinity, then opens
                    // Clase6Nivel1Entreno18 as the next screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class));
                    // The interstitial is shown only when the monthly flag is false, matching the
                    // rule that hides the banner.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Makes any remaining tick of the current timer cancel it once this screen is
                    // gone.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // A new request is built for every load, both at creation and after each interstitial
        // closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Load ads into Banner Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called only when the monthly subscription flag is false, so subscribers never request a
        // banner.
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
        // Forwards the activity lifecycle to the banner so it resumes, pauses and releases
        // together with the screen.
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
