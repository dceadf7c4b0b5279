/*
 * Runs one timed exercise step of a workout: it shows the exercise GIF, counts down 40 seconds
 * with a progress bar and timer text, and moves to the next step (P8) when time runs out. The
 * previous step (P7) and next step are also reachable by buttons. All controls share the isPaused
 * and isCanceled flags; the active timer reads them on each tick and cancels itself once either is
 * set. Pausing keeps the last remaining time so that "continuar" can build a new timer from it.
 * Ads and spoken prompts depend on subscription flags and on user preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.Clase6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.DialogInfoClases6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity{
    /**
     * Name of the preference file that holds the subscription flags, kept apart from the default
     * preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default shared preferences, read for "voz" (spoken prompts) and "pito" (whistle at the end);
     * both default to true when unset.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager =null;
    private ProgressBar progressBar;
    private TextView textView;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;

    /**
     * Set by every control that pauses or leaves the screen. The running timer does not stop at
     * once: it cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another step or exiting the routine, so that ticks arriving later
     * cannot update the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, saved on every active tick; "continuar" restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart resumes only timers that the
     * app stopped itself, not ones the user paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; also used to scale ticks to a 0–100 progress value.
     */
    private  int duration;

    //Extras
    String ejercicioName;
    /**
     * Only ejercicioName, ejercicioNext and the four detail values are read after onCreate; they
     * are fixed for this step.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // get preference value for subsrciption
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    // get preference editor for subscription
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // get boolean value for particular subscriptionID
    public boolean getSubscribeItemValueFromPref(String itemID){
        // A missing flag reads as false, so an unknown subscription counts as not subscribed.
        return getPreferenceObject().getBoolean(itemID,false);
    }
    // set boolean value for particular subscriptionID
    public void saveSubscribeItemValueToPref(String itemID, boolean value){
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(itemID,value).commit();
    }

    /**
     * Builds the screen, wires every control and starts the first countdown at once. A second
     * timer is only created by "continuar".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so no rotation recreates the activity and resets the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //boton InfoClases
        ImageView info_clases = ((ImageView) findViewById(R.id.buttonInfoClases));
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown, and nothing resumes it when the
                // dialog closes; the user has to press "continuar".
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno16(M7.this);
            }
        });

        //Valores Iniciales del ejercicio
        ejercicioName = getResources().getString(R.string.z102);
        // The exercise name is spoken before moving back, and the next name (z37) is spoken on
        // finishing or skipping forward.
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        // The step's name comes from a string resource while the GIF is an asset file, so the two
        // must be changed together.
        ejercicioNext = getResources().getString(R.string.z37);

        //Imagen de la clase
        ImageView pic = ((ImageView) findViewById(R.id.image));
        pic.setImageResource(R.drawable.clases_06);

        //Título del ejercicio
        TextView title= ((TextView)findViewById(R.id.titulo));
        title.setText(ejercicioName);

        //cambio de GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the error is swallowed and the GIF view stays empty while
        // the countdown runs as normal.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        //Datos para la pantalla de detalle del ejercicio
        String titulo=ejercicioName;
        String desc=ejercicioDesc;
        String gif=ejercicioGif;
        String video=ejercicioVideo;

        //Cambio de Icono eje
        ImageView ejer = ((ImageView) findViewById(R.id.ejer7));
        ejer.setImageResource(R.drawable.ic_tool_8);


        // Opens the detail screen with the title, description, GIF and video values. Pausing first
        // means onStop will not set resumeOnStart, so the timer stays paused on return.
        LinearLayout acceso = (LinearLayout) findViewById(R.id.info);
        acceso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M7.this, DetailActCls.class);
                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        // The subscription flags live in PREF_FILE, not in these default preferences.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
         // 40 seconds gives a 40000 ms countdown, and progress = millis / 400, so 40000 maps to
         // 100 and 20000 maps to 50.
         duration = Integer.parseInt("40");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true. The nested biyearly and yearly
        // checks only hide it again, so those flags alone never hide it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            // Without the monthly flag the banner loads an ad.
            setUpBottomBanner();
        }

        // Resumes the countdown. onStart also calls this through performClick after the app
        // stopped the timer itself.
        ImageView iniciar = ((ImageView) findViewById(R.id.continuar));
        iniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing both flags lets ticks from the new timer update the views again.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resume the countdown from the remaining time, ticking every 100 ms
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer starting from timeRemaining. For example, pausing at 23400 ms
                // resumes from 23400, shows "23" and sets progress 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A pause is noticed on the next tick, within about 100 ms; that tick
                        // cancels the timer, and timeRemaining keeps the value from the tick
                        // before.
                        if (!isPaused && !isCanceled) {
                            // Display countdown value
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division: 39999 / 400 = 99, and at 399 ms the result is 0.
                            int millisecond=(int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(millisecond);
                            // Save remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling here means onFinish is never reached after a pause, so a
                            // paused step never advances on its own.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                // Start the countdown timer
                countDownTimer.start();
                // The prompt is queued after the timer starts, so speech does not delay the
                // countdown.
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Pausing only sets the flag and stops the GIF; the timer object is cancelled by its own
        // next tick.
        ImageView pausar = ((ImageView) findViewById(R.id.pausa));
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // timeRemaining is left untouched and is read later by "continuar".
                isPaused = true;
            }
        });

        // Goes back one step. Setting both flags before leaving stops any tick still pending from
        // updating this screen.
        ImageView left = ((ImageView) findViewById(R.id.left));
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text + text2);
                }
                // A zero transition and finish() replace this step with P7 instead of stacking it.
                Intent i = new Intent(M7.this, P7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips ahead. This does what onCountdownFinish does, except that the whistle does not
        // play.
        ImageView right = ((ImageView) findViewById(R.id.right));
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text + text2);
                }
                // P8 is the same target that onCountdownFinish opens.
                Intent i = new Intent(M7.this, P8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // botón cerrar
        ImageView cerrar = ((ImageView) findViewById(R.id.buttonClose));
        // The close button, like the back button, opens the confirmation dialog and pauses the
        // countdown.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown in the constructor; no reference is kept.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón compartir
        ImageView compartir = ((ImageView) findViewById(R.id.buttonShare));
        // Opens a share chooser with the store link as plain text, pausing the countdown first.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Proceso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so that the bar empties from the opposite side as progress drops from
        // 100 to 0.
        progressBar.setRotation (180);
        textView = (TextView) findViewById(R.id.timer);

        // text to speech initialization
        ttsManager = new TTSManager();
        // Set up before any click can run, because every handler that speaks calls initQueue on
        // this manager.
        ttsManager.init(this);

        // duration is in seconds; 40 becomes 40000 ms.
        long wait =(long) (duration*1000);
        // First countdown, with the same tick logic as the one built in "continuar"; the two
        // copies must be kept in step.
        countDownTimer = new CountDownTimer(wait, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Display countdown value
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int millisecond=(int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(millisecond);
                    // Save remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Start the countdown timer
        countDownTimer.start();

        // The interstitial is loaded now but shown only when the routine is exited from the close
        // dialog without the monthly flag.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isUnitIDLoaded = mInterstitialAd.isLoaded();

        // Each closed ad triggers a new request, so one is ready the next time the dialog exit
        // runs.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

        // load new interstital ad request
        requestNewInterstitial();
    }

    //Inicia la animación del GIF
    @Override
    protected void onStart() {
        // Also runs right after onCreate, when resumeOnStart is still false, so only the GIF
        // restarts.
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so that the resume happens only once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    //Para la animación del GIF
    @Override
    protected void onStop() {
        // Pauses only a countdown that is actually running; a user pause stays a user pause.
        super.onStop();
        // Cancelling directly here is needed because ticks may not arrive while stopped, so the
        // flag alone would not stop the timer.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Validación botón cerrar
    @Override
    public void onBackPressed(){
        // The back button goes through the same confirmation dialog as the close button and never
        // leaves the screen directly.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //call when countdown is finished
    private void onCountdownFinish() {
        // Do something when countdown is finished
        progressBar.setProgress(0);
        // The whistle plays only when time runs out, not when skipping with the arrow buttons.
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Speaks "pausa" followed by the next exercise name.
        if (sharedPref.getBoolean("voz",true)) {
            String text = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text + text2);
        }
        // finish() removes this step, so going back does not return to a finished countdown.
        Intent i = new Intent(M7.this, P8.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    //set up add request
    private void setUpBottomBanner(){

        // Add Test Device Id for Testing perpose
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // load adView
        mBottomBanner.loadAd(adRequest);

        // Add Listner for AdView
        mBottomBanner.setAdListener(new AdListener() {
            // Empty callbacks; they only take up the listener slots.
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            // Nothing is done when the banner ad closes.
            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });

    }

    /**
     * The banner is resumed and paused along with the activity; the null check covers the case
     * where setContentView set nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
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
    /**
     * Frees the banner's resources. The interstitial and TTS manager are not released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds an ad request with the test device added and loads it into the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        // Called once from onCreate and again after each ad closes.
        mInterstitialAd.loadAd(adRequest);

    }


    //Dialog Cerrar Rutina
    private class DialogCerrarRutina{

        /**
         * Confirms leaving the routine. The close icon and "continuar" only dismiss the dialog,
         * and the countdown stays paused until "continuar" is pressed on the main screen.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it, with the same result
            // as the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalirRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuarRutina = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Only dismisses the dialog; isPaused stays true.
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaves the routine.
            btnSalirRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes this task's activities before opening the routine overview, so the
                    // workout steps are not left behind on the back stack.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel3Entreno16.class));
                    // Only the monthly flag decides whether the interstitial is shown, as with the
                    // banner.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // do nothing
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Set so that any tick still arriving from the countdown cancels the timer.
                    isCanceled = true;
                }
            });

            // Only dismisses the dialog; the countdown stays paused until "continuar" is pressed.
            btnContinuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The dialog is shown as soon as it is built.
            dialog.show();
        }
    }

}
