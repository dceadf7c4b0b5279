/*
 * Runs one timed exercise screen: it shows a title and an animated GIF loaded from assets, then
 * counts down 50 seconds on a text view and a progress bar before moving on to M15. A pause is
 * modelled by the shared flags isPaused and isCanceled, which each tick checks; a paused timer
 * cancels itself, and continue builds a new timer from the saved timeRemaining. onStop and onStart
 * use resumeOnStart so a countdown stopped only by leaving the screen restarts on return. Side
 * buttons jump to M14 or M15, and the close dialog can leave for C7ActN3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.DialogInfoClases7Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the bottom banner's ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    public static final String PREF_FILE = "MyPrfDB";
    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also the scale of the progress bar: each tick divides by
     * duration * 10.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue starts its new timer from
     * this value, so it must be written on every tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it halted a running countdown, so that onStart restarts it exactly
     * once.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; subscription flags are read from this named file, not
        // from the default preferences used for the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously, so the value is on disk when the call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Dialog Info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the run: the next tick sees isPaused and cancels
                // the timer, and only the continue button starts it again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel3(P15.this);

            }
        });

        ejercicio0Name =getResources().getString(R.string.z75);
        ejercicioName =getResources().getString(R.string.z49);
        ejercicioDesc =getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49."+"gif";
        // Sent unchanged as the "video" extra when the details screen is opened.
        ejercicioVideo = ("P7nsub4t6AE");

        TextView t = findViewById(R.id.titulo);
        t.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened the exception is ignored and the GIF view stays empty; the
        // countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Indicador Ejercicio actual
        ImageView imageViewIndicador = findViewById(R.id.ejer15);
        imageViewIndicador.setImageResource(R.drawable.ic_ejercicios);
        imageViewIndicador.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMagen Clase
        ImageView imageViewClase = findViewById(R.id.image);
        imageViewClase.setImageResource(R.drawable.clases_07);

        //Info Ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video= ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // isPaused is set before the details screen starts, so the onStop that follows
                // sees a paused run and does not set resumeOnStart; the user must press continue
                // on return.
                isPaused = true;

                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }

        });


        // banners-------------------------------------------------------------------------------------

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly key is true, and the nested checks only hide
        // it again; in every other case setUpBottomBanner loads an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // Countdown------------------------------------------------------------------------------
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);
        // Sound settings ("pito" for the whistle, "voz" for speech) come from the default
        // preferences and both default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);

        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // With duration 50 this is 50 * 1000 = 50000 ms, computed in int and then widened to long.
        long millisInFuture = (duration) * 1000; // 50 seconds here
        long countDownInterval = 100; // 100 ms interval

        // Countdown preparacion
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // The flags are read on every tick, so a pause takes effect within one 100 ms
                // interval by cancelling this timer; timeRemaining keeps the last unpaused value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: at 49999 ms the display shows 49, and it reaches
                    // 0 during the last second.
                    String text = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(text);
                    // Scales the remaining time to 0 to 100: with duration 50 the divisor is 500,
                    // so 50000 ms gives 100 and 25000 ms gives 50.
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            // On completion the whistle and the spoken exercise name depend on their preferences,
            // then the bar is cleared and M15 opens without animation.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // M15 does not return here.
                finishAffinity();
            }
        }.start();

        // Main Buttons

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog; no reference is kept. The run is
                // paused so the timer stops while the dialog is open.
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown; it stays paused after the chooser closes until
                // continue is pressed.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Taken from the last unpaused tick; at the start of a fresh screen it is 0, so a
                // new timer would finish at once and open M15.
                long currentTimeRemaining = timeRemaining;
                // Start the countdown timer from the current time remaining
                if (countDownTimer != null) {
                    // Cancels any old timer so two timers never tick together and write the shared
                    // fields.
                    countDownTimer.cancel();
                }
                // Rebuilds the same countdown from the saved remainder, keeping the original
                // duration-based scale, so the bar continues from where it stopped instead of
                // refilling.
                countDownTimer = new CountDownTimer(currentTimeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            String text = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(text);
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();

                        }
                    }

                    // Same ending as the first timer: sounds by preference, bar to 0, M15 opened
                    // and the task's activities below closed.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer notices it on its next tick and
                // cancels itself, keeping timeRemaining.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
                buttonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPaused = true;
                        // isCanceled is set as well as isPaused, so any tick before finish cancels
                        // the timer and onStop does not arrange a resume.
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            // The name spoken is the one from z75, announcing the exercise of the
                            // screen being opened.
                            String speech = ejercicio0Name;
                            ttsManager.initQueue(speech);
                        }
                        Intent intent = new Intent(P15.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // finish() closes only this screen, unlike the timer's finishAffinity.
                        finish();
                    }
                });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The current exercise name is announced as M15 opens, as when the countdown
                    // ends.
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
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
        // This restarts the animation and resumes a countdown paused by onStop. If the user set
        // isPaused, the countdown stays stopped until continue is pressed.
        gifImageView.startAnimation();
        // resumeOnStart is cleared before the click so this resume happens once; performClick runs
        // the continue listener, which also speaks its prompt if "voz" is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and marked for resume; one the user had paused or
        // cancelled is left as is, so it is not restarted by onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick, so the timer does not run
            // its onFinish and open M15 while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back does not close the screen; it shows the close
        // dialog and pauses the run instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /* ************************************************************************** */
    //Ads
    /* ***************************************************************************** */
    private void setUpBottomBanner() {
        // DEVICE_ID is sent as a test device on each request built here.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener only forwards to the base AdListener and changes nothing.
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
        super.onResume();
        // The null check covers the case where the view was not found in the layout.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's ad resources when the activity is destroyed.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

        /* ************************************************************************** */
    //Alerts
    /* ***************************************************************************** */
    // Alert Cerrar Rutina

    private class DialogCerrarRutina {
        /**
         * Building the object shows a dialog that can be closed by touching outside it or pressing
         * back; its close and continue buttons just dismiss it, leaving the countdown paused until
         * the screen's continue button is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing so any tick still due cancels the timer
                    // instead of updating views.
                    isCanceled = true;
                    finish();
                    // The dialog is not dismissed here; it belongs to this activity, which is
                    // finishing.
                    startActivity(new Intent(getApplicationContext(), C7ActN3.class));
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

}
