/*
 * Runs a 60-second rest countdown before the next exercise of a workout sequence. It shows that
 * exercise's title, its looping GIF from assets, a seconds counter and a progress bar, then opens
 * MainActivity8 and clears the task when time runs out. The pause, continue, info, share and close
 * controls reach the countdown only through the isPaused and isCanceled flags, which the running
 * timer checks on each tick and answers by cancelling itself. timeRemaining keeps the last ticked
 * value so that continue can start a fresh timer from it, and onStop and onStart use resumeOnStart
 * to hold a running countdown while the screen is hidden. Banner and interstitial ads are loaded
 * unless a monthly subscription flag is stored as true in a private preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.Clase11ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All state lives in this activity's fields, and the anonymous timers and listeners created in
 * onCreate read and write them directly, so every handler sees the same flags.
 */
public class Pause_8 extends AppCompatActivity {

    private ProgressBar progressBar;
    private android.widget.TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, set once in onCreate. Both timers scale progress by it, so a resumed
     * timer still measures against the full rest rather than the remaining part.
     */
    private int duration;
    private GifImageView gifImageView;

    /**
     * Get an instance of TTSManager and declare it here
     */
    private TTSManager ttsManager = null;

    /**
     * Filled in onCreate. The left arrow speaks ejercicio0Name, while the right arrow and the end
     * of the countdown speak ejercicioName.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    // boolean value to identify
    // that if activity is paused or not
    private boolean isPaused = false;

    // boolean value to identify
    // that if activity is canceled or not
    private boolean isCanceled = false;

    // variable to hold time
    // at which activity is stopped
    private long timeRemaining = 0;
    /**
     * The countdown currently running, if any. Continue replaces it with a new instance, and
     * onStop cancels whatever instance is stored here.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart resumes it. A
     * countdown the user paused by hand stays paused after returning.
     */
    private boolean resumeOnStart = false;

    //ads Interstitial
    private InterstitialAd mInterstitialAd;
    //ads banner
    private AdView mBottomBanner;

