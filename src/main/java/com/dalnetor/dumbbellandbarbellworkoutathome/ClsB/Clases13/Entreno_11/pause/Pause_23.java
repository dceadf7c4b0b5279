/*
 * Runs a 60-second rest screen that shows the next exercise's title and animated GIF, counts down
 * on a progress bar and a text timer, then opens MainActivity23. All controls share the isPaused,
 * isCanceled and timeRemaining fields. Pause-style actions only set a flag; the running timer sees
 * it on its next tick and cancels itself, leaving the last remaining time stored, and continuar
 * builds a fresh timer from that value. Left and right jump at once to MainActivity22 or
 * MainActivity23, and a close dialog can leave for Clase13ActivityEntreno11. onStop and onStart
 * pause and resume a running countdown, and a bottom banner ad loads unless the monthly
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import com.google.android.gms.ads.AdRequest;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every listener is wired in onCreate; later behaviour runs through those listeners, the timer
 * callbacks and the lifecycle overrides.
 */
public class Pause_23 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Set by the pause, info, share and close actions and by onStop, read by each onTick and by
     * onStop; only continuar clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by left, right and the dialog's exit so that onStop does not arm an automatic resume;
     * only continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display; starts at 0 and is the
     * length given to every resumed timer.
     */
    private long timeRemaining = 0;
    /**
     * Replaced on each continuar press, so onStop cancels the most recently created timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * clears it.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private com.google.android.gms.ads.AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    /**
     * Private file for subscription flags, separate from the default preferences that hold the
     * sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String productSKU) {
        // An SKU that was never saved reads as false.
        return getPreferenceObject().getBoolean(productSKU, false);
    }
    public void saveSubscribeItemValueToPref(String productSKU, boolean value) {
        // commit() writes synchronously; its boolean success result is ignored.
        getPreferenceEditObject().putBoolean(productSKU, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is spoken when stepping back and ejercicioName when stepping forward or
        // finishing; here both read the same string resource.
        ejercicio0Name = getResources().getString(R.string.barra_m6_5);
        ejercicioName = getResources().getString(R.string.barra_m6_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_5);
        // Asset file name; it is loaded below and also passed to the detail screen.
        ejercicioGif = "barra_m6_5.gif";
        ejercicioVideo = "m0ehlaZL1TM";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the exception is swallowed and the view stays without a
            // GIF while the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer23);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with colorRojo.
        ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagepausa_01 = (ImageView) findViewById(R.id.image);
        imagepausa_01.setImageResource(R.drawable.clases_b_09);

        // Final copies that the detail listener below captures into its intent extras.
        final String titulo_del_ejercicio = ejercicioName;
        final String desc_ejercicio = ejercicioDesc;
        final String imagen_ejercicio = ejercicioGif;
        final String video_ejercicio = ejercicioVideo;


        LinearLayout DetailAct =  findViewById(R.id.info);
        DetailAct.setOnClickListener(new View.OnClickListener() {
            // Only pauses; nothing is spoken, and the countdown stays stopped until continuar is
            // pressed.
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent appInfo = new Intent(Pause_23.this, DetailActCls.class);
                appInfo.putExtra("titulo", titulo_del_ejercicio);
                appInfo.putExtra("desc", desc_ejercicio);
                appInfo.putExtra("gif", imagen_ejercicio);
                appInfo.putExtra("video", video_ejercicio);
                startActivity(appInfo);
            }}
        );
//***********************************************************************
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);

        // The nested checks only set GONE again, so the monthly flag alone decides between hiding
        // the banner and loading an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }
//***********************************************************************

        TextView pausat_m0 = (TextView) findViewById(R.id.textPausa);
        pausat_m0.setText(R.string.preparate);

        // Obtaining data from shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Length in seconds; 60 × 1000 gives the 60000 ms timer, and duration × 10 = 600 is the
        // progress divisor.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long countdownTime = duration * 1000;

//**************************************************************************
        //Info del ejercicio
        ImageView info91 = (ImageView) findViewById(R.id.buttonInfoClases);
        info91.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno4 dialog = new DialogInfoClase9Entreno4(Pause_23.this);
            }
        });
//**************************************************************************
        //Cuonta tras
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing works only through this check, so a pause takes effect within one tick
                // and timeRemaining keeps the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, e.g. 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millis / 600: 60000 ms gives 100, 30000 ms gives 50, and the
                    // last tick falls toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // "pito" and "voz" come from the default preferences and default to true when they
                // have not been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = ejercicioName;
                    ttsManager.initQueue(textToSay);
                }
                // Resets the bar, since the last tick may have left it above 0.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent); //Proxima actividad
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the task that share its affinity,
                // so going back does not return to this rest screen.
                finishAffinity();
            }
        }.start();
        //**************************************************************************
        //Salir
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the reference is not needed.
                Pause_23.DialogCerrarRutina dialogCerrarRutina = new Pause_23.DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Share this useful application with your friends
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //**************************************************************************
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            // Resumes after any pause: clears both flags, cancels the current timer and starts a
            // new one for timeRemaining milliseconds.
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSay);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // Makes sure the old timer cannot keep ticking alongside the new one, e.g.
                    // after a double tap.
                    countDownTimer.cancel();
                }
                // Its callbacks match the first timer, so progress is still scaled against the
                // full 60-second duration: 30000 ms left resumes the bar at 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSay = ejercicioName;
                            ttsManager.initQueue(textToSay);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //**************************************************************************
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            // Stops the GIF and sets isPaused; the running timer cancels itself on its next tick.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSay);
                }
            }
        });
        //**************************************************************************
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the current timer on its next tick and keeps onStop
                // from arming a resume while this activity closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = ejercicio0Name;
                    ttsManager.initQueue(textToSay);
                }
                // Goes back to MainActivity22 and calls plain finish() instead of finishAffinity,
                // so other activities in the task stay.
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //**************************************************************************
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest and opens MainActivity23 at once, announcing the same name that
                // onFinish would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = ejercicioName;
                    ttsManager.initQueue(textToSay);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //**************************************************************************

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation; a countdown paused by onStop resumes, one the user paused stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs continuar's listener, so the automatic resume also speaks the
            // continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resuming; one the user paused
        // or cancelled stays stopped after the next onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown while it is
        // shown.
        Pause_23.DialogCerrarRutina dialogCerrarRutina = new Pause_23.DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cerrar Rutina
    private class DialogCerrarRutina {

     /**
      * Builds and shows an untitled dialog with a transparent background; it can be dismissed by
      * tapping outside it.
      */
     private  DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or staying only dismisses the dialog; the countdown stays paused
                    // until continuar is pressed.
                    dialog.dismiss();
                }
            });

            // Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before finishing so onStop does not arm a
                    // resume, then opens Clase13ActivityEntreno11.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno11.class));
                }
            });

            // Quedarse
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    private void setUpBottomBanner() {

        // Builds the request with DEVICE_ID registered as a test device, then loads it into the
        // bottom banner.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing the ad change nothing on this screen.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    public void onResume() {
        // Forwards the activity lifecycle to the AdView; the null check guards a banner that was
        // not found in the layout.
        super.onResume();

        if (mBottomBanner != null) {

            mBottomBanner.resume();        }
    }

    public void onPause() {
        // Pauses the banner's ad activity while this screen is not in the foreground.
        super.onPause();

        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
