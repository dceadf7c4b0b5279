/*
 * Runs a 60-second rest countdown that shows one exercise's title, description and looping GIF,
 * then speaks that exercise's name and opens MainActivity9 when time runs out. A helper
 * CountDownTimer redraws a number and a progress bar every 100 ms. The isPaused and isCanceled
 * flags are set by the pause, info, share, close, back and arrow controls, and the running timer
 * cancels itself on its next tick once either is set. Only the continue control clears the flags
 * and builds a new timer from timeRemaining. onStop and onStart reuse that path, so a countdown
 * cut off by leaving the screen resumes where it stopped.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.Clase9ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for the rest screen; every field below is set up in onCreate and then shared between
 * the timer callbacks, the click listeners and the lifecycle methods.
 */
public class Pause_9 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds one boolean per subscription id; mode 0 in
     * the getters below is Context.MODE_PRIVATE.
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
     * Returns false for any id never saved, so a fresh install counts as not subscribed and gets
     * the banner.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId) {

        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeId, false);
    }
    public void saveSubscribeItemValueToPref(String subscribeId, boolean status) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously, so the value is on disk before this method returns.
        editor.putBoolean(subscribeId, status).commit();
    }



    /**
     * Default app preferences, read for the "pito" and "voz" switches; both default to true when
     * unset.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * isPaused is cleared only by the continue listener, so each control that sets it leaves the
     * countdown stopped until continue is pressed or onStart replays that press.
     */
    private boolean isPaused   = false;
    /**
     * Set by the arrow buttons and the dialog's exit button; unlike a plain pause, it also stops
     * onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, copied from the last tick that ran while not paused; it stays 0 until the
     * first such tick and is the length of the timer continue creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it just once and
     * leaves a deliberate pause alone.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    String
            ejercicioName,
            ejercicio0Name,
            ejercicioGif,
            ejercicioDesc,
            ejercicioVideo;



    /**
     * Builds the whole screen and starts the countdown at once, so the timer is already running
     * when onStart first runs (with resumeOnStart still false).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicio0Name = getResources().getString(R.string.man_m1_5);
        ejercicioName = getResources().getString(R.string.man_m1_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_5);
        ejercicioGif = "man_m1_5.gif";
        ejercicioVideo = "UhgmoSGxTGU";

        TextView MytextView = findViewById(R.id.titulo);
        MytextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;

        // The GIF is read fully into memory from the assets folder before it is handed to the
        // view; on an IOException the view gets no bytes, no animation starts, and setup goes on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }




        ImageView ejercicios = findViewById(R.id.ejer9);
        {
            ejercicios.setImageResource(R.drawable.ic_ejercicios);
            ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        }

        ImageView EjeImagen = findViewById(R.id.image);
        {
            EjeImagen.setImageResource(R.drawable.clases_b_09);

        }

        // Effectively final copies, so the anonymous info listener can capture them and pass them
        // as extras.
        String
                titulo = ejercicioName,
                desc = ejercicioDesc,
                gif = ejercicioGif,
                video = ejercicioVideo;

        LinearLayout myLinearLayout = findViewById(R.id.info);
        myLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;

                // Opening the detail screen pauses the countdown, and returning does not restart
                // it by itself.
                Intent intentAlquiler = new Intent(Pause_9.this, DetailActCls.class);

                intentAlquiler.putExtra("titulo", titulo);
                intentAlquiler.putExtra("desc", desc);
                intentAlquiler.putExtra("gif", gif);
                intentAlquiler.putExtra("video", video);

                startActivity(intentAlquiler);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The three subscription flags are checked separately; any one being true hides the
        // banner, and only when all are false is an ad requested.
        boolean monthlyPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean biyearlyPurchased = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean yearlyPurchased = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        // Any active subscription hides the banner
        if (monthlyPurchased || biyearlyPurchased || yearlyPurchased) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);

        textPausa.setText(R.string.preparate);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The length is parsed from a fixed string: 60 seconds, which the timer needs in
        // milliseconds.
        String duracion = "60";
        duration = Integer.parseInt(duracion);


        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the shrinking progress value empties the bar from the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // One TTSManager serves every spoken line on this screen, so it is set up before any
        // listener or timer callback can queue text.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Transform to milliseconds
        long millisInFuture = duration * 1000;

        // Clase info
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno1 mDialogInfo = new DialogInfoClase9Entreno1(Pause_9.this);

            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause flags are read only here, so a pause takes effect on the next tick, at
                // most about 100 ms later, by cancelling this timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Calculate progress
                    long tick = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(tick));
                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives
                    // 50 and 599 ms gives 0; the bar falls linearly from 100 to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The sound and the spoken exercise name are each gated by their own preference
                // switch before the screen moves on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Reset progress
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity together with the activities below it in
                // the task that share its affinity, so back from MainActivity9 does not return to
                // this rest screen.
                finishAffinity();
            }
        };
        // Start count down timer
        countDownTimer.start();

ImageView buttonClose =  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the countdown is paused
                // behind it, and neither of its dismiss buttons restarts it.
                DialogCerrarRutina mDialog = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share through the system chooser; this pauses the countdown like the
                // other overlays.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i
                        , "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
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

                // Create timer when user press 'continue'
                if (countDownTimer != null) {
                    // Cancelling first means that pressing continue while the timer is already
                    // running leaves just one timer active, restarted from timeRemaining.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the saved
                // remainder: for example, pausing at 42500 ms restarts a 42500 ms countdown, and
                // the bar resumes at 42500 / 600 = 70.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Calculate progress
                            long tick = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(tick));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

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
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });


        ImageView buttongif = findViewById(R.id.pausa);
        buttongif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Pausing only stops the GIF and sets the flag; the timer object is cancelled by
                // its own next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView buttonL = findViewById(R.id.left);
        buttonL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both flags are set before leaving so the timer stops on its next tick, and
                // onStop will not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Left opens MainActivity8 and right opens MainActivity9; both use finish() rather
                // than finishAffinity(), so only this activity is closed.
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonR = findViewById(R.id.right);
        buttonR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });






    }
    /**
     * Runs on every return to the foreground; the stored resume is replayed through the continue
     * button, which also speaks its prompt when "voz" is on.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }            }
    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a countdown that is still running is recorded for resumption, and it is cancelled
        // directly because no more ticks would arrive to cancel it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {

        // Back opens the same exit dialog as the close button instead of leaving the screen.
        DialogCerrarRutina mDialog = new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }
    /**
     * A helper whose constructor builds, wires and shows the exit dialog; the object itself holds
     * no state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Cerrar cuadro de dialogo
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            //Salir de la rutina
            Button salir = dialog.findViewById(R.id.buttonSalir);
            //Seguir con la rutina
            Button seguir = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Marked canceled before finishing so any pending tick stops the timer, then
                    // the routine's start screen Clase9ActivityEntreno1 is opened.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno1.class));
                }
            });

            seguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }

    private AdView mBottomBanner;

    /**
     * Builds an AdRequest that registers DEVICE_ID as a test device and loads it into the banner;
     * the listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        String test_device_id_hexa = (Pause_9.DEVICE_ID).toString();

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(test_device_id_hexa).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {

            }
        });
    }

    public static final String DEVICE_ID =
            "YOUR_TEST_DEVICE_ID";

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is looked up before the subscription check, so resume, pause and destroy
        // reach it even when it is hidden; the null check only covers a layout without that view.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
