/*
 * Runs one timed exercise screen of a workout. It shows the exercise's title and looping GIF, runs
 * a 35‑second countdown with a progress bar and spoken cues, and offers pause, resume, info, share
 * and exit controls. Pausing works through the shared isPaused and isCanceled flags: the running
 * timer cancels itself on its next tick, and resume builds a fresh timer from the stored
 * timeRemaining. Subscription flags in a private preferences file decide whether the banner ad
 * loads and whether an interstitial shows on exit. The left arrow hands off to the Pause_24 screen
 * and closes this one.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.Clase12ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Counts down a single exercise. The timer, the flags and the text‑to‑speech manager are shared
 * between the click listeners and onCountdownFinish.
 */
public class MainActivity24 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds one boolean per subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every AdRequest built here through addTestDevice.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, exit and back. Any running timer checks it on each tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the left arrow or the exit dialog, so the timer stops
     * even if it is not paused.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds. It also sets the progress scale in onTick.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Milliseconds left at the last tick. Resume restarts from this value, so it stays 0 until the
     * first tick has run.
     */
    private long timeRemaining=0;
    /**
     * Replaced on every resume. onDestroy cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;

    //Remove Ads
    private SharedPreferences sharedPref;
    /**
     * Bottom banner ad. It is hidden for subscribers and loaded for everyone else.
     */
    private AdView mBottomBanner;
    //Interstitial
    private InterstitialAd mInterstitialAd;
    //Remove Ads
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. The application context is used so the preferences are
        // not tied to this activity.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String MY_SubscribeId) {
        SharedPreferences pref = getPreferenceObject();
        // An id that was never saved reads as false, which is treated as not subscribed.
        return pref.getBoolean(MY_SubscribeId, false);
    }
    public  void saveSubscribeItemValueToPref(String MY_SubscribeId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(MY_SubscribeId, value);
        // commit writes synchronously, so a read that follows right away sees the new value.
        editor.commit();
    }
    //Remove Ads
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName=getResources().getString(R.string.man_m3_15);
        ejercicioDesc=getResources().getString(R.string.Desc_man_m3_15);
        ejercicioGif="man_m3_15.gif";
        // The video id is passed unchanged to DetailActCls under the "video" extra.
        ejercicioVideo="Fw7hQr0gPs0";
        TextView title=findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //Imagen de fondo en el ImageView
        ImageView iv = (ImageView) findViewById(R.id.image);
        iv.setImageResource(R.drawable.clases_b_15);


        //GIF en el gifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            //Cargar animacion GIF
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        LinearLayout info = findViewById(R.id.info);
        //Abrir clase Detail con sus datos
        final String title2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gifsrc = ejercicioGif;
        final String video = ejercicioVideo;

        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses through the flag only. After returning from the detail screen the timer
                // stays stopped until the resume button is pressed.
                sharedPref= PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;

                Intent i = new Intent(MainActivity24.this, DetailActCls.class);
                i.putExtra("titulo", title2);
                i.putExtra("desc", desc2);
                i.putExtra("gif", gifsrc);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //Cargar imagen estatica tool
        ((ImageView) this.findViewById(R.id.ejer24)).setImageResource(R.drawable.ic_tool_8);


        ///VALOR TIEMPO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String valor = "35";
        // Always 35 here, so the countdown below starts at 35000 ms.
        duration = Integer.parseInt(valor);

        //BOTON INFO
        ImageView buttonInfo = this.findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog also pauses the countdown by setting the flag.
                new DialogInfoClase15(MainActivity24.this);

            }

        });

        //Remove Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is hidden or loaded. The inner checks
        // set the same GONE visibility again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }
        else{
            setUpBottomBanner();
        }


        //Boton continuar
        ImageView continuar = this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last stored tick. For example, pausing at 20400 ms left
                // restarts the countdown with 20400 ms.
                long tiempo=timeRemaining;
                // Cancels the old timer explicitly, because a pause followed quickly by resume may
                // come before its next tick. Without this, two timers would run at once and both
                // would write timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempo, 100) {
                    //Formato ms
                    public void onTick(long millisUntilFinished) {
                        if (isPaused  || isCanceled ) {
                            cancel();
                        } else {
                            // Display the remaining seconds to app interface
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Maps the remaining milliseconds onto a 0–100 scale. With duration 35
                            // the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Store the remaining milliseconds
                            timeRemaining = millisUntilFinished;

                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // VOZ continuar
                //Activar o desacitvar voz
                if (sharedPref.getBoolean("voz", true)) {
                    String textWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textWeiter);

                }
            }
        });

        ImageView buttonPausa = this.findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause only stops the GIF and sets the flag. The timer ends itself on its next
                // tick, keeping the last timeRemaining for resume.
                gifImageView.stopAnimation();
                //Activar o desacitvar voz
                if (sharedPref.getBoolean("voz", true)) {
                    String textWeiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textWeiter);
                }
                isPaused = true;
            }
        });

        ////////////PLAY EJERCICIOS
        // PREVIOUS

        ImageView buttonPrev = this.findViewById(R.id.left);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick before this
                // screen is replaced.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {

                    String textPausa = getResources().getString(R.string.pausa) ;
                    String ejercicioAnadido = ejercicioName;
                    // The spoken text is the pause phrase followed directly by the exercise name.
                    ttsManager.initQueue(textPausa+ejercicioAnadido);

                }

                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                // Passing 0, 0 switches to the pause screen without a transition animation.
                overridePendingTransition(0, 0);

                // Finishing removes this screen from the back stack, so going back from the pause
                // screen does not return here.
                finish();
            }
        });
        // NEXT Clase ejercicio
        ImageView buttonNext = this.findViewById(R.id.right);
        // This screen has no next exercise, so the right arrow is hidden.
        buttonNext.setVisibility(View.GONE);


        //BOTON CERRAR Salir rutina
        ImageView buttonCerrar = this.findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog shows first and the countdown is paused behind it. Dismissing
                // the dialog does not resume the countdown.
                new MainActivity24.DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }

        });

        //BOTON SHARE
        ImageView buttonShare = this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and the user resumes it with the continue button.
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        //PROGRESS BAR TIMER
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it drains from the opposite side as the value
        // falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created after the listeners are attached. This works because
        // listeners can only fire once onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initial countdown of duration * 1000 ms (35000) with a 100 ms interval. It has the same
        // tick logic as the resume timer.
        countDownTimer = new CountDownTimer(duration * 1000, 100){
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled ) {
                    cancel();
                } else {
                    // Display the remaining seconds to app interface
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //AD Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Set an AdListener for the InterstitialAd
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next interstitial as soon as one is closed, so another is ready for
                // the next exit.
                requestNewInterstitial();
            }
        });

        // Load the first interstitial
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, whatever the pause state is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the exit confirmation and pauses the countdown.
        new MainActivity24.DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void onCountdownFinish() {
        // Forces the bar and label to their end state, since the last tick may have left a value
        // above 0.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        //Activar o desacitvar pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Activar o desacitvar voz
        if (sharedPref.getBoolean("voz", true)) {
            String textEnd = getResources().getString(R.string.end);
            ttsManager.initQueue(textEnd);
        }
    }


    //INTERSTICIAL AD
    //Ad Request
    private void requestNewInterstitial() {
        // Builds a fresh request for each load. Every request carries DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    //BOTTOM BANNER
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called only when the monthly subscription flag is false.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is found in onCreate, so this null check only matters if the lookup returned
        // nothing.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner ad together with the activity, matching the resume call in
            // onResume.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // countDownTimer is always assigned in onCreate, so it is not null here. Cancelling keeps
        // onFinish from running after the screen is gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * The exit confirmation dialog. It builds and shows itself in its constructor, so creating an
     * instance is enough.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside dismisses the dialog, the same as the
            // close and continue buttons.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout list screen before this one finishes.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno8.class));
                    // Only the monthly flag decides whether the interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the running countdown on its next tick; then the dialog is dismissed
                    // and this screen finished.
                    isCanceled = true;

                    // Dismisses the dialog before finishing, so its window does not outlive the
                    // activity.
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog. The countdown stays paused until the
                    // screen's resume button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


}
