/*
 * Runs a 60-second rest countdown between two workout screens, showing an exercise title, an
 * animated GIF from assets, a progress bar and a seconds counter. One CountDownTimer drives the
 * screen. Pause, info, share, close and back all just set isPaused, and the running timer cancels
 * itself on its next tick; the continue button then builds a new timer from timeRemaining. When
 * the count ends, the whistle and the spoken exercise name play as the default preferences allow,
 * MainActivity18 opens, and finishAffinity closes the stack below. The arrows skip straight to
 * MainActivity17 or MainActivity18, onStop and onStart pause and restart a running count, and a
 * bottom banner ad loads unless a subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.Clase9ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    /**
     * Both name fields hold the same string here. ejercicio0Name is spoken only by the left arrow,
     * while ejercicioName is the title, the info extra and the prompt spoken by onFinish and the
     * right arrow.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Any tick that sees isPaused or isCanceled true cancels its own timer, so setting either flag
     * is how every control stops the count; only the continue handler clears them.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user is leaving through an arrow or the exit dialog, so onStop does not
     * arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue handler starts its new
     * timer from this value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so onStart knows to restart it by clicking
     * continuar.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * Subscription flags live in this private file (mode 0), apart from the default preferences
     * that hold the "pito" and "voz" sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key){

        // A key never written reads as false, so a fresh install counts as unsubscribed and gets
        // the ad.
        return getPreferenceObject().getBoolean(key, false);

    }
    public void saveSubscribeItemValueToPref(String key, boolean value){

        // commit writes the value synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
                    /*INICIO datos Barra tiempo pausas*/
                    ejercicio0Name = getResources().getString(R.string.man_m9_7);
                    ejercicioName = getResources().getString(R.string.man_m9_7);
                    ejercicioDesc = getResources().getString(R.string.Desc_man_m9_7);
                    ejercicioGif = "man_m9_7.gif";
                    ejercicioVideo = "P0K-WxUm-OA";
        /*FIN*/
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        /*INICIO gif*/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset file is read into memory and handed to the view; if it cannot be
            // opened, the IOException is swallowed and the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }  catch (IOException ignore) {
        }
        /*FIN*/
        ImageView ejerImage = (ImageView)findViewById(R.id.ejer18);
        ejerImage.setImageResource(R.drawable.ic_ejercicios);
        ejerImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        /*INICIO FORMA PAUSA*/
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        /*FIN FORMA PAUSA*/
        /*INICIO datos Barra tiempo pausas*/
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the detail screen opens means onStop finds isPaused set and
                // schedules no resume, so the count stays stopped on return until continuar is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_18.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc2);
                i.putExtra("gif", gif2);
                i.putExtra("video", video2);
                startActivity(i);
            }
        });
        /*FIN datos Barra tiempo pausas*/

        /*INICIO PUBLI*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored true; the biyearly and yearly
        // checks are reached only then and also hide it. With the monthly flag false or absent, an
        // ad is loaded whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }
        /*FIN publi*/
        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);
        // Get the shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length is fixed at 60 seconds; duration also sets the divisor in the progress
        // formula.
        String seconds = "60";
        duration = Integer.parseInt(seconds);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Start TextToSpeech
        ttsManager = new TTSManager();
        // The same manager queues every spoken prompt below, so it must be initialised before any
        // timer or button can fire.
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed in int before widening to long.
        long millisInFuture = duration*1000;

        /* INICIO BOTON CLASES INFO */
        ImageView Info = findViewById(R.id.buttonInfoClases);
        Info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The class info dialog pauses the count in the same way as the other controls.
                isPaused = true;
                new DialogInfoClase9Entreno11(Pause_18.this);
            }
        });
        /* FIN BOTON CLASES INFO */

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Cancelling from inside onTick is how a pause takes effect, so a pause can lag by
                // up to one 100 ms interval and timeRemaining keeps the last unpaused value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    String seconds = String.valueOf( millisUntilFinished / 1000);
                    textView.setText(seconds);
                    // The divisor is duration*10 = 600, so progress runs from 100 down to 0. With
                    // 45300 ms left, the text shows 45300/1000 = 45 and the bar 45300/600 = 75.
                    int progress = (int) (millisUntilFinished/(duration*10) );
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // Both sound switches default to true when the user has never set them.
                Boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String weiter = ejercicioName;
                    ttsManager.initQueue(weiter);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from the next exercise does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Its close and continue buttons
                // only dismiss it, leaving the count stopped until continuar is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because the count is paused before the chooser opens, onStop schedules no resume
                // and the count stays stopped on return.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // Spoken on every resume when voice is on, including the automatic one
                    // triggered from onStart.
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Restart from timeRemaining rather than the full duration. For example, a pause
                // at 45300 ms resumes with 45300 ms and the bar at 75. The old timer is cancelled
                // first so two timers never tick together.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; a change to one has to be made in
                // the other too.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String seconds = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(seconds);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        Boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        Boolean voz = sharedPref.getBoolean("voz", true);
                        if (voz) {
                            final String weiter = ejercicioName;
                            ttsManager.initQueue(weiter);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(i);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause keeps timeRemaining intact, so continuar resumes from the same point.
                isPaused = true;
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String weiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weiter);
                }
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer at its next tick and keeps onStop from
                // scheduling a resume. finish, unlike finishAffinity, leaves the activities below
                // in place.
                isCanceled = true;
                final String weiter = ejercicio0Name;
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    ttsManager.initQueue(weiter);
                }
                Intent i = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Like the left arrow, but it opens MainActivity18, skipping the rest of the
                // countdown.
                isPaused = true;
                isCanceled = true;
                final String weiter = ejercicioName;
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    ttsManager.initQueue(weiter);
                }
                Intent i = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
    }
    @Override protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the count stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, so the resumed timer starts from
            // timeRemaining and the resume prompt is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override protected void onStop() {
        super.onStop();
        // Only a running count is stopped and marked for resume; a count the user paused stays
        // paused when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, so it is set by the time onStop runs.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /* INICIO DIALOG USER CERRAR */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // transparent background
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
                    // isCanceled is set before finish so onStop does not arrange a resume for a
                    // screen that is closing.
                    isCanceled = true;
                    finish();
                    Intent i = new Intent(getApplicationContext(), Clase9ActivityEntreno11.class);
                    startActivity(i);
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
    @Override public void onBackPressed() {
        // Back never leaves directly; like the close button, it opens the exit dialog and pauses
        // the count.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_18.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Enable test ads for debugging
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Both listener callbacks are empty, so loading has no effect beyond filling the banner.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        // The ad view is resumed, paused and destroyed along with the activity; the null checks
        // cover a layout without the banner view.
        super.onResume();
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
