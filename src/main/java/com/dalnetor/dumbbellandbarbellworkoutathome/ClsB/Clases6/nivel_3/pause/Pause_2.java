/*
 * Runs the ten-second rest screen shown before the next exercise of a giant set. It shows that
 * exercise's name and animated GIF and counts down on a text view and a progress bar. At zero it
 * can play a whistle and speak the name, then opens MainActivity2 and calls finishAffinity. The
 * pause, continue, lifecycle and navigation handlers all work through the shared isPaused,
 * isCanceled, timeRemaining and countDownTimer fields: setting a flag makes the running timer
 * cancel itself on its next tick, and continuing builds a new timer from the last saved remaining
 * time. Subscription flags kept in a separate preference file decide whether the banner and
 * interstitial ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds one countdown at a time in countDownTimer. Most handlers stop it only through the isPaused
 * and isCanceled flags; onStop and the continue button call cancel on it directly.
 */
public class Pause_2 extends AppCompatActivity {

    /**
     * Name of the preference file holding subscription flags. It is kept apart from the default
     * preferences, which store the whistle ("pito") and voice ("voz") settings.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private GifImageView gifImageView;
    private TextView textView;

    private SharedPreferences sharedPref;

    /**
     * Set by the pause button, info, share, the close button, back and onStop; the running timer's
     * next tick sees it and cancels instead of updating.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrow buttons or the exit dialog, so a timer left behind
     * cancels on its next tick instead of counting on.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick taken while running; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes it
     * automatically. A countdown the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    /**
     * Countdown length in seconds, also used to scale progress: dividing milliseconds by
     * duration*10 maps the full length to 100.
     */
    private int duration;
    private ProgressBar progressBar;

