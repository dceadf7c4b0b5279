/*
 * Shows a 60-second rest screen before the next exercise: an animated exercise preview, a
 * countdown with a progress bar, and optional whistle and spoken cues that depend on the "pito"
 * and "voz" preferences. One shared set of flags (isPaused, isCanceled) and timeRemaining links
 * the countdown to the buttons and lifecycle callbacks. Any control that pauses only sets a flag,
 * and the running timer cancels itself on its next tick. The continue button and onStart then
 * rebuild a timer from the saved remainder. When time runs out, the screen opens MainActivity3.
 * The left and right buttons skip to MainActivity2 or MainActivity3, and the close dialog goes
 * back to Clase13ActivityEntreno15.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * ejercicio0Name is spoken before moving back with the left button; ejercicioName is spoken
     * before moving forward. Both are read from the same string resource in onCreate.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * isPaused stops the countdown and can be cleared by continue. isCanceled marks that the
     * screen is being left, and it also makes onStop skip scheduling a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left, as of the last tick that ran unpaused. The continue button
     * starts its replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart can restart it by clicking the
     * continue button.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in the PREF_FILE store. The sound and voice switches read elsewhere
     * come from the default preferences instead.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never stored, so a user with no saved purchase is treated
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribeItemId) {
        return getPreferenceObject().getBoolean(SubscribeItemId, false);
    }

    public void saveSubscribeItemValueToPref(String SubscribeItemId, boolean SubscribeItemValue) {
        getPreferenceEditObject().putBoolean(SubscribeItemId, SubscribeItemValue).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name=getResources().getString(R.string.man_m7_1);
        ejercicioName=getResources().getString(R.string.man_m7_1);
        ejercicioDesc=getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif="man_m7_1.gif";
        ejercicioVideo="yqgVG9zGJmY";

        TextView titulo=(TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read whole from assets into memory before the view animates it. If the asset
        // can't be read, the view stays blank and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer3=(ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image=(ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // These final copies let the anonymous click listener below pass the exercise details to
        // DetailActCls.
        final String titulo2=ejercicioName;
        final String desc2=ejercicioDesc;
        final String gif2=ejercicioGif;
        final String video2=ejercicioVideo;

        final LinearLayout ver=(LinearLayout)findViewById(R.id.info);
        ver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting the flag is enough to pause: the timer's next tick sees it and cancels
                // itself. The user resumes with the continue button.
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is stored. Otherwise the ad is loaded. The
        // inner checks run only when the monthly flag is already true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            // Set up the ad banner
            setUpBottomBanner();
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length is fixed at 60 seconds, which gives a timeInMilliseconds of 60000 below.
        String strSeconds = "60";
        duration = Integer.parseInt(strSeconds);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the fill drains from the opposite end as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final long timeInMilliseconds = (long) duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno8(Pause_3.this);
            }
        });

        // Counts down with a 100 ms interval. The same tick and finish logic is repeated in the
        // timer that the continue button builds.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to a 0–100 scale: millis / (60 * 10) = millis / 600.
                    // For example, 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on unpaused ticks, so a pause keeps the remainder from just
                    // before the flag was seen.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Paused or leaving: the timer stops itself here rather than being cancelled
                    // by the button that set the flag.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicioName;
                    ttsManager.initQueue(ejercicio0);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                    startActivity(i);
                    overridePendingTransition(0,0);

                // finishAffinity closes this screen and the activities beneath it in the task that
                // share its affinity, so Back from MainActivity3 won't return to this pause.
                finishAffinity();
            }
        }.start();


        ImageView button_cerrar = (ImageView) findViewById(R.id.buttonClose);
        button_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's close and continue buttons only dismiss it and leave isPaused set.
                // The countdown therefore stays stopped until the continue button on this screen
                // is pressed.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        // Resumes the countdown. It is also clicked programmatically from onStart after the
        // activity was stopped mid-count.
        final ImageView continuar=(ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any older timer first, so two timers never tick at once and overwrite
                // timeRemaining in turn.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remainder, not the full duration. For example, if paused
                // at 42300 ms, the new timer runs about 42 seconds. The progress formula still
                // divides by the original duration, so the bar continues from about 70 rather than
                // refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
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

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio0 = ejercicioName;
                            ttsManager.initQueue(ejercicio0);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(i);
                        overridePendingTransition(0,0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa=(ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Like the other pause controls, this doesn't touch the timer directly: the next
                // tick cancels it.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView left=(ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes any pending tick cancel the timer. The isCanceled flag
                // also stops onStop from scheduling a resume once this screen is leaving.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }

                Intent i = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // Only this activity is finished here, unlike the timer's finish path, which calls
                // finishAffinity.
                finish();
            }
        });

        ImageView right=(ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicioName;
                    ttsManager.initQueue(ejercicio0);
                }

                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the preview animation each time the screen becomes visible, because onStop
        // always stops it.
        gifImageView.startAnimation();


        if (resumeOnStart) {
            resumeOnStart = false;
            // Going through the continue button's listener reuses its logic: a timer rebuilt from
            // timeRemaining, restarted animation and the spoken resume cue when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for automatic resume. A countdown
        // the user had paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here, since no further tick may arrive to see the flag while the
            // activity is stopped.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();


    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave immediately: it pauses the countdown and asks for confirmation
        // through the close dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed. Callers keep no
     * reference to the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the user dismiss the dialog by tapping outside it or pressing
            // Back. As with the close and continue buttons, that leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so the timer stops on its next tick and
                    // onStop doesn't schedule a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno15.class));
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

    /**
     * Loads one banner ad. The request registers DEVICE_ID as a test device. The listener's
     * callbacks are empty, so no ad event changes the screen.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest =
                new AdRequest.Builder()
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
        // The banner is forwarded the activity's resume, pause and destroy so it can follow the
        // screen's lifecycle. The null checks cover the case where the view was never found.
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
