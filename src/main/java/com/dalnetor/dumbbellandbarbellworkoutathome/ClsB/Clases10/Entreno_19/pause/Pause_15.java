/*
 * Runs a 60-second rest countdown before the next exercise screen. It shows that exercise's title
 * and animated GIF from assets, a reversed progress bar and a seconds readout. A CountDownTimer
 * ticks every 100 ms and stops itself when it sees the shared isPaused or isCanceled flag set. The
 * continue button replaces it with a fresh timer started from timeRemaining, the last time
 * recorded by a tick. On finish, a timer optionally whistles and speaks the exercise name, opens
 * MainActivity15 and calls finishAffinity. The arrows jump to MainActivity14 or MainActivity15,
 * and onStop/onStart pause a running countdown and resume it through resumeOnStart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.Clase10ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Added as a test device to every banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Private preferences file holding the subscription flags read in onCreate; separate from the
     * default preferences kept in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    /**
     * Set once in onCreate. ejercicio0Name is spoken by the left arrow, and ejercicioName by the
     * right arrow and on timer completion; here both come from the same string resource.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used as the divisor that scales remaining milliseconds
     * into progress.
     */
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * Set by every interrupting action (info, share, close, pause, arrows, back, onStop), and only
     * the continue button clears it; a tick that sees it cancels its own timer.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left (arrows or the exit button in the close dialog), so
     * onStop does not arm resumeOnStart.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last tick that ran unpaused; seeds the timer built by the
     * continue button and stays 0 until a tick records a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so onStart resumes it once, while a
     * countdown the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    /**
     * Opens PREF_FILE in private mode (0) through the application context; the editor method below
     * reopens the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key never stored, so a user with no saved subscription flags gets the
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(final String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(final String key, final boolean value) {
        // commit() writes to disk synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @SuppressLint({"ClickableViewAccessibility", "ShowToast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The portrait lock keeps rotation from recreating the activity, which would run onCreate
        // again and start another countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m6_13);
        ejercicioName = getResources().getString(R.string.man_m6_13);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_13);
        // Asset name loaded into the GIF view below and also passed to the detail screen as the
        // gif extra.
        ejercicioGif = "man_m6_13.gif";
        ejercicioVideo = "eYD9KZj9yP8";

        TextView ejercicioTitulo = findViewById(R.id.titulo);
        ejercicioTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array for the GIF view; an IOException is caught and
        // setup goes on without setting the bytes.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex2) { }

        ImageView clasesb_autorizacion = (ImageView)findViewById(R.id.ejer15);
        clasesb_autorizacion.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with colorRojo while keeping its shape.
        clasesb_autorizacion.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        final LinearLayout lay = findViewById(R.id.info);
        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before the detail screen opens halts the countdown at the next tick, and
                // since onStop then sees isPaused already set, it leaves resumeOnStart false, so
                // the user must tap continue on return.
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the monthly, biyearly or yearly flags is true; an ad
        // is requested only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView nombreEjer = (TextView)findViewById(R.id.textPausa);
        nombreEjer.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is parsed from a fixed string to 60, giving millisInFuture 60 000 and a
        // progress divisor of 600.
        String video_reco = "60";
        duration = Integer.parseInt(video_reco);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Rotación de 180 grados para que se ejecute para atrás
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_15.this);
        // Multiplied in int arithmetic and then widened to long; 60 × 1000 gives 60 000.
        long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog also pauses, so the countdown halts until continue is
                // tapped.
                new DialogInfoClase9Entreno8(Pause_15.this);
            }
        });

        // Each tick checks isPaused and isCanceled and the timer stops itself when one is set, so a
        // pause takes effect at the next tick.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled){
                    cancel();
                } else {
                    // Integer division truncates, so the label already reads 59 once less than 60
                    // 000 ms remain.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time onto the bar: duration * 10 is 600, so 60 000 ms gives
                    // 100, 30 000 gives 50 and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only on running ticks, so after a pause it holds the value from the
                    // last tick before the flag was seen.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both the "pito" and "voz" settings default to true when never stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this,  MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task with the
                // same affinity, so back from MainActivity15 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, so after this the
                // countdown resumes only through the continue button.
                new DialogCerrarRutina(Pause_15.this);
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
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textSpeak);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, since its first tick would
                // otherwise see them and cancel it.
                isPaused = false;
                isCanceled = false;
                // If continue is tapped while the countdown is still running, the old timer has
                // not stopped itself; cancelling it keeps two timers from updating the same views
                // and both finishing.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining rather than the full duration, so a pause at 42 s
                // resumes near 42 s, and because progress still divides by duration * 10, the bar
                // resumes near 70 instead of refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // When it completes it does the same as the first timer, including the "pito"
                    // and "voz" checks.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this,  MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself on its next tick, within
                // about 100 ms.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textSpeak);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled is set too, which stops the timer and keeps onStop from arming
                // resumeOnStart while this activity finishes; finish() closes only this screen,
                // unlike the timer's finishAffinity.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_15.this,  MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView riht = findViewById(R.id.right);
        riht.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Like the left arrow, but it skips the rest of the countdown and goes to
                // MainActivity15, the screen the timer would open.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_15.this,  MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, which rebuilds the timer from
            // timeRemaining and, with voice on, speaks the continue prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resumption here; its timer is
        // cancelled directly instead of waiting for a tick to see the flag.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the close dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog inside its constructor, so creating an instance is the whole
     * call and no reference needs to be kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, tapping outside or pressing back dismisses it just like the close
            // and continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finish so onStop does not mark the countdown for
                    // resumption; the workout's class screen is then started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase10ActivityEntreno19.class));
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

    private AdView mBottomBanner;
    private void setUpBottomBanner() {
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
        // The banner is resumed, paused and destroyed in step with the activity, including when it
        // is hidden; the null checks cover a banner that was never found.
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
