/*
 * Runs a ten-second "get ready" countdown before a superset exercise, showing the exercise's
 * looping GIF, a progress bar and a bottom ad banner, and then opens MainActivity6. The buttons,
 * the lifecycle methods and the timer share three fields: isPaused, isCanceled and timeRemaining.
 * Pausing only sets a flag, and the running timer cancels itself on its next tick. Continuing
 * builds a fresh timer from the last remaining time. onStop and onStart use resumeOnStart to
 * suspend and then resume a running countdown. Subscription flags in PREF_FILE decide whether the
 * banner loads and whether the interstitial is shown when leaving the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each exercise text comes from string resources in onCreate. The GIF and video values are
 * literals set there too.
 */
public class Pause_6 extends AppCompatActivity {
    /**
     * ejercicio0Name is spoken when going left to MainActivity5. ejercicioName is the title, and
     * it is spoken when moving on to MainActivity6.
     */
    String ejercicioName, ejercicio0Name, ejercicioGif, ejercicioDesc, ejercicioVideo;
    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. Both the timer length and the progress divisor are derived from
     * it.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Every onTick checks both flags, and any true flag makes the timer cancel itself. isCanceled
     * also keeps onStop from arranging a resume.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The continue button
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown. onStart consumes it once to resume.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Loaded at the end of onCreate and reloaded after each close. It is shown only from the exit
     * dialog.
     */
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE="MyPrfDB";
    /**
     * Mode 0 is a private file. It is separate from the default preferences that hold the "pito"
     * and "voz" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref =
                this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();

    }
    /**
     * A missing key reads as false, so a flag that was never stored counts as not subscribed.
     */
    public boolean  getSubscribeItemValueFromPref(String itemid)
    {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemid, false);

    }
    /**
     * commit writes synchronously, and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String itemid,boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemid, value);
        editor.commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);
        ejercicio0Name = getResources().getString(R.string.barra_m9_1);
        ejercicioName = getResources().getString(R.string.barra_m9_6);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_6);
        // Asset file name read below through getAssets. It is also passed to the details screen.
        ejercicioGif = "barra_m9_6.gif";
        ejercicioVideo = "r8hVOsK1aas";
        //AQUI EL NOMBRE DE LA ACT
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array before it is handed to the view. If the
        // read fails, the view stays empty and the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

//para poner color al boton grafica
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
//para ver graficas del entrenamiento
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

//para mostrar el dialogo con la informacion del ejercicio
        //AQUI EL OBJETO
        final String finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening details stops the GIF and sets isPaused. The countdown then cancels on
                // its next tick and keeps timeRemaining for a later continue.
                gifImageView.stopAnimation();
                isPaused = true;
                //PASO DE DATOS
                Intent intent;
                intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", finalEjercicioName);
                intent.putExtra("desc", finalEjercicioDesc);
                intent.putExtra("gif", finalEjercicioGif);
                intent.putExtra("video", finalEjercicioVideo);
                startActivity(intent);
            }
        });
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // When the stored monthly flag is true, the banner is hidden and no banner ad is
        // requested. In every other case setUpBottomBanner loads one.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            {
                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                    if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            }

        }
        else
            setUpBottomBanner();

        //PREPARATE
        //TEXTVIEW PREPARATE
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // The default preferences hold the whistle ("pito") and voice ("voz") switches, and each
        // defaults to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the remaining
        // value drops.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The value is in milliseconds: 10 × 1000 = 10,000. That is the length passed to the first
        // timer.
        long duration_us = (duration * 1000);
        //DIALOGO SUPERSETEJERCICICLO

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object builds its own UI. Only the pause side effects matter in this
                // listener.
                DialogInfoSuperSet cdd = new DialogInfoSuperSet(Pause_6.this);
            }
        });

        //CRONO
        countDownTimer = new CountDownTimer(duration_us, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 7,500 ms left shows "7" and 999 ms left shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 7,500 ms left gives progress 75.
                    // That is the share of the full countdown still left, in hundredths.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    //UPDATE TIMER REMAINING
                    timeRemaining = millisUntilFinished;

                } else {
                    // A pause or cancel is noticed here within one 100 ms tick. The timer stops,
                    // so onFinish is not reached, and timeRemaining keeps the last running value.
                    cancel();

                }
            }
            // Reached only when the countdown runs out without being canceled. The optional
            // whistle and spoken name come first, then the next exercise screen opens.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent ejercicioLado = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(ejercicioLado);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back does not return to the pause screen.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The exit dialog shows itself from its constructor, and the countdown is frozen
                // while it is open.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR APP
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown first, so the timer does not run out while the
                // chooser is open.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        //CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remaining time is captured before the old timer is canceled. The new timer
                // then starts from where the last running tick left off, for example 6,200 ms.
                final long time = timeRemaining;
                // Canceling the previous timer first keeps two timers from ticking together and
                // both reaching onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This copies the first timer's tick and finish logic but with the shorter length.
                // The progress divisor still uses the full duration, so the bar continues from its
                // old level.
                countDownTimer = new CountDownTimer(time, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            //UPDATE TIMER REMAINING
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
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        // Same exit as the first timer: MainActivity6 opens with no transition
                        // animation, and finishAffinity clears this task's stack.
                        Intent ejercicioLado = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(ejercicioLado);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The timer cancels itself on its next tick, and
                // continue rebuilds it from timeRemaining.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }
            }
        });

        //LEFT
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not arrange a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;

                    ttsManager.initQueue(text);
                }
                Intent ejercicioLado = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(ejercicioLado);
                overridePendingTransition(0, 0);

                // Plain finish is used here, unlike the timer's finishAffinity, so activities
                // below this one remain.
                finish();
            }
        });

        //RIGHT
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to MainActivity6. The spoken name is
        // the same one the timer would say.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;

                    ttsManager.initQueue(text);
                }

                Intent ejercicioLado = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(ejercicioLado);
                overridePendingTransition(0, 0);

                finish();
            }
        });

// Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
// Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

// Interstitial Ad Listener

        mInterstitialAd.isLoaded();
        // Each close requests a fresh ad, so a loaded interstitial is ready again for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

//AL EMPEZR EMPIEZA EL GIF
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, whether or not the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue click resumes from timeRemaining and also speaks the
            // continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    //AL PARAR SE PARA EL GIF
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is suspended and marked to resume. A user-paused
        // or canceled one stays as it is when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //AL HACER ATRAS SE PARA EL TIEMPO Y SE PARA EL GIF
    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the exit dialog and freezes the countdown
        // instead.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    //DIALOGO SALIR
    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less dialog with a transparent background. Its three buttons
         * either dismiss it or leave the routine.
         */
        private DialogCerrarRutina(Context getContext) {
            final Dialog dialog = new Dialog(getContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // inicializamos objetos
            final ImageView button_close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button button_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button button_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Set up custom button listeners
            button_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused, so the user has to press continue to
                    // resume it.
                    dialog.dismiss();

                }
            });
            button_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the routine screen. The interstitial is shown only when the
                    // stored monthly flag is not true.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno17.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }
                    else
                        mInterstitialAd.show();
                    // isCanceled is set before finishing, so onStop does not arrange a resume for
                    // this activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            button_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Like the close icon, this only dismisses the dialog. The countdown stays
                    // paused until continue is pressed.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // The banner follows the activity lifecycle. It is guarded against null because it is
            // looked up by id in onCreate.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // The banner is paused along with the activity and resumed in onResume.
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
    private void requestNewInterstitial() {
        // Each request adds DEVICE_ID as a test device before loading into the interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
// Request for Ads
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Setup the banner at the bottom of the screen.
     */
    private void setUpBottomBanner() {
        // Uses the same request setup as the interstitial. This is called only when the monthly
        // flag is not true.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events have no effect here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }
        });
    }
}
