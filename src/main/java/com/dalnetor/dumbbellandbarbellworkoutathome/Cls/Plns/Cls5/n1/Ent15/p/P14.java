/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise's animated GIF and
 * name, counts down 40 seconds on a text field and a reversed progress bar, and then moves on to
 * the M14 screen. Every countdown tick reads a shared pair of flags, isPaused and isCanceled.
 * Buttons, the back key and onStop set these flags, and the running timer then cancels itself on
 * its next tick, leaving timeRemaining as the point to resume from. The continue button and
 * onStart build a fresh timer from timeRemaining. Subscription booleans kept in a private
 * preferences file decide whether the banner and the interstitial ad are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.C5N1E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.DialogInfoClases5Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single timed exercise. All countdown, navigation and ad state lives in its
 * fields, and each listener is wired up in onCreate.
 */
public class P14 extends AppCompatActivity {
    /**Remplacer l'ID ci-dessous par l'ID de l'appareil de test de votre émulateur ou appareil
     * dans les logs de LogCat. Lorsque vous courez, une chaîne sera affichée dans le
     * journal LogCat identifiant l'ID à utiliser.*/

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preferences file that holds the three subscription flags. It is separate
     * from the default preferences, which hold the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView  gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds. It is also the divisor that turns the milliseconds left
     * into a 0 to 100 progress value.
     */
    private int duration;

    private InterstitialAd mInterstitialAd;

    /**
     * Set by every action that should halt the countdown. A running timer checks it on each tick
     * and cancels itself, so the stop takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the countdown is abandoned for good, because the screen is being left. Unlike
     * isPaused, it stops onStop from arranging a resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while not paused. The continue button uses it as
     * the length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart restarts the timer
     * instead of leaving it stopped.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Opening the info dialog freezes both the animation and the countdown. The
                    // dialog does not clear isPaused, so the timer stays stopped until the
                    // continue button is pressed.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    /*****************************************/
                    new DialogInfoClases5Nivel1Entreno15(P14.this);
                    /*****************************************/
            }
        });
/********************************************************************************************/
        ejercicio0Name = getResources().getString(R.string.z83);  //Parte anterior
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI"; // ==> para videos ytube.com/watch?v= : PCZJbQdYpsI <br>
/********************************************************************************************/
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);
/********************************************************************************************/
        gifImageView = findViewById(R.id.gifImageView);
        try
        {
            // Reads the whole GIF asset into memory, because the view is fed raw bytes. If the
            // asset cannot be read, the exception is ignored and the view is left with nothing to
            // animate.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {

        }
/********************************************************************************************/
        ImageView ej_ = findViewById(R.id.ejer14);   //ejer14
        ej_.setImageResource(R.drawable.ic_ejercicios);
        // Tints the indicator with id ejer14 red with SRC_IN, which recolours the icon's opaque
        // pixels and keeps its shape.
        ej_.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
/********************************************************************************************/
        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_05);
/********************************************************************************************/
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // ==> para videos ytube.com/watch?v= : PCZJbQdYpsI <br>
        LinearLayout tv = findViewById(R.id.info);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent dactivity = new Intent(P14.this, DetailActCls.class);
                dactivity.putExtra("titulo", titulo);
                dactivity.putExtra("desc", desc);
                dactivity.putExtra("gif", gif);
                dactivity.putExtra("video", video);
                startActivity(dactivity);
            }
        });

// Bloque anuncio --> Configuré el banner de la aplicación
        mBottomBanner = findViewById(R.id.av_bottom_banner);
