/*
 * One exercise step of a guided workout: it shows the exercise title and looping GIF, runs a
 * 40-second countdown with a progress bar, and on finish whistles and speaks according to
 * preferences, then opens M10 and clears the task. Pause, continue, the info and share buttons,
 * the exit dialog and the lifecycle callbacks coordinate only through isPaused, isCanceled and
 * timeRemaining. A tick that sees a flag set cancels its own timer, and continue starts a fresh
 * timer from the last recorded remaining time. The arrow buttons jump straight to M9 or M10. The
 * bottom banner and the exit interstitial are skipped when any of three subscription flags stored
 * in MyPrfDB is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.Clase6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.DialogInfoClases6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE. Both helpers open the same PREF_FILE, which is separate from the
     * default preferences that hold "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit() writes synchronously; its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * The pause and leave buttons do not cancel the timer; the next tick sees isPaused or
     * isCanceled and the timer cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only by the arrow buttons and the exit dialog's leave button. It tells the timer to stop
     * and keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick while running; continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was still running, so that onStart resumes it by clicking
     * continue.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds. It is also the divisor base for progress, so it must stay the
     * full length even after a resume.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait keeps rotation from recreating the activity and restarting the
        // countdown from 40.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);
        // Stops the GIF and sets isPaused; the running timer cancels itself on its next tick, and
        // only continue restarts it.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno6(P10.this);
            }
        });

        // ejercicio0Name is spoken when the left arrow goes back to M9; ejercicioName is spoken on
        // finish and on the right arrow.
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        // Forwarded untouched as the "video" extra to DetailActCls.
        ejercicioVideo = "8XToAM3I8YE";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // If the asset fails to load, the GIF view stays empty but the countdown still runs.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Only the ejer10 indicator is re-iconed and tinted colorRojo here; the other indicators
        // keep whatever the layout defines.
        ImageView ej10 = findViewById(R.id.ejer10);
        ej10.setImageResource(R.drawable.ic_ejercicios);
        ej10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous info listener can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                P10.this.startActivity(intent);
            }
        });

        // Checks monthly, then biyearly, then yearly. Any true flag hides the banner without
        // loading an ad; only when all three are false is setUpBottomBanner called.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        boolean isSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribed) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean isSubscribed3m = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribed3m) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean isSubscribed1y = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribed1y) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        final TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the first timer runs 40 000 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P10.this);

        // 100 ms ticks: 40 000 ms total. This body is duplicated in the continue handler, so any
        // change must be made in both places.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {

            public void onTick(long remainingTime) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(remainingTime / 1000));
                    // Integer maths turns milliseconds into a 0–100 scale: with duration 40 the
                    // divisor is 400, so 40 000 ms gives 100, 18 000 gives 45, and 399 gives 0.
                    int progress = (int) (remainingTime / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = remainingTime;
                } else {
                    cancel();
                }
            }

            // Whistles if "pito" is on and speaks if "voz" is on, both defaulting to true. It then
            // opens M10 without a transition, and finishAffinity closes this activity along with
            // the ones below it in the task.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog opens first; the pause then stops the timer on its next tick
                // while the dialog is up.
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before handing off to the system share chooser, so the countdown does not
                // run out while the user is away.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Speaks sn_weiter; onStart's automatic resume goes through this same handler, so
                // it also speaks.
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remaining time is copied before cancelling. Any previous timer is cancelled
                // because it may still be scheduled if no tick has run since the pause, and two
                // live timers would both drive the views.
                long tiempo = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved time, while progress still divides by the full duration:
                // 18 000 ms left resumes the bar at 45, not 100.
                countDownTimer = new CountDownTimer(tiempo, 100) {

                    public void onTick(long remainingTime) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(remainingTime / 1000));
                            int progress = (int) (remainingTime / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = remainingTime;
                        } else {
                            cancel();
                        }
                    }

                    // Same finish sequence as the first timer: sounds, speech, then M10 with
                    // finishAffinity.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Does not cancel directly; within 100 ms the next tick sees isPaused and cancels.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
            }
        });

        // Setting both flags stops the timer and prevents onStop from arming a resume. finish()
        // closes only this activity, unlike the finishAffinity used on completion.
        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicio0Name;
                    ttsManager.initQueue(msg);
                }
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The listener loads a new ad after each close, so an ad can be ready for a later exit.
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
        // Also runs on first launch, when resumeOnStart is false, so then it only restarts the
        // GIF.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so an automatic resume behaves exactly like a
            // user tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here and marked for resume. If the user had already
        // paused or left, it stays as it is after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave; it opens the exit dialog and pauses, the same as the close icon.
        new DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called once from onCreate and again after each interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(DEVICE_ID)
        .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The listener callbacks are empty, so load failures are silently ignored.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(DEVICE_ID)
        .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * These three overrides forward the activity lifecycle to the banner, as AdView expects.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A non-static inner class, so its handlers can call the enclosing activity's finishAffinity,
     * startActivity and preference helpers, and set isCanceled.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView bCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            bCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            bSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the task, then opens the Clase6Nivel3Entreno6 screen. The same
                    // three-flag check as the banner decides whether the interstitial is shown.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class));
                    boolean isSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isSubscribed) {
                    } else {
                        boolean isSubscribed3m = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSubscribed3m) {
                        } else {
                            boolean isSubscribed1y = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (isSubscribed1y) {
                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }

                    // Marks the countdown as cancelled so it stops on its next tick and onStop
                    // does not arm a resume.
                    isCanceled = true;
                }
            });

            // Like the X icon, this only dismisses; the countdown stays paused until the screen's
            // continue button is pressed.
            bContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
