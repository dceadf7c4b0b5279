/*
 * Runs a 70-second rest countdown before the exercise named by man_m6_2, showing its title, a
 * looping GIF and a reversed progress bar, with optional whistle and spoken cues, and then opens
 * MainActivity5. The timer state is shared through isPaused, isCanceled, timeRemaining and
 * countDownTimer. Every control that interrupts the rest sets isPaused, the next tick sees that
 * flag and cancels the timer, and the continue button builds a fresh timer from the last stored
 * timeRemaining. The left and right arrows leave early for MainActivity4 or MainActivity5. onStop
 * and onStart pause a running countdown when the screen leaves view and resume it when it comes
 * back.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * ejercicioName is the upcoming exercise, spoken when the rest ends or on the right arrow;
     * ejercicio0Name is spoken by the left arrow before going back to MainActivity4.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private AdView mBottomBanner;

    public static final String DEVICE_ID="YOUR_TEST_DEVICE_ID";

    /**
     * Subscription flags live in the PREF_FILE store, opened in private mode (0). This is separate
     * from the default preferences that hold the pito and voz settings.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * Returns false for a key never saved, so a fresh install counts as unsubscribed and shows the
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String KEY_NAME) {
        return getPreferenceObject().getBoolean(KEY_NAME,false);
    }
    /**
     * commit() writes synchronously, so the flag is stored before this returns.
     */
    public void saveSubscribeItemValueToPref(String KEY_NAME, boolean status) {
        getPreferenceEditObject().putBoolean(KEY_NAME,status).commit();
    }

    /**
     * Rest length in seconds. It is also the base of the progress divisor, so it must stay the
     * full length even after a resume.
     */
    private int duration;
    private  ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * Read by each tick: once true, the running timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for good; only the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, recorded on every running tick; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getString(R.string.man_m6_3);
        ejercicioName = getString(R.string.man_m6_2);
        ejercicioDesc = getString(R.string.Desc_man_m6_2);
        ejercicioGif = "man_m6_2.gif";
        ejercicioVideo = "upB97ldQdbM";

        // Título del ejercicio.
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Cargar el gif del ejercicio desde assets
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the IOException is swallowed and the view stays without a
        // GIF while the rest of the screen keeps working.
        byte[] bytes = null;
        try {
            InputStream is = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Capturar Imagen Ejercicio
        ImageView imagenEjercicio = findViewById(R.id.ejer5);
        imagenEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with colorRojo.
        imagenEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        // Final copies so the anonymous listener below can read them.
        final String title, desc, gif, video;
        title = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        // Pauses before opening the detail screen. When this screen then stops, onStop finds
        // isPaused already true and does not set resumeOnStart, so the rest stays paused until the
        // continue button is pressed.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar temporizador
                Intent myIntent = new Intent(Pause_5.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                Pause_5.this.startActivity(myIntent);
            }
        });

        // Define Admob Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is set. The biyearly and yearly flags are
        // read only inside that branch, so an ad is loaded whenever the monthly flag is false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Define un título temporal, que aparecerá antes de la cuenta regresiva.
        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Define la cuenta regresiva.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 70 seconds, giving a timer of 70000 ms.
        String period = "70";
        duration = Integer.parseInt(period);

        // Carga la barra de progreso.
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees mirrors the bar, so it empties toward the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Define Text a Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Integer arithmetic: 1000*70 = 70000 ms.
        final long timeInMilliseconds = 1000*duration;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar temporizador
                // The dialog does not restart the timer; the user resumes with the continue
                // button.
                new DialogInfoSuperSet(Pause_5.this); // Mostrar ventana de información
            }
        });

        // Starts at once with a 100 ms interval. Progress is millisUntilFinished / (duration*10);
        // for 70 s the divisor is 700, so 70000 ms gives 100, 35000 ms gives 50, and anything
        // under 700 ms gives 0.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Verificar si el temporizador está en pausa o ha sido cancelado
                    // Integer division shows whole seconds rounded down, e.g. 69950 ms shows 69.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
                } else {
                    // A pause does not stop the timer directly; this tick does. The stop therefore
                    // lags by up to one interval, and timeRemaining keeps the value from the last
                    // unpaused tick.
                    cancel(); // Cancelar el temporizador si está en pausa o ha sido cancelado
                }
            }

            @Override
            public void onFinish() {
                // Both sound settings count as on when they were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so going back from MainActivity5 does not land on this rest
                // screen.
                finishAffinity();
            }
        }.start();

        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_5 pause_3 = Pause_5.this;
                // Opens the close dialog and pauses; dismissing the dialog leaves the timer
                // paused.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true; // Pausar temporizador
            }

        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses first so the countdown does not run out while the chooser is open.
                isPaused = true; // Pausar temporizador
                // Create the share intent and start the share activity
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This cue is also spoken when onStart resumes through performClick, because that
                // goes through this same listener.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                // Iniciar el temporizador con el tiempo restante
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining; // Obtener el tiempo restante
                // Cancelling the old timer prevents two timers from ticking at once, which would
                // happen if this button were pressed while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but started from timeRemaining.
                // duration still sets the divisor, so a resume at 35000 ms continues from progress
                // 50. Any change to one copy must also be made in the other.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si el temporizador está en pausa o ha sido cancelado
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
                        } else {
                            cancel(); // Cancelar el temporizador si está en pausa o ha sido cancelado
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Unlike the continue button, this only sets the flag; the timer object itself
                // stops on its next tick.
                isPaused = true; // Pausar temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manejar el clic del botón izquierdo
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so the activities below remain in the
                // task.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manejar el clic del botón derecho
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start; resumeOnStart is false then, so only the GIF is restarted.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by clicking the continue button, reusing its restart logic and its spoken
            // cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an active countdown is marked for resume, so a pause the user chose still holds
        // after leaving and returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here at once instead of waiting for a tick; timeRemaining keeps the last
            // ticked value, which onStart resumes from.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the close dialog and pauses the timer.
        new DialogCerrarRutina(Pause_5.this); // Mostrar diálogo para cerrar la rutina
        gifImageView.stopAnimation();
        isPaused = true; // Pausar temporizador
    }

    /**
     * The constructor builds and shows the dialog, so callers only create an instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog just as the close buttons do, and the timer stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the onStop that follows finish() from scheduling a resume;
                    // the level screen opens after this activity is finished.
                    isCanceled = true; // Cancelar el temporizador
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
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

    private void setUpBottomBanner() {
        // addTestDevice marks requests from DEVICE_ID as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            // These listeners only call through to super and add no behaviour.
            @Override public void onAdLoaded() { super.onAdLoaded();}
            @Override public void onAdClosed() { super.onAdClosed();}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the ad view so it is paused, resumed and released
        // along with the activity. The null checks guard against a layout that has no banner view.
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
