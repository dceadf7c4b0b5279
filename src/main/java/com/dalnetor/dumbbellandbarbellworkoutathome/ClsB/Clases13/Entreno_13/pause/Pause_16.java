/*
 * Runs a one-minute rest screen before the next exercise of a workout. It shows that exercise's
 * title and looping GIF, and counts down with a text and a progress bar. At zero it whistles,
 * speaks the exercise name and opens the exercise screen. Every interruption sets isPaused, so the
 * running timer cancels itself on its next tick while timeRemaining keeps the last tick's value;
 * the continue button then builds a fresh timer from that value. onStop and onStart use
 * resumeOnStart to pause and later resume only a countdown that was still running, and
 * subscription flags in a private preference file decide whether the bottom ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    /**
     * Name of the app-private preference file holding the subscription flags, separate from the
     * default preferences that hold the whistle and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; going through the application context makes every screen
        // read the same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it sets both the timer length and the divisor used to scale the
     * progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every interruption; the running timer sees it on its next tick and cancels itself,
     * and continue clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen; besides stopping the timer it keeps onStop from
     * arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the views; continue restarts from it, and
     * it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when going back; ejercicioName is spoken when moving forward or
     * when the rest ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ********************************************************************************************** REDORDO EJERCICIO
        ejercicio0Name = getResources().getString(R.string.man_m9_3);

        ejercicioName = getResources().getString(R.string.man_m9_7);

        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_7);

        // Asset file name, read from the assets folder below rather than from drawables.
        ejercicioGif = "man_m9_7.gif";

        // Only forwarded to the detail screen as its "video" extra.
        ejercicioVideo = "P0K-WxUm-OA";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // ************************************************************************************************* GIF EJERCICIO

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read into memory and handed to the view as bytes; if the asset
            // can't be opened the exception is swallowed and the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) {
        }

        // ******************************************************************************************************* ICONO

        ImageView ejer16 = findViewById(R.id.ejer16);
        ejer16.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it with the red color resource.
        ejer16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // ***************************************************** BOTÓN ABRIR VENTANA EJERCICIO

        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown first; since isPaused is already
                // true when onStop runs, no automatic resume is arranged and the user must press
                // continue after coming back.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        // ********************************************************************************************* BANNER

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The outcome rests on the monthly flag: when it is true the banner is hidden and the
        // inner checks only hide it again; otherwise an ad request is made.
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

        // **************************************************************************** TEXTOS / CUENTA ATRÁS / PITO

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, each read
        // below with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Sixty seconds; multiplied by 1000 further down to give the 60000 ms the first timer runs
        // for.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn reversed as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // ****************************************************************************************** TEXTO TO SPEECH

        ttsManager = new TTSManager();
        // Created here so the queue calls made later from timer and button callbacks have an
        // engine to use.
        ttsManager.init(this);

        // ****************************************************************************************** TIEMPO DE PAUSA
        long tiempo = duration * 1000;

        // ******************************************************************************************* INFO

        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno6 DialogInfoClase9Entreno6 = new DialogInfoClase9Entreno6(Pause_16.this);
            }
        });

        // *********************************************************************************************** CUENTA ATRAS

        countDownTimer = new CountDownTimer(tiempo, 100) {

            // Called every 100 ms with progress, which the code treats as milliseconds left; once
            // a pause or cancel flag is set the timer cancels itself here instead of updating the
            // views.
            public void onTick(long progress) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Integer division shows whole seconds left, e.g. 59900 ms shows 59.
                    textView.setText(String.valueOf(progress / 1000));
                    int totalProgressTime = duration * 10;
                    // Dividing by duration*10 turns milliseconds into percent left: with 60 s the
                    // divisor is 600, so 60000 ms gives 100, 30000 gives 50 and 0 gives 0.
                    int cur = (int) (progress / totalProgressTime);
                    progressBar.setProgress(cur);

                    // Saved only on ticks that updated the views, so a pause keeps the value that
                    // was last shown.
                    timeRemaining = progress;
                }
            }

            // Runs only when the countdown reaches zero uninterrupted; the whistle and the spoken
            // name are started before the screen changes.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so back
                // from the next exercise does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        // *********************************************************************************************** BOTÓN CERRAR

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, and the countdown stays paused
                // while it is open.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // ************************************************************************************************* SHARE

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text link to the app's store page through the system chooser,
                // pausing the countdown first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?" +
                        "id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // ************************************************************************************************* CONTINUAR

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The resume is announced before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled so two timers never update the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining and repeats the first timer's callbacks,
                // so the display carries on where it stopped, e.g. pausing at 42300 ms resumes
                // showing 42 seconds and 70 percent.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long progress) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(progress / 1000));
                            int totalProgressTime = duration * 10;
                            int cur = (int) (progress / totalProgressTime);
                            progressBar.setProgress(cur);

                            timeRemaining = progress;

                        }
                    }

                    // Same ending as the first timer: optional whistle and voice, then the next
                    // exercise screen with the task below it closed.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // ********************************************************************************************* PAUSA

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only sets the flag; the timer stops itself at its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // *************************************************************************************ATRÁS ENTRENAMIENTOS

        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting isCanceled as well as isPaused stops the timer and keeps onStop, which
                // runs after finish, from arranging a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name while returning to its screen.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish keeps the activities below this one, unlike the finishAffinity at
                // the end of the countdown.
                finish();
            }
        });

        // ************************************************************************************ ADELANTE ENTRENAMIENTOS

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skipping the rest opens the same screen the countdown's end opens, but closes
                // only this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    // ************************************************************************************************* GIF ONSTART

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so a resume after the screen was hidden also
            // speaks and restarts the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    // *************************************************************************************************** GIF STOP

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume here; one the user had paused
        // or left stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // ************************************************************************************************** CUADRO DIALOGO

    private class DialogCerrarRutina {

        /**
         * Built and shown from the constructor; the title bar is removed and the window background
         * made transparent so only the layout itself shows.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it without touching the pause flags; the countdown
            // stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marking the rest canceled before finish keeps onStop from arranging a
                    // resume, then Clase13ActivityEntreno13 is opened.
                    isCanceled = true;


                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno13.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown resumes solely through the continue
                    // button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown while it is
        // shown.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ************************************************************************************* BANNER INFERIOR AD MOB

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events change nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // ************************************************************************************************************** ICONO ADS

    @Override
    public void onResume() {

        super.onResume();

        // Forwards the activity lifecycle to the banner so it resumes with the screen; the null
        // check covers any case where the view was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        if (mBottomBanner != null) {
            // Pauses the banner's work while the screen is not in front.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    // ********************************************************************************************* FIN ICONO ADS

}
