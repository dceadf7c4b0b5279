/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, a GIF
 * animation read from the assets and a 60-second countdown with a progress bar, then opens the
 * next exercise screen when time runs out. The countdown, the pause, resume and navigation
 * handlers and the lifecycle methods share the isPaused, isCanceled and timeRemaining fields: a
 * tick that sees either flag set cancels its own timer, and resuming builds a new timer from the
 * last recorded time left. onStop and onStart use resumeOnStart to stop a running countdown while
 * the screen is hidden and restart it afterwards. A bottom ad banner is loaded only when the
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.Clase6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.DialogInfoClases6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

    /**
     * Registered as a test device on the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * The preference helpers below pass this name as a literal, not through this constant, so
     * renaming one does not change the other.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Total countdown length in seconds; it also scales the progress bar value on every tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    /**
     * Set by every control that interrupts the countdown; the timer itself keeps running until its
     * next onTick sees the flag and cancels it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left; like isPaused it stops ticks, and it also keeps onStop
     * from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while active; the resumed timer starts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop stopped a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE; a new SharedPreferences lookup is made on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();
    }

    /**
     * A key that was never stored reads as false, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit() writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; closing the info dialog does not restart the
                // countdown, so the continue button is needed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno5(P13.this);
            }
        });

        // Spoken aloud when the back arrow returns to the previous exercise screen.
        ejercicio0Name = getResources().getString(R.string.z55);

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        //Configuración Imagen Ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array because the GIF view takes raw bytes.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicioIcon = (ImageView) findViewById(R.id.ejer13);
        ejercicioIcon.setImageResource(R.drawable.ic_ejercicios);
        ejercicioIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listeners and timers below can capture them.
        final String finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;
        LinearLayout descripcionEjercicio = (LinearLayout) findViewById(R.id.info);
        descripcionEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", finalEjercicioName);
                intent.putExtra("desc", finalEjercicioDesc);
                intent.putExtra("gif", finalEjercicioGif);
                intent.putExtra("video", finalEjercicioVideo);
                startActivity(intent);
            }
        });

        // Prueba Versión Gratuita
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is set up when the monthly flag is false; otherwise it is hidden whatever the
        // other two flags hold.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences, separate from MyPrfDB; they hold the "pito" (whistle) and "voz"
        // (voice) switches, both read as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives a 60-second countdown, so the first timer runs for 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");

        // Inicializa las vistas
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned by 180 degrees so the bar is drawn reversed as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Define un contador de cuenta regresiva que dura duración * 1000 ms (tiempo en segundos) y se actualiza cada 100 ms (1/10 de segundo)
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // Ticks every 100 ms; the seconds text is floored, so 45999 ms left shows "45".
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualiza el texto en la vista en el intervalo de cuenta atrás
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calcula la cantidad de progreso a mostrar por segundo
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Actualiza la barra de progreso con el progreso actual
                    progressBar.setProgress(progress);
                    // Stored only on active ticks, so a pause keeps the value from the last tick
                    // before it.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si el temporizador está pausado, cancela el temporizador actual
                    cancel();
                }
            }
            // Plays the whistle and speaks this exercise's name if enabled, then opens M13 with no
            // transition animation; finishAffinity() closes this activity and those below it in
            // the task that share its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String strDu = finalEjercicioName;
                    ttsManager.initQueue(strDu);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; the countdown stays paused whichever dialog
                // button is used.
                new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system chooser; the countdown is
                // paused first.
                Intent str = new Intent("android.intent.action.SEND");
                str.setType("text/plain");
                str.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(str, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Says the resume phrase if voice is on, then clears both flags before the new
                // timer starts, since a tick with either flag set would cancel it at once.
                if (sharedPref.getBoolean("voz", true)) {
                    String strDu = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(strDu);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer so that only one timer is updating the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining but still divides by the full duration, so pausing at
                // 45000 ms resumes the bar at 75.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza el texto en la vista en el intervalo de cuenta atrás
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Calcula la cantidad de progreso a mostrar por segundo
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Actualiza la barra de progreso con el progreso actual
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si el temporizador está pausado, cancela el temporizador actual
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String strDu = finalEjercicioName;
                            ttsManager.initQueue(strDu);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // Only sets the flag and speaks the pause phrase; timeRemaining keeps the last tick's
        // value for the continue button.
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String strDu = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strDu);
                }
            }
        });

        // Flags are set before leaving so any tick still pending cancels the timer instead of
        // updating views; finish() closes only this screen.
        ImageView retroceder = (ImageView) findViewById(R.id.left);
        retroceder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String strDu = ejercicio0Name;
                    ttsManager.initQueue(strDu);
                }
                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Same target screen as the timeout, but without the whistle and using finish() rather
        // than finishAffinity().
        ImageView avanzar = (ImageView) findViewById(R.id.right);
        avanzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String strDu = ejercicioName;
                    ttsManager.initQueue(strDu);
                }
                Intent intent = new Intent(P13.this,M13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, even when the countdown is
        // paused.
        gifImageView.startAnimation();
        // Reuses the continue button's handler, so the resume phrase is spoken and a new timer is
        // built from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A resume is scheduled only when the countdown was running; a countdown the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because, with the screen hidden, nothing else would stop it.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog instead of leaving straight away.
        new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor; the instance is not kept. Close and
     * continue only dismiss it and leave the countdown paused, while exit leaves the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finish() so onStop does not mark the countdown for resuming.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                }
            });
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Prueba Versión Gratuita
    private void setUpBottomBanner() {
        // The listener's callbacks are empty, so loading results change nothing on this screen.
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
     * Forwards the activity's resume to the banner; the null check covers the case where the view
     * was not found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner along with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
