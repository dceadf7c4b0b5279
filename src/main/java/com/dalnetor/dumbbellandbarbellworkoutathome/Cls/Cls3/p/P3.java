/*
 * Runs one timed exercise screen. It shows a title, an animated GIF read from assets and a
 * 40-second countdown, and when the countdown ends it opens M3. Pausing works through the shared
 * isPaused and isCanceled flags: every running timer reads them on each 100 ms tick and cancels
 * itself, while timeRemaining keeps the last remaining time so the continue button can build a
 * fresh timer from it. onStop and onStart use resumeOnStart to halt a running countdown while the
 * screen is hidden and to resume it afterwards by clicking the continue button. The side buttons
 * open M2 or M3, the close dialog leaves for Cl3Act, and a banner ad is shown only when no
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 40 in onCreate. Both timers divide by duration * 10, so
     * the progress value stays on the same scale after a resume from a shorter remaining time.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and side buttons. Running timers read it on every tick
     * and cancel themselves, so a pause takes effect at the next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Marks leaving the screen rather than a plain pause. The continue button clears it, while the
     * side buttons and the exit dialog set it.
     */
    private boolean isCanceled = false; // Variable to check if the countdown has been canceled
    /**
     * Milliseconds left as of the last tick that ran before a pause; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0; // Variable para guardar el tiempo restante
    /**
     * Holds the latest timer. Continue replaces it with a new one, so onStop cancels whichever
     * timer was started last.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * clears it and resumes.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Name of the preferences file that holds the subscription flags, kept apart from the default
     * preferences used for sound and voice.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Filled in onCreate. ejercicio0Name is spoken when going back to M2, and ejercicioName is
     * spoken on finishing or moving forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //INICIO--Preferencias de suscripción--//
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a user with no stored purchase counts as not subscribed and
     * sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread, so the value is stored by the time
        // this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    //FIN--Preferencias de suscripción--//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forzar un diseño vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z19);
        ejercicioName = getResources().getString(R.string.z21);
        ejercicioDesc= getResources().getString(R.string.Desc_z21);
        // The GIF name is an asset path read below; the same name and the video string are also
        // passed to the detail screen.
        ejercicioGif = "z21.gif";
        ejercicioVideo = "MXCiTkb6AOU";

        // Setear el nombre del ejercicio
        TextView textViewC = findViewById(R.id.titulo);
        textViewC.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the view stays without an
        // animation, while the rest of the screen still loads.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Configurar el ImageView con el ícono de ejercicios
        ImageView dumbbellImage = findViewById(R.id.ejer3);
        dumbbellImage.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints every opaque pixel of the icon in the red colour and keeps its shape.
        dumbbellImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Configurar las imagenes
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_03);

        // Panel Informativo - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Pauses the countdown before opening the detail screen. Because isPaused is already true
        // when onStop runs, no auto-resume is armed, and the user must press continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent1 = new Intent(P3.this, DetailActCls.class);
                intent1.putExtra("titulo", title);
                intent1.putExtra("desc", desc);
                intent1.putExtra("gif", gif);
                intent1.putExtra("video", video);
                startActivity(intent1);

            }
        });

        //---------INICIO-Banner Ad Mob AddView--------//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any one of the three subscription keys is true, the banner is hidden. An ad is
        // requested only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        //-------FIN--Banner Ad Mob AddView-----------//

        TextView textV1 = findViewById(R.id.textPausa);
        textV1.setText(R.string.preparate);

        // Preferencias de sonido y voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Obtener duración del entrenamiento
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it flipped, so it empties in the reverse direction as
        // the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Sonido
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Duración de la cuenta regresiva en milisegundos
        long durationMillis = duration * 1000L;

        //Button Boton Informativo
        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog builds and shows itself in its constructor, so the returned object is
                // not kept.
                DialogInfoClases3NoEquip dialogInfoNoEquip = new DialogInfoClases3NoEquip(P3.this);
            }
        });

        //-------Inicio-Cuenta Atras---------//
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Click handlers only set flags, and this check is where the timer stops itself.
                // This also halts a timer that continue has already replaced in countDownTimer.
                if (isPaused || isCanceled) {
                    this.cancel();// Detener la cuenta regresiva si está en pausa
                    return;
                }
                // Integer division truncates, so 39999 ms shows 39 and the final second shows 0.
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progressValue = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progressValue);

                // Guardar el tiempo restante
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Both sound options default to true when never set, so the whistle and the voice
                // play unless they are turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Restaurar la barra de progreso a cero
                progressBar.setProgress(0);

                // Comenzar la siguiente actividad
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        //Close
        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's close and continue buttons only dismiss it, so the countdown stays
                // stopped until the continue button on this screen is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends plain text through the system chooser. The timer stays paused afterwards
                // for the same reason as with the info panel.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        //Continue
        ImageView continueButton = findViewById(R.id.continuar);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onStart also clicks this button after the screen was hidden, so the resume
                // announcement is spoken then too.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Usar la variable TimeRemaning para Continuar
                long continueDuracion = timeRemaining;
                // The old timer is cancelled first because the flags were just cleared and would
                // no longer stop it, which would leave two timers ticking at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer. duration is still 40, so
                // resuming with 20000 ms left sets the bar to 50, not 100.
                countDownTimer = new CountDownTimer(continueDuracion, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel(); // Detener la cuenta regresiva si está en pausa
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progressValue = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progressValue);

                        // Guardar el tiempo restante
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // Restaurar la barra de progreso a cero
                        progressBar.setProgress(0);

                        // Comenzar la siguiente actividad
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa
        ImageView pausaConButton = findViewById(R.id.pausa);
        pausaConButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag. The running timer sees it on its next tick and cancels
                // itself, leaving timeRemaining at the last shown value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //IZQUIERDA
        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With both flags set, the onStop that follows this navigation treats the
                // countdown as stopped and does not arm resumeOnStart.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Cargar la actividad del ejercicio anterior
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, plain finish closes only this activity.
                finish();
            }
        });

        //DERECHA
        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Cargar la siguiente actividad
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start; resumeOnStart is false then, so only the GIF animation
        // starts.
        gifImageView.startAnimation(); // Inicia la animación del gif cuando la actividad está visible
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, which clears both flags and builds a new
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume, so a screen the user paused
        // stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly as well as through the flag, so no further tick is needed to stop
            // it while hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); // Detiene la animación del gif cuando la actividad ya no está visible
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and opens the dialog, and leaving happens
        // through the dialog's exit button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //-------Atras Ventana Rapida con 2 botones------------//
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Built and shown inside the constructor; apart from its own button listeners, nothing
            // keeps a reference to the dialog.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back dismisses it, which leaves the countdown paused, just like the
            // close and continue buttons.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so the onStop during exit does not arm a
                    // resume; the screen then closes and Cl3Act is started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl3Act.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //-----Fin--Ventana Rapida-------//

    //INICIO-----Banner Add Mob-----//
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the load starts.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {

            }
        });
    }

    // You must call the following Banner Ad Mob Method in the onResume, onPause and onDestroy Method of your Activity
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even for subscribers, whose banner is only hidden,
        // so it is still paused, resumed and destroyed along with the activity.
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
            // Called after super.onDestroy, so the banner is released once the activity's own
            // teardown has run.
            mBottomBanner.destroy();
        }
    }
    //-----FIN-Banner Add Mob-----//

}
