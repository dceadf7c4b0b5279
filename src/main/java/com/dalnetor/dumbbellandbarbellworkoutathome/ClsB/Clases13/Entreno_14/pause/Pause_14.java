/*
 * Shows a rest screen that previews the next exercise, taken from string resources and an asset
 * GIF, while a 60-second countdown runs, and opens MainActivity14 when the countdown ends. Every
 * handler shares the countdown state through isPaused, isCanceled and timeRemaining. Pausing paths
 * set a flag, the next tick cancels the running timer, and the continue button starts a new timer
 * from the last remaining time. onStop and onStart use the same flags to suspend and resume a
 * running countdown while the screen is hidden. Banner and interstitial ads load unless a stored
 * subscription flag is set, and the exit dialog may show the interstitial before leaving.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.Clase13ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {
    // Ads
    private InterstitialAd mInterstitialAd;
    /**
     * Bottom banner: hidden when the monthly subscription flag is set, otherwise loaded in
     * setUpBottomBanner and paused, resumed and destroyed by the lifecycle methods near the end of
     * the class.
     */
    private AdView mBottomBanner;

    //Pref para Anuncios
    public static final String PREF_FILE = "MyPrfDB";
    //To get the instance of the Shared Preference Value
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file; the subscription
        // flags are stored here, not in the default preferences used for sound.
        return getApplicationContext().getSharedPreferences(Pause_14.PREF_FILE, 0);
    }
    //To get Preference editor instance to save updated subscription values
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(Pause_14.PREF_FILE, 0);
        // Returns a new editor on each call; nothing is written until the caller commits it.
        return pref.edit();
    }
    //Retrieving the value from preference
    public boolean getSubscribeItemValueFromPref(String subscribedItemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribedItemId,false); // false is the default value.
    }
    // Save the subscribed items and its details in the preference
    public void saveSubscribeItemValueToPref(String subscribedItemId, boolean status) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribedItemId, status);
        // commit writes synchronously before returning, and its boolean result is ignored here.
        editor.commit();
    }

    // Test device id for ad requests
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Declaración TTS
    private TTSManager ttsManager = null;

    //Declaración imagen ejercicio
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * The previous button speaks ejercicio0Name; here it comes from the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    private GifImageView gifImageView;

    //declaración Timer
    private boolean isPaused = false;
    /**
     * Together with isPaused, this tells the timer to stop. Most handlers do not cancel the timer
     * themselves; the next onTick sees a set flag and cancels itself. isCanceled is set only by
     * the previous, next and exit-dialog paths, and only continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran. The continue button, and onStart through it,
     * restart from this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it automatically. A
     * countdown the user had already paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; also the base of the divisor that scales the progress bar.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


//getString completamos pantalla pause y relleno carga las variables con los datos del ejercicio y su descripción
        ejercicio0Name = (this.getResources().getString(R.string.barra_m3_20));
        ejercicioName = (this.getResources().getString(R.string.barra_m3_20));
        ejercicioDesc = (this.getResources().getString(R.string.Desc_barra_m3_20));
        ejercicioGif = ("barra_m3_20.gif");
        // Video identifier handed unchanged to the detail screen by the info button.
        ejercicioVideo = ("1FDYUAsPMV8");

//Establecemos el título del ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; an IOException leaves the view
            // without an animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }


        ImageView target0 = (ImageView) findViewById(R.id.ejer14);
        target0.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in the colour resource.
        target0.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView Image;
        Image = (ImageView) this.findViewById(R.id.image);
        Image.setImageResource(R.drawable.clases_b_09);

        // Final copies, so the anonymous click listener below can capture them.
        final String titulo1 = (ejercicioName);
        final String desc1 = (ejercicioDesc);
        final String gif1 = (ejercicioGif);
        final String video1 = (ejercicioVideo);

        LinearLayout buttonDetail = (LinearLayout) this.findViewById(R.id.info);
        buttonDetail.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Opening the detail screen pauses the countdown. Because isPaused is already set
                // when onStop runs, resumeOnStart stays false, and the user must press continue
                // after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);

                startActivity(intent);

            }

        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; otherwise the banner ad is requested.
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

//Mostramos pantalla pausa
        TextView mTextPausa = (TextView) findViewById(R.id.textPausa);
        mTextPausa.setText(R.string.preparate);

        //Implementamos Shared Preferences que permitan el Sonido TTS si activamos en la pantalla inicial el sonido (el icono se pone rojo)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length is fixed at 60 seconds.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Created and initialised before the timer starts, so the field is non-null for every
        // later initQueue call.
        ttsManager.init(Pause_14.this);

        // 60 * 1000 = 60000 ms; the int product is widened to long for the timer.
        final long time = (duration * 1000);

//Mostramos Dialog informativo al presionar sobre help
        ImageView buttonInfoClases = (ImageView) this.findViewById(R.id.buttonInfoClases);
        // Help pauses the GIF and the countdown; only the continue button restarts them.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno7 DialogInfoClase9Entreno7 = new DialogInfoClase9Entreno7(Pause_14.this);
            }
        });


        // Ticks every 100 ms for the full rest time, starting immediately.
        countDownTimer = new CountDownTimer(time, 100) {

            public void onTick(long millisUntilFinished) {


                // Each tick checks both flags. Once either is set, the timer cancels itself, so
                // timeRemaining keeps the value from the previous tick.
                if (!isPaused && !isCanceled) {
                    timeRemaining = millisUntilFinished;
                    // Integer division shows whole seconds: 59950 ms displays as 59.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // duration * 10 is 600, so 60000 ms gives 100 and 30000 ms gives 50; the value
                    // falls from 100 to 0 over the rest.
                    int progress = (int) (millisUntilFinished/(duration * 10));
                    progressBar.setProgress(progress);
                    } else {
                        this.cancel();
                    }

            }


            public void onFinish() {
                // The end of the rest plays the whistle and announces the exercise name, each only
                // when its setting is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String inputText = ejercicioName;
                    ttsManager.initQueue(inputText);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task with
                // the same affinity, so pressing back does not return here.
                finishAffinity();
            }

        }.start();

        //******************************************************************************************
        //**** Botón cerrar entrenamiento y progreso
        //******************************************************************************************

        ImageView buttonCerrar = (ImageView) this.findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close and back both open the exit dialog and pause. Choosing continue in the
                // dialog only dismisses it, so the countdown restarts only through the continue
                // button.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Share pauses the countdown and opens the system chooser with fixed plain text;
                // the countdown stays paused on return.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT,      shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
//******************************************************************************************
//**** Botón Continuar
//******************************************************************************************
        ImageView buttonContinuar = (ImageView) this.findViewById(R.id.continuar);

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Continue announces the restart when speech is on, then builds a new timer from
                // timeRemaining instead of reusing the old one.
                if (sharedPref.getBoolean("voz", true)) {
                    String temp= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(temp);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer first. If continue is pressed while the countdown runs,
                // both flags are false, and without this cancel two timers would update the views
                // and each would reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down only what was left. If no tick has run yet, timeRemaining is still
                // 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            timeRemaining = millisUntilFinished;
                            textView.setText(String.valueOf(millisUntilFinished/1000));

                            // Same scale as the first timer: remaining milliseconds divided by
                            // 600, so 12000 ms left gives 20.
                            int progress = (int) (millisUntilFinished/(duration * 10));
                            progressBar.setProgress(progress);

                        } else {
                            this.cancel();
                        }

                    }
                    // Like the first timer's finish, this path follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String inputText = ejercicioName;
                            ttsManager.initQueue(inputText);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }

        });
//******************************************************************************************
//**** Botón Pausa
//******************************************************************************************
        ImageView buttonPausar = (ImageView) this.findViewById(R.id.pausa);

        // Pause stops the GIF and sets the flag; the timer itself is cancelled at its next tick,
        // within about 100 ms.
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });
//******************************************************************************************
//**** Botón Anterior
//******************************************************************************************

        ImageView left = (ImageView) this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags makes the running timer stop at its next tick, so it does not
                // later reach onFinish and open MainActivity14 as well.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String inputText = ejercicio0Name;
                    ttsManager.initQueue(inputText);
                }

                // Previous opens MainActivity13 after announcing ejercicio0Name. finish() closes
                // only this screen, unlike finishAffinity at the end of the countdown.
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//******************************************************************************************
//**** Botón Next
//******************************************************************************************

        ImageView right = (ImageView) this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Next skips the rest and opens MainActivity14 at once, speaking the same name
                // that the countdown's end would.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String inputText = ejercicioName;
                    ttsManager.initQueue(inputText);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



//******************************************************************************************
//**** Banner Ad & Interstitial Ad
//******************************************************************************************

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A new interstitial is requested after each one closes, so an ad can be ready the next
        // time the exit dialog shows it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First interstitial load; the exit dialog can show it only once it has loaded.
        requestNewInterstitial();
    }
//*********************************************************************************************
//**** Animación Gif Banner Ad & Interstitial Ad
//*********************************************************************************************
    protected void onStart() {
        // On the first start resumeOnStart is false, so only the GIF starts. After onStop
        // suspended a running countdown, clicking continue in code restarts it from timeRemaining
        // and speaks the continue phrase when speech is on.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown: it cancels the timer at once instead of waiting for a
        // tick and records that onStart should resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    public void onBackPressed() {
        // Does not call the superclass method, so back never leaves directly; it opens the exit
        // dialog and pauses the countdown.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Both ad requests register DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load the ad into the AdView.
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty; the banner only loads and shows.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    //****************************************************************************************************************
//************************************onResume   onPause    onDestroy*************************************************
//****************************************************************************************************************
    @Override
    public void onResume() {
        // Forwards resume, pause and destroy to the banner; the null checks skip this when the
        // banner view is missing.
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
    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds and shows the exit dialog inside its constructor. Callers keep no reference, and the
     * countdown they paused stays paused whichever button is chosen, except exit.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable: back or a touch outside dismisses it the same way as the close icon,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView windowClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button enderdialog = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuardialog = (Button) dialog.findViewById(R.id.buttonContinuar);

            windowClose.setOnClickListener(new View.OnClickListener()

            {
                @Override
                public void onClick(View view
                ) {
                    // Dismisses only; the screen stays open and paused.
                    dialog.dismiss();
                }
            });

       enderdialog.setOnClickListener(new View.OnClickListener()

       {

           @Override
           public void onClick(View view
           ) {

               // Opens the routine screen; the dialog is dismissed and this one finished at the
               // end.
               Intent intent=new Intent(getApplicationContext(), Clase13ActivityEntreno14.class);
               startActivity(intent);
               // The interstitial is shown only when the monthly flag is false, whatever the other
               // two flags hold.
               if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                   if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                       getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                   }
               } else {
                   mInterstitialAd.show();
               }

            // Marks the countdown cancelled, so a timer still ticking stops and does not reach
            // onFinish after this screen has finished.
            isCanceled = true;

               dialog.dismiss();
               finish();
           }
       }

       );

       continuardialog.setOnClickListener(new View.OnClickListener()

       {
           @Override
           public void onClick(View view
           ) {

               // Continue only dismisses the dialog; the countdown stays paused until the screen's
               // continue button is pressed.
               dialog.dismiss();

           }
       }

       );

            dialog.show();
        }
    }
}
