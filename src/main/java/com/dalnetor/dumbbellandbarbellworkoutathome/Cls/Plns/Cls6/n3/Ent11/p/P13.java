/*
 * Runs one timed exercise screen as a 40-second countdown. The screen shows the exercise title and
 * an animated GIF loaded from assets, with a progress bar and a seconds display driven by a
 * CountDownTimer. Pause, info, share and close all set isPaused, and the timer's next tick cancels
 * it, leaving the last remaining time in timeRemaining. The continue button restarts a new timer
 * from that time, and onStop/onStart use the same path to suspend and resume. When the countdown
 * ends, or the arrows are pressed, the screen speaks a name if voice is on and opens M13 or M12
 * with no transition; the banner ad loads unless the monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.DialogInfoClases6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {


    /**
     * Name of the private preference file holding the subscription booleans; the whistle and voice
     * switches come from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds, used both to build the timer and as the divisor when
     * turning milliseconds into a percentage.
     */
    private int duration;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close and back; a running timer checks it on each tick and
     * cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog, so a tick that is still pending
     * cancels instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, which the continue button uses as the length of
     * the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only what onStop
     * interrupted.
     */
    private boolean resumeOnStart = false;


    String ejercicioName, ejercicio0Name, ejercicioVideo, ejercicioGif, ejercicioDesc;

    private AdView mBottomBanner;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a user with no stored subscription is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false); // false is default
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously; its boolean result is ignored here.
        editor.commit();
    }



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        /*
         * Dialog info general
         */
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick; the
                // timer stays stopped after the info view is left until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                // The instance is not stored; only its constructor is run.
                DialogInfoClases6Nivel3Entreno11 dialogInfoClases6Nivel3Entreno11 = new DialogInfoClases6Nivel3Entreno11(P13.this);

            }
        });


        // ejercicio0Name is spoken when going back to M12, and ejercicioName when moving on to M13
        // or when time runs out.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z83);
        ejercicioVideo = "gRpViqO-H6M";
        ejercicioGif = "z83.gif";
        ejercicioDesc = getResources().getString(R.string.Desc_z83);




        // set Ejercicio Actual
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // set gif ejercicio
        gifImageView = findViewById(R.id.gifImageView);


        // If the asset cannot be read, the exception is swallowed and the screen continues with an
        // empty GIF view while the rest of the setup still runs.
        try {
            byte[] gifBytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}




        // Categoria Ejercicio
        ImageView categoriaEjercicio = findViewById(R.id.ejer13);

        categoriaEjercicio.setImageResource(R.drawable.ic_ejercicios);
        categoriaEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // set image entreno
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        /*
         * Intent info Ejercicio
         */
        final String title = ejercicioName;
        // These final locals capture the exercise data at this point for the anonymous listener
        // that builds the detail intent.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });




        // Only the monthly key decides the banner: when it is false, ads load no matter what the
        // biyearly or yearly keys hold, and when it is true, the banner is hidden whatever the
        // other two checks return.
        mBottomBanner = findViewById(R.id.av_bottom_banner);


        /**
         * if monthly subscribed, don't show ads otherwise show ads
         */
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



        //Text Pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The 40-second length is fixed here as a string and parsed into duration below.
        String tiempoEjer = "40";

        // Text to Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        duration = Integer.parseInt(tiempoEjer);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips which end it drains toward as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // Inicializar el CountDownTimer con la duración del ejercicio
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            // Ticks arrive every 100 ms; while running, each one refreshes the label, the bar and
            // timeRemaining.
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Actualizar el texto del TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));  // convert to seconds

                    // millis / (duration * 10) gives a percentage of the full 40 s: 40000 / 400 =
                    // 100 at the start, 20000 / 400 = 50 halfway, and integer division floors
                    // 39999 to 99.
                    int progress = (int) (millisUntilFinished / (duration * 10));  // progress in percent

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;  // save the remaining time

                } else {
                    // The timer cancels itself here instead of being cancelled by the pause
                    // handlers, so timeRemaining keeps the value from the last tick that ran.
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle and voice settings default to true when they have never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);  // Set the transition effect to "no transition"
                // finishAffinity closes this activity together with the ones below it in the same
                // task, so going back does not return to this screen.
                finishAffinity();
            }
        }.start();




        /*
         Cerrar Actividad
         */
        ImageView cerrarActividad = findViewById(R.id.buttonClose);
        // The dialog is shown before pausing; cancelling it does not restart the timer, so
        // continue must be pressed afterwards.
        cerrarActividad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });




        /*
         * Share Button
         */
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown the same way the pause button does.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });




        //Continuar Pause
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the pause handler, this path does not stop an already running timer
                // first; it always replaces the timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pause);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Reanudar el CountDownTimer con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling the previous timer first prevents two timers from ticking at once
                    // if continue is pressed while the countdown is still running.
                    countDownTimer.cancel();
                }
                // The new timer lasts only timeRemaining; for example, after pausing with 15300 ms
                // left, it counts 15 s while the bar continues from 38 percent.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            // Actualizar el texto del TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));  // convert to seconds

                            // Dividing by the original duration instead of timeRemaining keeps the
                            // bar on the full-exercise scale after a resume.
                            int progress = (int) (millisUntilFinished / (duration * 10));  // progress in percent

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;  // save the remaining time

                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this path follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);  // Set the transition effect to "no transition"
                        finishAffinity();
                    }
                }.start();

            }
        });



        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer stops itself on its next tick,
                // within about 100 ms.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });




        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags ensures that any tick still pending after the activity
                // finishes cancels the timer instead of touching views.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // This path mirrors the timer's natural finish by opening M13, but it calls finish instead
        // of finishAffinity and plays no whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    /**
     * Restarts the GIF on every start, including the first one after onCreate; the click on
     * continue rebuilds the timer from timeRemaining and speaks the resume phrase when voice is
     * on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A timer that was already paused or cancelled stays that way after returning, because
     * resumeOnStart is set only when the timer was running.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back never closes the screen directly; it pauses the countdown and
     * offers the exit dialog instead.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds the ad request with DEVICE_ID registered as a test device, loads it into the banner,
     * and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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

    /**
     * The null check covers the banner field before it has been set; otherwise the banner's
     * lifecycle follows the activity's resume, pause and destroy.
     */
    @Override
    public void onResume() {
        super.onResume();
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




    /*
     *  Dialog Salir Rutina
     */
    private class DialogCerrarRutina {

        /**
         * Building the object builds and shows the dialog; nothing keeps a reference to it
         * afterwards.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);


            // The close icon and the continue button only dismiss the dialog and leave isPaused
            // set, so the countdown stays stopped until the screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any pending tick cancel the timer before this activity
                    // finishes and the routine screen opens.
                    isCanceled = true;
                    P13.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));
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



}
