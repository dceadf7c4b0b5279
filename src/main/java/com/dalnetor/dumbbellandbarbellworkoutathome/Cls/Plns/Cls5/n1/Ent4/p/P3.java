/*
 * Runs a ten-second rest countdown before the next exercise, which is the screen class M3. It
 * shows that exercise's name and looping GIF, counts down on a text view and a rotated progress
 * bar, then plays a whistle and speaks the name when the stored switches allow. The on-screen
 * buttons, the close dialog and the onStop/onStart pair all steer the countdown through three
 * shared fields: isPaused, isCanceled and timeRemaining. A running timer cancels itself on its
 * next tick once either flag is set. Resuming always builds a new timer from the last recorded
 * timeRemaining.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.C5N1E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.DialogInfoClases5Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

// Pausa
public class P3 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags. Mode 0 passed to
     * getSharedPreferences is MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Default preferences. The keys "pito" (whistle) and "voz" (voice) are read with a default of
     * true, so a missing key counts as switched on.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds. It is multiplied by 1000 for the timer length and by 10 for the
     * progress divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Set by every control that leaves or halts the countdown. The next tick of a running timer
     * then cancels that timer and leaves timeRemaining at its last value.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for another activity, so a pending tick stops the timer
     * even if isPaused is later cleared.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; this is the start length for every
     * resumed timer. Before the first tick it is still 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes only in that
     * case and not after a user pause.
     */
    private boolean resumeOnStart = false;
    //para los anuncios
    public static final String DEVICE_ID= "899ABEC6DA55F3824DEA401D5FBA9793";


    // ------->>>>> getPreferenceObject
    private SharedPreferences getPreferenceObject() {
        // Reads the subscription file on the application context, so the values are shared by
        // every activity that uses the same file name.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    // ------->>>>> getPreferenceEditObject
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Opens a fresh editor on each call; callers must commit it for the change to be stored.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    // ------->>>>> getSubscribeItemValueFromPref
    public boolean getSubscribeItemValueFromPref(String itemID) {
        // A product that was never stored reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(itemID, false);
    }

    // ------->>>>> saveSubscribeItemValueToPref
    public void saveSubscribeItemValueToPref(String itemID, boolean status) {
        // commit() writes synchronously, so the value is on disk when the call returns.
        getPreferenceEditObject().putBoolean(itemID, status).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Horizontal    :     SCREEN_ORIENTATION_LANDSCAPE
        // Vertical    :     SCREEN_ORIENTATION_PORTRAIT
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout must supply every view id looked up below; findViewById returns null for a
        // missing id, and the listener calls that follow would then throw.
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView buttonInfoclases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the GIF and marks the countdown paused before the info dialog opens. Only
                // the continuar button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                // Personalizado
                new DialogInfoClases5Nivel1Entreno4(P3.this);

            }
        });


        // ejercicio0Name is spoken when going back to M2, and ejercicioName when moving on to M3.
        // The GIF file name and video id are passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        //------------------------------------------------------------------------------------

        // ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // ------->>>>> gifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the whole GIF asset into memory for GifImageView. If the asset cannot be read, the
        // IOException is swallowed and the view stays empty while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView n1 = (ImageView) findViewById(R.id.ejer3);
        n1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with colorRojo and keeps its alpha, so only the
        // icon's shape is tinted.
        n1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);


        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // IrVideo
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first, so the time keeps its value while
        // that screen is in front.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is stored as true. Otherwise
        // setUpBottomBanner requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Banner
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration in seconds
        duration = Integer.parseInt("10");

        // Configurar el objeto ProgressBar y decirle que rote 180 grados
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180° rotation makes the bar fill from the opposite end, so the falling progress value
        // drains it in that direction.
        progressBar.setRotation(180f);

        // Obtener una referencia al TextView
        textView = (TextView) findViewById(R.id.timer);

        // Tts
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Cree una nueva instancia del temporizador contando segundos y usando la duración seleccionada
        long du = duration * 1000;
        // Ticks every 100 ms over duration*1000 = 10000 ms. The timer is started here in onCreate,
        // so the countdown begins as soon as the screen is built.
        countDownTimer = new CountDownTimer(du, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // While both flags are clear, the text, the bar and timeRemaining are updated.
                // Otherwise this tick cancels the timer, so a pause takes effect within about one
                // 100 ms interval.
                if (!isPaused && !isCanceled) {
                    // Mostrar el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));

                    // Actualice el progreso en la ProgressBar (el progreso es la cantidad de tiempo restante, divida por la duración total)
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Divides by duration*10 = 100, so 7500 ms left gives 75 and 10000 ms gives
                    // 100. The text above uses integer division, so 9950 ms shows "9".
                    progressBar.setProgress(progress);

                    // Update the time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken next-exercise name each depend on their own switch,
                // and both default to on.
                if (sharedPref.getBoolean("pito", true)) {
                    // Play our whistle sound
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String newString = ejercicioName;
                    // voz especifica
                    ttsManager.initQueue(newString);
                }

                // Set progress to 0
                progressBar.setProgress(0);

                // Go to next activity
                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it that share its
                // affinity, so back navigation does not return to the rest screen.
                finishAffinity();

            }
        }.start();


        // Closing opens the confirmation dialog and pauses the countdown. Dismissing the dialog
        // leaves it paused until continuar is tapped.
        ImageView salir = (ImageView) findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Personalizado
                new DialogCerrarRutina(P3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        // Share buton
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text link through the system chooser. The countdown is paused
                // first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Continuar
        ImageView continuarTabata = (ImageView) findViewById(R.id.continuar);
        continuarTabata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume when voice is on, restarts the GIF, clears both flags and
                // replaces the timer. onStart also triggers this handler through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String newString = getResources().getString(R.string.sn_weiter);
                    // voz especifica
                    ttsManager.initQueue(newString);
                }

                // Reanudar la animación del GIF.
                gifImageView.startAnimation();

                // reanudar el temporizador.
                isPaused = false;
                isCanceled = false;

                // Continue the timer from where it left off
                long du = timeRemaining;
                // Resuming starts a new timer from the last ticked timeRemaining. Each tap on
                // continue cancels the current timer before creating another, and they all share
                // the isPaused and isCanceled flags.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused at 6300 ms, the new timer runs 6300 ms. Progress still divides
                // by the full duration*10, so the bar resumes at 63 and not at a full bar.
                countDownTimer = new CountDownTimer(du, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Mostrar el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));

                            // Actualice el progreso en la ProgressBar (el progreso es
                            // el tiempo restante, divídalo por la duración total)
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the time remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Same finish steps as the first timer: optional whistle and voice, bar at
                        // zero, then on to M3 with the back stack cleared.
                        String newString = ejercicioName;
                        // voz especifica
                        if (sharedPref.getBoolean("pito", true)) {
                            // Play our whistle sound
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(newString);
                        }

                        // Set progress to 0
                        progressBar.setProgress(0);

                        Intent i = new Intent(P3.this, M3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        // Reanudar Fin


        //Pausa
        ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the GIF; the timer cancels itself on its next tick.
        // A short spoken cue follows when voice is on.
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // animación del GIF.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String newString = getResources().getString(R.string.sn_pause);
                    // voz especifica
                    ttsManager.initQueue(newString);
                }
            }
        });


        // flechas
        ImageView l = (ImageView) findViewById(R.id.left);
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any tick still pending cancel the timer, so onFinish
                // cannot launch M3 after the move back to M2.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String newString = ejercicio0Name;
                    // voz especifica
                    ttsManager.initQueue(newString);
                }

                Intent i = new Intent(P3.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView r = (ImageView) findViewById(R.id.right);
        r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest period and goes straight to M3. Unlike onFinish it uses finish(),
                // so only this activity is closed.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String newString = ejercicioName;
                    // voz especifica
                    ttsManager.initQueue(newString);
                }

                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, even when the countdown itself stays paused by the
        // user.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so the countdown resumes from timeRemaining and the
            // resume cue is spoken when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for automatic resume. A user pause
        // or a cancel leaves resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly means the timer does not wait for a tick to see isPaused while
            // the activity is in the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the close dialog and pauses the countdown instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {

        // Personalizado
        new DialogCerrarRutina(P3.this);

        gifImageView.stopAnimation();
        isPaused = true;


    }

    // ----------------------------------------------------------------------------------------------------
    // ----------------------------[--------------- Dialog cerrar rutina ----------------------]----------------
    // ----------------------------------------------------------------------------------------------------

    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog right away; callers only create the object
         * and keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialogo = new Dialog(context);
            //indicamos que no deseamos titulo en el cuadro de dialogo
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by back or an outside touch, with the same
            // result as the close icon: the countdown stays paused.
            dialogo.setCancelable(true);
            //se establece un formato transparente,  para que se muestren las esquinas "redondeadas"
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The transparent window background lets the layout's own rounded shape show.
            dialogo.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogo.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogo.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogo.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the countdown cancelled so a tick that arrives during teardown stops
                    // the timer. The screen then returns to the C5N1E4 class.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N1E4.class));

                }
            });

            // Continue only dismisses the dialog; the countdown resumes only through the continuar
            // button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialogo.dismiss();

                }
            });

            dialogo.show();

        }
    }
    // ----------------------------------------------------------------------------------------------------
    // ----------------------------[--------------- t-Ads ----------------------]-------------------
    // ----------------------------------------------------------------------------------------------------

    // ------->>>>> setUpBottomBanner
    private void setUpBottomBanner() {

        //publicidad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The builder registers DEVICE_ID as a test device. The listener is attached after loadAd,
        // and both of its callbacks are empty.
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
        // Forwards the lifecycle to the AdView. The null check covers a call before onCreate has
        // assigned the field.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground; onResume resumes it.
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroying the AdView here ends its ad loading together with the activity.
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }

    }

}
