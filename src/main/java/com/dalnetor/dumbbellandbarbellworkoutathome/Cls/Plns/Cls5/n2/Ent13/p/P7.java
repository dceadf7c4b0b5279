/*
 * Runs a single timed exercise step. It shows the exercise name and its looping GIF from assets,
 * then counts 40 seconds down on a progress bar and a seconds label. When the count ends it plays
 * a whistle and speaks the name, each only if its setting allows, and opens M7. The shared flags
 * isPaused and isCanceled control the countdown: the info, share, pause, close and back actions
 * set isPaused, and the running timer cancels itself on its next tick. The continuar button builds
 * a new timer from timeRemaining. onStop and onStart use resumeOnStart to halt and later resume a
 * running countdown. A bottom ad banner is loaded unless the stored monthly subscription flag is
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.C5N2E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.DialogInfoClases5Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags. The sound and voice
     * switches are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Length of the countdown in seconds. It sets the first timer's length and scales every
     * progress value, so the bar runs 0 to 100 for any duration.
     */
    private int duration;
    /**
     * isPaused and isCanceled are checked on every tick. If either is set, the running timer
     * cancels itself, so clearing them is only half of resuming; continuar also starts a new
     * timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. It stays 0 until the first
     * such tick, and continuar uses it as the new timer's length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only what the app
     * itself interrupted.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //Aquí se guardan las preferencias del compra
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never stored reads as false, which means the user is treated as having no
     * subscription.
     */
    public boolean getSubscribeItemValueFromPref(String PREF_KEY) {
        return getPreferenceObject().getBoolean(PREF_KEY, false);
    }

    public void saveSubscribeItemValueToPref(String PREF_KEY, boolean bool) {
        // commit writes to disk synchronously, so the value is stored by the time this returns.
        getPreferenceEditObject().putBoolean(PREF_KEY, bool).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView InfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        InfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused is enough to halt the timer, because the
                // next tick, within about 100 ms, cancels it. Nothing restarts it except
                // continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno13(P7.this);
            }
        });

        // ejercicio0Name is only spoken when stepping back to M6. ejercicioName is spoken on
        // finish and when skipping forward.
        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        // Hides ejer11 to ejer15 in the shared layout. ejer8 to ejer10 are declared but not
        // touched here.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory for the GIF view. If the file can't be opened or
        // read, the exception is swallowed, no animation is shown, and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Color a ejer7
        final ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        // ic_ejercicios is drawn in the red theme colour. SRC_IN keeps only the icon's shape and
        // fills it with that colour.
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView animImage = (ImageView) findViewById(R.id.image);
        animImage.setImageResource(R.drawable.clases_05);

        // Open detail act
        final String titulo2, desc2, gif2, video2;

        // Copied into final locals so the anonymous click listener below can capture them.
        titulo2 = ejercicioName;
        desc2 = ejercicioDesc;
        gif2 = ejercicioGif;
        video2 = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P7.this, DetailActCls.class);

                // These extra keys are what DetailActCls receives for title, description, GIF
                // asset name and video id.
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc2);
                i.putExtra("gif", gif2);
                i.putExtra("video", video2);

                startActivity(i);
            }
        });

        // SUSCRIPCIÓN
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //check for monthly key
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner is hidden whenever the monthly flag is true, whatever the other two flags
            // hold. The nested checks only set the same GONE state again. The ad is only requested
            // in the else branch.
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

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches. Both count
        // as on when they were never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length is fixed here at 40 seconds rather than read from sharedPref.
        String sDuration = "40";

        duration = Integer.parseInt(sDuration);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 gives 40000 ms. The product is computed as an int and then widened to long.
        long millis = duration * 1000;
        // Ticks arrive every 100 ms. For example, with 25300 ms left the label shows 25 and the
        // progress is 25300 / (40 * 10) = 63.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick stops further callbacks. timeRemaining keeps
                    // the value from the last running tick.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // onFinish doesn't check the pause flags. It whistles and speaks if each setting
                // allows, then moves straight on.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so going back won't return to this workout screen.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens first. Pausing then stops the timer at its next tick while the
                // dialog is up.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE BUTTON
        final ImageView share = (ImageView) findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends plain text through the system chooser. The countdown stays paused when the
                // user returns.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming announces itself by voice, restarts the GIF and clears both flags
                // before the new timer exists, so the new timer's first tick isn't treated as
                // paused.
                if (sharedPref.getBoolean("voz", true)) {
                    String goOn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(goOn);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Any timer still alive is cancelled before it is replaced, so two timers never
                // update the label and bar at once.
                long millis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // The divisor uses the full duration, not this timer's shorter length,
                            // so the bar continues from where it stopped instead of jumping back
                            // to full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag. The running timer notices it on its next tick and
                // cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused stops the timer. It also stops onStop
                // from arranging a resume for this instance, which is about to finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioAnterior = ejercicio0Name;
                    ttsManager.initQueue(ejercicioAnterior);
                }
                // finish() closes only this screen, unlike the finishAffinity call used when the
                // countdown ends.
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward speaks ejercicioName, the same text the timer speaks when it
                // reaches its end, and then opens M7.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start. The countdown resumes only if onStop paused it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continuar rebuilds the timer from timeRemaining and also speaks the resume
            // prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused stays paused after returning. Only a running one
        // is marked for resume, and it is cancelled right away rather than on its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back only opens the close dialog and pauses the
        // countdown.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog inside its constructor. Callers discard the object, and the
     * dialog's own listeners reach the outer activity's fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing doesn't resume the countdown. The user has to press continuar.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from marking a resume before the activity finishes
                    // and C5N2E13 opens.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), C5N2E13.class);
                    startActivity(intent);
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
        // The test device id goes on the request before it is built and loaded.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // Both listener callbacks are empty, so load and close events cause no change here.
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
        // The banner's pause, resume and destroy follow the activity lifecycle even when the
        // banner is hidden and no ad was requested.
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
