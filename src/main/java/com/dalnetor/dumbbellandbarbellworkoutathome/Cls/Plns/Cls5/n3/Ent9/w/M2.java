/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title, a GIF loaded
 * from assets and a 45-second countdown that refreshes a text label and a progress bar every 100
 * ms. The isPaused and isCanceled flags are shared by the buttons, the lifecycle callbacks and the
 * timer: once either is set, the timer cancels itself on its next tick, and timeRemaining keeps
 * the last ticked value so the continue button can restart from there. Finishing or skipping
 * forward opens P3 and going back opens P2, with an optional whistle and spoken text chosen by
 * default shared preferences. A bottom banner ad is loaded unless a subscription flag is stored in
 * the MyPrfDB preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.C5N3E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.DialogInfoClases5Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each instance handles exactly one exercise, with its name, description, GIF asset, video id and
 * the next exercise's name fixed in onCreate.
 */
public class M2 extends AppCompatActivity {
    //Ejercicio
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;


    /**
     * Name of the private preference file that holds the subscription booleans; it is separate
     * from the default shared preferences used for the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() { SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // Missing keys read as false, so a device with nothing stored is treated as not subscribed
        // and gets the banner ad.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private int duration;

    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button builds its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so that onStart restarts it
     * automatically.
     */
    private boolean resumeOnStart = false;

    //Play Gif
    private GifImageView gifImageView;

    //Admob
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation does not recreate the activity and restart the
        // countdown from 45.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting the flag is enough to stop the countdown, because the running timer
                // checks it and cancels itself on its next tick.
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno9(M2.this);


            }
        });

        //DATOS DESC. EJERCICIO
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        //FLECHAS
        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        //INFO EJER
        ImageView ejerInfo = (ImageView) findViewById(R.id.image);
        ejerInfo.setImageResource(R.drawable.clases_05);
        TextView ejerTitulo = (TextView) findViewById(R.id.titulo);
        ejerTitulo.setText(ejercicioName);

        //PLAY GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the GIF asset cannot be opened or read, the IOException is swallowed and the image
        // view simply stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //DETAIL ACT
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //HERRAMIENTAS
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intentInfoTrain = new Intent(M2.this, DetailActCls.class);
                intentInfoTrain.putExtra("titulo", titu);
                intentInfoTrain.putExtra("desc", des);
                intentInfoTrain.putExtra("gif", gif);
                intentInfoTrain.putExtra("video", video);
                startActivity(intentInfoTrain);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; 294 turns it into milliseconds and the progress formula
        // divides by duration times 10.
        String strdur = "45";
        duration = Integer.parseInt(strdur);

        //Admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false or missing; when it is true the
        // banner is hidden and the nested biyearly and yearly checks also only hide it.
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

        ImageView continua = (ImageView) findViewById(R.id.continuar);
        continua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both flags first matters, since the new timer's onTick cancels itself
                // immediately if either is still set.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any previous timer so two timers never tick together and overwrite
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last recorded remaining time; for example a pause at 30400 ms
                // resumes with 30 shown and progress 67 (30400 / 450).
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice prompts are on by default; this reads the "voz" switch from the default
                // preferences.
                if (sharedPref.getBoolean("voz", true)) {
                    String Weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but that still happens before any
                    // click can run this listener.
                    ttsManager.initQueue(Weiter);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String Pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pause);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well as isPaused stops the current timer on its next tick,
                // before this activity is replaced by the previous exercise.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String val2 = getResources().getString(R.string.pausa) ;
                    String valtext = M2.this.ejercicioName;
                    // Speaks the R.string.pausa text followed by the current exercise name.
                    ttsManager.initQueue(val2 + valtext);
                }
                Intent ejer8 = new Intent(M2.this, P2.class);
                startActivity(ejer8);
                // A zero transition makes the switch between exercise screens look instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping forward stops this countdown and announces the next exercise with the
                // same text that onCountdownFinish uses.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String val2 = getResources().getString(R.string.pausa);
                    String valtext = M2.this.ejercicioNext;
                    ttsManager.initQueue(val2 + valtext);
                }
                Intent ejer10 = new Intent(M2.this, P3.class);
                startActivity(ejer10);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper builds and shows the dialog inside its own constructor, so the unused
                // reference is enough.
                DialogCerrarRutina dialog = new M2.DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the falling progress value visually drains from the opposite end
        // of the bar.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 seconds becomes 45000 ms, the starting point of the first countdown.
        long duracion = duration * 1000;

        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // onTick is the only place the flags are checked, so a pause takes effect within
                // about 100 ms.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Integer division truncates, so 44999 ms shows as 44 and the label reads 0
                    // during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Within 0 and 100
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Recorded only while running, so after a pause it still holds the value from
                    // the last active tick.
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate too; resumeOnStart is false then, so only the animation restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener to rebuild the timer from timeRemaining and
            // clear the pause flags.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resuming; one the user paused or
        // cancelled stays stopped after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled right away rather than waiting for the next tick's flag
            // check, because ticks could still arrive while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Salir al pulsar backsace
    @Override
    public void onBackPressed() {
        // The back key does not leave directly; it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina dialog = new M2.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void onCountdownFinish() {
        // Sets the bar to zero explicitly, since the final tick may have left a small value above
        // 0.
        progressBar.setProgress(0);
        // The "pito" switch, on by default, controls the whistle that marks the end of the
        // exercise.
        if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
        if (sharedPref.getBoolean("voz", true)) {
            String val2 = getResources().getString(R.string.pausa);
            String valtext = M2.this.ejercicioNext;
            ttsManager.initQueue(val2 + valtext);
        }
        // When the time runs out it goes to the same next screen as the right arrow, replacing
        // this activity.
        Intent intent = new Intent(M2.this, P3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Admob
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner is always looked up in onCreate, but the null checks keep these callbacks
        // from failing if that lookup returns nothing.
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
     * Inner class, so its listeners can set the activity's isCanceled flag and call finishAffinity
     * and startActivity on the activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context dialogContext){

            final Dialog dialog = new Dialog(dialogContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes it like the close icon; the
            // pause flag stays set in that case.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //BUTTON SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    // Closes this activity and the ones below it in the same affinity, then opens
                    // C5N3E9 as a fresh screen.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), C5N3E9.class);
                    startActivity(intent);

                }
            });
            //BUTTON CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; isPaused stays true, so the countdown remains
                    // stopped until the continue button is pressed.
                    dialog.dismiss();

                }
            });

            // The dialog is shown as soon as it is constructed, so each construction opens a new
            // dialog.
            dialog.show();
        }
    }

}
