/*
 * Runs one timed exercise screen of a superset workout. It shows the exercise's title and looping
 * GIF, then counts down a fixed number of seconds with a seconds label and a draining progress
 * bar. The flags isPaused and isCanceled are shared by every button handler and both timer
 * callbacks: a tick that sees either flag set cancels its own timer, and timeRemaining keeps the
 * last ticked value so the continue button can build a fresh timer from it. When the countdown
 * ends or the forward button is pressed, the screen whistles and speaks according to user settings
 * and opens Pause_11; the back button opens Pause_10. onStop and onStart pause and resume a
 * running countdown, and the bottom ad banner is set up only when no stored subscription flag is
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Text and asset names for the current exercise; ejercicioNext is the title spoken after the
     * pause prompt when moving forward or when time runs out.
     */
    String ejercicioGif, ejercicioName, ejercicioVideo, ejercicioDesc, ejercicioNext;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds, set once in onCreate; it is multiplied by 1000 for the first
     * timer and also scales every progress update.
     */
    private int duration;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by any action that should stop the countdown; the running timer sees it at its next
     * tick, within 100 ms, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks that this screen is being left, so onStop does not schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by a tick while running, used as the length of the timer
     * the continue button creates.
     */
    private long timeRemaining = 0;  //Tiempo en milisegundos
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    /**
     * Uses a separate private prefs file for subscription flags, not the default preferences that
     * hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemKey) {
        return getPreferenceObject().getBoolean(itemKey, false);
    }

    public void saveSubscribeItemValueToPref(String itemKey,
                                             boolean isSubscribed) {
        // commit() writes synchronously and its success result is ignored here.
        getPreferenceEditObject().putBoolean(itemKey, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m2_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_9);
        ejercicioGif = "man_m2_9.gif";
        ejercicioVideo = "ZtcHYLIKiho";

        ejercicioNext = getResources().getString(R.string.man_m2_9);

        ImageView image = (ImageView) findViewById (R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try
        {
            // Reads the whole GIF asset into memory; if opening or reading fails, the exception is
            // swallowed and the screen continues without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);


        LinearLayout LLinfo = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused but does not resume later, so when the user
        // returns the timer stays stopped until continue is pressed.
        LLinfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent iGIF = new Intent(MainActivity10.this, DetailActCls.class);

                iGIF.putExtra("titulo", titu);
                iGIF.putExtra("desc", des);
                iGIF.putExtra("gif", g);
                iGIF.putExtra("video", v);
                MainActivity10.this.startActivity(iGIF);
            }
        });

        //Configuración voz y pitidos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds for this exercise; the countdown below starts at 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

       //INFO CLASES A DOBLE SERIE DURANTE LA RUTINA
        ImageView infoSuperSet = (ImageView) findViewById(R.id.buttonInfoClases);
        infoSuperSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoSuperSet(MainActivity10.this);
            }
        });

        //BANNER DE GOOGLE ADMOB INFERIOR
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the three subscription keys is stored as true; with
        // none set, or none stored (default false), the ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //BOTON CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining by building a new timer, because a cancelled CountDownTimer
        // keeps no remaining time of its own.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Cronometro cuando se le da a continuar
                long duration = timeRemaining;
                // Cancels any previous timer first so two timers never tick and write
                // timeRemaining at once, for example when continue is pressed twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            //Si la actividad no está pausada o cancelada, se sigue ejecutando
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The local variable duration shadows the field here, so the field is
                            // named explicitly. Progress is ms / (seconds * 10): with 35 s, 35000
                            // / 350 = 100 at the start and 17500 / 350 = 50 halfway, so it goes
                            // from 100 toward 0.
                            int progress = (int) (millisUntilFinished / (MainActivity10.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            //Si la actividad está pausada o cancelada, se detiene el cronómetro
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String textoTitulo = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but clicks can only arrive after
                    // onCreate returns, so it exists by then.
                    ttsManager.initQueue(textoTitulo);
                }
            }
        });

        //BOTON PAUSAR
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the GIF; the timer cancels itself on its next tick
        // and timeRemaining keeps the value from the last running tick.
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textoTitulo = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoTitulo);
                }
                isPaused = true;
            }
        });

        //BOTON PAUSA DETRAS
        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the current timer at its next tick and keep onStop from
                // scheduling a resume while this screen finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoText = getResources().getString(R.string.pausa);
                    String textoTitulo = ejercicioName;
                    ttsManager.initQueue(textoText + textoTitulo);
                }

                // No-animation transition to Pause_10, then finish() so this screen is not kept on
                // the back stack.
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON PAUSA DELANTE
        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag handling as the back button, but the speech uses the next exercise
                // title and the screen moves to Pause_11.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoText = getResources().getString(R.string.pausa);
                    String textoTitulo = ejercicioNext;
                    ttsManager.initQueue(textoText + textoTitulo);
                }

                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON CERRAR MODAL
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Shows the quit-confirmation dialog and pauses; the countdown stays stopped unless
        // continue is pressed.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR MODAL
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares plain text through the system chooser; like the other pausing actions,
                // the timer must be restarted with continue afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, so onFinish and every button handler can queue
        // speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Cronometro al cargar la vista
        long duration2 = MainActivity10.this.duration * 1000;

        // First countdown, started as soon as the view loads, with the same tick rule as the
        // continue timer: update label, bar and timeRemaining while running, otherwise cancel.
        countDownTimer = new CountDownTimer(duration2, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    //Si la actividad no está pausada o cancelada, se sigue ejecutando
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity10.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    //Si la actividad está pausada o cancelada, se detiene el cronómetro
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one, which restarts the GIF after it was
        // stopped in onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming also clears the flags, replaces the timer
            // with one built from timeRemaining and may announce the resume by voice.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; if the user had already
        // paused, the screen comes back still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no tick may come while stopped to see the new flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is replaced by the quit-confirmation dialog instead of leaving the
        // screen.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cronometro
    private void onCountdownFinish() {
        // Forces the bar to empty, because the last tick can leave it at a small positive value.
        progressBar.setProgress(0);
        // The whistle and the voice prompt are separate settings, each on by default when never
        // stored.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textoText = getResources().getString(R.string.pausa);
            String textoTitulo = ejercicioNext;
            ttsManager.initQueue(textoText + textoTitulo);
        }

        // Time running out leads to the same next screen as the forward button.
        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Control publicidad Admod
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device for this ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks do nothing, so a loaded or closed ad does not affect the workout.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }
    //modal cerrar entrenamiento
    private class DialogCerrarRutina  {

        /**
         * Building the object creates and shows the dialog at once; callers keep no reference to
         * it.
         */
        private DialogCerrarRutina(Context context)  {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just closes the dialog and leaves
            // the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit= dialog.findViewById(R.id.buttonSalir);
            Button buttonBackRutina = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume before this screen finishes
                    // and returns to the level's class screen.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), Clase2ActivityNivel_2.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });

            // Returning to the routine only closes the dialog; the timer stays paused until
            // continue is pressed.
            buttonBackRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume, pause and destroy calls mirror the activity lifecycle, and each one
        // is skipped when no banner view was found.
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
