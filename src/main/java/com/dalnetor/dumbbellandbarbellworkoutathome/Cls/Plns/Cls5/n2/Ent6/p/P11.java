/*
 * Runs one timed exercise step: it shows the exercise's GIF and title and counts down 40 seconds,
 * then moves on to M11 when time runs out. Pause, resume, the lifecycle callbacks and the close
 * dialog all share the isPaused and isCanceled flags, which each timer's onTick reads in order to
 * cancel itself. timeRemaining keeps the last ticked value so that the continuar button can build
 * a new timer from it. Spoken cues and the whistle follow the "voz" and "pito" default
 * preferences. A banner ad loads unless a subscription flag is set in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.C5N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.DialogInfoClases5Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Any handler that pauses sets this to true. The running timer then cancels itself on its next
     * tick, so pausing never calls cancel() directly.
     */
    private boolean isPaused = false;
    /**
     * This is set when the step is being left, through the left or right arrows or Salir. Like
     * isPaused, it makes onTick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left as of the last tick that ran while the timer was active, and is
     * the start value when continuar resumes. It stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this only when it interrupts a running countdown, so that onStart resumes only
     * in that case and not after a manual pause.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE. This file is separate from the default preferences that hold
     * "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that was never saved reads as false, so without stored subscription flags the banner
     * is shown.
     */
    public boolean getSubscribeItemValueFromPref(String flag) {
        return getPreferenceObject().getBoolean(flag, false);
    }

    /**
     * commit() writes synchronously and returns whether it succeeded, but that result is dropped
     * here.
     */
    public void saveSubscribeItemValueToPref(String flag, boolean value) {
        getPreferenceEditObject().putBoolean(flag, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the info dialog freezes both the GIF and the countdown. The countdown
                // only restarts when continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(P11.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes. If the asset
            // cannot be opened, the view stays without an animation and the screen still works.
            byte[] gifFile = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifFile);
            gifImageView.startAnimation();


        } catch (IOException e) {
        }

        ImageView ejer = findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colours with colorRojo.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);



        LinearLayout info = findViewById(R.id.info);
        final String finaltitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        info.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P11.this,DetailActCls.class);
                intent.putExtra("titulo", finaltitulo);
                intent.putExtra("desc",finalDesc);
                intent.putExtra("gif",finalGif);
                intent.putExtra("video",finalVideo);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Check if the user is already subscribed, then don't display the ads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // The default preferences hold the "voz" and "pito" switches, and both default to true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This is int arithmetic before widening: 40 * 1000 = 40000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        long interval = 100;


        countDownTimer = new CountDownTimer(millisInFuture , interval) {
            @Override
            public void onTick(final long millisUntilFinished) {
                // Instead of stopping the timer from outside, every handler only sets a flag, and
                // the timer cancels itself here on the next tick. The last timeRemaining written
                // before that is where a resume starts.
                if (!isPaused && !isCanceled ) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The progress runs from 100 down to 0. For example, 40000 / (40 * 10) = 100
                    // at the start, and 20000 / 400 = 50 halfway. The text shows whole seconds
                    // rounded down, so 39950 shows as 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel();

                }
            }

            @Override
            public void onFinish() {

                // The next exercise's name is not spoken here. ejercicioName is queued as the
                // utterance.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)) {
                    String utteranceId = ejercicioName;
                    ttsManager.initQueue(utteranceId);
                }


                progressBar.setProgress(0);
                Intent i = new Intent(P11.this,M11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity() closes every activity in this task below this one as well, so
                // back from M11 does not return to earlier screens.
                finishAffinity();
            }
        }.start();


        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor shows the dialog itself, so the reference is not used again. The
                // countdown stays paused when the dialog is dismissed, until continuar is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming speaks the sn_weiter cue before the timer restarts.
                if (sharedPref.getBoolean("voz",true)) {
                    String utteranceId = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(utteranceId);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts. Otherwise its first tick
                // would see a stale flag and cancel it straight away.
                isPaused = false;
                isCanceled = false;

                // A fresh timer is built from the saved remaining time. Android's CountDownTimer
                // cannot restart from a chosen point, and the old one is cancelled first so that
                // two timers never write to the same views.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(final long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so the bar continues from
                            // where it stopped. For example, 12000 ms left gives 30.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String utteranceId = ejercicioName;
                            ttsManager.initQueue(utteranceId);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P11.this,M11.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String utteranceId = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(utteranceId);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that the timer, which keeps running, cancels itself on its
                // next tick and does not later fire onFinish and start M11 again.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String utteranceId = ejercicio0Name;
                    ttsManager.initQueue(utteranceId);
                }

                Intent i = new Intent(P11.this,M10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Plain finish() closes only this screen, unlike the natural end of the countdown,
                // which uses finishAffinity().
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This skips the step. It behaves like the countdown ending, but without the
                // whistle, and it finishes only this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String utteranceId = ejercicioName;
                    ttsManager.initQueue(utteranceId);
                }

                Intent i = new Intent(P11.this,M11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });




    }




    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so a later onStart does not resume a second time.
        // performClick runs the continuar handler, including its sn_weiter cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This pauses only a countdown that is actually running. A step already paused by the user
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stops the GIF while hidden. A running countdown was paused above.
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the same confirmation that the close button
        // shows, and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused = true;   }


    private class DialogCerrarRutina {

        /**
         * Builds and shows the confirmation on construction. No reference to it has to be kept.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside closes it. As with Cerrar
            // and Continuar, isPaused is left true, so the countdown needs continuar to restart.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                    // isCanceled stops any running timer from reaching onFinish after this screen
                    // closes, and C5N2E6 is started in its place.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),C5N2E6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    private void setUpBottomBanner() {

        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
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
        // The null check covers the case where the banner was not found in the layout. The ad
        // view's resume, pause and destroy follow the activity's own lifecycle.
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
