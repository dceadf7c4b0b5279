/*
 * Runs one timed exercise step of a workout screen. It shows the exercise name and a GIF from
 * assets, counts down 40 seconds on a text readout and progress bar, then whistles and/or speaks
 * the name according to the "pito" and "voz" preferences and jumps to M8. Pause, continue, skip
 * back to M7, skip forward to M8, close and share all act through the shared isPaused, isCanceled
 * and timeRemaining fields, which each tick checks. onStop and onStart stop the countdown and
 * rebuild it when the screen comes back. A banner and an interstitial ad are loaded unless the
 * monthly subscription flag in the "MyPrfDB" store is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Filled in onCreate from string resources and fixed literals: ejercicio0Name is spoken when
     * skipping back, ejercicioName titles the screen and is spoken when moving forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Set by pause, info, share, close and back; any tick that sees it true cancels the running
     * timer, so a pause takes effect on the next tick rather than instantly.
     */
    private boolean isPaused = false;
    /**
     * Set only by the skip buttons and the exit dialog, so a timer still ticking stops itself on
     * its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by a running tick; the continue button builds its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart restarts it once the screen is
     * visible again.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences used for sound settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed as the test device to both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 opens the file in private mode; the editor helper below opens the same file again.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A subscription key that has never been saved reads as false, so ads are shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String Key) {
        return getPreferenceObject().getBoolean(Key, false);
    }
    /**
     * commit() writes synchronously, so the flag is on disk when this returns.
     */
    public void saveSubscribeItemValueToPref(String Key, boolean value) {
        getPreferenceEditObject().putBoolean(Key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, which also stops rotation from recreating the activity
        // mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused before opening the info dialog, so the countdown halts
        // on its next tick and stays halted until continue is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(P8.this);
            }
        });

        //Nombre Ejercicio
        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z62);
        ejercicioDesc = getResources().getString(R.string.Desc_z62);
        // Asset file name read below; the same string is passed to the detail screen as the "gif"
        // extra.
        ejercicioGif = "z62.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "8bOE-awwvdc";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the whole asset into memory and hands the bytes to the view. An IOException is
        // swallowed, leaving the view without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Copies the current field values into final locals that the listener captures, so the
        // detail screen gets the values as they were when onCreate ran.
        final String ejercicioNombre = ejercicioName;
        final String ejercicioInfo = ejercicioDesc;
        final String ejercicioIMG = ejercicioGif;
        final String ejercicioURL = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses the countdown and opens the detail screen with the "titulo", "desc", "gif" and
        // "video" extras.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicioNombre);
                intent.putExtra("desc", ejercicioInfo);
                intent.putExtra("gif", ejercicioIMG);
                intent.putExtra("video", ejercicioURL);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides: when it is true the banner is hidden, and the biyearly and
        // yearly checks only hide it again; otherwise the banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound settings come from the default preferences, not from the "MyPrfDB" file. Both
        // "pito" and "voz" default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Step length in seconds; it also sets the progress scale in each tick below.
        String timeInSeconds = "40";
        duration = Integer.parseInt(timeInSeconds);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite end as the remaining
        // time drops.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Built with duration * 1000 (40000 ms for 40 s) and 100 as its second argument. Both
        // onTick and onFinish are repeated in the continue handler, so a change to one should be
        // made in both.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 turns the remaining milliseconds into a percentage of the full
                    // step: with 40 s the divisor is 400, so 40000 ms gives 100 and 20000 ms gives
                    // 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Reached when pause or cancel was requested; the timer stops itself here, and
                    // timeRemaining keeps the value from the last running tick.
                    cancel();
                }
            }
            public void onFinish() {
                // Whistle and voice are each optional; after them the step goes on to M8 whatever
                // the settings are.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String titulosEjer = ejercicioName;
                    ttsManager.initQueue(titulosEjer);
                }
                progressBar.setProgress(0);
                Intent vcr = new Intent(P8.this, M8.class);
                startActivity(vcr);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M8 does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                    // Opens the exit dialog and pauses; dismissing the dialog leaves isPaused set,
                    // so the countdown resumes only through the continue button.
                    new DialogCerrarRutina(P8.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the step, then offers a fixed plain-text message through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar
        ImageView Continuar = (ImageView) findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {

            // Resumes by clearing both flags and replacing the timer with a new one that starts
            // from timeRemaining. onStart also triggers this handler, so the voice cue plays there
            // as well.
            public void onClick(View view) {
                //Sonido
                if (sharedPref.getBoolean("voz", true)) {
                    String timerS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(timerS);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any timer still running before creating its replacement, so two timers
                // never tick on the shared fields at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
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

                    // Same end-of-step sequence as the first timer: optional whistle and voice,
                    // reset the bar, go to M8 and close the task stack.
                    public void onFinish() {
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String titulosEjer = ejercicioName;
                                ttsManager.initQueue(titulosEjer);
                            }
                            progressBar.setProgress(0);
                            Intent vcr = new Intent(P8.this, M8.class);
                            startActivity(vcr);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        //Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            // Only sets the flag and stops the GIF; the timer cancels itself on its next tick and
            // leaves timeRemaining for continue.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                //Sonido
                if (sharedPref.getBoolean("voz", true)) {
                    String timerS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(timerS);
                }
            }
        });

        //SkipInicio
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags makes any timer still alive cancel itself instead of updating
                // views or firing onFinish later.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioAnterior = ejercicio0Name;
                    ttsManager.initQueue(ejercicioAnterior);
                }
                // Goes back to M7 and announces ejercicio0Name. Unlike onFinish this uses
                // finish(), so only this activity is closed.
                Intent vcr = new Intent(P8.this, M7.class);
                startActivity(vcr);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //SkipFinal
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // Skipping forward announces this step's name and opens M8, the same target as a
                // finished countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioSiguiente = ejercicioName;
                    ttsManager.initQueue(ejercicioSiguiente);
                }
                Intent vcr = new Intent(P8.this, M8.class);
                startActivity(vcr);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // A closed interstitial triggers a new load, so one is requested again after each showing;
        // the first load happens here in onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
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
        gifImageView.startAnimation();
        // Clears the flag before clicking, so the timer restarts only once per stop and start
        // cycle.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the countdown was actually running, so a pause made by the user stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving the screen, and pauses the countdown
        // while it is shown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exists for its constructor, which builds and shows the exit dialog; the instance itself is
     * not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so touching outside it or pressing back dismisses it like
            // the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the task and returns to the Clase6Nivel1Entreno22 screen. The
                    // interstitial is shown only when the monthly flag is false; the nested checks
                    // for the other plans do nothing.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marks the step cancelled so a timer still ticking stops on its next tick.
                    isCanceled = true;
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

    /**
     * Shared by the first load in onCreate and by the reload after each ad is closed.
     */
    private void requestNewInterstitial() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false. The listener is attached after loadAd and its
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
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
        // The banner field is set in onCreate even when the banner is hidden, so pausing, resuming
        // and destroying still reach it then.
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
