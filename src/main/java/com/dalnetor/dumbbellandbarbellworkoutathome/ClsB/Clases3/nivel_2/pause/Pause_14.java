/*
 * Runs the 10-second rest screen before a superset exercise, then opens MainActivity14 for that
 * exercise. The screen shows the exercise name and a looping GIF read from assets. A
 * CountDownTimer ticking every 100 ms updates the seconds text and a rotated progress bar. The
 * isPaused and isCanceled flags are shared by every button handler and by each timer, and a
 * running timer cancels itself on its next tick once either flag is set. The continuar button
 * builds a new timer from timeRemaining, and onStop and onStart use resumeOnStart to freeze and
 * resume a running count across backgrounding. Whistle and speech follow the "pito" and "voz"
 * default preferences, while subscription flags in a separate preference file decide whether the
 * ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The activity keeps all its state in fields, so its listeners, both timers and the lifecycle
 * callbacks all see the same flags and the same remaining time.
 */
public class Pause_14 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * The rest length in seconds; it sets the total milliseconds of the first timer and the
     * divisor that turns milliseconds into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * ejercicio0Name is spoken when the user goes back to MainActivity13, and ejercicioName is
     * spoken whenever the screen moves on to MainActivity14.
     */
    String ejercicioGif, ejercicioVideo, ejercicioName, ejercicioDesc, ejercicio0Name;
    private GifImageView gifImageView;

    //Text to Speech
    private TTSManager ttsManager = null;

    /**
     * This value is added as a test device to every banner and interstitial request built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Subscription flags are kept in this file, apart from the default preferences that hold
     * "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * A mode of 0 is Context.MODE_PRIVATE.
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
     * The result is false for a key that was never saved, so a device with no stored subscription
     * is treated as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes to disk synchronously before it returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * isPaused stops the countdown but allows it to be resumed; isCanceled is set only by the
     * next, back and exit actions, which leave this screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled=false;
    /**
     * Holds the milliseconds left at the last tick; continuar and onStart start the new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop and only when the count was still running, so a count the user paused
     * stays paused after the app returns.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // The name of the previous exercise, used only by the back arrow.
        ejercicio0Name=getResources().getString(R.string.barra_m3_6);

        ejercicioName=getResources().getString(R.string.barra_m3_1);

        ejercicioDesc=getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif="barra_m3_1.gif";
        // The GIF asset name and the video id are passed on to DetailActCls when the info row is
        // tapped.
        ejercicioVideo="UXKtMxFOe6M";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes its frames as a byte
        // array.
        try {
            // get input stream
            InputStream ims = getAssets().open(ejercicioGif);
            // read image bytes
            byte[] iar = IOUtils.toByteArray(ims);
            gifImageView.setBytes(iar);
            gifImageView.startAnimation();
        }
        catch(IOException ex) {
            // the exercise still works without its animation
        }

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha and replaces its colour with the red tint.
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_03);

        LinearLayout linearLayout = findViewById(R.id.info);
        // These final copies are what the click listener below puts into the intent extras.
        final String titulo1 = ejercicioName;
        final String desc= ejercicioDesc;
        final String gifi = ejercicioGif;
        final String videoi = ejercicioVideo;
        // Opening the detail screen pauses the countdown. Because isPaused is already true, onStop
        // does not arm resumeOnStart, so the count waits for continuar.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                Pause_14.this.isPaused=true;
                Intent i2=new Intent(Pause_14.this, DetailActCls.class);
                i2.putExtra("titulo",titulo1);
                i2.putExtra("desc",desc);
                i2.putExtra("gif",gifi);
                i2.putExtra("video",videoi);
                startActivity(i2);
            }
        });

        /*Google AdMob Start*/
        //Get AdView from view.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
         //Set Up Bottom Banner Ad
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            // The monthly flag alone decides this branch. When it is false, the banner loads
            // whatever the biyearly and yearly flags hold.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }
        /*Google AdMob End*/

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // "pito" and "voz" are read from here, and both default to true when they are unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String numero="10";
        duration = Integer.parseInt(numero);

        //Progressbar
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it drains from the other end as the progress value
        // falls.
        progressBar.setRotation(180);

        //Text View
        textView = findViewById(R.id.timer);

        //Text to Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Timer

        int timer=duration*1000;
        // For the 10-second rest this gives 10 * 1000 = 10000 ms.
        long sumar=timer;

        //Start Dialog Info Rutina
        ImageView imageInfo = findViewById(R.id.buttonInfoClases);
        imageInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                Pause_14.this.isPaused=true;
                // The info dialog pauses the count. Closing it does not resume the count; only
                // continuar does.
                new DialogInfoSuperSet(Pause_14.this);
            }
        });
        //End

        //Start Timer

        countDownTimer = new CountDownTimer(sumar, 100) {
            // With millisUntilFinished at 7350, the text shows 7, the divisor is 10 * 10 = 100,
            // and the progress is 73; at the start, 10000 gives 100. A pause is noticed at the
            // next tick, within about 100 ms, and timeRemaining keeps the last value shown.
            public void onTick(long millisUntilFinished) {
                if(Pause_14.this.isPaused || Pause_14.this.isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int divisor = duration * 10;
                    int progreso = (int) (millisUntilFinished / divisor);
                    progressBar.setProgress(progreso);
                    timeRemaining = millisUntilFinished;
                }
            }
            // A finish plays the whistle, queues the next exercise name for speech, and then moves
            // on to the workout screen.
            public void onFinish() {
                //Whistle
                final boolean doWhistle = sharedPref.getBoolean("pito", true);
                // The whistle plays unless the user turned off "pito".
                if (doWhistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Text to Speech: el proximo ejercicio viene después de la pausa

                final boolean doSound = sharedPref.getBoolean("voz", true);
                if (doSound) {
                    String text2=ejercicioName;
                    // The exercise name is queued for speech so it is announced as the exercise
                    // starts.
                    ttsManager.initQueue(text2);
                }
                //Text to Speech End
                progressBar.setProgress(0);
                Intent i3=new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i3);
                overridePendingTransition(0,0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so going back from MainActivity14 does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();
        //End Timer End

        //Inicio Close Dialog
        ImageView imageView1 = findViewById(R.id.buttonClose);

        imageView1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog pauses the count. Dismissing it with the close or continue
                // button does not restart the count, so the user then has to press continuar.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                Pause_14.this.isPaused=true;
            }
        });
        //Fin Close Dialog

        //Share Nuevo
        ImageView imageShare= findViewById(R.id.buttonShare);
        imageShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the count before the chooser covers the screen.
                Pause_14.this.isPaused=true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        //Termina Share Nuevo

        //Continuar Nuevo
        ImageView continuar= findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Text to Speech: inicio de rutina, Auslosen Weitergehen
                final boolean doSound = sharedPref.getBoolean("voz", true);
                if (doSound) {
                    // The resume phrase is spoken only when "voz" is on, the same as the other
                    // announcements.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // The new timer starts from the last value a tick stored, not from the full 10
                // seconds.
                long sumar3=timeRemaining;
                // Without this cancel, pressing continuar while a timer is running would leave two
                // timers ticking, and both would fire onFinish and start MainActivity14 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the tick and progress arithmetic of the first one, so the bar
                // continues from where it stopped.
                countDownTimer = new CountDownTimer(sumar3, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int divisor = duration * 10;
                            int progreso = (int) (millisUntilFinished / divisor);
                            progressBar.setProgress(progreso);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // This path plays the whistle and speaks the next name as the "pito" and "voz"
                    // settings say.
                    public void onFinish() {
                        //Text to Speech: el proximo ejercicio viene después de la pausa

                        final boolean doWhistle = sharedPref.getBoolean("pito", true);
                        if (doWhistle) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text2 = ejercicioName;
                            ttsManager.initQueue(text2);
                        }
                        //Text to Speech End
                        progressBar.setProgress(0);
                        Intent i4=new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(i4);
                        overridePendingTransition(0,0);
                        // As in the first timer, this removes the rest screen and the activities
                        // below it in the task that share its affinity.
                        finishAffinity();
                    }
                }.start();
            }
        });
        //Fin Continuar Nuevo

        //Pausa Nuevo
        ImageView pausa= findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer notices this flag and cancels itself on its next tick;
                // timeRemaining keeps the value to resume from.
                Pause_14.this.isPaused=true;

                //Text to Speech: Pause, alle Aufgaben und die Zeit werden eingefroren
                final boolean doSound = sharedPref.getBoolean("voz", true);
                if (doSound) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                //Text to Speech End
            }
        });
        //Fin Pausa Nuevo

        //Ejercicio Back Nuevo
        ImageView izquierdo= findViewById(R.id.left);
        izquierdo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Pause_14.this.isPaused=true;
                // Setting both flags stops the tick and keeps onStop from arming a resume while
                // this screen closes.
                Pause_14.this.isCanceled=true;
                //TTS
                final boolean doSound = sharedPref.getBoolean("voz", true);
                if (doSound) {
                    String text2 = ejercicio0Name;
                    // Going back announces the previous exercise, not the one that follows this
                    // rest.
                    ttsManager.initQueue(text2);
                }
                //Text to Speech End
                Intent i5=new Intent(Pause_14.this, MainActivity13.class);
                startActivity(i5);
                overridePendingTransition(0,0);
                // finish closes only this activity, unlike the finishAffinity call in the timer
                // paths.
                finish();
            }
        });
        //Fin Ejercicio Back Nuevo
        //Ejercicio Next Nuevo

        ImageView derecho= findViewById(R.id.right);
        derecho.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Pause_14.this.isPaused=true;
                // Skipping ahead cuts the rest short and opens the next exercise at once, without
                // the whistle.
                Pause_14.this.isCanceled=true;
                //TTS
                final boolean doSound = sharedPref.getBoolean("voz", true);
                if (doSound) {
                    String text1 = ejercicioName;
                    ttsManager.initQueue(text1);
                }
                Intent i6=new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i6);
                overridePendingTransition(0,0);
                finish();
            }
        });
        //Fin Ejercicio Next Nuevo

        //Google AdMob Nuevo Start

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is requested after each close, so a fresh one is loading for the next
                // exit.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //Google AdMob Nuevo End

    }//Termina onCreate

    @Override
    protected void onStart(){
        super.onStart();
        // If the count was running when the app stopped, clicking continuar rebuilds the timer
        // from timeRemaining and also speaks the resume phrase.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running count is frozen here; a count the user paused or left is not touched.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled now instead of at its next tick, so no onFinish can start the
            // next exercise while the app is in the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Start Dialog Close back button
    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog and pauses the count instead of closing the screen.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        Pause_14.this.isPaused=true;
    }
    //End

    private void requestNewInterstitial() {
        // Each load builds a new request with the same test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /*Google AdMob*/
    /*Required Setup Activity for Bottom Banner Ad*/
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The banner starts loading at once; the listener set afterwards has empty callbacks.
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
    /*Google AdMob*/
    @Override
    public void onResume() {
        super.onResume();
        // The banner field is null only if the layout has no view with that id, so this guard
        // protects the lifecycle calls.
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
            // Destroying the banner releases the ad view together with the activity.
            mBottomBanner.destroy();
        }
    }
    /*End Google AdMob*/

    //Main Continue Dialog Start
    private class DialogCerrarRutina  {

        /**
         * The constructor builds and shows the dialog, so callers only create an instance and keep
         * no reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the back key or a tap outside dismiss the dialog; the count
            // stays paused in that case too.
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The exit button opens Clase3ActivityNivel_2 and shows the interstitial only
                    // when the monthly flag is false. It sets isCanceled, so onStop does not arm a
                    // resume.
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_2.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    Pause_14.this.isCanceled=true;
                    dialog.dismiss();
                    // Finishing only this activity leaves Clase3ActivityNivel_2, which was just
                    // started, on screen.
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //Main Continue Dialog End

}
