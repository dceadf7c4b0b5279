/*
 * Runs one timed exercise of a workout routine. The screen shows the exercise name and a looping
 * GIF, and counts down 40 seconds with a text timer and a progress bar. When time runs out or
 * right is tapped it moves on to M10, and left goes back to M9. The fields isPaused, isCanceled
 * and timeRemaining are shared between the click handlers, the lifecycle callbacks and the active
 * CountDownTimer. Handlers only set the flags; the timer's onTick sees them, cancels itself and
 * keeps the last remaining time, so the continue control can start a new timer from that point.
 * onStop and onStart use resumeOnStart to pause automatically while the screen is hidden, and ads
 * are shown only when none of three subscription flags in MyPrfDB is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.Cl12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.DialogInfoClases12NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {
    /**
     * This id is added as a test device to every AdRequest built in this class, for both the
     * banner and the interstitial.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Holds the previous exercise's name, which is spoken when the user goes back with the left
     * control. ejercicioName holds this screen's exercise.
     */
    String ejercicio0Name;

    /**
     * Set up in onCreate. Every spoken prompt on this screen goes through it, and only when the
     * "voz" setting allows.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Duration in seconds. It sets the first timer's length and is also the divisor used to scale
     * the progress bar on every tick.
     */
    private int duration;
    /**
     * Many controls set this flag, and continue clears it. The timer does not stop when the flag
     * is set; it cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set only by left, right and the exit button of the close dialog. Setting it stops the timer,
     * and onStop then does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Updated on every tick that runs normally, so it keeps the last value seen before a pause.
     * The continue control starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was actually running. onStart reads it, clears it and
     * resumes through the continue control.
     */
    private boolean resumeOnStart = false;

    /**
     * This file holds the subscription flags. The "pito" and "voz" settings are read from the
     * default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so ads stay enabled until a flag has been
     * saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String PROVCODE) {
        return getPreferenceObject().getBoolean(PROVCODE, false);
    }

    /**
     * commit() writes to disk synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String PROVCODE, boolean b) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(PROVCODE, b);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Resources z65 and z66 are rows 9 and 10 in DialogInfoClases12NoEquip, so this screen is
        // the tenth exercise of that list, and z65 is the one before it.
        ejercicio0Name = getResources().getString(R.string.z65);

        ejercicioName = getResources().getString(R.string.z66);
        ejercicioDesc = getResources().getString(R.string.Desc_z66);
        // This asset must exist. If reading it throws an IOException, the GIF view stays empty and
        // the rest of onCreate still runs.
        ejercicioGif = "z66.gif";
        // Passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = "DAgKBDxyKpc";

        TextView textView1 = (TextView) findViewById(R.id.titulo);
        textView1.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's alpha but replaces its colours with colorRojo, so the icon
        // takes that single tint.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView gifHeader = (ImageView) findViewById(R.id.image);
        gifHeader.setImageResource(R.drawable.clases_12);

        // The anonymous listener below reads these final copies, which hold the values as they are
        // at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before opening the details screen means the timer cancels itself on its
                // next tick. When onStop then runs, isPaused is already true, so returning from
                // the details screen does not resume the timer; the user has to tap continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // If any one of the three subscription flags is true, the banner is hidden and never
        // loaded; otherwise it is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, which gives 40000 ms below.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws its filled part from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The constructor shows the dialog by itself, so nothing else needs to be done
                // with the instance.
                DialogInfoClases12NoEquip infoClases12NoEquip = new DialogInfoClases12NoEquip(P10.this);
            }
        });

        // Ticks every 100 ms. Progress is millisUntilFinished / 400 here: 40000 ms gives 100,
        // 20000 ms gives 50, and 399 ms gives 0. The label uses whole seconds rounded down, so
        // 39999 ms shows "39".
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // The timer cancels itself without touching timeRemaining, so the continue
                    // control later resumes from the last tick that was shown.
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Both settings default to true when they are unset. finishAffinity() closes this
            // activity along with the activities below it that share its affinity, so Back from
            // M10 does not come back here.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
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
                // Opening the confirm dialog also pauses the workout. Dismissing the dialog leaves
                // it paused.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The workout is paused before the share chooser opens, so the timer does not keep
                // running while the chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onStart also reaches this handler through performClick, so an automatic resume
                // speaks the same phrase as a tap on continue.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // For example, pausing at 23456 ms starts a new 23456 ms timer, and its first tick
                // shows "23" with progress 58, since 23456 / 400 rounds down to 58.
                long millisInFuture = timeRemaining;

                // Resume the countdown from the time left when it was paused
                if (countDownTimer != null) {
                    // The old timer is cancelled first so that two timers never tick and write
                    // timeRemaining at the same time.
                    countDownTimer.cancel();
                }
                // This timer repeats the first one's onTick logic, so a change to either timer's
                // callbacks needs to be made in both places.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first countdown's onFinish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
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

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag. The running timer notices it on its next tick,
                // within about 100 ms, and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the timer stops, and so that the onStop caused by
                // leaving does not arm an automatic resume. finish() removes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to the same M10 screen the timer opens when it ends, but without the
                // whistle, and with finish() in place of finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // After each close, the listener asks for a new interstitial, so one can be loaded again
        // for the next exit through the close dialog.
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
        // Restarts the GIF every time the screen becomes visible, even while the workout is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue handler rather than with separate code, so the spoken
            // prompt and the timer rebuild stay the same as for a tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The automatic pause happens only if the timer was running. If the user had already
        // paused, resumeOnStart stays false and the workout stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so Back never closes the screen directly. It shows
        // the exit confirmation and pauses the workout.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This is a non-static inner class, so its buttons can use the activity's preferences,
     * interstitial, flags and finish().
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Opens Cl12Act and shows the interstitial only when all three subscription flags are
            // false. It then sets isCanceled so that the timer stops and the onStop that follows
            // does not arm a resume.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Cl12Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == false) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == false) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == false) {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Both the X icon and the continue button only dismiss the dialog. The workout stays
            // paused until the screen's continue control is tapped.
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
        // Every interstitial request registers DEVICE_ID as a test device.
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
        // Both callbacks are empty, so the banner's load and close events change nothing on this
        // screen.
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
        // The banner lifecycle is passed on in onResume, onPause and onDestroy. A subscriber's
        // hidden banner, which was never loaded, still receives these calls.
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
