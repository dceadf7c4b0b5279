/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name, an animated
 * GIF from assets and a 40-second countdown on a progress bar, and it either hides the banner ad
 * or loads it, depending on stored subscription flags. A single CountDownTimer is recreated on
 * each resume and is governed by the shared isPaused and isCanceled flags and the last recorded
 * timeRemaining. Pause, info, share, close and back actions only set isPaused, so the running
 * timer cancels itself on its next tick. When a countdown ends, or the right arrow is tapped, the
 * screen moves to M3; the left arrow goes to M2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p;

import android.app.Activity;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.C1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.DC1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /*Publicidad Google Admob*/
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; //TEST DEVICE ID *REPLACE WITH YOURS*
    private AdView mBottomBanner;

    /*Cronometro*/
    private ProgressBar progressBar;
    /**
     * Every onTick reads both flags, and setting either one stops the current timer at its next
     * tick. isCanceled marks that the screen is leaving; isPaused marks a countdown that the
     * continue button may resume.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button starts a new
     * timer from this value, so up to one 100 ms tick of elapsed time can be counted again after a
     * resume.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it has to halt a running countdown; onStart clears it before it
     * triggers the continue button.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. Besides setting the first timer, it is the divisor for the
     * progress percentage in both onTick methods.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /*GIF*/
    private GifImageView gifImageView;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Holds the subscription flags, separately from the default preferences where the whistle and
     * voice settings live.
     */
    public static final String PREF_FILE = "MyPrfDB"; // SharedPreferences file name

    /*Obtener / Crear SharedPref*/
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. The application context is used so the preferences
        // object is not tied to this activity.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //---ads section
    public boolean getSubscribeItemValueFromPref(String item) {
        // A missing key reads as false, so a user with no stored subscription sees the banner.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded; that result is dropped here.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    //--ads section end

    /*Inicialización*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //orientación de la pantalla vertical solamente
        setContentView(R.layout.activity_clase_ejercicio);

        /*Inicializar Strings*/
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z17);
        ejercicioDesc = getResources().getString(R.string.Desc_z17);
        // The same asset file name is opened below for the GIF view and is also passed to the
        // detail screen.
        ejercicioGif = "z17.gif";
        ejercicioVideo = "mDIeogZ8SYQ";

        /*Título*/
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /*GIF*/
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is caught with no action, leaving the view
        // without a GIF while the rest of the screen still sets up.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        /*Imagen del tipo de entreno*/
        ImageView tipo = findViewById(R.id.ejer3);
        tipo.setImageResource(R.drawable.ic_ejercicios);
        tipo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        /*Imagenes de ejemplo*/
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        /*Pantalla para ver Detalles de Clase*/
        final String titulo00 = ejercicioName;
        final String desc00 = ejercicioDesc;
        final String gif00 = ejercicioGif;
        final String video00 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused makes the running timer cancel on its next tick. On return from
                // the detail screen the countdown stays paused, because onStop found isPaused
                // already set and did not arrange a resume.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo00);
                intent.putExtra("desc", desc00);
                intent.putExtra("gif", gif00);
                intent.putExtra("video", video00);
                P3.this.startActivity(intent);
            }
        });

        /*Banner Ads*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Sin anuncios para cualquier suscripción activa
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // GONE also removes the banner's space from the layout, and no ad request is made in
            // this branch.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        /*Inicialización de los textos*/
        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The whistle ("pito") and voice ("voz") settings are read from the default preferences,
        // and both default to on when unset.
        SharedPreferences sharedPrefe = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPref = sharedPrefe;

        /*Definir la duración de los ejercicios*/
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar's fill runs from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialized here, before the timer and buttons that queue speech are set up.
        ttsManager.init(this);

        // duration is an int, so 40 * 1000 = 40000 ms is computed in int arithmetic before
        // widening to long.
        final long duration0 = duration * 1000;

        /*Cuadro de dialogo con los detalles del ejercicio*/
        ImageView detalles = findViewById(R.id.buttonInfoClases);
        detalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the dialog helper is constructed here. The countdown halts on its next tick
                // because isPaused is set.
                new DC1ActM1(P3.this);
            }
        });

        /*Comienzo del temporizador*/
        countDownTimer = new CountDownTimer(duration0, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Percent remaining: duration * 10 is milliseconds per percent. For example,
                    // 40 * 10 = 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken ejercicioName are each chosen independently by their
                // own setting before the hand-off to M3.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String animar = ejercicioName;
                    ttsManager.initQueue(animar);
                }
                progressBar.setProgress(0);
                Intent n = new Intent(P3.this, M3.class);
                P3.this.startActivity(n);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back navigation does not return to earlier screens. The left
                // and right buttons use plain finish instead.
                finishAffinity();
            }
        }.start();

        /*Cerrar rutina*/
        final Activity values = this;
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dCerrarRutina = new DialogCerrarRutina(values);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*Compartir enlace de la app*/
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before handing off to the system chooser keeps the countdown from
                // running out while another app is open, and it stays paused on return.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /*Botón para iniciar el entrenamiento cuando se ha presionado el botón de pausa*/
        ImageView playcontinuar = findViewById(R.id.continuar);
        playcontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so a tap during a running countdown cannot start a second
                // timer.
                if (!isPaused) {
                    return;
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String animar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(animar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, because its first tick would
                // otherwise cancel it.
                isCanceled = false;

                // This local shadows the duration field: it holds milliseconds left, for example
                // 23400, while the field keeps 40 seconds. That is why the progress formula below
                // names P3.this.duration.
                long duration = timeRemaining;

                // Cancels the old timer in case it has not yet reached a tick that would stop it
                // by itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (P3.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same ending as the first timer: whistle, speech, then M3 with
                        // finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String animar = ejercicioName;
                            ttsManager.initQueue(animar);
                        }
                        progressBar.setProgress(0);

                        Intent n = new Intent(P3.this, M3.class);
                        P3.this.startActivity(n);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

         /*Botón en el centro de la pantalla para pausar el entrenamiento*/
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The timer and timeRemaining stop at the next tick,
                // and the continue button resumes from there.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String animar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(animar);
                }
            }
        });

        /*Botón de izquierda para anterior Ejercicio*/
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused means onStop will not arrange a resume
                // while this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String animar = ejercicio0Name;
                    ttsManager.initQueue(animar);
                }
                // Plain finish removes only this screen before M2 opens, and
                // overridePendingTransition(0, 0) suppresses the transition animation.
                Intent m1 = new Intent(P3.this, M2.class);
                P3.this.startActivity(m1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*Botón de la derecha para siguiente Ejercicio*/
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String animar = ejercicioName;
                    ttsManager.initQueue(animar);
                }
                // Skips the remaining time and goes to M3 as a finished countdown does, but
                // without the whistle and with finish rather than finishAffinity.
                Intent m1 = new Intent(P3.this, M3.class);
                P3.this.startActivity(m1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /*Ventana emergente para cerrar la rutina*/
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so creating an instance is the whole
         * call. As an inner class it reaches the activity's isCanceled flag and its finish and
         * startActivity methods.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show in place of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button cerrar = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays halted until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as leaving, so that neither onTick nor onStop resumes the
                    // countdown before the routine's list screen opens.
                    isCanceled = true;
                    P3.this.finish();
                    Intent p0 = new Intent(getApplicationContext(), C1ActM1.class);
                    startActivity(p0);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /*Iniciar por defecto*/
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here. A countdown paused by onStop resumes; one the user paused
        // stays paused.
        gifImageView.startAnimation();
        // performClick runs the continue listener, which requires isPaused. onStop set that flag,
        // so the timer restarts from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and flagged. One that is already paused or canceled
        // is left alone, so its state is unchanged on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /*Abrir ventana emergente de cierre presionando el botón "hacia atrás"*/
    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the close dialog instead of calling
        // super.onBackPressed.
        final Activity values = this;
        new DialogCerrarRutina(values);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*Configuración de anuncios de banner con ID de prueba*/
    private void setUpBottomBanner() {
        // addTestDevice registers DEVICE_ID so that this device is served test ads.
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

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle call is forwarded to the banner. The null check covers a layout where
        // findViewById found no banner view.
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
