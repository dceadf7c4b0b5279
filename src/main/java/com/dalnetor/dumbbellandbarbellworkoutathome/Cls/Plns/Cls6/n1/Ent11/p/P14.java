/*
 * Runs one timed exercise step of a workout. It shows a GIF from the app's assets, counts down 45
 * seconds on a label and a progress bar, and on completion can whistle and speak the exercise name
 * before opening M14. The pause, info, share, close and back actions only stop the GIF and set
 * isPaused, and the running timer cancels itself on its next tick. Continue builds a fresh timer
 * from timeRemaining, and the arrow buttons set both flags and jump to M13 or M14. onStop and
 * onStart use resumeOnStart to suspend and resume a running countdown, and subscription flags in
 * PREF_FILE decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    /**
     * The five exercise strings are set once in onCreate; ejercicio0Name is only spoken when
     * moving back to M13.
     */
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicio0Name;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the divisor when progress is computed, so it must
     * not be zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * isPaused is set by the pause, info, share, close, back and onStop paths, and isCanceled by
     * the arrows and the exit button. Either flag makes the next tick cancel the timer, and only
     * continue clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; it is written only in onTick, and
     * continue restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart resumes that one but leaves a
     * user pause alone.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * File that holds the subscription flags; the whistle and voice settings are read from the
     * default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0);}
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so a user with nothing saved is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes to storage synchronously before it returns, unlike apply.
     */
    public void saveSubscribeItemValueToPref(final String key, final boolean newValue) {
        final SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, newValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Pauses like the pause button but gives no spoken cue; the dialog gets this activity as
        // its context.
        final ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(P14.this);}});

        ejercicio0Name = getResources().getString(R.string.z83);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView textEjercicio = (TextView) findViewById(R.id.titulo);
        textEjercicio.setText(ejercicioName);
        
        // Load a gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into a byte array before it reaches the view; if opening or
        // reading fails, the countdown still runs without an animation.
        try {
            InputStream streamGif = getAssets().open(ejercicioGif);
            byte[] bytesGif = IOUtils.toByteArray(streamGif);
            gifImageView.setBytes(bytesGif);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView numeroEjercicio = (ImageView) findViewById(R.id.ejer14);
        numeroEjercicio.setImageResource(R.drawable.ic_ejercicios);
        numeroEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Cambia Imagen ClASE Ejercicio
        ImageView numImagenClase = (ImageView) findViewById(R.id.image);
        numImagenClase.setImageResource(R.drawable.clases_06);
        
        // Boton Info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(P14.this, DetailActCls.class);
                detailIntent.putExtra("titulo",titulo);
                detailIntent.putExtra("desc",desc);
                detailIntent.putExtra("gif",gif);
                detailIntent.putExtra("video",video);
                startActivity(detailIntent);
            }
        });

        // Bottom Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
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

        // Textos en contador PAUSA
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Shared Preferences Declaration
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 45 seconds, so convertirsec becomes 45000 ms, with a tick every 100 ms.
        duration =   Integer.parseInt("45");

        // RELOJ
        progressBar =  (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar upside down, so it empties from the opposite end
        // as progress falls.
        progressBar.setRotation(180);
        textView =  (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is an int product that is widened to long afterwards; 45 * 1000 = 45000
        // fits easily.
        long convertirsec = duration * 1000;

        countDownTimer = new CountDownTimer(convertirsec , 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause, close and navigation only set flags, and the next tick, at most 100 ms
                // later, cancels it. A cancelled timer never reaches onFinish, so it will not open
                // M14.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration * 10 maps the time left onto 0 to 100: 45000 / 450 =
                    // 100, 22500 gives 50, and anything under 450 ms gives 0. The label truncates
                    // to whole seconds, so 44950 ms shows "44".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // Both settings default to true when never saved, so the whistle and the voice are
                // on unless switched off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Once the next step is started, finishAffinity closes this activity and the ones
                // below it that share its affinity, so back from M14 does not come here.
                progressBar.setProgress(0);
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);

                // Passing 0 and 0 turns off the transition animation between the two screens.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog opens first, and the countdown then stops on its next tick
                // because of isPaused.
                new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cue is spoken first, and both flags are cleared before the new timer starts;
                // if either were still true, its first tick would cancel it.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long timeRemaining2 = timeRemaining;

                // Cancelling the old timer first keeps two timers from writing the same label, bar
                // and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer but started from timeRemaining2,
                // so any change to either must be made in both.
                countDownTimer = new CountDownTimer(timeRemaining2 , 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Paused ticks skip the else branch, so timeRemaining keeps the last unpaused
                // value for continue to resume from.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonLeft =  findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags cancels the timer on its next tick and stops onStop from
                // scheduling a resume. finish() closes only this activity, unlike finishAffinity
                // on completion.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight =  findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded up front so one can be ready when the user exits, and
        // onAdClosed loads the next one after each display.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // The animation restarts here, and a countdown paused by onStop resumes. One the user
        // paused stays paused.
        gifImageView.startAnimation();
        // performClick runs the continue listener, so a resume after onStop also speaks the
        // continue cue when voice is on, and rebuilds the timer from timeRemaining. On first
        // launch this flag is false and only the GIF restarts.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended; a paused or left screen keeps resumeOnStart
        // false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog instead of leaving, and the countdown stays paused until continue
     * is pressed.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * addTestDevice marks requests from the device with that ID as test requests.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The listener's two callbacks are empty, so loading or closing the banner triggers nothing
     * here.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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

    /**
     * The banner's resume, pause and destroy follow the activity's lifecycle; they also run when
     * the banner was hidden for subscribers and never loaded.
     */
    @Override
    public void onResume() {
        super.onResume();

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
     * Exit confirmation dialog; the constructor builds and shows it, and no reference is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside can dismiss it; like the close and continue buttons, this does
            // not clear isPaused, so the countdown stays stopped until continue on the main
            // screen.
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The class screen starts first, the interstitial is shown after it for
                    // non-subscribers, and then isCanceled keeps onStop from scheduling a resume
                    // before finish closes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class));

                    // Only non-subscribers see the interstitial
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }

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
}