    /**
     * Private preferences file holding the subscription flags. The mode 0 passed below is
     * Context.MODE_PRIVATE.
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
     * Absent keys read as false, so a user with no stored purchase is treated as not subscribed
     * and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        // Retrieve a boolean value either true or false from shared preference
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously, so the value is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // Save a boolean value either true or false to shared preference
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Passed to addTestDevice for every banner and interstitial request built in this activity.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, so turning the device does not recreate the activity and restart the
        // countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        //ejercicio0Name para atras
        ejercicio0Name = this.getResources().getString(R.string.man_m3_6);
        // ejercicioName ejercicio actual
        ejercicioName = this.getResources().getString(R.string.man_m3_6);
        // ejercicioDesc descripcion
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m3_6);
        // ejercicioGif
        ejercicioGif = "man_m3_6.gif"; //gif assets
        //ejercicio
        ejercicioVideo =  "L47_4VQyXho"; //aqui youtube

        TextView titleView = findViewById(R.id.titulo);
        titleView.setText(ejercicioName);

        //assets gif
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into a byte array. If the asset cannot be opened, the
        // exception is dropped, no animation is set and the rest of the screen still comes up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        //aqui cambia el nombre del ejercicio
        ImageView ejer = findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints all of it in the red colour.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //aqui cambia la imagen del fondo
        ImageView bgImage = findViewById(R.id.image);
        bgImage.setImageResource(R.drawable.clases_b_03);

        // Datos del ejercicio para la pantalla de detalle
        final String titulo = ejercicioName;
        // Copied into final locals so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the detail screen stops the GIF and pauses the countdown first. The four extras
        // use the keys titulo, desc, gif and video. Only isPaused is set, so onStop does not mark
        // the timer for auto-resume, and the user resumes with the continue button on return.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agrega comandos para gif
                gifImageView.stopAnimation();
                isPaused = true;

                // Crea un Intent
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                // Añadir datos adicionales al Intent
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //los ads lineas debajo
        //mBottomBanner bottom ads banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden whatever the other
        // two flags hold, and when it is false the banner is loaded even if a biyearly or yearly
        // flag is true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        TextView tx = findViewById(R.id.textPausa);
        tx.setText(R.string.preparate);

        // Default preferences, separate from PREF_FILE, supply the sound settings: pito for the
        // whistle and voz for spoken cues, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String ejercicioRestSeconds = "60";

        duration = Integer.valueOf(ejercicioRestSeconds);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so as the value falls it empties toward the other
        // end.
        progressBar.setRotation(180);
        textView = (android.widget.TextView) findViewById(R.id.timer);

        // To initialise the Text To Speech engine
        ttsManager = new TTSManager();
        // Initialised before the timer starts and before any listener exists, since the pause,
        // continue, arrow and finish paths all queue speech through it.
        ttsManager.init(this);
        // With duration 60 this is 60 * 1000 = 60000 ms for the first countdown.
        long millisInFuture = duration * 1000;

        //icono info clases
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //para gif
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog only pauses the countdown. It stays stopped until the continue
                // button is pressed.
                new DialogInfoWeider(Pause_8.this);
            }
        });

        // The first countdown starts right away from 60000 ms. Each tick either cancels this
        // instance, when a pause or cancel flag is set, or updates the seconds text, the progress
        // bar and timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // If the user request to cancel or paused the
                // CountDownTimer we will cancel the current instance
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds rounded down, so 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full rest. With duration 60 the
                    // divisor is 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int increment = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(increment);
                    // Updated only while running, so after a pause it holds the value from the
                    // last tick before the flag was seen.
                    timeRemaining = millisUntilFinished;
                }
            }

            // The whistle and voice announce the exercise that follows. finishAffinity then closes
            // this activity together with those below it in the task, so back from MainActivity8
            // does not return to this rest screen.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String exName = ejercicioName;
                    ttsManager.initQueue(exName);
                }

                progressBar.setProgress(0);
                final Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //icono close info entreno
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog builds and shows itself in its constructor, so the reference is not
                // needed. The countdown is paused while the user chooses.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);
                //para gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //icono share info entreno
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // para gif
                gifImageView.stopAnimation();
                isPaused = true;
                // * aqui el mensaje de texto
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Pauses the countdown and sends a fixed plain-text message through the system
                // chooser.
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        ImageView imc = (ImageView) findViewById(R.id.continuar);
        imc.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Announces the resume, then restarts the GIF and clears both flags so that the
                // new timer's ticks are not cancelled at once.
                if (sharedPref.getBoolean("voz", true)) {
                    final String exName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(exName);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timerMilis = timeRemaining;
                // Resuming starts a fresh timer from the saved time, because a cancelled
                // CountDownTimer is not restarted. Like the first countdown, its onFinish follows
                // the "pito" and "voz" settings.
                if (countDownTimer != null) {
                    // The old instance is cancelled first so that two timers do not update the
                    // text and bar together, for example when continue is pressed while the
                    // countdown is already running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerMilis, 100) {
                    public void onTick(long millisUntilFinished) {
                        // If the user request to cancel or paused the
                        // CountDownTimer we will cancel the current instance
                        if (isPaused || isCanceled) {
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so a timer resumed at 30000 ms
                            // carries on from 50 rather than refilling the bar.
                            int increment = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(increment);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String exName = ejercicioName;
                            ttsManager.initQueue(exName);
                        }
                        progressBar.setProgress(0);
                        final Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView imp = (ImageView) findViewById(R.id.pausa);
        imp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // para gif
                gifImageView.stopAnimation();
                // The flag makes the running timer cancel itself on its next tick, and
                // timeRemaining keeps the last value for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String exName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(exName);
                }
            }
        });

        ImageView iml = (ImageView) findViewById(R.id.left);
        iml.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Setting both flags stops the running timer on its next tick before the previous
                // exercise opens. Here finish is used instead of finishAffinity, so the activities
                // below stay in place.
                isPaused = true;
                isCanceled = true;
                // media sonido ttsManager
                if (sharedPref.getBoolean("voz", true)) {
                    final String exName = ejercicio0Name;
                    ttsManager.initQueue(exName);
                }
                // intent atras
                final Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imr = (ImageView) findViewById(R.id.right);
        imr.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Skips the rest of the countdown. The voice names the coming exercise, as at the
                // normal end of the countdown.
                isPaused = true;
                isCanceled = true;
                // media sonido ttsManager
                if (sharedPref.getBoolean("voz", true)) {
                    final String exName = ejercicioName;
                    ttsManager.initQueue(exName);
                }
                // intent adelante
                final Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*Aqui inicia ADS-----------------------------------------------------------------------------------------------------------------------------------------*/
        // Ads Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded once here and requested again each time one is closed, so a
        // fresh ad is asked for before the next display from the exit button.
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()){}

        // Set Ads Listener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Initiate Ads
                requestNewInterstitial();
            }
        });
        // Initiate Ads after instancing
        requestNewInterstitial();

    }/*Fin del onCreate-----------------------------------------------------------------------------------------------------------------------------------------*/

    //para gif
    @Override
    protected void onStart() {
        // The GIF restarts on every return to the screen. If onStop interrupted a running
        // countdown, clicking the continue button replays its handler, which announces the resume
        // and builds a new timer from timeRemaining.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted here. Setting isPaused matches the state of a
        // manual pause, and cancel is called directly rather than waiting for a tick to notice the
        // flag.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //  boton atras del celular
    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not leave directly. It stops the GIF, pauses
        // the countdown and opens the same confirmation dialog as the close icon.
        DialogCerrarRutina onBackDialog = new DialogCerrarRutina(Pause_8.this);
        //para gif
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //ads instance Call
    private void requestNewInterstitial() {
        // Instantiate an AdRequest.Builder request
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Load Interstitial Ads Request
        mInterstitialAd.loadAd(adRequest);
    }

    //ads banner
    private void setUpBottomBanner() {
        // Reached only when the monthly flag is false. Builds a request carrying the test device
        // ID and loads it into the bottom banner.
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}
            @Override
            public void onAdLoaded() {}
        });
    }

    //ads banner
    @Override
    public void onResume() {
        super.onResume();
        // The banner receives the activity's resume, pause and destroy so that its work follows
        // the screen's lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    //ads banner
    @Override
    public void onPause() {
        super.onPause();
        // Pauses banner activity while the screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    //ads banner
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // aqui el dialogo de cerrar al continha backpress
    private class DialogCerrarRutina
    {
        /**
         * Builds, wires and shows the dialog inside the constructor, so creating an instance is
         * all a caller needs to do. Each caller has already paused the countdown.
         */
        private DialogCerrarRutina(Context context)
        {
            //Creamos un objeto Dialog
            final Dialog cuadroDialogo = new Dialog(context);
            //Quitamos el título por defecto que trae el cuadroDialogo
            cuadroDialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //Indicamos que se cierre si el usuario presiona fuera del cuadroDialogo
            cuadroDialogo.setCancelable(true);
            //Le asignamos el background
            cuadroDialogo.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            //Le asignamos el layout que hemos creado
            cuadroDialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Instanciamos el objeto ImageView
            ImageView cerrar = (ImageView)cuadroDialogo.findViewById(R.id.buttonCerrar);
            Button salir = (Button) cuadroDialogo.findViewById(R.id.buttonSalir);
            Button continuar = (Button) cuadroDialogo.findViewById(R.id.buttonContinuar);

            // Closing the dialog this way, or with its continue button, leaves the countdown
            // paused. It resumes only from the continue icon on the screen.
            cerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    cuadroDialogo.dismiss();
                    //si se cerro sin darle al boton salir
                }
            });

            salir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //aqui sigue a la actividad cuando se da al boton salir
                    final Intent intent = new Intent(getApplicationContext(), Clase11ActivityEntreno4.class);
                    // The workout's class screen is started before the ad is shown and before this
                    // activity finishes.
                    startActivity(intent);
                    //Ads Interstitial Display
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // The countdown cancels on its next tick. The dialog is then dismissed and this
                    // activity finished.
                    isCanceled = true;
                    cuadroDialogo.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //aqui se cierra el dialogo cuando se da al boton continuar
                    cuadroDialogo.dismiss();
                }
            });

            // Shown last, after all three buttons have their listeners.
            cuadroDialogo.show();
        }

    }

}
