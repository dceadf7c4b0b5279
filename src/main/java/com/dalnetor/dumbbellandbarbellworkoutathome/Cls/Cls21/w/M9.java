/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, plays its GIF
 * from the app assets, and counts 50 seconds down on a text label and a progress bar, then moves
 * on to the next screen, P10. A shared pair of flags, isPaused and isCanceled, is read on every
 * timer tick, and the tick that sees either flag cancels the timer, while timeRemaining keeps the
 * last running value so the continue button can restart from it. onStop and onStart use
 * resumeOnStart to pause and later resume a countdown that was running when the screen left view.
 * Spoken cues go through TTSManager when the "voz" setting allows, and a banner and an
 * interstitial ad are loaded unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.Cl21Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.DialogInfoClases21NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {
    /**
     * Preference file that holds the subscription flags; it is opened with mode 0
     * (Context.MODE_PRIVATE) and is separate from the default preferences that hold the "voz" and
     * "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every ad request built in this class.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in whole seconds; it is also the divisor base for the progress value, so it
     * must not be 0.
     */
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * Set by every button that leaves or interrupts the exercise; the next timer tick that sees it
     * true cancels the timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (previous, next, or exit), so a timer tick that
     * is still pending stops instead of updating.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * then resumes it automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise data filled in onCreate and passed to the detail screen and the spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Reads from PREF_FILE, not from the default preferences used for the voice and whistle
     * settings.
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
     * Returns false for any key that was never stored, so a user without a saved subscription flag
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, and its success result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Name of the following exercise, spoken when moving to P10.
     */
    String ejercicioNext;


    /**
     * Loads this exercise's data, wires every button, builds the TTS manager, starts the 50-second
     * countdown at once, and starts loading the interstitial ad. Views used by the timer ticks are
     * looked up before the timer starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z24);
        ejercicioDesc = getResources().getString(R.string.Desc_z24);
        // Asset file name read below and also sent to the detail screen.
        ejercicioGif = "z24.gif";
        ejercicioVideo = "Dimhm8K_8T0";
        ejercicioNext = getResources().getString(R.string.z25);
            ImageView foto = (ImageView) findViewById(R.id.image);
            foto.setImageResource(R.drawable.clases_21);
            TextView titulo = (TextView) findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

            gifImageView = (GifImageView) findViewById(R.id.gifImageView);

            // An IOException is caught and ignored, so a missing or unreadable asset leaves the
            // GIF view without animation while the rest of the screen still works.
            try {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();

            } catch (IOException e) {

            }

            // Final copies so the anonymous click listener below can capture them.
            final String titu = ejercicioName;
            final String des = ejercicioDesc;
            final String gifName = ejercicioGif;
            final String videoId = ejercicioVideo;

            ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
            ejer9.setImageResource(R.drawable.ic_tool_8);

            LinearLayout info = (LinearLayout) findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    // Pausing here means that on return from the detail screen onStop sees
                    // isPaused already true and leaves resumeOnStart false, so the user must press
                    // continue to restart the countdown.
                    isPaused = true;
                    Intent intent = new Intent(M9.this, DetailActCls.class);
                    intent.putExtra("titulo", titu);
                    intent.putExtra("desc", des);
                    intent.putExtra("gif", gifName);
                    intent.putExtra("video", videoId);
                    startActivity(intent);
                }
            });

            // Default preferences hold the user settings "voz" and "pito"; both are read with a
            // default of true.
            sharedPref
                    = PreferenceManager.getDefaultSharedPreferences(this);
            String timeString = "50";
            // The string "50" parses to 50, giving a 50-second countdown.
            duration = Integer.parseInt(timeString);

            //BOTONES DE INFORMACION
            ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
            infoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Constructing the dialog object is what builds and shows it; the reference
                    // itself is not used afterwards.
                    DialogInfoClases21NoEquip dialoginfoClases = new DialogInfoClases21NoEquip(M9.this);
                }
            });

            //BOTON ANUNCIO
            mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
            // Only the monthly flag decides: when it is true the banner is hidden, and the nested
            // biyearly and yearly checks only repeat the same hide; when it is false an ad is
            // requested.
            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                //hide ads
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    //hide ads
                    mBottomBanner.setVisibility(View.GONE);
                    if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        //hide ads
                        mBottomBanner.setVisibility(View.GONE);
                    }}}
            else{
                setUpBottomBanner();
            }

            ImageView mContinuar = (ImageView) findViewById(R.id.continuar);
            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resumes the countdown by replacing any existing timer with a new one that
                    // starts at timeRemaining; onStart also triggers this handler through
                    // performClick.
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // Inicializar el conteo desde el tiempo restante
                    long startTime = timeRemaining;
                    // Cancelling first keeps two timers from ticking and finishing at the same
                    // time.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(startTime, 100) {
                        public void onTick(long millisUntilFinished) {
                            // Both flags are checked on every tick, so a pause set between ticks
                            // stops this timer on its next tick and timeRemaining keeps the value
                            // from the tick before it.
                            if (!isPaused && !isCanceled)
                            {
                                textView.setText(String.valueOf(millisUntilFinished/1000));
                                // Progress is milliseconds left divided by duration*10; with
                                // duration 50 that is a divisor of 500, so 50000 ms gives 100 and
                                // 25000 ms gives 50.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                // Guardar el tiempo restante
                                timeRemaining = millisUntilFinished;
                            }
                            else
                            {
                                cancel();
                            }
                        }

                        public void onFinish() {
                            onCountdownFinish();
                        }
                    }.start();
                    // ttsManager is created later in onCreate, but clicks can only arrive after
                    // onCreate returns, so it is set by the time this runs.
                    if (sharedPref.getBoolean("voz", true))
                    {
                        String text10 = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(text10);
                    }
                }
            });

            //BOTON PAUSAR
            ImageView mPausa = (ImageView) findViewById(R.id.pausa);
            mPausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    if (sharedPref.getBoolean("voz", true))
                    {
                        String text11 = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(text11);
                    }
                    // The timer is not cancelled here; the flag makes the next tick cancel it.
                    isPaused = true;
                }
            });

            //BOTON ATRAS
            ImageView mLeft = (ImageView) findViewById(R.id.left);
            mLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets both flags before leaving so that a tick still pending stops instead of
                    // updating.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String text003 = getResources().getString(R.string.pausa);
                        String textY = ejercicioName;
                        // The resource text is placed directly in front of the exercise name with
                        // no separator added here.
                        String text3BB = text003 + textY;
                        ttsManager.initQueue(text3BB);
                    }
                    // P9 is the previous screen; transition animations are turned off and this
                    // activity is finished so it does not stay on the back stack.
                    Intent intent = new Intent(M9.this, P9.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();
                }
            });

            //BOTON SIGUIENTE
            ImageView mRight = (ImageView) findViewById(R.id.right);
            mRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same exit sequence as the back button, but it speaks the next exercise name
                    // and opens P10.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true))
                    {
                        String textNext3H = getResources().getString(R.string.pausa);
                        String NextY = ejercicioNext;
                        String text5YY = textNext3H + NextY;
                        ttsManager.initQueue(text5YY);
                    }
                    Intent intent = new Intent(M9.this, P10.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();
                }
            });

            //BOTON CERRAR
            ImageView mClose = (ImageView) findViewById(R.id.buttonClose);
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the exit dialog and pauses; closing the dialog does not resume the
                    // countdown.
                    DialogCerrarRutina dialogcerrar = new DialogCerrarRutina(M9.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            //BOTON COMPARTIR
            ImageView mShare = (ImageView) findViewById(R.id.buttonShare);
            mShare.setOnClickListener(new View.OnClickListener() {
                @Override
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

            // Inicializar la barra de progreso
            progressBar = findViewById(R.id.progressBar);
            // Rotating 180 degrees draws the bar from the opposite side as it drains.
            progressBar.setRotation(180);

            // Inicializar el TextView
            textView = findViewById(R.id.timer);
            // Created before the countdown starts, since onCountdownFinish and the continue
            // handler use it.
            ttsManager = new TTSManager();
            ttsManager.init(M9.this);

            // Convertir duración a milisegundos
            long durationInMillis = duration * 1000;
            // First countdown, started as soon as the screen is created: 50 * 1000 = 50000 ms. It
            // uses the same tick logic as the continue handler.
            countDownTimer = new CountDownTimer(durationInMillis, 100) {
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled)
                    {
                        textView.setText(String.valueOf(millisUntilFinished/1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        // Guardar el tiempo restante
                        timeRemaining = millisUntilFinished;
                    }
                    else
                    {
                        cancel();
                    }

                }
                public void onFinish() {
                    // Código a ejecutar cuando el tiempo termina
                    onCountdownFinish();
                }

            }.start();
            //INTERSTICIAL AD
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            // set the ad unit ID
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

            mInterstitialAd.isLoaded();
            // Requests a fresh interstitial each time one is closed, so another is ready for the
            // next exit.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
            // First interstitial request, made at screen creation.
            requestNewInterstitial();
        }



    /**
     * Restarts the GIF each time the screen becomes visible. On first creation resumeOnStart is
     * false, so only the countdown started in onCreate runs.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Clears the flag before simulating the continue click so the resume happens only once.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A countdown still running when the screen leaves view is stopped and marked for resume; one
     * already paused or cancelled stays as it is.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick, since ticks should not
            // update the views while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * The default back behavior is replaced: super is not called, so back only pauses and shows
     * the exit dialog and does not finish the activity.
     */
    @Override
    public void onBackPressed(){
        DialogCerrarRutina dialogcerrar = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
        /**
         * Called when a countdown ends without being cancelled: it zeroes the bar, plays the
         * whistle if "pito" allows, announces the next exercise if "voz" allows, then replaces
         * this screen with P10.
         */
        private void onCountdownFinish() {
            progressBar.setProgress(0);
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }
            if (sharedPref.getBoolean("voz", true))
            {
                String text001 = getResources().getString(R.string.pausa);
                String textSS = ejercicioNext;
                String text3BL = text001 + textSS;
                ttsManager.initQueue(text3BL);
            }
            Intent intent = new Intent(M9.this, P10.class);
            startActivity(intent);
            overridePendingTransition(0,0);
            finish();
        }


        /**
         * Requests a banner ad; the listener callbacks are empty, so load and close events trigger
         * no action.
         */
        private void setUpBottomBanner() {

            AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
            mBottomBanner.loadAd(adRequest);
            mBottomBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the ad is closed.
                }
            });
        }

    /**
     * Forwards resume, pause and destroy to the banner; the null checks cover the case where
     * onCreate did not reach the banner lookup.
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
         * Exit confirmation dialog, built and shown entirely in the constructor: the close icon
         * and continue button only dismiss it, and the exit button leaves the routine.
         */
        private class DialogCerrarRutina {
            private DialogCerrarRutina(Context context){
                //CERRAR RUTINA
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Cancelable, so back or an outside tap dismisses it like the close icon, leaving
                // the exercise paused.
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_cerrar_rutina);
                ImageView mcerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                Button msalir = (Button) dialog.findViewById(R.id.buttonSalir);
                Button mcontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
                //BOTON CERRAR RUTINA
                mcerrarDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                //BOTON SALIR DE RUTINA

                msalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the Cl21Act screen, shows the interstitial unless the monthly flag
                        // is true (the nested checks do nothing more), then closes this screen.
                        Intent K10 = new Intent(getApplicationContext(), Cl21Act.class);
                        startActivity(K10);
                        //anuncio//

                        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                            //hide ads
                            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                //hide ads
                                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                    //hide ads
                                }}}
                        else{
                            mInterstitialAd.show();
                        }
                        // Cl21Act is started and this activity is finished. Cancelling stops the
                        // countdown so it cannot move on to P10 in the background.
                        isCanceled = true;
                        dialog.dismiss();
                        finish();
                    }
                });
                //BOTON CONTINUAR RUTINA
                mcontinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only dismisses the dialog; the countdown stays paused until the screen's
                        // own continue button is pressed.
                        dialog.dismiss();
                    }
                });
                // Shown at the end of construction, after every button has its listener.
                dialog.show();
            }
        }
        //TERMINA CERRAR RUTINA
        //INTERSTITIAL AD METHOD
        private void requestNewInterstitial() {
            // Builds a new request with DEVICE_ID as a test device and starts loading the
            // interstitial; used at creation and after each close.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
            mInterstitialAd.loadAd(adRequest);
        }
    }
