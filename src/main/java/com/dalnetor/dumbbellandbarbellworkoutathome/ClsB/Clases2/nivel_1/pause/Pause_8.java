/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title,
 * description link and asset GIF. When the countdown ends it whistles and speaks the exercise name
 * if enabled, then opens MainActivity8. The control buttons and lifecycle callbacks only set the
 * shared isPaused and isCanceled flags. The running CountDownTimer checks those flags every 100
 * ms, cancels itself, and records timeRemaining so the continuar button can build a fresh timer
 * from that point. Ads are loaded unless the monthly subscription flag stored in preferences is
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every control shares the flags and timer fields below, so a new action must set isPaused or
 * isCanceled before navigating away. Otherwise a live countdown can still reach onFinish and open
 * MainActivity8 over the new screen.
 */
public class Pause_8 extends AppCompatActivity {

    /**
     * Shows the whole seconds left, set on each tick.
     */
    private TextView textView;
    /**
     * Drained from 100 toward 0 as the countdown runs; onFinish sets it to exactly 0.
     */
    private ProgressBar progressBar;
    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) toggles, both treated as
     * on when the key is absent.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the divisor base in the progress formula, so
     * changing it rescales the bar automatically.
     */
    private int duration;
    //--------------------------------------------------
    // vars intent
    //--------------------------------------------------
    String ejercicio0Name;
    /**
     * Passed to DetailActCls and spoken by the text-to-speech queue when the countdown ends or the
     * right button is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    //--------------------------------------------------
    // Instancio TTSManager
    //--------------------------------------------------
    private TTSManager ttsManager = null;

    /**
     * Set by any control that should halt the countdown; the timer does not stop at once but
     * cancels itself on its next tick, within about 100 ms.
     */
    private boolean isPaused = false;

    /**
     * Marks that the user left this screen, so a pending tick cannot fire onFinish afterwards;
     * onStop also uses it to avoid scheduling an automatic resume.
     */
    private boolean isCanceled = false; // Create a new flag for cancellation

    /**
     * Last millisUntilFinished seen by a running tick, which is the starting length for the timer
     * rebuilt by continuar; ticks skipped while paused never overwrite it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown itself, so onStart knows to resume it;
     * pauses chosen by the user leave it false.
     */
    private boolean resumeOnStart = false;


    //--------------------------------------------------
    //Variables para agregar suscripciones al user
    //--------------------------------------------------
    public static final String PREF_FILE = "MyPrfDB";

    //--------------------------------------------------
    //Ads intersticiales y pancartas
    //--------------------------------------------------
    private InterstitialAd mInterstitialAd;
    /**
     * Hidden or loaded in onCreate depending on the subscription flag, and driven through resume,
     * pause and destroy by the lifecycle overrides below.
     */
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both ad requests built by this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //--------------------------------------------------
    // SHARED PREFERENCES
    //--------------------------------------------------
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; this file is separate from the default preferences read into
        // sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call opens a new editor, so a put must be committed on the same returned object, as
     * saveSubscribeItemValueToPref does.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //Subscriciones
    public boolean getSubscribeItemValueFromPref(String idEstado) {
        // A key that was never saved reads as false, i.e. not subscribed.
        return getPreferenceObject().getBoolean(idEstado, false);
    }
    public void saveSubscribeItemValueToPref(String idEstado,
                                             boolean idPurchaseValue) {
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(idEstado, idPurchaseValue).commit();
    }

    /**
     * Kept as a field because the click listeners and onStart/onStop start and stop its animation.
     */
    private GifImageView gifImageView; // Declare el GifImageView como una variable de instancia

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, which also avoids rotation recreating the activity and restarting
        // the countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Both names read the same string resource; ejercicio0Name is what the left button
        // announces.
        ejercicio0Name = getResources().getString(R.string.man_m2_6);
        ejercicioName = getResources().getString(R.string.man_m2_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_6);
        ejercicioGif = "man_m2_6.gif";
        ejercicioVideo= "OKmjt5j5oH4";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read fully into memory from assets; if the file cannot be opened the
        // exception is swallowed and the screen simply shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // The view with id ejer8 gets the exercise icon tinted colorRojo; SRC_IN keeps the icon's
        // shape and replaces its colours.
        ImageView ejer0 = (ImageView) findViewById(R.id.ejer8);
        ejer0.setImageResource(R.drawable.ic_ejercicios);
        ejer0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        //--------------------------------------------------
        // intent info video texto
        //--------------------------------------------------
        final String titulo2=ejercicioName;
        // Copied into final locals so the anonymous listener below can capture them.
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. Because isPaused is already true when
        // onStop runs, no automatic resume is scheduled, so on return the countdown stays stopped
        // until continuar is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Establece isPaused en true cuando se presiona el botón
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });
        //--------------------------------------------------
        //Ads id
        //--------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; only when it is false is
        // setUpBottomBanner called to load an ad.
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
        //--------------------------------------------------
        //TIMER
        //--------------------------------------------------
        //--------------------------------------------------
        // ACTUALIZO TEXTVIEW
        //--------------------------------------------------
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60, giving a 60000 ms countdown below.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it visibly empties in the opposite direction as
        // progress falls.
        progressBar.setRotation(180f); // rotate ProgressBar 180 degrees
        textView = findViewById(R.id.timer);

        //--------------------------------------------------
        // inicio voz
        //--------------------------------------------------
        ttsManager = new TTSManager();
        // Created before the timer starts because both onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);

        // 60 * 1000 = 60000; the product is computed as int and then widened to long.
        long milis = duration * 1000;

        //--------------------------------------------------
        // Boton Info
        //--------------------------------------------------
        final ImageView buttonInfoClases =  findViewById(R.id.buttonInfoClases);
        // Like the info link, this pauses without scheduling an automatic resume, so closing the
        // dialog leaves the countdown paused.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true; // Establece isPaused en true cuando se presiona el botón
                DialogInfoWeider dialogInfo = new DialogInfoWeider((Pause_8.this));
            }
        });
        // Ticks every 100 ms. The activity's own fields are read inside the callbacks, so changing
        // a flag from any listener affects this timer on its next tick.
        countDownTimer = new CountDownTimer(milis, 100) {

            // A paused or cancelled tick calls cancel() and returns without touching
            // timeRemaining, so the value from the last live tick is what continuar resumes from.
            public void onTick(long millisUntilFinished) {
                // Verifique si el contador está pausado o cancelado
                if (isPaused || isCanceled) {
                    cancel(); // Cancelar el contador regresivo
                } else {
                    //--------------------------------------------------
                    // Actualizo TextView con el tiempo restante en segundos y progressBar
                    //--------------------------------------------------
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 = 600: at 60000 ms this gives 100, at 30000 ms 50,
                    // and at 599 ms 0, a percentage of the full duration.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // progress as whole number
                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            // Only reached if no tick saw a set flag; finishAffinity closes this activity and the
            // ones below it in the task, so back from MainActivity8 does not return here.
            public void onFinish() {
                //--------------------------------------------------
                //Pitazo y activacion de voz
                //--------------------------------------------------
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {

                    ttsManager.initQueue(ejercicioName);

                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }

        }.start();


        //--------------------------------------------------
        // Boton X
        //--------------------------------------------------
        final ImageView buttonClose =  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The dialog shows itself from its constructor, so no reference is kept. The
                // countdown is paused while it is open, and dismissing it without Salir leaves it
                // paused.
                DialogCerrarRutina dialogCerrar = new Pause_8.DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true; // Establece isPaused en true cuando se presiona el botón
            }
        });

        //--------------------------------------------------
        // Boton Share
        //--------------------------------------------------
        final ImageView buttonShare =  findViewById(R.id.buttonShare);
        // Sharing pauses the countdown the same way, so it waits for continuar after the chooser
        // closes.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true; // Establece isPaused en true cuando se presiona el botón
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //--------------------------------------------------
        // Boton CONTINUAR
        //--------------------------------------------------
        final ImageView continuar =  findViewById(R.id.continuar);
        // Resumes by building a new timer from timeRemaining rather than restarting the old one.
        // onStart also triggers it by performClick to resume after the activity was stopped.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This announcement also plays when onStart resumes automatically after the app
                // returns to the foreground.
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(getResources().getString(R.string.sn_weiter));
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;  // Reset the cancellation flag
                // Reanudar el temporizador desde el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling first stops the previous timer, so two timers never update the
                    // views together or both fire onFinish; pressing continuar twice therefore
                    // restarts from the latest timeRemaining.
                    countDownTimer.cancel();
                }
                // Both flags are cleared above before this timer starts, otherwise its first tick
                // would cancel it immediately.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Verifique si el contador está pausado o cancelado
                        if (isPaused || isCanceled) {
                            cancel(); // Cancelar el contador regresivo
                        } else {
                            //--------------------------------------------------
                            // Actualizo TextView con el tiempo restante en segundos y progressBar
                            //--------------------------------------------------
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10)); // progress as whole number
                            progressBar.setProgress(progress);

                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        //--------------------------------------------------
                        //activacion de voz
                        //--------------------------------------------------
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // Añade esta línea para eliminar la transición
                        finishAffinity();
                    }

                }.start();
            }
        });
        //--------------------------------------------------
        // Boton PAUSA
        //--------------------------------------------------
        final ImageView pausa =  findViewById(R.id.pausa);
        // Only sets the flag; the timer stops itself on its next tick and keeps timeRemaining for
        // continuar.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true; // Establece isPaused en true cuando se presiona el botón
                //--------------------------------------------------
                //activacion de voz
                //--------------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(getResources().getString(R.string.sn_pause));
                }

            }
        });

        //--------------------------------------------------
        // Boton left
        //--------------------------------------------------
        final ImageView left =  findViewById(R.id.left);
        // Setting both flags keeps the running timer from reaching onFinish and opening
        // MainActivity8 after MainActivity7 is shown.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //--------------------------------------------------
                // activacion de voz
                //--------------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike onFinish, this uses finish(), so only this activity closes and the rest
                // of the task is kept.
                finish();
            }
        });

        //--------------------------------------------------
        // Boton right
        //--------------------------------------------------
        final ImageView right =  findViewById(R.id.right);
        // Skips the remaining rest and goes straight to MainActivity8, stopping the current timer
        // through the flags first.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //--------------------------------------------------
                // activacion de voz
                //--------------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //--------------------------------------------------
        // instancia del ad
        //--------------------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener reloads a fresh interstitial each time one is closed, so a later show() has
        // a new ad to display.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load starts here, ahead of the close dialog's Salir button, which is the only
        // place show() is called.
        requestNewInterstitial();
    }

    //--------------------------------------------------
    // Activa los gif
    //--------------------------------------------------
    protected void onStart() {
        super.onStart();
        // Returning to the screen restarts the GIF, and a countdown paused by onStop resumes. One
        // the user paused stays paused until the continuar button is pressed.
        gifImageView.startAnimation(); // Inicia la animación cuando la actividad se inicia
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets an automatic resume. Setting isPaused
        // makes any tick that is still queued skip, and the timer is cancelled directly as well.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); // Detiene la animación cuando la actividad se detiene
    }
    //--------------------------------------------------
    //Dialogo Cerrar
    // -------------------------------------------------
    public void onBackPressed() {

        // Back is fully handled here without calling super, so it never leaves the screen
        // directly; it pauses the countdown and opens the close dialog instead.
        DialogCerrarRutina dialogCerrar = new Pause_8.DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true; // Establece isPaused en true cuando se presiona el botón

    }

    /**
     * Loads into the single interstitial instance; it is called once from onCreate and again after
     * each close.
     */
    private void requestNewInterstitial() {
        //--------------------------------------------------
        // TODO: Change to AdRequest.Builder().build() for release mode
        //--------------------------------------------------
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * The listener's callbacks are empty, so load results and close events have no effect on this
     * screen.
     */
    private void setUpBottomBanner() {
        //--------------------------------------------------
        // TODO: Change to AdRequest.Builder().build() for release mode
        //--------------------------------------------------
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        });
    }

    /**
     * Forwards the activity lifecycle to the banner; the null check guards a banner reference that
     * onCreate always assigns.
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

    /**
     * Releases the banner's resources when the activity is destroyed, including after finish() or
     * finishAffinity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //--------------------------------------------------
    // clase Pop Up Cerrar rutina
    //--------------------------------------------------
    private class DialogCerrarRutina {

        /**
         * All the dialog's setup and listeners live in this constructor, which ends by showing it;
         * it reads and writes the outer activity's fields and methods directly.
         */
        private DialogCerrarRutina(final Context context){

            final Dialog dialogCerrar = new Dialog(context);
            dialogCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like the X or continuar
            // buttons, and the countdown stays paused.
            dialogCerrar.setCancelable(true);
            dialogCerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar =  dialogCerrar.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialogCerrar.findViewById(R.id.buttonSalir);
            final Button buttonContinuar =  dialogCerrar.findViewById(R.id.buttonContinuar);

            //--------------------------------------------------
            // Boton X cerrar dialogo cerrar rutina
            //--------------------------------------------------
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){

                    // Dismissing does not resume anything; the user must press the main screen's
                    // continuar button.
                    dialogCerrar.dismiss();

                }
            });
            //--------------------------------------------------
            // Boton SALIR  dialogo cerrar rutina
            //--------------------------------------------------
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The class list is started before the interstitial, so the ad appears over it
                    // and closing the ad returns there.
                    startActivity(new Intent(getApplicationContext(),  Clase2ActivityNivel_1.class));
                    //--------------------------------------------------
                    //Condicion del monentizador
                    //--------------------------------------------------

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Shown only when the monthly subscription flag is false, the same
                        // condition that loads the banner.
                        mInterstitialAd.show();
                    }
                    // The flag stops the countdown so it cannot open the next exercise over the
                    // class list. Then the dialog is dismissed and this activity is finished.
                    isCanceled = true;
                    dialogCerrar.dismiss();
                    finish();
                }

            });
            //--------------------------------------------------
            // Boton CONTINUAR  dialogo cerrar rutina
            //--------------------------------------------------
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same effect as the X button: the dialog closes and the countdown stays
                    // paused.
                    dialogCerrar.dismiss();
                }
            });
            // Showing from the constructor means creating a DialogCerrarRutina is all a caller
            // needs to do.
            dialogCerrar.show();
        }

    }
}
