/*
 * Runs a 60-second rest countdown before one exercise, showing the exercise title, its looping
 * GIF, an ad banner for non-subscribers, and controls that pause, resume, skip or leave the
 * routine. The isPaused and isCanceled flags are shared by the click handlers and both timers:
 * handlers set them, and the next tick sees them and cancels its own timer. Meanwhile
 * timeRemaining keeps the last ticked value, so the resume button can build a new timer from it.
 * When a timer finishes, or the right arrow is pressed, the screen moves on to MainActivity24; the
 * left arrow goes to MainActivity23, and the close dialog returns to Clase9ActivityEntreno1.
 * onStop and onStart pause a running countdown while the screen is hidden and resume it when it
 * shows again.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.Clase9ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {
    private TTSManager ttsManager = null;

    /**
     * Subscription flags are read from this private preferences file (mode 0), kept apart from the
     * default preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a user counts as unsubscribed until a
     * subscription flag is stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String preFkeyItem) {
        return getPreferenceObject().getBoolean(preFkeyItem, false);
    }
    /**
     * commit() writes synchronously, so the value is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; it also scales the progress bar, so the bar starts full whatever the
     * length.
     */
    private int duration;

    /**
     * Setting these flags does not stop a running timer at once. Each tick checks them and cancels
     * the timer, so a stop takes effect within 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Last millisUntilFinished seen by a live tick; the resume button restarts from here. It only
     * changes while the timer is neither paused nor canceled.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so that onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * Spoken by the left arrow before it moves back; it is loaded from the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    // The device ID is a unique ID that identifies a particular device for the sake of testing
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m8_8);

        ejercicioName = getResources().getString(R.string.man_m8_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_8);
        ejercicioGif = "man_m8_8.gif";
        ejercicioVideo = "kGWLLbB3Wy0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from the app assets into memory. If the asset can't be read, the
        // exception is swallowed, the view stays without animation and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer24 = (ImageView)findViewById(R.id.ejer24);
        ejer24.setImageResource(R.drawable.ic_ejercicios);
        ejer24.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses first. onStop then sees isPaused and leaves
                // resumeOnStart false, so on return the timer waits for the resume button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Look up the AdView
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Check if already subscribed to no-ads version:
        final boolean checkMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);  // if not subscribed this will return false
        final boolean checkBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);  // if not subscribed this will return false
        final boolean checkYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);  // if not subscribed this will return false
        // Any one of the three stored subscriptions hides the banner; only when all three read
        // false is an ad request made.
        if (checkMonthly || checkBiyearly || checkYearly) {
            // Already subscribed, hide banners:
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Not subscribed to no-ads version, load banners:
            setUpBottomBanner();
        }

        final TextView textBusy = (TextView) findViewById(R.id.textPausa);
        textBusy.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 60 seconds, which becomes 60000 ms below and gives a progress divisor of duration*10 =
        // 600.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationInMillis = duration * 1000;

        ImageView buttonInfoClases9 = findViewById(R.id.buttonInfoClases);
        buttonInfoClases9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // Building the dialog object shows it. The timer stays paused after the dialog
                // closes until the resume button is pressed.
                new DialogInfoClase9Entreno1(Pause_24.this);
            }
        });

        // Ticks every 100 ms. Pausing does not stop this timer directly: the first tick after a
        // flag is set cancels it, so any later resume needs a new timer.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows as 59 and the display reads 0
                    // during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to 0..100: with duration 60, 60000/600 = 100 at the
                    // start, 30000/600 = 50 halfway and 599/600 = 0 near the end.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    // The display and timeRemaining are left at their last live values, so a
                    // resume continues from what the user sees.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both sound settings default to true, so the whistle and the spoken exercise name
                // play unless the user turned them off.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String ejerceName = ejercicioName;
                    ttsManager.initQueue(ejerceName);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the arrow buttons, which call finish(), finishAffinity() also closes the
                // activities below this one in the task that share its affinity, so back can't
                // return into the finished rest.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Only isPaused is set; isCanceled stays false until Salir is chosen, so
                // dismissing the dialog leaves the rest paused and resumable.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the rest as well; it continues only through the resume button.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // Speaks the resume cue only when the voice setting is on; the countdown
                    // resumes either way.
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If the timer never ticked, timeRemaining is still 0 and the new timer starts
                // from zero.
                long durationInMillis = timeRemaining;

                // Cancelling the previous timer first keeps two timers from ticking at once
                // against the same text, bar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh timer is needed because the earlier one cancelled itself on the paused
                // tick; it keeps the original duration for the progress math, so the bar resumes
                // at the same fraction, e.g. 30000 ms left still gives 50.
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this one follows the "pito" and "voz" settings.
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejerceName = ejercicioName;
                            ttsManager.initQueue(ejerceName);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            // Sets only isPaused; isCanceled stays false, so the resume button or onStart can
            // restart from timeRemaining.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Both flags are set before leaving so that any tick still queued cancels the
                // timer instead of reaching onFinish and opening MainActivity24 a second time.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String ej0 = ejercicio0Name;
                    ttsManager.initQueue(ej0);
                }
                Intent intent;
                intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Skipping forward goes to the same MainActivity24 as a finished rest, but it uses
                // finish() rather than finishAffinity().
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String ejerceName = ejercicioName;
                    ttsManager.initQueue(ejerceName);
                }
                Intent intent;
                intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart can't resume twice; the
        // click reuses the resume button's path, including its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; a rest the user paused stays paused
        // after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key never leaves the screen directly: it shows the close dialog and pauses, as
        // the close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog; nothing keeps a reference to the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    // isCanceled makes any pending tick cancel the timer before the screen
                    // finishes and the routine overview opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno1.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Create an ad request. Check your logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(   // This will request test ads on the emulator and deviceby passing this hashed device ID.
                DEVICE_ID)
                .build();

        // The listener is set after loadAd and its callbacks do nothing, so loading is not tied to
        // any on-screen state.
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
        // The null checks guard the banner calls against mBottomBanner never having been assigned;
        // even a hidden banner is still paused, resumed and destroyed with the activity.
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
