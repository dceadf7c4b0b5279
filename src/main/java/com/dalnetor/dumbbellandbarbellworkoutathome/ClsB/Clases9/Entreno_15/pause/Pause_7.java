/*
 * Runs a 60-second rest screen before an exercise, showing that exercise's name, a looping GIF and
 * a countdown, then opening MainActivity7 when the count reaches zero. The isPaused and isCanceled
 * flags are shared by every button, the lifecycle callbacks and the exit dialog. Setting either
 * flag makes the running timer cancel itself on its next tick, and the resume button builds a new
 * timer from timeRemaining. onStop and onStart use resumeOnStart to pause in the background and
 * restart on return. Subscription flags in a private preference file decide whether the bottom ad
 * banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.Clase9ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    String ejercicio0Name,ejercicioName,ejercicioDesc, ejercicioGif,ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; only the resume button clears it. A running timer
     * checks it on each tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog so the count stops for good; the
     * resume button also clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; resume starts the new timer from this
     * value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running count, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String PREF_FILE= "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE. This file is separate from the default preferences that hold
     * the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously on the calling thread, and its success result is discarded.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // ejercicios Nombre
        ejercicio0Name = getResources().getString(R.string.barra_m1_7);
        ejercicioName = getResources().getString(R.string.man_m1_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
        ejercicioGif = "man_m1_16.gif";
        ejercicioVideo = "9JRRe3zgWZE";

        TextView txtTitle = findViewById(R.id.titulo);
        txtTitle.setText(ejercicioName);

        // Imagen
        gifImageView=  findViewById(R.id.gifImageView);
        // The GIF is read fully into memory from the assets folder. If the file cannot be opened,
        // the IOException is swallowed and the view stays blank while the rest of the screen still
        // works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Highlight the current exercise icon
        ImageView ejercicio7 = findViewById(R.id.ejer7);
        // Marks the seventh position in the row of exercise icons in red, showing where this rest
        // falls in the routine.
        ejercicio7.setImageResource(R.drawable.ic_ejercicios);
        ejercicio7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Fondo
        ImageView fondoW = findViewById(R.id.image);
        fondoW.setImageResource(R.drawable.clases_b_09);

        // Link next activities
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout Info = findViewById(R.id.info);
        // Opens the detail screen for the upcoming exercise with its title, description, GIF and
        // video extras. It sets isPaused, so the countdown stops on its next tick and the user
        // must press resume on return.
        Info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent mainIntent = new Intent(Pause_7.this, DetailActCls.class);
                mainIntent.putExtra("titulo", titu);
                mainIntent.putExtra("desc", des);
                mainIntent.putExtra("gif", g);
                mainIntent.putExtra("video",v);
                startActivity(mainIntent);
            }
        });

        /* Admob */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner. When it is true, the banner is hidden, and the
        // nested biyearly and yearly checks set the same GONE state. When it is false, the ad is
        // requested whatever the other two flags hold.
        boolean subscribedToItem = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (subscribedToItem){
            mBottomBanner.setVisibility(View.GONE);
            boolean subscribedToBiyearlyItem = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (subscribedToBiyearlyItem){
                mBottomBanner.setVisibility(View.GONE);
                boolean subscribedToYearlyItem = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (subscribedToYearlyItem){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        /* Timer */
        //Description
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length in seconds, so the milliseconds below come to 60 * 1000 = 60000.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so the decreasing progress drains from the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before the timer starts because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);
        long milliseconds = (long) duration * 1000;

        /* Button Info: pause and show the class info dialog */
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno5(Pause_7.this);
            }
        });

        /* Cuenta Atrás */
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing works by letting the next tick cancel the timer from inside, rather
                    // than cancelling it where the flag is set.
                    this.cancel();
                }
            }

            // When the rest ends, it plays the whistle if "pito" is on and speaks the exercise
            // name if "voz" is on. Both default to true when never stored. It then opens
            // MainActivity7 without a transition, and finishAffinity closes this screen together
            // with the activities below it that share its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent mainIntent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        /* Dialog Exit */
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses. Closing the dialog without leaving does not restart
        // the count; the user must press resume.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*Share*/
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text share through the system chooser. Counting has already stopped
                // because isPaused was set.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        /*Resume*/
        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase first. It then clears both flags before building the
                // new timer, so the new timer's ticks are not cancelled at once.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeRemainingValue = timeRemaining;
                // Cuenta Atrás
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer. The progress formula
                // still divides by the full duration, so a timer restarted at 30000 ms shows 50
                // and drains from there instead of refilling.
                countDownTimer = new CountDownTimer(timeRemainingValue, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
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

                        Intent mainIntent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(mainIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /* Pause */
        ImageView pause = findViewById(R.id.pausa);
        // Pause only sets the flag. The timer stops on its next tick, within about 100 ms, and
        // timeRemaining keeps the last running value.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        /* Left */
        ImageView left = findViewById(R.id.left);
        // Goes back to MainActivity6, speaking the previous exercise's name. Both flags are set so
        // the running timer cancels itself on its next tick.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent mainIntent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /* Right */
        ImageView right = findViewById(R.id.right);
        // Skips the remaining rest and goes straight to MainActivity7, the same screen the
        // countdown opens at zero, but it closes only this activity with finish.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent mainIntent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even when the count is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the resume view runs its listener, which rebuilds the timer from
            // timeRemaining and speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is interrupted. If the user had paused, resumeOnStart stays false
        // and the screen comes back still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /* Exit */
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the count the same way the
        // close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog from its constructor. Instances are not kept, and it reaches the
     * outer activity's flags and methods directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons. All of these leave the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps any timer still running from updating the screen. The
                    // screen then closes and Clase9ActivityEntreno15 opens.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno15.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading; the listener callbacks
        // do nothing.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(Pause_7.DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded resume, pause and destroy so it follows this activity's
        // lifecycle. The null check guards a layout without the banner view.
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
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
