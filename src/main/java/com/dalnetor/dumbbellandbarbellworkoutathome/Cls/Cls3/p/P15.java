/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's title and looping
 * GIF, counts down 40 seconds on a text label and a rotated progress bar, then moves on to M15.
 * onCreate loads the content and starts a CountDownTimer, and click handlers pause, resume, step
 * backward or forward, open details, share or ask to exit. These all coordinate through the shared
 * isPaused, isCanceled and timeRemaining fields. The click handlers only set flags; the running
 * timer checks them on each tick and cancels itself, and resuming builds a new timer from the last
 * stored remaining time.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity
{
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private TextView textView;
    /**
     * Exercise length in seconds, and the base of the progress divisor (duration * 10).
     */
    private int duration;
    /**
     * Private store holding the subscription flags, separate from the default store used for the
     * whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Set by every handler that halts the countdown; the running timer cancels itself on the first
     * tick that sees it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving by the arrows or the exit dialog, so a still-running timer cancels on its
     * next tick instead of finishing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; a resumed timer starts from this value. It
     * stays 0 until such a tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name, ejercicioName, ejercicioDesc;
    String ejercicioGif, ejercicioVideo;

    /**
     * Registered with the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Each call looks the store up again through the application context; mode 0 makes it private.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String PREF_KEY){
        return getPreferenceObject().getBoolean(PREF_KEY,false);
    }

    public void saveSubscribeItemValueToPref(String PREF_KEY , boolean prefValue){
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(PREF_KEY , prefValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The previous exercise's name is spoken when stepping back. The GIF is an asset file
        // name, and the video value is only forwarded to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z100);
        ejercicioName = getResources().getString(R.string.z105);
        ejercicioDesc = getResources().getString(R.string.Desc_z105);
        ejercicioGif = "z105.gif";
        ejercicioVideo = "Yas0kF33MVE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because the GIF view takes a byte array. If
            // reading fails, the exception is swallowed and the view shows no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels red.
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_03);

        // Final copies let the anonymous listener pass them as the extras titulo, desc, gif and
        // video.
        final String tituloziel = ejercicioName;
        final String descziel = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                gifImageView.stopAnimation();
                // The countdown stops on its next tick while details are open. onStop then sees
                // isPaused already true, so the countdown stays paused on return until continue is
                // tapped.
                isPaused = true;

                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", tituloziel);
                intent.putExtra("desc", descziel);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner loads only when the monthly flag is false. When that flag is true the banner
        // is hidden, and the nested biyearly and yearly checks only hide it again.
        boolean isSubscribed1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(isSubscribed1 == false)
        {
            setUpBottomBanner();
        }
        else
        {
            mBottomBanner.setVisibility(View.GONE);

            boolean isSubscribed2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isSubscribed2 == true)
            {
                mBottomBanner.setVisibility(View.GONE);

                boolean isSubscribed3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isSubscribed3 == true)
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the settings read later: pito for the whistle and voz for
        // spoken cues, both on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so max below is 40,000 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        // Initialised once here and reused by every spoken cue below.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        int max = duration *1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases3NoEquip dialog = new DialogInfoClases3NoEquip(P15.this);
            }
        });

        // Starts with 40,000 ms and a 100 ms tick interval.
        countDownTimer = new CountDownTimer(max, 100) {

            @Override
            public void onTick(long l) {
                // The tick that sees a flag cancels without updating timeRemaining, so the stored
                // value comes from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: l = 39,950 shows 39.
                    textView.setText("" + String.valueOf(l / 1000));
                    // With duration 40 the divisor is 400, so 40,000 ms gives 100, 20,000 gives 50
                    // and 0 gives 0.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l; // Store the remaining time in the variable
                }
            }

            @Override
            public void onFinish() {
                // The two cues are independent: either, both or neither play, depending on the
                // settings.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back does not return to earlier steps.
                Intent i = new Intent(P15.this, M15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Continue the countdown timer with the remaining time
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps a single countdown running.
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, starting from
                // timeRemaining. Progress still divides by the full duration, so the bar continues
                // where it stopped: 12,000 ms left resumes at 30.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l; // Store the remaining time in the variable
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P15.this, M15.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer cancels on its next tick, and timeRemaining keeps
                // its value for continue.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the countdown cancels on its next tick instead of
                // finishing and launching M15 after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(P15.this, M14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish, not finishAffinity, so only this screen closes.
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    // Speaks this exercise's name, the same cue onFinish gives, before jumping
                    // straight to M15.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(P15.this, M15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts when the screen becomes visible. A countdown paused by onStop
        // resumes; one the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates a continue tap, so the resume takes the same path, including its voice
            // cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted. One already paused or cancelled leaves resumeOnStart
        // false and is not resumed later.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than on the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back opens the exit dialog instead of leaving, and the countdown pauses meanwhile.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks do nothing.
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
        // The ad view is found in onCreate; each lifecycle call is forwarded to it only when it is
        // non-null.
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
     * Exit confirmation. Constructing it builds and shows the dialog, and no caller keeps the
     * instance; its listeners reach the Dialog through the captured local.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            Dialog deleteDialogView = new Dialog(mContext);

            deleteDialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it just as the close button does.
            deleteDialogView.setCancelable(true);
            // A transparent window background leaves only the layout's own shape visible.
            deleteDialogView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            deleteDialogView.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = ((ImageView) deleteDialogView.findViewById(R.id.buttonCerrar));
            final Button buttonSalir = (Button) deleteDialogView.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) deleteDialogView.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close and continue only dismiss the dialog; the countdown stays paused until
                    // the continue control on the screen is tapped.
                    deleteDialogView.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled so any pending tick stops it, then closes this
                    // screen and opens Cl3Act.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl3Act.class));
                }
            });

            buttonContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialogView.dismiss();
                }
            });

            deleteDialogView.show();
        }
    }
}
