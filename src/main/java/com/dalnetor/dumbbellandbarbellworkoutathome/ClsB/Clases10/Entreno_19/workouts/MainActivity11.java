/*
 * Runs one timed exercise screen: it shows the exercise title and animated GIF, counts down 35
 * seconds on a text view and a progress bar, then hands off to the Pause_12 activity. The two
 * flags isPaused and isCanceled are shared by every button, the lifecycle callbacks and the timer,
 * which cancels itself on its next tick once either is set. timeRemaining stores the last ticked
 * value so that the continue button can start a fresh timer from that point. Banner and
 * interstitial ads load only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.Clase10ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    /**
     * Set once in onCreate from string resources and fixed values; the click handlers and
     * onCountdownFinish read them later, so they must be assigned before any listener can fire.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo,ejercicioNext;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close and navigation; read on each timer tick, which then cancels
     * the running timer. Only the continue button sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for another exercise or closed for good; like isPaused it
     * stops the timer, and onStop will not arm an automatic resume while it is true.
     */
    private boolean isCanceled = false;
    private int duration;
    private ProgressBar progressBar;
    /**
     * Milliseconds left at the last running tick. The continue button builds its new timer from
     * this value, so it stays frozen while paused.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it; a timer the user
     * paused stays paused after the app returns.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Mode 0 is private mode; this store holds the subscription flags and is separate from the
     * default preferences used for the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key never written reads as false, so a new install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean value){
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }


    /**
     * Builds the whole screen, wires every button, starts the first countdown and prepares the
     * interstitial ad; the timer is created after progressBar, textView and ttsManager are
     * assigned because its callbacks and the continue handler use them.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m7_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_17);
        ejercicioGif = "barra_m7_17.gif";
        ejercicioVideo = "2U73BepNO-I";
        ejercicioNext = getResources().getString(R.string.barra_m7_17);


        ImageView foto1 = findViewById(R.id.image);
        foto1.setImageResource(R.drawable.clases_b_09);

        TextView mostrarNombreEjercicio = findViewById(R.id.titulo);
        mostrarNombreEjercicio.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The asset is read fully into memory before being handed to the view; if it cannot be
            // opened the exception is swallowed and the screen simply shows no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif ;
        final String video = ejercicioVideo;

        ImageView ims2 = findViewById(R.id.ejer11);

        ims2.setImageResource(R.drawable.ic_tool_8);


        LinearLayout contmas = findViewById(R.id.info);

        contmas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here makes the timer cancel itself on its next tick, so returning from
                // the detail screen needs the continue button to restart it.
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this,DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Seconds of exercise time; it sets the first timer length (35 × 1000 = 35000 ms) and the
        // progress divisor.
        duration= Integer.parseInt("35");



        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno8(MainActivity11.this);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden,
        // whatever the other two flags hold, and when false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming always creates a new timer, because a CountDownTimer cancelled in
                // onTick cannot be restarted; the old one is cancelled first so two timers never
                // run at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanudar el CountDownTimer
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Maps remaining time to a 100-to-0 scale: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 350 ms
                            // gives 1.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante del CountDownTimer
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Self-cancelling on the first tick after a pause means the countdown
                            // stops within about one 100 ms interval of the flag being set.
                            cancel(); // Cancelar el CountDownTimer si ha sido pausado o cancelado
                        }
                    }

                    public void onFinish() {
                        // El temporizador ha terminado
                        onCountdownFinish();
                    }
                }.start();

                // The voice setting defaults to on when the user has never changed it.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });




        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                // The timer is not cancelled directly; it notices the flag on its next tick and
                // stops, leaving timeRemaining at its last value.
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set before leaving so that any tick still queued cancels the
                // timer instead of updating views of a finishing activity.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // The spoken phrase is the pause text followed directly by the exercise name,
                    // with no separator added here.
                    ttsManager.initQueue(texto+next);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


            ImageView right = findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPaused = true;
                    // Same shutdown as the left arrow, but navigates to Pause_12, the same target
                    // used when the countdown ends on its own.
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String texto = getResources().getString(R.string.pausa);
                        String next = ejercicioNext;
                        ttsManager.initQueue(texto+next);
                    }
                    Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });


            ImageView buttonClose = findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog builds and shows itself in its constructor, so no reference is
                    // kept; the timer is paused while it is open.
                    new DialogCerrarRutina(MainActivity11.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });


            ImageView imageView = (ImageView) findViewById(R.id.buttonShare);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;


                    String message = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                    // The plain-text type lets any app that accepts shared text appear in the
                    // chooser.
                    sendIntent.setType("text/plain");
//to show custom title on chooser window use below code
                    startActivity(Intent.createChooser(sendIntent, "Share with"));
                }
            });


            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Rotating the bar by 180 degrees makes it drain from the opposite side as progress
            // falls from 100 to 0.
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);


            // initialize Text to Speech
            ttsManager = new TTSManager();
            // The engine must be initialised before any initQueue call, which can happen as soon
            // as a button is tapped or the timer ends.
            ttsManager.init(this);
            {


                // With duration 35 this is 35000 ms, ticking every 100 ms.
                final long millisInFuture = duration * 1000;
                final long countDownInterval = 100;

                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante del CountDownTimer
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancelar el CountDownTimer si ha sido pausado o cancelado
                        }
                    }


                    public void onFinish() {
                        // El temporizador ha terminado
                        onCountdownFinish();
                    }
                }.start();
            }


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The result of this call is not used.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }
        });


        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first launch, where
        // resumeOnStart is still false.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so the resume path is identical to a user tap,
            // rebuilding the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume; the cancel call ends it
        // immediately rather than waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close dialog and pauses, as the close button
        // does.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog shown by the close button and by Back; it offers dismiss, continue or
     * leaving the routine.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarIntent = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button saltarActi = (Button) dialog.findViewById(R.id.buttonSalir);
            Button button = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarIntent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the user must press continue to restart
                    // the countdown.
                    dialog.dismiss();
                }
            });
            saltarActi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The routine screen is started before the ad is shown and before this
                    // activity finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno19.class);

                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }
                    else
                    {
                        // Reached only when the monthly flag is false; subscribers with that flag
                        // set skip the ad.
                        mInterstitialAd.show();
                    }
                    // Marks the timer as cancelled so any pending tick stops it before finish
                    // runs.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    private void onCountdownFinish() {
        // Acciones a realizar cuando el temporizador haya terminado
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true))
        {
            // The whistle setting is read from the default preferences and defaults to on.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(texto+next);
        }



        // The same hand-off as the right arrow; finishing removes this screen from the back stack.
        startActivity(new Intent(MainActivity11.this, Pause_12.class));
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {

        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener for the AdView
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
        if (mBottomBanner != null) {
            // The banner is paused and resumed with the activity so it does not keep refreshing
            // while the screen is hidden.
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
        if (mBottomBanner != null ) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }


    /**
     * Uses the same test-device request as the banner; called once from onCreate and again after
     * every closed interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


}