//      Oculta los anuncios en el suscriptor
//      Muestra anuncios en la versión Free. :-)
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }
//      Cierre del bloque de publicidad <<-- Hecho.
/********************************************************************************************/
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
/********************************************************************************************/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P14.this);
        duration = Integer.parseInt("40");
        /*****Velocidad de reloj********/ // Cuanto será el reloj ...
        /*****************************/
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it empty from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        //Inicio TTS
        ttsManager = new TTSManager();
        ttsManager.init(P14.this);
        // 40 * 1000 = 40000 ms, with a tick every 100 ms.
        long milli = duration * 1000;
        countDownTimer = new CountDownTimer(milli, 100) {
            public void onTick(long millisUntilFinished) {
                // Once a pause or cancel has been flagged, the next tick stops this timer instead
                // of updating the display. timeRemaining therefore keeps the value from the last
                // tick that did update.
                if(!isPaused && !isCanceled){
                    // Integer division truncates, so 39999 ms shows as 39 and the final partial
                    // second shows 0.
                    textView.setText(String.valueOf((millisUntilFinished/1000)));
                    // millisUntilFinished / (40 * 10) gives a percentage. For example, 20000 / 400
                    // = 50 and 40000 / 400 = 100.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            // At the end of the countdown, the whistle and the exercise name are played if
            // enabled, the bar is emptied, and M14 opens without an animation. finishAffinity then
            // closes this activity together with the activities below it in the same task.
            public void onFinish() {
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
/********************************************************************************************/
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself, so the returned object is
                // not needed.
                DialogCerrarRutina dialogT = new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
/********************************************************************************************/
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                P14.this.startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
/********************************************************************************************/
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes from the saved point. It announces the continuation, clears both flags,
                // cancels any timer still alive and starts a new one for timeRemaining ms. The
                // tick and finish logic is the same as the first timer's.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long milli2 = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from driving the same views. This matters
                    // when continue is pressed while a countdown is still running.
                    countDownTimer.cancel();
                }
                // If timeRemaining is still 0, because no tick has recorded a value yet, the new
                // timer is built with a length of 0.
                countDownTimer = new CountDownTimer(milli2, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf((millisUntilFinished/1000)));
                            // The divisor is still the full duration, so the bar continues from
                            // where it stopped instead of restarting at 100.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
                    }
                }.start();
            }
        });
/********************************************************************************************/
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only stops the countdown and animation. Resuming always goes through the
                // continue button, which rebuilds the timer.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
/********************************************************************************************/
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused means the old timer stops on its next
                // tick and onStop will not schedule a resume for this closing screen.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Goes back to the previous exercise screen. Only this activity is finished,
                // unlike the finishAffinity call when the timer runs out.
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
/********************************************************************************************/
        ImageView buttonRigth = findViewById(R.id.right);
        buttonRigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips ahead to M14, the same screen the countdown opens when it reaches zero.
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
/********************************************************************************************/
// A continuación, se encuentra un código de anuncio
        // Prepare el anuncio intersticial cargándolo lo antes posible.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        /*******************************************************/
        //Bloque nuevo = Interstitial AD
        mInterstitialAd.isLoaded();
        // Each close starts loading the next ad, so a later show has a fresh one to use.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Se llama al método anterior para obtener el siguiente anuncio después de cerrar el anterior
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    /********************************************************************************************/
    // GifImageView Inclusion comienza
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every return to the foreground. The countdown is only
        // restarted if onStop interrupted it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button in code reuses its path: a spoken cue, cleared flags
            // and a new timer for timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is remembered for resuming. One the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    // GifImageView Final de inclusión
    @Override
    public void onBackPressed() {
        // The back key does not leave directly. It opens the confirmation dialog and halts the
        // countdown and animation.
        DialogCerrarRutina dialogT = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /********************************************************************************************/
    // Instanciación de la variable Dialog de una manera sencilla.
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap can close it. As with the close and "continue" buttons, this
            // only dismisses it and leaves isPaused set.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonyes = dialog.findViewById(R.id.buttonSalir);
            Button buttonno = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Confirming opens the C5N1E15 screen and, for users with none of the three
            // subscriptions, shows the interstitial. It then marks the countdown cancelled and
            // closes this activity.
            buttonyes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), C5N1E15.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                // Keeps onStop, which runs as the screen closes, from setting resumeOnStart.
                isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /********************************************************************************************/
    /** Llámalo y pide un anuncio intersticial */
    private void requestNewInterstitial() {
        // Every call starts a new load, made both at startup and after each ad is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //******************************************************************************************//
    /** Creamos anuncios TEST */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    // Estado de las suscripciones guardado en preferencias
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file can be read only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject () {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref (String key) {
        // A missing key counts as not subscribed, so absent data leads to ads being shown.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref (String key, boolean value) {
        // commit writes synchronously and blocks until the preferences are stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //Cuadro de visualización AdView
    private AdView mBottomBanner;
    // /************************************************************************************/
    /** Volver a cargar anuncios */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Passing the activity's resume and pause on to the banner stops its ad refresh while
            // the screen is in the background.
            mBottomBanner.resume();
        }
    }
    /********************************************************************************************/
    /** Pausar los anuncios mientras estoy en segundo plano */
    @Override
    public void onPause () {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /********************************************************************************************/
    /** Liberar el banner al destruir la actividad */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources as the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
/********************************************************************************************/
    String ejercicio0Name; //Parte anterior a ésta
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
}
