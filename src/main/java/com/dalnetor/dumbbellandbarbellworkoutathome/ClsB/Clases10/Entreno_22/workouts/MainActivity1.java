/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from assets,
 * counts down 35 seconds on a progress bar and a seconds label, then plays a whistle, speaks the
 * next exercise, opens Pause_2 and finishes. Pause, resume, skip, close, share, info and back
 * handlers share the isPaused and isCanceled flags, and each 100 ms tick of the running timer
 * checks them to cancel itself. Resuming builds a new timer from timeRemaining, the last value a
 * running tick stored. onStop pauses a running countdown and sets resumeOnStart so that onStart
 * can replay the resume button. The banner and the exit interstitial are shown only when the
 * stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preference file that holds the subscription booleans. The voice and
     * whistle choices are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Exercise data is filled in by onCreate. ejercicioNext is spoken after the "pausa" string and
     * is set from the same string resource as ejercicioName.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds (35). It sets the starting milliseconds and also scales the
     * progress value on every tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Setting either flag does not stop the timer at once; the next tick, at most about 100 ms
     * later, sees it and cancels the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the millisUntilFinished of the last tick that ran while the timer was not paused. It
     * stays 0 until the first such tick, and the resume button builds its timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so only a stop caused by leaving the
     * screen is resumed automatically.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    // =============BEGIN ENTERNAL SUBSCRIPTION CHECK STATUS===========================
    /**
     * Get the entire preference file
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Get a preference object used for editing sharedpref
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        // Each call opens a fresh Editor, so an edit must be chained and committed within the same
        // expression.
        return pref.edit();
    }

    /**
     * get a key-pair value saved in preference file
     */
    public boolean getSubscribeItemValueFromPref(String itemType) {
        // A key that was never saved reads as false, so an unknown item counts as not subscribed.
        return getPreferenceObject().getBoolean(itemType, false);
    }

    /**
     * save key-pair value to prefence file
     */
    public void saveSubscribeItemValueToPref(String itemType, boolean value) {
        // commit writes to storage before it returns, so a read that follows sees the new value.
        getPreferenceEditObject().putBoolean(itemType, value).commit();
    }
    // ============END ENTERNAL SUBSCRIPTION CHECK STATUS============================


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation never recreates the activity and resets the
        // running timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";
        ejercicioNext = getResources().getString(R.string.man_m8_1);

        final ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF DEFAULT
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the GIF view stays empty while the countdown
        // still runs.
        try {
            // OPEN ASSET
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            // SET GIF DEFAULT
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
            // continue without the GIF
        }

        // Copies of the exercise fields as they are at this point, for the info click listener to
        // send to the detail screen.
        final String titu = ejercicioName, des = ejercicioDesc, g = ejercicioGif, v = ejercicioVideo;
        final ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        // GIF INFORMACIÓN
        final LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so onStop does not set resumeOnStart. On return
        // the GIF animates again, but the countdown stays stopped until the resume button is
        // tapped.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String sDuration = "35";
        // The duration comes from the fixed string "35", so the first countdown is 35 000 ms.
        duration = Integer.parseInt(sDuration);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno11(MainActivity1.this); // INFO CLASES
            }
        });

        // =====================BEGIN ADMOB BANNER SETTINGS==================================
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // CHECK FOR SUBSCRIPTION STATUS, DO NOT SHOW AD IF SUBSCRIBED
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // ====================END ADMOB BANNER SETTINGS====================================

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing both flags lets the new timer's ticks update the screen. The same flags
                // would otherwise make it cancel itself on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeInMilliSecond = timeRemaining;
                // A fresh timer is built from the remaining time on every resume, after the
                // paused one is cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMilliSecond, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The progress value is milliseconds divided by duration times 10.
                            // With 35 s, 35 000 ms gives 100 and 17 500 ms gives 50. The label
                            // truncates, so 34 999 ms shows "34".
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // When "voz" is not set it defaults to true, so the resume phrase is spoken.
                // ttsManager already exists, because onCreate creates it before any tap can
                // arrive.
                if (sharedPref.getBoolean("voz", true)) { //pref de Voz en config
                    String textToSpeech = getResources().getString(R.string.sn_weiter); // PARTE DEL STRING VOZ.
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only raises the flag. The timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the last tick that ran, ready for the next
                // resume.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) { //pref de Voz en config
                    String textToSpeech = getResources().getString(R.string.sn_pause); // PARTE DEL STRING VOZ.
                    ttsManager.initQueue(textToSpeech);
                }
                isPaused = true;
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {  // PARA CERRAR LA RUTINA
                // Unlike the close button, this also sets isCanceled. If the dialog is dismissed,
                // the countdown stays stopped until the resume button clears both flags.
                new DialogCerrarRutina(MainActivity1.this); // PARA UN SERIES - IMAGE CLICK
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {   // PARA PASAR AL SIGUIENTE EJERCICIO

                // Skipping stops this countdown and opens Pause_2 without a whistle. It does not
                // call finish(), unlike onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) { //pref de Voz en config
                    String textToSpeech = getResources().getString(R.string.pausa) + ejercicioNext; // PARTE DEL STRING VOZ.
                    ttsManager.initQueue(textToSpeech);
                }

                Intent intent1 = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
            }
        });

        final ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and sets only isPaused, so the timer stops on its next
                // tick.
                new DialogCerrarRutina(MainActivity1.this); // DEL BOTÓN CERRAR - GRID
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing pauses the countdown first, so the time does not run out while the
                // chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                MainActivity1.this.startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // para que agregue el tiempo decreciente anti + horario.
        textView = findViewById(R.id.timer);

        // The TTS manager is created here, after the listeners are attached but before any tap can
        // reach them.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timeInMilliSecond = duration * 1000;
        // The first countdown runs 35 000 ms with 100 ms ticks. Both this timer and every resumed
        // one end in onCountdownFinish.
        countDownTimer = new CountDownTimer(timeInMilliSecond, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // ====ADMOB===
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Prepare an Interstitial Ad Listener
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Begin loading your interstitial.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The animation restarts when the screen returns; a countdown paused by onStop resumes,
        // one the user paused stays paused.
        gifImageView.startAnimation();
        // onStart also runs on first launch, when resumeOnStart is still false, so only the
        // animation starts. Later, performClick runs the resume handler, which rebuilds the timer
        // and speaks the resume phrase if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused or canceled is left alone, so returning to the screen does
        // not restart a countdown that the user stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here stops ticks at once; it does not wait for the next tick to see
            // isPaused. timeRemaining keeps the last value so that onStart can resume from it.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not close the screen. Only the dialog's leave
        // button finishes it, and until then the countdown is paused.
        new DialogCerrarRutina(MainActivity1.this); // DEL BOTÓN BACK - DEVICE
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from onFinish of the first timer or of any resumed one. It resets the bar and plays
     * the whistle when "pito" is on or unset.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) { //pref de Pito en config
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) { //pref de Voz en config
            String textToSpeech = getResources().getString(R.string.pausa) + ejercicioNext; // PARTE DEL STRING VOZ.
            ttsManager.initQueue(textToSpeech);
        }

        Intent intent1 = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent1);
        overridePendingTransition(0, 0);
        // finish() removes this screen, so the back key on Pause_2 does not return to a finished
        // countdown.
        finish();
    }

    // ===========BEGIN ADMOB AREA======================
    private void setUpBottomBanner() {
        final String deviceId = "899ABEC6DA55F3824DEA401D5FBA9793";

        // The request registers the literal device ID as a test device. The same literal is used
        // in requestNewInterstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and its callbacks are empty.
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

        // The banner is found in onCreate, so it is paused, resumed and destroyed with the
        // activity even while hidden.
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

    // Request new Interstitial Ad
    private void requestNewInterstitial() {
        final String deviceId = "899ABEC6DA55F3824DEA401D5FBA9793";

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }
    // ===========END ADMOB AREA======================

    // DIALOG PARA CERRAR LA RUTINA
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself, so callers create an instance and do
         * not keep it.
         */
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets an outside tap or the back key dismiss the dialog. Like the X
            // and continue buttons, that leaves the pause flags as the caller set them.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = dialog.findViewById(R.id.buttonContinuar);

            mCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the routine screen, then shows the interstitial only when the monthly
                    // flag is false. The nested biyearly and yearly reads do not change that
                    // outcome.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno22.class));

                    // NOT SHOW ADD AFTER SUBSCRIBE
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // END CODE BLOCK TO NOT SHOW ADS

                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Dismissing leaves the countdown stopped; the user resumes it with the resume button.
            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
