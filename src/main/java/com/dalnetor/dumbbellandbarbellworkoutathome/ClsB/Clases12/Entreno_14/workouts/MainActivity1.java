package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.Clase12ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    // Método para obtener el objeto SharedPreferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Método para obtener el editor de SharedPreferences
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Método para verificar el estado de suscripción desde las preferencias
    public boolean getSubscribeItemValueFromPref(String ItemPrefKey) {
        // Returns false when the key has never been saved, which counts as not subscribed.
        return getPreferenceObject().getBoolean(ItemPrefKey, false);
    }

    // Método para guardar el estado de suscripción en las preferencias
    public void saveSubscribeItemValueToPref(String ItemPrefKey, boolean value) {
        // commit writes synchronously and its success result is ignored.
        getPreferenceEditObject().putBoolean(ItemPrefKey, value).commit();
    }

    // Variable estática que almacena el nombre del archivo de preferencias compartidas
    public static final String PREF_FILE = "MyPrfDB";

    //Publicidad
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //Publicidad
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    //**Declaracion de variables SharePreferences
    private SharedPreferences sharedPref;
    //Progress Bar
    private ProgressBar progressBar;

    //Contador
    private TextView textView;

    //Voz
    private TTSManager ttsManager = null;

    //Declaracion de variables Contador
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so rotation never recreates the activity and restarts the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        ejercicioNext = getResources().getString(R.string.man_m2_1);

        ImageView HeadIMG = findViewById(R.id.image);
        //Cargar la Imagen de fondo de los ejercicio por separados
        HeadIMG.setImageResource(R.drawable.clases_b_09);


        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // Obtén una referencia a las vistas correspondientes en tu layout
        gifImageView = findViewById(R.id.gifImageView);

        // Cargar el archivo GIF desde assets
        try {
            // If the asset cannot be opened, the GIF view stays empty and the rest of the screen
            // still loads.
            InputStream inputStream = getAssets().open(ejercicioGif);

            // Convertir el InputStream en un array de bytes
            byte[] gifBytes = IOUtils.toByteArray(inputStream);

            // Configurar el archivo GIF en el GifImageView
            gifImageView.setBytes(gifBytes);

            // Iniciar la animación
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Local copies are used so the anonymous click listener below can capture them.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);


        LinearLayout TabInfo = findViewById(R.id.info);

        TabInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is paused while the detail screen is open. It resumes only through the
                // resume button, not on return.
                isPaused = true;

                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //**SharePreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duracionNum = "35";


        //**Contador duracion por rondas
        duration = Integer.parseInt(duracionNum);


        //Dialog show dialog_info_clases
        ImageView btnInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno6 cdd = new DialogInfoClase9Entreno6(MainActivity1.this);
            }
        });

        //Llamamos a la Id del banner generada en AdMobs
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        boolean isMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        // Only the monthly flag decides whether the banner is loaded. When it is true, the banner
        // is hidden and never requested.
        if (isMonthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);

            if (isBiyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                if (isYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Call the method to setup the banner ad
            setUpBottomBanner();
        }

        //Pause
        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the old timer and starts a new one from the last saved remaining
                // time.
                long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing works through these flags. The timer stops itself on its next
                        // tick, at most 100 ms after the flag is set.
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // Convert to seconds
                            // Progress is the remaining time as a percentage of the full duration.
                            // With duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Remaining time in percent
                            progressBar.setProgress(progress);
                            // This is only updated while running, so after a pause it holds the
                            // last value shown. It starts at 0 until the first timer has ticked.
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        // Perform actions on finish
                        onCountdownFinish();
                    }

                }.start();
                // Voice prompts default to enabled when the "voz" setting has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    // Voice is enabled
                    String continDesc = getResources().getString(R.string.sn_weiter);
                    // Initializing the queue
                    ttsManager.initQueue(continDesc);
                }
            }
        });

        ImageView PausaStop = findViewById(R.id.pausa);

        PausaStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    // Voice is enabled
                    String idPause = getResources().getString(R.string.sn_pause);
                    // Initializing the queue
                    ttsManager.initQueue(idPause);
                }
                isPaused = true; // Timer is paused
            }
        });

        ImageView ButtonLeft = findViewById(R.id.left);

        ButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle left button click

                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true; // Timer is paused
                // The timer stays stopped even if the dialog is dismissed with Continue. Only the
                // resume button clears isCanceled.
                isCanceled = true;
            }
        });

        ImageView ButtonRight = findViewById(R.id.right);

        ButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle right button click
                isPaused = true; // Timer is paused
                // Both flags are set so the running timer stops on its next tick and
                // onCountdownFinish is not reached from this activity.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Voice is enabled
                    String idPause = getResources().getString(R.string.pausa);
                    String idNext = ejercicioNext;
                    // The two strings are joined with no separator, so the spoken text is the
                    // pause phrase followed directly by the next exercise name.
                    String idPauseNext = idPause + idNext;
                    // Initializing the queue
                    ttsManager.initQueue(idPauseNext);
                }
                // Skipping also opens the pause screen, but unlike the finish path this activity
                // stays on the back stack. The timer stays stopped because isCanceled is set.
                Intent btnPausa = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(btnPausa);
                overridePendingTransition(0, 0); //0 para ninguna animacion
            }
        });

