/*
 * Shows a 90-second rest screen with the exercise named in its title, that exercise's animation
 * and a countdown, then moves on to MainActivity5. A timer ticking every 100 ms updates a seconds
 * label and a progress bar. When it reaches zero it can whistle and speak that exercise's name
 * before opening the next screen. The isPaused and isCanceled flags are shared by every handler:
 * setting either makes the running timer cancel itself on its next tick, and timeRemaining keeps
 * the last tick so the continue button can start a new timer for what is left. onStop and onStart
 * use resumeOnStart to stop a running countdown while the screen is hidden and resume it on
 * return, and a bottom ad banner is shown only when no subscription flag is set in the "MyPrfDB"
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.Clase12ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken only by the left button; the other four fill the title, the GIF
     * asset and the extras passed to DetailActCls.
     */
    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also used as the base of the progress divisor in both timers.
     */
    private int duration ;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager= null;

    /**
     * Every onTick reads both flags, and either one being true makes that timer cancel itself
     * instead of updating the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; the continue
     * button starts its replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes those stops and not
     * ones the user paused.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is private mode; subscription flags live in this file, apart from the default
     * preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any sku never saved, so with no stored flags the banner is loaded.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        return getPreferenceObject().getBoolean(sku, false);
    }

    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        // commit writes synchronously, so the value is stored before the call returns.
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Read only by the left button, which speaks this name when going back to MainActivity4.
        ejercicio0Name= getResources().getString(R.string.man_m3_1);

        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif = "man_m3_6.gif";
        ejercicioVideo = "L47_4VQyXho";
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the countdown still runs
        // without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        final ImageView ejer5 =  findViewById(R.id.ejer5);
        // This is a resource id, not a colour value; ContextCompat.getColor resolves it for the
        // filter.
        int color= R.color.colorRojo;
        ejer5.setImageResource(
                R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), color),
                PorterDuff.Mode.SRC_IN);  // Change the color here

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_03);

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        // Opens the detail screen with the exercise's text, GIF name and video id; isPaused stops
        // the timer on its next tick, and it stays stopped until the continue button runs.
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent ToInfo = new Intent(Pause_5.this, DetailActCls.class);
                ToInfo.putExtra("titulo", title);
                ToInfo.putExtra("desc", desc);
                ToInfo.putExtra("gif", gif);
                ToInfo.putExtra("video", video);
                startActivity(ToInfo);
            }});

        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref( SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed "90", so the rest lasts 90 seconds, 90000 ms below.
        duration = Integer.parseInt("90");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializar TTSManager
        ttsManager =  new  TTSManager();
        // The finish, pause, continue and arrow handlers all queue their speech through this
        // manager.
        ttsManager.init(this);

        // The product is computed as an int, 90 * 1000 = 90000, and then widened to long.
        long durationInMillis = duration * 1000;

        //Dialogo de info Weider
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Stops the animation and pauses the timer before opening DialogInfoWeider; nothing in
        // this handler resumes it.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider dialog = new DialogInfoWeider(Pause_5.this);
            }

        });

        // A 100 ms tick means a pause takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick after a pause or cancel leaves the label and timeRemaining untouched, so
                // a resumed timer starts from the last value shown.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 900, so 90000 ms gives 100, 45000 gives 50 and anything
                    // under 900 gives 0; the label truncates to whole seconds, so 89999 reads 89.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both the "pito" and "voz" flags default to true when never set.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intentLogo = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intentLogo);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so going back from MainActivity5 does not return here.
                finishAffinity();
            }
        }.start();

        //CERRAR RUTINA
        ImageView cerrar =  findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; because isPaused is set, the timer
                // stays stopped if the dialog is dismissed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Compartir
        ImageView compartir =  findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through a chooser; the timer was paused first,
                // and onStop will not arrange a resume, so the user must press continue
                // afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //BOTON CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase before the countdown restarts.
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the first timer and starts a fresh one for the time left rather
                // than restarting the old one.
                if (countDownTimer != null) {
                    // Cancels whichever timer is current, so repeated presses do not leave two
                    // timers running.
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, while progress still divides by the
                // full duration, so resuming with 30000 ms left puts the bar at 33.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Like the first timer, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // Same destination and flags as the first timer's finish.
                        Intent intentLogo = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intentLogo);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //BOTON PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the last value shown.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        //BOTON IZQUIERDA
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled along with isPaused stops the timer on its next tick and
                // keeps onStop from arranging a resume; finish here, unlike finishAffinity, leaves
                // the activities below in place.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);}
                Intent intentBack = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intentBack);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //BOTON DERECHA
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to MainActivity5, speaking the
                // same name the timer's finish would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);}
                Intent intentSiguiente = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intentSiguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start, when
        // resumeOnStart is still false.
        gifImageView.startAnimation();
        // Replays the continue button, which speaks its phrase when voice is on and restarts from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is stopped and marked for resume; one the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog instead of leaving, and the timer stays paused if
        // that dialog is dismissed.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Called only when no subscription flag is set; both listener callbacks are empty, so
        // loading has no side effects here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reanudar el AdView al regresar o abrir la actividad
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausar el AdView al minimizar la actividad
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destruir el AdView al salir
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //DIALOGO PARA CERRAR LA RUTINA
    private class DialogCerrarRutina {
        final Dialog dialog;
        private DialogCerrarRutina(Context context) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, it can also be dismissed from outside its buttons; every way out
            // except Salir leaves isPaused set.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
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
                    // isCanceled keeps any pending tick from updating the screen; the activity
                    // then finishes and opens Clase12ActivityEntreno3.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno3.class));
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
}
