/*
 * A timed exercise screen that plays an exercise GIF, counts down 35 seconds on a text timer and a
 * progress bar, and then moves on to P12 with an optional whistle and spoken cue. The countdown is
 * shared state: isPaused and isCanceled are checked on every tick, and timeRemaining keeps the
 * last ticked value so the continue button can start a fresh timer from it. Pause, the info
 * screens, the close dialog, the skip buttons and onStop stop the countdown through these flags,
 * and onStart resumes it. Subscription flags in a private preference file decide whether the
 * banner and interstitial ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each touch handler and the lifecycle callbacks set the flags below rather than stopping the
 * timer directly, so the timer itself must keep checking them.
 */
public class M11 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Set by any action that halts the countdown; a running timer cancels itself on its next tick,
     * up to 100 ms later, once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (skip, exit, finish), so no tick updates views after the
     * activity starts to close.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; the continue button builds a new timer from this value,
     * so a pause loses at most one 100 ms step.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only if the timer was running, so that onStart resumes the countdown without
     * overriding a pause the user chose.
     */
    private boolean resumeOnStart = false;
    private int duration;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Exercise name, description, asset file, next-exercise name and video id, filled in onCreate
     * and read by the info screen, the voice cues and onCountdownFinish.
     */
    String ejercicioGif, ejercicioName, ejercicioDesc, ejercicioNext, ejercicioVideo;


    /**
     * Opened with mode 0 (private) and holds only the subscription flags; the voice and whistle
     * switches come from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Each call opens the same preference file again; the framework returns the same underlying
     * store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * An id that was never saved reads as false, so a user with no stored purchase is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so a read right after it already sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Builds the screen, wires every button, then starts the first countdown and loads the
     * interstitial; the views the timer uses (progressBar, textView, ttsManager) are assigned
     * before that timer starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Boton informacion
        ImageView infoClase = findViewById(R.id.buttonInfoClases);
        // Opens the routine info dialog and pauses; the countdown stays stopped after the dialog
        // closes until continue is tapped.
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno14(M11.this);
            }
        });

        //Para ingresar las variables del ejercicio desde los String.xml
        ejercicioName = getResources().getString(R.string.z22);
        // Name, description and next name come from string resources, so they follow the device
        // language; the GIF name must match a file in assets.
        ejercicioDesc =  getResources().getString(R.string.Desc_z22);
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";
        ejercicioNext = getResources().getString(R.string.z74);


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView ejercicioTitulo = findViewById(R.id.titulo);
        ejercicioTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array and handed to the view; if it cannot be
        // opened, the exception is swallowed and no animation plays.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        //Variables informacionejercicio para enviar
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        //para reemplazar el imagen del equipamiento segun el ejercicio
        final ImageView e1 = findViewById(R.id.ejer11);
        e1.setImageResource(R.drawable.ic_tool_8); // Aquí ponemos el id de la imagen

        //Boton de informacion que envia las variales del ejercicio a la activity informacion
        LinearLayout Informacion = findViewById(R.id.info);
        // Opens the detail screen with the four exercise values as extras under the keys titulo,
        // desc, gif and video, pausing first so time does not run while it is shown.
        Informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M11.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });


        // Default preferences holding the voice switch voz and the whistle switch pito, both read
        // with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M11.this);


        // Exercise length in seconds: 35, giving a 35000 ms countdown below.
        duration = Integer.parseInt("35");

        //Obtenemos una referencia al AdView
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // biyearly and yearly flags hold, and when it is false the banner is loaded.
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


        //reproducir
        ImageView reproductor = findViewById(R.id.continuar);
        // Continue: restarts the GIF, clears both flags and starts a new timer from timeRemaining,
        // announcing the resume by voice if voz is on.
        reproductor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;

                isCanceled = false;
                // Cancels any timer still alive, for example when continue is tapped within 100 ms
                // of pause, so two timers never tick together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {


                    public void onTick(long millisUntilFinished) {

                        // The timer cannot be stopped from outside without a reference to it, so
                        // each tick checks the flags and cancels itself.
                        if (isPaused == true || isCanceled == true) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Maps the time left onto 0 to 100: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress_temp = (int) (millisUntilFinished / (duration * 10));  // calculo para movimiento de regla de progreso

                            progressBar.setProgress(progress_temp);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                if (sharedPref.getBoolean("voz", true) == true) {
                    String resumen = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resumen);
                }
            }
        });

        //pausa
        ImageView pausa = findViewById(R.id.pausa);
        // Pause only stops the GIF, speaks and sets the flag; the running timer sees isPaused on
        // its next tick and cancels, keeping timeRemaining for continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true) == true) {
                    String resumen = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resumen);
                }

                isPaused = true;

            }

        });

        //Boton rapido hacia el ejercicio anterior
        ImageView quick_back = findViewById(R.id.left);
        // Skip back: both flags are set so the running timer stops, then P11 opens with no
        // transition animation and this screen finishes.
        quick_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String resumen = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(resumen + name);
                }

                // finish removes this screen from the back stack, so going back from P11 does not
                // return here.
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Boton rapido hacia el siguiente ejercicio
        ImageView quick_next = findViewById(R.id.right);
        // Skip forward: same steps as skip back, but the voice names the next exercise and P12
        // opens.
        quick_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String resumen = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(resumen + next);
                }

                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The close button and the back key both show the same exit dialog and pause the
        // countdown.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(M11.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Boton compartir
        ImageView share = findViewById(R.id.buttonShare);
        // Pauses and shares a plain-text message through the system chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Rotated 180 degrees so the bar drains from the other side as progress falls from 100 to
        // 0.
        progressBar = findViewById(R.id.progressBar);

        //Rotacion
        progressBar.setRotation(180);
        // The voice helper is initialised here, before any handler can call initQueue on it.
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 * 1000 = 35000 ms, ticking every 100 ms.
        final long millisInFuture = duration * 1000;
        //tiempo cuenta regresiva , tiempo intervalo
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {


                // Same tick logic as the timer built by continue; a change to one must be repeated
                // in the other.
                if (isPaused == true || isCanceled == true) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // textView above shows whole seconds rounded down, so 34999 ms shows 34.
                    int progress = (int) (millisUntilFinished / (duration * 10));  // calculo para movimiento de regla de progreso

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Reached only if no tick cancelled the timer, that is, the full time ran without
            // pause or exit.
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();


        //insertar anuncio intersticial
        this.mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // The ad unit id comes from a string resource.
        this.mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each close loads a new interstitial, so the next show in the exit dialog has an ad
        // ready.
        this.mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                M11.this.requestNewInterstitial();
            }
        });

        // First load, started at creation so an ad can be ready by the time the user leaves.
        requestNewInterstitial();

    }

    /**
     * Runs after onCreate as well; resumeOnStart is false then, so only the animation restarts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Clears the flag before clicking continue so a later stop and start does not resume
        // twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Leaving the screen pauses a running countdown and records it for onStart; a countdown
     * already paused or cancelled is left as it was.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling directly here stops the timer at once instead of waiting for the next tick,
        // since the activity is no longer visible.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly; it opens the exit dialog and pauses, and only the
     * exit button there finishes the activity.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * The constructor builds and shows the dialog at once; instances are created only for this
     * side effect.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context cont) {
            final Dialog dialog = new Dialog(cont);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside, the close icon and continue all just dismiss the dialog, leaving
            // the countdown paused until continue is tapped on the screen.
            dialog.setCancelable(true); //Cerrar con click afuera
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button seguir = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit: opens C5N2E14, shows the interstitial unless the monthly flag is true, sets
            // isCanceled and finishes this screen.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), C5N2E14.class));

                    // As with the banner, only the monthly flag decides; the nested checks lead to
                    // no action.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {

                        mInterstitialAd.show();

                    }

                    // Set before finish so no later tick or resume acts on the closed screen.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            seguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    /**
     * Called from onFinish of either timer; runs the end-of-exercise cues and moves on to P12.
     */
    private void onCountdownFinish() {
        // The last tick can leave the bar just above zero, so it is emptied here.
        progressBar.setProgress(0);

        // Whistle and voice are separate switches; each defaults to on when never set.
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true) == true) {
            String resumen = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(resumen+ next );
        }

        // Same no-animation move to P12 as the skip-forward button, and finish keeps this screen
        // off the back stack.
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called from onCreate only when the monthly flag is false; the listener methods are empty, so
     * loading needs no follow-up.
     */
    private void setUpBottomBanner() {
        AdRequest adBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adBottom);


        mBottomBanner.setAdListener(new AdListener() {

            @Override

            public void onAdClosed() {


            }

            @Override
            public void onAdLoaded() {

            }

        });

    }

    /**
     * The banner follows the activity lifecycle; it stays null-guarded in case the layout has no
     * banner view.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Anuncio Intersticial
    private void requestNewInterstitial() {
        // Builds a fresh request on each call, both at creation and after each interstitial is
        // closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);

    }

}
