/*
 * Runs one timed exercise step of a workout. It shows a title, an animated GIF read from assets
 * and a 35-second countdown with a progress bar, with optional spoken cues. Each countdown timer
 * reads the shared isPaused and isCanceled flags and writes timeRemaining, and any tick that sees
 * either flag set cancels its own timer. The continue button builds a fresh timer from the last
 * saved remaining time. When the countdown ends or the forward arrow is pressed, the screen opens
 * Pause_12 and finishes; the back arrow opens Pause_11 instead. Subscription flags in a private
 * preferences file decide whether the bottom banner and the exit interstitial ad appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    /**
     * Name of the preferences file holding the subscription booleans, keyed by item id; both
     * preference helpers below open it.
     */
    public static final String PREF_FILE= "MyPrfDB" ;

    private SharedPreferences getPreferenceObject() {

        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    /**
     * Assigned near the end of onCreate, after the listeners that call initQueue on it are
     * registered; clicks can only arrive after onCreate returns, so those listeners see a non-null
     * manager.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; the tick code also divides by it to scale the progress bar.
     */
    private int duration;
    /**
     * Set by pause, info, share, the close dialog and the back key; every tick checks it and
     * cancels its timer when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the routine is left; it stops ticks like isPaused, and it also keeps onStop from
     * arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last uncancelled tick; the continue button restarts from this
     * value, and it stays 0 until a tick records one.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and consumed by onStart to resume the
     * countdown once.
     */
    private boolean resumeOnStart = false;


    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * An item id that was never saved reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId,
                                             boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    // VARIABLES DE LOS ENLACES

    String  ejercicioName;
    /**
     * Name, description, GIF asset file and video string are also passed on to the detail screen;
     * ejercicioNext is what is announced before moving to Pause_12.
     */
    String  ejercicioDesc;
    String  ejercicioGif;
    String  ejercicioVideo;
    String  ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps a rotation from recreating the activity and starting the
        // countdown again from 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Establecer el layout XML
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.barra_m6_3);
        String ejercicioNameElegido = ejercicioName;
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_3);
        String ejercicioDescElegida = ejercicioDesc;
        ejercicioGif = "barra_m6_3.gif";
        String ejerciciogifelegido = ejercicioGif;
        ejercicioVideo = "oqsJHWUQLtI";
        String ejercicioVideoElegido = ejercicioVideo;
        ejercicioNext = getResources().getString(R.string.barra_m6_3);

        // Obtenemos la referencia al ImageView

        ImageView imageView = (ImageView) findViewById(R.id.image);

        imageView.setImageResource(R.drawable.clases_b_07);

        // Obtenemos la referencia al TextView
        TextView title = (TextView) findViewById(R.id.titulo);

        title.setText(ejercicioNameElegido);

        // Obtenemos la referencia al GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //PARA PONER LA GIF

        // Creamos un byte[] que es almacenado como gifImageView que es el
        // resultado de buscar el gif.gif
        // hecho a travez del IOUtils.toByteArray(.....)
        try {

             // Reads the whole asset into memory by file name; if the asset is missing, the
             // IOException is swallowed and the GIF view stays empty while the rest of the screen
             // still works.
             byte[] gif = IOUtils.toByteArray(getAssets().open(ejerciciogifelegido));
            // Le asignamos el gif al gifImageView para que se vea en la pantalla.
            gifImageView.setBytes(gif);
            gifImageView.startAnimation();
            // Si no hay gif salta este error y no carga el gif
        } catch (IOException ignored) {
        }


        // Enlace con la otra pantalla
        // Creamos variables final ya que iran hacia otra activity

        final String title2 = ejercicioNameElegido;
        // Copied into final locals so the anonymous click listener below can capture them.
        final String info = ejercicioDescElegida;
        final String gif = ejerciciogifelegido;
        final String vid = ejercicioVideoElegido;

        ImageView weider = (ImageView) findViewById(R.id.ejer11);
        weider.setImageResource(R.drawable.ic_tool_8);

        LinearLayout PTel = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the running timer cancels on its next tick;
        // returning does not restart it, because onStop saw isPaused set and did not arm
        // resumeOnStart.
        PTel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                //cuando lleves a la descripcion se para el gif
                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent (MainActivity11.this, DetailActCls.class);
                myIntent.putExtra("titulo", title2); //Optional parameters
                myIntent.putExtra("desc", info); //Optional parameters
                myIntent.putExtra("gif", gif); //Optional parameters
                myIntent.putExtra("video", vid); //Optional parameters
                MainActivity11.this.startActivity(myIntent);
            }
        });

        // Preferencias de sonido (pito y voz)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds gives a total of 35000 ms and a progress divisor of 350.
        duration = Integer.parseInt("35");

        ImageView infoEjer = (ImageView) findViewById(R.id.buttonInfoClases);

        infoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // cuando muestras la ayuda de la rutina se para el gif
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoWeider InfoDialog = new DialogInfoWeider(MainActivity11.this);

            }
        });

        //ANUNCIO
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                    mBottomBanner.setVisibility(View.GONE);
                }

            }
        } else {
            setUpBottomBanner();
        }

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // cuando continuas el gif sigue
                gifImageView.startAnimation();
                isPaused = false;

                isCanceled = false;


                // Any previous timer is cancelled first so that two timers never tick together and
                // both reach onCountdownFinish.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: after pausing with 20400 ms left, the new timer runs 20400 ms, and its
                // first ticks show 20 and progress 58.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A cancelled tick leaves timeRemaining untouched, so the value from the
                        // last active tick is what the next resume uses.
                        if (isPaused||isCanceled){
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // millis / (35 * 10) maps the remaining time onto 0 to 100: 35000
                            // gives 100, 17500 gives 50 and anything under 350 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();
                    }
                }.start();

                // The voice cue plays unless the "voz" preference is explicitly false.
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // cuando pausas el gif se para
                gifImageView.stopAnimation();

                // The GIF stops at once, but the countdown only stops at its next tick, up to 100
                // ms later, once isPaused is set.
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }

        });

        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Setting both flags makes the running timer cancel itself instead of later
                // calling onCountdownFinish on a finished activity.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String pausa2 = ejercicioName;
                    String pausaFinal = pausa + pausa2;
                    ttsManager.initQueue(pausaFinal);
                }

                Intent irSalto = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(irSalto);
                // Passing 0 for both animations switches screens without a transition.
                MainActivity11.this.overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Takes the same exit path as a finished countdown, without the whistle.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String pausa2 = ejercicioNext;
                    String pausaFinal = pausa + pausa2;
                    ttsManager.initQueue(pausaFinal);
                }

                Intent irSalto = new Intent (MainActivity11.this, Pause_12.class);
                startActivity(irSalto);
                MainActivity11.this.overridePendingTransition(0, 0);
                finish();
            }

        });

        // codigo del dialog

        //PARA CERRAR LA RUTINA

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);

        cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Building the dialog shows it; pausing here keeps the countdown stopped while the
                // user chooses.
                DialogCerrarRutina cerrarClass = new DialogCerrarRutina(MainActivity11.this);

                // cuando muestras el dialogo de cierre se para el gif
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);

        compartir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text store link through the system chooser; the countdown is
                // paused first and stays paused after returning.
                Intent mShareIntent = new Intent(Intent.ACTION_SEND);
                mShareIntent.setType("text/plain");

                mShareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(mShareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar from the opposite end, so it drains in that
        // direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown: 35000 ms with a tick every 100 ms; the label shows whole seconds, so
        // 34999 ms left shows 34.
        long totalTime = duration * 1000;
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused||isCanceled){
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                onCountdownFinish();
            }
        }.start();

        // The listener reloads after each close, so another ad is requested once the current one
        // has been shown.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts loading the first ad now so one may be ready when the user exits.
        requestNewInterstitial();


    }

    //Iniciar la gif
    @Override
    protected void onStart() {
        // The GIF restarts on every start, but the countdown resumes only if onStop stopped a
        // running timer; clicking continue rebuilds it from timeRemaining and speaks the continue
        // cue.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    //Cuando pasamos la app a segundo plano
    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused or cancelled stays that way; only a running one
        // is marked for automatic resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Al pulsar atras se muestra el dialogo para cerrar la rutina
    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not close the screen; it pauses and asks
        // through the dialog instead.
        DialogCerrarRutina cerrarClass = new DialogCerrarRutina(MainActivity11.this);

        // cuando muestras el dialogo de cierre se para el gif
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog from its constructor; the instance keeps no state
     * of its own.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mensaje) {
            final Dialog dialog = new Dialog(mensaje);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside or pressing back leaves isPaused set, so the
            // countdown waits for the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //PARA CERRAR LA RUTINA
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button cerrarRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarRutina = (Button) dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    // Only dismisses; the countdown stays paused until continue is pressed.
                    dialog.dismiss();
                }
            });

            cerrarRutina.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Exiting returns to the class level screen and shows the interstitial only
                    // when the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            }

                        }
                    }else{ mInterstitialAd.show();}

                    // Marks the routine canceled so onStop will not arm a resume and any remaining
                    // tick cancels itself.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            continuarRutina.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    // Like the close icon, this only dismisses and does not restart the timer.
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

    /**
     * Reached from either timer's onFinish: clears the bar, whistles if "pito" is on, announces
     * ejercicioNext if "voz" is on, then opens Pause_12 without animation and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String pausa2 = ejercicioNext;
            String pausaFinal = pausa + pausa2;
            ttsManager.initQueue(pausaFinal);
        }
        Intent irSalto = new Intent (MainActivity11.this, Pause_12.class);
        startActivity(irSalto);
        MainActivity11.this.overridePendingTransition(0, 0);
        finish();
    }



    /**
     * Loads the banner with the test device id registered; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottom);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed with the activity even when it is hidden.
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


    /**
     * Builds a fresh request with the test device id and loads it into the interstitial; called
     * once at setup and after every close.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
