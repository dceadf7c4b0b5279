/*
 * Runs a 60-second countdown screen that previews one exercise with its title, its description and
 * a looping GIF read from assets. When the countdown ends, it plays a whistle and speaks the
 * exercise name, each only if that setting is on, then opens MainActivity20 and closes every
 * activity in the task. The flags isPaused and isCanceled are shared by the click handlers, the
 * lifecycle methods and the timer's onTick, which cancels the timer on the first tick after either
 * flag is set. timeRemaining keeps the last ticked value, so the continue button can rebuild a
 * fresh timer from that point. A banner ad is loaded unless the monthly subscription flag is
 * stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.Clase12ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    /**
     * Set to true by the pause, info, share, close and back actions and by onStop. It is cleared
     * only in the continuar handler, so every stop needs that button, or onStart's auto-resume, to
     * run again.
     */
    private boolean isPaused = false;
    /**
     * Set by the left and right buttons and by the dialog's exit button, and cleared by continuar.
     * While it is set, onStop does not arm resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; stays 0 until the
     * first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was actually running. onStart consumes it
     * once and resets it to false.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Spoken by the left button before it opens MainActivity19. Here it is loaded from the same
     * string resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Total countdown in seconds. It is also the divisor base for the progress value, so it must
     * stay nonzero.
     */
    private int duration;
    private TTSManager ttsManager = null;

    //Banner
    private AdView mBottomBanner;

    // SharedPreferences file storing the subscription state.
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens PREF_FILE with mode 0 (MODE_PRIVATE). This store holds only the subscription flags,
     * separate from the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag is treated as unsubscribed and
     * sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously on the calling thread; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean purchased) {
        getPreferenceEditObject().putBoolean(itemName, purchased).commit();
    }

    private GifImageView gifImageView;

    //Device Testing Id
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait so a rotation does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_11);

        ejercicioName = getResources().getString(R.string.man_m3_11);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_11);
        // Asset file name opened just below; the same name is passed to the detail screen under
        // the "gif" extra.
        ejercicioGif = "man_m3_11.gif";
        ejercicioVideo = "HzSHOATeY6s";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // On an IOException, such as a missing asset, the catch does nothing: the GIF view stays
        // empty and the rest of the setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView image = findViewById(R.id.ejer20);
        image.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's opaque shape and paints it in colorRojo.
        image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen de fondo.
        ImageView background = findViewById(R.id.image);
        background.setImageResource(R.drawable.clases_b_09);

        // Abrir el detalle del ejercicio al pulsar la información
        final String titu = ejercicioName;
        // Copied into final locals so the anonymous listener below can capture them.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                // Pausar el GifImageView cuando se presiona el texto
                gifImageView.stopAnimation();
                // The countdown stops on its next tick while the detail screen is open. Because
                // isPaused is already true when onStop runs, returning from the detail screen does
                // not resume it automatically; only continuar does.
                isPaused = true;

                // Clase DetailActCls.
                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // AdView Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Banner no mostrar al adquirir una subscripción
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            // Reached when the monthlyId flag is false or absent.
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Preferencias de pito y voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //progress bar
        String dur="60";
        // Parsed from a fixed string, so the pause is always 60 seconds.
        duration= Integer.parseInt(dur);

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it shrink from the opposite end as the value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Voz agregado voz siguiente ejercicio
        ttsManager = new TTSManager();
        // A single instance, created here, speaks every voice prompt on this screen.
        ttsManager.init(this);

        // Tiempo en pausa
        long durationMillis = duration * 1000; // Convertir a milisegundos

        //Dialog Info Clases
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausar el GifImageView al abrir el diálogo
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno3(Pause_20.this);
            }
        });

        // The timer starts at durationMillis = 60 * 1000 = 60,000 ms and ticks every 100 ms.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long timeInMillis) {
                // Pausing works by cancelling from inside onTick. The first tick after either flag
                // is set stops this timer and leaves timeRemaining at the previous tick's value,
                // so a pause can lag by up to one interval.
                if (!isPaused) {
                    if (!isCanceled) { // Verificar si el temporizador ha sido cancelado
                        // Integer division truncates, so 42,950 ms shows as 42.
                        textView.setText(String.valueOf(timeInMillis / 1000));
                        // With duration 60 the divisor is 600: 60,000 ms gives 100 and 30,000 ms
                        // gives 50. For any duration d, d*1000/(d*10) is 100, so the value always
                        // starts at 100 and falls toward 0.
                        int progress = (int) (timeInMillis / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = timeInMillis; // Guardar el tiempo restante
                    } else {
                        // Cancelar el temporizador
                        cancel();
                    }
                } else {
                    // Cancelar el temporizador cuando está en pausa
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Método llamado cuando el temporizador ha finalizado
                boolean isPitoOn = sharedPref.getBoolean("pito", true);
                if (isPitoOn) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean isVozOn = sharedPref.getBoolean("voz", true);
                if (isVozOn) {
                    String ejerciciosAll = ejercicioName;
                    ttsManager.initQueue(ejerciciosAll);
                }

                // Resets the bar to 0 whatever value the last tick left.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // evitar animación de transición

                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from MainActivity20 does not return here.
                finishAffinity(); // cerrar todas las actividades

            }
        }.start();


        // Agregar un clic listener al botón
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Crear una instancia del diálogo dentro del método onClick
                Pause_20 act = Pause_20.this;
                // DialogCerrarRutina builds and shows itself in its constructor, so creating it is
                // the whole action; the local is never read.
                DialogCerrarRutina alertDialog = new DialogCerrarRutina(act);
                // Pausar el GifImageView cuando se presiona el botón
                gifImageView.stopAnimation();
                // The dialog's close and continue buttons only dismiss it, so the countdown stays
                // paused until the continuar button is pressed.
                isPaused = true;
            }
        });

        // Botón compartir RRSS.
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausar el GifImageView cuando se presiona el botón
                gifImageView.stopAnimation();
                // The countdown is paused before the chooser opens; because isPaused is true,
                // onStop will not arm an automatic resume.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

        });

        // Agregar un clic listener al botón
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The spoken prompt here is the sn_weiter string, not the exercise name.
                boolean isVozOn = sharedPref.getBoolean("voz", true);
                if (isVozOn) {
                    String ejerciciosAll = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejerciciosAll);
                }

                // Reanudar el GifImageView y el temporizador
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it again.
                isPaused = false;
                isCanceled = false;

                // Crear un nuevo temporizador con el tiempo restante
                long remainingTimeInMillis = timeRemaining;
                // Each resume cancels the earlier timer and builds a new one from timeRemaining.
                // Like the first timer, its onFinish follows the "pito" and "voz" settings.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, but progress still divides by the full
                // duration, so the bar resumes where it stopped: 42,300 ms gives 42,300/600 = 70.
                countDownTimer = new CountDownTimer(remainingTimeInMillis, 100) {
                    @Override
                    public void onTick(long timeInMillis) {
                        if (!isPaused) {
                            if (!isCanceled) {
                                textView.setText(String.valueOf(timeInMillis / 1000));
                                int progress = (int) (timeInMillis / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = timeInMillis; // Guardar el tiempo restante
                            } else {
                                cancel();
                            }
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Método llamado cuando el temporizador ha finalizado
                        boolean isPitoOn = sharedPref.getBoolean("pito", true);
                        if (isPitoOn) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejerciciosAll = ejercicioName;
                            ttsManager.initQueue(ejerciciosAll);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // evitar animación de transición

                        finishAffinity(); // cerrar todas las actividades
                    }
                };
                countDownTimer.start();
            }
        });

        // Agregar un clic listener al botón Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausar el GifImageView cuando se presiona el botón
                gifImageView.stopAnimation();
                // The timer is not cancelled here; its next onTick sees isPaused and cancels
                // itself.
                isPaused = true;

                boolean isVozOn = sharedPref.getBoolean("voz", true);
                if (isVozOn) {
                    String ejerciciosAll = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejerciciosAll);
                }

            }
        });

        // Agregar un clic listener al botón izquierdo
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Detener el temporizador
                isPaused = true;
                // Setting both flags stops the timer on its next tick and keeps onStop from arming
                // resumeOnStart while this activity is closing.
                isCanceled = true;

                boolean isVozOn = sharedPref.getBoolean("voz", true);
                if (isVozOn) {
                    String ejerciciosAll = ejercicio0Name;
                    ttsManager.initQueue(ejerciciosAll);
                }

                // Iniciar una nueva instancia de la main activity 19
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                // Opens the previous exercise screen; the left and right buttons close only this
                // activity with finish(), unlike onFinish, which closes the whole task.
                startActivity(intent);
                // Sin animación de transición
                overridePendingTransition(0, 0);

                // Cerrar la actividad actual
                Pause_20.this.finish();
            }
        });

        // Agregar un clic listener al botón derecho
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Detener el temporizador
                isPaused = true;
                // Same stop as the left button, but the spoken name and the target are for
                // MainActivity20, the screen onFinish also opens.
                isCanceled = true;

                boolean isVozOn = sharedPref.getBoolean("voz", true);
                if (isVozOn) {
                    String ejerciciosAll = ejercicioName;
                    ttsManager.initQueue(ejerciciosAll);
                }

                // Iniciar una nueva instancia de la main activity 20
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                // Sin animación de transición
                overridePendingTransition(0, 0);

                // Cerrar la actividad actual
                Pause_20.this.finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the GIF animates again even when the countdown stays paused, for
        // example after returning from the detail screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler so the resume steps live in one place: the voice
            // prompt, the flag reset and the rebuild from timeRemaining. The sn_weiter prompt
            // therefore also plays when the screen comes back.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running gets auto-resumed; one the user paused stays paused
        // after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled immediately instead of waiting for the next tick; timeRemaining still
            // holds the last ticked value.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Mostrar el cuadro de diálogo personalizado al presionar el botón de volver atrás
        DialogCerrarRutina alertDialog = new DialogCerrarRutina(this);

        // Pausar el GifImageView al mostrar el cuadro de diálogo
        gifImageView.stopAnimation();
        // super.onBackPressed() is not called, so the back key never leaves directly; leaving goes
        // through the dialog's exit button.
        isPaused = true;

    }

    // Dialogo cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog from the constructor. The class has no fields or methods
         * beyond this, and callers only construct it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a back press or outside touch dismisses it just as the close and
            // continue buttons do, leaving the countdown paused.
            dialog.setCancelable(true);
            // The transparent window background leaves only the layout's own drawing visible
            // around its content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    //Salir
                    isCanceled = true;
                    // isCanceled is set before leaving so the timer also stops on its next tick if
                    // it is still running; the workout list then opens with the default
                    // transition.
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase12ActivityEntreno11.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss ();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a request that registers DEVICE_ID through addTestDevice and loads it into the
     * banner. The listener's callbacks are empty, so load results do not change the layout.
     */
    private void setUpBottomBanner() {

        //Create Ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Load ad request.
        mBottomBanner.loadAd(adRequest);

        //Add Ad view listener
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
        if (mBottomBanner != null) {
            // Forwards the lifecycle to the AdView; the null check covers a layout without
            // av_bottom_banner. It also runs when the banner is hidden.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner along with the activity, with the same null guard as onResume.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed, with the same null
            // guard as onResume.
            mBottomBanner.destroy();
        }
    }
}
