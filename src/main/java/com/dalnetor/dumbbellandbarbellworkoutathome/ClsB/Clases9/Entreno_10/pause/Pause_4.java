/*
 * Runs a timed rest screen between two exercises of a workout routine. It shows the next
 * exercise's name and animated GIF, counts 60 seconds down on a progress bar and a text view, then
 * plays a whistle, speaks the next exercise name and opens MainActivity4. Pause, continue,
 * previous, next, info, share and close controls all work through two shared flags, isPaused and
 * isCanceled. The running timer checks these on every tick and cancels itself, and continue
 * rebuilds a timer from timeRemaining. Ads are shown only when the stored monthly subscription
 * flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.Clase9ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Name of the preference file that holds subscription flags; the user settings "pito" and
     * "voz" are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    // Instance of shared preferences to get user settings
    private SharedPreferences sharedPref;

    //Progress bar
    private ProgressBar progressBar;

    //Text view to shw timer
    private TextView textView;

    // max progress
    private int duration;

    // text to speech
    private TTSManager ttsManager = null;

    /**
     * When set, the running timer cancels itself on its next tick; continue clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen for another, so onStop does not arrange an automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran, and the starting length of a timer rebuilt by
     * continue; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart can restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 opens the file as private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A product id never saved reads as false, so ads show until a purchase is stored.
     */
    public boolean getSubscribeItemValueFromPref(String productId){
        return getPreferenceObject().getBoolean(productId, false);
    }

    // Save subscribe status
    public void saveSubscribeItemValueToPref(String productId,boolean value){
        // commit() writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The exercise shown here is ejercicioName; ejercicio0Name is spoken only when going back
        // with the left button.
        ejercicio0Name = getResources().getString(R.string.barra_m3_8);
        ejercicioName = getResources().getString(R.string.barra_m3_26);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_26);
        ejercicioGif = "barra_m3_26.gif";
        ejercicioVideo = "ImbwIYYQu18";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The asset is read whole into memory before the view animates it; on IOException the view
        // stays empty and the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        // Copies captured by the info listener, which forwards them as extras to DetailActCls.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening details pauses the timer; because isPaused is then true, onStop sets no
                // automatic resume, and the user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // A true monthly flag hides the banner; otherwise setUpBottomBanner loads one.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Check whether Subscription id is already purchased or not
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            //Initialize Ads banner
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        //Instantiating the shared preference object
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // A rest of 60 seconds; below it becomes 60 * 1000 = 60000 ms for the timer, well inside
        // int range.
        duration = Integer.parseInt("60");

        //Initializing progress bar
        progressBar = findViewById(R.id.progressBar);

        // Rotated half a turn so the bar fills and drains from the opposite end to its default.
        progressBar.setRotation(180);

        //Text view to show counter
        textView = findViewById(R.id.timer);

        // Set up here, before the timer starts, because onFinish and every button speak through
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Convert seconds to millisecond for countdowntimer
        long i = duration * 1000;

        ImageView buttonIinfo = findViewById(R.id.buttonInfoClases);
        buttonIinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno10(Pause_4.this);
            }
        });

        //Creating CountDownTimer of max duration and sub division
        countDownTimer = new CountDownTimer(i, 100) {

            // Runs every 100 ms. The bar value is millis / (duration * 10): with 60 s the divisor
            // is 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
            @Override
            public void onTick(long millis) {
                // A pause takes effect at the next tick, so up to 100 ms after the click, and
                // timeRemaining keeps the value of the tick before it.
                if (isPaused || isCanceled) {
                    //If the user request to cancel or paused the
                    //CountDownTimer we will cancel the current instance
                    cancel();
                } else {
                    //Showing seconds remaining in text view
                    textView.setText(String.valueOf(millis / 1000));

                    //Calculating progress percentage
                    int progress = (int) (millis / (duration * 10));

                    //Showing the progress on progress bar
                    progressBar.setProgress(progress);

                    // Saved so a later continue can resume from this point.
                    timeRemaining = millis;
                }
            }

            // Each sound depends on its own setting, and both default to on when the user never
            // set them.
            @Override
            public void onFinish() {
                //setting zero when the timer is finished
                //Check if user wants to play pito sound after timer is finished or not
                if (sharedPref.getBoolean("pito", true)) {
                    //If yes play pito sound
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Check if user wants voice prompt or now
                if (sharedPref.getBoolean("voz", true)) {
                    //If yes then announce the next exercise via tts
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);//Iniciar la nueva actividad

                overridePendingTransition(0, 0);//Aplicar la transicion de la actividad.
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back from MainActivity4 does not return here.
                finishAffinity();

            }
        };

        // Starts the first countdown of the full 60 s as soon as the screen is created.
        countDownTimer.start();//startCountDown counter

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @
                    Override
            public void onClick(View v) {
                // Only pauses; the dialog's Continuar button just dismisses it, so counting
                // resumes only through the continue button.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @
                    Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers the store page as plain text through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @
                    Override
            public void onClick(View v) {

                //Check if user wants voice prompt or now
                if (sharedPref.getBoolean("voz", true)) {
                    //If yes then announce via tts that the workout continues
                    String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }

                // Both flags are cleared before the new timer exists, so its first tick does not
                // cancel it.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // A new timer is built from the time saved at the last tick, after the earlier
                // instance is cancelled.
                long i = timeRemaining;

                //Creating CountDownTimer of max duration and sub division
                if (countDownTimer != null) {
                    // Stops the earlier instance even when it is still running, so pressing
                    // continue twice never leaves two timers counting.
                    countDownTimer.cancel();
                }
                // Built from timeRemaining rather than the full duration, so a rest paused at
                // 42000 ms resumes at 42000 ms while the bar still scales against 60 s.
                countDownTimer = new CountDownTimer(i, 100) {

                    @Override
                    public void onTick(long millis) {
                        if (isPaused || isCanceled) {
                            //If the user request to cancel or paused the
                            //CountDownTimer we will cancel the current instance
                            cancel();
                        } else {
                            //Showing seconds remaining in text view
                            textView.setText(String.valueOf(millis / 1000));

                            //Calculating progress percentage
                            int progress = (int) (millis / (duration * 10));

                            //Showing the progress on progress bar
                            progressBar.setProgress(progress);

                            // The rebuilt timer keeps updating the same field, so pausing and
                            // continuing can repeat any number of times.
                            timeRemaining = millis;
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Same finish steps as the first timer: sound, voice, reset bar, open
                        // MainActivity4 and close the affinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            //If yes play pito sound
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }


                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);//Iniciar la nueva actividad

                        overridePendingTransition(0, 0);//Aplicar la transicion de la actividad.
                        finishAffinity();

                    }
                };

                countDownTimer.start();//startCountDown counter

            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @
                    Override
            public void onClick(View v) {
                // The timer stops itself at the next tick; timeRemaining keeps the point where
                // continue will start again.
                gifImageView.stopAnimation();
                isPaused = true;

                //Check if user wants voice prompt or now
                if (sharedPref.getBoolean("voz", true)) {
                    //If yes then announce the pause via tts
                    String ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }

            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @
                    Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels itself and onStop, which runs as this
                // screen leaves, does not arrange a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //If yes then announce the previous exercise via tts
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                // Goes back to MainActivity3; finish() closes only this screen, unlike the
                // finishAffinity used when the rest runs out.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);//Iniciar la nueva actividad

                overridePendingTransition(0, 0);//Aplicar la transicion de la actividad.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @
                    Override
            public void onClick(View v) {
                // Skips the rest of the pause: same flag handling as the left button, then moves
                // on to MainActivity4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //If yes then announce the next exercise via tts
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);//Iniciar la nueva actividad

                overridePendingTransition(0, 0);//Aplicar la transicion de la actividad.
                finish();
            }
        });

        // Created even for subscribers, but shown only from the exit dialog when the monthly flag
        // is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        //Setup intersitial ad listener
        mInterstitialAd.setAdListener(new AdListener() {
            @
                    Override
            public void onAdClosed() {
                // Loads a fresh ad once one is closed, so another is ready for a later exit.
                requestNewInterstitial();
            }
        });

        //Request for a new intersitial ad
        requestNewInterstitial();
    }

    @
            Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, since onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the voice prompt and timer rebuild
            // run exactly as for a user tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @
            Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here, with resumeOnStart remembering it; a timer the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for the next tick, since ticks may keep
            // arriving while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @
            Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the exit dialog.
        new Pause_4.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Every interstitial request is built with DEVICE_ID registered as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false; the listener's handlers do nothing.
     */
    private void setUpBottomBanner(){

        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @
                    Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        });
    }


    @
            Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls are forwarded to the banner view; the null check guards a layout without
        // it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @
            Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @
            Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows its dialog in the constructor, so callers create it only for that effect
     * and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            // No title and a transparent window background, so only the custom layout is visible.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @
                        Override
                public void onClick(View v) {

                    // Opens the routine screen; the timer is already paused, since every caller
                    // sets isPaused.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno10.class));
                    // Subscribers with the monthly flag set skip the interstitial; everyone else
                    // is shown it on exit.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else{
                        //Show intersitial ad
                        mInterstitialAd.show();
                    }

                    // Set before finish so onStop, which runs as this screen closes, does not mark
                    // the timer for resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @
                        Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
