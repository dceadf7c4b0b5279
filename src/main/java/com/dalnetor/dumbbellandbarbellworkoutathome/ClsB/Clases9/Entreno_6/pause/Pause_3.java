/*
 * Runs a 60-second rest countdown before an exercise. It shows that exercise's name, animated GIF
 * and a draining progress bar, then opens MainActivity3 when the count reaches zero. Every control
 * that leaves or interrupts the screen sets the shared isPaused or isCanceled flag, and the
 * running timer stops itself on its next tick when it sees either flag. The continue control
 * builds a fresh timer from the last saved timeRemaining. onStop and onStart reuse that same
 * continue path to freeze and resume a countdown that was running when the screen was hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.Clase9ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Both name fields come from the same string resource. ejercicio0Name is spoken when going
     * back to MainActivity2, and ejercicioName on finishing or moving forward.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * This flag and isCanceled are only read inside onTick and onStop. Setting either one stops
     * the countdown, but only at the next tick rather than at once.
     */
    private boolean isPaused = false;  // Variable para rastrear si el temporizador se ha pausado
    private boolean isCanceled = false;
    /**
     * Holds the millisecond value from the last tick that ran while not paused, so resuming starts
     * from where the display stopped.
     */
    private long timeRemaining = 0; // Variable para guardar el tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was actually running, so onStart resumes just those
     * timers and not ones the user had paused.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Shared Preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. The same file name is used by getPreferenceEditObject,
        // so reads and writes share one store.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    public boolean getSubscribeItemValueFromPref(String itemId) {
        // An item never saved reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(itemId, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names and the description are read before the title and the detail extras below use
        // them.
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        //Asigno el nombre del ejercicio al título
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Cargar el GIF
        InputStream inputStream = null;
        try {
            // The GIF is read from the app assets into a byte array and given to the view whole.
            // If the read fails, the screen simply shows no animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] gifData = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifData);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView icon2 = findViewById(R.id.ejer3);
        icon2.setImageResource(R.drawable.ic_ejercicios);
        icon2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // DETALLE ACTIVITY
        final String title_det = ejercicioName;
        final String desc_det = ejercicioDesc;
        final String gif_det = ejercicioGif;
        final String video_det = ejercicioVideo;

        LinearLayout entren = findViewById(R.id.info);
        // Opening the exercise detail pauses the countdown first, so time does not run out while
        // the other screen is in front.
        entren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailActivity = new Intent(Pause_3.this, DetailActCls.class);

                // Pasa los valores como extras en el Intent
                detailActivity.putExtra("titulo", title_det);
                detailActivity.putExtra("desc", desc_det);
                detailActivity.putExtra("gif", gif_det);
                detailActivity.putExtra("video", video_det);
                startActivity(detailActivity);
            }
        });

        //PUBLICIDAD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Cualquier suscripción activa oculta el banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView paraf = findViewById(R.id.textPausa);
        paraf.setText(R.string.preparate);

        // inicio todas las SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // TIMER
        duration = Integer.parseInt("60");
        //PROGRESS BAR
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so as its progress value falls it empties from the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long startTimeInMillis = duration * 1000;

        ImageView info_clases = findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is created only for its side effect of appearing. The
                // countdown was already flagged as paused before it opens.
                DialogInfoClase9Entreno6 cdd = new DialogInfoClase9Entreno6(Pause_3.this);
            }
        });

        // The timer ticks every 100 ms, so a pause or cancel flag is noticed within about a tenth
        // of a second.
        countDownTimer = new CountDownTimer(startTimeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works through this check. Once the flag is seen, the timer cancels
                // itself and leaves timeRemaining at its last unpaused value.
                if (isPaused || isCanceled) {
                    cancel(); // Si el temporizador está pausado, cancela el temporizador actual
                } else {
                    // Actualiza la interfaz de usuario con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by duration × 10 turns the remaining time into a percentage. With
                    // 60 seconds, 60000 / 600 = 100 at the start and 30000 / 600 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guarda el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle and the spoken name default to on when the settings have never
                // been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities beneath it in the
                // task, so back navigation does not return to the rest pause.
                finishAffinity();
            }
        };

        countDownTimer.start();

        //BOTON CERRAR
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like back press, the close button opens the confirmation dialog and pauses.
                // Dismissing that dialog leaves the countdown paused until continue is pressed.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share app

                gifImageView.stopAnimation();
                // Sharing pauses the countdown before the chooser covers the screen.
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, shareBody + "");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onStart also triggers this handler through performClick, so an automatic resume
                // after returning speaks this phrase as well.
                if (sharedPref.getBoolean("voz", true)) {
                    String x = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(x);
                }
                // Clearing both flags lets the new timer run. The old one is cancelled before the
                // new one starts.
                gifImageView.startAnimation();
                isPaused = false; // Restablece la variable de pausa a falso
                isCanceled = false; // Restablece la variable de cancelación a falso

                // The remaining time is copied before the old timer is cancelled, so the new timer
                // starts from the last tick's value. If no tick has run yet, this is still 0.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer uses the same original duration for the percentage, so the bar
                // continues from its paused position rather than resetting to full.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Si el temporizador está pausado, cancela el temporizador actual
                        } else {
                            // Actualiza la interfaz de usuario con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guarda el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        String na = ejercicioName;
                        // Like the first timer, this finish path follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(na);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // PAUSA
        ImageView par = findViewById(R.id.pausa);
        par.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here. onTick ends it at the next 100 ms tick once it
                // sees this flag.
                isPaused = true; // Activa la pausa en el temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String x = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(x);
                }
            }
        });

        ImageView izq = findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancela el temporizador
                isPaused = true; // Activa la pausa en el temporizador
                // isCanceled also makes onStop skip its pause-and-resume handling while this
                // screen is being left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicio0Name;
                    ttsManager.initQueue(nombre);
                }
                // Cambia a MainActivity2
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this screen is finished here, unlike the countdown's end, which uses
                // finishAffinity.
                finish();
            }
        });

        ImageView der = findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Activa la pausa en el temporizador
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }
                // Cambia a MainActivity3
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF and resumes a countdown onStop paused, so the countdown is back in
        // whatever paused or running state it had.
        gifImageView.startAnimation();
        // The flag is cleared before the click, so the resume runs only once per onStop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is really running gets marked for resuming. One the user paused,
        // or one cancelled by leaving, stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is replaced by the confirmation dialog, and the countdown is
        // paused while the dialog is shown.
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog immediately, so the instance is never kept. Its
     * buttons act on the enclosing activity's fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            // Create the Dialog
            final Dialog dialog = new Dialog(context);

            // Set content view
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //Implemento el botón de cerrar el diálogo
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the countdown as cancelled stops any remaining ticks and keeps
                    // onStop from scheduling a resume after finish().
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno6.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not clear isPaused, so the countdown stays stopped until the
                    // screen's continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Only called when no subscription flag is set. The request registers the DEVICE_ID constant
     * as a test device before the banner loads.
     */
    private void setUpBottomBanner() {
        // Request for the Ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Let the banner listener handle different stages(optional)
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return to the app
                // after tapping on an ad
            }


        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is found in onCreate even when it is hidden, so these lifecycle calls reach
        // the ad view whether or not an ad was requested.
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
