/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and an animated
 * GIF loaded from assets, then counts down 45 seconds on a text timer and a progress bar. When the
 * countdown ends it can whistle and speak, depending on default preferences, then opens M12 and
 * closes the task's activities. The click listeners, the timer ticks and the lifecycle callbacks
 * all share the isPaused and isCanceled flags. A running timer stops itself on its next tick once
 * either flag is set, and the continue button starts a new timer from the last saved
 * timeRemaining. Ads appear only when none of the three subscription flags in the private
 * preference file is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.Clase6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.DialogInfoClases6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One screen of the sequence: left goes back to M11, while right or the end of the countdown goes
 * on to M12.
 */
public class P12 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice on every interstitial and banner request built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private InterstitialAd mInterstitialAd;
    /**
     * Private preference file that holds the subscription booleans; the whistle and voice switches
     * live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private TextView textView;

    /**
     * Length in seconds, used twice: times 1000 for the timer length and times 10 as the progress
     * divisor.
     */
    private int duration;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    /**
     * Set by the info, detail, share, close, back and pause actions; a tick that sees it cancels
     * the timer but leaves timeRemaining as it was.
     */
    private boolean isPaused = false;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Set when the screen is left through left, right or exit, so the timer never reaches onFinish
     * and starts a second activity.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button rebuilds
     * the countdown from this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop paused a timer that was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that is absent reads as false, so a missing flag counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks the calling thread until the write is done.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        final ImageView buttonInfo= findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Info only pauses; nothing here resumes, so the user has to press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno6(P12.this);
            }
        });

        ejercicio0Name= getResources().getString(R.string.z22);
        ejercicioName= getResources().getString(R.string.z73);
        ejercicioDesc= getResources().getString(R.string.Desc_z73);
        ejercicioGif= "z73.gif";
        ejercicioVideo="CfPpScpPQVc";

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it plays. On an IOException the image stays
        // empty, but the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejercicio1 = (ImageView) findViewById(R.id.ejer12);
        ejercicio1.setImageResource(R.drawable.ic_ejercicios);

        ejercicio1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView clases = (ImageView) findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous detail listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // A banner is loaded only if the monthly, biyearly and yearly flags are all false; any one
        // of them being true hides it.
        boolean monthly= getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthly) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean biyearly= getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearly) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean yearly= getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearly) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView mTextField = (TextView) findViewById(R.id.textPausa);
        mTextField.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 45-second step.
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite side as the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Ticks every 100 ms. Progress is millis / (duration*10): at the start 45000/450 = 100, at
        // halfway 22500/450 = 50. The text uses integer division, so 44999 ms shows 44.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer at once; the next tick, within about 100 ms,
                // cancels it and keeps the earlier timeRemaining.
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining=millisUntilFinished;
                }else {
                    cancel();
                }
            }

            public void onFinish() {
                // Both the "pito" and "voz" switches default to true when unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text= ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and the ones below it in the task, so back
                // from M12 does not return here.
                finishAffinity();
            }
        }.start();


        ImageView closeButton= findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown and the countdown is paused while it is up; dismissing the
                // dialog does not resume it.
                new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton= findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the workout before handing a plain-text share to the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuarButton= findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reads the remaining time before the old timer is cancelled. Cancelling first
                // means two timers never tick at once.
                long count= timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new length is what was left, but progress still divides by duration*10, so
                // the bar carries on from where it stopped. For example, 20000 ms left gives
                // 20000/450 = 44.
                countDownTimer = new CountDownTimer(count, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining=millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    // Same end-of-step handling as the first timer: whistle and speech by
                    // preference, then M12 and finishAffinity().
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioTTS=ejercicioName;
                            ttsManager.initQueue(ejercicioTTS);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausaButton= findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the GIF and sets the flag; the timer itself is cancelled on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick. finish()
                // closes only this screen, unlike the finishAffinity() used when the countdown
                // ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text= ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right= findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips to M12 without waiting for the countdown; it speaks the same name as the
                // normal finish does.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text= ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String unitId= getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(unitId);

        mInterstitialAd.isLoaded();
        // Loads a fresh interstitial whenever one is closed, so the next exit can show a new ad.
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
        gifImageView.startAnimation();
        // Resumes by simulating a click on continue, which also speaks the continue phrase when
        // voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; if the user had paused by hand, the
        // screen stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it asks for confirmation in the dialog and pauses.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog right away; no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or an outside touch, which leaves the
            // timer paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit closes the task's activities and opens the class overview. The
                    // interstitial is shown only when none of the three subscription flags is set.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class);
                    startActivity(intent);

                    // Subscribers get no interstitial
                    boolean monthly= getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (monthly) {

                    } else {
                        boolean biyearly= getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearly) {

                        } else {
                            boolean yearly= getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (yearly) {

                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Marks the countdown cancelled so a timer still running cannot fire onFinish
                    // and open M12 after exit.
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

    private void requestNewInterstitial() {
        // Builds a new request for each load; it is called once from onCreate and again after each
        // interstitial closes.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Only reached for non-subscribers; the listener callbacks do nothing.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner lifecycle is forwarded even when the banner is hidden for subscribers.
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
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
