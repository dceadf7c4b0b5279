/*
 * Runs a 60-second rest countdown that introduces the next exercise, showing its name, an animated
 * GIF read from assets and a link to its details. The app's CountDownTimer helper ticks every 100
 * ms to update the seconds text and the progress bar. The click handlers and lifecycle methods
 * share the isPaused and isCanceled flags, which make the next tick cancel the running timer, and
 * timeRemaining, from which the continue control builds a new timer. When the timer finishes or
 * the forward control is used, MainActivity20 opens. The back control opens MainActivity19, and
 * the close dialog returns to Clase13ActivityEntreno8. A banner ad loads only when the monthly
 * subscription flag stored in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.Clase13ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it sets the timer length and is also the divisor base for the
     * progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Read by every onTick; once true, the next tick cancels that timer instead of updating the
     * screen.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen, so a pending tick stops the timer and onStop does not
     * arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue control
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes only in that
     * case.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the MyPrfDB file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a subscription never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and its success result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and its timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m8_10);
        ejercicioName = getResources().getString(R.string.man_m8_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_10);
        ejercicioGif = "man_m8_10.gif";
        ejercicioVideo = "Gxc29CO1BUQ";

        // *************************************************************************************************
        // NOMBRE **********************************************************************************************
        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);

        // *************************************************************************************************
        // GIF **********************************************************************************************
        gifImageView = findViewById(R.id.gifImageView);
        // Loads the whole GIF asset into memory because GifImageView takes a byte array; if the
        // asset cannot be read, the exception is swallowed and the screen shows without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }


        ImageView ejer = findViewById(R.id.ejer20);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its pixels with the red colour.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        ////**************************************************************************************************
        /////Abrir Detalle Act ej ********************************************************************************

        final String titulo = ejercicioName;
        // Copied into final locals so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout ir = findViewById(R.id.info);
        ir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the details screen pauses the GIF and the countdown; only the continue
                // control or an onStop/onStart cycle restarts them.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent ir = new Intent(Pause_20.this, DetailActCls.class);

                ir.putExtra("titulo", titulo);
                ir.putExtra("desc", desc);
                ir.putExtra("gif", gif);
                ir.putExtra("video", video);

                startActivity(ir);

            }
        });

        //*********************************************************************************************************************************************************************************************************
        //*********ADS*********************************************************************************************************************************************************************************************************

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and the nested biyearly and
        // yearly checks only hide it again. If the monthly flag is false, ads load whatever the
        // other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {

            //show ads
            setUpBottomBanner();
        }

        //*************************************************************************************************
        // INICIO CONTADOR * CONFIG **********************************************************************************
        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the constant "60", so duration is 60 and timerValue below is 60 * 1000 = 60000
        // ms.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite visual direction as
        // progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int before widening to long; 60 * 1000 fits easily.
        long timerValue = duration * 1000;

        //*************************************************************************************************
        // INICIAR CONTADOR **********************************************************************************

        ImageView infoClases = findViewById(R.id.buttonInfoClases);

        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Showing the class info dialog pauses the countdown, and nothing in that call
                // resumes it.
                new DialogInfoClase9Entreno1(Pause_20.this);
            }
        });


        // The ticks take the place of a pause/resume API: a paused timer cancels itself on its
        // next tick and is later replaced by a new one.
        countDownTimer = new CountDownTimer(timerValue, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Update the progress bar and display the time remaining
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 scales the remaining milliseconds to a 0–100
                    // range. With 45000 ms left, 45000 / 600 = 75, and the full 60000 ms gives
                    // 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancelling from inside the tick is how a pause or a leave request set
                    // elsewhere actually stops this timer.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Timer has finished
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                Intent ir = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(ir);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so after the rest ends, back does not return to
                // earlier screens.
                finishAffinity();
            }
        };
        countDownTimer.start();


        /////Cerrar ********************************************************************************
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first, and the countdown is paused only afterwards;
                // dismissing the dialog does not clear isPaused.
                new DialogCerrarRutina(Pause_20.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /////Share ********************************************************************************
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses first, so the rest time does not run out while the chooser is
                // open.
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is a store link to this app.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        /////Continuar Entrenamiento ********************************************************************************
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the resume when voice is on; this also speaks when onStart
                    // triggers the control by performClick.
                    String open = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(open);
                }

                gifImageView.startAnimation();
                // Both flags are cleared so the new timer's ticks update the screen instead of
                // cancelling themselves.
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from the time left when it was paused
                long timerValue = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels the old timer before it is replaced, so two timers never drive the
                    // same views. The old one may already have cancelled itself on a paused tick.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerValue, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Update the progress bar and display the time remaining
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so the bar continues from
                            // its current level instead of refilling to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Timer has finished
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);

                        Intent ir = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(ir);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();
            }
        });

        /////Pausa ********************************************************************************
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String open = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(open);
                }

            }
        });

        /////Regresar ********************************************************************************
        ImageView regresar = findViewById(R.id.left);
        regresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled makes any tick still pending cancel the timer, and it keeps onStop
                // from scheduling a resume for a screen that is closing.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // ejercicio0Name holds the same string resource as ejercicioName here, so the
                    // same exercise name is spoken in both directions.
                    String p = ejercicio0Name;
                    ttsManager.initQueue(p);
                }

                Intent ir = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(ir);
                overridePendingTransition(0, 0);
                // Plain finish() is used here, unlike the timer's finishAffinity, so only this
                // screen is removed from the back stack.
                finish();
            }
        });

        /////Adelantar ********************************************************************************
        ImageView adelantar = findViewById(R.id.right);
        adelantar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String p = ejercicioName;
                    ttsManager.initQueue(p);
                }

                // Skipping ahead opens the same next screen that the finished timer would open.
                Intent ir = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(ir);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even while a countdown the
        // user paused is still paused. One that onStop paused resumes.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continue control's handler restarts the timer from timeRemaining and
            // clears both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running, neither paused nor left, is interrupted here. A
        // countdown the user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly because ticks may not arrive while the screen is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back does not close the activity; it only opens the
        // close-routine dialog and pauses.
        new DialogCerrarRutina(Pause_20.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its listeners can set the outer activity's isCanceled and finish it; creating
     * an instance shows the dialog immediately.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With cancelable true, tapping outside or pressing back dismisses the dialog and
            // leaves the countdown paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape and corners show
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            mCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the dialog only hides it; the rest countdown stays paused until the
                    // continue control is used.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the countdown as left, so any pending tick cancels it and onStop does
                    // not schedule a resume.
                    isCanceled = true;

                    Pause_20.this.finish();

                    Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno8.class);
                    // Leaving the routine returns to the workout's class screen; this activity has
                    // already been asked to finish.
                    startActivity(i);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    private void setUpBottomBanner(){
        AdRequest adRequest =  new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events cause no change on screen.
        mBottomBanner.setAdListener( new AdListener() {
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
        // The null checks cover a banner reference that findViewById did not resolve. Forwarding
        // these lifecycle calls lets the AdView pause, resume and release its work together with
        // the activity.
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
