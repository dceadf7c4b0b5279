/*
 * Runs a 10-second rest countdown before a giant-set exercise. It shows the upcoming exercise's
 * name, looping GIF and an info panel, then opens MainActivity20 when the count reaches zero.
 * onCreate wires every control and starts a CountDownTimer ticking every 100 ms, and the isPaused
 * and isCanceled flags shared with the click handlers, lifecycle callbacks and close dialog are
 * how that timer is stopped, because each tick cancels the timer once either flag is set. Resuming
 * builds a fresh timer from timeRemaining, the value saved on the last unpaused tick. Voice and
 * whistle cues follow the default preferences, while ad visibility follows subscription flags kept
 * in the separate MyPrfDB file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    /**
     * Name of the preference file holding the subscription flags; the helpers near the end open
     * the same file by its literal name rather than through this constant.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Default shared preferences, a different file from MyPrfDB, read for the "pito" (whistle) and
     * "voz" (voice) switches, both of which count as on when unset.
     */
    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, used both to build the timer length and to scale tick times onto the
     * progress bar.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that halts the countdown; the running timer only notices it on its next
     * tick, when it cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen, so a pending tick stops the timer and onStop
     * does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; this is where the continue button restarts
     * from.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to restart it.
     */
    private boolean resumeOnStart = false;

    // Buscar GIFS HOMBRE
    private GifImageView gifImageView;

    // Casilla Información Ejercicio
    String ejercicio0Name, ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // AdMob - ocultar anuncios si hay suscripción
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when building each banner ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Tipo de ejercicio - TEXT
        ejercicio0Name = getResources().getString(R.string.man_m8_16);

        // Titulo ejercicio - TEXT
        ejercicioName = getResources().getString(R.string.man_m8_8);
        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        // Descripcion - TEXT
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_8);

        // Video
        ejercicioVideo = "kGWLLbB3Wy0";

        // GIF
        ejercicioGif = "man_m8_8.gif";
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes; if the asset
        // cannot be opened the error is swallowed and the view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Icono ejercicios columna izquierda
       ImageView imagen20 = (ImageView) findViewById(R.id.ejer20);
        imagen20.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints all of its opaque pixels in the red colour
        // resource.
        imagen20.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen Clases
        ImageView imagen_la_clase = (ImageView) findViewById(R.id.image);
        imagen_la_clase.setImageResource(R.drawable.clases_b_05);

        // Descripción del ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout imageView = (LinearLayout) findViewById(R.id.info);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown first, so the later onStop sees
                // isPaused and does not schedule an automatic resume; the user must press continue
                // on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // AdMob - ocultar anuncios si hay suscripción
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false; when it is true the banner is
        // hidden, and the biyearly and yearly checks only hide it again.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        // Texto en el Pause
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duracion en el Pause
        String duracion = "10";
        // Parses to 10, giving a 10-second rest.
        duration = Integer.parseInt(duracion);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the bar 180 degrees so it drains in the opposite visual direction.
        progressBar.setRotation(360 - 180);

        textView = (TextView) findViewById(R.id.timer);

        // The field starts as null, so the TTS manager is created and bound to this activity here
        // on every onCreate.
        if (ttsManager == null) {
            ttsManager = new TTSManager();
            ttsManager.init(this);
        }

        // 10 seconds × 1000 = 10000 ms.
        long millisInFuture = duration * 1000;

        // Ventana con la Información con las Clases GIGANTSET
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog leaves isPaused set, so the countdown stays stopped until continue is
                // pressed.
                new DialogInfoGiantSet(Pause_20.this);

            }
        });

        // Ticks every 100 ms; onTick both updates the display and records timeRemaining, which is
        // what makes pause and resume possible.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisRemaining) {

                // Checked on every tick because cancel() is the only way this timer is stopped; a
                // paused or cancelled state takes effect within at most one 100 ms tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // action for every count down period

                    textView.setText(String.valueOf(millisRemaining / 1000));
                    // Dividing by duration × 10 maps the remaining milliseconds onto 0..100, e.g.
                    // 4350 ms / 100 = 43, while the label shows 4350 / 1000 = 4.
                    int progress = (int) ((millisRemaining / (duration * 10)));
                    progressBar.setProgress(progress);

                    timeRemaining = millisRemaining;
                }
            }

            // Runs only if no tick cancelled the timer, so a paused or cancelled countdown never
            // advances to the exercise.
            public void onFinish() {
                // action to perform when count down finishes
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    // Announces the upcoming exercise by name.
                    ttsManager.initQueue(next);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task
                // affinity, so back from the exercise does not return to this rest screen.
                finishAffinity();
            }
        }.start();



        // Cerrar rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses the countdown and GIF while the confirmation dialog is shown.
                new DialogCerrarRutina(Pause_20.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Compartir rutina
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share through a chooser; the countdown is paused first and stays
                // paused after sharing.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // Continuar.
        ImageView ib = (ImageView) findViewById(R.id.continuar);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the resume phrase when voice is enabled; this also happens when onStart
                // triggers the button programmatically.
                if (sharedPref.getBoolean("voz", true)) {
                    String wy = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(wy);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;

                long milliInfuture = timeRemaining;

                // Cancelling the previous timer means pressing continue while already running
                // restarts from timeRemaining instead of leaving two timers ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but its length is the saved
                // remainder; the progress scale still uses the full duration, so the bar resumes
                // at the right fraction.
                countDownTimer = new CountDownTimer(milliInfuture, 100) {

                    public void onTick(long millisRemaining) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // action for every count down period

                            textView.setText(String.valueOf(millisRemaining / 1000));
                            int progress = (int) ((millisRemaining / (duration * 10)));
                            progressBar.setProgress(progress);

                            timeRemaining = millisRemaining;
                        }
                    }

                    public void onFinish() {
                        // action to perform when count down finishes

                        // Voz
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String next = ejercicioName;
                            ttsManager.initQueue(next);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Pausa pero no muestra nada.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only sets the flag and stops the GIF; the timer halts on its next tick and
                // timeRemaining keeps the last displayed value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String wy = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(wy);
                }

            }
        });

        // Anterior
        ImageView anterior = (ImageView) findViewById(R.id.left);

        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so a pending tick cancels the timer and its onFinish never
                // opens the next exercise behind the new screen.
                isPaused = true;
                isCanceled = true;

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise-type text before going back to MainActivity19.
                    String next = ejercicio0Name;
                    ttsManager.initQueue(next);
                }

                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Siguiente
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Skips the rest: stops the countdown, announces the exercise and opens
                // MainActivity20 at once.
                isPaused = true;
                isCanceled = true;

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }

                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, since onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so the countdown resumes from timeRemaining
            // with the same flag resets and voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; one the
        // user paused or left stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Ventana Confirmación Cerrar Entrenamiento
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation through the close
        // dialog.
        new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog in its constructor; creating an instance is
     * enough, no reference is kept.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {

            final android.app.Dialog dialog = new android.app.Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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


                    // Marks the session cancelled so any pending tick stops the timer before this
                    // activity finishes and the class screen opens.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno5.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing does not restart the timer; the caller already set isPaused, so
                    // the user must press continue.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    // For check status of Subcription Activate and Deactivate Features
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags read by
        // getSubscribeItemValueFromPref.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String purchaseItemId) {

        // An absent flag reads as false, i.e. not subscribed, so ads are shown.
        return getPreferenceObject().getBoolean(purchaseItemId, false);

    }

    public void saveSubscribeItemValueToPref(String purchaseItemId, boolean isSubscribed) {

        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(purchaseItemId, isSubscribed).commit();

    }

    // AdMob
    private void setUpBottomBanner() {
        // The request is built and loaded right after the banner is found in onCreate, only for
        // non-subscribers.
        AdRequest mBottomBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(mBottomBannerRequest);

        // Both callbacks are empty, so load and close events change nothing on screen.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        });
    }

    // Ads in onResume and onPause section
    @Override
    public void onResume() {
        super.onResume();
        // The banner is found in onCreate, so it is normally non-null here; the check guards the
        // ad calls regardless.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner alongside the activity stops its ad work while the screen is not
            // in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroying the banner releases its resources when the activity ends, including when
            // it is hidden for subscribers.
            mBottomBanner.destroy();
        }
    }
}
