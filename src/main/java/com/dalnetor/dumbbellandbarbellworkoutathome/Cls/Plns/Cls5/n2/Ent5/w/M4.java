/*
 * Runs one timed exercise screen: it shows an animated GIF, counts down 45 seconds with a progress
 * bar and a seconds label, then moves on to the next screen. The timers, button listeners and
 * lifecycle callbacks coordinate only through the isPaused, isCanceled, timeRemaining and
 * resumeOnStart fields. A running timer checks the flags on each tick and cancels itself, and
 * resuming always builds a new timer from timeRemaining. Voice prompts and a whistle depend on
 * flags in the default shared preferences. A bottom ad banner is loaded unless a stored
 * subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.C5N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.DialogInfoClases5Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Preference file for the subscription flags, separate from the default preferences that hold
     * the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * The timers read isPaused and isCanceled on every tick, so setting either one stops a running
     * countdown within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was still running, so that onStart restarts it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    String ejercicioVideo,ejercicioGif,ejercicioName,ejercicioDesc,ejercicioNext;
    private GifImageView gifImageView;
    private TextView textView;
    private int  duration;
    private ProgressBar progressBar;
    private AdView mBottomBanner;

    /**
     * Mode 0 is the private mode, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never written, so the banner is shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String iapKey) {
        return getPreferenceObject().getBoolean(iapKey, false);
    }

    /**
     * commit writes to disk synchronously on the calling thread, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean purchased) {
        getPreferenceEditObject().putBoolean(itemId, purchased).commit();
    }

    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused freezes the exercise while the info dialog
                // is open; only the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno5(M4.this);
            }
        });

        ejercicioName=getResources().getString(R.string.z01);
        ejercicioDesc=getResources().getString(R.string.Desc_z01);
        ejercicioGif="z01.gif";
        ejercicioVideo="qcRAk5ydfu0";
        ejercicioNext=getResources().getString(R.string.z38);
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);
        TextView ejercicioTextView  = findViewById(R.id.titulo);
        ejercicioTextView .setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is ignored and the GIF view stays empty, but
        // the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView tools = findViewById(R.id.ejer4);
        tools.setImageResource(R.drawable.ic_tool_8);
        LinearLayout lnr = findViewById(R.id.info);
        lnr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown before opening the detail screen with the title,
                // description, GIF asset name and video id as extras.
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; the timer uses it in milliseconds, and the progress bar uses
        // it as a divisor.
        duration =Integer.parseInt("45");
        // The banner is hidden if any of the three subscription flags is true; otherwise an ad is
        // requested.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //check if already purchased
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume path: clears both flags, cancels any earlier timer so two timers never
                // tick at once, and starts a fresh one from timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long startTimeMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTimeMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 44999 ms shows as 44.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the time left to a 0 to 100 scale: with duration 45 the divisor
                            // is 450, so 45000 ms gives 100 and 22500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice prompts are on unless "voz" has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                // Only the flag is set here; the timer cancels itself on its next tick and leaves
                // timeRemaining at the last value it recorded.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled as well as isPaused is set, so the old timer stops and can't reach
                // onFinish and start a second navigation after this screen has closed.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    ttsManager.initQueue(textToSpeak + text);
                }
                // Goes back to the previous step screen without a transition animation and removes
                // this screen from the back stack.
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        ImageView right =findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skip forward, with the same target as a natural finish but without the whistle.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String text=ejercicioNext;
                    ttsManager.initQueue(textToSpeak + text);
                }
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose =findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the dialog object shows it at once; the countdown stays paused even if
                // the dialog is dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the exercise and opens the system chooser to share a plain-text store
                // link.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The speech manager is created after the listeners are registered, which works because
        // clicks can only arrive after onCreate returns.
        ttsManager =new TTSManager();
        ttsManager.init(this);
        long timeInSeconds = duration ;
        long timeInMillis = timeInSeconds * 1000;
        // The first countdown starts as soon as the screen is created: 45 × 1000 = 45000 ms,
        // ticking every 100 ms.
        countDownTimer = new CountDownTimer(timeInMillis , 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If resumeOnStart was set, the continue button's click is simulated so the countdown
        // restarts from timeRemaining with the usual voice prompt.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The countdown is paused only when it was running, so a screen that the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave directly; it pauses the exercise and asks for confirmation in the
        // close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit-confirmation dialog in its constructor, with a transparent
     * background and no title.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialogC = new Dialog(context);
            dialogC.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogC.setCancelable(true);
            dialogC.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogC.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView dialog_cross_close;
            Button dialog_cross_yes, dialog_cross_now;
            dialog_cross_close = dialogC.findViewById(R.id.buttonCerrar);
            dialog_cross_yes = dialogC.findViewById(R.id.buttonSalir);
            dialog_cross_now = dialogC.findViewById(R.id.buttonContinuar);
            dialog_cross_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogC.dismiss();
                }
            });
            dialog_cross_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled, clears every activity in the task, then
                    // opens the routine overview screen.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E5.class));
                }
            });
            // The close and continue buttons both only dismiss the dialog; the exercise stays
            // paused until the continue button on the screen is pressed.
            dialog_cross_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogC.dismiss();
                }
            });
            dialogC.show();
        }
    }

    /**
     * Called from onFinish of whichever timer completes, empties the bar, plays the whistle if
     * "pito" is on, announces the next exercise, then replaces this screen with the next step.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
        String textToSpeak = getResources().getString(R.string.pausa);
        String text=ejercicioNext;
        ttsManager.initQueue(textToSpeak + text);
    }
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent );
        overridePendingTransition(0,0);
        finish();
    }
    /**
     * Builds an ad request with DEVICE_ID registered as a test device and loads it into the
     * banner; the listener only calls the default behaviour.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
    .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }
    @Override
    public void onResume() {
        // The banner's resume, pause and destroy calls follow the activity lifecycle so that the
        // ad view pauses and frees its resources along with the screen.
        super.onResume();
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
