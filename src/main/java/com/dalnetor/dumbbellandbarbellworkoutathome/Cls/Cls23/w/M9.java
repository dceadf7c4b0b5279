package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.Cl23Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.DialogInfoClases23NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false; // Flag to indicate if the timer has been canceled

    private long timeRemaining = 0; //variable to store remaining time
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private to the app; subscription flags live in this named file, apart from the
        // default preferences used for voice and whistle.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // Check item subscribed or not
    public boolean getSubscribeItemValueFromPref(String subcribeItemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subcribeItemName, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously, so the flag is on disk before this method returns.
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        ejercicioGif = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";
        ejercicioNext = getResources().getString(R.string.z64);

        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_23);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //Asignación del Gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole gif asset is read into memory because the view takes the image as a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){
        }

        // Final copies so the click listener below can read them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicio9 = findViewById(R.id.ejer9);
        ejercicio9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation(); //oculta el gif mientras salimos de la opción info
                // Opening the detail screen pauses the countdown; coming back does not restart it
                // on its own.
                isPaused = true;

                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // ************************************
        //Obtenemos la preferencia desde el fichero XML
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Obtenemos el tiempo en segundos
        duration = Integer.parseInt("50");

        //Recurso para el botón de ayuda de los diferentes ejercicios
        ImageView information = (ImageView) findViewById(R.id.buttonInfoClases);
        information.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            gifImageView.stopAnimation(); //oculta el gif mientras salimos de la opción info
            isPaused = true;
            new DialogInfoClases23NoEquip(M9.this);
        }
        });
        // ******************* BANNER INFERIOR *********************************
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; keys never saved read as
        // false, so ads show by default.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        // ******************* BANNER INFERIOR *********************************

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation(); //Muestra el gif cuando se reanuda el ejercicio)
                // Both flags must be cleared before the new timer's first tick, or it would cancel
                // itself at once.
                isPaused = false; // Set the isPaused flag to false to continue the timer
                isCanceled = false; // Reset the isCanceled flag

                // Obtén el tiempo restante almacenado antes del pause
                long remainingTime = timeRemaining;

                //Timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    // This will be called every 100 milliseconds
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops this timer directly; the flags are read here, so the
                        // timer cancels itself on the next tick after a flag is set.
                        if (isPaused || isCanceled) { // If the isPaused or isCanceled flag is true, cancel the timer.
                            cancel();
                        } else {
                            // Code to be executed on every tick
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining share of the duration on a 0–100 scale,
                            // since duration is in seconds and duration * 10 is one percent of it
                            // in ms; with duration 50 and 25000 ms left, 25000 / 500 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            //Actializa el tiempo
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // This will be called when the countdown finishes
                    public void onFinish() {
                        // ********* Opción para continuar con el siguiente paso en caso de terminar el tiempo asignado
                        onCountdownFinish(); // Call the onCountdownFinish() method when the timer finishes
                        // *********
                    }
                };
                countDownTimer.start();

                // ********** Opción de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            } });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation(); //oculta el gif mientras está en pausa

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true; // Set the flag to true to pause the timer
            } });

        // *********************************
        //Botones de siguiente o vuelta al listado de los entrenamientos
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true; // Set the flag to true to pause the timer
                // isCanceled is set as well as isPaused so the old timer cancels itself rather
                // than reaching onCountdownFinish and opening the next screen again.
                isCanceled = true; // Set the flag to true to cancel the timer

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(textToSpeak + nombre);
                }
                Intent left = new Intent(M9.this, P9.class);
                startActivity(left);
                overridePendingTransition(0, 0);
                finish();
            } });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true; // Set the flag to true to pause the timer
                // As for the left button, both flags stop the old timer before this activity is
                // finished.
                isCanceled = true; // Set the flag to true to cancel the timer

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(textToSpeak + nombre);
                }
                Intent right = new Intent(M9.this, P10.class);
                startActivity(right);
                overridePendingTransition(0, 0);
                finish();
            } });

        //Cierre del Activity
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            new DialogCerrarRutina(M9.this);

            gifImageView.stopAnimation(); //oculta el gif mientras salimos del activity
            // Only the pause flag is set, so if the dialog is dismissed the countdown stays
            // stopped until the continue button is pressed.
            isPaused = true; // Set the isPaused flag to true to cancel the timer.
        }
        });

        //Botón Share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            gifImageView.stopAnimation(); //oculta el gif mientras se comparte
            isPaused = true; // Set the flag to true to pause the timer

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(intent, "Share with"));
        }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is turned half a turn, so a falling progress value drains from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Pronunciación de los números
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            // This will be called every 100 milliseconds
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) { // If the isPaused or isCanceled flag is true, cancel the timer.
                    cancel();
                } else {
                    // Code to be executed on every tick
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same scale as the resumed timer: 50 s gives a divisor of 500, so 50000 ms
                    // maps to 100 and the bar empties towards 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    //Actializa el tiempo
                    timeRemaining = millisUntilFinished;
                }
            }

            // This will be called when the countdown finishes
            public void onFinish() {
                // ********* Opción para continuar con el siguiente paso en caso de terminar el tiempo asignado
                onCountdownFinish(); // Call the onCountdownFinish() method when the timer finishes
                // *********
            }
        };
        countDownTimer.start();

        //Anuncio de tipo interstitial de AdMob
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String interstitialAd = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(interstitialAd);
        if (!mInterstitialAd.isLoaded()) ;

        //Asignamos el listener y establecemos una petición común para que se abra el anuncio
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // First load is requested here, on entry, well before the exit dialog can call show().
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The gif restarts here and a timer paused by onStop resumes; after info, share or the
        // dialog the timer stays stopped and the user has to press continue.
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
        //Muestra el dialog de salida del ejercicio
        new DialogCerrarRutina(M9.this);

        gifImageView.stopAnimation(); //oculta el gif mientras salimos del activity
        isPaused = true; // Set the isPaused flag to true to cancel the timer.
    }

    // ******* Opción para continuar con el siguiente paso en caso de terminar el tiempo asignado
    private void onCountdownFinish() {
        //Reset progressBar
        progressBar.setProgress(0);

        //Habilita o no que pueda sonar el pito de fin de descanso
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        // ********** Opción de voz
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(textToSpeak + nombre);
        }
        Intent right = new Intent(M9.this, P10.class);
        startActivity(right);
        overridePendingTransition(0, 0);
        finish();
    }
    // ******* Opción para continuar con el siguiente paso en caso de terminar el tiempo asignado

    // *********** Dialogo-Alert de cierrre del entrenamiento en curso
    private class DialogCerrarRutina {
        //Constructor del popup
        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new android.app.Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog like the close and continue buttons,
            // leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView closeDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Asignamos listener a los botónes
            closeDialog.setOnClickListener(new View.OnClickListener() { public void onClick(View consent) {
                dialog.dismiss();
            }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() { public void onClick(View consent) {
                startActivity(new Intent(getApplicationContext(), Cl23Act.class));

                //****** Para comprobar si el usuario tiene comprado algún plan de subscripción
                if (!(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                        || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                        || getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {

                    mInterstitialAd.show();
                }
                // Stops the running countdown on its next tick so it cannot open P10 after the
                // routine list has been opened.
                isCanceled = true;
                dialog.dismiss();
                finish();
            }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() { public void onClick(View consent) {
                dialog.dismiss();
            }
            });
            dialog.show();
        }

    }
    // *********** Banner banner
    private void setUpBottomBanner() {
        //Cargamos los anuncios banner
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBanner);
        // AdView Bottom Banner  Listener
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is kept in step with the activity lifecycle: pause and resume here, destroy
        // at the end.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Interstitial ads
    private void requestNewInterstitial() {
        AdRequest adRequestInterstitial = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }

}
