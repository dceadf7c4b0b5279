/*
 * Runs a 70-second rest countdown before a superset exercise, showing the coming exercise's title
 * and its animated GIF from assets. When the countdown ends it opens MainActivity5 and finishes
 * this activity together with those below it that share its affinity. A CountDownTimer ticking
 * every 100 ms updates the seconds label and progress bar and records timeRemaining. Pausing only
 * sets isPaused, so the next tick cancels the timer, and the continue button builds a fresh timer
 * from timeRemaining. The flags isPaused and isCanceled are read by every tick and written by the
 * buttons, the exit dialog, back press and onStop, while onStop and onStart use resumeOnStart to
 * halt and restart the count when the screen is hidden and shown again.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Default preferences holding the "pito" switch, which gates the whistle, and the "voz"
     * switch, which gates spoken cues; both are read with a default of true.
     */
    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also sets the divisor used to turn milliseconds into
     * progress.
     */
    private int duration;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * Written by every control that should stop the countdown; the timer does not stop at once,
     * but its next tick sees the flag and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or exiting the routine, so that ticks stop and onStop
     * does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value, and it is still 0 if no tick has run yet.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    /**
     * App-private preferences file in which subscription flags are stored under their item ids.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an item that has never been saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemName)
    {

        boolean tObcValue =  (getPreferenceObject().getBoolean(itemName, false));

        return tObcValue;
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean state)
    {
        // commit writes synchronously; its success result is not checked.
        getPreferenceEditObject().putBoolean(itemName, state).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Title of the previous exercise, spoken when the left button goes back to it.
        ejercicio0Name = getResources().getString(R.string.barra_m9_6);
        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        // Asset file name, loaded below and also passed to the detail screen.
        ejercicioGif = "barra_m9_1.gif" ;
        ejercicioVideo = "BcYNMC6P5To";

        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory; if the asset is missing or unreadable, the exception
        // is swallowed, and the screen loads without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_b_06);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layout = (LinearLayout)findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Because isPaused is already true when onStop runs, returning from the detail
                // screen does not resume the countdown automatically; the continue button must be
                // tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // Admob
        // Admob Banner
        mBottomBanner=(AdView)findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is stored. The inner checks are reached
        // only in that case and hide it again. Without the monthly flag, the banner is loaded
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 70 seconds, so totalTime below is 70 000 ms.
        duration = Integer.parseInt("70");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Invertir la rotación de la barra de progreso
        textView = (TextView) findViewById(R.id.timer);

        // Inicializar el TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalTime = duration * 1000;

        // Info Button
        ImageView imageView11 = findViewById(R.id.buttonInfoClases);
        imageView11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoSuperSet(Pause_5.this);
            }
        });

        // Iniciar el temporizador
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar la vista del temporizador
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar el progreso de la barra
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancelling from inside the tick is what actually stops the countdown;
                    // timeRemaining keeps the value from the last unpaused tick.
                    cancel(); // Detener el temporizador
                }
            }

            @Override
            public void onFinish() {
                // Acción a realizar cuando el tiempo ha terminado
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one that share its
                // affinity, so pressing back in MainActivity5 does not return through them.
                finishAffinity(); // Finalizar la actividad actual
            }
        }.start();

        // Close Button
        ImageView imgbuttonclose = findViewById(R.id.buttonClose);
        imgbuttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog opens first and the countdown then pauses; none of the dialog's
                // buttons clears isPaused.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share Button
        ImageView imgButtonShare = findViewById(R.id.buttonShare);
        imgButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Offers the app's store link as plain text through the system chooser, pausing
                // the countdown while it is open.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Boton Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue speaks its cue, restarts the GIF and clears both flags before
                // rebuilding the timer.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;

                // The old timer is cancelled so that two timers never tick at once and both write
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer covers only the remaining milliseconds, but progress still divides
                // by duration times 10, so the bar continues from where it stopped; for example, a
                // resume at 35 000 ms starts at 50.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar la vista del temporizador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar el progreso de la barra
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Detener el temporizador
                        }
                    }

                    // Like the first timer's onFinish, this one follows the "pito" and "voz"
                    // settings.
                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {

                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);



                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity(); // Finalizar la actividad actual


                    }
                }.start();
            }
        });


        //Boton Pausar
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Only the voice cue happens here; the countdown itself stops on its next tick.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Left Button
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes any later tick cancel the timer and keeps onStop from
                // arming a resume.
                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Left goes to MainActivity4 and finishes only this activity, unlike the end of
                // the countdown, which uses finishAffinity.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                Pause_5.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right Button
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Right skips the rest of the countdown and goes straight to MainActivity5,
                // announcing the same name the timer's end would.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                Pause_5.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first start after onCreate, when
        // resumeOnStart is still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Performing the click reuses the continue handler's path, including its voice cue and
            // a fresh timer built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is armed for resume; one the user paused or cancelled stays as
        // it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Boton Cerrar Rutina Dialogo
    private class DialogCerrarRutina {

        /**
         * Builds and shows a titleless dialog with a transparent background; the object keeps no
         * reference to the dialog after showing it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set before finishing so that ticks stop and onStop does not
                    // arm a resume; the routine's class screen is then opened.
                    isCanceled = true;

                    Pause_5.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno17.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing leaves isPaused true, so the countdown stays stopped until the
                    // continue button is tapped.
                    dialog.dismiss();


                }
            });

            dialog.show();


        }
    }

    @Override
    public void onBackPressed() {

        // Back shows the exit dialog and pauses the countdown, and does not call the default back
        // handling.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only when no monthly flag is stored; it builds a request with a test device id and
     * loads the banner, and both listener callbacks are empty.
     */
    private void setUpBottomBanner()
    {
        // Set up the test object to handle the Google ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
        // Start loading the ad for the banner in the background.
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener for the AdView, so the Activity can take action when an ad has finished
        // loading.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    // Important: Set ID the specific test device
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    @Override
    public void onResume() {
        super.onResume();
        // Resume any paused ad rotations when the app resumes.
        if (mBottomBanner != null) {
            // Pause, resume and destroy are applied to the banner even when it is hidden for
            // subscribers, since the view stays in the layout.
            mBottomBanner.resume(); // may resume an ad rotation
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause any ad rotations when the app pauses.
        if (mBottomBanner != null) {
            mBottomBanner.pause();  // pause ad rotation
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dispose of the banner ad.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
