/*
 * Runs a 60-second countdown before an exercise. It shows that exercise's GIF, title and a
 * shrinking progress bar, and opens MainActivity4 when the time runs out. Most button handlers,
 * the lifecycle callbacks and the timer share the isPaused and isCanceled flags. Setting either
 * flag makes the running timer cancel itself on its next tick, while timeRemaining keeps the last
 * remaining time so the continue button can start a fresh timer from that point. The arrows jump
 * straight back to MainActivity3 or ahead to MainActivity4. The banner and interstitial ads are
 * used only when the monthly subscription flag in the MyPrfDB preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    //ads
    private InterstitialAd mInterstitialAd;
    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    //preferences
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in the MyPrfDB file, which is separate from the default preferences
     * that hold the sound and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a missing subscription flag counts as not
        // subscribed and ads are shown.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //variables preferencias
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It is also the divisor in the progress calculation, so changing
     * it keeps the bar scaled to the full run.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by any action that should stop the countdown. The timer checks it on each tick rather
     * than being cancelled directly.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned because the user is leaving the screen. Like isPaused, it
     * stops the timer at its next tick and keeps onStop from arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds saved on each tick that runs while neither flag is set. The continue
     * button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart resumes that
     * countdown instead of a user-chosen pause.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Name of the previous exercise, spoken when the left arrow returns to MainActivity3.
        ejercicio0Name = getResources ().getString (R.string.man_m3_1);
        ejercicioName = getResources ().getString (R.string.barra_m3_15);
        ejercicioDesc = getResources ().getString (R.string.Desc_barra_m3_15);

        // Name of an asset file, read from the app's assets rather than from drawables.
        ejercicioGif = "barra_m3_15.gif";
        // Passed unchanged to the detail screen as its "video" extra.
        ejercicioVideo = "2kt9o2PNYZ0";

        //txt titulo
        TextView titTv = findViewById (R.id.titulo);
        titTv.setText (ejercicioName);

        //gif
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory. If the asset can't be opened, the view is
            // simply left without an animation and setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        //imageButton ejercicios
        ImageView ejercBut = (ImageView) findViewById (R.id.ejer4);
        ejercBut.setImageResource(R.drawable.ic_ejercicios);
        int colorRojo = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejercBut.setColorFilter (colorRojo,  PorterDuff.Mode.SRC_IN);

        //imagen clase 9
        ImageView imageView = findViewById (R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        //boton info ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Stops the countdown at its next tick before the detail screen opens. It only
                // resumes when the continue button is tapped.
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //banner
        mBottomBanner = (AdView) findViewById (R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is hidden or an ad is loaded into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility ( View.GONE );
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner ();
        }

        //boton pausa
        TextView extPausaTv = findViewById (R.id.textPausa);
        extPausaTv.setText (R.string.preparate);

        //temporizador
        //cargamos las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Declaramos el timepo en el que queremos que se ejecute
        duration = Integer.parseInt("60");

        //nombramos el objeto
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //girarlo
        progressBar.setRotation(180);

        //texto del temporizador
        textView = (TextView) findViewById(R.id.timer);

        // Set up before the timer starts because its finish callback and several handlers queue
        // speech through this manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Tiempo total en milisegundos
        long totalTimeCountInMilliseconds = (duration * 1000);

        //cuadro de dialogo info clases
        ImageView buttonInfoClases = (ImageView) findViewById (R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno3(Pause_4.this);
            }
        });

        // Ticks every 100 ms, so a pause takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer( totalTimeCountInMilliseconds,100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling here leaves timeRemaining at the last value stored before the pause,
                // for example 42300 ms.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Mostrar el tiempo en cuenta regresiva
                    textView.setText((millisUntilFinished / 1000) + "");

                    // El progreso se calcula desde el tiempo restante
                    int progress = (int) (((millisUntilFinished) / (duration * 10)));

                    // Poner en la barra de progreso
                    progressBar.setProgress(progress);

                    // Guarda el tiempo restante para poder reanudar
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {

                //sonido prefernecias
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //voz preguntar preferncias
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                //establezamos el progreso al principio
                progressBar.setProgress(0);

                //cargamos la actividad
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                // A transition of 0, 0 swaps screens with no animation.
                Pause_4.this.overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so Back from MainActivity4 does not return to this
                // countdown.
                finishAffinity ();
            }
        }.start();

        //cerrar rutina
        ImageView cerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //cuadro de dialogo
                new DialogCerrarRutina( Pause_4.this );

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //compartir app
        ImageView shareApp = (ImageView) findViewById (R.id.buttonShare);
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before the share chooser opens. Returning from it leaves the countdown
                // paused until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                //meter un texto
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //continuar entrenamiento
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //voz preguntar preferncias
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken when resuming, including the automatic resume triggered from onStart.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Resuming starts a fresh timer for the saved remainder rather than restarting the
                // paused one, which is cancelled first.
                long millisInFuture = timeRemaining;

                // Cancelling the old timer first ensures only one timer drives the bar and the
                // label.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer( millisInFuture , 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick and finish logic as the first timer, so any change to one must
                        // be copied to the other.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText((millisUntilFinished / 1000) + "");

                            int progress = (int) (((millisUntilFinished) / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        //voz
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        Pause_4.this.overridePendingTransition(0, 0);
                        finishAffinity ();
                    }
                }.start();

            }
        });


        //pause button
        ImageView pausa = (ImageView) findViewById (R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer cancels itself on its next tick and
                // keeps the remaining time for continue.
                isPaused = true;

                //voz preguntar preferncias
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });


        //left button
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so any pending tick cancels the timer and onStop does not arm
                // a resume as the screen closes.
                isPaused = true;
                isCanceled = true;

                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Unlike the finish callback, the arrows call finish() on this activity alone.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                Pause_4.this.overridePendingTransition(0, 0);
                finish();

            }
        });

        //right button
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                Pause_4.this.overridePendingTransition(0, 0);
                finish();

            }
        });


        //ads interstitial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource, so it can differ per build without code
        // changes.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Loads a new ad after each close so one can be ready for the next exit.
                requestNewInterstitial();

            }

        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, since onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so resuming also speaks the resume phrase when
            // voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The auto-resume is only armed when the countdown was actually running, so a user's pause
        // stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is created in onCreate, so it is present here.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It pauses and asks, and choosing continue in the dialog only
        // closes it, leaving the countdown paused.
        new DialogCerrarRutina( Pause_4.this );
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cuadro de dialogo cerrar rutina
    private class DialogCerrarRutina {

        /**
         * All the dialog's work happens in this constructor, and the object itself is never used
         * after construction.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog( context );

            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            // Cancelable, so a back press or an outside tap also closes the dialog and leaves the
            // workout paused.
            dialog.setCancelable( true );
            dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
            dialog.setContentView( R.layout.cuadro_dialogo_cerrar_rutina );

            ImageView imageView = (ImageView) dialog.findViewById( R.id.buttonCerrar );
            Button salir = (Button) dialog.findViewById( R.id.buttonSalir );
            Button cont = (Button) dialog.findViewById( R.id.buttonContinuar );

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //Cuando se hace clic dentro de esa área, el cuadro de diálogo se cerrará
                    dialog.dismiss();

                }
            });

            //salir
            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Opens the class list before this screen finishes.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno1.class));

                    // The interstitial is shown only when the monthly flag is false, the same rule
                    // the banner uses.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //ads
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled stops any tick still pending once the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //continuar
            cont.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called from onCreate and after every close of the interstitial.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Used only when the monthly flag is false. Both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest.Builder adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID);
        mBottomBanner.loadAd(adRequest.build());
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
        // The banner field is always assigned in onCreate, yet each lifecycle hook checks it
        // before forwarding.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground. onResume resumes it.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
