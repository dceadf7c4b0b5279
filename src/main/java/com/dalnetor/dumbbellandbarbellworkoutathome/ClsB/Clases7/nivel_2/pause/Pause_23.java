/*
 * Runs the 70-second rest screen between two exercises of a superset routine. It shows the next
 * exercise's title and looping GIF, counts down on a text view and a progress bar, and then moves
 * on to the next workout screen with an optional whistle and spoken exercise name. A countdown
 * object and the flags isPaused, isCanceled and timeRemaining are shared by the pause, continue,
 * skip and close buttons and by the lifecycle callbacks. Pausing only sets a flag, and the running
 * timer cancels itself on its next tick. Continuing replaces the timer with a new one that starts
 * from the last remaining time.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    /**
     * Text-to-speech helper that speaks cues ("continue", "pause" and exercise names) when the
     * "voz" preference is on.
     */
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager ttsManager = null;

    /**
     * Read by every tick: while either flag is true, a tick cancels its own timer instead of
     * updating the display, so setting a flag is enough to stop the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by a running tick; the continue button starts the new
     * timer from it.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop when the screen is hidden while counting, and used once by onStart to resume
     * automatically.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Private preference file that holds the subscription flags, which is separate from the
     * default preferences used for sound settings.
     */
    private  SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private  SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a user with no stored flag is treated as
     * not subscribed.
     */
    public  boolean getSubscribeItemValueFromPref(String strItemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(strItemName, false);
    }

    /**
     * Uses commit, which writes synchronously before returning.
     */
    public  void saveSubscribeItemValueToPref(String key, boolean strValue) {
        getPreferenceEditObject().putBoolean(key, strValue).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences sharedPref;

    /**
     * Passed to the ad request as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; it also scales the progress calculation in both timers.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced, so rotation never recreates the activity while the timer runs.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);


        // ejercicio0Name is spoken when going back, and ejercicioName is shown, spoken and opened
        // as details for the exercise that comes next.
        ejercicio0Name = getResources().getString(R.string.barra_m6_10);
        ejercicioName = getResources().getString(R.string.barra_m6_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_5);
        ejercicioGif = "barra_m6_5.gif";
        ejercicioVideo = "m0ehlaZL1TM";

        final TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the GIF asset cannot be read, the IOException is ignored and the GIF view stays
        // without an image, but the screen still works.
        byte[] bytes = new byte[0];
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final ImageView imageView = (ImageView) findViewById(R.id.ejer23);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imageView2 = (ImageView) findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_b_07);

        // Final local copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout button6 = (LinearLayout) findViewById(R.id.info);
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before leaving for the detail screen; because isPaused is already true
                // when onStop runs, no auto-resume is scheduled, and the user has to press
                // continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly subscription flag is true the banner is hidden; otherwise an ad is
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //user is monthly subs
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //user is biyearly subs
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //user is yearly subs
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, both read with
        // a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed 70-second rest, so millisInFuture is 70 * 1000 = 70000.
        String stringDuration = "70";

        duration = Integer.parseInt(stringDuration);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;

        final ImageView button = (ImageView) findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and builds the superset info dialog with this activity as
                // its context.
                DialogInfoSuperSet dialog = new DialogInfoSuperSet(Pause_23.this);
            }
        });

        // The second argument, 100, is passed as the tick step, so a pause takes effect within
        // about one step.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds; 69999 ms shows 69.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Divides by duration*10 = 700, so the value runs from 100 at 70000 ms down
                    // toward 0; 35000 ms left gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancelling here leaves timeRemaining at the last value that was shown, which
                    // is what continue resumes from.
                    this.cancel();
                }
            }
            // Whistle and speech follow their preference switches; then the next workout screen
            // opens without animation, and finishAffinity closes this activity together with the
            // ones below it in the task.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                Pause_23.this.overridePendingTransition(0, 0);
                Pause_23.this.finishAffinity();
            }
        }.start();

        final ImageView button4 = (ImageView) findViewById(R.id.buttonClose);
        button4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Builds and shows the exit dialog, and pauses so the timer stops while the dialog
                // is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView button7 = (ImageView) findViewById(R.id.buttonShare);
        button7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens a system chooser to share a plain-text link; the countdown is paused
                // first.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        final ImageView button3 = (ImageView) findViewById(R.id.continuar);
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Lógica para reanudar el temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeRemaining2 = timeRemaining;

                // Cancels any earlier timer so that two timers never tick and navigate at the same
                // time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer covers only the remaining time, but the progress still divides by
                // the full 70 s scale, so resuming at 35000 ms continues at 50 and not at 100.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeRemaining2, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            this.cancel();
                        }
                    }
                    // Like the first timer, this one checks "pito" and "voz" before it finishes.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        Pause_23.this.overridePendingTransition(0, 0);
                        Pause_23.this.finishAffinity();
                    }
                }.start();

            }
        });

        final ImageView button2 = (ImageView) findViewById(R.id.pausa);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer sees it on its next tick and
                // cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
            }
        });

        final ImageView button8 = (ImageView) findViewById(R.id.left);
        button8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isCanceled stops further ticks and keeps onStop from scheduling a resume, since
                // this activity is closing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioL = ejercicio0Name;
                    ttsManager.initQueue(ejercicioL);
                }
                // Goes back to the previous exercise screen; finish closes only this activity,
                // unlike the finishAffinity used on timer completion.
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                Pause_23.this.overridePendingTransition(0, 0);
                Pause_23.this.finish();
            }
        });

        final ImageView button9 = (ImageView) findViewById(R.id.right);
        button9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the pause and opens the next exercise at once, speaking its
                // name if voice is on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                Pause_23.this.overridePendingTransition(0, 0);
                Pause_23.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, even if the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so the timer is rebuilt from
            // timeRemaining and the "continue" phrase is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a running countdown is stopped and flagged for resume; a countdown the user had
        // already paused stays paused after return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, so it is set by the time onStop runs.
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        //disable back button here
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine, built and shown entirely by its constructor.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the continue button only dismiss the dialog; the countdown stays
            // paused until the screen's own continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the screen canceled keeps any later tick or onStop from restarting
                    // the timer after the routine's class screen opens.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase7ActivityNivel_2.class);
                    startActivity(intent);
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
     * Loads one banner ad with the test device id added; the listener's callbacks are left empty.
     */
    private void setUpBottomBanner() {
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
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner view so it pauses, resumes and is
        // destroyed together with the screen.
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
