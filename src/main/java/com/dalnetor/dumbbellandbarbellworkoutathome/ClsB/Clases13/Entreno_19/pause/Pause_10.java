/*
 * Portrait-only rest screen shown between workout exercises. It displays the upcoming exercise's
 * name and GIF and counts down 60 seconds on a label and a progress bar. At zero it plays a
 * whistle and/or speaks the name, depending on the "pito" and "voz" default preferences, then
 * opens MainActivity10 and finishes the task's activities. Pause, info, share, close and back set
 * isPaused, and each timer tick checks that flag and calls cancel() instead of updating. Continuar
 * builds a new timer from timeRemaining, and onStop/onStart use resumeOnStart to pause and resume
 * a running countdown automatically. The bottom banner and the exit interstitial appear only when
 * the monthly subscription flag in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * ejercicioName is the upcoming exercise (title, spoken at the end, right arrow);
     * ejercicio0Name is the previous one, spoken only when the left arrow returns to
     * MainActivity9.
     */
    String ejercicioName, ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //ADS BANNER
    private AdView mBottomBanner;

    //GifImageView
    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;  //Intersticial
    /**
     * Subscription flags live in this private file, separate from the default preferences that
     * hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been saved, so a missing flag counts as not subscribed.
     */
    public  boolean getSubscribeItemValueFromPref(String value) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(value, false);
    }

    /**
     * commit() writes synchronously before returning, so a read right after this call sees the new
     * value.
     */
    public  void  saveSubscribeItemValueToPref(String item, boolean value) {
        Editor prefEdit = getPreferenceEditObject();
        prefEdit.putBoolean(item, value);
        prefEdit.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //  BLOQUEO de ORIENTACION -> solo VERTICAL
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // This layout must contain every id looked up in onCreate, or the call on the null view
        // throws.
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // NOMBRE
        ejercicio0Name = getResources().getString(R.string.barra_m7_5);
        // The title, description, GIF and video below all describe the upcoming exercise;
        // ejercicio0Name above is the only value tied to the previous one.
        ejercicioName = getResources().getString(R.string.barra_m7_22);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_22);
        // Used both to load the GIF here and as the "gif" extra for the detail screen, so it must
        // name a file in assets.
        ejercicioGif = "barra_m7_22.gif";
        // Only forwarded as the "video" extra to DetailActCls; nothing on this screen reads it.
        ejercicioVideo = "G82bd1oOk1E";
        final TextView textoTitulo = findViewById(R.id.titulo);
        textoTitulo.setText(ejercicioName);

        // GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // You can change the GIF from a file, like the one in the assets folder.
        try {
            // If the asset cannot be opened, the IOException is caught and the view stays empty;
            // onStart still calls startAnimation on it later.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //ICONO EJERCICIOS
        ImageView mAImageEjercicios = (ImageView)findViewById(R.id.ejer10);
        mAImageEjercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        mAImageEjercicios.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView mAImagest = findViewById(R.id.image);
        mAImagest.setImageResource(R.drawable.clases_b_09);

        // cuadro texto / gif
        final String titu = ejercicioName;
        // Final copies let the anonymous listener below read these values; the four keys titulo,
        // desc, gif and video must match what DetailActCls reads.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();  //paramos el gif
                // The timer cancels itself on its next tick. When the user comes back from the
                // detail screen, onStop has left resumeOnStart false because isPaused was already
                // true, so the countdown stays paused until continuar is tapped.
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //ADS BANNER BOTTOM
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //BLOQUE QUITAR ADS
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Visibility depends only on the monthly flag: the nested biyearly and yearly checks
            // set the same GONE value, and the banner request runs only in the else branch.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        //  PAUSA
        final TextView textv01 = (TextView) findViewById(R.id.textPausa);
        textv01.setText(R.string.preparate);

        // progreess
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is a fixed literal; sharedPref is not consulted for it.
        String durationPref = "60";
        duration = Integer.parseInt(durationPref);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar shrink toward the opposite end as the remaining time
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // initialise TextToSpeech
        ttsManager = new TTSManager();
        // The speech engine is set up before any timer or button can call initQueue.
        ttsManager.init(this);
        // duration * 1000 is computed in int and then widened; for 60 seconds this gives d = 60000
        // ms.
        long d = duration * 1000; // in ms
        //========================================================================== info
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Behaves like the info panel above: it stops the GIF and pauses the timer, then shows the
        // exercise-list dialog over this screen.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();  //paramos el gif
                isPaused = true;
                // IMPLEMENTAMOS EL DIALOGO
                new DialogInfoClase9Entreno12(Pause_10.this);
            }
        });

        // The timer ticks every 100 ms, and every tick re-checks the two flags, so a pause takes
        // effect within one tick.
        countDownTimer = new CountDownTimer(d, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 turns the remaining milliseconds into a percentage
                    // of the full rest: with duration 60, 30000 / 600 = 50 and 60000 / 600 = 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only ticks that run while not paused update timeRemaining, so it holds the
                    // last displayed time that continuar restarts from.
                    timeRemaining = millisUntilFinished;
                } else {
                    // if it is activity pause state clear current timer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both preference reads default to true, so whistle and voice are on until the
                // user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    // play sound only if pito set to true in preferences
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // speech timer name only if voz set to true in preferences
                    // timer name is retrieved and passed to speech function
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);
                // finish activity
                Intent intent = new Intent(Pause_10.this,MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the ones below it in the task that
                // share its affinity, so Back from MainActivity10 does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();//========================================================================== Cerrar Rutina

        // Close only asks for confirmation: the dialog appears and the countdown pauses, and it
        // resumes only through continuar.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();  //paramos el gif
                isPaused = true;
            }
        });//========================================================================== Button Share
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();  //paramos el gif
                isPaused = true;
                // Sends a plain-text store link through the system chooser; the timer stays paused
                // afterwards.
                Intent iten = new Intent(Intent.ACTION_SEND);
                iten.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                iten.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(iten, "Share with"));
            }
        });  ///========================================================================================================
        // timer is resumed
        // start new timer which uses remaining timeRemaining
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Restarts the countdown after any pause. onStart also invokes this listener via
        // performClick when resumeOnStart is set.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //si voz es true indicar reanudar
                if (sharedPref.getBoolean("voz", true)) {
                    // speech timer name only if voz set to true in preferences
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets a timer run again even after a path that set
                // it.
                isCanceled = false;
                // A new timer starts from the saved remaining time. The earlier timer is cancelled
                // first.
                long millis = timeRemaining;
                // The old timer is cancelled first so two timers never both tick and overwrite
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // timeRemaining starts at 0 and changes only on ticks that ran unpaused; the new
                // timer's length is whatever value it held when continuar was tapped.
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // convert to seconds and setText to textView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // convert millisUntilFinished to % and setProgress to progressBar
                            // millis / 1000 = seconds ==>> than in % -> seconds / duration;
                            // v * 10 = v * 100 / duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Same percentage as the first timer: the base is always the full
                            // duration, not the remaining time at restart, so the bar continues
                            // from where it stopped.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                            // timer name is retrieved and passed to speech function
                            if (sharedPref.getBoolean("pito", true)) {
                                // play sound only if pito set to true in preferences
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String name = ejercicioName;
                                ttsManager.initQueue(name);
                            }

                        // This end sequence repeats the first timer's onFinish, so any change to
                        // one must be made to both.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this,MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });
        // pause timer
        ImageView pausa =  (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the GIF; the running timer calls cancel() on its
        // next tick. Because isPaused is already true when onStop runs, leaving the app after a
        // manual pause does not trigger an automatic resume.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();  //paramos el gif
                isPaused = true;
                //si voz es true indicar si queres continuar
                if (sharedPref.getBoolean("voz", true)) {
                    // speech timer name only if voz set to true in preferences
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });
        ImageView left =  (ImageView) findViewById(R.id.left);
        // Both flags are set, so the running timer stops and onStop will not schedule a resume.
        // finish() closes only this screen before MainActivity9 opens.
        left.setOnClickListener(new View.OnClickListener() {  //ejercicio 9
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //speech ejercicio name only if voz set to true in preferences
                if (sharedPref.getBoolean("voz", true)) {
                    // timer name is retrieved and passed to speech function
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_10.this,MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right =  (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to MainActivity10, speaking the
        // upcoming exercise's name the same way the timer's end does.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //speech ejercicio name only if voz set to true in preferences
                if (sharedPref.getBoolean("voz", true)) {
                    // timer name is retrieved and passed to speech function
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_10.this,MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //ADS INTERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                    // A fresh ad is requested each time one closes, so a later show has a loaded
                    // ad available.
                    Pause_10.this.requestNewInterstitial();

            }
        };
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(adListener);
        // First load happens at screen creation so an ad may be ready by the time the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even if the countdown itself
        // remains paused.
        gifImageView.startAnimation();
        // resumeOnStart is true only when onStop interrupted a running countdown; the flag is
        // cleared before the click so the resume happens once.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is auto-paused; a timer the user had already paused or
        // cancelled is left as is, so it will not auto-resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The current timer is cancelled directly here rather than waiting for its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the same confirmation dialog as the close icon and
        // pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();  //paramos el gif
        isPaused = true;
    }

    /**
     * The fields below are declared after onCreate but shared by all listeners, timers and
     * lifecycle methods of this activity.
     */
    private TTSManager ttsManager;
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * isPaused means the countdown is stopped but can be resumed with continuar; isCanceled marks
     * leaving via the arrows or the exit button. Ticks update only when both are false.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds still left, written by each unpaused tick and read by continuar.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by continuar each time it is tapped; onStop cancels whichever timer is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop and read by onStart so a countdown interrupted by the app going to the
     * background restarts on return.
     */
    private boolean resumeOnStart = false;

    //CUADRO DE DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * The inner class is non-static, so its listeners can call this activity's startActivity,
         * finish and preference helpers, and reach mInterstitialAd.
         */
        private DialogCerrarRutina(final Context context) {
            // custom Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Clase13ActivityEntreno19 before this activity finishes; the
                    // application context only supplies the package for the intent.
                    startActivity(new Intent(Pause_10.this.getApplicationContext(), Clase13ActivityEntreno19.class))
                    ;
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // biyearly and yearly branches are empty.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else {
                            }
                        } else {
                        }
                    } else {
                        // SI NO HAY SUSCRIPCION  ADS INTERSTICIAL
                        mInterstitialAd.show();
                    }

                    // isCanceled keeps onStop from marking the timer for resume while this
                    // activity finishes.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Continuing only dismisses the dialog; the countdown stays paused until continuar is
            // tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //ADS INTERSTICIAL
    private void requestNewInterstitial() {
        // Every interstitial request is built new and marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //ADD BOTTON BANNER
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called only from onCreate, and only for users without the monthly flag.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    ///AdViews
    @Override
    public void onResume() {
        super.onResume();
        // onResume, onPause and onDestroy forward lifecycle events only to the banner; the
        // countdown is handled in onStart and onStop instead.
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
            // destroy() releases the banner's resources when the activity ends.
            mBottomBanner.destroy();
        }
    }
}
