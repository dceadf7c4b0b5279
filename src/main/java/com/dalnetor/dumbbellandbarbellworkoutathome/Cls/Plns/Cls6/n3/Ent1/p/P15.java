/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise title and an animated
 * GIF from assets, counts down 40 seconds on a progress bar and timer text, then whistles and
 * speaks the exercise name and opens M15. The isPaused and isCanceled flags are shared by every
 * button, the dialogs, the lifecycle callbacks and the CountDownTimer. The timer never truly
 * pauses: a tick that sees a flag cancels the timer, and resuming builds a new timer from
 * timeRemaining. A banner ad is loaded unless a subscription flag stored in PREF_FILE is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.Clase6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.DialogInfoClases6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {

    /**
     * Shown as the screen title, passed to the detail screen and spoken when the countdown ends or
     * the right arrow moves on to M15.
     */
    String ejercicioName;
    /**
     * Spoken only when the left arrow moves back to M14.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Sent unchanged to DetailActCls as the "video" extra; nothing else in this class reads it.
     */
    String ejercicioVideo;

    /**
     * Countdown length in seconds; each tick also uses it as the divisor that scales remaining
     * milliseconds to the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action; the running timer sees it on its next tick and cancels
     * itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving this exercise for good, so onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Last remaining time seen by a running tick; the continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes only that
     * case and not a countdown the user paused.
     */
    private boolean resumeOnStart = false;

// -------------------------------ANUNCIOS---------------------

    // ADD YOUR TEST DEVICE
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // -------------------------------BottomBanner--------------------------
    private AdView mBottomBanner;

    // ------------------------------Subscription-----------------------------------

    // saving subscription state in sharedpref
    public static final String PREF_FILE = "MyPrfDB";

    // GET VALUE FROM SHRED PREF
    public boolean getSubscribeItemValueFromPref(String item) {
        // Returns false when the key has never been stored, so a fresh install counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    // SAVE VALUE IN PREF
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes to disk synchronously on the calling thread; its success result is
        // ignored.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    //------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked, so rotation never recreates the activity and restarts the 40-second
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageViewInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown; it stays paused until the continue button
        // is pressed.
        imageViewInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Detiene la animación del GIF
                gifImageView.stopAnimation();

                // Establece la variable isPaused a true
                isPaused = true;

                // Crea el diálogo
                new DialogInfoClases6Nivel3Entreno1(P15.this);
            }
        });


        //---------------------CLASE SETS 1--------------------------

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";


        textView = findViewById(R.id.titulo);
        textView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The asset is read fully into memory before animation starts; on an IOException the view
        // stays empty and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Sin GIF si el asset no se puede leer
        }

        // CAMBIO COLOR
        final ImageView ejercicios = findViewById(R.id.ejer15);
        // Tints the ejer15 indicator with colorRojo, the only indicator this screen changes.
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        // CAMBIO IMAGEN
        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