//Dialog Custom**********************************************************************************
        // Customize close button behavior
        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Handle close button click
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true; // Timer is paused
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Timer is paused

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                String linkToShare = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                intent.putExtra(Intent.EXTRA_TEXT, linkToShare);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
//Dialog Custom**********************************************************************************
        // Initialize the progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar empties in the opposite direction as the time runs
        // down.
        progressBar.setRotation(180);

        // Initialize the timer text view
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //calculo de la duracion por rondas
        long millisInFuture = duration * 1000;

        //Contador Regresivo
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 34999 ms is shown as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // Convert to seconds
                    // The same percent formula as the resume timer. With duration 35, 10500 ms
                    // left gives 10500 / 350 = 30.
                    int progress = (int) (millisUntilFinished / (duration* 10)); // Remaining time in percent
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                // Perform actions on finish
                onCountdownFinish();
            }

        }.start();

//Publicidad

        //Publicidad*****FullScreenAd*************
        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Set the AdListener so that we can act upon ad events.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Request a new interstitial ad
                requestNewInterstitial();
            }
        });

        // Request the first interstitial ad
        requestNewInterstitial();
//Publicidad
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts when the screen becomes visible again, for example after the detail
        // screen. isPaused stays true, so the countdown remains stopped.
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
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is replaced. The routine is left only through the dialog's
        // exit button.
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true; // Timer is paused
    }

    private void onCountdownFinish() {
        // Handle the actions to be performed when countdown finishes
        progressBar.setProgress(0);

        //Llamado a la class SoundPool
        if (sharedPref.getBoolean("pito", true)) {
            // Sound is enabled
            SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {
            // Voice is enabled
            String idPause = getResources().getString(R.string.pausa);
            String idNext = ejercicioNext;
            String idPauseNext = idPause + idNext;
            // Initializing the queue
            ttsManager.initQueue(idPauseNext);
        }

        Intent btnPausa = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(btnPausa);
        overridePendingTransition(0, 0); //0 para ninguna animacion

        // This activity is finished so that going back from the pause screen does not return to a
        // completed exercise.
        finish();
    }

    /**
     * The constructor builds, wires and shows the close-routine dialog in one step. It can be
     * dismissed by tapping outside, by the close icon or by Continue.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView imageClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonCerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =(Button) dialog.findViewById(R.id.buttonContinuar);
            // if button is clicked, close the custom dialog
            imageClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Leaves the routine
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Codigos para cerrar actividad
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno14.class);
                    startActivity(intent);

                    // Publicidad de Google
                    boolean isMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

                    // The interstitial is shown only when the monthly flag is false. The other
                    // subscription lookups do not affect whether it appears.
                    if (isMonthly) {
                        // Si la suscripción es mensual, no se mostrará el anuncio.
                        boolean isBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);

                        if (isBiyearly) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Mostrar el InterstitialAd si el usuario no tiene suscripción mensual
                        mInterstitialAd.show();
                    }
                    // Leaving stops this activity's timer on its next tick, so it cannot reach
                    // onCountdownFinish in the background.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // if button is clicked, close the custom dialog
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


//Publicidad

    // Requests a new interstitial ad.
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Builds the ad request, loads the banner and sets its listener.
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
        // The banner is paused, resumed and destroyed together with the activity, even when it was
        // hidden and never loaded.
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


//Publicidad
}
