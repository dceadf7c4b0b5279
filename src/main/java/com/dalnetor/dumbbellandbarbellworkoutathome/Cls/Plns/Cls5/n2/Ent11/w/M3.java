/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a looping
 * animation, counts down 40 seconds with a seconds readout and a progress bar, and then opens the
 * next screen. The countdown and the buttons share the isPaused, isCanceled and timeRemaining
 * fields. Buttons that pause only set flags, the running timer stops itself on its next tick, and
 * the continue button builds a new timer from the saved remaining time. Leaving early goes to P3
 * or P4, a finished countdown goes through onCountdownFinish to P4, and ads depend on subscription
 * flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.C5N2E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.DialogInfoClases5Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, after the button listeners are attached; the handlers that
     * use it only run on later clicks, so they find it set.
     */
    private TTSManager ttsManager = null;
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    /**
     * When true, the next tick of whichever timer is running cancels that timer, so timeRemaining
     * keeps the last value shown; only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set on every path that leaves the screen (left, right, exit dialog), so a timer still
     * running stops on its next tick instead of updating the views of a finishing activity.
     */
    private boolean isCanceled = false;
    private long timeRemaining = 0; // tiempo restante en ms
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes it
     * automatically; a countdown the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise data is fixed in onCreate; going back speaks this exercise's name, while going
     * forward or finishing speaks the next exercise's name.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Subscription flags are read from this named file, not from the default preferences that hold
     * the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a device with no stored flags is treated as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns only after the value is stored, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps a rotation from recreating the activity, which would run onCreate
        // again and restart the countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        
        // This handler only pauses the animation and the countdown; nothing here resumes them,
        // which is left to the continue button.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // pausar el temporizador
                DialogInfoClases5Nivel2Entreno11 infoDialog = new DialogInfoClases5Nivel2Entreno11(M3.this);
            }
        });

        

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // The animation is read from the app assets by this file name, and the same name is handed
        // to the detail screen.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z39);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole animation is read into memory as bytes for the view; if the asset cannot be
        // opened, the exception is ignored and the countdown still runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Local copies captured by the info click listener below.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true; // pausar el temporizador

                // The detail screen receives the exercise under the keys titulo, desc, gif and
                // video; this screen stays underneath with its countdown paused.
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Default preferences hold the user settings read in this class: voz for spoken cues and
        // pito for the end whistle, both treated as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; the timers derive from it both the 40000 ms total and the
        // progress divisor of 400.
        duration = Integer.parseInt("40");


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored as true and is loaded only when
        // that flag is false; the nested checks on the other flags only hide it again.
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


        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes from timeRemaining instead of the full duration; for example, pausing at
                // 23400 ms builds a new 23400 ms timer that first shows 23 and a progress of 58.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // crear un nuevo CountDownTimer con el tiempo restante
                long timeLeft = timeRemaining;
                // Cancelling any earlier timer first keeps a single timer writing to the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    // hacer lo mismo que en el código anterior
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 39900 ms left shows 39 and the
                            // readout reaches 0 during the last second.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percent of time left: with duration 40 the divisor is 400, so 30000
                            // ms gives 75 and 400 ms gives 1.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // guardar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue is queued after the new timer has started, so speech does not
                // delay the countdown.
                if(sharedPref.getBoolean("voz", true)){
                    String textoHabla = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoHabla);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing only stops the animation and sets the flag; the timer cancels itself on
                // its next tick, within about 100 ms, and keeps the last remaining time.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)){
                    String textoHabla = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoHabla);
                }
                isPaused = true;
            }
        });


        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Flags are set before leaving so the running timer stops; the spoken cue is the
                // pausa text followed directly by this exercise's name.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String textoHabla = getResources().getString(R.string.pausa);
                    String texto = ejercicioName;
                    ttsManager.initQueue(textoHabla + texto);
                }

                // Goes back to P3 without a transition animation and finishes this screen, so it
                // is not kept underneath.
                Intent intent = new Intent(M3.this,
                        P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }
        });


        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same ending as onCountdownFinish, but without the whistle and without waiting
                // for the countdown.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String textoHabla = getResources().getString(R.string.pausa);
                    String texto = ejercicioNext;
                    ttsManager.initQueue(textoHabla + texto);
                }
                Intent intent = new Intent(M3.this,
                        P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Building the dialog also shows it; the countdown is paused while it is open and
                // stays paused if the user chooses to continue.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M3.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The countdown stays paused after the share chooser returns, because onStop only
                // schedules a resume when the timer was running.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });


        // Assigned before the first timer starts, since every tick writes to these views; the
        // 180-degree rotation makes the bar shrink from the opposite end.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // El tiempo total en milisegundos (obtenido al multiplicar la duración por 1000)
        long totalTime = duration * 1000;

        // El temporizador con un intervalo de 100 milisegundos
        countDownTimer = new CountDownTimer(totalTime, 100) {
            // El método que se llama en cada cuenta regresiva
            // El parámetro es el tiempo restante en milisegundos
            @Override
            public void onTick(long millisUntilFinished) {
                // This timer stops itself when the pause or cancel flags are seen on a tick, so
                // every button that leaves the screen sets them first. Without that, a leftover
                // timer could keep writing to the views.
                if (!isPaused && !isCanceled) {
                    // El texto que se muestra en el TextView
                    // El tiempo restante en segundos
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // El progreso de la barra de progreso
                    // El porcentaje del tiempo restante respecto al tiempo total
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Actualizar el progreso de la barra de progreso
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante en la variable global
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el temporizador
                    this.cancel();
                }
            }
            // El método que se llama cuando la cuenta regresiva termina
            @Override
            public void onFinish() {
                // Llamar al método onCountdownFinish
                onCountdownFinish();
            }
            // Iniciar la cuenta regresiva
        }.start();

        // The interstitial is requested up front so it may be ready when the user exits through
        // the dialog; the listener asks for a new one each time an ad is closed.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
        }
        requestNewInterstitial();

    }

    protected void onStart() {
        super.onStart();
        // Runs on first launch as well, when resumeOnStart is still false and only the animation
        // starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the resumed timer and the spoken cue go through the
            // same path as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here and marked to resume; a paused or cancelled one
        // is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back key opens the exit confirmation instead of leaving, and pauses the countdown while
     * it is shown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside dismisses it like the continue button,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens C5N2E11; the interstitial is shown only when the monthly flag
                    // is false, and the activity finishes after the dialog is dismissed.
                    startActivity(new Intent(getApplicationContext(), C5N2E11.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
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
     * Called by whichever timer reaches zero. The bar is cleared because the last tick, up to 100
     * ms earlier, can leave it at a small non-zero value.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Whistle and spoken cue each follow their own setting; the speech is the pausa text
        // followed by the next exercise's name.
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)){
            String textoHabla = getResources().getString(R.string.pausa);
            String texto = ejercicioNext;
            ttsManager.initQueue(textoHabla + texto);
        }


        // Moves on to P4 without a transition and finishes, so going back does not return to a
        // finished countdown.
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0); // sin animación
        finish();
    }


    /**
     * Called only for users without the monthly flag; both listener methods are empty, so load
     * results do not change the screen.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls made before the banner field has been set.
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

    /**
     * Each call builds a new request; it runs once at creation and again after every interstitial
     * is closed, so a fresh ad replaces the one just shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
