/*
 * Runs one timed exercise step of a workout class. It shows the exercise title and looping
 * animation, counts down 45 seconds on a text label and a progress bar, and then moves on to P4.
 * Pausing only raises isPaused or isCanceled: the running timer cancels itself on its next tick,
 * and Continue builds a new timer from timeRemaining, the value saved on the last tick. The left
 * and right buttons jump to P3 or P4, while the close button and Back open an exit dialog. Ads
 * load unless the stored monthly subscription flag is set, and spoken cues play while the "voz"
 * setting is on.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.Cl9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.DialogInfoClases9NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags; it is a separate
     * store from the default preferences read into sharedPref for the voice and whistle settings.
     */
    public final static String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    /**
     * METODOS PARA COMPARAR ID PREFS
     */

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that was never saved reads as false, so the user counts as not subscribed and ads are
     * shown.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    /**
     * FINAL PREFS
     */

    //Progress bar
    private int duration; //seconds
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Both flags are checked on every timer tick. isPaused stops the count so it can resume later,
     * and isCanceled marks that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick. The Continue button restarts the count from this
     * value, so it must be updated on each tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the count was running, so that onStart can resume it automatically.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    // ID del dispositivo de prueba de AdMob
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //TEST
    private AdView mBottomBanner; //INAPP

    private InterstitialAd mInterstitialAd;

    //Ejercicio
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //bloquear portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Datos de entrada
        ejercicioName = getResources().getString(R.string.z06);
        ejercicioDesc  = getResources().getString(R.string.Desc_z06);
        ejercicioGif   = "z06.gif";
        ejercicioVideo  = "setxD5B4_Sk";
        ejercicioNext     = getResources().getString(R.string.z08);

        //imagen cabecera
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_09);

        //titulo ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The animation is read from the app's assets as raw bytes. If the file cannot be
            // opened, the exception is swallowed and the rest of the screen still loads without an
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Detalle
        final String title = ejercicioName;
        final String desc  = ejercicioDesc;
        final String gif   = ejercicioGif;
        final String video  = ejercicioVideo;

        ImageView imageView = findViewById(R.id.ejer3);
        imageView.setImageResource(R.drawable.ic_tool_8);

        // Opening the detail screen pauses the count first. Because isPaused is already true when
        // onStop runs, resumeOnStart stays false, and the user must press Continue on return.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M3.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // The default preferences hold the user's "voz" (voice) and "pito" (whistle) switches.
        // Both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length of the exercise in seconds. The timer and the progress formula both derive from
        // it.
        duration = Integer.parseInt("45") ;

        //Dialog Info Clase
        ImageView buttonInfoClases = this.findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog leaves the count paused. Closing it does not restart the timer.
                new DialogInfoClases9NoEquip(M3.this);
            }
        });

        // CARGA ANUNCIOS //
        mBottomBanner = findViewById(R.id.av_bottom_banner); //INAPP
        //Variable preferences para suscripciones premium
        // Si está suscrito desactiva los anuncios
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Only the monthly flag decides whether ads load here. The nested checks for the other
            // plans set the same GONE visibility again.
            mBottomBanner.setVisibility(View.GONE); //INAPP
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE); //INAPP
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE); //INAPP
                }
            }

            // Si no esta suscrito carga los anuncios
        } else {
            setUpBottomBanner(); //INAPP
        }

        //CONTINUAR
        ImageView imageView4 = (ImageView) findViewById(R.id.continuar);
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing both flags before creating the new timer matters: if either flag were
                // still set, the new timer would cancel itself on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any previous timer is cancelled first, so two timers never write to the same
                // label and progress bar at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // A timer cancels itself on the first tick after a pause or cancel flag is
                        // set.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); //Tiempo
                            // The formula maps the remaining time to 0–100. With duration 45 the
                            // divisor is 450, so 45000 ms gives 100, 22500 ms gives 50 and 449 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10)); //Barra de progreso
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // Habla por TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String text_voz = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but this listener only runs after
                    // onCreate has returned, so the manager is already set.
                    ttsManager.initQueue(text_voz);
                }
            }
        });

        //PAUSE
        ImageView imageView5 = (ImageView) findViewById(R.id.pausa);
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pause does not cancel the timer directly. It only sets isPaused, and the timer
                // stops itself on its next tick, up to 100 ms later.
                gifImageView.stopAnimation();

                // Habla por TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String text_voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_voz);
                }

                isPaused = true;
            }
        });


        //RETROCEDER
        ImageView imageView6 = (ImageView) findViewById(R.id.left);
        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled also keeps onStop from arming resumeOnStart while this screen is
                // being finished.
                isPaused = true;
                isCanceled = true;

                // Habla por TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String text_voz = getResources().getString(R.string.pausa);
                    String text_voz2 = ejercicioName; // Texto que concatena
                    ttsManager.initQueue(text_voz + text_voz2);
                }

                // P3 is the preceding step. finish() keeps this screen off the back stack, and the
                // zero transitions make the switch instant.
                Intent intent = new Intent(M3.this, P3.class); //activity previa
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }
        });


        //SIGUIENTE
        ImageView imageView7 = (ImageView) findViewById(R.id.right);
        imageView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Habla por TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String text_voz = getResources().getString(R.string.pausa);
                    String text_voz2 = ejercicioNext; // Texto que concatena
                    ttsManager.initQueue(text_voz + text_voz2);
                }

                // This is the same target that onCountdownFinish uses, so skipping ahead and
                // letting the time run out lead to the same next step.
                Intent intent = new Intent(M3.this, P4.class); //siguiente activity
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }
        });


        // DIALOG CERRAR RUTINA
        ImageView Close = (ImageView) this.findViewById(R.id.buttonClose);
        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown from its own constructor. The count stays paused for as long
                // as it is open.
                new M3.DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        //SHARE
        ImageView Share = (ImageView) this.findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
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


        //PROGRESS BAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so it drains from the opposite end as the
        // progress value falls.
        progressBar.setRotation(180);

        //PROGRESS
        textView = (TextView) findViewById(R.id.timer);

        // Inicializar la lectura de voz texto
        ttsManager = new TTSManager();
        // This must run before any click handler or timer callback that speaks.
        ttsManager.init(this);

        // The first countdown starts right away, at duration × 1000 = 45000 ms with 100 ms ticks.
        // progressBar and textView are assigned above so that they exist before the first tick.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // A flag set by any button ends this timer. Later runs use new timers built by the
                // Continue handler from timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();

                } else {
                    // Efecto timer cuenta regresiva
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); //Tiempo
                    int progress = (int) (millisUntilFinished / (duration * 10)); //Barra de progreso
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {
                // This runs only if neither flag was set before the time ran out.
                onCountdownFinish();
            }
        }.start();

        // INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial is closed, a new one is requested, so a loaded ad is ready the
        // next time the exit dialog shows one.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    // Empezar y detener gif
    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs on first launch, when resumeOnStart is still false and only the
        // animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the Continue handler. It restarts from timeRemaining and also speaks
            // the continue cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that was already paused or cancelled is left as is, so only a count that was
        // running resumes when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than on its next tick, so it cannot finish and
            // move to P4 while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Dialog cerrar Ejercicios
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It opens the same exit dialog as the close
        // button and pauses the count.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void onCountdownFinish() {

        // The bar is set to 0 explicitly, because the last tick can leave a small nonzero value.
        progressBar.setProgress(0);

        // Pitido
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only when the "pito" setting is on (true by default).
            SoundPool.playWhistle(getApplicationContext());
        }

        // Anuncia el siguiente ejercicio y va a la siguiente activity
        if (sharedPref.getBoolean("voz", true)) {
            String text_voz = getResources().getString(R.string.pausa);
            String text_voz2 = ejercicioNext; // Texto que concatena
            // The cue is the pause text followed directly by the next exercise's name, with
            // nothing inserted between them.
            ttsManager.initQueue(text_voz + text_voz2);
        }

        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }

    // DIALOG CERRAR
    private class DialogCerrarRutina {

        /**
         * The listeners capture the dialog and reach the outer activity's state, so the whole
         * lifecycle of the dialog lives in this constructor.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means touching outside the dialog or pressing Back closes it, with the
            // same result as the close icon: the count stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //CERRAR DIALOG
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //SALIR DE LA RUTINA
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The class screen Cl9Act is started before this activity finishes, so the
                    // user lands there.
                    Intent myIntent = new Intent(getApplicationContext(), Cl9Act.class);
                    startActivity(myIntent);

                    //Variable preferences para suscripciones premium
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }

                        }

                    } else {
                        // The interstitial is shown only to users without the monthly flag.
                        mInterstitialAd.show(); //MUESTRA INTERSTITIAL
                    }

                    // isCanceled is set before finish(), so onStop neither arms resumeOnStart nor
                    // cancels the timer a second time.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //CONTINUAR CLASES
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only closes the dialog. The countdown stays paused until the
                    // Continue button on the screen is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    //INAPP
    private void setUpBottomBanner() {

        // The request is tagged with the test device identifier, and the banner loads only when
        // setUpBottomBanner is called for users without the monthly flag.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) //TEST
                .build();
        mBottomBanner.loadAd(adRequest);

        // Monitorea el estado del anuncio con un oyente de anuncios.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //INAPP
    @Override
    public void onResume() {
        super.onResume();

        // The banner is paused, resumed and destroyed along with the activity's own lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    //INAPP
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    //INAPP
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * The same test-device request is used for the first load in onCreate and for each reload
     * after an ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) //TEST
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
