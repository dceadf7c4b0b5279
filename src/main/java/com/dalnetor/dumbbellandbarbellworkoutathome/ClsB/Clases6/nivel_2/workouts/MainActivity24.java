/*
 * Runs one timed exercise screen of a superset routine: it shows the exercise title, a GIF loaded
 * from assets and a 35-second countdown that drives a text readout and a progress bar. Each
 * control that interrupts the exercise (info, share, pause, left, close, back) sets isPaused or
 * isCanceled, and most also stop the GIF; the running CountDownTimer reacts to those flags on its
 * next tick. The continuar button builds a fresh timer from the saved timeRemaining. Voice prompts
 * and the end whistle depend on the "voz" and "pito" keys in the default preferences, while the
 * banner and interstitial ads depend on subscription flags kept in a separate preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate; all four are passed to the detail screen, and the name
     * is also spoken when the left button leaves for the pause screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Created near the end of onCreate, before any click can reach it; every voice prompt goes
     * through its initQueue.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Shared by every timer created here: set true by info, class info, pause, left, close, share
     * and back, and cleared only by continuar, so a paused countdown stays paused until that
     * button is pressed.
     */
    private boolean isPaused = false;
    /**
     * Set by the left button and by leaving through the exit dialog; continuar clears it again.
     */
    private boolean isCanceled = false;

    /**
     * Countdown length in seconds; onTick divides by duration * 10, so it must not be zero.
     */
    private int duration;
    /**
     * Milliseconds still left, written on each live tick and read by continuar as the length of
     * the resumed countdown; while paused it keeps its last live value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Name of the preferences file for subscription flags, separate from the default preferences
     * that hold the voice and whistle settings.
     */
    public static final String PREF_FILE= "MyPrfDB";


    /**
     * Both helpers open the same file in private mode (0); the editor helper opens it again rather
     * than reusing getPreferenceObject.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads one subscription flag; an absent key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is set.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m9_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_6);
        // Asset file name read below to fill the GIF view; the same name goes to the detail
        // screen.
        ejercicioGif = "man_m9_6.gif";
        ejercicioVideo = "n9V9yrCnZoc";

        final TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);
        // Final copies so the anonymous info listener can pass them as extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // Reads the whole GIF asset into memory and hands the bytes to the view; on an IOException
        // the screen carries on without the animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        LinearLayout linearLayoutAltura = findViewById(R.id.info);
        // Opening the details pauses the countdown; on return it stays paused until continuar is
        // pressed, even though onStart restarts the GIF.
        linearLayoutAltura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        ImageView imageView1 = findViewById(R.id.ejer24);
        imageView1.setImageResource(R.drawable.ic_tool_8);

        //TIMER

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final String time = "35";

        // 35 seconds; with the divisor in onTick this gives progress 35000 / 350 = 100 at the
        // start and 0 at the end.
        duration = Integer.parseInt(time);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                // Only constructed, its reference not kept; the countdown stays paused after it.
                new DialogInfoSuperSet(MainActivity24.this);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is set the banner is hidden, and the nested
        // biyearly and yearly checks set the same GONE again; otherwise the banner is loaded. The
        // exit dialog uses the same test for the interstitial.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes from the paused state: clears both flags so the new timer ticks, and
                // restarts from timeRemaining rather than the full duration.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;

                // Cancels the earlier timer so two timers do not write to the same views or to
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Pause and close act only through these flags. A running timer
                        // cancels itself on its next tick, within 100 ms, after either is set.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress counts down with the time, for example 17500 ms left / 350
                            // = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update the value of timeRemaining
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Called when countdown finishes
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice prompts are on when the "voz" key is absent.
                boolean speech = sharedPref.getBoolean("voz", true);
                if(speech){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        })
        ;
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag and speaks; the timer stops itself on its next tick and
                // timeRemaining keeps the last live value for continuar.
                gifImageView.stopAnimation();
                boolean speech = sharedPref.getBoolean("voz", true);
                if(speech){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused =true;
            }
        })
        ;
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets both flags so the running timer cancels itself, since this activity
                // finishes and moves on to the pause screen.
                isPaused =true;
                isCanceled =true;

                boolean speech = sharedPref.getBoolean("voz", true);
                if(speech){
                    String vuelta = getResources().getString(R.string.pausa);
                    String volver = ejercicioName;
                    ttsManager.initQueue(vuelta+ volver);
                }

                Intent intent = new Intent(MainActivity24.this,Pause_24.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen immediate.
                overridePendingTransition(0, 0);
                finish();

            }
        })
        ;
        ImageView salir = (ImageView)findViewById(R.id.buttonClose);
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        // This screen has no next step, so the right button is hidden.
        siguiente.setVisibility(View.GONE);

        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog decides whether to leave; because the count is paused here, its
                // Continuar button only dismisses and does not restart the count.
                new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused =true;
                // Code to share
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored as its progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Must exist before any button can speak; clicks are delivered only after onCreate
        // returns, so it is ready for them.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity24.this);

        // 35 * 1000 = 35000 ms, ticking every 100 ms; textView and progressBar are assigned above,
        // before the first tick uses them.
        long millisInFuture = duration * 1000; // Convert duration to milliseconds
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update the value of timeRemaining
                }
            }

            @Override
            public void onFinish() {
                // Called when countdown finishes
                onCountdownFinish();
            }
        };
        // The first countdown starts as soon as the screen is created, with both flags false.
        countDownTimer.start();

        // Intersticial PopUp
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded here and loaded again after each close, so the exit path in
        // DialogCerrarRutina shows a fresh one.
        mInterstitialAd.setAdUnitId (getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; the countdown's flags are left as they are.
        gifImageView.startAnimation(); // Start the GIF animation
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation(); // Stop the GIF animation when the activity is stopped
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen, and pauses the count while it
        // is open.
        new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused =true;
    }

    /**
     * Runs from onFinish of whichever timer is live: empties the bar, shows the end text, then
     * plays the whistle and the spoken end prompt, each on when its key is absent.
     */
    private void onCountdownFinish() {
        // Perform actions when countdown finishes
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        boolean pito = sharedPref.getBoolean("pito", true);
        if(pito){
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean speech = sharedPref.getBoolean("voz", true);
        if(speech){
            String Ende = getResources().getString(R.string.end);
            ttsManager.initQueue(Ende);
        }
    }

    //interstitial popup

    private void requestNewInterstitial() {
        // Each request marks DEVICE_ID as a test device, as the banner request does.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd and has empty callbacks.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        // Resume ad (optional)
        super.onResume();
        // The banner is paused and resumed along with the activity.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pause ad (optional)
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroy ad (optional)
        super.onDestroy();
        // Stops whichever timer is current; onCreate always assigns countDownTimer, so it is set
        // here.
        countDownTimer.cancel();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Dialog Cerrar Rutina
    private class DialogCerrarRutina{
        /**
         * Builds, wires and shows the exit confirmation inside the constructor, so creating an
         * instance is the whole call; setCancelable(true) lets back dismiss it too.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the dialog layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarRutina = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and Continuar only dismiss; the countdown stays paused until
            // continuar on the screen is pressed.
            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This activity is finished below. Setting isCanceled below is what stops
                    // its countdown.
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_2.class));

                    // Shows the interstitial only when the monthly flag is off; the inner checks
                    // have empty bodies.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }

                    } else {
                        mInterstitialAd.show();

                    }
                    //Stop Timer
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
}
