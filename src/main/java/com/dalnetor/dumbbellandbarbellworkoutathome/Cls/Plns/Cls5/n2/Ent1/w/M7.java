/*
 * Runs one timed exercise step of a workout. It plays the exercise GIF from assets and counts down
 * 40 seconds with a seconds label and a progress bar, then opens the next step screen. Pause,
 * play, the lifecycle callbacks and the dialogs all share the isPaused and isCanceled flags, which
 * every timer tick checks. A tick that finds either flag set cancels its timer, and timeRemaining
 * keeps the last running tick's value so play can build a new timer from there. Spoken cues and a
 * whistle follow default preferences, while subscription flags in a private preference file decide
 * whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.w;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.C5N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.DialogInfoClases5Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Private preference file holding the subscription flags; it is a different store from the
     * default preferences read into sharedPref for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it also sets the divisor that turns remaining milliseconds into
     * bar progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the running timer cancel itself at its next tick and is cleared by play;
     * isCanceled marks that the screen is being left, so onStop will not arrange a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; play restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private AdView mBottomBanner;

    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences settings = getPreferenceObject();

        return settings.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously before returning; its boolean success result is not used.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stopping the GIF and setting isPaused halts the countdown at its next tick, and it stays
        // halted until play is pressed.
        ImageView buttonINFO = findViewById(R.id.buttonInfoClases);
        buttonINFO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno1 dialogoInfo = new DialogInfoClases5Nivel2Entreno1(M7.this);
            }
        });

        ejercicioName = this.getResources().getString(R.string.z102);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = this.getResources().getString(R.string.z37);

        ImageView im = findViewById(R.id.image);
        im.setImageResource(R.drawable.clases_05);

        TextView text = findViewById(R.id.titulo);
        text.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the IOException is caught and the screen carries on without
        // an animation while the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView iv = findViewById(R.id.ejer7);
        iv.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives title, description, GIF asset name and video id under
                // these extra keys.
                Intent info = new Intent(M7.this, DetailActCls.class);
                info.putExtra("titulo", titu);
                info.putExtra("desc", des);
                info.putExtra("gif", gifName);
                info.putExtra("video", videoId);
                startActivity(info);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the monthly, biyearly or yearly flags is true; an ad
        // is loaded only when all three are false.
        boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isMonthlySubscribed) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean isBiYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isBiYearlySubscribed) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean isYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isYearlySubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }
        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Resumes the countdown from timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeInMilliseconds = timeRemaining;

                // Any existing timer is cancelled first so two timers never write into the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division floors to whole seconds, so 39999 ms shows as 39.
                            textView.setText("" + (millisUntilFinished / 1000));
                            // Maps remaining time onto 0 to 100 of the full duration: with
                            // duration 40 the divisor is 400, so 40000 ms gives 100, 20000 gives
                            // 50 and 399 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when "voz" has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M7.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M7.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer is not cancelled here; its next tick sees isPaused and cancels itself,
                // leaving timeRemaining at the earlier tick's value.
                isPaused = true;
            }
        });

        ImageView buttonLEFT = findViewById(R.id.left);
        buttonLEFT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled as well as isPaused keeps the onStop that follows this exit
                // from setting resumeOnStart.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M7.this.getResources().getString(R.string.pausa);
                    String queueName = ejercicioName;
                    // The cue is the pause string directly followed by this exercise's name, with
                    // nothing between them.
                    ttsManager.initQueue(text + queueName);
                }

                // Left returns to P7 with no transition animation, and finish removes this screen
                // from the back stack.
                Intent gotoMCls = new Intent(M7.this, P7.class);
                startActivity(gotoMCls);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonRIGHT = findViewById(R.id.right);
        buttonRIGHT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M7.this.getResources().getString(R.string.pausa);
                    String queueName = ejercicioNext;
                    ttsManager.initQueue(text + queueName);
                }

                // Right skips to P8, the same screen the finished countdown opens.
                Intent gotoMCls = new Intent(M7.this, P8.class);
                startActivity(gotoMCls);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCLOSE = findViewById(R.id.buttonClose);
        buttonCLOSE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog leaves the countdown paused; both of its dismiss buttons keep
                // isPaused set, so play must be pressed to continue.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonSHARE = findViewById(R.id.buttonShare);
        buttonSHARE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers the store link as plain text through the system share chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Configurar ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite side as it drains.
        progressBar.setRotation(180);

        // Configurar TextView para mostrar el contador
        textView = findViewById(R.id.timer);

        // Configurar TTSManager
        ttsManager = new TTSManager();
        // The click listeners above only run after onCreate returns, so by then they find
        // ttsManager initialised.
        ttsManager.init(this);

        // Configurar CountDownTimer
        long timeInMilliseconds = duration * 1000;
        // Initial countdown of 40 × 1000 = 40000 ms with ticks every 100 ms; progressBar and
        // textView are assigned above because every tick writes to both.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + (millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested so the next show has an ad
        // loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Loads the first interstitial as soon as the screen is created.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        // Only a countdown that was running at onStop is resumed; clicking play in code reuses its
        // whole path, including the spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skipped when already paused or leaving, so a user pause is not turned into an automatic
        // resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving the screen.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows an untitled, cancelable dialog with a transparent background as a side
     * effect of its constructor; the object itself holds no state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCERRAR = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSALIR = dialog.findViewById(R.id.buttonSalir);
            Button buttonCONTINUAR = dialog.findViewById(R.id.buttonContinuar);
            buttonCERRAR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSALIR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and those below it in the task, then the
                    // routine's start screen C5N2E1 is opened.
                    finishAffinity();
                    Intent volver = new Intent(getApplicationContext(), C5N2E1.class);
                    startActivity(volver);
                    // The interstitial is shown only when none of the three subscription flags is
                    // true, checked in the same order as for the banner.
                    boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isMonthlySubscribed) {

                    } else {
                        boolean isBiYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isBiYearlySubscribed) {

                        } else {
                            boolean isYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (isYearlySubscribed) {

                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }

                    // Marks the screen as left so the onStop that follows does not schedule a
                    // resume.
                    isCanceled = true;
                }
            });
            buttonCONTINUAR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs when a countdown reaches its end. It resets the bar, plays the whistle unless "pito" is
     * off (default on), and speaks the pause string with the next exercise's name. It then opens
     * P8 without animation and finishes this screen.
     */
    private void onCountdownFinish() {
        // Restablecer el ProgressBar
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = M7.this.getResources().getString(R.string.pausa);
            String queueName = ejercicioNext;
            ttsManager.initQueue(text + queueName);
        }

        Intent gotoMCls = new Intent(M7.this, P8.class);
        startActivity(gotoMCls);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only when no subscription flag is set; both listener callbacks are empty, so load
     * results trigger nothing here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // Forwards the activity lifecycle to the AdView so it resumes, pauses and is released with
        // the screen; each call is guarded against a null view.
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

    /**
     * Builds a request with the test device and loads it into the interstitial; called at creation
     * and after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
