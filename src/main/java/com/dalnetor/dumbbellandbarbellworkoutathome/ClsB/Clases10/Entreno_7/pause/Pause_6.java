/*
 * Runs a one-minute countdown screen before an exercise, showing its title, an animated GIF read
 * from assets, a progress bar and the seconds left, then opens the exercise screen when time runs
 * out. onCreate loads the content, wires every button and starts a CountDownTimer that ticks every
 * 100 ms. The handlers share isPaused, isCanceled and timeRemaining: setting a flag makes the
 * running timer cancel itself on its next tick, and the continue button builds a fresh timer from
 * timeRemaining. onStop and onStart use resumeOnStart to freeze and restart the countdown across
 * backgrounding, and a banner and an interstitial ad are shown only when the monthly subscription
 * flag is unset.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each exercise-related string is fixed in onCreate, so this screen always leads into the same
 * exercise, with MainActivity5 behind it and MainActivity6 ahead.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) switches, both read with
     * a default of true; subscription flags live in a separate file, PREF_FILE.
     */
    private SharedPreferences sharedPref;

    /**
     * Passed to addTestDevice on every AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also the divisor base for the progress bar, so the timer and
     * bar must use the same value.
     */
    private int duration;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    // Text To Speech manager to hold TTS Engine.
    private TTSManager ttsManager = null;

    /**
     * Private preferences file (mode 0) where subscription flags are stored as booleans keyed by
     * the SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    //Variable to store is the workout page is being paused
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen; like isPaused it makes onTick cancel the timer,
     * and it also keeps onStop from arranging an auto-resume.
     */
    private boolean isCanceled = false;
    //Variable to store time remaining
    private long timeRemaining = 0l;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id never saved, so a fresh install is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

    public void saveSubscribeItemValueToPref(String id, boolean value) {
        // commit() writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, which also prevents rotation from recreating the activity
        // and restarting the timer.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_15);
        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        ejercicioVideo = "2kt9o2PNYZ0";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // Reads the whole asset into memory because GifImageView decodes from a byte array rather
        // than a stream.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // GIF stays empty if the asset can't be read
        }

        ImageView tituloEjer6Image = (ImageView) findViewById(R.id.ejer6);
        tituloEjer6Image.setImageResource(R.drawable.ic_ejercicios);
        int tintRed = ContextCompat.getColor(Pause_6.this.getApplicationContext(),R.color.colorRojo);
        tituloEjer6Image.setColorFilter(tintRed, PorterDuff.Mode.SRC_IN);
        ImageView selctedGif = (ImageView) findViewById(R.id.image);
        selctedGif.setImageResource(R.drawable.clases_b_09);


        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is open; it stays paused on return
                // until the continue button is pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);

                startActivity(intent);
            }

        });

        // Placing Ad Views in View Objects.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set, whatever the two other flags
        // hold; the nested checks only repeat the same GONE. With the monthly flag unset the
        // banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId )) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId )){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId )) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Sixty seconds, giving millisInFuture = 60 000 ms below.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar flipped, so its shrinking fill runs the opposite way.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //duration in milliseconds
        long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno3(Pause_6.this);
            }
        });

        //countdown ticks every 100 ms
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59 999 ms shows "59" and the last second
                    // shows "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Divisor is duration*10 = 600, so 60 000 ms gives 100, 30 000 ms gives 50 and
                    // 599 ms gives 0; the bar tracks percent of the full 60 s even after a resume.
                    int progressVal = (int) (((millisUntilFinished) / (long) (duration * 10)));
                    progressBar.setProgress(progressVal);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A missing preference counts as enabled, so the whistle plays by default.
                if (sharedPref.getBoolean("pito", true) == true) {
                    SoundPool.playWhistle(Pause_6.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Closes this activity and the ones beneath it in the task with the same affinity,
                // so Back from MainActivity6 does not return to this countdown.
                finishAffinity();

            }
        }.start();

        ImageView cerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is built and shown by its constructor; dismissing it does not resume
                // the timer, the user must press continue.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Speaks the resume phrase before restarting, so it also plays when onStart
                // triggers this button programmatically.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Shadows the outer millisInFuture; the new timer runs only the saved remainder,
                // e.g. 23 400 ms after a pause at 23.4 s.
                long millisInFuture = timeRemaining;
                //countdown ticks every 100 ms
                if (countDownTimer != null) {
                    // Cancels any previous timer so two timers never update the same views;
                    // pressing continue while running simply restarts from the latest
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progressVal = (int) (((millisUntilFinished) / (long) (duration * 10)));
                            progressBar.setProgress(progressVal);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true) == true) {
                            SoundPool.playWhistle(Pause_6.this.getApplicationContext());
                        }
                        // Same finish path as the first timer, so a resumed countdown ends exactly
                        // like an uninterrupted one.
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });


        ImageView pausaBtn = (ImageView) findViewById(R.id.pausa);
        pausaBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer notices it on its next tick and
                // cancels itself.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true) == true) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView ejLeft = (ImageView) findViewById(R.id.left);
        ejLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled keeps the timer from firing onFinish and opening MainActivity6 after
                // this screen has moved back to the previous exercise.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike onFinish, finish() closes only this activity, leaving earlier screens in
                // the back stack.
                finish();
            }
        });

        ImageView ejNext = (ImageView) findViewById(R.id.right);
        ejNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Skips the remaining rest: the timer is stopped and the next exercise opens
                // immediately.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The loaded state returned here is not used; the ad is still loading at this point.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close so a later show() has a fresh ad to display.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Rebuilds the countdown from timeRemaining by reusing the continue button's handler,
            // including its voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only an actively running countdown is marked for auto-resume; one paused by the user
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses and asks for confirmation through the close
        // dialog.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a new request each time, since an InterstitialAd must be loaded again after it has
     * been shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Both listener callbacks are empty, so ad events have no effect on this screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest1);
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
        // Forwards the activity lifecycle to the banner so it pauses, resumes and releases with
        // the screen.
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
     * Confirmation dialog whose constructor builds, wires and shows it; it reads the outer
     * activity's ad and subscription state and sets isCanceled on exit.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back only dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Returns to the workout overview before finishing, so this countdown is not
                    // left in the back stack.
                    Intent i = new Intent(getApplicationContext(), Clase10ActivityEntreno7.class);
                    startActivity(i);
                    // Shows the interstitial only when the monthly flag is unset; with it set, no
                    // ad is shown regardless of the other flags.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as canceled so onStop does not schedule an auto-resume
                    // while the activity is being finished.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Only closes the dialog; the countdown resumes when the continue button is
                    // pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
