/*
 * A ten-second "get ready" countdown screen shown before one exercise: it loads the exercise GIF
 * from assets, sets the title, shows or hides a banner ad depending on stored subscription flags,
 * and starts a timer that updates a text countdown and progress bar. Every control and lifecycle
 * callback talks to the timer only through the shared flags isPaused and isCanceled plus
 * timeRemaining: setting a flag makes the running timer cancel itself on its next tick, and
 * Continue builds a new timer from timeRemaining. When the countdown ends it plays a whistle
 * and/or queues the exercise name for speech, according to the "pito" and "voz" preferences, then
 * starts M3. The onStop/onStart pair freezes a running countdown and resumes it, using
 * resumeOnStart to tell it apart from one the user paused.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.C5N2E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.DialogInfoClases5Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {
    /**
     * Exercise data set in onCreate; ejercicioName is also spoken when the countdown ends or the
     * user skips forward.
     */
    String ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicioName;
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Passed only to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Set by the controls and read on every tick; either one being true makes the current timer
     * cancel itself instead of updating the screen.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; Continue restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop froze a countdown that was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is a private file named PREF_FILE, separate from the default preferences held in
     * sharedPref that store the "pito" and "voz" switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return  pref.edit();
    }

    /**
     * A product id never saved reads as false, so the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String productId){
        return getPreferenceObject().getBoolean(productId,false);
    }

    public void saveSubscribeItemValueToPref(String productId,boolean value){
        // commit() writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(productId,value).commit();
    }
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here makes the running timer stop on its next tick, so the countdown
                // waits while DialogInfoClases5Nivel2Entreno4 is built with this activity.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno4(P3.this);
            }
        });

        //Cargamos los datos del ejercicios
        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the IOException is swallowed and the screen runs without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it in colorRojo.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // The listener below captures these final copies, so it sends the values as they are at
        // this point.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearDescripcion = findViewById(R.id.info);
        linearDescripcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the countdown before DetailActCls opens; it does not resume when the user
                // returns, only Continue restarts it.
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo",titulo1);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // If any of the three subscription ids is stored as true the banner is hidden; only when
        // none is set does setUpBottomBanner load an ad.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Verificamos si la app posee una suscripcion. Si es así, desactivar los anuncios.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView descansa = findViewById(R.id.textPausa);
        descansa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String timeDuration = "10"; //duracion del temporizador

        // duration is in seconds; 10 gives a 10000 ms timer and the progress divisor 100 used
        // below.
        duration = Integer.parseInt(timeDuration);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //Lectura del ejercicio
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Temporizador
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // The timer runs duration*1000 ms and ticks every 100 ms.
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and cancel requests arrive here: the timer stops itself on the first tick
                // after a flag is set, so that tick neither redraws nor updates timeRemaining.
                if(isPaused || isCanceled){
                    cancel();
                } else{
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to a percentage of the full duration; with duration
                    // 10, 7350 ms gives 7350 / 100 = 73, and the label above shows 7350 / 1000 =
                    // 7.
                    int progress = (int) ((millisUntilFinished) / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Reached only when the countdown runs out while unpaused; both preferences default to
            // true when never set.
            @Override
            public void onFinish() {
                //Reproducimos el sonido
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Leemos el ejercicio
                if (sharedPref.getBoolean("voz", true)){
                    ttsManager.initQueue(ejercicioName);//Leer ejercicio
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P3.this,
                        M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);//Quitar animación
                // Unlike the skip and back buttons, which call only finish(), this also closes the
                // earlier activities in the task.
                finishAffinity();//cerrar todas las activies anteriores
            }
        };
        countDownTimer.start();

        //Cerrar pantalla
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the instance is not
                // used afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // The shared text is the app's store page; pausing first keeps the countdown from
                // ending while the chooser is open.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Botón continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Leemos el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken before the timer restarts; the same call runs when onStart resumes a
                    // countdown, so that path also speaks.
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still referenced so two timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, but progress still divides by the full duration, so
                // the bar continues from where it stopped: 6400 ms left gives 64, not 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished) / (duration*10));
                            progressBar.setProgress(progress);
                            // Keeps timeRemaining current so a later pause and Continue resumes
                            // from here again.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same end-of-countdown path as the first timer: whistle, exercise name, then
                    // M3 with earlier activities closed.
                    @Override
                    public void onFinish() {
                        //Leemos el ejercicio
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);//Leer ejercicio
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P3.this,
                                M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);//Quitar animación
                        finishAffinity();//cerrar todas las activies anteriores
                    }
                };
                countDownTimer.start();
            }
        });

        //Pausar rutina
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes; the timer stops on its next tick and timeRemaining keeps
                // the last value it recorded.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
            }
        });

        //Botón atrás
        final ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops the running timer and also keeps onStop from arming
                // resumeOnStart while this activity goes away.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces ejercicio0Name, not the current exercise, before M2
                    // starts.
                    ttsManager.initQueue(ejercicio0Name);//Leer ejercicio
                }
                Intent intent = new Intent(P3.this,
                        M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);//Quitar animación
                finish();
            }
        });

        //Botón saltar
        final ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping stops the countdown the same way as the back button and jumps straight
                // to M3 without waiting for it to end.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);//Leer ejercicio
                }
                Intent intent = new Intent(P3.this,
                        M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);//Quitar animación
                finish();
            }
        });
    }

    //Al volver a la actividad reanudamos la animación
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts when the screen is shown again. A countdown paused by onStop
        // resumes; one the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the Continue button's listener, which restarts the timer from timeRemaining
            // and clears resumeOnStart's pause.
            findViewById(R.id.continuar).performClick();
        }
    }

    //Cuando cambiamos de actividad detenemos la animación
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is frozen; one paused by a button or a dialog stays
        // paused after onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly because no tick may run while the activity is
            // stopped to notice the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //El botón atrás muestra el diálogo de cierre
    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly; it pauses the countdown and asks
        // through the dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Wraps a Dialog that is built and shown entirely from the constructor; its buttons close it
     * or leave the routine.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or an outside tap dismiss it; no way of closing it
            // restarts the timer, which waits for Continue.
            dialog.setCancelable(true);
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
                    // Setting isCanceled first stops any timer still ticking and keeps onStop from
                    // marking it for resume after finish().
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E4.class));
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

    /**
     * Called only from onCreate when no subscription flag is set.
     */
    private void setUpBottomBanner() {
        //Display the banner ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when hidden, so the banner follows every
        // resume, pause and destroy of the activity.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
