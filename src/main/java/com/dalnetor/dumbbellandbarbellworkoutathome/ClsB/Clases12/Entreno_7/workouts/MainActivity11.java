/*
 * Runs one timed exercise screen: it loads an exercise's name, description and animated GIF, then
 * counts down 35 seconds with a progress bar and seconds label, optionally announcing steps by
 * text-to-speech. Two fields, isPaused and isCanceled, are shared by every button handler, the
 * lifecycle callbacks and the timer. The handlers set these flags, and the timer's next tick reads
 * them and cancels itself. The last remaining time is saved in timeRemaining so the continue
 * button and onStart can rebuild the timer from it. Finishing the countdown or pressing right
 * opens Pause_12, pressing left opens Pause_11, and each of these closes this screen. Subscription
 * flags stored in a private preference file decide whether the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * Set by every handler that stops the workout and read by the timer's onTick, which cancels
     * the timer on the first tick after it becomes true.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is leaving for another screen, so onStop does not schedule a resume
     * and the timer stops on its next tick.
     */
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it is used both for the starting time and to scale the remaining
     * milliseconds to a 0 to 100 progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes the workout only if it was
     * running when the screen was hidden.
     */
    private boolean resumeOnStart = false;


    // Constantes para guardar suscripción en preferencia
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in their own preference file opened in mode 0 (private), separate
     * from the default preferences used for the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a user without a saved subscription is
     * treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }

    //Obtener anuncios
    //publicidad
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicioNext;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The title, description, asset GIF file name and video id are fixed for this screen and
        // are passed on to the detail screen by the info button.
        ejercicioName = getResources().getString(R.string.barra_m2_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_17);
        ejercicioGif = "barra_m2_17.gif";
        ejercicioVideo = "bH4BnTbBrf0";

        // Spoken after the pause prefix when moving on to the next screen; here it is read from
        // the same string resource as the title.
        ejercicioNext = getResources().getString(R.string.barra_m2_17);