// INFO DETALLES

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActCls receives these four extras under fixed keys; renaming a key here
                // breaks what it reads.
                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        // BANERES -------------------------------------------------
        // Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the nested biyearly and
        // yearly checks only repeat that hiding. When the monthly flag is false, the ad loads
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Ocultar los banners si el código principal se ejecuta
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Ocultar los banners si el código del biyearlyId se ejecuta
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Ocultar los banners si el código del yearlyId se ejecuta
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Configurar el banner inferior si el código del monthlyId no se ejecuta
            setUpBottomBanner();
        }



        //Prepara tu cuerpo
        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        //--------------------------------------------

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives a duration of 40 seconds.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        // Reassigns the field that held the title view, so from here on every timer update writes
        // to the timer text and never to the title.
        textView = (TextView) findViewById(R.id.timer);

        // initialize text to speech manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms; the int multiplication is widened to long only after it is
        // computed.
        long durationInMills = duration*1000;
        // Ticks every 100 ms, so a pause takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(durationInMills, 100) {
            public void onTick(long millisUntilFinished) {
                /**
                 * CONFIGURACION PAUSAR EJERCICIO
                 */
                if (isPaused == true || isCanceled == true) {
                    // Cancelling from inside the tick stops this timer for good; timeRemaining
                    // keeps the last value written before the pause.
                    this.cancel();
                } else {
                    // Integer division truncates, so 39950 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms maps to 100 and 20000 ms to
                    // 50, and the bar falls from 100 toward 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    // save the remaining moments
                    timeRemaining = millisUntilFinished;
                }
            }


            public void onFinish() {
                // Both sound switches default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true) == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back from M15 does not return here.
                finishAffinity();
            }
        }.start();


        /**
         * BOTON CERRAR ACTIVITY Y DURACION
         */
        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens first and the countdown is then flagged paused; Cerrar and
                // Continuar in the dialog only dismiss it, leaving the countdown paused.
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        /**
         * BOTON COMPARTIR ACTIVITY Y DURACION
         */
        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and it stays paused after returning from the
                // chooser until continue is pressed.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });



        /**
         * BOTONES DE INICIO - PAUSA - CONTINUAR
         */
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume aloud when voice is enabled; onStart's automatic resume
                // also goes through this, so it speaks too.
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                long durationInMills = timeRemaining;
                // Cancelling any existing timer keeps two timers from ticking together when
                // continue is pressed while one is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still scales against the full duration, so resuming with 12000 ms left
                // sets the bar to 12000 / 400 = 30.
                countDownTimer = new CountDownTimer(durationInMills, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused == true || isCanceled == true) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            // save the remaining moments
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true) == true) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself on its next tick and
                // timeRemaining keeps the value to resume from.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        /**
         * BOTONES DE PASAR EJERCICIOS
         */
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * CONFIGURACION PAUSAR EJERCICIO
                 */
                isPaused = true;
                // isCanceled also stops onStop, which runs after finish(), from arming a resume
                // for this closing screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P15.this, M14.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so only this screen closes when
                // stepping back or forward.
                finish();

            }
        });
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /**
                 * CONFIGURACION PAUSAR EJERCICIO
                 */
                isPaused = true;
                // Skipping ahead cancels the countdown exactly as the left arrow does, but speaks
                // the current exercise name and opens M15 without the whistle.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P15.this, M15.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }


    // Iniciar la animación del GIF en onStart()
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the screen, for example after the detail screen,
        // while a countdown the user paused stays paused and one paused by onStop resumes.
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart cannot resume twice; the click
        // runs the continue listener's whole resume path.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    // Detener la animación del GIF en onStop()
    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused by the user or cancelled is left alone, so returning from the
        // detail or share screen does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here, and not only flagging, stops the timer at once so it cannot finish
            // and open M15 while the screen is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    /**
     * The back key never leaves directly; it asks for confirmation and pauses the countdown in the
     * meantime.
     */
    @Override public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // ---------------------------------------------------------------------------------------
// load Bottom Banner Ad
    private void setUpBottomBanner() {
        AdRequest adRequest;

        // Requests from the device id in DEVICE_ID are served as test ads.
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd and both callbacks are empty, so load and close
        // events change nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }
    // ----------RESUME, PAUSE AND DESTROY  ADS ----------------

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover a layout without the banner view; when the banner was hidden for a
        // subscriber it is still non-null and still gets these calls.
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
    // *****************************ANUNCIOS BANNER FIN*********************************************


    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog in the constructor, so creating an instance is all callers
         * do; no reference is kept.
         */
        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or an outside tap dismisses it like Cerrar, with the
            // countdown still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the run cancelled keeps onStop, which follows finish(), from arming
                    // an automatic resume.
                    isCanceled = true;

                    finish();
                    // Returns to the Clase6Nivel3Entreno1 screen after this exercise screen has
                    // been finished.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class));
                }
            });
            // Dismisses only; the countdown stays paused until the screen's continue button is
            // pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }



}
