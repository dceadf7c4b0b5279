/*
 * Runs one timed exercise step: it shows the exercise title, an animated GIF from assets and a
 * 45-second countdown, drawn both as whole seconds and as a progress bar. When the countdown ends
 * it optionally calls the whistle and voice cues, opens M15 and closes this screen with
 * finishAffinity. Pause, info, share, close and back only set isPaused. The running timer reads
 * that flag on its next tick and cancels itself. The continue button, and onStart after onStop,
 * build a new timer from timeRemaining. An ad banner is hidden or loaded from a subscription flag
 * in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.Clase6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.DialogInfoClases6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {

    /**
     * Created in onCreate. Every voice cue goes through initQueue and is gated by the "voz"
     * default preference.
     */
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    /**
     * Named preference file that holds subscription flags keyed by subscription id. It is separate
     * from the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Set by every control that should halt the countdown, and cleared only by the continue
     * handler. The running timer checks it on each tick, so the pause takes effect within one 100
     * ms interval.
     */
    private boolean isPaused = false;

    /**
     * Set when the user leaves through left, right or the exit dialog. Together with isPaused, it
     * keeps onStop from scheduling a resume for a screen that is being abandoned.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused. It is the start value for any
     * restarted timer and is 0 until the first such tick.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a fresh timer on every resume. The old one is cancelled first so that two timers
     * never tick at once.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop itself paused a running timer. A pause the user chose is therefore not
     * undone when the screen returns.
     */
    private boolean resumeOnStart = false;

    private TextView textView;

    private SharedPreferences.Editor getPreferenceEditObject() {
        // MODE_PRIVATE is the constant 0, so this editor and getPreferenceObject open the same
        // file in the same mode.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    public boolean getSubscribeItemValueFromPref(String subscriptionId) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never stored reads as false, which counts as not subscribed.
        return pref.getBoolean(subscriptionId, false);
    }

    public void saveSubscribeItemValueToPref(String subscriptionId,
                                             boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscriptionId, value);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * ejercicio0Name is spoken when moving back to M14. ejercicioName is the title and is spoken
     * on finish or when skipping forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    /**
     * Step length in whole seconds. It also serves as the fixed base for the progress-bar scale in
     * every timer, including restarted ones.
     */
    private int duration;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown. Nothing here resumes it
                // afterwards, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno1(P15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        // The asset name uses the same key as the title and description strings, giving "z75.gif".
        ejercicioGif = ("z75" + ".gif");
        ejercicioVideo = "sFNgGBd9M7w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before it is handed to the view. If the asset cannot
        // be opened or read, the exception is dropped, the view gets no bytes, and the rest of
        // onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicio = findViewById(R.id.ejer15);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colour with red, marking this step's
        // indicator.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView cuadro = findViewById(R.id.image);
        cuadro.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener below capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout ejercicioInfo = findViewById(R.id.info);
        ejercicioInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen triggers onStop. Because isPaused is already true, no
                // resume is scheduled, and the countdown stays paused on return until continue is
                // pressed.
                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ////////////////////////GONE BANNER ADVIEW//////////////////////////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks only set GONE again. When it is false, the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {

            setUpBottomBanner();

        }


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Whistle ("pito") and voice ("voz") settings come from the default preferences, and both
        // default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 45, so the timer below runs for 45000 ms with a 100 ms tick.
        String duracion = ("45");
        duration = Integer.parseInt(duracion);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar reversed, so it drains from the opposite end as
        // progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                // Pausing and leaving never stop the timer directly. They set these flags, and the
                // timer cancels itself on its next tick, at most 100 ms later. timeRemaining keeps
                // the value from the last tick that ran unpaused.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 44950 ms shows "44", and the text reads "0"
                    // for the whole final second.
                    String duration = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(duration);

                    // Dividing by duration times 10 maps the remaining time onto 0 to 100. For
                    // example, 45000 / 450 = 100 at the start and 22500 / 450 = 50 halfway
                    // through.
                    int progress = (int) (millisUntilFinished / (P15.this.duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }


            public void onFinish() {

                // Both cues are independent preference checks and both fire before navigation
                // starts.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so backing out of M15 does not return here.
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        // The countdown starts as soon as the screen is created. resumeOnStart is still false, so
        // the first onStart does not restart it.
        countDownTimer.start();


        ImageView buttonclose = findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonshare = findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown first. Leaving for the chooser therefore does not
                // schedule an automatic resume in onStop.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // This handler is also triggered by onStart through performClick, so an automatic
                // resume speaks the same cue.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // This local duration is in milliseconds and shadows the field in seconds,
                    // which is why the progress formula below names P15.this.duration.
                    long duration = timeRemaining;
                    // A new timer starts from timeRemaining, the last value saved before the pause.
                    // The earlier timer is cancelled first.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(duration, 100) {
                        public void onTick(long millisUntilFinished) {

                            if (!isPaused && !isCanceled) {
                                String duration = String.valueOf(millisUntilFinished / 1000);
                                textView.setText(duration);

                                // The scale stays based on the full 45 seconds, so the bar
                                // continues from where it stopped. For example, resuming at 20000
                                // ms gives 20000 / 450 = 44, not 100.
                                int progress = (int) (millisUntilFinished / (P15.this.duration * 10));
                                progressBar.setProgress(progress);

                                timeRemaining = millisUntilFinished;

                            } else {
                                cancel();
                            }

                        }

                        public void onFinish() {

                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String text = ejercicioName;
                                ttsManager.initQueue(text);
                            }

                            progressBar.setProgress(0);

                            // Same end-of-step path as the first timer: optional cues, then M15
                            // and finishAffinity.
                            Intent intent = new Intent(P15.this, M15.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    };
                    countDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing does not cancel the timer here. The next tick sees the flag and cancels
                // it.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags are set before leaving so that the current timer stops on its next
                // tick and onStop does not schedule a resume.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P15.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the end of the countdown, skipping finishes only this activity.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P15.this, M15.class);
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
        // The flag is cleared before the click so that this automatic resume runs once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here, and it is cancelled at once rather than on its next
        // tick. A user-paused or abandoned step is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back button never navigates directly. It pauses the countdown and asks for
        // confirmation through the exit dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed. Each caller pauses the
     * countdown, and only the exit button leaves the screen.
     */
    private class DialogCerrarRutina {

        private Dialog dialog;

        private DialogCerrarRutina(Context context) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog just like the close and continue buttons.
            // None of these clears isPaused, so the countdown stays paused until continue is
            // pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            initializeComponent();
            dialog.show();
        }

        private void initializeComponent() {

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so that onStop does not mark the step for
                    // resumption.
                    isCanceled = true;
                    finish();
                    // The activity is finished first and then Clase6Nivel1Entreno1 is started from
                    // the application context.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad loading and closing change nothing on this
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

        // The banner follows the activity lifecycle through resume, pause and destroy. The null
        // checks cover a layout that lacks the banner view.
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
