/*
 * Runs a 70-second rest countdown before an exercise, showing the exercise name and an animated
 * GIF read from assets, then opens MainActivity17 when time runs out. onCreate wires everything:
 * it starts a CountDownTimer whose ticks update a text counter and a rotated progress bar and
 * store the remaining time, while the pause, info, share, close and back actions set isPaused, and
 * the navigation actions also set isCanceled, so the timer cancels itself on its next tick. The
 * continue button rebuilds the timer from timeRemaining, and onStop and onStart use resumeOnStart
 * to halt a running countdown while the screen is hidden and restart it through that button. Voice
 * and whistle cues follow the "voz" and "pito" flags in the default preferences, and the bottom
 * banner is hidden when any of three subscription flags is set in a separate preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the countdown state; the handlers stop a running timer mostly through the isPaused and
 * isCanceled flags, which each onTick checks before cancelling itself.
 */
public class Pause_17 extends AppCompatActivity {

    private AdView mBottomBanner;
    // Pref
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; both onTick methods also use it as the base of the progress divisor.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a tick while running; the continue handler starts its
     * new timer from this value, so it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart before it
     * replays the continue click.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    /**
     * Subscription flags live in the PREF_FILE store opened in private mode (0), not in the
     * default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a device with no stored flag counts as not subscribed and
     * gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String strKey) {

        return getPreferenceObject().getBoolean(strKey, false);
    }

    /**
     * commit() writes synchronously, so the value is stored by the time the method returns.
     */
    public void saveSubscribeItemValueToPref(String strKey, boolean data) {

        getPreferenceEditObject().putBoolean(strKey, data).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Ejercicio0 anterior
        ejercicio0Name = getResources().getString(R.string.barra_m3_1);
        // Ejercicio
        ejercicioName = getResources().getString(R.string.barra_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_6);
        // Name of a file in the app's assets folder, read below; the same string is passed to the
        // detail screen.
        ejercicioGif = "barra_m3_6.gif";
        ejercicioVideo = "NIODZmelDQI";



        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GifImage Time
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because the view takes raw bytes; if the asset can't
        // be opened, the IOException is caught and the rest of the screen still loads, only
        // without the animation.
        byte[] data;
        try {
            final InputStream inputStream = getAssets().open(ejercicioGif);
            data = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(data);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }



        ImageView ejerimagen =  (ImageView) findViewById(R.id.ejer17);
        ejerimagen.setImageResource(R.drawable.ic_ejercicios);
        ejerimagen.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image= (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving means onStop sees isPaused and does not set
                // resumeOnStart, so on return the countdown waits for the continue button.
                isPaused = true;
                Intent i = new Intent(Pause_17.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // ads Ad View
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // subscribe
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    // Set up the bottom Ad Mob Banner
                    setUpBottomBanner();
                }
            }
        }

        TextView texto = (TextView) findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        // Temporizador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a string, so a non-numeric value here would throw NumberFormatException
        // during onCreate.
        String durationString = "70";
        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, which flips the direction in which the bar appears to empty as
        // its value drops.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // text toSpeech
        ttsManager = new TTSManager();
        // Initialised once here and reused by every voice cue in the handlers and in onFinish.
        ttsManager.init(this);

        // 70 * 1000 = 70000 ms; the int product is widened to long on assignment.
        final long durationMillis = duration * 1000;

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept; creating it is all this handler does beyond
                // pausing.
                DialogInfoSuperSet buttonInfo = new DialogInfoSuperSet(Pause_17.this);
            }
        });

        // Timer
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    // Maps remaining ms onto 0 to 100: with duration 70 the divisor is 700, so
                    // 70000 ms gives 100, and 35000 ms gives 50 while the text shows 35.
                    int progress = (int) (l / ((duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            public void onFinish() {

                // Both cues default to on when the settings keys are absent.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent salta = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(salta);
                overridePendingTransition(0, 0);//0-no animation
                // finishAffinity closes this screen along with the activities below it in the task
                // that share its affinity, so back from MainActivity17 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina buttonCerrar = new DialogCerrarRutina(Pause_17.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled; if no tick has run yet it is still 0.
                long durationContinuarMillis = timeRemaining;
                // Temporizador 2
                if (countDownTimer != null) {
                    // Cancelling first keeps repeated presses from leaving two timers that both
                    // update the views and both reach onFinish.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, and the progress divisor still
                // uses the full duration, so resuming at 35000 ms continues the bar at 50 instead
                // of refilling it.
                countDownTimer = new CountDownTimer(durationContinuarMillis, 100) {

                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / ((duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent salta = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(salta);
                        overridePendingTransition(0, 0);//0-no animation
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing only sets the flag; the spoken cue follows the voz setting.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left= (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well makes the timer cancel itself and keeps onStop from
                // scheduling a resume for this closing screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Returns to the previous exercise screen, announcing ejercicio0Name instead of
                // the upcoming exercise.
                Intent salta = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(salta);
                overridePendingTransition(0, 0);//0-no animation
                finish();

            }
        });

        ImageView right= (ImageView) findViewById(R.id.right) ;
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest and opens the same next screen as onFinish, but plays no whistle
                // and uses finish(), leaving lower activities in place.
                Intent salta = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(salta);
                overridePendingTransition(0, 0);//0-no animation
                finish();
            }
        });

    }

    /**
     * Its constructor builds and shows the exit confirmation at once, so callers create it only
     * for that effect.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just as the close and
            // continue buttons do; none of these resume the countdown, which waits for the
            // continue icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // Close
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // Salir
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            // Continuar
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
                    // Marks the run cancelled so the timer stops on its next tick while this
                    // activity finishes and the level list opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_2.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Display the popup
            dialog.show();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, including after info or share,
        // even though the countdown then stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, which restarts the timer from timeRemaining and speaks
            // the continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and marked for automatic resume; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for the next tick to notice the flag.
            countDownTimer.cancel();
        }
        // Stopping the gif while hidden keeps it from animating in the background. A running
        // countdown was paused above.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same exit dialog as the close icon instead of leaving the screen.
        DialogCerrarRutina buttonCerrar = new DialogCerrarRutina(Pause_17.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // The request is built with addTestDevice(DEVICE_ID) before loadAd is called.
        AdRequest adRequest = new AdRequest.Builder()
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

    /*AD MOB -------------------------------------------------------------------------------------*/
    @Override
    public void onResume() {
        super.onResume();

        // The banner view exists even when it is hidden for subscribers, so these pause, resume
        // and destroy calls run in both cases.
        if (mBottomBanner != null)
            mBottomBanner.resume();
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
