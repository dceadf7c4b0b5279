/*
 * Runs a timed rest screen between two exercises of a giant-set workout. It shows the exercise's
 * title, an animated GIF loaded from assets and a countdown that starts at 70 seconds, and it
 * opens MainActivity16 when the countdown ends. The flags isPaused and isCanceled and the value
 * timeRemaining are shared by every countdown timer, button handler and lifecycle callback. A
 * pause only sets a flag, so the running timer stops itself on its next tick. The continue button
 * then builds a new timer from timeRemaining. onStop and onStart use the same pause and continue
 * path, so the countdown is held while the screen is hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {
    private GifImageView gifImageView;

    /**
     * These texts are filled in onCreate. ejercicio0Name is what is spoken when going back to
     * MainActivity15, and ejercicioName is the title shown, spoken and passed to the detail
     * screen.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * The ad request names this device as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * A private preference file that holds only the subscription flags. The "voz" and "pito"
     * switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the running timer cancel itself on its next tick; it is cleared only by the
     * continue button.
     */
    private boolean isPaused = false;
    /**
     * isCanceled marks that the screen is being left, so the timer stops and onStop does not
     * schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last tick that ran while not paused; the continue button
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it once.
     */
    private boolean resumeOnStart = false;


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so the user counts as not subscribed and the
        // banner is loaded.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes to disk synchronously before it returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.barra_m8_16);
        ejercicioName = getResources().getString(R.string.barra_m8_6);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_6);
        ejercicioGif = "barra_m8_6.gif";
        ejercicioVideo = "3x9CD2-sm40";

        TextView text_titulo = findViewById(R.id.titulo);
        text_titulo.setText(ejercicioName);

        this.gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it is handed to the view. If the file cannot
        // be opened, the exception is ignored and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageList = findViewById(R.id.ejer16);
        imageList.setImageResource(R.drawable.ic_ejercicios);
        imageList.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageGIF = findViewById(R.id.image);
        imageGIF.setImageResource(R.drawable.clases_b_05);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearInfo = findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown, and it stays paused until the
                // continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set, and it is loaded only when that
        // flag is false.
        boolean subscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (subscribedMonthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean subscribedBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (subscribedBiyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean subscribedYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (subscribedYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView text_descanso = findViewById(R.id.textPausa);
        text_descanso.setText(R.string.preparate);

        // The sound and voice switches come from the default preferences, and both count as on
        // when they were never saved.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duracion = "70";
        // The rest length is 70 seconds. durationInMillis below is 70 * 1000 = 70000.
        duration = Integer.parseInt(duracion);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains toward the opposite side as the
        // progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationInMillis = duration * 1000;

        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The info dialog is opened only for its side effects, so no reference to it is
                // kept.
                isPaused = true;
                DialogInfoGiantSet cuadroDialogoInfo = new DialogInfoGiantSet(Pause_16.this);
            }
        });

        // The timer ticks every 100 ms. Each tick refreshes the seconds label and the bar, and
        // records the time left.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 (here 700) maps the time left to a 0–100 scale.
                    // For example, 70000 ms gives 100, 35000 ms gives 50 and 699 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled timer stops itself here and leaves timeRemaining at the
                    // value from the last active tick.
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle and the spoken exercise name are given only when their switches are
                // on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from the exercise screen does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();

        ImageView imageCerrar = findViewById(R.id.buttonClose);
        imageCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog is shown first and then the countdown is paused. The timer sees
                // the flag on its next tick.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown as well, and only the continue button restarts it.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND); intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView imageContinuar = findViewById(R.id.continuar);
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing continue always builds a new timer, even if the old one is still
                // running. onStart also triggers this handler, so the voice prompt plays there
                // too.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it right away.
                isPaused = false;
                isCanceled = false;

                // For example, a pause with 42300 ms left restarts the count at 42300 ms, so the
                // label shows 42 and the bar shows 60.
                long remainingDuration = timeRemaining;
                // A fresh timer is built from the saved remaining time, after the old one is
                // cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingDuration, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The scale still divides by the full duration, so a resumed count
                            // continues from where the bar stopped instead of refilling it.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this finish checks the "voz" and "pito" switches before
                    // it speaks or whistles.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String voz = ejercicioName;
                            ttsManager.initQueue(voz);
                        }

                        progressBar.setProgress(0);

                        Intent newIntent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(newIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView imagePausa = findViewById(R.id.pausa);
        imagePausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here, and the timer cancels itself on its next tick.
                // Because isCanceled stays false, onStop does nothing more after this pause.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView imageLeft = findViewById(R.id.left);
        imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled stops the timer and keeps onStop from scheduling a resume
                // before this screen finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back speaks the previous exercise's name and opens MainActivity15.
                    String voz = ejercicio0Name;
                    ttsManager.initQueue(voz);
                }

                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageRigth = findViewById(R.id.right);
        imageRigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping ahead does the same as the end of the countdown, but it calls finish
                // instead of finishAffinity and plays no whistle.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }

                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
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
        // The flag is cleared before the click is replayed, so a later onStart does not resume the
        // countdown a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            // The saved click runs the continue handler, which starts a new timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is interrupted here. A countdown the user paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly instead of waiting for a tick, because the activity
            // may stay hidden for a long time.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back button opens the close dialog instead of leaving, and the countdown pauses
        // while it is shown.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shows the confirm-exit dialog when it is constructed. Callers keep no reference to it,
     * because its buttons act on the outer activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed by touching outside it or by pressing back.
            // Either way the countdown stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonC = dialog.findViewById(R.id.buttonSalir);
            Button buttonK = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish, so onStop does not mark the countdown for a
                    // resume.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno5.class);
                    startActivity(intent);

                }
            });

            buttonK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only dismisses the dialog and leaves isPaused set. The user still has
                    // to press the continue button to resume the countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    private void setUpBottomBanner() {
        // Called only when the monthly subscription flag is false. The listener's callbacks are
        // empty.
        AdRequest adRequestTower = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestTower);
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
        // These callbacks forward the activity lifecycle to the banner view, which is found in
        // onCreate whether or not an ad was loaded.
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
