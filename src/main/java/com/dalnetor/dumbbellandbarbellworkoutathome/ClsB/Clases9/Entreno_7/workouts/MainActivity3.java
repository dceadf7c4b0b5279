/*
 * Runs one timed exercise step of a workout. It shows the exercise GIF and name, counts down 35
 * seconds on a progress bar and a text, and then moves on to a pause screen. The shared flags
 * isPaused and isCanceled are read on every timer tick, so buttons, dialogs and onStop stop the
 * countdown just by setting them. timeRemaining records where the countdown stopped, so the
 * continue button can start a new timer from that point. Voice prompts go through TTSManager when
 * the default-preference key "voz" is on, and subscription flags in a private preference file
 * decide whether banner and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.Clase9ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    //Intent
    String ejercicioName;
    /**
     * Description, asset GIF file name and video id for the current exercise; onCreate copies them
     * into finals and passes them as extras to the detail screen.
     */
    String ejercicioDesc;
    /**
     * Name of the following exercise, spoken when moving forward to Pause_4 by the right button or
     * at the end of the countdown.
     */
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    //Extra
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds; onCreate sets it to 35, and it is used both for the timer
     * total and for scaling the progress value.
     */
    private int duration;
    //Barra de tiempo
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set whenever the countdown should stop; the running timer stops at its next tick rather than
     * at once.
     */
    private boolean isPaused=false;
    /**
     * Set when leaving this step for another screen; like isPaused it stops the timer, and it also
     * keeps onStop from scheduling a resume.
     */
    private boolean isCanceled=false;
    /**
     * Milliseconds left at the last tick that updated the views; the continue button starts a new
     * timer from this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts it once; a pause the user
     * made is not undone.
     */
    private boolean resumeOnStart = false;
    //Text-to speech
    private TTSManager ttsManager = null;
    //Animacion gif
    private GifImageView gifImageView;
    //Anuncio
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice on every ad request built here.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //Subscripcion
    public static final String PREF_FILE = "MyPrfDB";



    // GET preference obj.
    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens the subscription file as private to the app. Both helpers use the same
        // PREF_FILE, which is separate from the default preferences that hold the voice and
        // whistle settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    // GET preference editor.
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    // GET subscription item's value from shared preference
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a user with no stored flag is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    // SET subscription item's value to shared preference
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is stored before this method returns.
        SharedPreferences.Editor edit = getPreferenceEditObject();
        // Save preference.
        edit.putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so rotation does not recreate the activity and start the
        // countdown again from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Intent
        ejercicioName = getResources().getString(R.string.man_m3_1);
        // The exercise texts come from string resources, while the GIF and the video are fixed
        // identifiers for this step.
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        ejercicioNext = getResources().getString(R.string.barra_m3_1);

        // set image
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //----------------- Animacion gif ---------------------------------------
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole asset into memory because GifImageView takes the GIF as a byte array. If
        // the asset cannot be opened, the IOException is caught and the screen carries on without
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //----------------- Extras ---------------------------------------
        //Intent
        final String titulo2 = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Imagen0
        final ImageView ejer0 = findViewById(R.id.ejer3);
        ejer0.setImageResource(R.drawable.ic_tool_8);

        //Imagen Informacion
        LinearLayout informacion = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the timer cancels at its next tick and
        // onStop will not set resumeOnStart. On return, the user resumes with the continue button.
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent DetailEjercicioClase1 = new Intent(MainActivity3.this, DetailActCls.class);
                DetailEjercicioClase1.putExtra("titulo", titulo2);
                DetailEjercicioClase1.putExtra("desc", desc);
                DetailEjercicioClase1.putExtra("gif", gif);
                DetailEjercicioClase1.putExtra("video", video);
                MainActivity3.this.startActivity(DetailEjercicioClase1);
            }
        });

        //Extras
        sharedPref= PreferenceManager.getDefaultSharedPreferences(MainActivity3.this);
        // Parses a fixed 35, which gives a 35 000 ms countdown below.
        duration = Integer.parseInt("35");

        //Imagen Informacion Clases Dialogo
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown and the animation the same way the detail screen
        // does.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                new DialogInfoClase9Entreno7(MainActivity3.this);
            }
        });

        //-----------------Ap Subscripcion---------------------------------------

        //initialize the banner ad.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Check if ad subscribed or not
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Only the monthly flag chooses the branch. When it is true, the banner stays hidden
            // whatever the other two flags hold; when it is false, the banner ad is loaded.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            //--------------------Ad Anuncio Inferior---------------------------------------
            //Ad
            setUpBottomBanner();
        }
        //Continuar-Pause
        ImageView imageContinuar = (ImageView) findViewById(R.id.continuar);
        // Continue restarts the countdown from timeRemaining rather than from the full duration;
        // for example, stopped at 20 400 ms left, the new timer runs 20 400 ms and the text shows
        // 20.
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                // Cancels the earlier timer first so the old and new timers do not both tick and
                // write the progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same progress scale as the first timer: remaining ms divided by
                            // duration*10, so 35 000 ms gives 100 and 17 500 ms gives 50.
                            int progress1 = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress1);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts are on unless the user stored false for "voz"; ttsManager is
                // created later in onCreate, but before any click can run.
                if (sharedPref.getBoolean("voz", true)) {
                    final String soundDes = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(soundDes);
                }
            }
        });

        //Pause
        ImageView imagePausa = (ImageView) findViewById(R.id.pausa);
        // Pause only sets isPaused; timeRemaining keeps its value from the last tick, and the
        // timer cancels itself on the next one.
        imagePausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                //Sound
                if (sharedPref.getBoolean("voz", true)) {
                    final String soundDes = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(soundDes);
                }

                isPaused=true;
            }
        });

        //Imagen1 boton izquierda
        ImageView left = (ImageView) findViewById(R.id.left);
        // Going back marks the step cancelled so the timer stops, announces the current exercise
        // name after the pause phrase, then replaces this screen with Pause_3 without a transition
        // animation.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String soundDes = getResources().getString(R.string.pausa);
                    final String ejercicio = ejercicioName;
                    ttsManager.initQueue(soundDes + ejercicio);
                }

                Intent ejerBack = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(ejerBack);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Imagen2 boton derecha
        ImageView right = (ImageView) findViewById(R.id.right);
        // Going forward does the same as going back, but it announces the next exercise and opens
        // Pause_4, the same screen reached when the countdown ends.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String soundDes = getResources().getString(R.string.pausa);
                    final String ejercicio = ejercicioNext;
                    ttsManager.initQueue(soundDes + ejercicio);
                }

                Intent ejerBack = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(ejerBack);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Imagen3 boton cerrar
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Closing shows the confirm dialog and pauses. The dialog's continue and close buttons
        // only dismiss it, so the countdown stays paused until continue is pressed on the main
        // screen.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        //Imagen3 boton share
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the step and sends the app's store page address as plain text through the
        // system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id="
                                + "com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(
                        intent,
                        "Share with"));
            }
        });

        //barra de tiempo
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar empties from the opposite end as progress falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //we us the tts for get the words and convert to sound
        ttsManager = new TTSManager();
        // Set up before the first timer starts, since the finish handler and the button handlers
        // use it for voice prompts.
        ttsManager.init(MainActivity3.this);

        //Cuenta regresiva
        int interval=100;
        // Computed in int arithmetic: 35 * 1000 = 35 000 ms, ticking every 100 ms.
        long timeinmilisecond=duration*1000;

        countDownTimer = new CountDownTimer(timeinmilisecond,interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick checks the shared flags first; a stopped timer cancels itself instead
                // of updating views, which leaves timeRemaining at the last value written.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds left, so 34 999 ms displays 34.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress1 = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress1);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //anuncio
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, a new one is requested, so another ad starts
        // loading for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts loading the first interstitial for the exit path in DialogCerrarRutina.
        requestNewInterstitial();
    }


    /**
     * onStart also runs right after onCreate, when resumeOnStart is still false, so only the
     * animation starts there.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicks continue in code so that resuming takes the same restart path as the button,
            // including its voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Stops only a running countdown and records that it should restart; if the user had already
     * paused or the step was cancelled, nothing is scheduled.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it asks through the close dialog and pauses like the close
     * button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Runs when the countdown reaches zero. It empties the bar, plays the whistle if "pito" is on,
     * announces the next exercise if "voz" is on, then opens Pause_4 and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        //Sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String soundDes = getResources().getString(R.string.pausa);
            final String ejercicio = ejercicioNext;
            ttsManager.initQueue(soundDes + ejercicio);
        }

        Intent ejerBack = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(ejerBack);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Building an instance creates and shows the exit confirmation dialog; the object itself is
     * not kept, and only the dialog's listeners act on the activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaving opens the workout's class screen, shows the interstitial unless the monthly
            // flag is true, marks the step cancelled so the timer stops, and finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent ejerBack = new Intent(getApplicationContext(), Clase9ActivityEntreno7.class);
                    startActivity(ejerBack);

                    //monthly subscriptions
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        //Nothing
                        //Bi-yearly subscriptions
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            //Nothing
                            // yearly subscriptions
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                                //Nothing
                            }
                        }
                    }else{
                        //Anuncio
                        mInterstitialAd.show();
                    }
                    // isCanceled also keeps onStop from scheduling a resume while the activity is
                    // finishing.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the bottom banner; it is called only from onCreate when the monthly flag is false, so
     * subscribers never send a banner request.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check your logcat output for the hashed device ID
        // to get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Listen to ad event
        mBottomBanner.setAdListener(new AdListener() {
            // Code to be executed when the user is about to return
            // to the app after tapping on an ad.
            @Override
            public void onAdClosed() {
            }

            // Code to be executed when an ad finishes loading.
            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // Forwards the lifecycle to the banner so it pauses and resumes ad refreshes with this
        // screen, and releases it in onDestroy.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request each time; it is called once in onCreate and again after every closed
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
}
