/*
 * Runs a ten-second rest countdown before an exercise, showing its title, an animated GIF from
 * assets, a draining progress bar and the seconds left, then plays a whistle, speaks the exercise
 * name and opens MainActivity14. The click handlers and lifecycle methods never stop the timer
 * directly; they set the shared isPaused and isCanceled flags, and the next tick cancels the
 * timer. Resuming cancels the old timer and starts a new one from the saved timeRemaining. onStop
 * and onStart use resumeOnStart to stop and resume a countdown the system interrupted. A banner
 * and an interstitial ad depend on a subscription flag kept in a private preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Added as a test device to every ad request, for both the banner and the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in whole seconds; it also sets the divisor of the progress percentage, so it
     * must stay above zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * The previous exercise's name is spoken when the left arrow returns to MainActivity13; the
     * other four values describe this exercise and are passed to the detail screen.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Read on every tick: if either flag is true, the tick cancels the timer. Either flag also
     * stops onStop from scheduling an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick that ran normally; continue restarts from here. It
     * starts at 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running countdown, so onStart resumes that countdown but
     * not one the user paused.
     */
    private boolean resumeOnStart = false;

    ////////////////////////////////////////////////////
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is private to the app; this file holds the subscription flags, apart from the default
     * preferences that hold the sound switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit(); }
    /**
     * A missing key reads as false, so a device with no stored flag counts as unsubscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribeItemKey) {
        return getPreferenceObject().getBoolean(SubscribeItemKey, false); }
    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String SubscribeItemKey, boolean value) {
        getPreferenceEditObject().putBoolean(SubscribeItemKey, value).commit(); }
    ///////////////////////////////


    @Override

    protected void onCreate(Bundle savedInstanceState) {

        //Forzamos la orientación vertical
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Inflate the layout for this activity
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Comes from a different string resource than this exercise's name.
        ejercicio0Name = getResources().getString(R.string.barra_m3_5);
        ejercicioName = getResources().getString(R.string.barra_m3_11);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_11);
        ejercicioGif = "barra_m3_11.gif";
        ejercicioVideo= "zaeHcX6VDFU";


        //Inicializa el título del ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Carga el gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before the view gets it; if it can't be opened, the
        // IOException is ignored and the GIF area stays empty while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) {
        }

        //Pinta el rectangulo segun dificultad
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Carga la imagen del musculo
        ImageView image= findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        // Final copies so the anonymous click listener can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video = ejercicioVideo;

        //Llama a DetailActCls
        LinearLayout hacer = (LinearLayout) findViewById(R.id.info);
        // Setting isPaused makes the next tick cancel the timer. When onStop runs after the detail
        // screen opens, isPaused is already true, so resumeOnStart stays false and the countdown
        // stays paused on return until continue is tapped.
        hacer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo",titulo1);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif1);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        /////////////////////////////////////////////////////////////
        //Banner base
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: false loads the banner, true hides it; the biyearly and
        // yearly checks inside only hide it again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == false){
            setUpBottomBanner();
        }else{
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == false){

            }else {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == false) {

                } else {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        ////////////////////////////////////////////////////////




        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // The default preferences hold the "pito" whistle switch and the "voz" voice switch; both
        // are read with true as default, so sounds play unless turned off.
        sharedPref =
                PreferenceManager.getDefaultSharedPreferences(this);


        String durationText = "10";


        duration = Integer.parseInt(durationText);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so as the progress value falls the bar drains toward the opposite
        // end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised here, before any initQueue call from the timer or the buttons.
        ttsManager.init(this);


        // The product is computed as an int, then widened to long: 10 gives 10000 ms.
        final long startTime = duration * 1000;


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The object isn't kept, and the timer stays paused after the dialog closes.
                DialogInfoGiantSet cdd= new DialogInfoGiantSet(Pause_14.this);
            }

        });

        // Ticks every 100 ms; the start() chained at the end begins the countdown while onCreate
        // is still running.
        countDownTimer = new CountDownTimer(startTime, 100) {

            @Override
            public void onTick(long leftTimeInMilliseconds) {

                // Pause, close and navigation only set these flags, and the next tick, at most
                // 100 ms later, cancels the timer before it can move on to the next screen.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 9999 ms shows 9 and the final second shows 0.
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    // Remaining time as a percentage of the full duration
                    int seconds = (int) (leftTimeInMilliseconds / (10 * duration));
                    progressBar.setProgress(seconds);
                    // Saved only on ticks that run normally, so after a pause it holds the last
                    // value shown, and resuming starts from there.
                    timeRemaining = leftTimeInMilliseconds;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Whistle and voice are checked separately, so both, one or neither may play.
                if (sharedPref.getBoolean("pito", true))

                {
                    SoundPool.playWhistle (Pause_14.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    final String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                progressBar.setProgress(0);


                Intent intent = new Intent(Pause_14.this, MainActivity14.class);

                startActivity(intent);

                overridePendingTransition(0, 0);

                // finishAffinity also closes the activities below this one in the task with the
                // same affinity, so back from the next screen doesn't return to this rest screen
                // or the ones before it.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building the dialog shows it. Because isPaused is set, the timer stays stopped
                // whichever dialog button is used, until continue is tapped.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }

        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first, then offers a plain-text message through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }

        });

        ImageView continuar1 = (ImageView) findViewById(R.id.continuar);
        continuar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    final String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Tapping continue while the timer is already running still cancels that timer and
                // starts a new one, so only one timer runs at a time.
                long startTime = timeRemaining;

                // The paused timer is cancelled first, then resuming starts a fresh one from the
                // saved time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic; a change to one must be copied
                // to the other.
                countDownTimer = new CountDownTimer(startTime, 100) {

                    @Override
                    public void onTick(long leftTimeInMilliseconds) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                            int seconds = (int) (leftTimeInMilliseconds / (10 * duration));
                            progressBar.setProgress(seconds);
                            timeRemaining = leftTimeInMilliseconds;
                        } else {
                            cancel();
                        }
                    }

                    @Override

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true))

                        {
                            SoundPool.playWhistle (Pause_14.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);

                        startActivity(intent);

                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();

            }

        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer is cancelled on the next tick and timeRemaining
                // keeps the last value shown.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }

            }

        });

        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags make the next tick cancel the timer and stop onStop from scheduling a
                // resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish, unlike finishAffinity at the timer's end, leaves the earlier activities
                // in the back stack.
                finish();

            }

        });

        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                // Skips the rest of the countdown and opens the exercise at once.
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });


        /////////////////////////////////////////////////////////////////////


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time an interstitial closes, a new one is requested, so another is loading for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        //initiaded the ad
        requestNewInterstitial();

        //////////////////////////////////////////////////

    }
    @Override
    protected void onStart()
    {
        super.onStart();

        // Runs on every start, including the first after onCreate, so the GIF plays even while the
        // timer is paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler: flags are cleared, a new timer starts from
            // timeRemaining, and the resume phrase is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Acts only while the countdown is running; if the user paused or navigated away, the
        // flags are left unchanged.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back doesn't leave the screen; it shows the exit dialog and pauses, like the close icon.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;



    }

    /**
     * Its constructor builds, wires and shows the dialog; callers keep no reference to the
     * instance.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap; the timer
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar= (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir= (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar= (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the level screen first, then shows the interstitial on top, and
                    // finally finishes this activity.
                    Intent salir = new Intent(getApplicationContext(), Clase3ActivityNivel_3.class);
                    startActivity(salir);

                    // The interstitial is shown only when the monthly flag is false; the other two
                    // flags change nothing here.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == false){
                        mInterstitialAd.show();
                    }else{
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == false){

                        }else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == false) {

                            } else {
                            }
                        }
                    }

                    // Set so the stopped timer can't be resumed by the onStop and onStart pair as
                    // this activity closes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }

    /**
     * Each call builds a new request and starts loading it into the single interstitial instance;
     * it runs once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {

        // Create ad request.
        AdRequest adRequest =new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Load ad.
        mInterstitialAd.loadAd(adRequest);

    }

    //////////////////////////////////////77

    private void setUpBottomBanner(){
        AdRequest adRequest =new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener methods are empty, so load and close events have no effect.
        mBottomBanner.setAdListener(new AdListener(){
            public void onAdLoaded(){

            }
            public void onAdClosed(){

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause, resume and destroy follow the activity's lifecycle; the null check
        // covers calls made before the banner is found in onCreate.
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
