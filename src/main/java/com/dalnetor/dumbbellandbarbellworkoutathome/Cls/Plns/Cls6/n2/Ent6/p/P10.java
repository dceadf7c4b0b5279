/*
 * Runs the tenth exercise of this workout: it shows the exercise's GIF and title and counts down
 * 40 seconds with a text timer and a progress bar, then moves on to M10. The running countdown is
 * shared state between the timer callbacks, the pause, continue, info and close buttons and the
 * onStop/onStart pair. These all set or clear isPaused and isCanceled, and timeRemaining lets the
 * continue button rebuild the timer from where it stopped. Whistle and spoken cues follow the
 * "pito" and "voz" settings. Subscription flags kept in a private preference file decide whether
 * the bottom banner is loaded and whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.Clase6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.DialogInfoClases6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {
    /* Subs. */
    private AdView mBottomBanner;
    /**
     * Loaded once in onCreate and loaded again each time it is closed, so a later show() on exit
     * normally finds an ad ready.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device in both the interstitial request and the banner request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preference file that holds the subscription flags; the "pito" and "voz" settings
     * live in the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /* Declaramos las variables GIF. */
    private GifImageView gifImageView;

    /* Temporizador. */
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it sets the starting milliseconds and is also the divisor in the
     * progress calculation, so changing it rescales both.
     */
    private int duration;
    /* TTS. */
    private TTSManager ttsManager = null;

    /* Valores del dialogo_cerrar_rutina cuadro. */
    private boolean isPaused = false;
    /**
     * isPaused is set by every button that interrupts the exercise, while isCanceled is set only
     * when the screen is being left; either one makes the next timer tick cancel the timer.
     */
    private boolean isCanceled = false;

    /* Variable para guardar el tiempo restante del temporizador. */
    private long timeRemaining = 0;
    /**
     * Holds whichever timer is currently running, replaced by each press of continue; onStop uses
     * it to stop the countdown.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart resumes the timer
     * automatically only if the user had not paused it.
     */
    private boolean resumeOnStart = false;

    /* Variables para definir los datos en el cuadro de info. */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    /* Creamos un nuevo objeto SharedPreferences.*/
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    /* Creamos un objeto de tipo Editor. */
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /* Buscamos valor almacenado en la preferencia. */
    public boolean getSubscribeItemValueFromPref(String key){
        // A flag that was never saved reads as false, so a fresh install counts as not subscribed
        // and gets ads.
        return getPreferenceObject().getBoolean(key,false);
    }

    /* Guardamos el valor en la preferencia. */
    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit() writes synchronously on the calling thread, and its success result is ignored
        // here.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Deshabilita las rotaciones de la pantalla. */
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        /* Conecta con el layout. */
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the exercise list stops the GIF and pauses the timer; the user must press
        // continue afterwards to resume, because closing the dialog does not do it.
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno6(P10.this);
            }
        });

        /* Crea las variables de cada uno de los ejercicios. */
        ejercicio0Name = getResources().getString(R.string.z01);
        // ejercicioName is the current exercise and is spoken both on finishing and on skipping
        // forward, while ejercicio0Name is spoken when going back to M9.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        // This video id is passed unchanged to DetailActCls under the "video" key.
        ejercicioVideo = "8XToAM3I8YE";

        /* Carga el Titulo del ejercicio. */
        TextView ejercicioTitulo = findViewById(R.id.titulo);
        ejercicioTitulo.setText(ejercicioName);


        /* Carga el gif. */
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the screen shows
        // no animation, while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        /* El icono del ejercicio. */
        ImageView detalle = findViewById(R.id.ejer10);
        detalle.setImageResource(R.drawable.ic_ejercicios);
        detalle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        /* La imagen del cuadro de instrucciones. */
        ImageView imageInfo = findViewById(R.id.image);
        imageInfo.setImageResource(R.drawable.clases_06);

        /* Detalles del ejercicio. */
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout description = findViewById(R.id.info);
        // Tapping the instructions pauses the countdown and opens DetailActCls with the title,
        // description, GIF name and video id under the four keys below.
        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this,DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

                /* Muestra el banner si no se subscribe por ningun plan. */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides what happens: if it is false the banner is loaded, and if
        // it is true the banner is hidden whatever the biyearly and yearly flags hold.
        if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        /* Carga el titulo. */
        TextView textTitulo = findViewById(R.id.textPausa);
        textTitulo.setText(R.string.preparate);

        /* Inicializa el temporizador. */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the fixed text "40", giving 40 seconds, which matches the value shown for every
        // row of the exercise list dialog.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // The 180 degree turn flips the bar, so it shrinks from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        /* Inicializa el TTS. */
        ttsManager = new TTSManager();
        // The TTS manager is set up before the timer starts and before the buttons that queue
        // speech are wired.
        ttsManager.init(this);

        /* Inicia el temporizador. */
        long timeMillis = duration*1000;
        countDownTimer = new CountDownTimer(timeMillis,100){
            @Override
            public void onTick(long l) {
                // When paused or cancelled, the first tick after that cancels the timer, so a
                // pause takes effect within about 100 ms and timeRemaining keeps the value from
                // the last running tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l/1000));
                    /* Establece el progreso de la barra y el tiempo restante. */
                    int progress = (int) (l / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                /* Pito final. */
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                /* Texto a voz. */
                if (sharedPref.getBoolean("voz",true)) {
                    final String title = ejercicioName;
                    ttsManager.initQueue(title);
                }
                /* Detiene la barra. */
                progressBar.setProgress(0);
                /* Salta al siguiente ejercicio. */
                Intent intent = new Intent(P10.this,M10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // On natural completion finishAffinity also finishes the activities below this one
                // in the task, whereas the skip buttons below call only finish().
                finishAffinity();
            }
        }.start();


        /* Accionamos el ImageView que cierra la actividad. */
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon behaves like the back key: it shows the exit confirmation and
                // pauses both the timer and the GIF.
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /* Compartir la app. */
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the exercise first, because the chooser covers this screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });



        /* Accionamos el ImageView que continua el ejercicio si se ha parado o ha salido del descanso. */
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Texto a voz. */
                if (sharedPref.getBoolean("voz",true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from timeRemaining, the last value saved by a running tick;
                // for example, pausing at 23400 ms resumes with 23 shown and the bar at 58.
                long timeMillis = timeRemaining;
                // This cancels any timer still running, so pressing continue while the countdown
                // is active does not leave two timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first one's tick and finish logic, so a change to either
                // one has to be made in both places.
                countDownTimer = new CountDownTimer(timeMillis,100){
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l/1000));
                            /* Establece el progreso de la barra y el tiempo restante. */
                            int progress = (int) (l / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        /* Texto a voz. */
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true)) {
                            final String title = ejercicioName;
                            ttsManager.initQueue(title);
                        }
                        /* Detiene la barra. */
                        progressBar.setProgress(0);
                        /* Salta al siguiente ejercicio. */
                        Intent intent = new Intent(P10.this,M10.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /* Accionamos el ImageView que para el ejercicio. */
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing does not cancel the timer here; the timer cancels itself at its next
                // tick once it sees isPaused.
                isPaused = true;
                /* Texto a voz. */
                if (sharedPref.getBoolean("voz",true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        /* Accionamos el ImageView que salta al siguiente ejercicio. */
        ImageView imageViewSig = findViewById(R.id.right);
        imageViewSig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops the current timer at its next tick even after this activity has
                // started finishing.
                isCanceled = true;
                /* Texto a voz. */
                if (sharedPref.getBoolean("voz",true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P10.this,M10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        /* Accionamos el ImageView que salta al anterior ejercicio. */
        ImageView imageViewAnt = findViewById(R.id.left);
        imageViewAnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                /* Texto a voz. */
                if (sharedPref.getBoolean("voz",true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // The previous exercise is M9, and its name was loaded into ejercicio0Name from
                // the z01 string.
                Intent intent = new Intent(P10.this,M9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Prepare an Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Set the adUnitId (defined in values/strings.xml)
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Set an AdListener.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Loading a fresh ad when one is closed keeps an interstitial ready for the next
                // exit.
                requestNewInterstitial();
            }
        });


        // Load ad container with an ad
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, even when the timer stays paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's click handler, so it rebuilds the timer
            // from timeRemaining and, when voice is on, speaks the continue message.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resuming; if the user had
        // paused or left, it stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // super is not called, so the back key never leaves directly; the user has to confirm in
        // the exit dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /* Cuadro dialogo cerrar rutina. */
    private class DialogCerrarRutina {
        /**
         * The class is non-static, so its listeners can call the activity's finishAffinity,
         * startActivity, preferences and interstitial directly.
         */
        private DialogCerrarRutina(Context context) {
            /* Activa el cuadro de dialogo. */
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);//cancel dialog when touch outside
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//hide white background corner
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView close = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing, here and with the continue button, leaves the countdown paused;
                    // the on-screen continue button is what resumes it.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /* Cierra las actividades y ejecuta la actividad de las rutinas. */
                    finishAffinity();
                    // This activity and its task are finished and the workout's routine screen is
                    // opened in their place.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class);
                    startActivity(intent);

                    /* Mostrar Interstitial Ad mientras se cierra la actividad. */
                    if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }

                    // This makes any timer still alive cancel itself on its next tick.
                    isCanceled = true;

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //show dialog
            dialog.show();
        }
    }

    /* Solicita un nuevo Interstitial Ad. */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Each call starts a new load on the same InterstitialAd instance, replacing any ad
        // already loaded.
        mInterstitialAd.loadAd(adRequest);
    }

    /* Creates a banner ad to be displayed at the bottom of the screen. */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner only loads when setUpBottomBanner is called, which onCreate does only when
        // the monthly flag is false.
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
        // The banner's lifecycle follows the activity's; the null checks keep these callbacks from
        // failing when the banner has not been found.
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
