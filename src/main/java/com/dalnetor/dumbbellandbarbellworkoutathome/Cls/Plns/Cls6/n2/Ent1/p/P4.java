/*
 * Runs one timed exercise screen in a workout sequence. It loads an exercise GIF from assets and
 * counts down 40 seconds on a text view and a rotated progress bar. When the countdown ends it can
 * play a whistle and a spoken cue, then opens M4 and closes the task's activity stack. Pause,
 * info, share, close and back all set isPaused, so the running timer cancels itself on its next
 * tick and keeps timeRemaining; continue builds a new timer from that value. onStop and onStart
 * use resumeOnStart to pause and resume across the screen being hidden, and the banner and
 * interstitial ads are used only while the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.Clase6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.DialogInfoClases6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when moving back to M3; ejercicioName serves as the title and the
     * detail-screen title, and is spoken on finish or when moving forward to M4.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //Mostrar Anuncios
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //Diseño
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds; it also scales the progress bar value on every tick.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Shared by every timer instance and button handler. isCanceled marks that the screen is being
     * left, so onStop does not arm a resume for it.
     */
    private boolean isPaused = false, isCanceled = false;

    /**
     * The last millisUntilFinished seen by a running tick; continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running timer, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Holds the subscription booleans in private mode (0), separate from the default preferences
     * that hold the "pito" and "voz" sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // get shared preference edit object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // each item value get from shared preference
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a subscription that was never saved counts as not
        // subscribed and ads are shown.
        return getPreferenceObject().getBoolean(key, false);
    }

    // each item value save in shared preference
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation is fixed to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown within a tick; closing
                // the info dialog does not resume it, only continue does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno1(P4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView headerTextView = (TextView) findViewById(R.id.titulo);
        headerTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory from assets. On IOException the view stays empty while
        // the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer4);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // Tints this exercise's slot (ejer4) red in the row of exercise icons.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView nextExercise = (ImageView) findViewById(R.id.image);
        nextExercise.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P4.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden and the nested
        // biyearly and yearly checks hide it again; otherwise the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // already subscribe item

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

        final TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Default preferences; "pito" (whistle) and "voz" (voice) are read with a default of true,
        // so both cues play until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P4.this);
        // The countdown is 40 seconds long.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P4.this);

        // 40 × 1000 = 40000 ms in total, ticking every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                // Each tick checks the flags and cancels itself, which means a pause takes effect
                // within one 100 ms tick. timeRemaining keeps the value from the last tick for
                // resuming.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds are shown truncated: 39950 ms displays "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // This is the remaining share of the full duration in percent, because
                    // duration × 10 = 400: 40000 ms gives 100 and 20000 ms gives 50.
                    int timer = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(timer);
                    timeRemaining = millisUntilFinished;
                }
            }

            // On completion it plays the enabled cues, empties the bar and opens M4 with no
            // transition. finishAffinity then closes this activity and those below it in the task.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String sonidoAudio = ejercicioName;
                    ttsManager.initQueue(sonidoAudio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close button reuses the back-button confirmation; the countdown stays paused
                // while the dialog is open.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing leaves isPaused set, so onStop does not arm a resume and the timer stays
                // stopped on return.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String share = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continue speaks the resume cue, clears both flags and replaces the timer with one that
        // runs only for the remaining time.
        ImageView weiter = (ImageView) findViewById(R.id.continuar);
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonido);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read before the old timer is cancelled; the new timer's ticks overwrite it from
                // here on.
                long continueTime = timeRemaining;

                // The old timer is cancelled first so that two timers never tick, or finish, at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The progress still scales by the full duration, so the bar continues where it
                // stopped. For example, resuming at 23400 ms shows 58, not 100.
                countDownTimer = new CountDownTimer(continueTime, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int timer = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(timer);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same completion path as the first timer: cues, then M4 and finishAffinity.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sonidoAudio = ejercicioName;
                            ttsManager.initQueue(sonidoAudio);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing does not cancel the timer directly; the next tick sees isPaused and
                // cancels itself, leaving timeRemaining at its last value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonido);
                }
            }
        });

        ImageView buttonIzquierda = (ImageView) findViewById(R.id.left);
        buttonIzquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop does not arm a resume. Only
                // this activity is finished, unlike the finishAffinity used on completion.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sonidoAudio = ejercicio0Name;
                    ttsManager.initQueue(sonidoAudio);
                }

                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonDerecha = (ImageView) findViewById(R.id.right);
        buttonDerecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping forward announces this exercise's name and opens M4, as completion
                // does, but finishes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sonidoAudio = ejercicioName;
                    ttsManager.initQueue(sonidoAudio);
                }

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Interstitial ad on exit

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId((getResources().getString(R.string.interstitial_ad_unit_id)));

        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed another is requested, so one can be ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load starts at creation, so an ad can be ready by the time exit is chosen.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on return even while isPaused is set. A timer paused by onStop
        // resumes; one the user paused stays stopped until continue is tapped.
        gifImageView.startAnimation();
        // performClick goes through the continue handler, including its spoken resume cue when
        // voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here; a timer the user paused or cancelled is left as it
        // is and will not auto-resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it asks for confirmation and pauses the
        // countdown.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the confirmation dialog at once; no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A ColorDrawable of 0 makes the window background transparent, so only the layout's
            // own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button no = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused; the user must tap continue.
                    dialog.dismiss();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Exit closes the task's stack and opens the Clase6Nivel2Entreno1 screen. The
                    // interstitial is shown only when the monthly flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class));

                    // Subscribed item
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        // already monthly subscribe item

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            // already bi-yearly subscribe item

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the screen as left, so onStop does not set resumeOnStart.
                    isCanceled = true;
                }
            });
            no.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Banner Admob Ad
    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty; the banner needs no reaction to loading or closing.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }

        });

    }

    // Resume Admob Ad
    @Override
    public void onResume() {

        super.onResume();
        // The banner is resumed, paused and destroyed with the activity even when it is hidden by
        // a subscription.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Pause Admob Ad
    @Override
    public void onPause() {

        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Destroy Admob Ad
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Loads the next interstitial with the same test-device request used for the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

}
