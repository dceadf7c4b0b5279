/*
 * Runs a ten-second get-ready countdown before one exercise of a workout, showing the exercise
 * name and an animated GIF read from assets, and opens MainActivity14 when the countdown ends. The
 * fields isPaused, isCanceled and timeRemaining are shared by the timers, the button listeners and
 * the lifecycle methods: pausing only sets a flag, the running timer cancels itself on its next
 * tick, and Continue starts a fresh timer from the last recorded remaining time. onStop and
 * onStart use resumeOnStart to pause and resume a running countdown when the screen is hidden and
 * shown again. Banner and interstitial ads are loaded unless the monthly subscription flag stored
 * in preferences is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Name of the private preferences file holding the subscription flags; the sound and voice
     * switches "pito" and "voz" are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every AdRequest built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name spoken when the left button goes back to MainActivity13, while ejercicioName is spoken
     * when moving on to MainActivity14.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; each onTick checks it and cancels the timer
     * instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set by left, right and the exit button in the dialog, so the timer stops and onStop does not
     * arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; Continue restarts from this
     * value, and it is still 0 if no tick has run yet.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart before
     * resuming.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    /**
     * Full countdown length in seconds; also the divisor base for progress, so bar values stay
     * relative to the whole countdown even after a resume.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TextView textView;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String purchaseValue) {
        // A key that was never stored reads as false, so a missing flag counts as not subscribed.
        return getPreferenceObject().getBoolean(purchaseValue, false);
    }

    public void saveSubscribeItemValueToPref(String purchaseValue, boolean newValue) {
        // commit() writes synchronously; its boolean result is not used.
        getPreferenceEditObject().putBoolean(purchaseValue, newValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // All exercise data is fixed here from string resources and constants rather than read
        // from the launching Intent.
        ejercicio0Name = getResources().getString(R.string.barra_m3_5);
        ejercicioName = getResources().getString(R.string.barra_m3_11);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_11);
        ejercicioGif = "barra_m3_11.gif";
        ejercicioVideo = "zaeHcX6VDFU";

        TextView ejercicioNombre = (TextView) findViewById(R.id.titulo);
        ejercicioNombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            // The whole GIF is read into a byte array before being handed to the view; on an
            // IOException the catch does nothing and the screen continues without an animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imgPerson = (ImageView) findViewById(R.id.ejer14);
        imgPerson.setImageResource(R.drawable.ic_ejercicios);
        imgPerson.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        // Copies taken now are what the detail screen receives, whatever happens to the fields
        // later.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stops on its next tick and is not resumed on return, because
                // onStop sees isPaused already set and leaves resumeOnStart false.
                isPaused = true;

                Intent myIntent = new Intent(Pause_14.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                Pause_14.this.startActivity(myIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Every inner branch sets GONE again, so the banner's state depends only on the monthly
        // flag: true hides it, false loads an ad.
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

        TextView TextPausa = (TextView) findViewById(R.id.textPausa);
        TextPausa.setText(R.string.preparate);

        // Retrieve the default preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("10");

        // Retrieve progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar reversed, so as progress falls it shrinks from the
        // opposite side.
        progressBar.setRotation(180);

        // Retrieve progress bar text
        textView = (TextView) findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10 this is 10000 ms.
        int resume = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoGiantSet dialog = new DialogInfoGiantSet(Pause_14.this);
            }
        });

        // Begin new countdown timer
        countDownTimer = new CountDownTimer(resume, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // A tick arriving after a pause cancels the timer and leaves timeRemaining at the
                // last value written here.
                if (!isPaused && !isCanceled) {
                    // Update progress bar text
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate progress
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // Update progress bar
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {

                // Both "pito" and "voz" default to true when the user never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent myIntent = new Intent(Pause_14.this, MainActivity14.class);
                Pause_14.this.startActivity(myIntent);
                Pause_14.this.overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the same task,
                // so going back from MainActivity14 cannot return to this countdown.
                finishAffinity();
            }

        }.start();

        ImageView salir = (ImageView) findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog pauses the countdown; it only runs again if the user presses
                // Continue.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed plain-text message through the system chooser; the countdown stays
                // paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String share = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView textContinuar = (ImageView) findViewById(R.id.continuar);
        textContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Also reached from onStart through performClick, so an automatic resume speaks
                // the same prompt.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Get remaining time in milliseconds
                long remaining = timeRemaining;

                // Begin new countdown timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update progress bar text
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate progress
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            // Update progress bar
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
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(Pause_14.this, MainActivity14.class);
                        Pause_14.this.startActivity(myIntent);
                        Pause_14.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();

            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer notices it on its next tick and cancels itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled too keeps onStop, which runs as this screen goes away, from
                // setting resumeOnStart.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent myIntent = new Intent(Pause_14.this, MainActivity13.class);
                Pause_14.this.startActivity(myIntent);
                Pause_14.this.overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this screen is closed.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent myIntent = new Intent(Pause_14.this, MainActivity14.class);
                Pause_14.this.startActivity(myIntent);
                Pause_14.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is shown only from the exit button in the dialog; after each close,
        // onAdClosed loads a new ad so the next show has one ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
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
        // Restarts the GIF whenever the screen becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue listener, so resuming after onStop restarts the timer from
            // timeRemaining exactly as a user tap would.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown; one already paused or cancelled stays that way and is
        // not resumed by onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, pausing the countdown like the close
        // button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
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
        // Banner lifecycle calls are forwarded so the ad view pauses, resumes and releases
        // together with the activity.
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
     * Its constructor builds and shows the confirmation dialog; callers create it for that effect
     * and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape and edges show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing by the close icon or the continue button leaves isPaused set, so
                    // the user must press Continue on the main screen.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens Clase10ActivityEntreno14 and shows the interstitial when the
                    // monthly flag is false; the inner branch reads the yearly flag and discards
                    // the result.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno14.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marked as cancelled before finish so the onStop that follows does not
                    // schedule a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
