/*
 * Shows one timed exercise step of a workout routine: its title, a GIF read from the app assets, a
 * 40-second countdown with a progress bar, and buttons to pause, continue, open details, share,
 * close, or move to the previous or next step. The click handlers and the timer callbacks share
 * the isPaused and isCanceled flags. A handler stops a running countdown by setting a flag, and
 * the timer then cancels itself on its next tick, leaving the last tick's time in timeRemaining.
 * Continue builds a fresh timer from that value. When a countdown ends, the screen opens M12 and
 * closes the task's stack. Banner and interstitial ads load unless the monthly subscription flag
 * is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private int duration;
    /**
     * Set by every handler that should halt the countdown. The running timer checks it on each
     * tick rather than being cancelled directly by most handlers.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * The milliseconds left at the last active tick. Continue restarts from this value, so a
     * countdown paused at 23400 ms resumes at 23400 ms rather than at the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was still running. onStart uses it to resume
     * automatically, so a countdown the user paused stays paused after the app returns to the
     * foreground.
     */
    private boolean resumeOnStart = false;
    /**
     * These are the default preferences, which hold the sound toggles "pito" and "voz". They are
     * separate from the subscription flags kept in PREF_FILE.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicio0Name;

    /**
     * Mode 0 is Context.MODE_PRIVATE. The subscription getters and setters below go through this
     * file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Each subscription is stored as a boolean under its SKU key. A key that was never saved reads
     * as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        return getPreferenceObject().getBoolean(sku, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean purchased) {
        getPreferenceEditObject().putBoolean(sku, purchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Stops the GIF and sets isPaused before the dialog appears, so the countdown cancels on
        // its next tick. Only the Continue button restarts it afterwards.
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno18(P12.this);
            }
        });

        // The name of the previous exercise. The Back handler speaks it when moving to M11.
        ejercicio0Name = getResources().getString(R.string.z22);

// EJERCICIO ACTUAL

        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";

        TextView ejer = findViewById(R.id.titulo);
        ejer.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully into memory from assets. On an IOException the view is simply left
        // without an animation, and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ej = (ImageView) findViewById(R.id.ejer12);
        ej.setImageResource(R.drawable.ic_ejercicios);
        ej.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener below pass these values to the detail
        // screen as intent extras.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. isPaused is already true when onStop
        // runs, so resumeOnStart is not set, and the user must press Continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description );
                intent.putExtra("gif", gif );
                intent.putExtra("video", video );
                startActivity(intent);
            }
        });


        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is requested only when the monthlyId flag is false. The biyearly and yearly
        // checks run only inside the true branch, where the banner is already hidden.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String countdownIime = "40";

        // 40 seconds becomes millisInFuture = 40 * 1000 = 40000 ms below.
        duration = Integer.parseInt(countdownIime);
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite end, so it shrinks from
        // that side as the time runs down.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //voice: initialize
        ttsManager = new TTSManager();
        ttsManager.init(this);


        long millisInFuture = duration * 1000;
        long countdownInterval = 100;

        // Ticks arrive every 100 ms. The anonymous timer reads the activity's fields, so the
        // handlers can stop it by changing the flags.
        countDownTimer = new CountDownTimer(millisInFuture, countdownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows as 39 and the last second
                    // shows as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 400 for 40 seconds, so 40000 ms gives 100 and 20000 ms
                    // gives 50. The value is the share of the countdown still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is where a pause takes effect. timeRemaining keeps the last active
                    // tick's value, and no update is made on this tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both sound toggles default to on when the user has never set them.
                boolean sound1On = sharedPref.getBoolean("pito", true);
                if (sound1On) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean sound5On = sharedPref.getBoolean("voz", true);
                if (sound5On) {
                    String weiter = ejercicioName;
                    ttsManager.initQueue(weiter);
                }
                progressBar.setProgress(0);
                // After announcing this step's exercise name, the screen moves on to M12.
                // finishAffinity() then finishes the activities below it in the task as well as
                // this one.
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        //Cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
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

        //Continuar

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        // This handler is also triggered programmatically from onStart. Auto-resume therefore
        // plays the same spoken continue cue as a tap.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean sound5On = sharedPref.getBoolean("voz", true);
                if (sound5On) {
                    String inicia = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(inicia);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer first, so pressing Continue repeatedly does not leave
                // two timers counting down together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer covers only timeRemaining, but progress still divides by the full
                // duration. The bar therefore resumes at the level where it stopped, for example
                // 23400 ms gives 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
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

                    @Override
                    public void onFinish() {
                        // Like the first timer's, this end path checks "pito" and "voz" before the
                        // whistle and the name.
                        boolean sound1On = sharedPref.getBoolean("pito", true);
                        if (sound1On) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String weiter = ejercicioName;
                            ttsManager.initQueue(weiter);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing does not cancel the timer here. The next tick sees isPaused and cancels it,
        // about 100 ms later at most.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                boolean sound5On = sharedPref.getBoolean("voz", true);
                if (sound5On) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        //Back
        ImageView left = findViewById(R.id.left);
        // Setting isCanceled as well as isPaused stops this screen's countdown, and it keeps
        // onStop from arming resumeOnStart, before switching to M11.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean sound5On = sharedPref.getBoolean("voz", true);
                if (sound5On) {
                    String weiter = ejercicio0Name;
                    ttsManager.initQueue(weiter);
                }
                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Forward

        ImageView right = findViewById(R.id.right);
        // This skips the rest of the countdown and goes to M12 the same way the timer's onFinish
        // does, except that it calls finish() instead of finishAffinity().
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean sound5On = sharedPref.getBoolean("voz", true);
                if (sound5On) {
                    String weiter = ejercicioName;
                    ttsManager.initQueue(weiter);
                }
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Interstitial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial closes, a new one is requested, so one is preloaded for the next
        // show() call.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again, and resumes a countdown that
        // onStop paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click, so one onStop is followed by exactly one automatic
        // resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resumption. timeRemaining still
        // holds its last tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It pauses the countdown and asks for
        // confirmation through the close-routine dialog.
        new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The request registers DEVICE_ID as a test device. It is called at the end of onCreate and
     * again from the interstitial's onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner once. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest banerReq = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(banerReq);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate whether or not it is hidden, so these lifecycle
        // calls reach it in both cases.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Its constructor builds the dialog, wires the buttons and shows it. Callers create an
     * instance only for that side effect.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // Dismissing the dialog leaves isPaused set, so the countdown stays stopped until the
            // user presses Continue.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Ends the whole task and reopens Clase6Nivel1Entreno18. isCanceled is set so any tick
            // still delivered will not restart updates.
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class));
                    // The interstitial is shown only when the monthlyId flag is false. In the true
                    // branch, the further lookups do not change anything.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });

            // Like the close icon, this only dismisses the dialog, and it does not restart the
            // timer.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
