/*
 * Runs one timed exercise screen. It shows a title and an asset GIF, then counts down 40 seconds
 * in 100 ms ticks, updating a number and a progress bar. When the count ends, it plays a whistle
 * and speaks the exercise name if the default preferences allow, then opens M9 and clears the
 * activities below it. Pausing is cooperative: buttons and lifecycle methods only set isPaused or
 * isCanceled, and the running timer's next tick cancels itself, leaving the last value in
 * timeRemaining. Continuar starts a fresh timer from that value, and onStop/onStart reuse that
 * path through resumeOnStart. Subscription flags in a private preference file decide whether a
 * banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("deprecation")
public class P9 extends AppCompatActivity {

    /**
     * Private preference file holding the subscription booleans; the sound settings live in the
     * default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on the banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Set once in onCreate: ejercicio0Name is spoken only when moving back to M8, while the others
     * feed the title, the GIF, the detail screen and the speech on finishing.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicio0Name;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it also sets the divisor that turns milliseconds left into a
     * 0–100 progress value.
     */
    private int duration;
    private TextView textView;
    /**
     * Read by every tick of the current timer: once true, the next tick cancels the timer and
     * skips the update, so a pause takes effect within 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog; like isPaused it stops the timer on
     * its next tick, and it keeps onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continuar starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so onStart resumes it once and
     * then clears it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Opens the file in mode 0 (MODE_PRIVATE) on the application context each time it is called.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for any key never saved, so the banner shows until a subscription flag has
     * been stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemKey) {
        return getPreferenceObject().getBoolean(subscribeItemKey, false);
    }

    /**
     * commit() writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemKey, boolean subscribeItemValue) {
        getPreferenceEditObject().putBoolean(subscribeItemKey, subscribeItemValue).commit();
    }

    @SuppressLint({"SourceLockedOrientationActivity", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z85);
        ejercicioName = getResources().getString(R.string.z87);
        ejercicioDesc = getResources().getString(R.string.Desc_z87);
        ejercicioGif = "z87.gif";
        ejercicioVideo = "C3TrNDt-qIY";
        TextView Ejercicio = (TextView) findViewById(R.id.titulo);
        Ejercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // Reads the whole GIF asset into memory for the view; if the asset can't be opened,
            // the exception is ignored and the view stays without animation while the timer still
            // runs.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercises icon with the red color resource using SRC_IN, so only its shape
        // takes the color.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_18);

        // Final copies captured by the Info click listener.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        // Opening details stops the GIF and sets isPaused, so the countdown cancels on its next
        // tick. Because onStop then finds the timer already paused, it does not set resumeOnStart,
        // and the user must press continuar on return.
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any of the three subscription flags is true; an ad is requested
        // only when all three are false.
        boolean monthlyPayment = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthlyPayment) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean threeMonthlyPayment = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (threeMonthlyPayment) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean yearlyPayment = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearlyPayment) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Default preferences hold the sound settings: key pito gates the whistle and key voz
        // gates speech, and both count as on unless stored as false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 40 seconds for this exercise.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, which mirrors the bar so it empties toward the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before the timer starts, because the finish and button handlers queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Cast to long before multiplying; for 40 seconds this gives 40000 ms.
        final long timeInMilliseconds = 1000 * (long) duration;


        ImageView Info2 = findViewById(R.id.buttonInfoClases);
        // Shows the info dialog and pauses the countdown the same way as the Info row.
        Info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases18NoEquip(P9.this);
            }
        });


        // First timer, started at once with 40000 ms and a 100 ms tick interval.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

            public void onTick(long timeRemaining) {

                // A paused or canceled flag stops this timer from inside its own tick; that tick
                // neither updates the display nor saves the time.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows 39.
                    textView.setText(String.valueOf(timeRemaining / 1000));
                    // Divides by duration×10, which is 400 for 40 seconds: 40000 ms gives 100,
                    // 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (timeRemaining / (duration * 10));
                    progressBar.setProgress(progress);
                    // Qualified because the parameter shadows the field.
                    P9.this.timeRemaining = timeRemaining;
                }

            }

            @SuppressLint("SourceLockedOrientationActivity")
            public void onFinish() {

                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String EjercicioName = ejercicioName;
                    ttsManager.initQueue(EjercicioName);
                }

                // Empties the bar, since the last tick may have left a small nonzero value.
                progressBar.setProgress(0);

                Intent intent0 = new Intent(P9.this, M9.class);
                startActivity(intent0);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so going back from M9 does not return to this step.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The constructor builds and shows the dialog; the object itself is not kept.
                new P9.DialogCerrarRutina(P9.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing also pauses the countdown; the user resumes it with continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase when speech is on, then clears both flags so the new
                // timer's ticks can run.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //RESTART TIMER
                long timeToResume = timeRemaining;

                // The previous timer is cancelled first, and a fresh one starts from the saved
                // time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behavior as the first timer, but its length is the saved
                // time: paused after a tick reporting 23400 ms, it restarts at 23400 ms and the
                // bar resumes at 58.
                countDownTimer = new CountDownTimer(timeToResume, 100) {

                    public void onTick(long timeRemaining) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(timeRemaining / 1000));
                            int progress = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            P9.this.timeRemaining = timeRemaining;
                        }

                    }

                    @SuppressLint("SourceLockedOrientationActivity")
                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String EjercicioName = ejercicioName;
                            ttsManager.initQueue(EjercicioName);
                        }

                        progressBar.setProgress(0);

                        Intent intent0 = new Intent(P9.this, M9.class);
                        startActivity(intent0);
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

                // Pausing stops only the GIF and the flag; the timer cancels itself on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so a running timer cancels on its next tick while this
                // activity finishes.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // Announces the previous exercise's name before opening M8.
                    String EjercicioName = ejercicio0Name;
                    ttsManager.initQueue(EjercicioName);
                }

                Intent intent0 = new Intent(P9.this, M8.class);
                startActivity(intent0);
                overridePendingTransition(0, 0);
                // A plain finish, unlike the completion path, so activities beneath this one stay
                // in the task.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String EjercicioName = ejercicioName;
                    ttsManager.initQueue(EjercicioName);
                }

                // Opens the same next screen as completion, but without the whistle or the task
                // clearing.
                Intent intent0 = new Intent(P9.this, M9.class);
                startActivity(intent0);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF when the screen becomes visible again. A countdown paused by onStop
        // resumes; one the user paused stays paused until continuar.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs continuar's listener, which also speaks the resume phrase when speech is on and
            // restarts the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is interrupted and marked for resume; one already paused
        // or canceled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Canceled at once rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never finishes the activity here; without a call to super, it only opens the exit
        // dialog and pauses.
        new P9.DialogCerrarRutina(P9.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Its constructor builds and shows the exit dialog. Closing or continuing only dismisses it
     * and leaves the countdown paused, so continuar is still needed, while Salir leaves the
     * routine.
     */
    private class DialogCerrarRutina {
        // Constructeur
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like the close and continue
            // buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                public void onClick(View view) {

                    // Stops any running timer on its next tick, then replaces this screen with
                    // Cl18Act.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl18Act.class));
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

        // The test device registration is added to each request built here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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

    @Override
    public void onResume() {
        super.onResume();

        // Guarded against a null view; the ad view receives resume, pause and destroy even when a
        // subscription has hidden it.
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
