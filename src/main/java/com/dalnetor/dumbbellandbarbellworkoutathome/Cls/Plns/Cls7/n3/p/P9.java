/*
 * Shows one timed exercise: it loads an animated GIF from assets, runs a 50-second countdown that
 * drives a progress bar and a seconds label, and when the countdown ends it plays a whistle,
 * speaks the exercise name and opens M9. The flags isPaused and isCanceled are shared by the
 * buttons, the lifecycle methods and every timer. A running timer checks them on each tick and
 * cancels itself once either is set. Continuar replaces the timer with a new one that starts from
 * timeRemaining. onStop and onStart use resumeOnStart to pause and then resume a countdown that
 * was running when the screen left view. A bottom banner ad loads only when no subscription flag
 * is stored.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    // CONSTANTS
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * ejercicioName is shown as the title, spoken when the timer ends and sent to the detail
     * screen. ejercicio0Name is spoken only by the Left button.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Full countdown length in seconds, set once in onCreate. It is also the divisor base for the
     * progress value in every timer.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by any action that halts the countdown. Running timers read it on their next tick, so
     * they stop at most one 100 ms tick later.
     */
    private boolean isPaused = false;
    /**
     * Set by Left, Right and the dialog's exit button. Unlike isPaused, Continuar clears it and
     * onStop reads it, so a screen left this way is not resumed.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Continuar starts its new timer from
     * this value.
     */
    private long timeRemaining =0L;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a countdown that was running. onStart then resumes that
     * countdown and clears the flag.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Missing keys read as false, so a key that was never stored counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns a success flag, which is discarded here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoall = findViewById(R.id.buttonInfoClases);
        buttonInfoall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every handler that leaves the exercise view stops the GIF and sets isPaused, so
                // the countdown stops on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel3(P9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z93);
        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        ejercicioGif = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView imagen = findViewById(R.id.ejer9);
        imagen.setImageResource(R.drawable.ic_ejercicios);
        imagen.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);
        // These final copies let the anonymous listener below capture the values when it is
        // created.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailEj = new Intent(P9.this, DetailActCls.class);
                detailEj.putExtra("titulo", title);
                detailEj.putExtra("desc", desc);
                detailEj.putExtra("gif", gif);
                detailEj.putExtra("video", video);
                startActivity(detailEj);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The nested checks hide the banner if any one of the monthly, biyearly or yearly flags is
        // true. Only when all three are false is an ad requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, both read with
        // a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String seconds = "50";
        // Parses the constant "50", so duration is 50 and the first timer below runs for 50000 ms.
        duration = Integer.parseInt(seconds);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it draw from the opposite end, so it visibly
        // drains as progress falls.
        progressBar.setRotation(180.0f);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Starts at once from onCreate and ticks every 100 ms. The label shows whole seconds by
        // integer division, so 49999 ms shows 49.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // The divisor is duration*10 = 500. For example, 50000 ms gives 100 and 25000
                    // ms gives 50, so the value falls linearly to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stop the countdown timer when paused or canceled.
                    cancel();
                }
            }
            // Shared end-of-countdown path: optional whistle and speech, then M9 opens with no
            // animation. finishAffinity closes this activity and those below it in the task,
            // unlike finish used by Left and Right.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P9.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intentM9 = new Intent(P9.this, M9.class);
                startActivity(intentM9);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog also shows it. Its buttons only dismiss or exit, so
                // resuming after a dismissal needs the Continuar view.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String ShareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, ShareSub);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Resumes after any pause. It is also clicked from code by onStart, so the "continue"
        // announcement plays after an automatic resume too.
        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared too, so a timer stopped by the exit dialog path can be
                // restarted here.
                isCanceled = false;
                long millisInFuture = timeRemaining;
                long interval = 100;

                // Cancelling the old timer first keeps two timers from updating timeRemaining
                // together and both opening M9 when they finish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its tick and finish logic is identical to the timer in onCreate, and it uses the
                // same divisor based on the full duration. Resuming with 25000 ms left therefore
                // continues from progress 50 instead of restarting at 100.
                countDownTimer = new CountDownTimer(millisInFuture, interval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stop the countdown timer when paused or canceled.

                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P9.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intentM9 = new Intent(P9.this, M9.class);
                        startActivity(intentM9);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView Pausa = findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag and the GIF are changed. The timer itself cancels on its next
                // tick, keeping the last timeRemaining for Continuar.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView Left = findViewById(R.id.left);
        Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags makes the running timer cancel on its next tick, so it does
                // not reach its finish path after this activity closes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The local copy shadows the field of the same name but holds the same value.
                    String ejercicio0Name = P9.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intentM8 = new Intent(P9.this, M8.class);
                startActivity(intentM8);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView Right = findViewById(R.id.right);
        Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // This speaks the same name that the timer's finish path speaks before opening M9.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P9.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intentM9 = new Intent(P9.this, M9.class);
                startActivity(intentM9);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate. resumeOnStart is false then, so only the animation
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the Continuar handler, so a new timer starts from timeRemaining and
            // the flags are cleared.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resumption. A user pause or a
        // cancel stays in place when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for the next tick, so no tick or finish
            // can fire while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses instead of calling super, so the activity is not
        // closed here.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onCreate only when no subscription flag is set. The listener is attached after
     * loadAd is called.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    // -----------------------------------Life Cycle Methods----------------------------------------


    @Override
    public void onResume() {
        super.onResume();
        // The banner is skipped when null. It is still paused and resumed when it was hidden for
        // subscribers.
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
     * A confirmation dialog whose whole setup runs in the constructor. It needs an activity
     * Context, and its callers pause the exercise themselves.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside also dismisses it, which,
            // like the close and continue buttons, leaves the exercise paused.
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

            // SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag stops the paused timer from being resumed by onStart or from
                    // reaching its finish path. This activity then closes and C7ActN3 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C7ActN3.class));
                }
            });

            // CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Shown immediately, and no reference is kept, so nothing outside can dismiss it.
            dialog.show();


        }
    }

}
