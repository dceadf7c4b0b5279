/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from assets
 * and a 40-second countdown with a progress bar, then opens M2 when the time runs out. Pause,
 * info, share, close and back set isPaused, and the running timer cancels itself on its next tick.
 * timeRemaining keeps the last ticked value, so the continue button can start a new timer from
 * there. isCanceled marks the screen as left, so neither the tick nor onStop keeps the countdown
 * going. Sound and voice cues follow the default preferences "pito" and "voz", and the banner and
 * exit interstitial appear only when the monthly subscription flag is false.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Spoken when the left button goes back to M1; ejercicioName is spoken when moving forward to
     * M2.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    /**
     * Read on every timer tick; once true, the current timer cancels itself and only the continue
     * button or onStart starts a new one.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for M1 or M2 or exiting the routine, so onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick, used as the length of the timer that continue
     * creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed by onStart to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Length in seconds; the tick code divides milliseconds by duration*10 to get a 0–100 progress
     * value.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * Subscription flags live in this private store (mode 0), apart from the default preferences
     * that hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Each call opens a new editor, so every save commits on its own.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes to disk synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and pauses the countdown, which stops at its next
        // tick.
        ImageView ivInfo = findViewById(R.id.buttonInfoClases);
        ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno11(P2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        final TextView tvEjercicio = findViewById(R.id.titulo);
        tvEjercicio.setText(ejercicioName);

        // The whole asset is read into memory and passed as bytes; on an IOException the view is
        // left without animation.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ivEjercicios = findViewById(R.id.ejer2);
        ivEjercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with the red colour.
        ivEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ivPostura = findViewById(R.id.image);
        ivPostura.setImageResource(R.drawable.clases_05);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Pauses the countdown and opens DetailActCls with the title, description, GIF asset name
        // and video string as the extras "titulo", "desc", "gif" and "video".
        final LinearLayout llInfo = findViewById(R.id.info);
        llInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden,
        // otherwise an ad is requested for it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The whistle and voice switches come from the default preferences, and both are on when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite end, so it drains in that
        // direction as time runs down.
        progressBar.setRotation(180);
        
        textView = findViewById(R.id.timer);

        // The TTS manager is created once and shared by the timer callbacks and all buttons that
        // speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms; the buttons stop it through the isPaused and isCanceled flags checked
        // on each tick.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long l) {
                // Example with duration 40: l = 39900 shows "39" and progress 39900/400 = 99; l =
                // 20000 shows "20" and 50. timeRemaining is updated only on these active ticks.
                if (isPaused == false && isCanceled == false) {
                    textView.setText(String.valueOf(l / 1000));
                    int i = (int) (l / (duration*10));
                    progressBar.setProgress(i);
                    timeRemaining = l;
                } else {
                    // Cancelling here makes a pause take effect within one tick, while
                    // timeRemaining keeps the value from the tick before.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the preference has never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so the
                // next screen is not stacked on top of this one.
                finishAffinity();
            }
        }.start();

        // The close button opens the exit dialog and pauses the countdown; closing the dialog does
        // not resume it.
        ImageView ivClose = findViewById(R.id.buttonClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown and sends a plain-text store link through the system
        // chooser.
        ImageView ivShare = findViewById(R.id.buttonShare);
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Resumes from timeRemaining by building a new timer, because a cancelled one is not
        // restarted. onStart also uses this button through performClick.
        ImageView ivContinue = findViewById(R.id.continuar);
        ivContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer, so only one countdown drives the text and progress
                // bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its callbacks match the first timer, so a resumed countdown also opens M2 when
                // it ends.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused == false && isCanceled == false) {
                            textView.setText(String.valueOf(l / 1000));
                            int i = (int) (l / (duration*10));
                            progressBar.setProgress(i);
                            timeRemaining = l;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag; the timer stops itself on its next tick and keeps
        // timeRemaining for continue.
        ImageView ivPause = findViewById(R.id.pausa);
        ivPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Both flags are set before leaving, so the timer stops and onStop does not schedule a
        // resume. The app then moves back to M1 and closes only this activity.
        ImageView ivLeft = findViewById(R.id.left);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and opens M2 right away, as if the time had run out, but
        // without the whistle.
        ImageView ivRight = findViewById(R.id.right);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        // The interstitial is only shown when the user leaves through the exit dialog without a
        // monthly subscription.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A new ad is requested as soon as one is closed, so another is ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * The GIF restarts on every start, including when the user had paused it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so the resume happens once for each stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A countdown that is still running is paused and cancelled here, and onStart resumes it
     * through the continue button. A countdown paused by the user stays paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it asks through the exit dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor, so creating an instance is all the
     * callers do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog just like its close controls, and the
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView ivClose = dialog.findViewById(R.id.buttonCerrar);
            Button bSalir = dialog.findViewById(R.id.buttonSalir);
            Button bContinuar = dialog.findViewById(R.id.buttonContinuar);

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Clears the task, opens C5N2E11 and, without a monthly subscription, shows the
            // interstitial. isCanceled stops the paused timer from being resumed by onStop and
            // onStart.
            bSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E11.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });

            // Only dismisses the dialog; the user must press the continue button to restart the
            // countdown.
            bContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Passed to both ad request builders as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Called once in onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Stays null only if the layout lacks the view; the lifecycle methods below check for null
     * before using it.
     */
    private AdView mBottomBanner;

    /**
     * The listener callbacks are empty, so loading or closing the banner changes nothing on the
     * screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    /**
     * Forwards resume to the banner so it refreshes again after onPause paused it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * Pauses the banner while the activity is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the activity is destroyed; the interstitial and TTS manager are not
     * released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
