/*
 * Runs one timed step of a workout sequence. It shows the exercise title and an animated GIF read
 * from assets, then counts down 55 seconds on a text view and a reversed progress bar. When the
 * countdown ends it plays a whistle or speaks the exercise name, as the default preferences allow,
 * and opens M3. Pause, info, share, close and back only set the shared isPaused flag, which the
 * running timer checks on each tick before cancelling itself. The continue view starts a fresh
 * timer from the saved timeRemaining, and onStop/onStart use resumeOnStart to pause and later
 * resume an active countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.C5N1E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.DialogInfoClases5Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /* --- PROPAGANDA --- */
    private AdView mBottomBanner;

    /* --- SUBS --- */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE. Subscription flags live in the "MyPrfDB" file, apart from
     * the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences prefs = getPreferenceObject();
        return prefs.getBoolean(key, false);
    }
    /**
     * commit writes synchronously. Its boolean result is ignored, so a failed write goes unnoticed
     * here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /* --- TEST DEVICE ID --- */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (speech) switches. Both
     * default to true when absent.
     */
    private SharedPreferences sharedPref; //Sonidos
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    ImageView ejer11,ejer12,ejer13,ejer14,ejer15,ejer8,ejer9,ejer10;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue handler restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;






    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //* --- INFO CLASE --- *//*
        ImageView infoClase = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown through the flag. Nothing here clears it,
        // so the timer stays stopped until the continue view is pressed.
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno9 dialog =
                        new DialogInfoClases5Nivel1Entreno9(P3.this);
            }
        });

        //* --- VARIABLES EJERCICIO --- *//*
        ejercicio0Name = getResources().getString(R.string.z15); //Anterior Ejercicio
        ejercicioName = getResources().getString(R.string.z78); //Este Ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        /* ---- EJERCICIOS ---- */
        this.ejer11 = findViewById(R.id.ejer11);
        // Views ejer11 to ejer15 are hidden on this screen. ejer8 to ejer10 are declared but left
        // as the layout sets them.
        this.ejer11.setVisibility(View.GONE);
        this.ejer12 = findViewById(R.id.ejer12);
        this.ejer12.setVisibility(View.GONE);
        this.ejer13 = findViewById(R.id.ejer13);
        this.ejer13.setVisibility(View.GONE);
        this.ejer14 = findViewById(R.id.ejer14);
        this.ejer14.setVisibility(View.GONE);
        this.ejer15 = findViewById(R.id.ejer15);
        this.ejer15.setVisibility(View.GONE);

        //* --- NOMBRE EJERCICIO & GIF --- *//*
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into memory because GifImageView takes raw bytes. On IOException
        // the view stays blank, but the countdown below still starts.
        try {
            InputStream gifAsset = getAssets().open(ejercicioGif);
            byte[] gif = IOUtils.toByteArray(gifAsset);
            gifImageView.setBytes(gif);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        //* --- AJUSTES --- *//*
        ImageView icon_clase = findViewById(R.id.ejer3);
        icon_clase.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red color and keeps its transparency.
        icon_clase.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);


        //* --- INFO --- *//*
        final String titulo = ejercicioName;
        // Final copies are needed so the anonymous listener can capture them and send them as the
        // "titulo", "desc", "gif" and "video" extras.
        final String desc = ejercicioDesc;
        final String gif =ejercicioGif;
        final String video =ejercicioVideo;

        LinearLayout itemInfo = (LinearLayout) findViewById(R.id.info);
        itemInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // <-- stop the countdown timer if it's running

                // Lanza la nueva actividad y pasa los nombres como extras
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                P3.this.startActivity(intent);
            }
        });


        //* ------ ADD ADS ------ *//*
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Subscribed Users In-App Purchase
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //BOTTOM 2
            mBottomBanner.setVisibility(View.GONE);

            // These nested checks only run when the monthly flag is true, and they just hide the
            // banner again. The ad is requested only when the monthly flag is false.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //BOTTOM 2
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //BOTTOM 2
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        //Not subscribed users
        else {
            //BOTTOM
            setUpBottomBanner();
        }

        //* --- AJUSTES PANTALLA ANTES DE COMENZAR --- *//*
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate); //COMENZAR -PREPARATE-
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); //SONIDOS - WHISTLE & VOZ
        // Gives 55 seconds, so durationMillis below is 55000 and the progress divisor is 550.
        duration = Integer.parseInt("55");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); //Contador anti horario
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        //* ------- CONTEO CANCELABLE ------- *//*
        long durationMillis = duration * 1000;
        // A 100 ms tick means a pause or cancel flag is noticed within about 100 ms. The timer then
        // cancels itself.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Si el contador está pausado o la actividad ha sido cancelada, cancelar el contador
                if (isPaused || isCanceled) {
                    // When paused or canceled, the tick cancels the timer without updating
                    // timeRemaining. The saved value stays at the last unpaused tick.
                    cancel();
                } else {
                    // Whole seconds, truncated. For example 54,999 ms displays as 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto a 0 to 100 scale: 55000 / 550 = 100 at the
                    // start, and 27500 / 550 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Verificación de la configuración de sonido
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }

                // Clears the bar because the last tick may have left it slightly above zero.
                progressBar.setProgress(0);

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the ones below it in the task that
                // share its affinity, so back from M3 does not return into the sequence.
                finishAffinity();
            }
        }.start();



        //* --- CERRAR RUTINA --- *//*
        ImageView cerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown so it doesn't run out while the close dialog is open.
                DialogCerrarRutina dialog =
                        new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true; // <-- stop the countdown timer if it's running
            }
        });

        //* --- COMPARTIR RUTINA --- *//*
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing leaves this screen. The flag is already true, so onStop will not set
                // resumeOnStart and the countdown stays paused on return.
                isPaused = true; // <-- stop the countdown timer if it's running

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        //* --- CONTINUAR --- *//*
        ImageView resume = (ImageView) findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the continue phrase before restarting, when speech is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_weiter); //CONTINUE - WEITER -
                    ttsManager.initQueue(mText);
                }
                gifImageView.startAnimation();
                // Both flags are cleared first. Otherwise the new timer would cancel itself on its
                // first tick.
                isPaused = false; // Reset the paused flag
                isCanceled = false;
                long remainingTimeMillisCopy = timeRemaining;
                // Each press cancels any older timer and starts a new one.
                if (countDownTimer != null) {
                    // An older timer still running would see isPaused false and keep ticking too.
                    // Two timers would then both update the views and both open M3 when they
                    // finish.
                    countDownTimer.cancel();
                }
                // Starts from the remaining time but keeps dividing by the full duration. Resuming
                // at 20000 ms therefore shows the bar at 20000 / 550 = 36, not at 100.
                countDownTimer = new CountDownTimer(remainingTimeMillisCopy, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Cancel the timer if it's paused or canceled
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // <-- store the remaining time
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mText = ejercicioName;
                            ttsManager.initQueue(mText);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //* --- PAUSA --- *//*
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag stops the countdown: the timer cancels itself on its next tick, at
                // most about 100 ms later.
                gifImageView.stopAnimation();
                isPaused = true; // Set the paused flag
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_pause); //PAUSE - PAUSA -
                    ttsManager.initQueue(mText);
                }
            }
        });

        //* --- ANTERIOR EJERCICIO --- *//*
        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled keeps onStop from setting resumeOnStart, so this activity won't try
                // to restart its countdown while it is being finished.
                isPaused = true; // Set the paused flag
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicio0Name;
                    ttsManager.initQueue(mText);
                }

                // Unlike the timer's end, this uses finish(), so only this activity is removed
                // from the stack.
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        //* --- SIGUIENTE EJERCICIO --- *//*
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead cancels this countdown the same way and opens M3 at once, with no
                // whistle.
                isPaused = true; // Set the paused flag
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on first start, after onCreate has already started the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue view's handler, so it also speaks the continue phrase
            // and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused here and marked for resume. A
        // countdown the user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, since no tick needs to notice the flag while the activity is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //***** DIALOGO CERRAR RUTINA *****//
    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves the screen directly: it opens the close dialog
        // and pauses the countdown.
        DialogCerrarRutina dialog =
                new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true; // <-- stop the countdown timer if it's running
    }

    /**
     * The constructor builds and shows the dialog. It is built only for that side effect and keeps
     * no reference after.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside, the X or continue only closes the dialog. The
            // countdown stays paused until the continue view is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Marks the countdown as canceled so onStop won't schedule a resume. Then the
                    // screen finishes and the plan screen C5N1E9 opens.
                    isCanceled = true;
                    finish();
                    Context context = getApplicationContext();
                    startActivity(new Intent(context, C5N1E9.class));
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
     * Called only for users without the monthly subscription flag. The listener callbacks are
     * empty, so load and close events have no effect.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =  new AdRequest.Builder()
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
    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the forwarding of lifecycle events to the AdView in case the
        // banner view was not found. These calls run even when the banner is hidden.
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
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
