/*
 * Runs one timed exercise step inside a workout sequence: it shows the exercise name and an
 * animated gif, then counts down 40 seconds with a progress bar and number, and on finish moves to
 * the next step. Pause, continue and the lifecycle callbacks share the isPaused, isCanceled and
 * timeRemaining fields. A running timer stops itself on its next tick once a flag is set, and
 * continuing builds a fresh timer from the saved remaining time. Subscription flags in a private
 * preference file decide whether banner and interstitial ads appear. Whistle and voice options
 * come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.Clase6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.DialogInfoClases6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds one exercise screen; the left button leads to M5 and both the right button and the end of
 * the timer lead to M6.
 */
public class P6 extends AppCompatActivity{
    /**
     * Name of the preference file that holds the subscription booleans, separate from the default
     * preferences used for sound options.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Timer length in seconds; it also scales the progress bar, so changing it changes both.
     */
    private int duration;
    /**
     * isPaused stops the running timer at its next tick and can be cleared by continuing;
     * isCanceled marks the screen as left and also stops the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not stopped; continuing restarts from this
     * value, so it must be updated on every normal tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown that the
     * system interrupted and not one the user paused.
     */
    private boolean resumeOnStart = false;
    /**
     * ejercicio0Name is spoken when going back to the previous step, while ejercicioName is spoken
     * when moving on.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;



    /**
     * Both preference helpers open PREF_FILE in private mode through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a user with no stored purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Uses commit(), which writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Builds the screen and wires every control, then starts the countdown at once, so the timer
     * runs as soon as the activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Opening the info dialog stops the gif and sets isPaused, which halts the countdown on
        // its next tick until continue is pressed.
        ImageView buttonInfoE =  findViewById(R.id.buttonInfoClases);
        buttonInfoE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno20(P6.this);
            }
        });

        // The exercise data is fixed here; the gif name must match a file in the assets folder and
        // is also passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        // Hides progress-row slots 11 to 15, which this workout does not use.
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

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);


        // Exercise gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole gif asset into memory and starts it; if the asset cannot be opened, the
        // exception is swallowed and the screen continues without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes= IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }



        // Mark the current exercise in the progress row
        ImageView act = (ImageView) findViewById(R.id.ejer6);
        // The view ejer6 gets the exercise icon tinted red to show this step's place in the row.
        act.setImageResource(R.drawable.ic_ejercicios);
        act.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        // Final copies let the click listener below capture the values for the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Only the monthly flag decides here: when true the banner is hidden whatever the biyearly
        // and yearly flags hold, and otherwise the banner is loaded.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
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

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);


        // The pito and voz options are read from here, and both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // With a 40 second duration the timer below starts at 40000 ms and ticks every 100 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The same TTS manager speaks on pause, continue, skip, back and finish, so it is created
        // before any listener can fire.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //CountDownTimer 40 s
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // Once paused or canceled, the tick stops the timer and leaves timeRemaining at the
            // last normal tick, which is where continuing will resume.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration times 10 maps the time left to a scale where 40000 ms
                    // gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Plays the whistle and speaks the exercise name when those options are on, then opens
            // M6.
            public void onFinish() {
                // OPTIONS
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // does not return to finished steps.
                finishAffinity();
            }// End - public void onFinish()
        }.start(); //End CountDownTimer 40 s



        // Cerrar
        ImageView buttonC = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; the timer stays stopped after the dialog is dismissed
        // until continue is pressed.
        buttonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Compartir
        ImageView buttonM = findViewById(R.id.buttonShare);
        buttonM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before opening the share chooser so the countdown does not run while the
                // user is away.
                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        ImageView buttonP = findViewById(R.id.continuar);
        buttonP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue clears both flags before creating the new timer; if either were still
                // set, the new timer would stop itself on its first tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Stops any earlier timer so two countdowns never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Builds a new timer from timeRemaining; its ticks and finish do the same work as
                // the first timer, so a change to one should be made to both.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }// End - public void onFinish()
                }.start();
            }
        });

        ImageView buttonS = findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer stops on its next 100 ms tick, and timeRemaining
        // keeps the last value shown.
        buttonS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });


        // Back - Ejercicio Anterior
        ImageView buttonL = findViewById(R.id.left);
        buttonL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the current timer before moving to M5; finish() closes
                // only this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Skip - Siguiente Ejercicio
        ImageView buttonR = findViewById(R.id.right);
        // Skipping stops the timer the same way and opens M6 without the whistle.
        buttonR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Whenever an interstitial is closed it requests another, so an ad may be ready for the
        // next exit.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            } //End onAdClosed
        });
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        // Runs only after onStop stopped a running timer; the simulated click on continue restarts
        // it from timeRemaining and speaks the continue phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer that was already paused or canceled is left alone, so returning does not resume
        // a countdown the user stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * BACK
     */
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds a request that names the DEVICE_ID test device and loads the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Loads the banner with the same kind of request; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });


    }

    /**
     * Banner pause, resume and destroy follow the activity lifecycle; the null checks cover every
     * case that reaches them.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume the bottom banner ad
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pause the bottom banner ad
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the bottom banner ad
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    // exit dialog
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog as a side effect of construction, so callers create it
         * with new and keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving closes the workout's activities and returns to the class screen.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno20.class);
                    startActivity(intent);

                    // As with the banner, only the monthly flag matters: without it the
                    // interstitial is shown, and with it no ad appears.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as left so the countdown stops and onStop does not plan a
                    // resume.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    ImageView ejer8, ejer9, ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;


}
