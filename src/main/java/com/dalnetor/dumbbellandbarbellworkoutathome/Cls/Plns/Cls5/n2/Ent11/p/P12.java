/*
 * Runs one timed exercise screen of a workout sequence. It plays the exercise GIF from the app
 * assets and counts down 40 seconds on a text view and a progress bar. When the countdown ends it
 * whistles, speaks the exercise name and moves on to M12. Pause, continue, info, share, close and
 * navigation all work through the shared isPaused and isCanceled flags, which the running timer
 * checks on each 100 ms tick to cancel itself, while timeRemaining keeps the last tick so continue
 * can start a fresh timer from there. onStop and onStart pause and resume the countdown while the
 * screen is hidden, and subscription flags in a private preference file decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.C5N2E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.DialogInfoClases5Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {
    /**
     * Name of the preference file holding the subscription flags; the sound settings pito and voz
     * live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added to every AdRequest below as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 40 in onCreate; progress is also scaled by it, including
     * after a resume.
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * Set by every control that halts or leaves the screen; the timer does not stop at once but
     * cancels itself on its next tick once either flag is set.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left; onStop checks it so an abandoned countdown is not
     * marked for resumption.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continue builds its new timer from this value,
     * so at most one 100 ms tick is lost.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart resumes it by simulating a
     * press on continue.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    String ejercicioGif, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicio0Name;

    // For Preference
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Subscribe Items
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a user with no stored flag is treated as unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String subItemName, boolean subItemValue) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(subItemName, subItemValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused makes the timer cancel itself on its next tick, while
                // timeRemaining keeps the point to resume from.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno11(P12.this);
            }
        });

        //GIF
        ejercicioGif = "z78.gif";
        //VIDEO
        ejercicioVideo = "P4JLDGwpY1w";
        //NOMBRE ANTERIOR EJERCICIO
        ejercicio0Name = getResources().getString(R.string.z74);
        //NOMBRE ACTUAL EJERCICIO
        ejercicioName = getResources().getString(R.string.z78);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        //DESCRIPCION EJERCICIO
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Inicializando GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory; if opening it throws, the view is left without an
        // animation and the countdown still runs.
        try {
            byte[] bytes = (IOUtils.toByteArray(getAssets().open(ejercicioGif)));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colour with the red tint.
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and when it is false the banner is requested even if they are
        // true.
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Evaluates to 40 seconds.
        duration = Integer.parseInt("40") + 0;
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Runs 40 * 1000 = 40000 ms with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause and exit only set flags, so the timer stops here on its next tick, leaving
                // timeRemaining at the last unpaused value.
                if (isCanceled || isPaused) {
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 = 400 maps the time onto 0 to 100: 40000 ms gives
                    // 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both whistle and speech default to on when the keys pito and voz are absent.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                P12.this.overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so the next exercise does not start with this screen behind
                // it.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens and the timer stops on its next tick; dismissing the dialog
                // leaves the countdown paused until continue is pressed.
                new P12.DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final String appPackageName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                // Shares a plain-text link to the app through the system chooser, after pausing
                // the timer.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume cue when voice is on, then clears both flags so that the new
                // timer's ticks are not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Iniciar una nueva cuenta regresiva desde el último estado del temporizador
                if (countDownTimer != null) {
                    // Cancels any older timer so that two timers never update the same views at
                    // once.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, not the full length, while progress still divides by
                // duration * 10, so resuming with 18000 ms left shows 45 straight away.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isCanceled || isPaused) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same ending as the first timer: optional whistle and spoken name, then M12
                    // with the task cleared.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        P12.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Announces the pause when voice is on; the GIF and timer are already stopping.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well keeps onStop from marking this abandoned countdown
                // for resumption; it goes back to M11 speaking ejercicio0Name, and finish closes
                // only this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                P12.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M12 at once, speaking ejercicioName as onFinish does but without
                // the whistle, and closes only this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                P12.this.overridePendingTransition(0, 0);
                finish();
            }
        });
        ///// Interstitial Ad

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // An ad is requested at setup and again each time one is closed, so one can be loaded when
        // the exit button shows it.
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
        // Restarts the GIF each time the screen becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, which also speaks the resume cue when
            // voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and remembered; one the user had already paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here, because isPaused alone would only stop it on its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it shows the close dialog and pauses, like the close
        // button.
        new P12.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirm-exit dialog as a side effect of construction; the object itself
     * is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it and leaves the
            // countdown paused.
            dialogCerrarRutina.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the activities below this one, opens C5N2E11, and shows the
                    // interstitial only when the monthly flag is false; the biyearly and yearly
                    // reads do not change the outcome.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E11.class));
                    if (P12.this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (P12.this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            P12.this.getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as abandoned so that onStop does not schedule a resume.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });

            dialogCerrarRutina.show();
        }
    }

    ///// Interstitial Ad
    private void requestNewInterstitial() {
        // Each request is built fresh and carries DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    ///// Bottom Banner
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner is loaded only for users whose monthly flag is false.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle, resumed here, paused in onPause and destroyed
        // in onDestroy, with a null check before each call.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
} // Final de la clase
