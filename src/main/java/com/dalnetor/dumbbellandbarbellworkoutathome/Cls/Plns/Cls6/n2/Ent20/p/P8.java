/*
 * Runs one timed exercise step of a workout routine as a portrait screen: it shows the exercise
 * title, an animated GIF read from assets and a 40-second countdown drawn both as whole seconds
 * and as a rotated progress bar. The pause, continue, left, right, info, share and close controls
 * all coordinate through the isPaused and isCanceled flags. Each timer tick checks those flags
 * before updating and otherwise cancels itself, while timeRemaining carries the last ticked value
 * so continuing can rebuild a timer from where it stopped. When the countdown ends or the right
 * control is pressed, the screen moves to M8; the left control moves to M7. onStop and onStart
 * pause and resume a running countdown around the screen being hidden. Banner ads load only when
 * the monthly subscription flag is false, and the exit dialog shows an interstitial under the same
 * condition.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.Clase6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.DialogInfoClases6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All state lives in fields shared between the anonymous click listeners, the timer callbacks and
 * the lifecycle methods, so any of them can change what the next tick does.
 */
public class P8 extends AppCompatActivity {

    /**
     * Text shown for the current exercise and forwarded to the detail screen; ejercicio0Name is
     * spoken instead when stepping back with the left control.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    /**
     * Only ejer8 is styled here, and ejer11 to ejer15 are hidden in onCreate.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    /**
     * Loaded in onCreate and reloaded after each close, so an ad is ready when the exit dialog
     * shows it.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Named preference file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Default app preferences; the "pito" and "voz" keys switch the whistle and the spoken cues,
     * and both count as on when absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also serves as the divisor that maps remaining milliseconds
     * onto a 0 to 100 progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts or leaves the countdown; the next tick sees it and
     * cancels the timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the step is abandoned (left, right or exit), so onStop does not mark the countdown
     * for resuming.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the display; the continue control starts a
     * fresh timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is private mode; each call fetches the same named preference file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog only pauses; the countdown stays stopped until the
                // continue control is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno20 dialogInfoClases6Nivel2Entreno20 = new DialogInfoClases6Nivel2Entreno20(P8.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z53);

        //set nombre
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        // This asset name is read into the GIF view below and also passed to the detail screen.
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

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


        TextView txt = findViewById(R.id.titulo);
        txt.setText(ejercicioName);

        //set gif

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array because the view takes bytes; an IOException
        // leaves the view without animation and the rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch(IOException ex) {}

        //image head
        ejer8 = findViewById(R.id.ejer8);
        // SRC_IN tints only the icon's opaque shape with the red color.
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter (ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //set image type
        ImageView clases = findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_06);

        //set video
        final String titu = ejercicioName;
        // Final copies are needed because the anonymous click listener below captures them.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //cargar pantalla info ejer
        LinearLayout ver = findViewById(R.id.info);
        ver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF asset name and video id
                // under these extra keys.
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner is loaded; otherwise it is hidden.
        if ((!getSubscribeItemValueFromPref(SubsActivity.monthlyId))) {
            setUpBottomBanner();
        }
        else{
            mBottomBanner.setVisibility(View.GONE);
            if((getSubscribeItemValueFromPref(SubsActivity.biyearlyId))) {
                mBottomBanner.setVisibility(View.GONE);
                if((getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationS = "40";
        // Parses to 40, so the countdown runs 40000 ms.
        duration = Integer.parseInt(durationS);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised with this activity before any timer callback or control can queue speech.
        ttsManager.init(this);

        // int arithmetic: 40 * 1000 gives 40000 ms before widening to long.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        // Ticks every 100 ms and starts at once, so the countdown runs as soon as the screen is
        // created.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // When either flag is set, the tick only cancels, so a pause takes effect within
                // one interval and timeRemaining keeps the value from the previous tick.
                if(! isPaused && ! isCanceled) {
                    // Integer division truncates, so 39999 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With 40 s the divisor is 400: 40000 ms gives 100, 20000 gives 50 and 399
                    // gives 0.
                    final int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }
            // Runs only when the countdown reaches zero without being cancelled; it plays the
            // whistle and speaks the name according to the preferences.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P8.this, M8.class);
                P8.this.startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities beneath this one that share its
                // affinity, unlike the plain finish used by the left and right controls.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's constructor shows it, so creating it is enough to open the exit
                // prompt.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P8.this);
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
                // Shares a fixed plain-text message through the system chooser after pausing.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //Continuar

        ImageView buttonCon = findViewById(R.id.continuar);
        buttonCon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Speaks the resume cue first, then restarts the animation and the countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String resume = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resume);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled and a new one is built from the saved remaining time.
                // Both flags are cleared first so its ticks are not cancelled.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration, so the bar continues from where it
                // stopped rather than jumping back to 100: 20000 ms left still gives 50.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if(! isPaused && ! isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            final int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String siguiente = ejercicioName;
                            ttsManager.initQueue(siguiente);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa

        ImageView buttonPau = findViewById(R.id.pausa);
        buttonPau.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; its next tick sees isPaused and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //Left

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel at its next tick and stops
                // onStop from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise's name before moving back to M7.
                    String siguiente = ejercicio0Name;
                    ttsManager.initQueue(siguiente);
                }

                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish removes only this screen from the task.
                finish();
            }
        });

        //Right

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown like finishing does, but without the whistle and
                // with a plain finish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built with the application context and reloaded after each close, so a later exit can
        // show a fresh ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load; show is called only from the exit dialog.
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF on every start, including the first, and resumes an interrupted countdown
     * by simulating a press of the continue control.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; one paused by the user or abandoned
        // stays as it was when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for a tick to notice isPaused, so the
            // countdown cannot finish while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it opens the same exit prompt as the close control and
     * pauses.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Loads into the banner view found in onCreate; this runs only when the monthly flag is
        // false.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * The banner view follows the activity's resume, pause and destroy calls.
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
     * Builds and shows the exit prompt in its constructor; it is an inner class because its
     * buttons change the outer activity's flags and start activities from it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close and continue
            // buttons do, leaving the countdown paused.
            dialog.setCancelable(true);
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

            // Exit finishes the task's affine activities, opens Clase6Nivel2Entreno20 and, when
            // the monthly flag is false, shows the interstitial loaded in onCreate.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno20.class));
                    if ((!getSubscribeItemValueFromPref(SubsActivity.monthlyId))) {
                        mInterstitialAd.show();
                    } else {
                        if ((getSubscribeItemValueFromPref(SubsActivity.biyearlyId))) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }

                    // Marks the step as abandoned so onStop does not schedule a resume while the
                    // activity is finishing.
                    isCanceled = true;
                }
            });

            // This button only closes the dialog; the countdown resumes only from the screen's own
            // continue control.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Shown immediately; callers keep no reference to the dialog or its wrapper.
            dialog.show();
        }
    }
}
