/*
 * Runs one exercise screen of a timed routine and wires every control on it around a shared set of
 * flags. onCreate loads the exercise text and gif, hides or loads the bottom banner from stored
 * subscription flags, starts the first countdown and attaches the controls. Each pause-like action
 * sets isPaused, and back and skip also set isCanceled. Continue is the only path that clears
 * them, starting a fresh timer from timeRemaining. onStop and onStart use resumeOnStart so that
 * returning resumes only a countdown the user had not paused, and only the exit dialog may show
 * the interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

/**
 * One timed step of the routine. It counts down 40 seconds for exercise z52, moves forward to M10
 * when the count ends or on skip, and moves back to M9 on back. The countdown is stopped through
 * the isPaused/isCanceled flags, and through its timer reference when continue replaces it or
 * onStop pauses it.
 */
public class P10 extends AppCompatActivity {
    /**
     * Passed to addTestDevice for both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // Shared Preferences
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Loaded only when the monthly subscription flag is false; otherwise hidden. The lifecycle
     * methods null-check it before resume, pause and destroy.
     */
    private AdView mBottomBanner;
    /**
     * Created and requested in onCreate, requested again after each close, and shown only from the
     * exit dialog.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Default shared preferences holding the voice ("voz") and whistle ("pito") switches, both of
     * which count as on when absent. This store is separate from the PREF_FILE store that holds
     * the subscription flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It is also the base of the progress divisor (duration * 10), so
     * it must not be zero.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read by each timer tick and by onStop. Once it is true, the running timer cancels itself on
     * its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set by back, skip and the exit dialog, so that the onStop which follows does not arrange a
     * resume for a screen that is being left.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, and the value continue restarts from.
     * It stays 0 if no tick has run, in which case continue would start a timer of zero length.
     */
    private long timeRemaining = 0;
    /**
     * Replaced on each continue; onStop cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /** ELEMENTOS DEL EJERCICIO */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    /** MÉTODOS OBTENER Y GUARDAR PREFERENCE*/
    private SharedPreferences getPreferenceObject() {
        // Mode 0 has the same value as the Context.MODE_PRIVATE used by the editor below, so reads
        // and writes go to the one PREF_FILE store.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String type) {
        SharedPreferences pref = getPreferenceObject();
        // Returns false for any key never written, so a fresh install counts as not subscribed.
        return pref.getBoolean(type, false);
    }
    public void saveSubscribeItemValueToPref(String type, boolean status) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(type, status);
        // commit writes synchronously on the calling thread and returns only after the store has
        // been updated.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Establezca la orientación de la pantalla para portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /** Ejercicios */
        this.ejercicio0Name = getResources().getString(R.string.z56);
        // ejercicio0Name is spoken on back; ejercicioName is spoken on skip and when the countdown
        // finishes.
        this.ejercicioName = getResources().getString(R.string.z52);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z52);
        // Read from assets below and also sent to the detail screen, so a file with exactly this
        // name must exist under assets.
        this.ejercicioGif = "z52.gif";
        this.ejercicioVideo = "E0H8ps7zvb8";

        /** TITULO01 - EJERCICIO */
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // A missing or unreadable asset is caught here, leaving the screen without an
            // animation while the rest of setup continues.
            byte [] buffer = org.apache.commons.io.IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        /** BOTON EJERCICIOS */
        ImageView btn02 = (ImageView) findViewById(R.id.ejer10);
        btn02.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with red.
        btn02.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        /** IMAGEN BTN DESCRIPCION CLASES */
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_01);

        /** BTN INFO */
        final String titu = ejercicioName;
        // These final copies let the anonymous listener capture the values; the detail screen
        // receives them under the keys titulo, desc, gif and video.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Because the flag is set before leaving, onStop finds isPaused already true and
                // sets no resumeOnStart, so on return the user must press continue.
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        /** APIS ADMOB */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true, the banner is hidden whatever the
        // biyearly and yearly flags hold; when it is false, the banner loads regardless of them.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        /** ********************* CountDownTimer **************************/
        final TextView tPausa = (TextView) findViewById(R.id.textPausa);
        tPausa.setText(R.string.preparate);

        /** VOZ Y PITO */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /** EMPEZAMOS RUTINA */
        String secs = "40";
        // The fixed text parses to 40. It must stay a plain integer, or parseInt throws.
        duration = Integer.parseInt(secs);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised with this activity before the timer or any control queues speech.
        ttsManager.init(this);

        // 40 * 1000 gives 40000 ms, computed in int arithmetic.
        long millisInFuture = duration * 1000;

        /** BUTTON INFO */
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor. After it closes, the countdown
                // stays paused until continue is pressed.
                DC1ActM2 cuadroDialogo = new DC1ActM2(P10.this);
            }
        });

        // Ticks every 100 ms. Each tick checks the flags and the timer cancels itself once one is
        // set, leaving timeRemaining at the last running value.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39950 ms shows 39.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Progress runs down from 100. With duration 40 the divisor is 400, so 40000
                    // ms gives 100, 20000 ms gives 50, and 399 ms gives 0.
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the voice each play only if their preference is on, and a
                // missing key counts as on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = ejercicioName;
                    ttsManager.initQueue(speechText);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, unlike back and skip, which call finish.
                finishAffinity();
            }
        }.start();

        /** ********************* CONTROLES **************************/

        /** close */
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag keeps the countdown stopped while the dialog is open. Choosing continue
                // in the dialog only dismisses it.
                DialogCerrarRutina cuadroDialogoCerrarRutina = new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /** share */
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing first keeps the countdown from running out while the chooser is open;
                // after returning, the user must press continue.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Fixed text sent as plain text to whichever app the user picks in the chooser.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        /// CONTINUE
        ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the countdown is running, which also keeps a second timer
                // from being stacked on the first.
                if (!isPaused) {
                    return;
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speechText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last unpaused tick value; for example, pausing at 23400 ms
                // resumes with 23400 ms on a new timer.
                final long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the previous timer in case it has not yet seen the flag on a tick,
                    // so only one timer drives the views.
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, so a change to one must
                // be copied to the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speechText = ejercicioName;
                            ttsManager.initQueue(speechText);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /** STOP - PAUSA */
        ImageView buttonStop = (ImageView) findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The current timer cancels itself on its next tick, and the
                // display stays at the last second shown.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speechText);
                }
            }
        });

        /** BACK */
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well as isPaused keeps the onStop that runs as this screen
                // leaves from scheduling a resume.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = ejercicio0Name;
                    ttsManager.initQueue(speechText);
                }
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish removes only this screen; the earlier screens in the task stay.
                finish();
            }
        });

        /** SKIP */
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = ejercicioName;
                    ttsManager.initQueue(speechText);
                }
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /** APIS ADMOB */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (!mInterstitialAd.isLoaded()){

        }
        // Each close requests a new ad, so a later exit can show a fresh one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First request; later ones come from onAdClosed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif animation. A countdown paused by onStop is resumed here; one the user
        // paused is not.
        gifImageView.startAnimation();
        // performClick goes through the continue listener, which requires isPaused to be true.
        // onStop set it, so the listener restarts the countdown from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. If the user paused, or left through back,
        // skip or exit, resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels now rather than waiting for the next tick, so timeRemaining keeps its value
            // from the last tick before the stop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /** BOTÓN DE ATRÁS */
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key alone never closes this screen; it
        // opens the exit dialog and pauses instead.
        DialogCerrarRutina cuadroDialogoCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /** MÉTODO ADMOB APIS */
    private void setUpBottomBanner() {
        // The listener attached below has empty callbacks.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner receives resume, pause and destroy in step with this activity, even when it
        // was hidden for subscribers.
        if (mBottomBanner!= null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!= null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!= null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /** ********************* MÉTODOS DE DIÁLOGO CUADRO DE DILAGO **************************/
    private class DialogCerrarRutina{
        /**
         * Like the exercise-list dialog, this one shows itself from its constructor. As an inner
         * class, it reaches the activity's flags, preferences and interstitial directly.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), C1ActM2.class));
                    // Same rule as the banner: the interstitial is shown only when the monthly
                    // flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Set before finish, so the onStop that follows does not set resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Dismissing leaves isPaused true, so the countdown resumes only through the
                    // continue control.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
