/*
 * Shows a 60-second rest screen before an exercise, with its name, an animated GIF loaded from
 * assets and a countdown drawn as seconds and a progress bar. When the countdown ends it can
 * whistle and speak the exercise name, then opens MainActivity6 and closes this task's stack.
 * Pause, info, share, close and back only set isPaused; the running timer sees the flag at its
 * next tick and cancels itself, leaving timeRemaining as the last value shown. Continue builds a
 * new timer from timeRemaining, and onStop/onStart use resumeOnStart to pause and resume
 * automatically. Ads are loaded unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.ClaseB_16Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private GifImageView gifImageView;

    private int duration;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;

    private TextView textView;

    /**
     * Name of the private preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Registered as a test device on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Created in onCreate before the timer starts, because onFinish and several buttons queue
     * speech through it.
     */
    private TTSManager ttsManager = null;

    /**
     * Checked at each timer tick. Setting it to true makes the running timer cancel itself on its
     * next tick.
     */
    private boolean isPaused = false;
    /**
     * Also stops the timer. It is set only when the screen is being left, so onStop does not plan
     * a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. It starts at 0 and is the
     * length of the timer that continue creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was still running, so that onStart can restart it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. The same file is opened on every call, so no instance is cached.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        // The editor is returned uncommitted. The caller must commit or apply it.
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        // An item that has never been stored reads as false, so a fresh install counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes the file synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names are read from the same string resource. The left button speaks the first one,
        // and onFinish and the right button speak the second.
        this.ejercicio0Name = getResources().getString(R.string.barra_m3_1);
        this.ejercicioName = getResources().getString(R.string.barra_m3_1);
        this.ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        this.ejercicioGif = "barra_m3_1.gif";
        this.ejercicioVideo = "UXKtMxFOe6M";

        TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory, because GifImageView takes the frames as a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView ejer6 = findViewById(R.id.ejer6);

        ejer6.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN replaces the icon's colors with the tint and keeps only its alpha shape.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_16);

        // Final copies are captured by the info listener with the values they have at this point.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout layout =  findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details screen pauses the countdown. Because isPaused is already
                // true, onStop will not set resumeOnStart, so the user must press continue after
                // returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //adview
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true, the banner is hidden and the nested
        // checks hide it again; when it is false, a banner ad is requested, whatever the other two
        // flags hold.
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
        // The default preferences hold the sound settings "pito" (whistle) and "voz" (speech).
        // Both count as on when they are missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is in seconds. It is also used as the divisor in the progress formula.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so its fill shrinks toward the opposite edge.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_6.this);

        // 60 × 1000 = 60000 ms. The int product fits easily.
        long milliseconds = duration * 1000;

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase16(Pause_6.this);
            }
        });

        // The timer ticks every 100 ms. Its text shows whole seconds rounded down, so 59950 ms
        // displays as 59.
        countDownTimer = new CountDownTimer(milliseconds, 100) {

            public void onTick(long millisRemaining) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisRemaining / 1000));
                    // Remaining time is scaled to a percentage of the full rest: 60000 / (60 × 10)
                    // = 100 at the start, and 30000 / 600 = 50 halfway.
                    int progres = (int) (millisRemaining / (duration * 10));
                    progressBar.setProgress(progres);
                    timeRemaining = millisRemaining;
                }
            }

            // This runs only if no tick cancelled the timer first.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String helloWorld = ejercicioName;
                    ttsManager.initQueue(helloWorld);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // back from the next exercise does not return here.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The dialog is shown first, then the countdown is paused. The dialog's own
                // buttons do not clear isPaused.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // The chooser lets the user pick the target app. Sharing pauses the countdown like
                // the info screens do.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The resume phrase is spoken here, so onStart's automatic resume speaks it too.
                if (sharedPref.getBoolean("voz", true)) {
                    String helloWorld = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(helloWorld);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // This is the remaining time saved by the last tick before the pause, not the full
                // duration.
                long _milliSeconds = timeRemaining;

                // Any previous timer is cancelled directly, so two timers never update the view at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This is a copy of the first timer's tick and finish logic, run over the
                // remaining time only.
                countDownTimer = new CountDownTimer(_milliSeconds, 100) {

                    public void onTick(long millisRemaining) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisRemaining / 1000));
                            // The divisor is still based on the full duration, so the bar
                            // continues from where it stopped instead of refilling. For example,
                            // 20000 / 600 = 33.
                            int progres = (int) (millisRemaining / (duration * 10));
                            progressBar.setProgress(progres);
                            timeRemaining = millisRemaining;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String helloWorld = ejercicioName;
                            ttsManager.initQueue(helloWorld);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Only the flag is set. The timer stops itself on its next tick, and timeRemaining
                // keeps the last shown value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String helloWorld = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(helloWorld);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags stop the running timer and keep onStop from arranging a resume after
                // this screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String helloWorld = ejercicio0Name;
                    ttsManager.initQueue(helloWorld);
                }

                // Going back opens MainActivity5 and closes only this activity, unlike onFinish,
                // which closes the whole affinity stack.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String helloWorld = ejercicioName;
                    ttsManager.initQueue(helloWorld);
                }

                // Skipping ahead goes straight to the same screen the countdown would open.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Initialize the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The unit id comes from resources. The ad is requested at the end of onCreate.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));


        //Add the AdListener
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is loaded as soon as one is closed, so another is ready for the next
                // exit.
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so a second onStart cannot resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which restarts the timer from timeRemaining
            // and resumes the GIF.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is still running is marked for resuming. A countdown the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly. It opens the exit dialog and pauses the countdown, so leaving
     * requires the dialog's exit button.
     */
    public void onBackPressed() {

        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void requestNewInterstitial() {
        // Each call builds a new request that includes the test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds and shows the dialog. Instances are created only for that effect and
     * are not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back dismisses it, and the countdown stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The class screen is started before this activity finishes, so it appears
                    // under the interstitial.
                    startActivity(new Intent(getApplicationContext(), ClaseB_16Activity.class));

                    // Only the monthly flag decides whether the interstitial is shown: false shows
                    // it, and true shows nothing whatever the other flags hold.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // This marks the screen as left, so onStop after finish will not plan a
                    // resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // This only closes the dialog. The countdown stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loading starts. Both callbacks are empty.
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
        if (mBottomBanner != null) {
            // Forwards the activity's resume to the banner view. The null check covers a layout
            // without that view.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The banner pauses whenever the activity leaves the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // The banner is destroyed together with the activity.
            mBottomBanner.destroy();
        }
    }
}
