/*
 * Runs one timed exercise screen. It loops a GIF from the app assets, counts down 40 seconds on a
 * text label and a progress bar, and moves on to P6 when time runs out. Every timer checks two
 * shared flags, isPaused and isCanceled, on each tick and cancels itself once either is set.
 * Resuming builds a fresh timer from the last remaining time. Subscription flags stored in MyPrfDB
 * decide whether the banner and interstitial ads are shown, while the "voz" and "pito" entries in
 * the default preferences turn spoken prompts and the end whistle on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.C5N1E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.DialogInfoClases5Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * The exercise name and the next exercise's name are both spoken in transitions. The GIF name
     * is an asset file path, and the video id is only forwarded to DetailActCls.
     */
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the private preferences file that holds the subscription booleans. It is separate
     * from the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. The application context is used, so the same file is opened
     * no matter which screen asks.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getPreferenceObject().edit();
        return editor;
    }

    /**
     * Returns false when the key has never been stored, so a user with no saved purchase is
     * treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey){
        return getPreferenceObject().getBoolean(itemKey, false);
    }

    /**
     * Writes synchronously with commit, so the value is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String itemKey, boolean value){
        getPreferenceEditObject().putBoolean(itemKey, value).commit();
    }

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    // Variables
    private boolean isPaused =false;
    /**
     * Set when the user leaves the exercise or exits the routine. Unlike isPaused, nothing in this
     * class clears it except pressing continuar.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while unpaused. The continuar button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so that onStart resumes it. A
     * countdown the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the exercise in seconds. It is used both for the starting time and as the progress
     * divisor, so changing it rescales the bar as well.
     */
    private int duration;

    /**
     * Default preferences that hold the "voz" and "pito" switches. Both default to true when
     * absent.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog only sets isPaused, so the running timer cancels itself
                // on its next tick. The user must press continuar to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno12(M5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        String title = ejercicioName;
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        String description = ejercicioDesc;
        ejercicioGif = "z38.gif";
        String gifName = ejercicioGif;
        ejercicioVideo = "8XToAM3I8YE";
        String videoId = ejercicioVideo;

        // Only the next exercise's display name is kept here. It is spoken before P6 is opened,
        // either by the right button or when the countdown ends.
        ejercicioNext = getResources().getString(R.string.z73);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen runs without an
        // animation.
        try{
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored){
        }

        //*********** Imagen que me lleva a las instrucciones del ejercicio actual ***********
        final String t = title;
        // Final copies let the click listener below capture the title, description, GIF name and
        // video id.
        final String d = description;
        final String g = gifName;
        final String v = videoId;
        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        // Pauses the countdown and opens DetailActCls with the four extras. Returning here leaves
        // the timer paused until continuar is pressed.
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(M5.this, DetailActCls.class);
                i.putExtra("titulo", t);
                i.putExtra("desc", d);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);

            }
        });

        // Loaded before any timer or button can run, because onTick, onCountdownFinish and every
        // click handler read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The 40 gives a 40 000 ms countdown and a progress divisor of 400.
        duration = Integer.parseInt("40");


        mBottomBanner =findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold. Otherwise setUpBottomBanner loads it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {mBottomBanner.setVisibility(View.GONE);}}}
        else {

            setUpBottomBanner();}

        // botón que me permite reanudar la rutina
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Clears both flags before the new timer starts, so its first tick is not
                // cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer has to be cancelled here. Otherwise, with isPaused now false, it
                // would keep ticking and both timers would update the views and call
                // onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisec) {
                        // Pausing or leaving only sets the flags, and each running timer cancels
                        // itself on its next tick.
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisec / 1000));

                            // For example, with 20 000 ms left and a duration of 40, this gives
                            // 20000 / 400 = 50.
                            int progress = (int) (millisec / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisec;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Announces the resume only when the "voz" switch is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text =getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Botón que me permite pausar la rutina
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stops the GIF, speaks the pause prompt, then sets isPaused. The timer notices
                // the flag on its next tick and cancels itself, keeping the last timeRemaining.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text =getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }});
        // ******* Botón que me lleva al ejercicio anterior *********************
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting isCanceled as well makes sure the timer stops even if this activity is
                // never finished normally.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String z =getResources().getString(R.string.pausa);
                    String w =ejercicioName;
                    // The two strings are joined with no separator between them. Here the current
                    // exercise's name is spoken.
                    ttsManager.initQueue(z+w);
                }

                // Opens P5 without a transition animation. finish then takes this screen off the
                // back stack.
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }});

        // Botón que me lleva al siguiente ejercicio

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same flow as the left button, but it announces and opens the next exercise,
                // exactly as onCountdownFinish does.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String z =getResources().getString(R.string.pausa);
                    String w =ejercicioNext;
                    ttsManager.initQueue(z+w);
                }

                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }});

        // Cerrar la actividad realizada

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is built and shown in its own constructor. The countdown is paused
                // only afterwards.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        // Compartir la app en redes sociales

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store listing address as plain text through the system chooser.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                // Start the chooser
                startActivity(Intent.createChooser(sendIntent,"Share with"));

            }});

        //********************* progressBar & timer
        // Initialization
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotating by 180 degrees draws the bar mirrored, so the shrinking progress value drains
        // from the opposite end.
        progressBar.setRotation(180);

        // The progress bar and label must be assigned before the timer below starts, because every
        // onTick writes to them.
        textView = (TextView) findViewById(R.id.timer);

        // Initialize texttospeech Engine
        ttsManager = new TTSManager();
        // Created before onCreate returns, so any click handler that speaks already has an
        // initialised manager.
        ttsManager.init(this);
        // Create a new countdown timer
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisec) {
                if(!isPaused && !isCanceled){
                    // Integer division truncates, so 39 950 ms shows as 39.
                    textView.setText(String.valueOf(millisec / 1000));

                    // Remaining time scaled to 0..100 of the full duration
                    int progress = (int) (millisec / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisec;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // Timer is ready to start
        countDownTimer.start();

        // Create the InterstitialAd and set it up.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());


        // The unit id comes from resources. Loading begins in requestNewInterstitial, after the
        // listener is attached.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Loads a fresh ad each time one is closed, so a later exit from the routine has
                // an ad ready to show.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }
    //************************ END OnCreate ************************************

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, even when the countdown itself
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar click path, so the countdown resumes from timeRemaining and the
            // resume prompt is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is suspended and marked to resume. Cancelling here
        // directly stops it without waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same exit confirmation as the close button instead of leaving at once.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void onCountdownFinish()
    {
        // Resets the bar, because the last tick leaves it at a small non-zero value.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String z =getResources().getString(R.string.pausa);
            String w =ejercicioNext;
            ttsManager.initQueue(z+w);
        }
        // Opens P6 with no animation and finishes this screen, so back does not return to a
        // completed countdown.
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }



    // CUADRO DE DIALOGO PREVIO AL CIERRE DE LA RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds a title-less dialog with a transparent window and shows it at once. Both the
         * close icon and the continue button only dismiss it, so the countdown stays paused.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside the dialog or the back key dismiss it, just like
            // the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView button_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button button_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button button_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            button_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            button_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and those below it with the same
                    // affinity before C5N1E12 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E12.class));
                    // The interstitial is shown only when the monthly flag is false. When it is
                    // true, no ad is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                        {}}}
                    else {
                        mInterstitialAd.show();
                    }



                    // Makes sure any timer still alive cancels itself on its next tick, after the
                    // activity has been told to finish.
                    isCanceled = true;
                }
            });

            button_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
        // ANUNCIOS _ ADMOB
    private void setUpBottomBanner() {

        // Every request built in this class registers DEVICE_ID as a test device.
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
    //****************  ADMOB - BANNER
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner. The null check covers calls made before
        // onCreate has assigned it.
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

    private AdView mBottomBanner;

    /**
     * Test device id passed to both ad requests in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private InterstitialAd mInterstitialAd;
    // Crear un nuevo anuncio
    private void requestNewInterstitial() {
        // Each call starts a new load, which replaces any ad already loaded.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }



}