//Obtener las referencias

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes; if the asset
        // cannot be read, the view stays empty and the workout still runs.
        InputStream inputStream = null;
        try {
            inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);

        // Copied into final locals so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Botón infobox
        LinearLayout infoboton = (LinearLayout) findViewById(R.id.info);
        // Opens the exercise detail screen with the four extras; the flag is set first so the
        // running timer cancels itself while the detail screen is shown.
        infoboton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        //Sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The fixed length of 35 seconds gives a starting time of 35000 ms in the timer built
        // further down.
        duration = Integer.parseInt(("35"));

        //Boton info clases
        //Descripción de clases
        ImageView infoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the workout before showing the class information dialog; the dialog does not
        // resume it.
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClase9Entreno14(MainActivity11.this);
            }
        });

        // Banner inferior
        mBottomBanner = ((AdView) findViewById(R.id.av_bottom_banner));
        // Only the monthly flag decides the outcome: when it is true the banner is hidden (the
        // nested biyearly and yearly checks hide it again), and otherwise a banner ad is
        // requested.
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


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the workout by restarting the GIF, clearing both flags and replacing any old
        // timer with a new one that counts down from timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Reanudar la animación del GIF
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;


                // The previous timer is cancelled before the field is overwritten, so two timers
                // never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer's tick and finish logic matches the initial timer in onCreate, but it
                // starts from the saved remaining time instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Cancelling here returns before timeRemaining is updated, so the value
                        // saved by the last running tick is the one the next resume uses.
                        if (isPaused || isCanceled) {
                            // Si está pausado o cancelado, cancelar el temporizador
                            cancel();
                            return;
                        }
                        // Actualizar la interfaz de usuario con el temporizador restante
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Calcular el progreso actual en función del temporizador restante
                        int progress = (int) (millisUntilFinished / (10 * duration ));
                        // Actualizar el progreso del ProgressBar
                        progressBar.setProgress(progress);
                        // Guardar el tiempo restante para permitir la reanudación más tarde
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        // Acciones a realizar cuando el temporizador haya finalizado
                        onCountdownFinish();
                    }
                }.start();

                //Habla
                if (sharedPref.getBoolean("voz", true)) {
                    String start = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(start);
                }

            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only the flag is changed here; the timer stops itself on its next tick, which is at most
        // 100 ms later, and the GIF stops at once.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String start = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(start);
                }

                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Leaves for the previous pause screen; setting isCanceled first makes onStop skip
        // scheduling a resume and makes the timer cancel on its next tick.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                //Habla
                if (sharedPref.getBoolean("voz", true)) {
                    String start = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(start + ejercicioName);
                }

                Intent newIntent = new Intent(MainActivity11.this, Pause_11.class);
                MainActivity11.this.startActivity(newIntent);
                // Passing 0 and 0 removes the transition animation, so the screen switch appears
                // instant.
                MainActivity11.this.overridePendingTransition(0, 0);
                MainActivity11.this.finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Leaves early for the next pause screen and announces the next exercise, the same way a
        // finished countdown does.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                //Habla
                if (sharedPref.getBoolean("voz", true)) {
                    String start = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(start + ejercicioNext);
                }

                Intent newIntent = new Intent(MainActivity11.this, Pause_12.class);
                MainActivity11.this.startActivity(newIntent);
                MainActivity11.this.overridePendingTransition(0, 0);
                MainActivity11.this.finish();

            }
        });

        //Boton cerrar
        ImageView cerra = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit confirmation dialog and pauses the workout; choosing to continue in the
        // dialog only dismisses it, and the user resumes with the continue button.
        cerra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // custom dialog
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        //Botón compartir
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the workout and opens the system chooser to share a plain-text store link.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                //Share de texto
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        //Progress Bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so as the progress value falls from 100 the
        // filled part shrinks toward the opposite edge.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Inicialización de TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 1000 * 35 = 35000 ms, ticked every 100 ms.
        long time = 1000 * duration;

        // This initial timer starts as soon as the screen is created, so the countdown begins
        // without a press of the continue button.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    // Si está pausado o cancelado, cancelar el temporizador
                    cancel();
                    return;
                }
                // Actualizar la interfaz de usuario con el temporizador restante
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Calcular el progreso actual en función del temporizador restante
                int progress = (int) (millisUntilFinished / (10 * duration));
                // Actualizar el progreso del ProgressBar
                progressBar.setProgress(progress);
                // Guardar el tiempo restante para permitir la reanudación más tarde
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Acciones a realizar cuando el temporizador haya finalizado
                onCountdownFinish();
            }
        }.start();

        //Interstitial publicidad
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean status = mInterstitialAd.isLoaded();

        // After an interstitial closes, a new one is requested so the next exit can show a loaded
        // ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A workout that was already paused or cancelled is left alone, so returning to the screen
        // does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //Crear un custom dialog

    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog from its constructor, so creating an instance is all callers
         * need to do; it holds no state after that.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means a tap outside the dialog or the back key dismisses it, which, like
            // the close and continue buttons, leaves the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Returns to the exercise list, shows an interstitial to users without the monthly
            // flag, marks the screen cancelled and finishes it.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    // volver a la lista de ejercicios
                    Intent intent = new Intent(MainActivity11.this.getApplicationContext(),
                            Clase12ActivityEntreno7.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // biyearly and yearly checks lead to no action.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else { mInterstitialAd.show(); }

                    // Setting the flag before finish keeps onStop from scheduling a resume for a
                    // screen that is closing.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Called from a timer's onFinish: it empties the progress bar, plays the whistle and announces
     * the next exercise when the preferences allow, then replaces this screen with Pause_12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Acciones a realizar cuando la cuenta atrás haya finalizado



        if (sharedPref.getBoolean("pito", true)) {
            // The whistle preference also defaults to true, so the sound plays unless the user has
            // turned it off.
            SoundPool.playWhistle(getApplicationContext());
        }

        //Habla
        if (sharedPref.getBoolean("voz", true)) {
            String start = getResources().getString(R.string.pausa);
            ttsManager.initQueue(start + ejercicioNext);
        }

        Intent newIntent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(newIntent);
        MainActivity11.this.overridePendingTransition(0, 0);
        MainActivity11.this.finish();
    }


    //Anuncios
    private void setUpBottomBanner() {
        // Builds a banner request that registers DEVICE_ID as a test device and starts loading the
        // ad.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // The banner is forwarded the activity's pause and resume so it stops and restarts with
        // the screen; the null check covers a missing banner view.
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
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Requests a fresh interstitial with the same test-device setting as the banner; it is called
     * once in onCreate and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mInterstitialAd.loadAd(adRequest);
    }

}
