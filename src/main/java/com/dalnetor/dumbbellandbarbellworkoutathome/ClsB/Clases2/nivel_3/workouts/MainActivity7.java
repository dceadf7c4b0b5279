/*
 * Runs one timed exercise of a giant-set routine: it shows the exercise title, a looping GIF read
 * from the app assets and a 35-second countdown on a reversed progress bar, then opens the next
 * pause screen when time runs out. The countdown is a CountDownTimer whose ticks check the shared
 * isPaused and isCanceled flags and store the time left in timeRemaining, so the play button can
 * build a new timer that starts where the last one stopped. The back arrow, the next arrow, the
 * exit dialog and the end of the timer each start another screen and then finish this one. Spoken
 * cues go through TTSManager when the "voz" preference is on. Banner and interstitial ads are
 * requested unless the saved monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One exercise screen whose only timing state is the pair of flags plus timeRemaining; every
 * control that leaves or halts the exercise works by setting those flags rather than by stopping
 * the timer directly.
 */
public class MainActivity7 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice on both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Separate preferences file holding the subscription flags, distinct from the default
     * preferences in sharedPref that hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Set to 35 in onCreate; it scales both the total timer length (duration * 1000 ms) and the
     * progress value (divided by duration * 10).
     */
    private int duration; // The duration of the progress bar in seconds
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back press and leaving; any running timer sees it on its
     * next tick and cancels itself.
     */
    private boolean isPaused = false;

    /**
     * Set only when the screen is being left, so onStop can tell a paused exercise from one that
     * is closing.
     */
    private boolean isCanceled = false; // Declarar una variable booleana para verificar si se ha cancelado
    /**
     * Starts at 0 and is overwritten on every tick, so it holds the time left as of the last tick
     * before a pause.
     */
    private long timeRemaining = 0L; // Variable to store the remaining time
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, so onStart knows to restart it; cleared as
     * soon as it is used.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Returns false when the key has never been saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        boolean value = getPreferenceObject().getBoolean(itemKey, false);
        return value;
    }
    public void saveSubscribeItemValueToPref(String itemKey, boolean isSubscribed) {
        // commit() writes the change synchronously before returning.
        getPreferenceEditObject().putBoolean(itemKey, isSubscribed).commit();
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    @SuppressLint("NotConstructor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locks the screen to portrait so a rotation never recreates the activity and restarts the
        // countdown from 35.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // These five values are fixed for this screen; ejercicioNext is the name spoken when
        // moving on to Pause_8.
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        ejercicioNext = getResources().getString(R.string.barra_m2_2);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        // GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        // Stream the raw GIF as an array of bytes
        try {
            // Reads the whole GIF into memory for GifImageView; on IOException the view stays
            // blank and the rest of onCreate still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Copies for the info listener, which forwards them to the detail screen as the "titulo",
        // "desc", "gif" and "video" extras.
        String msgTitulo = ejercicioName;
        String msgDesc = ejercicioDesc;
        String msgGif = ejercicioGif;
        String msgVideo = ejercicioVideo;

        // Define el array de recursos
        int[] iconos = {
                R.drawable.ic_tool_1,
                R.drawable.ic_tool_2,
                R.drawable.ic_tool_3,
                R.drawable.ic_tool_4,
                R.drawable.ic_tool_5,
                R.drawable.ic_tool_6,
                R.drawable.ic_tool_7,
                R.drawable.ic_tool_8,
                R.drawable.ic_tool_9,
                R.drawable.ic_tool_10,
                R.drawable.ic_tool_11,
                R.drawable.ic_tool_12,
                R.drawable.ic_tool_0
        };

        int index = 7; // Puedes cambiar la posición que quieras obtener

        // Zero-based, so index 7 selects R.drawable.ic_tool_8.
        int iconoResource = iconos[index];

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(iconoResource);


        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the GIF and the timer; the user must press play on
        // return to continue.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", msgTitulo);
                intent.putExtra("desc", msgDesc);
                intent.putExtra("gif", msgGif);
                intent.putExtra("video", msgVideo);
                startActivity(intent);
            }
        });


        // Default preferences, read for "voz" (spoken cues) and "pito" (whistle); both count as on
        // when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, which becomes 35000 ms for the first timer.
        duration = Integer.parseInt("35");


        // ImageView buttonInfoClases
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Showing the giant-set info dialog pauses the exercise the same way the pause button
        // does.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Dialog
                new DialogInfoGiantSet(MainActivity7.this);
            }
        });

        /* AdMob */

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        /* Revisa si ya fue comprado */
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // When the monthly flag is true the banner is hidden and no banner request is made,
            // whatever the other two flags hold; only a false monthly flag loads the banner.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            // AdMob
            // Load test Banner ad at the bottom
            setUpBottomBanner();
        }

        /* ATRAS */

        ImageView left = findViewById(R.id.left);
        // Back arrow: sets both flags so the timer stops on its next tick, speaks the pause text
        // followed by the current exercise name, then opens Pause_7 with no transition animation
        // and finishes.
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                isPaused=true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt1 = getResources().getString(R.string.pausa);
                    String txt2 = ejercicioName;
                    String str = txt1 + txt2;
                    ttsManager.initQueue(str);
                }

                Intent intency = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intency);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        /* PLAY */

        ImageView continuar = findViewById(R.id.continuar);
        // Play builds a new timer from timeRemaining because a cancelled timer cannot be resumed;
        // onStart also reaches this path through performClick.
        continuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false; // Resetear la variable cuando se inicia el temporizador

                // Retrieve the remaining time from the "timeRemaining" variable
                long remainingTime = timeRemaining;
                // Start the countdown with the remaining time
                if (countDownTimer != null) {
                    // Cancels any earlier timer so that two timers never tick at once and write
                    // timeRemaining concurrently.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) { // Verificar si se ha cancelado
                            cancel();
                            return;
                        }

                        // Integer division floors the seconds, e.g. 34999 ms shows 34.
                        textView.setText(String.valueOf(millisUntilFinished/1000));
                        // For 35 s the divisor is 350, so 35000 ms gives 100 and 17500 ms gives
                        // 50; the value falls toward 0 as time runs out.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished; // Save the remaining time
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speaks the continue cue each time play is pressed, including the automatic
                // restart from onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        /* PAUSE */

        ImageView pausa = findViewById(R.id.pausa);
        // Pause only stops the GIF, speaks the cue and sets the flag; the timer cancels itself on
        // its next tick.
        pausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        /* NEXT */

        ImageView right = findViewById(R.id.right);
        // Next arrow: the same hand-off to Pause_8 as a finished countdown, but with no whistle
        // and no progress reset.
        right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                isPaused=true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt1 = getResources().getString(R.string.pausa);
                    String txt2 = ejercicioNext;
                    String str = txt1 + txt2;
                    ttsManager.initQueue(str);
                }

                Intent intency = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intency);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /* ClOSE */

        // Encontrar el ImageView en la vista
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opens the exit confirmation and pauses; dismissing the dialog leaves the exercise paused
        // until play is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        /* SHARE */

        // Encontrar el ImageView en la vista
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses the exercise, then offers the app's store link as plain text through the system
        // chooser.
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                gifImageView.stopAnimation();

                isPaused = true;

                // SHARE Intent
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        // Looked up before the first timer starts, because every tick writes to the bar and the
        // timer label.
        progressBar = findViewById(R.id.progressBar);
        // With the rotation, the falling progress value drains the bar from the opposite side.
        progressBar.setRotation(180f); // Rotate the ProgressBar by 180 degrees

        textView = findViewById(R.id.timer);

        // initialize tts manager
        ttsManager = new TTSManager();
        // Must run before any voice cue is queued; cues only come from user clicks or timer
        // callbacks, which happen after onCreate returns.
        ttsManager.init(this);

        int totalRestDuration = duration * 1000; // Convert duration to milliseconds
        // First run of the full duration, started as soon as the screen is created, with no press
        // of play needed.
        countDownTimer = new CountDownTimer(totalRestDuration, 100) { // Update every 100 milliseconds
            @SuppressLint("DefaultLocale")
            @Override
            public void onTick(long millisUntilFinished) {

                // Pause and exit only set flags, so each tick checks them and cancels itself.
                // Pausing therefore takes effect on the next tick, up to 100 ms later, and
                // timeRemaining keeps the last value seen before the pause.
                if (isPaused || isCanceled) { // Verificar si se ha cancelado
                    cancel();
                    return;
                }

                textView.setText(String.valueOf(millisUntilFinished/1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished; // Save the remaining time
            }

            @Override
            public void onFinish() {

                onCountdownFinish();
            }
        };
        countDownTimer.start();


        // Load an ad into the AdMob Interstitial Ad instance
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requests a new ad after each one is closed, so one can be loaded for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        // Replays the play button so the timer continues from timeRemaining after the app returns
        // to the foreground.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume; an exercise the user paused stays paused when
        // the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so no tick runs while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Exit confirmation dialog, built and shown entirely in its constructor; it has a close icon,
     * a leave button and a continue button.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context contexto) {

            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it like the close icon, keeping the exercise
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // ImageView buttonCerrar
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            cerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Only dismisses the dialog; the timer stays paused until play is pressed.
                    dialog.dismiss();
                }
            });

            // Leave the routine and go back to the class list
            salir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // This activity is finished below; only isCanceled keeps its timer from
                    // moving on.
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_3.class));

                    // Show ad
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        // The interstitial is shown only when the monthly flag is false, the same
                        // rule that controls the banner.
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    } else{
                        // Admob Interstitial Ad
                        mInterstitialAd.show();
                    }

                    // Set before finish() so any tick that still fires cancels itself instead of
                    // updating the views.
                    isCanceled = true; // Setear la variable en true al cerrar el dialog
                    dialog.dismiss();
                    finish();
                }
            });

            // if button is clicked, close the custom dialog
            continuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Same as the close icon: the exercise stays paused after the dialog closes.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //do when the timer is finished
    private void onCountdownFinish() {
        // Progressbar
        progressBar.setProgress(0);
        // Sound
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only when "pito" is on, which is the default when the key is
            // absent.
            SoundPool.playWhistle(getApplicationContext());
        }
        // Text
        if (sharedPref.getBoolean("voz", true)) {
            String txt1 = getResources().getString(R.string.pausa);
            String txt2 = ejercicioNext;
            String str = txt1 + txt2;
            ttsManager.initQueue(str);
        }

        // Moves on to the pause before the next exercise and finishes this screen, so back from
        // there never returns here.
        Intent intency = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intency);
        overridePendingTransition(0, 0);
        finish();
    }

    @SuppressLint("ResourceType")
    private void setUpBottomBanner() {
        // Every banner request carries the test-device id.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load banner ad.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user has completed any resulting action on click.
            }
        });
    }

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
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Handle the back button press here
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Request a new interstitial ad to be loaded.
     */

    private void requestNewInterstitial() {
        // Builds a fresh request each time, because a new ad must be loaded after every one that
        // is shown.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
