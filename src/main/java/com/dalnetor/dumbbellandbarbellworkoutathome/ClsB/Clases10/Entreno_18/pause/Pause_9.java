/*
 * Shows a 70-second rest countdown before one superset exercise, with that exercise's title, an
 * animated GIF read from assets and an optional bottom ad banner, then opens MainActivity9 when
 * the count reaches zero. One CountDownTimer at a time updates the seconds text and the progress
 * bar. The buttons, the close dialog and the lifecycle callbacks share the isPaused and isCanceled
 * flags, and each tick cancels its own timer once either flag is true. Resuming builds a new timer
 * from timeRemaining, the value saved by the last running tick, and onStop/onStart pause and
 * resume a running countdown around the screen being hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Private preferences file holding the subscription flags; the whistle and voice switches are
     * read from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it is also the base of the progress divisor, so the bar always
     * starts at 100 whatever the length.
     */
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is announced when going back to MainActivity8; the other fields describe the
     * exercise that follows the rest and are sent to the detail screen.
     */
    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops display updates and makes the running timer cancel itself on its next tick;
     * isCanceled has the same effect on ticks and also keeps onStop from scheduling a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Returns false for any key that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Milliseconds left as of the last tick that ran unpaused; it stays 0 until the first such
     * tick and is the start value of every resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.man_m6_5);
        ejercicioName = getResources().getString(R.string.man_m6_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_8);
        // Asset file name, read as raw bytes below and also passed to the detail screen.
        ejercicioGif = "man_m6_8.gif";
        ejercicioVideo = "YarHC7Evw_U";


        TextView cabecera = findViewById(R.id.titulo);
        cabecera.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is loaded into memory and handed to GifImageView; if the asset can't be
        // read the IOException is ignored and the screen carries on without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imagen2 = findViewById(R.id.ejer9);
        imagen2.setImageResource(R.drawable.ic_ejercicios);
        imagen2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_07);

        // Final copies let the anonymous listener send the values as they are at this point.
        final String cabeceraName = ejercicioName;
        final String cabeceraDesc = ejercicioDesc;
        final String cabeceraGif = ejercicioGif;
        final String cabeceraVideo = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the rest; since isPaused is already true,
                // onStop won't set resumeOnStart, so on return it stays paused until continue is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", cabeceraName);
                intent.putExtra("desc", cabeceraDesc);
                intent.putExtra("gif", cabeceraGif);
                intent.putExtra("video", cabeceraVideo);
                startActivity(intent);
            }
        });

        //ADD banners
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses the branch: true hides the banner, false loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            /* If monthly package is already subscribed. */
            /* Disable all ads */
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                /* If biyearly package is already subscribed. */
                /* Disable all ads */
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    /* If Yearly package is already subscribed. */
                    /* Disable all ads */
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //******TEMPORIZADOR*******************************************************************
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_9.this);
        // Rest length is fixed at 70 seconds; a non-numeric string here would throw
        // NumberFormatException during onCreate.
        String res = "70";
        duration = Integer.parseInt(res);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 70 seconds becomes 70000 ms; the L suffix makes the product a long.
        final long millisInFuture = duration * 1000L;
        final long countDownInterval = 100; // intervalo de 100 milisegundos
        //Temporizador
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Like the info panel, this pauses the countdown and the GIF without any automatic resume;
        // only the continue button restarts it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Vamos a llamar al custom dialog:
                DialogInfoSuperSet dialogInfoInicio = new DialogInfoSuperSet(Pause_9.this);
            }
        });
        // The first timer starts as soon as onCreate builds it and covers the full 70000 ms.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // convierte para mostrar segundos
                    // Progress is millisUntilFinished / (duration × 10): with 70 s, 70000 / 700 =
                    // 100 at the start and 35000 / 700 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // guarda el tiempo restante
                } else {
                    // Pause only sets a flag; the timer actually stops here, and timeRemaining
                    // keeps the value from the previous running tick.
                    cancel(); // cancela el contador cuando se pulsa pausa o se cancela La clase
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the preference has never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_9.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back won't return to earlier screens of the routine.
                finishAffinity();
            }
        }.start();

        //******FIN*TEMPORIZADOR*******************************************************************
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's continue and close buttons only dismiss it, so after this the
                // countdown stays paused until the continue button is pressed.
                new Pause_9.DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the rest, then offers a plain-text share through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //BOTONES IZQ: CONTINUAR, PAUSA/PLAY
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spoken before restarting, so this cue also plays when onStart resumes the timer
                // through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false; // reanuda el contador
                isCanceled = false; // resetea la bandera de isCanceled
                // Stops any timer still scheduled, such as one paused less than a tick ago, so two
                // timers never update the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remainder: paused at 42300 ms, the new timer shows 42
                // and sets progress to 42300 / 700 = 60.
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) { // usa el tiempo restante como el millisInFuture
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // convierte para mostrar segundos
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // guarda el tiempo restante
                        } else {

                            cancel(); // cancela esta nueva cuenta cuando se pulsa pausa o se cancela
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_9.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // Same end-of-rest steps as the first timer's onFinish; a change to one
                        // must be made in both.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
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
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the last running value for continue to use.
                gifImageView.stopAnimation();
                isPaused = true; // pausa el temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //BOTONES DER:LEFT, RIGHT
        ImageView left = findViewById(R.id.left);
        final String text0 = ejercicio0Name;
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer stop on its next tick and stops
                // onStop from scheduling a resume; this screen is finished so back won't return to
                // it.
                isPaused = true; // pausa el temporizador
                isCanceled = true; // establece la bandera de isCanceled
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(text0);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // pausa el temporizador
                isCanceled = true; // establece la bandera de isCanceled
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest of the countdown and goes straight to MainActivity9, using
                // finish() rather than finishAffinity() as the timer does.
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so only the
        // animation starts then.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before clicking so a later stop and start only resume if onStop sets it
            // again.
            resumeOnStart = false;
            // Reuses the continue button's logic, which restarts the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered; one already paused or canceled stays as it is
        // when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set in onCreate before the activity can stop, so this call
            // has an object to act on.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the close dialog and pauses the rest.
        new Pause_9.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog at once; callers don't keep the object.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // true lets the back key dismiss the dialog, which leaves the countdown paused.
            dialog.setCancelable(true);  // Mediante este método indicaremos si queremos poder salir o no del cuadro de diálogo con el botón Atrás
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); //Hacemos transparente el fondo del cuadro de diálogo

            /*Una vez definido como y que ventana tendrá el cuadro de dialogo, cargaremos el layout que debe poner en pantalla con:*/

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);  //En este caso hace referencia a nuestro archivo cuadro_dialogo_cerrar_rutina.xml
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled makes any scheduled timer cancel on its next tick; the activity
                    // then finishes and opens Clase10ActivityEntreno18.
                    isCanceled = true; // cancela el temporizador
                    finish();
                    Pause_9.this.startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno18.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // addTestDevice marks requests from the given device as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty, so loading and
        // closing an ad change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pause, resume and destroy are forwarded to the AdView so it follows the activity
        // lifecycle; the null checks guard the calls.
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
