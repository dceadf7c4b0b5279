/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title and an
 * animated GIF loaded from assets, counts down 40 seconds on a text label and a progress bar, and
 * when time runs out plays a whistle and speaks the exercise name, then opens M13. The shared
 * isPaused and isCanceled flags let the pause, info, close, share and arrow handlers stop the
 * running timer, which cancels itself on its next tick. The continuar handler builds a new timer
 * from timeRemaining. onStop and onStart use resumeOnStart to pause the countdown while the screen
 * is hidden and resume it afterwards. A subscription flag in a private preference file decides
 * whether the bottom ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p;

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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Length of the countdown in seconds, used both for the timer length and for scaling the
     * progress bar.
     */
    private int duration;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Every handler that interrupts the countdown sets this, but the timer only reads it in
     * onTick, so a pause takes effect at the next tick.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned (arrows or exit dialog), so a timer that is still running
     * cancels itself instead of reaching onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running; continuar starts its new timer from this value.
     * It stays 0 until the first unpaused tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes only what the
     * stop interrupted.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    /**
     * Name of the private preference file holding subscription flags, separate from the default
     * preferences that hold the sound options.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // Get the application's preference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get the application's editor object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get the value of a boolean item from the shared preferences 'True/False'
    public boolean getSubscribeItemValueFromPref(String pref_id) {
        SharedPreferences settings = getPreferenceObject();
        // A key that was never saved reads as false, so a missing subscription counts as not
        // subscribed.
        return settings.getBoolean(pref_id, false);
    }

    // Set the value of a boolean item to the shared preferences 'True/False'
    public void saveSubscribeItemValueToPref(String pref_id, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously on the calling thread, unlike apply.
        editor.putBoolean(pref_id, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses; the countdown cancels on its next tick and stays
                // paused until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno22 dialogInfo = new DialogInfoClases6Nivel2Entreno22(P13.this);
            }
        });

        // ejercicio0Name is spoken when stepping back to M12; ejercicioName is spoken when
        // stepping forward or when time runs out.
        ejercicio0Name = getResources().getString(R.string.z93);
        ejercicioName  = getResources().getString(R.string.z95);
        ejercicioDesc  = getResources().getString(R.string.Desc_z95);
        ejercicioGif   = "z94.gif";
        ejercicioVideo = "CtCXpxIJpZs";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view as bytes. If the asset cannot
        // be opened or read, the exception is swallowed and the screen continues without
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {  }

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer13);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        // Open exercise detail
        final String titulo = ejercicioName;
        // Final locals so the anonymous listener can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /* BANNER BOTTOM */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true, the banner is hidden and the
        // nested checks leave it hidden. When it is false, the ad loads whatever the other two
        // flags hold.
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

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // The default preferences hold "pito" and "voz". Both are read with default true, so
        // whistle and speech are on unless turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration   = Integer.parseInt("40" );

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180 degree rotation draws the bar mirrored, so it empties toward the opposite end as
        // progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms in total, ticking every 100 ms.
        long count = duration * 1000;
        countDownTimer = new CountDownTimer(count, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused) {
                    if (!isCanceled) {
                        // Integer division truncates: 39999 ms shows 39, and the label reads 0
                        // during the last second.
                        textView.setText("" + (millisUntilFinished / 1000));
                        // Dividing by duration * 10 maps the remaining time onto 0 to 100. With 40
                        // s the divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        // Saved only while running, so a resume starts from the last point the
                        // display showed.
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) { String text0 = ejercicioName; ttsManager.initQueue(text0);}
                progressBar.setProgress(0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so backing out of M13 does not return to earlier screens.
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button and the back press behave the same way: show the exit dialog
                // and pause. Dismissing the dialog does not resume the countdown; continuar does.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                P13.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase before restarting, if voice is enabled.
                if (sharedPref.getBoolean("voz", true)) { String text = getResources().getString(R.string.sn_weiter); ttsManager.initQueue(text); }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A fresh timer is built from timeRemaining. The old one is cancelled first
                // because, if continuar is pressed while it still runs, both timers would tick and
                // both would call onFinish, starting M13 twice.
                long count = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Copy of the first timer's onTick and onFinish; any change to the countdown must
                // be made in both copies.
                countDownTimer = new CountDownTimer(count, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused) {
                            if (!isCanceled) {
                                textView.setText("" + (millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) { String text0 = ejercicioName; ttsManager.initQueue(text0);}
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The flag stops the countdown on the next tick; timeRemaining keeps the point to
                // resume from.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) { String text = getResources().getString(R.string.sn_pause); ttsManager.initQueue(text); }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the timer cancels on its next tick instead
                // of reaching onFinish and starting M13 after this screen is gone. Here finish
                // closes only this activity, unlike finishAffinity in onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) { String text0 = ejercicio0Name; ttsManager.initQueue(text0); }
                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow, but it moves on to M13 and speaks this exercise's name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) { String text0 = ejercicioName; ttsManager.initQueue(text0); }
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarted on every start because onStop always stops the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continuar handler so the timer is rebuilt from timeRemaining
            // exactly as a user press would do it. This also speaks the resume phrase if voice is
            // on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused is left alone. resumeOnStart stays false in that
        // case, so returning to the screen keeps it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than on the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour; super is not called, so back alone never leaves the
        // screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /* SET UP BOTTOM AD BANNER */
    private void setUpBottomBanner() {
        // The builder registers DEVICE_ID as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    /* FIRE BOTTOM BANNER RESUME , PAUSE, DESTROY, etc */
    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner. The check skips the calls if the view was
        // never assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /* DIALOG CERRAR RUTINA */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(@NonNull final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or an outside touch dismisses the dialog, just as the
            // close buttons do.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Only dismisses; the countdown stays paused until continuar is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled keeps onStop from setting resumeOnStart, so the abandoned
                    // countdown is never resumed. The activity then finishes and opens
                    // Clase6Nivel2Entreno22.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno22.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Despite its name, this button also only dismisses the dialog and does not
                    // restart the countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();


        }
    }

}
