package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.Clase9ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise in MainActivity21. It counts down duration seconds and
 * then opens MainActivity21 by itself. The isPaused and isCanceled flags let any button stop
 * whichever timer is running.
 */
public class Pause_21 extends AppCompatActivity {
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    // Test device ID for adMob banner ads.
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    // AdView object to load adMob banner ads.
    private AdView mBottomBanner;
    // PREF_FILE is use for mapping SharedPreferences
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);// 0 - for private mode
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);// 0 - for private mode
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     *
     * @param key - SharedPreferences key
     * @param value - boolean value to be save in preference
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously and returns whether the write succeeded.
        editor.putBoolean(key, value).commit();
    }

    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Inflate the Layout XML file to be associated with Activity class.
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.barra_m9_1);
        // ejercicio actual
        ejercicioName = getResources().getString(R.string.barra_m9_1);// ejercicio actual
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        ejercicioGif = "barra_m9_1.gif";
        // Passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = "BcYNMC6P5To";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset is missing, the IOException is swallowed and the screen works without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer21);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clase = (ImageView) findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_b_09);

        final String titleText = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. Coming back does not resume it;
                // continuar does.
                isPaused = true;
                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // adMob banner ad for bottom
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides whether the banner is shown. The nested biyearly and
        // yearly checks set the same GONE state again.
        boolean isPremium = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        // Ads Rate
        if (isPremium) {

            // hide bottom
            mBottomBanner.setVisibility(View.GONE);

            boolean isPremium2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);

            if (isPremium2) {

                // hide bottom
                mBottomBanner.setVisibility(View.GONE);

                boolean isPremium3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                if (isPremium3) {

                    // hide bottom
                    mBottomBanner.setVisibility(View.GONE);

                }
            }

        } else {
            // set up bottom banner
            setUpBottomBanner();
        }



        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Sound and voice settings come from the default preferences, not PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length in seconds. It must parse as an int and be above 0, because the tick
        // divides by duration * 10.
        final String idEjercicio = "60";
        int id = Integer.parseInt(idEjercicio);
        // The tick computation reads duration, so it must be set before the timer starts.
        duration = id;

        // Find the ProgressBar view by its id
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Set the rotation of the ProgressBar to 180 degrees
        progressBar.setRotation(180);

        // Find the TextView view by its id
        textView = (TextView) findViewById(R.id.timer);


        // text to speech manager init
        ttsManager = new TTSManager();
        ttsManager.init(Pause_21.this);

        //time in millisecond
        long timeInMillis = id * 1000;
        //countdown timer, update time in every 100ms (for progress bar)
        // and total time - [in milli sec]

        // info clases
        ImageView informacion = (ImageView) findViewById(R.id.buttonInfoClases);
        informacion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // The info dialog pauses the countdown in the same way as the other buttons.
                isPaused = true;

                // instancia de la clase DialogInfo
                new DialogInfoClase9Entreno6(Pause_21.this);

            }
        });


        // A 100 ms interval refreshes the progress bar ten times per second, while the seconds
        // text changes once per second.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {// with 100 millisecond (arc) progress
            public void onTick(long millisUntilFinished) {

                // A pause takes effect at the next tick, at most 100 ms later. The timer stops
                // itself from inside onTick. Resuming builds a new timer from timeRemaining.
                if (!isPaused && !isCanceled) {
                    // set the current time in the TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // calculate the progress percentage
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // timeRemaining is saved only on running ticks. A resume therefore restarts
                    // from the last tick and can repeat up to one 100 ms interval.
                    timeRemaining = millisUntilFinished;
                } else {
                    // pause the timer
                    cancel();
                }

            }


            public void onFinish() {


                // The "pito" and "voz" settings default to true when they have never been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // voz
                if (sharedPref.getBoolean("voz", true)) {// nombre de ejercicio
                    String text = ejercicioName;
                    // The ttsManager created in onCreate must exist before any timer or button
                    // queues speech.
                    ttsManager.initQueue(text);
                }

                // Update the progress bar
                progressBar.setProgress(0);

                // ubica la actividad
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                // Zero animations make the switch to the next screen look seamless.
                overridePendingTransition(0, 0);
                // finishAffinity clears this screen and the activities below it in the task.
                // MainActivity21 is then left as the base, unlike the prev/next buttons, which
                // only call finish().
                finishAffinity();

            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Constructing the dialog shows it. The countdown stays paused even if the dialog
                // is dismissed, and only continuar restarts it.
                final Pause_21.DialogCerrarRutina dialog = new Pause_21.DialogCerrarRutina(Pause_21.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });


        // ButtonShare Click for sharing app
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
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

                // voz
                if (sharedPref.getBoolean("voz", true)) {// siguiente ejercicio
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                // Both flags are cleared so that the new timer's ticks run. An earlier timer that
                // was already stopped does not restart.
                isPaused = false;
                isCanceled = false;

                // This timer repeats the first timer's tick and finish logic. Change both together
                // when the progress formula or the next screen changes.
                long timeInMillis = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMillis, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            // set the current time in the TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // calculate the progress percentage
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // pause the timer
                            cancel();
                        }
                    }

                    public void onFinish() {

                        // voz
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // Update the progress bar
                        progressBar.setProgress(0);

                        // ubica la actividad
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });


        ImageView pausa1 = (ImageView) findViewById(R.id.pausa);
        pausa1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });


        ImageView prev = (ImageView) findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that any running timer stops on its next tick instead of
                // finishing later and opening MainActivity21 a second time.
                isPaused = true;
                isCanceled = true;

                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // ubica la actividad
                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as prev: stop the timer first, otherwise its onFinish would start
                // MainActivity21 again after this one.
                isPaused = true;
                isCanceled = true;

                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // next exercise
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif follows visibility. It restarts on every onStart, even while the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stopping here keeps the animation from running while the screen is hidden.
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back never leaves the screen directly. The dialog offers exit or
     * dismiss, and the countdown stays paused.
     */
    public void onBackPressed() {
        final Pause_21.DialogCerrarRutina dialog = new Pause_21.DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;
    }


    /**
     * <h1>setUpBottomBanner</h1>
     * Method to set up the **BOTTOM-BANNER** adMob ad
     */
    private void setUpBottomBanner() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()

                // Add a test device to show Test Ads
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);


        // Set an AdListener for the AdView, so the Activity
        // can take action when an ad has finished loading.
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
        // Resume adView
        if (mBottomBanner != null) {
            // The AdView lifecycle mirrors the activity. The null check covers a layout without
            // av_bottom_banner.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause adView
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

    /**
     * <h1>DialogCerrarRutina</h1>
     * Class to create DialogBox for closing the routine.
     */
    private class DialogCerrarRutina {

        /**
         * <h1>DialogCerrarRutina</h1>
         * Constructor of DialogCerrarRutina.
         *
         * @param con Context of activity from which this class is called.
         */
        private DialogCerrarRutina(final Context con) {

            // Create Dialog object
            final Dialog dialog = new Dialog(con);
            //Requesting for no title
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //The dialog can be dismissed with the back button or by touching outside
            dialog.setCancelable(true);
            //As it makes Window's Background Transparent, So that Rounded Corner can be seen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //Inflate the main DialogBox Layout.
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            // ButtonCerrar for closing dialog
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // ButtonSalir for salir
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            // ButtonContinuar for continuar
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // ButtonCerrar Click for closing dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Dismiss alert dialog
                    dialog.dismiss();
                }
            });

            // ButtonSalir Click for salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The timer is cancelled before leaving, so it cannot fire onFinish and open
                    // the next exercise over Clase9ActivityEntreno6.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno6.class));

                }
            });

            // ButtonContinuar Click for Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismiss alert dialog
                    dialog.dismiss();
                }
            });


            //Show the dialog
            dialog.show();

        }
    }

}