    String ejercicioName;
    /**
     * Spoken when the left arrow goes back to MainActivity1, while ejercicioName is the exercise
     * titled here and spoken on finish or skip.
     */
    String ejercicio0Name;
    private TTSManager ttsManager = null;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // Test device ID for ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo. SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m9_1);
        ejercicioName = getResources().getString(R.string.man_m9_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_7);
        ejercicioGif = "man_m9_7.gif";
        ejercicioVideo = "P0K-WxUm-OA";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read whole from assets into a byte array for GifImageView. If the asset
        // cannot be opened, the exception is swallowed and the view shows no animation, while the
        // rest of the screen still builds.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open( ejercicioGif ));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // Final copies let the anonymous click listener below read the values as they were set at
        // this point.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening details pauses the countdown. Because isPaused is already true when onStop runs,
        // returning does not auto-resume; the user has to press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0);
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video0);
                startActivity(intent);
            }
        });


        // set Bottom Banner ads --> if Subscribed then hide ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is false the banner loads, and when it is
        // true the banner is hidden whatever the biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            // if Subscribe item is purchased then hide the bottom banner
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    mBottomBanner.setVisibility(View.GONE);
            }

        } else {
            // subscription is not purchased then it will load bottom banner
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 10, so the countdown runs 10000 ms.
        duration = Integer.parseInt("10");
        progressBar = findViewById (R.id.progressBar);
        // Rotated by 180 degrees, so the bar is drawn flipped as the progress value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Init TTS
        ttsManager = new TTSManager();
        // The speech manager is set up before any timer or button can queue text on it.
        ttsManager.init(this);
        // The multiplication is done in int, 10*1000 = 10000, then widened to long.
        final long countDownMilliseconds = duration*1000;

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and GIF while the giant-set info dialog is open; nothing in this
        // handler resumes them afterwards.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet dialogInfo = new DialogInfoGiantSet(Pause_2.this);

            }
        });

        // Ticks every 100 ms. A running tick shows whole seconds and stores the time left: 7350 ms
        // shows 7 and sets progress to 7350/100 = 73. A tick after a pause or cancel calls cancel
        // instead, so timeRemaining keeps the last running value.
        countDownTimer = new CountDownTimer(countDownMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished)
            {
                if (!isPaused && !isCanceled)
                {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    this.cancel();
                }
            }

            @Override
            public void onFinish()
            {
                // Both settings default to true when never saved, so without stored settings the
                // user gets the whistle and the spoken name.
                if(sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true))
                {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from MainActivity2 does not land here;
                // overridePendingTransition(0, 0) removes the switch animation.
                final Intent intent = new Intent(Pause_2.this, MainActivity2.class);

                startActivity(intent);

                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Constructing the dialog shows it at once. Pausing here keeps the countdown from
                // finishing and leaving the screen while the user decides.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // Announces the continue phrase, restarts the GIF and clears both flags before the new
        // timer starts; otherwise the new timer's first tick would see a flag and cancel itself.
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(sharedPref.getBoolean("voz", true))
                {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume starts a new timer from the saved position and cancels the previous one
                // first, so two timers never drive the same views. timeRemaining
                // stays 0 until an unpaused tick runs, so a resume before that starts a 0 ms
                // countdown.
                long countDownMilliseconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countDownMilliseconds, 100) {

                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        if (!isPaused && !isCanceled)
                        {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            this.cancel();
                        }
                    }

                    // Like the first countdown's finish, this one checks the "pito" and "voz"
                    // settings.
                    @Override
                    public void onFinish()
                    {
                        if(sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true))
                        {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }

                }.start();

            }
        });

        // Only sets the flag, so the running timer stops on its next tick, at most about 100 ms
        // later. The voice prompt is queued only when the "voz" setting allows it.
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true))
                {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Setting both flags before leaving stops the countdown on its next tick. finish() closes
        // only this screen, unlike the countdown's finishAffinity.
        final ImageView buttonAtras = findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true))
                {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Skips the rest of the pause and goes straight to MainActivity2. It announces the
        // upcoming exercise as the countdown's finish does, but without the whistle.
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true))
                {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Init the Ads
        // Init Interstitial
        mInterstitialAd = new InterstitialAd( getApplicationContext() );
        mInterstitialAd.setAdUnitId( getResources().getString( R.string.interstitial_ad_unit_id ) );
        mInterstitialAd.isLoaded();
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        };
        mInterstitialAd.setAdListener(adListener);
        requestNewInterstitial();

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // onStart also runs after onCreate, when resumeOnStart is still false. After a stop that
        // interrupted a running countdown, a simulated continue click restarts it from
        // timeRemaining, voice prompt included.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running countdown is marked for resume. Its timer is cancelled directly here
        // rather than left to see the flag on a later tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so back opens the exit dialog instead of closing the screen.
        // Choosing continue there only dismisses it, leaving the countdown paused until the
        // continue button is pressed.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context ) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it the same way as the close icon,
            // with the countdown still paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageCerrar= dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            imageCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            } );

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the class screen first, then shows the interstitial only when the
                    // monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Show Interstitial Ad
                        mInterstitialAd.show();
                    }

                    // Stops the background countdown so it does not open MainActivity2 over the
                    // class screen; then the dialog is dismissed and this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            } );

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            } );

            dialog.show();
        }

    }


    /**
     * Reads a subscription flag from PREF_FILE. A key that was never saved reads as false, so ads
     * appear until a purchase flag is stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String subsName) {
        SharedPreferences myPrf = getPreferenceObject();
        return myPrf.getBoolean(subsName, false);
    }

    /**
     * commit writes to storage before returning; its boolean result is not checked here.
     */
    public void saveSubscribeItemValueToPref(String subsName, boolean status) {
        SharedPreferences.Editor myPrfsEditor = getPreferenceEditObject();
        myPrfsEditor.putBoolean(subsName, status).commit();
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Going through the application context reaches the same
        // file from any activity of the app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /*
     ****************************** Ad Settings Methods *****************************************
     * */

    // load and set the bottom Banner for the Ads
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device, so requests from that device are served test
        // ads.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Add the test Device --> Your Device
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });

    }

    /**
     *------------------------- Request at Interstitial New Ad-------------------------------------
     * */
    private void requestNewInterstitial() {
        // Called both at start and after each interstitial is closed, because a shown interstitial
        // has to be loaded again before it can be shown again.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * ------------------------- Resume Ads as this Activity is Resume -------------------------
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs even when the banner was hidden for subscribers, because hiding the view leaves the
        // field non-null; the null check covers a layout without the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * ------------------------- Pause the banner ad as this Activity is Pause -----------------------------------
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * ------------------------- Destroy Ads as this Activity is Destroy -------------------------
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroying the banner along with the activity releases its ad resources; after this
            // it must not be resumed again.
            mBottomBanner.destroy();
        }
    }


}
