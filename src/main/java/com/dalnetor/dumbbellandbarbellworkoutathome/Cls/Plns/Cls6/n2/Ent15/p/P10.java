/*
 * Runs one timed step of a workout sequence. It shows the exercise name and GIF, counts 40 seconds
 * down in 100 ms ticks on a label and a progress bar, and then, depending on the "pito" and "voz"
 * settings, whistles and announces the name before moving to M10 and clearing the task. Pause,
 * close, back, share and both info actions set isPaused. Each tick checks that flag and cancels
 * its own timer, leaving timeRemaining as the restart point. Continue and onStart build a fresh
 * timer from timeRemaining, and ads load unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.Clase6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.DialogInfoClases6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * Subscription flags live in this preference file opened with mode 0 (MODE_PRIVATE), which is
     * separate from the default preferences that hold the sound switches.
     */
    public static final String PREF_FILE          = "MyPrfDB";
    /**
     * Every AdRequest built in this class registers this id as a test device.
     */
    public static final String DEVICE_ID          = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences getPreferenceObject()    { return getApplicationContext().getSharedPreferences(PREF_FILE, 0);}
    private SharedPreferences.Editor getPreferenceEditObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();}

    /**
     * Returns false for any key never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, and its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * The step length in seconds, which also sets the progress divisor (duration * 10).
     */
    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Every tick reads isPaused and isCanceled, and when either is true the running timer cancels
     * itself on that tick. isCanceled also marks the step as left for good, so onStop will not
     * schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * The milliseconds left at the last unpaused tick. Continue starts its new timer from this
     * value rather than from duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is spoken when going back to M9. ejercicioName is spoken on finish and when
     * skipping forward to M10.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means turning the device does not recreate the activity in the
        // middle of a countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imgViewCuadro = findViewById(R.id.buttonInfoClases);
        // Pauses before opening the info dialog. The countdown stays paused after the dialog
        // closes until Continue is pressed.
        imgViewCuadro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno15(P10.this);
            }
        });

        // z01 and z38 match slots 09 and 10 of the info dialog, the previous and the current
        // exercise.
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName  = getResources().getString(R.string.z38);
        ejercicioDesc  = getResources().getString(R.string.Desc_z38);
        ejercicioGif   = "z38.gif";
        // This value is passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = "8XToAM3I8YE";

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] gifBuffer = null;
        try {
            // An IOException here leaves the view without bytes, and the rest of onCreate still
            // runs.
            gifBuffer = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBuffer);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        ImageView imgViewIconoEjer = findViewById(R.id.ejer10);
        imgViewIconoEjer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the color of the icon's opaque pixels with colorRojo.
        imgViewIconoEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgViewImagenClase = findViewById(R.id.image);
        imgViewImagenClase.setImageResource(R.drawable.clases_06);

        // These final copies let the anonymous listener below capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused is already true, so when the detail screen covers this one, onStop does
                // not schedule an auto-resume.
                Intent i = new Intent(P10.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides. When it is true the banner is hidden whatever the biyearly
        // and yearly keys hold, and otherwise an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textViewPrepararse = findViewById(R.id.textPausa);
        textViewPrepararse.setText(R.string.preparate);

        // The default preferences hold "pito", which gates the whistle, and "voz", which gates the
        // spoken names. Every read uses true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String valueSecs = "40";
        // The value is parsed from a fixed string, the same "40" shown on every seconds label in
        // the info dialog.
        duration = Integer.parseInt(valueSecs);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain toward the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P10.this);

        // duration * 1000 is int arithmetic widened to long: 40 seconds gives 40000 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 39950 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 scales to a percentage. With duration 40 the
                    // divisor is 400, so 40000 ms gives 100, 20000 gives 50, and 39950 truncates
                    // to 99.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }else {
                    // Cancelling from inside onTick is what actually stops the countdown. The
                    // flags on their own would only stop the display from updating.
                    cancel();
                }
            }

            public void onFinish() {
                // Both sounds are optional, but the move to M10 always happens.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(P10.this, M10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the earlier ones in its task, so back
                // from M10 cannot return to a finished step.
                finishAffinity();
            }
        }.start();

        ImageView imgViewClose = findViewById(R.id.buttonClose);
        imgViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog object is created only because its constructor shows it.
                DialogCerrarRutina dialogCerrar = new P10.DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imgViewShare = findViewById(R.id.buttonShare);
        imgViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing first means onStop will not auto-resume after sharing, so the user must
                // press Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView imgViewContinuar = findViewById(R.id.continuar);
        imgViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resume phrase is spoken here. onStart also reaches this handler through
                // performClick.
                if (sharedPref.getBoolean("voz",true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The timer restarts from the last ticked value, so the label and the bar continue
                // from where they stopped.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // Cancelling the old timer first keeps two timers from ticking when Continue is
                // pressed while a countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This uses the same percentage scaling as the first timer, because
                            // duration does not change.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(P10.this, M10.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView imgViewPausa = findViewById(R.id.pausa);
        imgViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here, and the running timer cancels itself on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });

        ImageView imgViewLeft = findViewById(R.id.left);
        imgViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled stops ticks and keeps onStop from scheduling a resume while
                // M9 opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent i = new Intent(P10.this, M9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish() is used instead of finishAffinity, so the earlier activities in the
                // task stay.
                finish();
            }
        });

        ImageView imgViewRight = findViewById(R.id.right);
        imgViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M10 without waiting for the countdown and without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent i = new Intent(P10.this, M10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // This interstitial is shown only from the exit dialog, and only for users whose monthly
        // flag is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading when the ad closes keeps a fresh ad ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // This first load runs once per creation, and later loads come from onAdClosed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the activity becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the Continue handler, which also announces the resume phrase when
            // voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume. A countdown the user had
        // paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly here, instead of waiting for the next tick, stops the timer as
            // soon as the activity leaves the screen.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It pauses and asks through the exit dialog.
        DialogCerrarRutina dialogCerrar = new P10.DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The exit confirmation dialog is an inner class so it can finish the activity, open the plan
     * screen and show the outer interstitial.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView imgViewBoton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imgViewBoton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    // finishAffinity runs before startActivity, so the task is cleared and
                    // Clase6Nivel2Entreno15 becomes the new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class));
                    // As with the banner, only the monthly key decides whether the interstitial
                    // shows.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled keeps onStop from scheduling a resume as this activity
                    // goes away.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button only dismisses the dialog. The countdown stays paused until the
                    // main Continue icon is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // A new request is built on each call, so every load goes out as a separate request tagged
        // with the test device.
        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest2);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // The mBottomBanner has finished loading an advertisement.
            }

            public void onAdClosed() {
                // The user has returned to the app after an ad click.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner view is fetched in onCreate even when it is hidden, so resume, pause and
        // destroy reach it either way.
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
