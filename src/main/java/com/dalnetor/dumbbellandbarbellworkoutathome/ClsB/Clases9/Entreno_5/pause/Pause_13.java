/*
 * Shows a 60-second rest screen before one exercise, with the exercise title, its animated gif, an
 * ad banner for non-subscribers and a countdown that then opens the exercise screen. A
 * CountDownTimer ticking every 100 ms writes the seconds left, the progress bar and timeRemaining.
 * The flags isPaused and isCanceled are set by the pause, info, share, close, back and skip
 * handlers, and they make the timer cancel itself on its next tick. The continue button builds a
 * new timer from timeRemaining, and onStop and onStart reuse that button to pause and resume when
 * the screen is hidden and shown again.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.Clase9ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it sets the timer length and is also the divisor base of the
     * progress formula, so it must stay above zero.
     */
    private int duration;
    /**
     * Name of the private preferences file that holds the subscription flags; the sound and voice
     * switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown; while true, a running timer cancels itself
     * and only the continue button clears it again.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, so onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick; zero until the first tick runs, and the continue
     * button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so that onStart resumes it; a pause the
     * user chose is kept across leaving and returning.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is the name spoken when moving back to the previous exercise; the other four
     * are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo;

    private GifImageView gifImageView;
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //test

    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE; each call fetches the same named preferences file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a flag that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, and its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Establecer la orientación vertical para el Activity
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m1_20);
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";

        TextView tituloClase = findViewById(R.id.titulo);
        tituloClase.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole gif asset into memory; on an IOException the view gets no bytes and the
        // rest of onCreate still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView varios_ejercicios = findViewById(R.id.ejer13);

        varios_ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's shape in the red colour.
        varios_ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView mImageView = findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout linearInfo = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; because isPaused is already true, onStop
        // arms no resume, so the user must press continue on return.
        linearInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view1) {
                gifImageView.stopAnimation();
                isPaused = true;
                //enviamos los datos del ejercicio al activity DetailActCls
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides between hiding the banner and loading an ad; the inner
        // checks set the same GONE state again.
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

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, each read with
        // a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");// numero de segundos del contador progressBar
        progressBar = findViewById(R.id.progressBar);
        // Draws the bar rotated half a turn, so it empties from the other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60,000 ms, computed in int and then widened to long.
        final long milliSeconds = (duration * 1000);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown before showing the info dialog; nothing here restarts it,
                // so only the continue button resumes.
                new DialogInfoClase9Entreno5(Pause_13.this);
            }
        });

        // Timer
        countDownTimer = new CountDownTimer(milliSeconds, 100) {
            @Override
            public void onTick(long l) {
                // Every pause or exit path sets these flags, and the timer cancels itself on its
                // next tick, within 100 ms. Cancelling also keeps onFinish from opening the next
                // exercise.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // mostramos el tiempo restante en textview
                    textView.setText(String.valueOf(l / 1000));
                    // The progress value is the milliseconds left divided by duration * 10: 60,000
                    // / 600 = 100 at the start and 30,000 / 600 = 50 halfway.
                    final int i = (int) (l / (duration * 10));
                    // Actualizar progreso para el ProgressBar
                    progressBar.setProgress(i);
                    timeRemaining = l; // Guardar el tiempo restante para uso posterior
                }
            }

            @Override
            public void onFinish() {
                // Whistles unless the user has turned the "pito" switch off.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                // ponemos la barra en cero
                progressBar.setProgress(0);
                //iniciamos el siguiente ejercicio
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it in the task that share its
                // affinity, so Back from the exercise does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close control shows the exit dialog and stops the countdown while it is
                // open.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown and offers plain text through the system chooser;
                // the timer stays stopped after the chooser closes.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String subject = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                sendIntent.putExtra(Intent.EXTRA_TEXT, subject);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Also triggered by onStart through performClick, so an automatic resume speaks
                // the same resume phrase.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining; // Get remaining time before resetting the timer
                // A fresh timer replaces the paused one, which is cancelled first. It uses the
                // same tick rate and the same progress formula as the first timer, so the bar
                // carries on from where it stopped.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // timeRemaining comes from the last tick before the pause, so the restart can
                // begin up to 100 ms earlier in the count than where the pause happened.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            final int i = (int) (l / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = l; // Update the remaining time
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end sequence as the first timer; a change to one onFinish has to be
                        // repeated in the other.
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }
                        // ponemos la barra en cero
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView mImageView2 = findViewById(R.id.pausa);
        mImageView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing leaves timeRemaining at its last value for the continue button to use.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags stop the timer and keep onStop from arming a resume; only this
                // activity is finished, and the previous exercise's screen is opened with its name
                // spoken.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak0 = ejercicio0Name;
                    ttsManager.initQueue(speak0);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the exercise at once; the whistle is
                // not played on this path.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif on every return to the screen, even when the countdown stays paused.
        gifImageView.startAnimation();
        // Cleared before the click, so the resume runs once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a pause chosen by the user or
        // a screen being left is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, because no tick would run to see the flag while the screen is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The constructor builds and shows the exit dialog; the class has no other members and is
     * created only for that side effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            //creamos dialog con un layout
            final Dialog dialog = new Dialog(context);
            //no mostramos el titulo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog; the countdown stays paused until
            // continue is pressed.
            dialog.setCancelable(true);
            //color de fondo del dialogo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            //Vinculamos los parametros del dialog con el xml cuadro_dialogo_cerrar_rutina
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //definimos el boton de cerrar dialog
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            //al pulsar sobre la imagen que cierra el dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                //creamos funcion sobreescrita
                @Override
                public void onClick(View view) {
                    //al hacer click sobre la imagen cierra el dialog
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                //creamos funcion sobreescrita
                @Override
                public void onClick(View view) {
                    //al hacer click cancela el contador, cierra el activity y vuelve a la clase
                    isCanceled = true;
                    // isCanceled is set first so the onStop that follows does not arm a resume;
                    // the workout's class screen is then opened.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno5.class));
                }
            });

            // Only dismisses the dialog; the countdown is not restarted here, so the screen's
            // continue control is still needed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                //creamos funcion sobreescrita
                @Override
                public void onClick(View view) {
                    //al hacer click sobre el boton cierra el dialog
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses the countdown, like
        // the close control.
        new Pause_13.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The built request marks the given id as a test device, then the banner loads it; the
        // listener callbacks do nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the banner; the null checks skip it if the layout
        // lookup gave no view.
        if (mBottomBanner != null)
            mBottomBanner.resume();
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
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
