/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, an animated
 * GIF read from assets, and a 40-second countdown with a seconds readout and a progress bar. When
 * the countdown ends it may whistle and speak the exercise name, depending on the "pito" and "voz"
 * settings, then opens M9 and closes the task's stack; the arrow buttons jump to M8 or M9 straight
 * away. Pausing, cancelling and resuming all go through the shared isPaused, isCanceled and
 * timeRemaining fields. A running timer cancels itself on its next tick once either flag is set,
 * and resuming builds a fresh timer from the last saved remainder. onStop and onStart pause and
 * resume a running countdown across visibility changes, and a banner ad loads unless a stored
 * subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Passed to the ad request builder so this one device is registered as a test device for
     * banner ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the previous exercise, spoken by the left arrow before it opens M8.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets the start time and is also the base of the progress
     * divisor in both timers.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set true by every control that stops the countdown. The running timer reads it on each tick
     * and cancels itself, so the readout freezes within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left through the arrows or the exit button; onStop checks
     * it so a countdown that was left on purpose is never queued for resuming.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while unpaused; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and cleared by onStart when it
     * uses it, so each stop triggers at most one resume.
     */
    private boolean resumeOnStart = false;

    //AD Stuff
    private AdView mBottomBanner;
    /**
     * Private preference file that holds subscription booleans keyed by subscription id. It is
     * kept apart from the default preferences, which hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    /**
     * Returns false for an id that was never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * Saves item value to shared pref.
     *
     * @param itemId  completed item id
     * @param isValue item value (ture or false)
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean isValue) {
        // commit writes synchronously before returning, so a later read in this process sees the
        // new value.
        getPreferenceEditObject().putBoolean(itemId, isValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and its timer.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView Info = (ImageView) findViewById(R.id.buttonInfoClases);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the GIF and setting isPaused before the info dialog opens halts the
                // countdown at its next tick; it restarts only through the continue button or
                // through onStart.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno19 dialogInfoClases6Nivel2Entreno19 = new DialogInfoClases6Nivel2Entreno19(P9.this);
            }
        });

        // String ejercicio anterior y rediseño string ejercicio para Gif
        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        //dibujar en layout
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gifs
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory because setBytes takes a byte array. If the
        // asset cannot be opened, the exception is swallowed and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);//.gif imageview
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //ic ejercicios
        ImageView ejercicioImage = (ImageView) findViewById(R.id.ejer9);
        ejercicioImage.setImageResource(R.drawable.ic_ejercicios);

        //RedColor ic
        ejercicioImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imageBackGround
        ImageView clases = findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_06);

        //activity Info
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout image = findViewById(R.id.info);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent detail = new Intent (P9.this, DetailActCls.class);
                detail.putExtra("titulo", titu);
                detail.putExtra("desc", des);
                detail.putExtra("gif", g);
                detail.putExtra("video", v);
                startActivity (detail);
            }
        });

        //BottomBanner start
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly subscription flag is stored as true, the banner is hidden and no ad is
        // requested; otherwise setUpBottomBanner loads one. The nested checks only hide the
        // already hidden banner again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);//Si el Plan monthly está suscrito se elimina el anuncio
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);//Si el Plan biyearly está suscrito se elimina el anuncio
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);//Si el Plan Yearly está suscrito se elimina el anuncio
                }
            }
        } else {
            setUpBottomBanner();
        }
        //BottomBanner finish

        //textView de texto en tiempo
        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        //Acceso a la info para sound fin de cuenta regresiva
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //duración de la cuenta regresiva en segundos
        duration = Integer.parseInt("40");  //timer x duration

        //delcaración progressbar en progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn from the opposite side and shrinks toward it as
        // time runs out.
        progressBar.setRotation(180);

        //timer cronómetro
        textView = (TextView) findViewById(R.id.timer);

        //Voz texto ejercicioName
        ttsManager = new TTSManager();
        // TTS is set up before the timer starts, so onFinish and the buttons can queue speech at
        // any point.
        ttsManager.init(this);

        final long startTime = (duration * 1000);
        // Ticks every 100 ms, so a pause flag set by any button is acted on within about a tenth
        // of a second.
        final long interval = 100;

        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(startTime, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works only through this check: buttons set a flag, and the timer cancels
                // itself on its next tick instead of being cancelled directly.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39950 ms shows 39 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 = 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                    // gives 0. That is a percentage of the full 40 seconds.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished; // Save the remaining time
                }
            }

            @Override
            public void onFinish() {

                // Sound Fin de cuenta regresiva
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Voz texto ejercicioName
                if (sharedPref.getBoolean("voz", true)) {
                    final String d = ejercicioName;
                    ttsManager.initQueue(d);
                }

                // Clears the small value the last tick may have left before the next screen opens.
                progressBar.setProgress(0);

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so Back from M9 does not return to earlier exercise screens.
                finishAffinity();

            }
        }.start();

        // Cerrar rutina con diálogo
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog opens first and the countdown is paused after it. Both of its
                // dismiss buttons leave the countdown paused.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir redes con amigos
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing before the chooser opens means onStop finds isPaused set and does not
                // queue a resume, so the countdown stays frozen on return until the user
                // continues.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar la cuenta regresiva
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voz texto en funcionamiento
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume phrase when voice is on; this also runs when onStart
                    // resumes the countdown through performClick.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see a stale flag and cancel it at once.
                isPaused = false;
                isCanceled = false;

                final long remainingTime = timeRemaining; // Use the saved remaining time
                final long interval = 100;

                // The old timer is cancelled explicitly because it may not have ticked since the
                // pause flag was set. Two live timers would both update the views and both run
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused at 18400 ms, the new timer starts from 18400 and shows 18, with
                // progress 18400 / 400 = 46. The progress divisor still uses the full duration, so
                // the bar carries on from where it stopped.
                countDownTimer = new CountDownTimer(remainingTime, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished; // Save the remaining time
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Sound Fin de cuenta regresiva
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        // Voz texto ejercicioName
                        if (sharedPref.getBoolean("voz", true)) {
                            final String d = ejercicioName;
                            ttsManager.initQueue(d);
                        }

                        progressBar.setProgress(0);

                        // Iniciar nueva actividad
                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        // Pausar
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag and the GIF change here; the timer stops itself on its next tick
                // and timeRemaining keeps the value the continue button will use.
                isPaused = true;

                // Voz texto pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isCanceled is set as well as isPaused, so the timer stops at its next tick and
                // onStop does not queue a resume. finish, unlike the timer's finishAffinity,
                // leaves earlier activities in the stack.
                isPaused = true;
                isCanceled = true;

                // Voz texto ejercicio anterior
                if (sharedPref.getBoolean("voz", true)) {
                    final String d = ejercicio0Name;
                    ttsManager.initQueue(d);
                }

                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead the way a finished countdown does, but without the whistle and with
                // finish in place of finishAffinity; the voice still speaks the exercise name.
                isPaused = true;
                isCanceled = true;

                // Voz texto ejercicioName
                if (sharedPref.getBoolean("voz", true)) {
                    final String d = ejercicioName;
                    ttsManager.initQueue(d);
                }

                Intent intent = new Intent (P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    /**
     * Reanuda la animación del GIF
     */
    @Override
    protected void onStart() {
        super.onStart();
        // This runs every time the activity becomes visible again, for example after DetailActCls.
        // A countdown paused by onStop resumes; one paused by the user stays stopped while the GIF
        // plays.
        gifImageView.startAnimation();
        // The flag is cleared before the click, so the resume runs once. Reusing the continue
        // handler means it also speaks the resume phrase and rebuilds the timer from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * En el caso de llamar a otra activity
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running queues a resume. Screens opened by the info,
        // detail or share buttons have already set isPaused, so their countdown stays paused on
        // return.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Clase de diálogo/página emergente al retroceso
     */
    @Override
    public void onBackPressed() {
        // Back opens the close confirmation instead of leaving, and the countdown is paused while
        // it is shown.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        //[START] BottomBanner Load
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                //Code to be executed when the ad is closed.
            }


        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the lifecycle callbacks, although onCreate always assigns the
        // banner, even when it is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the AdView with the activity stops its background work while the screen is not
        // in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    // Se llama antes de la destrucción de la actividad
    @Override
    public void onDestroy() {

        // Destroy the AdView
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroying the AdView releases its resources once the activity goes away.
            mBottomBanner.destroy();
        }

    }
    // Diálogo para cerrar la rutina
    private class DialogCerrarRutina {

        /**
         * Constructing this class builds and shows the dialog immediately; the instance itself is
         * not kept by any caller.
         */
        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);  // Crear el objeto Dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses the dialog, which leaves the
            // countdown paused.
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout's own shape show without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Cerrar diálogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Salir de la rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing, so a pending tick cancels the timer and
                    // onStop does not queue a resume while the class screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class));
                }
            });
            // Continuar con la rutina
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the continue
                    // button on the screen is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show(); // Display the dialog

        }
    }
}
