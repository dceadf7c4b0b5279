/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF from
 * assets, counts 40 seconds down on a text view and a rotated progress bar, and then opens the M15
 * screen. Pause, info, share, close and back all set isPaused; the timer's next tick then cancels
 * itself, while timeRemaining keeps the last value seen. The continue button builds a new timer
 * from that value, and onStop/onStart reuse the same path through resumeOnStart. The "voz" and
 * "pito" flags in the default preferences control the spoken prompts and the whistle, and a bottom
 * banner ad shows unless the monthly subscription flag is set.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that stops the countdown. A running timer checks it on each tick and
     * cancels itself, so stopping takes effect within about 100 ms without calling cancel
     * directly.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (left, right, exit from the close dialog) so that a timer still
     * ticking never updates views again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; the continue button uses it as the
     * length of the next timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;


    /**
     * Subscription flags live in their own private file (mode 0), separate from the default
     * preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key that was never saved, so a missing flag counts as no subscription.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so a read right after this call sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo =  findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is shown as a side effect of construction; the instance is not kept.
                // Closing it does not resume the countdown, so the user must press continue.
                new DialogInfoClases5Nivel2Entreno6(P15.this);
            }
        });

        // Name of the exercise that the left button goes back to; it is spoken when the user moves
        // there.
        ejercicio0Name = getResources().getString(R.string.z32);

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // The GIF file name is built from the same key as the title string, and the file is read
        // from the app's assets below.
        ejercicioGif = "z102"+ ".gif";
        ejercicioVideo = "qWGC6RQJqGk";
        TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // On an IOException the GIF view stays empty and the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e1) {

        }

        ImageView ejer15 =  findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise icon red with SRC_IN, which keeps the drawable's shape and replaces
        // its colour.
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext (),R.color.colorRojo),PorterDuff.Mode.SRC_IN);

        ImageView image =  findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        LinearLayout info =  findViewById(R.id.info);
        // Final copies so the anonymous click listener can capture the values and pass them to the
        // detail screen as extras.
        final String titu= ejercicioName;
        final String des=ejercicioDesc;
        final String g= ejercicioGif;
        final String v= ejercicioVideo;

        info.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View arg0) {
                // Opening the detail screen pauses the countdown; it resumes only through the
                // continue button or the onStop/onStart path.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent in = new Intent(P15.this, DetailActCls.class);
                in.putExtra("titulo", titu);
                in.putExtra("desc", des);
                in.putExtra("gif", g);
                in.putExtra("video", v);
                startActivity(in);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides visibility: with it set the banner is hidden, and
        // otherwise an ad is requested. The nested checks run only when monthly is already set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //MONTHLY SUB IS ACTIVE
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            //MONTHLY NOT ACTIVE - SHOW ADS
            setUpBottomBanner();
        }

        TextView textPausa =  findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Step length in seconds. The timer length and the progress scale below both depend on it.
        duration = Integer.parseInt("40");

        progressBar =  findViewById(R.id.progressBar);
        // The rotation makes the bar, which fills from 100 down to 0, appear to drain in the
        // opposite direction.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Counts duration*1000 ms with a 100 ms tick. With duration 40, that is 40000 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, truncated: at 39950 ms the text reads 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the time to a 0–100 value: 40000/400 = 100 at
                    // the start, and 20000/400 = 50 at halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here, rather than in the pause handlers, means the timer stops
                    // itself on its next tick after any flag is set.
                    cancel();
                }
            }


            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String preparate =ejercicioName;
                    // Speaks the exercise name as the next screen opens.
                    ttsManager.initQueue(preparate);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from M15 does not return to earlier steps. The left and right buttons only
                // call finish.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the exit dialog pauses the countdown; the dialog's own buttons never
                // restart it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares the app's store listing address as plain text through the system chooser.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody+"");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar =  findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Each resume cancels the earlier timer and builds a fresh one from timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for whatever timeRemaining held at the last active tick; for
                // example, a pause at 12300 ms resumes with a 12300 ms timer. The progress formula
                // still divides by the full duration, so the bar carries on from where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same finish path as the first timer: whistle, spoken name, then M15 with
                    // other activities in the task closed.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String preparate = ejercicioName;
                            ttsManager.initQueue(preparate);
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

        ImageView pausa =  findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer notices it on its next tick and cancels
                // itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags stops the running timer on its next tick before this activity
                // finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                // Moves back to the previous step (M14) without an animation and closes this one.
                Intent intent = new Intent(P15.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                // Skips the rest of the countdown and opens M15 directly, the same screen the
                // timer opens when it finishes.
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
        // Restarts the GIF each time the activity becomes visible, which undoes the stop in
        // onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button so that the same code builds the timer from
            // timeRemaining. This also speaks the continue prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; a screen the user had
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so no tick runs while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it pauses the countdown and asks through the exit dialog.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // addTestDevice marks requests from the device with the given id as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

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
        // The banner field is null-checked because these lifecycle methods can run when the banner
        // setup has not happened.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation dialog. The constructor builds and shows it, and it changes the activity's
     * state only through the exit button.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes the dialog, like the close
            // and continue buttons; the countdown stays paused in all three cases.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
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
                @Override
                public void onClick(View v) {
                    // isCanceled makes sure a timer that is still ticking stops before the
                    // activity closes and the workout screen C5N2E6 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E6.class));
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
}
