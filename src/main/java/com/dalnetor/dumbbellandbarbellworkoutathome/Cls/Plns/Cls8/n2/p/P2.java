/*
 * Runs one timed exercise step: it shows the exercise name and an animated GIF read from assets,
 * counts down 50 seconds on a progress bar and a seconds label, and on reaching zero moves on to
 * M2. Pausing and resuming share the isPaused and isCanceled flags and timeRemaining: each timer
 * checks the flags on every tick and cancels itself, and resuming builds a fresh timer from
 * timeRemaining. onStop and onStart use resumeOnStart to stop a running countdown and restart it
 * later. Sound and voice cues follow two default preferences, and ads depend on subscription flags
 * kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.C8ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.DialogInfoClases8Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {


    /**
     * Default preferences holding the "pito" and "voz" settings; both count as true when never
     * stored, so sound and voice are on by default.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so changing it
     * rescales both the timer and the bar.
     */
    private int duration;
    /**
     * Announced when stepping back to M1, while ejercicioName is announced when moving forward to
     * M2.
     */
    String  ejercicio0Name;
    String  ejercicioName;
    String  ejercicioDesc;
    String  ejercicioGif;
    String  ejercicioVideo;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts or leaves the countdown; a running timer only sees it
     * on its next tick and then cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set by the left and right navigation and by the exit dialog; only the continue button clears
     * it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick; it stays 0 until a tick updates it, and every
     * resumed timer starts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop interrupted a running countdown so onStart resumes it; a countdown the
     * user had already paused is not resumed automatically.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Separate preference file for subscription flags, opened in mode 0 (private) through the
     * application context.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on every ad request, so that device receives test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Get Shared Preference Object
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get Shared Preference Edit Object
    private SharedPreferences.Editor getPreferenceEditObject() {
        final SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * Returns false for a key that was never stored, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String key) {
        final SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }


    /**
     * commit writes synchronously; its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(final String key, final boolean value) {
        final SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); /*Bloquea la orientación vertical*/

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The GIF is stopped and the countdown flagged as paused before the info
                        // dialog object is created, so the timer does not keep running behind it.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        DialogInfoClases8Nivel2 dialogInfoClases8Nivel2 = new DialogInfoClases8Nivel2(P2.this);
                    }
                });

        // Resource strings for this step: the first is only spoken when going back, the others
        // feed the title, the detail screen and the spoken cues.
        ejercicio0Name = getResources().getString(R.string.z02);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset name read below and also forwarded to the detail screen, so both depend on the
        // same asset.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for GifImageView; an IOException is swallowed, leaving
        // the view without frames while the rest of onCreate continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejerIcon = findViewById(R.id.ejer2);
        ejerIcon.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red color resource.
        ejerIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_07);

        // Final copies so the click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final  String video2 = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // The countdown is flagged as paused before the detail screen opens, and
                        // it resumes only through the continue button.
                        Intent dtail2 = new Intent(P2.this, DetailActCls.class);
                        dtail2.putExtra("titulo", titulo2);
                        dtail2.putExtra("desc", desc2);
                        dtail2.putExtra("gif", gif2);
                        dtail2.putExtra("video", video2);
                        startActivity(dtail2);
                    }
                });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when true the banner is hidden, when false it is loaded;
        // the nested checks only hide it again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("50"); // 50 segundos

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn from the opposite side as the remaining time
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //Speech manager initiate
        ttsManager = new TTSManager();
        // Initialized before the timer starts, so timer callbacks can hand text to the speech
        // manager.
        ttsManager.init(this);

        // Inicializar el temporizador de cuenta regresiva de forma asíncrona
        long durationMillis = duration * 1000; // 50 segundos, en intervalos de 100 ms
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            public void onTick(long millisUntilFinished) {
                // The flags are read only here, so a pause takes effect on the next tick rather
                // than at the click; the timer then cancels itself, and timeRemaining keeps the
                // last active value.
                if (!isPaused && !isCanceled) {
                    // Si no está pausado, actualiza el progreso
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps milliseconds to a 0–100 scale: duration * 10 is 500, so 50000 ms gives
                    // 100, 25000 gives 50 and 499 gives 0. The label above truncates as well, so
                    // 49950 ms shows 49.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante

                } else {
                    // Si se pausó o canceló, cancela el temporizador
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle and the spoken name are each skipped only when their preference was
                // stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P2.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Resets the bar, then opens M2 without a transition animation; finishAffinity
                // closes this activity together with those below it in the task that share its
                // affinity, unlike the left and right buttons, which call finish.
                progressBar.setProgress(0);
                Intent forward = new Intent(P2.this, M2.class);
                startActivity(forward);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Creating the dialog object shows it; closing or continuing in it only
                        // dismisses it, leaving the countdown paused until the continue button is
                        // pressed.
                        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // Shares a fixed plain-text store link through the system chooser; the
                        // countdown stays paused afterward.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        startActivity(Intent.createChooser(shareIntent, "Share with"));
                    }
                });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //voz
                        if (sharedPref.getBoolean("voz", true)) {
                            // Announces the continue phrase, so the automatic resume triggered
                            // from onStart speaks it too.
                            String text = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(text);
                        }
                        //fin voz
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        // Reanudar el temporizador con el tiempo restante
                        long durationMillis = timeRemaining;
                        // The old timer is cancelled explicitly so it cannot keep ticking
                        // alongside the new one, even when continue is pressed without a pause.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Same tick and finish logic as the first timer; a change to one must be
                        // mirrored in the other.
                        countDownTimer = new CountDownTimer(durationMillis, 100) {

                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    // Si no está pausado, actualiza el progreso
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante

                                } else {
                                    // Si se pausó o canceló, cancela el temporizador
                                    cancel();
                                }
                            }

                            public void onFinish() {
                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(P2.this.getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String text = ejercicioName;
                                    ttsManager.initQueue(text);
                                }
                                progressBar.setProgress(0);
                                Intent forward = new Intent(P2.this, M2.class);
                                startActivity(forward);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }.start();
                    }
                });


        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // Unlike the other pausing controls, pause announces itself when voice is
                        // enabled, and it leaves isCanceled untouched.
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(text);
                        }
                    }
                });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Setting both flags stops the running timer on its next tick and keeps
                        // onStop from scheduling a resume while M1 opens.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicio0Name;
                            ttsManager.initQueue(text);
                        }
                        Intent backP = new Intent(P2.this, M1.class);
                        startActivity(backP);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        ImageView forward = findViewById(R.id.right);
        forward.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Skips the rest of the countdown: M2 opens at once with the same spoken
                        // cue as a natural finish, but with no whistle and with finish instead of
                        // finishAffinity.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        Intent nextE = new Intent(P2.this, M2.class);
                        startActivity(nextE);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });


        //ANUNCIOS EN PANTALLA COMPLETA
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // Ad unit id comes from resources; the isLoaded result below is not used.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloads after each close so a later show can use a fresh ad; the call after this also
        // loads the first ad right away.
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
        // Restarts the GIF on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The simulated click on continue reuses its resume path, including the spoken cue and
            // a new timer built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown running at stop time is flagged for resume; the timer is cancelled
        // directly instead of waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back press opens the exit dialog instead of leaving, and pauses the countdown the same
        // way the close button does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely in the constructor; callers keep no reference to the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses the dialog, and the countdown stays paused.
            dialog.setCancelable(true);
            // A transparent window background means only the layout's own drawing is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes this activity and the matching ones below it, then starts C8ActN2;
                    // the interstitial is shown only when the monthly flag is false, and the inner
                    // checks do nothing further.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C8ActN2.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else{
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so any timer still ticking cancels itself.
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

    // Initiate bottom banner ad.
    private void setUpBottomBanner() {
        // Add test devices (your test devices ids below to receive test ads)
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Loads one banner with the test-device request; both listener methods below are empty.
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
        // The null check covers a layout without a banner view; the banner is resumed, paused and
        // destroyed with the activity even when it is hidden for subscribers.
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


    //InterstitialAd
    private void requestNewInterstitial() {
        // A fresh request is built on every load, and each one marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
