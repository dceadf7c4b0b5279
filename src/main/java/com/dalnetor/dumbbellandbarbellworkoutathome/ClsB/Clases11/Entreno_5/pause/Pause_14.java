/*
 * Runs a 60-second rest countdown before one exercise. The screen shows the exercise's animated
 * GIF, its title and a link to details, then opens MainActivity14 when time runs out. The
 * countdown is a CountDownTimer ticking every 100 ms that updates a seconds label and a progress
 * bar. Pausing sets isPaused so the next tick cancels the timer, while timeRemaining keeps the
 * last value for the continue button to start a fresh timer from. onStop and onStart use
 * resumeOnStart to suspend and resume the countdown, and subscription flags in the MyPrfDB
 * preference file decide whether the banner and interstitial ads run.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Both countdown timers and every click handler read and write the same isPaused, isCanceled and
 * timeRemaining fields, which together form the whole pause state.
 */
public class Pause_14 extends AppCompatActivity {
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Pause length in seconds, also used as the progress divisor base: remaining milliseconds
     * divided by duration * 10 gives a value from 100 down to 0.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Spoken by the left button; in this screen it is read from the same string resource as
     * ejercicioName.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Added as a test device on every ad request built by requestNewInterstitial and
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Private preference file holding the subscription flags, separate from the default shared
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never saved, so a user counts as not subscribed until a flag is
     * written.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Every button that halts the countdown sets this; onTick sees it and cancels the running
     * timer on its next tick rather than the handler stopping it directly.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good, so onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running; the continue button starts its new timer from
     * this value, and it is 0 until the first tick.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, read once by onStart to resume it.
     */
    private boolean resumeOnStart = false;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_6);
        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif = "man_m3_6.gif";
        ejercicioVideo = "L47_4VQyXho";

        TextView textViewEjercicioTitulo = findViewById(R.id.titulo);
        textViewEjercicioTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory because the GIF view takes raw bytes; if the
            // asset is missing the IOException is swallowed and the screen works without
            // animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_16);

        // Copied into final locals so the anonymous detail listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout verDetalles = findViewById(R.id.info);
        verDetalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flagging pause before opening the detail screen stops the countdown on its next
                // tick; it resumes only through the continue button or onStart.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent VestaDetallessct = new Intent(Pause_14.this, DetailActCls.class);
                Bundle VerBundo = new Bundle();

                VerBundo.putString("titulo", titulo);
                VerBundo.putString("desc", desc);
                VerBundo.putString("gif", gif);
                VerBundo.putString("video", video);

                VestaDetallessct.putExtras(VerBundo);
                startActivity(VestaDetallessct);

            }
        });

        //Comprobar si compraste la suscripción.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and when false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //only subscribe monthly
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //subscribe monthly and biyearly
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //subscribe all
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //not subscribed
            setUpBottomBanner();
        }

        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        //Obtain an instance of shared preference.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_14.this);
        String durationStr = "60";
        // The pause length is fixed at 60 seconds, independent of sharedPref.
        duration = Integer.parseInt(durationStr);


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 gives 60000 ms for the first timer.
        long duración = duration * 1000;

        ImageView ibInfoClases = findViewById(R.id.buttonInfoClases);
        ibInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase16 buttonInfoClases = new DialogInfoClase16(Pause_14.this);

            }
        });

        // Countdown of the pause before the exercise
        countDownTimer = new CountDownTimer(duración, 100) {
            // Ticks every 100 ms. Example: at 59950 ms left the label shows 59950 / 1000 = 59 and
            // the bar gets 59950 / 600 = 99.
            @Override public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));

                    // Integer division by 600 when duration is 60, so 60000 ms maps to 100 and
                    // 30000 ms to 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
                else {
                    // The timer stops itself here, leaving timeRemaining at the last running value
                    // so the continue button can restart from it.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both sound settings default to on when the user never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                progressBar.setProgress((int) (0));

                // Si he terminado de pausar, ahora realizaré el ejercicio correspondiente
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                // to prevent activity animate when starting new one
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task sharing its
                // affinity, so going back from MainActivity14 does not return to this pause.
                finishAffinity();


            }
        }.start();

        ImageView ibTouch = findViewById(R.id.buttonClose);
        ibTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is paused while it
                // is open until the user continues.
                DialogCerrarRutina buttonCerrar = new DialogCerrarRutina(Pause_14.this);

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


                // Sends a plain-text store link through the system chooser; the countdown stays
                // paused afterward until continue is pressed.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }

                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // Canceling the old timer first keeps two timers from updating the label and
                    // progress at the same time.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining while progress still divides by the full duration, so
                // a pause at 30000 ms resumes with the bar at 50 instead of refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));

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
                        // Same end path as the first timer: optional whistle and spoken name,
                        // empty bar, then MainActivity14 with finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }

                        progressBar.setProgress((int) (0));

                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        // to prevent activity animate when starting new one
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
                // Only the flag is set; the running timer cancels itself on its next tick, within
                // 100 ms.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak =getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);

                }

            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Aquí paro pues quiero cambiar de actividad
                isPaused = true;
                // Setting isCanceled too stops the current timer and keeps onStop from marking a
                // resume while this activity goes away.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }

                // Opens MainActivity13 and closes only this activity with finish, unlike the
                // timer's finishAffinity.
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                // to prevent activity animate when starting new one
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Aquí paro pues quiero cambiar de actividad
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                // Skips the rest of the pause and opens MainActivity14 at once.
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                // to prevent activity animate when starting new one
                overridePendingTransition(0, 0);
                finish();


            }
        });

        // Loaded up front so the close dialog's exit button can show it without waiting.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each close triggers a new load so a later show has a fresh ad.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the visible state, including first launch right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by reusing the continue button's handler, which also speaks the resume
            // phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets interrupted and marked for resume; a
        // countdown the user paused or left stays stopped on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, so it is set by the time onStop runs.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving; the activity ends only through the
        // dialog's exit button.
        DialogCerrarRutina buttonCerrar = new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor, so callers only create an
     * instance and keep no reference.
     */
    private class DialogCerrarRutina {
        private ImageView ibClose;

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog without leaving, and the
            // countdown stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ibClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // if button Close is clicked, close the custom dialog
            ibClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine menu first, then shows the interstitial over it when the
                    // user is not subscribed.
                    Intent menuApp = new Intent(Pause_14.this.getApplicationContext(), Clase11ActivityEntreno5.class);
                    startActivity(menuApp);

                    // As with the banner, the interstitial is shown only when the monthly flag is
                    // false; the other two flags alone do not prevent it.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //only subscribe monthly
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //subscribe monthly and biyearly
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //subscribe all
                            }
                        }
                    } else {
                        //not subscribed
                        mInterstitialAd.show();
                    }

                    // Set before finish so onStop does not mark the countdown for resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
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

    private void requestNewInterstitial() {
        // Every interstitial request carries the same test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only from onCreate when the monthly flag is false; otherwise the banner stays hidden
     * and never loads.
     */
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
        // The banner view is assigned in onCreate; these lifecycle methods forward resume, pause
        // and destroy to it so the ad follows the activity.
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
