/*
 * Runs one timed exercise screen: it shows an animated asset GIF, counts down 50 seconds on a text
 * field and progress bar, and when time runs out plays a whistle, speaks the next exercise name
 * and moves to M13, clearing the task's activity stack. Pausing sets flags that the timer reads on
 * its next tick, stopping itself, and the last seen remaining time lets "continue" build a fresh
 * timer from that point. The lifecycle methods reuse the same pause and continue path so leaving
 * and returning to the screen picks the countdown up again. A bottom banner ad loads only when no
 * subscription flag is set in a private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.Cl23Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.DialogInfoClases23NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {
    private GifImageView gifImageView;
    String ejercicioName, ejercicio0Name;
    String ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Read by every timer tick; any click handler that sets it causes the running timer to cancel
     * itself on its next tick, within about 100 ms, rather than being cancelled directly.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Updated only on ticks that run while not paused, so it holds the last value shown and is the
     * start time for the timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes automatically only in
     * that case; a screen paused by the user stays paused after returning.
     */
    private boolean resumeOnStart = false;
    /**
     * Subscription flags live in this preference file, separate from the default preferences that
     * hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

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
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously and its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, so rotation does not recreate the activity and reset the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name =  getResources().getString(R.string.z17);
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        // The GIF name is an asset path, opened through the AssetManager below, not a resource id.
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // On an IOException the GIF view is simply left without content and the countdown still
        // starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter (ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_23);

        // Final copies so the anonymous click listener can capture them as extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout=findViewById(R.id.info);
        // Opening the detail screen only pauses; when that screen covers this one onStop sees
        // isPaused already true and does not schedule a resume, so the user must press continue.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the ads
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa= findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length in seconds; 50 gives millisecondes = 50000.
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar flipped, so the falling progress value shrinks it
        // from the opposite end.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisecondes = duration * 1000;

        ImageView imageView= findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown the same way as the pause button, but
                // without speaking.
                new DialogInfoClases23NoEquip(P13.this);
            }
        });

        // Ticks every 100 ms; the same tick and finish logic is repeated in the timer created by
        // the continue button, so changes must be made in both places.
        countDownTimer = new CountDownTimer(millisecondes, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // cancel() is called from inside onTick, so the pause takes effect one tick after
                // the flag is set.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining time to a 100 to 0 value: with duration 50 the divisor is
                    // 500, so 50000 ms gives 100, 25000 ms gives 50 and 499 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both preferences default to true, so whistle and voice are on until the user
                // turns them off.
                boolean pitoPref0 = sharedPref.getBoolean("pito", true);
                if (pitoPref0) {SoundPool.playWhistle(getApplicationContext());}
                boolean vozPref0 = sharedPref.getBoolean("voz", true);
                if (vozPref0) {
                    String textoParaLeer = ejercicioName;
                    ttsManager.initQueue(textoParaLeer);
                }
                progressBar.setProgress(0);
                // Transition animation is disabled so the next exercise replaces this one without
                // a visible slide.
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from M13 does not return here.
                finishAffinity();
            }
        }.start();
        ImageView buthomClose = findViewById(R.id.buttonClose);
        buthomClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first and the countdown then pauses; dismissing the dialog
                // does not resume it.
                new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean vozPref1 = sharedPref.getBoolean("voz", true);
                if (vozPref1) {
                    // Voice feedback for resuming is only spoken when the voice preference is on;
                    // the timer restarts either way.
                    String textoParaLeer = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoParaLeer);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied before the old timer is cancelled so the new timer starts from the last
                // displayed value; for example, pausing at 31400 ms restarts a 31400 ms timer
                // showing 31 seconds.
                long millisReaminig = timeRemaining;
                // Cancelling any existing timer prevents two timers from ticking and both calling
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is needed because a cancelled timer is not restarted here; the
                // progress formula still divides by the original duration so the bar continues
                // from where it stopped.
                countDownTimer = new CountDownTimer(millisReaminig, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        boolean pitoPref0 = sharedPref.getBoolean("pito", true);
                        if (pitoPref0) {SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoParaLeer = ejercicioName;
                            ttsManager.initQueue(textoParaLeer);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();}});
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag and stops the GIF; timeRemaining keeps the last tick
                // value for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean vozPref2 = sharedPref.getBoolean("voz", true);
                if (vozPref2) {
                    String textoParaLeer = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoParaLeer);}}});
        ImageView buttonBack = findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and onStop does not
                // schedule a resume while switching screens.
                isPaused = true;
                isCanceled = true;
                boolean vozPref3 = sharedPref.getBoolean("voz", true);
                if (vozPref3) {
                    String textoParaLeer = ejercicio0Name;
                    ttsManager.initQueue(textoParaLeer);
                }
                // Going back uses finish instead of finishAffinity, and speaks ejercicio0Name
                // rather than this screen's exercise name.
                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean vozPref4 = sharedPref.getBoolean("voz", true);
                if (vozPref4) {
                    String textoParaLeer = ejercicioName;
                    ttsManager.initQueue(textoParaLeer);
                }
                // Skipping forward opens the same activity as the timer's onFinish but without the
                // whistle and with finish instead of finishAffinity.
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Built purely for its side effect: constructing it creates, wires and shows the close
     * confirmation dialog, and no reference is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes the dialog with the countdown
            // still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView cerrar =  dialog.findViewById(R.id.buttonCerrar);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();}});

            salir.setOnClickListener(new View.OnClickListener() {
                // isCanceled is set before finish so any timer tick that still arrives cancels
                // itself instead of updating views.
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl23Act.class));}});

            // Continue in this dialog only dismisses it; the countdown resumes only through the
            // screen's continue button.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss(); }});

            dialog.show();}}
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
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
     * Back shows the close confirmation instead of leaving, and pauses the countdown while the
     * dialog is open.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Loads a banner with a test device registered on the request; both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }});}
    @Override
    public void onResume() {
        // The banner is forwarded the activity's resume, pause and destroy events; the null check
        // guards the lifecycle calls when no banner view was found.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();}}
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();}}
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();}}}
