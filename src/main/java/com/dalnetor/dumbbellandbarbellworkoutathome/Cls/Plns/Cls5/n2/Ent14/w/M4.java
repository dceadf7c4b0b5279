/*
 * Runs one timed exercise screen in a workout sequence. It loads the exercise GIF from assets,
 * counts down 35 seconds with a reversed progress bar and a seconds label, and speaks cues through
 * TTSManager when the "voz" preference is on. When time runs out, or the right arrow is pressed,
 * it moves on to P5; the left arrow goes back to P4. Every button and lifecycle callback controls
 * the countdown only through the shared isPaused, isCanceled and timeRemaining fields: a running
 * timer checks the flags on each tick and cancels itself, and the continue button builds a fresh
 * timer from timeRemaining. The banner ad is hidden when any of three stored subscription flags is
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the progress divisor, since duration * 10 turns the
     * remaining milliseconds into a value from 100 down to 0.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the exercise; a running timer sees it on its next tick,
     * within about 100 ms, and cancels itself, leaving timeRemaining at the last ticked value.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left, by the arrows or by the exit button in the close
     * dialog, so that onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; the continue button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it through the
     * continue button.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;



    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in their own private preference file (mode 0 is MODE_PRIVATE),
     * separate from the default preferences that hold "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() { return getApplicationContext()
            .getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() { SharedPreferences pref =
            getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, which leaves the banner ad shown.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //ACTIVIDAD
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //INFO
        ImageView fabInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // The click handlers below use ttsManager, progressBar and textView, which are assigned
        // further down in onCreate; this works because clicks are only delivered after onCreate
        // returns.
        fabInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               gifImageView.stopAnimation();
                // Only raises the flag; the countdown stops on its next tick and stays stopped
                // until the continue button is pressed.
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno14(M4.this);
            }
        });
//VARIABLES

         ejercicioName = getResources().getString(R.string.z12);
         ejercicioDesc = getResources().getString(R.string.Desc_z12);
         ejercicioGif = "z12.gif";
         ejercicioVideo = "voRLqCVuFsA";
         ejercicioNext = getResources().getString(R.string.z45);

        //IMAGE

        ImageView CircularImage = (ImageView) findViewById(R.id.image);
        CircularImage.setImageResource(R.drawable.clases_05);

        //TITLE

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //IMAGEN DEL EJERCICIO
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before it is handed to the view.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();


        } catch (IOException ex) {

                    }

        //INFO

    final String titulo = ejercicioName;
    final String desc = ejercicioDesc;
    final String gif = ejercicioGif;
    final String video = ejercicioVideo;

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);



        final LinearLayout mLineLayoutInfo = (LinearLayout) findViewById(R.id.info);
        // Tapping the info area pauses the exercise and opens the detail screen with the
        // exercise's name, description, GIF file and video id as extras.
        mLineLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M4.this, DetailActCls.class);
                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);

            }
        });






        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String myTiempo = "35";
        // 35 seconds, which gives millisInFuture = 35000 below.
        int segundos = Integer.parseInt(myTiempo);

        // Duración en segundos
        duration = segundos;

        // AD BANNER
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // USUARIO SUSCRIPCION
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // If user has purchased this, then set it gone.
            mBottomBanner.setVisibility(View.GONE);
        }else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) // Check for purchased item
            {
                mBottomBanner.setVisibility(View.GONE); // set the banner ads visibility to GONE
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) // Check for new subscribed item
                {
                    mBottomBanner.setVisibility(View.GONE); // set the banner ads visibility to GONE
                }else {

                    // regular ads
                    setUpBottomBanner();
                }
            }
        }


//CONTINUAR
        final ImageView fabContinuar = findViewById(R.id.continuar);
        fabContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Crear un objeto CountDownTimer con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Integer division: with duration 35 the divisor is 350, so 35000 ms gives
                        // 100, 17500 ms gives 50 and 349 ms gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // A missing "voz" key counts as true, so spoken cues are on by default; the same
                // default is used at every check in this class.
                boolean preference = sharedPref.getBoolean("voz", true);
                if (preference) {
                    String mText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mText);
                }




            }
        });

        //PAUSA
        final ImageView fabPausa = findViewById(R.id.pausa);
        fabPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();


                boolean preference = sharedPref.getBoolean("voz", true);
                if (preference) {
                    String mText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText);
                }

                // Set after the cue is queued; the timer is not cancelled here directly but stops
                // on its next tick.
                isPaused = true;

            }
        });

        final ImageView fabLeft = findViewById(R.id.left);
        fabLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so that the running timer stops, and so that onStop, which
                // runs as this screen finishes, does not arm a resume.
                isPaused = true;
                isCanceled = true;

                boolean preference = sharedPref.getBoolean("voz", true);
                if (preference) {String mText = getResources().getString(R.string.pausa);
                String nombreEjercicio = ejercicioName;
                    // The cue is the localized pausa text followed directly by the exercise name,
                    // with no separator added here.
                    ttsManager.initQueue(mText + nombreEjercicio);
                    }

                Intent i = new Intent(M4.this, P4.class);
                startActivity(i);
                // Passing 0, 0 switches screens with no transition animation; finish removes this
                // screen so that back does not return to it.
                overridePendingTransition(0, 0);
                finish();

            }
        });


        final ImageView fabRight = findViewById(R.id.right);
        fabRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                boolean preference = sharedPref.getBoolean("voz", true);
                if (preference) {
                    String mText = getResources().getString(R.string.pausa);
                    String siguienteEjercicio = ejercicioNext;
                    ttsManager.initQueue(mText + siguienteEjercicio);
                }

                Intent i = new Intent(M4.this, P5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });



        //CERRAR RUTINA
        ImageView fabCerrar = (ImageView) findViewById(R.id.buttonClose);
        fabCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the close dialog and pauses the countdown; if the dialog is dismissed, the
                // exercise stays paused until the continue button is pressed.
                new M4.DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        //COMPARTIR
        ImageView fabCompartir = (ImageView) findViewById(R.id.buttonShare);
        fabCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser after pausing the
                // exercise.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });

        //TIMER

        // barra progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so it visibly drains from the opposite side as
        // progress drops from 100 to 0.
        progressBar.setRotation(180);

        // texto del mensaje debajo de barra de progreso
        textView = (TextView) findViewById(R.id.timer);

        // Inicializar el objeto TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Colocar el tiempo en milisegundos
        long millisInFuture = duration * 1000;

        // Crear un objeto CountDownTimer con la duración y el intervalo de actualización
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside onTick means onFinish is not reached, so a paused or
                // cancelled run never advances to the next exercise.
                if(isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }



@Override
protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the exercise itself stays paused.
        gifImageView.startAnimation();

        // Resuming goes through performClick so that it follows the continue button's path: timer
        // rebuilt from timeRemaining, flags cleared and the continue cue spoken.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
}

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resuming; one
        // that was already paused or cancelled stays as it is after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly, not on its next tick, because ticks may go on while
            // the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it shows the same close dialog as the close button and
        // pauses the countdown.
        new M4.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed with back or an outside tap, with the same
            // effect as the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                    // Marks the exercise as cancelled so that onStop does not arm a resume, closes
                    // every activity in this task's affinity, and opens C5N2E14.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E14.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; isPaused stays true, so the countdown does not
                    // resume until the continue button is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();

        }

    }




        /**
         * Reached only when a timer runs out without being paused or cancelled. It zeroes the bar,
         * plays the whistle if "pito" is on (default true), speaks the next exercise's name if
         * "voz" is on, then replaces this screen with P5 as the right arrow does.
         */
        private void onCountdownFinish() {
            progressBar.setProgress(0);

            boolean preferenceval = sharedPref.getBoolean("pito", true);
            if (preferenceval) {
                SoundPool.playWhistle(getApplicationContext());
            }

            boolean preference = sharedPref.getBoolean("voz", true);
            if (preference) {
                String mText = getResources().getString(R.string.pausa);
                String siguienteEjercicio = ejercicioNext;
                ttsManager.initQueue(mText + siguienteEjercicio);
            }

            Intent i = new Intent(M4.this, P5.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();

        }

    // ADD MOB BOTTOM SETUP
    private void setUpBottomBanner() {
        // Anuncio Banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd, and its callbacks take no action.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // The guard covers a banner view that was not found; the same check appears in onPause and
        // onDestroy, which forward the activity lifecycle to the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
