/*
 * Runs one timed exercise screen: onCreate shows a title, an animated GIF from the assets and a
 * 45-second countdown whose ticks update a seconds label and a reversed progress bar. The pause,
 * info, share and close actions set isPaused, and the running timer then cancels itself on its
 * next tick. The continue button builds a new timer from the saved timeRemaining, and
 * onStop/onStart do the same pause and resume through resumeOnStart. When the countdown ends, or
 * an arrow is tapped, the screen can speak a prompt and then replaces itself with P15 or P14.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.C4N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.DialogInfoClases4Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The activity keeps all timer, speech and ad state in its own fields, and every listener is an
 * inner class that reads and writes them directly.
 */
public class M14 extends AppCompatActivity {
    /**
     * Default app preferences, read for the "voz" (speech) and "pito" (whistle) switches; both
     * count as on when the key is missing.
     */
    private SharedPreferences sharedPref;
    /**
     * Started and stopped alongside the timer so the animation only plays while the countdown is
     * meant to run.
     */
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Set once in onCreate and read later by the arrow buttons, the info screen and
     * onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the exercise that follows; it is appended to the spoken prompt when moving to P15.
     */
    String ejercicioNext;

    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; it sets both the start value in milliseconds and the
     * divisor for the progress bar.
     */
    private int duration;
    private TextView textView;
    //Create object TTSManager
    private TTSManager ttsManager = null;
    //Define state of App
    private boolean isPaused=false;
    /**
     * Both flags are read only inside onTick; when either one is true, the next tick cancels that
     * timer instead of updating the screen.
     */
    private boolean isCanceled=false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it automatically after
     * the screen comes back.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in the "MyPrfDB" file, which is separate from the default
     * preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never saved, so a new install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemValue) {
        return getPreferenceObject().getBoolean(itemValue, false);
    }
    public void saveSubscribeItemValueToPref(String itemValue, boolean isFlag) {
        // commit() writes synchronously, so the flag can be read back as soon as this call
        // returns.
        getPreferenceEditObject().putBoolean(itemValue, isFlag).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";


    //Banner
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Fix Orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Set the View
        setContentView(R.layout.activity_clase_ejercicio);


        // Buscar el botón por su ID y establecer un OnClickListener
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The info dialog appears over a paused timer; because isPaused stays true after the
        // dialog closes, the countdown only restarts when continue is tapped.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Cuando se hace clic, mostrar el diálogo
                DialogInfoClases4Nivel3Entreno1 dialog = new DialogInfoClases4Nivel3Entreno1(M14.this);
            }
        });

        //Ejercicio Name desc image video
        String titulo = ejercicioName = getResources().getString(R.string.z43);
        // Each local copy is assigned together with its field because the info listener below
        // captures the locals, while the other handlers read the fields.
        String desc = ejercicioDesc = getResources().getString(R.string.Desc_z43);
        String gif = ejercicioGif = "z43.gif";
        String video = ejercicioVideo ="4h8Kr1iYGqs";

        ejercicioNext = getResources().getString(R.string.z75);

        // Obtener el ImageView por su ID
        ImageView myImageView = (ImageView) findViewById(R.id.image);

        // Cambiar la imagen del ImageView utilizando setImageResource()
        myImageView.setImageResource(R.drawable.clases_04);

        // Obtén referencia al TextView
        TextView titulo_clase = findViewById(R.id.titulo);

        // Haz lo que desees con el TextView, por ejemplo, cambiar su texto
        titulo_clase.setText(ejercicioName);


        // The GIF is read from the assets as raw bytes and handed to the view. If opening it
        // throws, the view stays empty and the rest of the screen, including the timer, still
        // starts.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Cambiar la imagen del ImageView utilizando setImageResource()
        ImageView icon_tool = (ImageView) findViewById(R.id.ejer14);
        icon_tool.setImageResource(R.drawable.ic_tool_8);


                LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the timer. When the screen stops, onStop sees isPaused
        // already true and leaves resumeOnStart false, so on return the user has to tap continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 45 seconds, so the first timer starts at 45 * 1000 = 45000 ms.
        duration = Integer.parseInt("45");

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true the banner is hidden; the nested checks only set the same
        // visibility again. When the flag is false the ad is requested.
        boolean subStatus = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (subStatus) {
            mBottomBanner.setVisibility(View.GONE);

            boolean subStatus6months = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (subStatus6months) {
                mBottomBanner.setVisibility(View.GONE);
                boolean subStatusYear = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (subStatusYear) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        // Continuar botón Funciones
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes by building a new timer from the saved timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Inicia el temporizador desde donde se pausó
                long delayMillis = timeRemaining;
                // Cancelling any previous timer first keeps two timers from ticking at once, which
                // would both write the label and both call onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(delayMillis, 100) {
                    @Override
                    public void onTick(long millisLeft) {
                        // This is the same guard as the first timer. Continue cancels the old timer
                        // and starts a fresh one instead of resuming it.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisLeft / 1000));
                            // Gives the share of the full length left: with duration 45 the
                            // divisor is 450, so 45000 ms gives 100 and 22500 ms gives 50.
                            int progress = (int) (millisLeft / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisLeft; // Guarda el tiempo restante
                        } else {
                            cancel(); // Cancela el temporizador si está pausado o cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish(); // Donde defines lo que sucede cuando el temporizador termina
                    }

                }.start();

                //Lee que el ejercicio continúa
                if (sharedPref.getBoolean("voz", true)) {
                    CharSequence text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text.toString());
                }

            }
        });


        // Pausa botón Funciones
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only raises the flag; the timer is cancelled by its own guard on the next tick, up to
        // 100 ms later, and timeRemaining keeps the value from the last unpaused tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                //Lee que el ejercicio se pausa
                if (sharedPref.getBoolean("voz", true)) {
                    CharSequence text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text.toString());
                }

                // Pausar el temporizador
                isPaused = true;
            }
        });

        //Cambia actividad Left
        ImageView left = (ImageView) findViewById(R.id.left);
        // Both flags are set before leaving so the running timer cancels on its next tick and its
        // onFinish cannot open P15 after this screen has gone to P14.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Lee en zweite pausa empezar
                if (sharedPref.getBoolean("voz", true)) {
                    CharSequence text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text.toString() + ejercicioName);
                }

                //Salta
                Intent intent = new Intent(M14.this, P14.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the next screen appear without
                // a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cambia actividad Right
        ImageView right = (ImageView) findViewById(R.id.right);
        // Same exit path as onCountdownFinish, but triggered by the user before the timer runs
        // out.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Lee en zweite pausa empezar
                if (sharedPref.getBoolean("voz", true)) {
                    CharSequence text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text.toString() + ejercicioNext);
                }

                //Salta
                Intent intent = new Intent(M14.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar rutina y aparecer alerta
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the constructor is needed: it builds and shows the dialog, and the timer
                // stays paused while the dialog is open.
                DialogCerrarRutina RutinaDialog = new DialogCerrarRutina(M14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Share rutina
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Sends the app's store link as plain text through the system chooser; the timer
                // is paused first.
                startActivity(Intent.createChooser(intent, "Share with"));


            }
        });

        //Barra der Tiempo Inicia
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Inicia el ProgressBar al revés (de derecha a izquierda)
        progressBar.setRotation(180); // Rotar el ProgressBar 180 grados

        textView = (TextView) findViewById(R.id.timer);
        // Speech is set up after the listeners are attached; this is safe because they use
        // ttsManager only when clicked, which cannot happen before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Inicia el temporizador aquí
        long delayMillis = duration * 1000;
        countDownTimer = new CountDownTimer(delayMillis, 100) {
            @Override
            public void onTick(long millisLeft) {
                if (!isPaused && !isCanceled) {
                    // Integer division rounds down, so 44999 ms left is shown as 44.
                    textView.setText(String.valueOf(millisLeft / 1000));
                    int progress = (int) (millisLeft / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisLeft; // Guarda el tiempo restante
                } else {
                    cancel(); // Cancela el temporizador si está pausado o cancelado
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish(); // Donde defines lo que sucede cuando el temporizador termina
            }
        }.start();

        //Barra der Tiempo Ende


    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the simulated click so a later onStart does not resume a
        // second time; the click reuses the continue listener, which also speaks the continue
        // prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resuming; one the user had already
        // paused stays paused after the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than through the tick guard, so no tick can run while
            // the screen is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    // Mostrar y controlar el botón BACK
    @Override
    public void onBackPressed() {
        // Crear una instancia del diálogo personalizado
        DialogCerrarRutina RutinaDialog = new DialogCerrarRutina(M14.this);
        // The back key does not leave the screen; it opens the close dialog and pauses the timer.
        gifImageView.stopAnimation();
        isPaused = true;
    }

        //Control Fin cuenta
    private void onCountdownFinish() {
        // Resetea el ProgressBar
        progressBar.setProgress(0);

        //Pito al terminar el ejercicio
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays unless the "pito" preference has been turned off.
            SoundPool.playWhistle(getApplicationContext());
        }

        //Lee en zweite pausa empezar
        if (sharedPref.getBoolean("voz", true)) {
            CharSequence text = getResources().getString(R.string.pausa);
            // The spoken prompt is the "pausa" string followed directly by the next exercise name.
            ttsManager.initQueue(text.toString() + ejercicioNext);
        }

        Intent intent = new Intent(M14.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish() removes this screen from the back stack, so going back from P15 does not return
        // to a finished countdown.
        finish();
    }

    /**
     * Called only for users without the monthly flag; the request registers DEVICE_ID as a test
     * device and the ad loads in the background.
     */
    private void setUpBottomBanner() {
        // Create an ad request, registering the test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing an ad does not change the timer or the
        // layout.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad view follows the activity's resume, pause and destroy calls; the null checks
        // guard against the view not being found.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy (){
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }


    /**
     * Builds and shows the close dialog inside its constructor, so creating an instance is all a
     * caller needs to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context con){
            // Dialogo parar rutina
            final Dialog rutinaDialog = new Dialog(con);
            rutinaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rutinaDialog.setCancelable(true);
            // A transparent window background lets the dialog layout show its own shape with no
            // default frame behind it.
            rutinaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            rutinaDialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) rutinaDialog.findViewById(R.id.buttonCerrar);
            final Button btnSalir = (Button) rutinaDialog.findViewById(R.id.buttonSalir);
            final Button btnContinuar = (Button) rutinaDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog does not resume the timer; isPaused remains true until
                    // continue is tapped.
                    rutinaDialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any tick still pending, then finishAffinity closes every
                    // activity in this task before C4N3E1 is opened as the place to land.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N3E1.class));
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rutinaDialog.dismiss();
                }
            });
            rutinaDialog.show();
        }
    }
}
