/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, counts down 35 seconds with a progress bar and a seconds label,
 * then moves on to a pause screen. A CountDownTimer ticking every 100 ms records the remaining
 * time in timeRemaining. The isPaused and isCanceled flags make a running timer cancel itself on
 * its next tick, and the continue button builds a fresh timer from timeRemaining. Voice prompts go
 * through TTSManager and a whistle through SoundPool, each switched by a default shared-preference
 * flag. A stored subscription flag decides whether the banner and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Name of the private preference file holding subscription flags; voice and whistle settings
     * are read from the default shared preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds, also used as the divisor when turning remaining milliseconds
     * into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    /**
     * Set by pause, info, share, close and back; a running timer sees it on its next tick and
     * cancels itself without calling onFinish.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; like isPaused it stops the timer, and it also keeps
     * onStop from scheduling a resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can resume it once.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo,ejercicioNext;

    //----Google Admob----------------------------
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;



    /**
     * Private method
     * Returns application SHARED_PREF
     * SharedPreferences object
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /*
|--------------------------------------------------------------------------
| Application Shared Prefs
|--------------------------------------------------------------------------
 */
    /**
     * Private method
     * Returns Application SHARED_PREF
     * SharedPreferences edit() object
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Public method
     * Returns subscribed items status
     * from SHARED_PREF
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so the user counts as not subscribed by
        // default.
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Public method
     * Saves the subscribe/purchase status for the
     * selected item with its itemId
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

            ejercicioName = getResources().getString(R.string.man_m2_3);


            {
                ejercicioDesc = getResources().getString(R.string.Desc_man_m2_3);
                // Asset file name read into the GIF view below.
                ejercicioGif = "man_m2_3.gif";
                ejercicioVideo = "IlJeJOsm86A";
                // Name of the following exercise, spoken when moving to the next pause screen.
                ejercicioNext = getResources().getString(R.string.man_m2_1);
            }
            ImageView img = (ImageView) findViewById(R.id.image);
            img.setImageResource(R.drawable.clases_b_02);
            TextView nom = (TextView) findViewById(R.id.titulo);
            nom.setText(ejercicioName);

            gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; on IOException the GIF view stays empty and setup
            // continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, resumeOnStart stays false and
                // the timer stays paused after returning from the detail screen until continue is
                // pressed.
                isPaused =  true;
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


// Inicializar e iniciar el temporizador
        String duracionString = "35"; // Duración en segundos
        // Parses "35" into 35 seconds.
        duration=Integer.parseInt(duracionString);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused =  true;
                // The constructor is expected to show the dialog itself; the timer stays paused
                // after it closes.
                DialogInfoGiantSet  dialogInfo = new DialogInfoGiantSet(MainActivity3.this);
            }
        });

        //----banner para suscripción----------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when true the banner is hidden, otherwise an
        // ad is loaded into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Continuar el temporizador desde el tiempo restante
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the milliseconds recorded at the last tick before the pause.
                long durationRestan = timeRemaining;
                // Cancels the old timer so two timers never tick together and overwrite
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationRestan,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Flags are checked on every tick, so a pause takes effect within about
                        // 100 ms.
                        if (!isPaused && !isCanceled) {
                            // Actualizar la cantidad de tiempo restante y el progreso de la barra

                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            // With the default maximum of 100, progress is a percentage: duration
                            // 35 gives a divisor of 350, so 35000 ms maps to 100 and 17500 ms maps
                            // to 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Stored only on ticks that ran while not paused, so a resume starts
                            // no earlier than the last shown value.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stops this timer for good; resuming always creates a new
                            // CountDownTimer.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Reached only when the countdown runs to zero without being canceled.
                        onCountdownFinish();

                    }
                }.start();
                // Voice prompts default to on when the "voz" preference was never set.
                if (sharedPref.getBoolean("voz",true)) {
                    String senal = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created in onCreate before any click can happen.
                    ttsManager.initQueue(senal);
                }
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String senal = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(senal);
                }
                // Only sets the flag; the timer cancels itself on its next tick and timeRemaining
                // keeps the last shown value.
                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                isPaused = true;
                // Both flags are set so the timer stops and onStop does not schedule a resume for
                // this finishing screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The two strings are joined with no separator.
                    ttsManager.initQueue(pausa + name);
                }
                // The left arrow goes to Pause_3; the right arrow and a finished countdown go to
                // Pause_4.
                Intent intent3 = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent3);
                // Passing 0 for both animations switches off the transition between the two
                // screens.
                overridePendingTransition(0, 0);
                // Finishes this screen so it is not kept in the back stack.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                Intent intent3 = new Intent(MainActivity3.this,Pause_4.class);
                startActivity(intent3);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The dialog builds and shows itself from its constructor.
                DialogCerrarRutina dialogo = new MainActivity3.DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused =  true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused =  true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Drawn rotated by 180 degrees so the bar fills and drains from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // Created before the timer starts because onFinish and the button handlers speak through
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Casting before multiplying keeps the product in long arithmetic: 35 becomes 35000 ms.
        long durationMillis = (long) duration * 1000;
        // Definir el objeto CountDownTimer
        countDownTimer = new CountDownTimer(durationMillis,100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        // Actualizar la cantidad de tiempo restante y el progreso de la barra

                        textView.setText(String.valueOf((millisUntilFinished / 1000)));
                        // Same mapping as the resumed timer, where 350 is the divisor for 35
                        // seconds.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        // Cancels from inside the tick, so onFinish is never called for a paused
                        // or canceled run.
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    onCountdownFinish();
                }
            };
// Iniciar el temporizador
        countDownTimer.start();

        // Prepare the Interstital Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The result is not used; showing happens only in the exit dialog.
        mInterstitialAd.isLoaded();

        // Load a new interstitial whenever the current one is closed
        mInterstitialAd.setAdListener(new AdListener(){
            // Loads a new ad after each close so the next show has one ready.
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        //Initiate a general request for a interstital Ad
        requestNewInterstitial();

    }



    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including after the info or
        // detail screens.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which builds a new timer from timeRemaining and speaks
            // the resume prompt if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

   @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is canceled here and marked for resume; a paused one stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick, so no tick or finish runs
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the confirm dialog and pauses the exercise while
        // it is open.
        DialogCerrarRutina dialogo = new MainActivity3.DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused =  true;
    }

    /**
     * Shared by both timers; sets progress to 0 because the last tick may have left the bar above
     * zero.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        // Same target as the right arrow.
        Intent intent3 = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent3);
        overridePendingTransition(0, 0);
        finish();

    }

    //Cuadro de diálogo----------------------------------------------------
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the dialog in the constructor; context is this activity.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog, leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume; the user must press continue on the main screen.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen before finishing this one.
                    Intent intentEj = new Intent(getApplicationContext(), Clase13ActivityEntreno2.class);
                    startActivity(intentEj);

                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {mInterstitialAd.show();}

                    // Marks the run canceled so the timer stops before the screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    }
                });
            dialog.show();
        }

    }

    //----Android Admob------------------------------------
        private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty; the banner needs no follow-up when an ad loads or closes.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }});
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Keeps the banner's ad lifecycle in step with the activity; the check guards against a
        // banner view that was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // Pausing the banner stops its ad activity while the screen is in the background.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's ad resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    //-Método que solicita una nueva interticial
    private void requestNewInterstitial(){
        // Builds a fresh request each time, with DEVICE_ID registered as a test device.
        AdRequest adRequestInterstitial = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }

}
