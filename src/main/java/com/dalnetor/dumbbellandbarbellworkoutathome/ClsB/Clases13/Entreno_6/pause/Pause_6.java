/*
 * Runs a ten-second countdown screen that shows one exercise's name, animated GIF and picture,
 * then opens MainActivity6 when the count ends. onCreate builds the views and starts a
 * CountDownTimer whose ticks update the timer text and progress bar and record timeRemaining.
 * Buttons stop the timer indirectly: they set isPaused or isCanceled, and the next tick sees the
 * flag and cancels its own timer. Continue replaces the timer with a new one started from
 * timeRemaining, and onStop and onStart reuse that path through resumeOnStart. Subscription flags,
 * kept in a separate preferences file, decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Passed to addTestDevice on every AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription flags. The whistle and
     * voice settings live in the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    String ejercicio0Name;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Read on every tick of whichever countdown is running. While it is true, the next tick
     * cancels the timer rather than updating the screen.
     */
    private boolean isPaused=false;
    /**
     * Works like isPaused but is set when the screen is being left. Continue clears it again.
     */
    private boolean isCanceled=false;
    /**
     * Last millisUntilFinished recorded while the countdown was running. Continue starts its new
     * timer from this value, so a pause at 6.3 s resumes at 6.3 s.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running. It makes onStart press Continue
     * once, restarting the count from timeRemaining.
     */
    private boolean resumeOnStart = false;

    // Get a Preference object for our Preferences file
    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is Context.MODE_PRIVATE. Every read of a subscription flag goes through this
        // file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get a Preference Editor
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences( PREF_FILE, 0 );
        return pref.edit();
    }

    // Get the value of an item from the Preference Object
    public boolean getSubscribeItemValueFromPref(String key){

        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, which the callers treat as not subscribed.
        return pref.getBoolean(key, false);
    }// getSubscribeItemValueFromPref()

    // Save the value of an item in the preference object
    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        SharedPreferences.Editor prefsEditor = getPreferenceEditObject();
        // commit() writes synchronously, so a later getSubscribeItemValueFromPref in this process
        // sees the new value.
        prefsEditor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Fixes portrait orientation before inflating the layout, and every findViewById below
        // depends on this layout.
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //Nombre del ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.man_m9_7);
        //Nombre del ejercicio actual
        ejercicioName = getResources().getString(R.string.man_m9_12);
        //Descripcion del ejercicioActual
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_12);
        // Asset file name. It is read as raw bytes below and also passed to the detail screen as
        // the "gif" extra.
        ejercicioGif = "man_m9_12.gif";
        ejercicioVideo = "Vu5Zn145tYw";


        TextView nameTextView = (TextView) findViewById(R.id.titulo);
        nameTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory, because GifImageView takes a byte array rather
            // than a stream. If opening fails, the GIF view stays empty and setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicioImageView = (ImageView) findViewById(R.id.ejer6);
        ejercicioImageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints every opaque pixel of the icon with the red colour while keeping its shape.
        ejercicioImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // Copies into final locals so the anonymous click listener below can capture them.
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        LinearLayout btn =(LinearLayout)findViewById(R.id.info);
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving for DetailActCls means onStop will not set resumeOnStart,
                // so the countdown stays stopped on return until Continue is tapped.
                isPaused=true;
                Intent intent = new Intent(Pause_6.this,DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides: when it is true the banner is hidden, and the nested
        // checks hide it again. When it is false the banner is loaded, whatever the other two keys
        // hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }
        else {
            setUpBottomBanner();
        }

        //Texto pausa
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Initializing sharedPref with the default shared preferences for this activity
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration of the countdown in seconds. It drives both the starting milliseconds and the
        // progress scale below.
        String seconds = "10";


        duration = Integer.parseInt(seconds);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain toward the opposite side from its default
        // direction.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_6.this);

        // 10 s × 1000 gives 10000 ms. The int product is widened to long.
        long millisInput = duration * 1000;

        ImageView btn_info=(ImageView)findViewById(R.id.buttonInfoClases);
        btn_info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Constructing the dialog shows it; the countdown stays flagged as paused until
                // Continue.
                new DialogInfoGiantSet(Pause_6.this);


            }
        });



        // Ticks every 100 ms. Each tick shows whole seconds left (7500 ms shows 7). The progress
        // value is millisUntilFinished / (duration × 10), so 7500 / 100 gives 75, which is the
        // percentage of time left.
        countDownTimer = new CountDownTimer(millisInput,100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pause and cancel take effect here, within one 100 ms tick, instead of at the
                    // click. timeRemaining keeps the last value recorded before the flag was set.
                    this.cancel();
                }
            }

            public void onFinish() {
                // The whistle and voice settings default to true when they were never stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task with the
                // same affinity. Back from MainActivity6 therefore does not return to this
                // countdown.
                finishAffinity();
            }
        }.start();

        //Boton Cerrar
        ImageView buttonCerrar=(ImageView)findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog only dismisses itself on close or continue, so the countdown stays
                // paused until this screen's Continue button is pressed.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        //Boton Share
        ImageView buttonShare=(ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the store listing address for this app's package.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        //Boton Continuar
        ImageView buttonContinuar=(ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Continue announces itself by voice before restarting the count.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }

                gifImageView.startAnimation();
                isPaused=false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it immediately.
                isCanceled=false;

                    // Resume the countdown from the remaining time
                    long millisCurrent = timeRemaining;

                    if (countDownTimer != null) {
                        // Cancels any timer still alive, so two timers never run at once even if
                        // Continue is pressed while counting.
                        countDownTimer.cancel();
                    }
                    // Same tick and finish logic as the first timer, but it starts from
                    // timeRemaining. The progress scale still uses the full duration, so 4000 ms
                    // left shows 40.
                    countDownTimer = new CountDownTimer(millisCurrent,100) {
                        public void onTick(long millisUntilFinished) {

                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                this.cancel();
                            }
                        }

                        public void onFinish() {
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String s = ejercicioName;
                                ttsManager.initQueue(s);
                            }

                            progressBar.setProgress(0);

                            Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start();

            }
        });

        //Boton Pausa
        ImageView buttonPausa=(ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the paused position.
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }

            }
        });

        //Boton atras
        ImageView buttonLeft=(ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                isPaused=true;
                // isCanceled stops the timer on its next tick. finish() below closes only this
                // screen before MainActivity5 takes over, and the voice speaks the other exercise
                // name, ejercicio0Name.
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton adelante
        ImageView buttonRight=(ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                isPaused=true;
                // Skips the rest of the countdown and goes straight to MainActivity6 with the
                // current exercise name spoken. finish() closes only this activity, unlike the
                // timer's finishAffinity.
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is created for every user, but it is shown only from the close dialog's
        // exit button when the monthly key is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After an ad is closed, a new one starts loading right away so that a later show has
        // content.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Starts loading the first interstitial while the countdown runs.
        requestNewInterstitial();

    }

    // Clase usada para crear un cuadro de diálogo personalizado para cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Building the dialog shows it straight away. Callers set isPaused themselves, so the
         * count does not run behind the dialog.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Colour 0 is fully transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar =(ImageView)dialog.findViewById(R.id.buttonCerrar);

            Button salir =(Button)dialog.findViewById(R.id.buttonSalir);

            Button continuar=(Button)dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Opens Clase13ActivityEntreno6 first, then shows the interstitial only when
                    // the monthly subscription key is false.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno6.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown on its next tick, so the finish path does not open
                    // MainActivity6 after this screen closes.
                    isCanceled=true;

                    dialog.dismiss();
                    finish();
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
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate, so the GIF animates
        // whenever the screen becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, which clears the flags and restarts the timer from
            // timeRemaining. If voice is enabled, this also speaks the continue phrase.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and marked for automatic resume. A countdown the
        // user had paused or cancelled stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
            // super is not called, so Back never closes the screen directly. It shows the close
            // dialog and pauses the countdown instead.
            new DialogCerrarRutina(Pause_6.this);
            gifImageView.stopAnimation();
            isPaused=true;

    }
    private void requestNewInterstitial() {
        // A new request is built on each call, and the same test-device setting is applied to both
        // ad types.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Called from onCreate only when the monthly subscription key is false; otherwise the banner
     * view stays hidden and never loads.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading and closing the banner change no state here.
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
        // The null check covers the banner view not being found. Pause, resume and destroy are
        // passed on to the AdView so that it follows this activity's lifecycle.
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
