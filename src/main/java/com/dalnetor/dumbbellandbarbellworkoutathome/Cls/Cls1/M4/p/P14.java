/*
 * Runs one timed exercise screen in a workout sequence. It loads the exercise title, description
 * and asset GIF, then counts down 40 seconds, updating a number label and a rotated progress bar
 * every 100 ms. Every interaction that leaves or covers the screen sets isPaused, which makes the
 * running timer cancel itself on its next tick; the continue button then builds a fresh timer from
 * remainingTime. When a countdown ends, or an arrow is pressed, it may whistle and speak a name
 * depending on the "pito" and "voz" preferences, then opens M14 going forward or M13 going back.
 * The banner ad is loaded, and the interstitial shown on exit, only when the monthly subscription
 * flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Requested once in onCreate and again after every close, so an ad can be ready for the exit
     * dialog.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Passed as the test device to each ad request built in this class.
     */
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // TEST

    /* Subscription Preference File */
    public final static String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds; the progress formula divides milliseconds by duration * 10, so
     * 40000 ms / 400 gives 100 at the start and 0 at the end.
     */
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * Checked on each tick; once true, the running timer cancels itself within about 100 ms. Only
     * the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog, so onStop does not arm an automatic
     * resume.
     */
    private boolean isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when a timer was running, so onStart can replay the continue click.
     */
    private boolean resumeOnStart = false;
    /**
     * Last millisecond count seen by onTick, used as the length of the timer that continue
     * creates.
     */
    private long remainingTime = 0;

    // Ejercicios
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo; // ejercicio actual
    /**
     * Spoken by the left arrow before it opens the previous exercise.
     */
    String ejercicio0Name; // ejercicio anterior

    /*
     * Get the Shared preference object
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
    }

    /*
     * Get the editor whose interface for editing preferences in
     * a {@link android.content.SharedPreferences} object.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE,
                        0);
        return pref.edit();
    }

    /*
     * Get if the subscription item value is subscribed  from SharedPreference
     * @param item
     * @return boolean: value of the subscription item
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        // A missing key reads as false, so a user with no stored flag is treated as unsubscribed.
        return getPreferenceObject()
                .getBoolean(item, false);
    }

    /*
     * Save the subscription item's value in SharedPreference
     * @param item
     * @param value
     */
    public void saveSubscribeItemValueToPref(String item,
                                             boolean value) {
        // commit() writes to disk synchronously before returning.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so rotation cannot recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z46);    // ejercicio anterior
        ejercicioName = getResources().getString(R.string.z47);        // ejercicio actual
        ejercicioDesc = getResources().getString(R.string.Desc_z47);
        ejercicioGif = "z47.gif";
        // Passed unchanged to the detail screen with the other exercise fields.
        ejercicioVideo = "D7rwphgy1kY";

        TextView txtTitle = findViewById(R.id.titulo);
        txtTitle.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // GIF del ejercicio
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // The whole GIF asset is read into memory before it is handed to the view.
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Número del ejercicio
        ImageView ejercicioNumber = findViewById(R.id.ejer14);
        ejercicioNumber.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it in the red color resource.
        ejercicioNumber.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Color de fondo
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_01);

        // Información
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout buttonInfo = findViewById(R.id.info);
        // Opening the detail screen pauses the timer; because isPaused is already true when onStop
        // runs, the countdown stays paused after returning until continue is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // With the monthly flag set the banner is hidden; otherwise an ad is requested for it.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length is 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the falling progress value drain from the opposite end of
        // the bar.
        progressBar.setRotation(180F); // Rotar progressBar

        textView = findViewById(R.id.timer);

        // Inicializa TTS
        ttsManager = new TTSManager();
        // One TTS instance per activity, reused by every announcement below.
        ttsManager.init(this);

        // Example: 40 * 1000 = 40000 ms for the first timer.
        final long time = duration * 1000; // milisegundos

        // Información
        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        // Shows the info dialog and pauses the countdown behind it.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Show Dialog Info
                new DC1ActM4(P14.this);
            }
        });

        // Empezar PreCountDown
        countDownTimer = new CountDownTimer(time, 100) {
            // Fires every 100 ms; e.g. 39950 ms left shows 39 seconds (integer division) and
            // progress 39950 / 400 = 99.
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    final long seconds = millisUntilFinished / 1000;

                    textView.setText(String.valueOf(seconds));

                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));

                    remainingTime = millisUntilFinished;

                } else {
                    // The timer is stopped from inside its own tick, so the label keeps the last
                    // value shown before the pause.
                    cancel();
                }
            }

            // Reached only if no pause or cancel happened during the full run.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String speech = ejercicioName;

                    ttsManager.initQueue(speech);
                }

                // Vuelve a establecer progressBar del CountDownTimer
                progressBar.setProgress(0);

                // Se activa al acabar el tiempo del ejercicio
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so Back from M14 does not return here.
                finishAffinity(); // Cierra 'ficha ejercicio' y 'ejercicio'
            }
        }.start();

        // Cerrar rutina
        ImageView close = findViewById(R.id.buttonClose);
        // The confirmation dialog opens over a paused countdown; it resumes only through the
        // continue button.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share your friends
        ImageView share = findViewById(R.id.buttonShare);
        // Sends a plain-text share through the system chooser and pauses the countdown while the
        // chooser is up.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Enlace de descarga en Play Store
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes a paused countdown from the stored remainingTime.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A timer is already running unless the exercise is paused.
                if (!isPaused) {
                    return;
                }

                // Announces the resume before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {

                    String speech = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(speech);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancelling any previous timer keeps two timers from ticking and starting the
                // next activity twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress is still scaled by the full duration, so the bar continues where it
                // stopped; e.g. 20000 ms left gives 20000 / 400 = 50.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            final long seconds = millisUntilFinished / 1000;

                            textView.setText(String.valueOf(seconds));

                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));

                            remainingTime = millisUntilFinished;

                        } else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {

                            String speech = ejercicioName;

                            ttsManager.initQueue(speech);
                        }

                        // Vuelve a establecer progressBar del CountDownTimer
                        progressBar.setProgress(0);

                        // Se activa al acabar el tiempo del ejercicio
                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity(); // Cierra 'ficha ejercicio' y 'ejercicio'
                    }
                }.start();
            }
        });

        // Pausa
        ImageView pausa = findViewById(R.id.pausa);
        // Pause does not cancel the timer directly; the running timer cancels itself on its next
        // tick when it sees isPaused.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String speech = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(speech);
                }
            }
        });

        // <    nombre del ejercicio anterior
        ImageView left = findViewById(R.id.left);
        // Moves to the previous exercise; isCanceled keeps onStop from arming a resume as this
        // activity stops.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // nombre del anterior ejercicio
                    String speech = ejercicio0Name;

                    ttsManager.initQueue(speech);
                }

                Intent i = new Intent(P14.this, M13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike finishAffinity on normal completion.
                finish();
            }
        });

        // >      nombre del siguiente ejercicio
        ImageView right = findViewById(R.id.right);
        // Skips ahead to the next exercise without waiting for the countdown, announcing
        // ejercicioName first.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String speech = ejercicioName;

                    ttsManager.initQueue(speech);
                }

                Intent i = new Intent(P14.this, M14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Uses the application context, so the ad object is not tied to this activity instance.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reloading on close makes a fresh ad available for the next show().
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load at creation, so the exit dialog can show an ad if loading has finished by
        // then.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts on every start, including after returning from the detail or share
        // screens.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the click works because onStop set isPaused, which satisfies the continue
            // button's guard.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is stopped here and marked for automatic resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it opens the exit confirmation and pauses instead of
        // closing the screen.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*
     * Setup Banner on bottom of the screen
     * which is visible for trail users only
     * for subscribed users it is not visible
     */
    private void setUpBottomBanner() {
        // Builds a banner request with the test device and loads it into the bottom view.
        AdRequest bottomBannerAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomBannerAdRequest);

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
        if (mBottomBanner != null) {
            // The banner follows the activity's resume, pause and destroy so it stops refreshing
            // while hidden.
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
     * Each call issues a new load request for the same interstitial object.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building this object shows the exit confirmation dialog; the constructor does all the work.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show at the edges.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Salir a la Categoría / Cuenta atrás
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaves the workout for C1ActM4; the interstitial is shown only when the
                    // monthly flag is false.
                    Intent nuevoIntent = new Intent(getApplicationContext(), C1ActM4.class);
                    startActivity(nuevoIntent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled keeps onStop from arming an automatic resume as this screen
                    // finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses the dialog; the countdown stays paused until the screen's continue
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
