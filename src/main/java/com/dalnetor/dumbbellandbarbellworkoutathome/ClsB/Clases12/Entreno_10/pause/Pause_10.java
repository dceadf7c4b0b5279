/*
 * Runs a 60-second countdown screen that shows the exercise named by ejercicioName, its GIF, a
 * shrinking progress bar and the whole seconds left. Pausing works through the isPaused and
 * isCanceled flags. Buttons, dialogs and onStop set them, and the running timer sees them on its
 * next tick and cancels itself. timeRemaining keeps the last running value, so the continue button
 * can start a new timer from there. When a timer finishes it can whistle and speak, then opens
 * MainActivity10. Subscription flags in a private preference file decide whether banner and
 * interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Set once in onCreate. ejercicio0Name is spoken by the left button, and ejercicioName by the
     * right button and at the end of either timer.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Rest length in seconds. It is also the base of the progress divisor duration * 10.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * isPaused is undone by continue. isCanceled marks that the screen is being left. While either
     * flag is set, ticks cancel the timer and onStop does not arm a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Holds only the subscription booleans. The whistle ("pito") and voice ("voz") switches are
     * read from the default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Updated only by ticks that run while neither flag is set. The continue button restarts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and used up once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Returns the preference file
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. The application context makes this the same file across
        // activities.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns an editor for the preference file
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor mPrefsPrivateEdit = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return mPrefsPrivateEdit;
    }

    /**
     * Check premium values
     */
    public boolean getSubscribeItemValueFromPref(String purchase) {
        // A key that was never stored reads as false, so the plan counts as not subscribed.
        return getPreferenceObject().getBoolean(purchase, false);
    }

    /**
     * Set premium values
     */
    public void saveSubscribeItemValueToPref(String purchase, boolean value) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(purchase, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The left button announces man_m2_5 while this screen shows barra_m2_17. These are rows
        // 03 and 04 in DialogInfoClase9Entreno2.
        ejercicio0Name = getResources().getString(R.string.man_m2_5);

        ejercicioName = getResources().getString(R.string.barra_m2_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_17);
        ejercicioGif = "barra_m2_17.gif";
        ejercicioVideo = "bH4BnTbBrf0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        final ImageView clases_b_09 = (ImageView) findViewById(R.id.image);
        clases_b_09.setImageResource(R.drawable.clases_b_09);

        // Final copies captured by the info listener and sent as extras to DetailActCls.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoClase = (LinearLayout) findViewById(R.id.info);
        infoClase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The flag is already true when onStop runs for the detail screen, so returning
                // does not resume automatically. Continue must be pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(Pause_10.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo1);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags hides the banner. The ad is requested
        // only when all three are false.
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

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Comes from a string literal, so millisInFuture below is 60 * 1000 = 60000.
        String ss = "60";
        duration = Integer.parseInt(ss);
        progressBar = findViewById(R.id.progressBar);
        // Flipped so the bar is drawn mirrored as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Initialised before the timer starts or any button is wired, so speech can be queued from
        // any callback.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = (duration * 1000);
        // A 100 ms tick period, reused by the continue button's replacement timer.
        long countDownInterval = 100;


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the dialog pauses the countdown, and closing it does not resume it.
                DialogInfoClase9Entreno2 dialogInfoClase9 = new DialogInfoClase9Entreno2(Pause_10.this);
            }
        });

        // The first countdown starts right here in onCreate, with the full 60000 ms.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Pause and cancel are noticed only on a tick. That tick cancels the timer without
                // touching timeRemaining, so the last running value is kept.
                if (!isPaused && !isCanceled)
                {
                    // Integer division truncates, so 29950 ms shows 29. Progress is the remaining
                    // share of the duration on a 0 to 100 scale: 60000 / 600 = 100 at the start,
                    // and 30000 / 600 = 50 halfway.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    cancel();
                }
            }

            // Both sound cues default to on when the preference was never set. finishAffinity
            // closes this activity and those below it in the task that share its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String textFinish = ejercicioName;
                    ttsManager.initQueue(textFinish);
                }
                progressBar.setProgress(0);
                Intent mainIntent10 = new Intent(Pause_10.this, MainActivity10.class);
                Pause_10.this.startActivity(mainIntent10);
                // A zero transition makes the switch to the next screen instant.
                Pause_10.this.overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close and back both open the exit dialog and pause. Choosing to continue there
                // only dismisses it, so the countdown stays paused.
                Pause_10.DialogCerrarRutina dialogRutina = new Pause_10.DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text share through the system chooser. The countdown remains paused
                // after the chooser returns.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resuming speaks the go phrase if voice is on, clears both flags, cancels any
                // timer still held, and starts a new one for timeRemaining. onStart reaches this
                // same path through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    final String textGo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textGo);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic, so a change to either must be
                // copied to the other.
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String textFinish = ejercicioName;
                            ttsManager.initQueue(textFinish);
                        }
                        progressBar.setProgress(0);
                        Intent mainIntent10 = new Intent(Pause_10.this, MainActivity10.class);
                        Pause_10.this.startActivity(mainIntent10);
                        Pause_10.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView livePausa = (ImageView) findViewById(R.id.pausa);
        livePausa.setOnClickListener(new View.OnClickListener() {
            // Pause only stops the GIF and sets the flag. The timer cancels itself on its next
            // tick, keeping timeRemaining at its last running value.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String textPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPause);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself on its next tick and
                // stops onStop from arming a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String textStart0 = ejercicio0Name;
                    ttsManager.initQueue(textStart0);
                }
                Intent mainIntent = new Intent(Pause_10.this, MainActivity9.class);
                Pause_10.this.startActivity(mainIntent);
                Pause_10.this.overridePendingTransition(0, 0);
                // Unlike the timer's finish, finish() closes only this activity.
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String textStart = ejercicioName;
                    ttsManager.initQueue(textStart);
                }
                Intent mainIntent = new Intent(Pause_10.this, MainActivity10.class);
                Pause_10.this.startActivity(mainIntent);
                Pause_10.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial is closed a new one is requested, so one can be ready for a
        // later exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes a countdown that onStop interrupted by simulating a tap on continue, which
            // also speaks the go phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume. One paused by a button
        // or dialog stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour. The screen is left only if Salir is chosen in the
        // dialog.
        Pause_10.DialogCerrarRutina dialogRutina = new Pause_10.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, not static, so its listeners can reach the activity's startActivity, finish,
     * preference helpers and interstitial.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButtonX = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            dialogButtonX.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Clase12ActivityEntreno10. The interstitial is shown only when none of
                    // the three subscription flags is set. The screen is then marked canceled so
                    // the timer cancels itself, and this activity finishes.
                    Intent i = new Intent(getApplicationContext(), Clase12ActivityEntreno10.class);
                    startActivity(i);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Every request, for both banner and interstitial, registers DEVICE_ID as a test device.
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }

    private void setUpBottomBanner() {
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so load results do not change the banner's visibility.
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

        // The banner is assigned in onCreate even when hidden for subscribers, so it still follows
        // resume, pause and destroy.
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
