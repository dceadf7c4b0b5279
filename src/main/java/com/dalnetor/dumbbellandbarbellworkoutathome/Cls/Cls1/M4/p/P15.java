/*
 * Shows one timed screen: a looping GIF read from the app assets, a title, and a 40-second
 * countdown that updates a text counter and a progress bar every 100 ms. When the countdown ends
 * it plays a whistle and speaks a name, each only if its preference allows. It then opens M15 and
 * clears this task's activity stack. The isPaused and isCanceled flags, timeRemaining and
 * runningTimer are shared by the timers, the buttons and the lifecycle callbacks. Pausing only
 * raises a flag, and the timer stops itself on its next tick; resuming always builds a new timer
 * from timeRemaining. Subscription flags from a private preference file decide whether a bottom
 * banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity
{
    private GifImageView gifImageView;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Read on every timer tick; once true, the current timer cancels itself within about 100 ms,
     * and only the continuar handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by previous, next and the dialog's exit button. It stops the timer like isPaused does,
     * and it also stops onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while the timer was active; the continuar
     * handler uses it as the length of the replacement timer.
     */
    private long timeRemaining = 0;
    /**
     * The single timer that onStop and continuar cancel, so two countdowns never drive the views
     * at once.
     */
    private CountDownTimer runningTimer;
    /**
     * Set by onStop only when it interrupts a running countdown; onStart consumes it once to
     * resume.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicio0Name;
    String ejercicioName;

    /**
     * Mode 0 is Context.MODE_PRIVATE; subscription flags live in this named file, separate from
     * the default preferences that hold the sound switches.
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
     * A key that was never stored reads as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously on the calling thread, unlike apply().
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Locking the screen to portrait also prevents rotation from recreating the activity and
        // restarting the countdown from 40.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        String gif = "z70.gif";
        String titulo = getResources().getString(R.string.z70);
        String video = "loYlX3awwt0";
        ejercicio0Name = getResources().getString(R.string.z47);
        ejercicioName = getResources().getString(R.string.z70);
        ejercicioDesc = getResources().getString(R.string.Desc_z70);
        ejercicioGif = "z70.gif";
        ejercicioVideo = "loYlX3awwt0";

        TextView mTextView = findViewById(R.id.titulo);
        mTextView.setText(titulo);

        // The whole asset is read into a byte array, because GifImageView takes raw bytes. If the
        // open or read throws IOException, the view is left without a GIF and the rest of setup
        // continues.
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(gif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its pixels with the red color resource.
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Final copies so the anonymous click listener below can capture them.
        final String finalTitulo = titulo;
        final String finalDesc = ejercicioDesc;
        final String finalGif = gif;
        final String finalVideo = video;
        LinearLayout button = findViewById(R.id.info);
        // Opens the detail screen with title, description, GIF file name and video string as
        // extras. The countdown is paused rather than cancelled, so when the user returns, onStart
        // restarts the GIF but the counter waits for continuar.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner is hidden or an ad is requested; the
        // nested checks run only when the monthly flag is already true.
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

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 40 seconds here; it is parsed from a string rather than read
        // from sharedPref.
        String durationString = "40";

        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite visual direction as progress
        // falls toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, computed in int and widened to long.
        long durationMillis = (duration * 1000);

        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and GIF before showing the DC1ActM4 dialog, so the user must press
        // continuar to resume.
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DC1ActM4 dialog = new DC1ActM4(P15.this);
            }
        });

        // Fires onTick every 100 ms. Pausing sets no timer state directly: the next tick sees the
        // flag and cancels this timer, leaving timeRemaining at the last active value.
        CountDownTimer mCountDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors, so 39999 ms shows 39 and the last second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 gives a percentage of the full duration. For
                    // example, with duration 40 the divisor is 400: 40000 ms gives 100 and 20000
                    // ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both sound switches come from the default preferences and default to true when
                // unset.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound == true) {
                    String ejercicioName = getResources().getString(R.string.z70);
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                Intent intent2 = new Intent(P15.this, M15.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M15 does not return into this flow.
                finishAffinity();
            }
        };
        mCountDownTimer.start();
        runningTimer = mCountDownTimer;

        ImageView imageViewClose = findViewById(R.id.buttonClose);
        // Pauses first and then shows the exit dialog; keeping or dismissing the dialog leaves the
        // countdown paused.
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageViewShare = findViewById(R.id.buttonShare);
        // Pauses the countdown before handing a plain-text store link to the system share chooser.
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps a tap while running from starting a second timer; only a paused
                // screen can resume.
                if (!isPaused) {
                    return;
                }

                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound == true) {
                    String continuarName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuarName);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled lets a countdown stopped by the exit dialog flag be resumed
                // if the activity is still shown.
                isCanceled = false;

                // Resume the countdown from where it was paused
                CountDownTimer countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = getResources().getString(R.string.z70);
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        Intent intent2 = new Intent(P15.this, M15.class);
                        startActivity(intent2);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                // Cancels any prior timer before replacing the reference, so a stale timer cannot
                // fire onFinish and open M15 a second time.
                if (runningTimer != null) {
                    runningTimer.cancel();
                }
                runningTimer = countDownTimer;
                countDownTimer.start();
            }
        });

        ImageView imageViewPausa = findViewById(R.id.pausa);
        // Only raises the flag; the running timer notices on its next tick and cancels itself.
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound == true) {
                    String pauseName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseName);
                }
            }
        });

        ImageView btnPrevious = findViewById(R.id.left);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer on its next tick and keeps onStop
                // from scheduling a resume when this activity leaves the screen.
                isPaused = true;
                isCanceled = true;

                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound == true) {
                    String ejercicio0Name = getResources().getString(R.string.z47);
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent2 = new Intent(P15.this, M14.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                // Unlike onFinish, finish() closes only this activity, leaving earlier screens in
                // the back stack.
                finish();
            }
        });

        ImageView btnNext = findViewById(R.id.right);
        // Skips ahead to the same M15 screen that onFinish opens, without the whistle.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound == true) {
                    String ejercicioName = getResources().getString(R.string.z70);
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent2 = new Intent(P15.this, M15.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The GIF restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar handler, which passes its guard because onStop set
            // isPaused to true.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; a user
        // pause stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            runningTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back never leaves directly; it pauses and asks through the exit dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog; no reference is kept, and the dialog
     * lives until dismissed or the activity finishes.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets a tap outside or back dismiss it, which, like the close and continue
            // buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView imageViewClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            imageViewClose.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // isCanceled stops the paused timer from resuming on stop or start before
                    // C1ActM4 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C1ActM4.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Requests from the registered test device are served test ads rather than live ones.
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
        // The null checks cover lifecycle calls before onCreate has assigned the banner; each call
        // forwards the activity state to the AdView.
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
