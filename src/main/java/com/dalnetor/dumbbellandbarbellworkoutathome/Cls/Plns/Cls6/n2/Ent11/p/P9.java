/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title, an animated
 * GIF from assets and a 40-second countdown with a progress bar, then moves on to M9 when the
 * count reaches its end. Pausing works through shared state: the pause, info, detail, share, close
 * and navigation handlers set the isPaused and isCanceled flags, and each timer tick checks them
 * and cancels itself, leaving timeRemaining as the point to resume from. The continue button
 * rebuilds the timer from timeRemaining, and onStop and onStart reuse that path to freeze the
 * count when the screen leaves and resume it when it returns. Whistle and spoken cues follow the
 * default preferences, while a separate preference file decides whether the ad banner appears.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.Clase6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.DialogInfoClases6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;

    //Timer
    private boolean isPaused = false;
    /**
     * Marks the count as abandoned because the screen is being left; only the continue handler
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, and 0 until such a tick has run;
     * the continue handler restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, so that onStart knows to resume it; a
     * count the user had already paused stays paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "pito" whistle and "voz" voice switches, both read as on
     * when unset.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicio0Name;
    private TTSManager ttsManager = null;

    /**
     * Length of the exercise in seconds; it is also the base of the progress divisor, so the
     * resumed timer depends on it staying unchanged.
     */
    private int duration;

    /**
     * Separate preference file for the subscription flags, opened with mode 0, which is private
     * mode.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Unsaved keys default to false, so a subscription never recorded counts as absent.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, and its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Fuerza orientación PORTRAIT
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Carga el layout
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops the GIF and sets isPaused so the next tick cancels the countdown; it stays
                // stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno11 dialog6n2p11 = new DialogInfoClases6Nivel2Entreno11(P9.this);
            }
        });

        // Loads the name spoken when stepping back to M8, then this exercise's title, description,
        // GIF asset name and video id, which the detail screen receives as extras.
        ejercicio0Name = this.getResources().getString(R.string.z55);
        ejercicioName = this.getResources().getString(R.string.z64);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Carga gifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF file is read into memory for the view; if the asset cannot be opened or
        // read, the exception is swallowed and no animation is shown.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Añade Icono
        ImageView icono = findViewById(R.id.ejer9);
        icono.setImageResource(R.drawable.ic_ejercicios);
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Copied into locals so the anonymous listener below can capture them, which Java allows
        // only for effectively final locals.
        String mTitle = ejercicioName;
        String mDesc = ejercicioDesc;
        String mGif = ejercicioGif;
        String mVideo = ejercicioVideo;

        LinearLayout layoutDetail = findViewById(R.id.info);

        layoutDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing before the detail screen opens keeps the countdown from running out
                // while that screen is on top.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailIntent = new Intent(P9.this, DetailActCls.class);
                detailIntent.putExtra("titulo", mTitle);
                detailIntent.putExtra("desc", mDesc);
                detailIntent.putExtra("gif", mGif);
                detailIntent.putExtra("video", mVideo);
                startActivity(detailIntent);
            }
        });

        //MOSTRAR U OCULTAR ANUNCIOS SEGÚN COMPRA
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden when any of the three subscription keys is true; otherwise an ad
        // request is made. mBottomBanner is assigned either way, so the lifecycle methods below
        // can forward calls to it.
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            //Anuncios
            setUpBottomBanner();
        }

        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, so the first timer covers 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so as progress falls from full to empty it
        // drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Text to speech
        ttsManager = new TTSManager();
        // Initialised before any handler or timer callback can queue speech.
        ttsManager.init(this);


        // Create a countdown timer object
        long millisInFuture = duration * 1000;
        // 100 milliseconds per countdown step
        long countDownInterval = 100;

        //COUNTDOWN TIMER
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long millisUntilFinished) {
                // Pausing works by cancelling from inside the tick, so the values from the last
                // unpaused tick stay on screen and in timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Seconds are truncated, so 39950 ms shows 39 and the final second shows 0.
                    textView.setText(String.valueOf((int) (millisUntilFinished / 1000)));
                    // duration * 10 is 400, so 40000 ms gives 100, 20000 ms gives 50 and 0 ms
                    // gives 0, a percentage of the full 40 seconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }
            }

            // At the end it plays the optional whistle, speaks this exercise's title, empties the
            // bar, then starts M9 with no transition animation; finishAffinity also finishes the
            // activities below this one in the task that share its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioLeido = ejercicioName;
                    ttsManager.initQueue(ejercicioLeido);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        ImageView imagenClose = findViewById(R.id.buttonClose);
        imagenClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Constructing the dialog shows it; the count is paused regardless of the choice
                // made, and dismissing the dialog does not restart it.
                DialogCerrarRutina mAlertDialog = new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imagenShare = findViewById(R.id.buttonShare);
        imagenShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView imagenContinuar = findViewById(R.id.continuar);
        imagenContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //CONTINUA TIMER
                long millisInFuture = timeRemaining;
                // 100 milliseconds per countdown step
                long countDownInterval = 100;

                // The old timer is cancelled before a new one is made, so repeated taps never
                // leave two timers ticking together or both reaching onFinish and starting M9
                // twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    // Same tick logic as the first timer, with the flag check inverted.
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((int) (millisUntilFinished / 1000)));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Repeats the first timer's finish steps, so a resumed count ends exactly as
                    // an uninterrupted one.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioLeido = ejercicioName;
                            ttsManager.initQueue(ejercicioLeido);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView imagenPausa = findViewById(R.id.pausa);
        imagenPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the timer stops itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weiter);
                }
            }
        });


        ImageView imagenAtras = findViewById(R.id.left);
        imagenAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes the running tick cancel and keeps onStop from marking
                // the count for resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name before switching to M8; finish removes
                    // only this screen.
                    String ejercicioLeido = ejercicio0Name;
                    ttsManager.initQueue(ejercicioLeido);
                }

                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView imagenAdelante = findViewById(R.id.right);
        imagenAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same flag setting as the back arrow, so the abandoned count cannot resume or
                // reach its own onFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks this screen's title before M9 starts, the same cue onFinish gives.
                    String ejercicioLeido = ejercicioName;
                    ttsManager.initQueue(ejercicioLeido);
                }

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation each time the screen becomes visible, including the first start
        // after onCreate.
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume runs once; performClick goes through
        // the continue handler, which clears both flags and restarts from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is frozen; onCreate always sets countDownTimer
        // before onStop can run.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Identifier passed to the ad request as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    public void onBackPressed() {

        // Back is intercepted to ask for confirmation; super is not called, so the default back
        // action never runs.
        DialogCerrarRutina mAlertDialog = new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog built and shown entirely in its constructor; as an inner class it sets
     * the activity's isCanceled and finishes the activity directly.
     */
    private class DialogCerrarRutina{

        Dialog dialog;

        private DialogCerrarRutina(Context context) {

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it, which like cerrar and continuar
            // leaves the count paused.
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's drawn content visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //Botón cerrar
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Botón salir
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing so that onStop, which runs as the
                    // activity goes away, does not record a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));
                }
            });

            //Botón continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private AdView mBottomBanner;

    /**
     * Builds a request with the test device and loads it; both listener callbacks are empty.
     */
    private void setUpBottomBanner(){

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

    /**
     * Banner lifecycle calls are forwarded from the activity's own onResume, onPause and
     * onDestroy.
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
}
