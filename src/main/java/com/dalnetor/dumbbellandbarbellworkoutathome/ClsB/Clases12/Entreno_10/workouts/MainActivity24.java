/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, an animated GIF read
 * from assets and a 35-second countdown with a progress bar, and speaks cues through TTSManager
 * while the "voz" preference is on. onCreate wires the buttons and starts the first
 * CountDownTimer. The pause, info, share and close buttons stop progress by setting isPaused, and
 * the back arrow also sets isCanceled; the running timer checks these flags on each tick and
 * cancels itself. The resume button then builds a new timer from timeRemaining. Banner and
 * interstitial ads are shown unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds subscription flags keyed by item id, opened with
     * mode 0 (private to the app).
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Added as a test device to every ad request built by requestNewInterstitial and
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it sets the first timer's start in milliseconds and the divisor
     * that turns remaining milliseconds into progress.
     */
    private int duration;
    private AdView mBottomBanner;
    /**
     * Read by every onTick: while either flag is true, the next tick cancels that timer instead of
     * updating the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a tick, so the resume button can start a new timer where
     * the old one stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private GifImageView gifImageView;
    /**
     * Each call reopens the same PREF_FILE store through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A flag that was never saved reads as false, so the screen treats the item as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }
    private TTSManager ttsManager = null;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Exercise data set in onCreate and passed to DetailActCls and to the spoken pause phrase.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView; on IOException the view gets
            // no bytes and the screen carries on without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // Final copies so the anonymous info listener can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                // The detail screen leaves the countdown stopped; it resumes only through the
                // resume button.
                isPaused = true;
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView ejer24 = (ImageView) findViewById(R.id.ejer24);
        ejer24.setImageResource(R.drawable.ic_tool_8);

        // Default preferences hold the "voz" (spoken cues) and "pito" (whistle) switches, both
        // read with true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time = "35";
        // Parses "35" into 35 seconds.
        duration = Integer.parseInt(time);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is only constructed here, with this activity as its context.
                DialogInfoClase9Entreno2 infoDialog = new DialogInfoClase9Entreno2(MainActivity24.this);

            }

        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // A true monthly flag hides the banner; the nested biyearly and yearly checks also only
        // hide it. With the monthly flag false the banner is loaded whatever the other flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // Para el GIF
        ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The resume button cancels the earlier timer and builds a new one from the saved
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Same tick rule and progress formula as the first timer built in
                        // onCreate.
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                };
                countDownTimer.start();

                // ttsManager is created later in onCreate, but this listener runs only after a
                // click, when it is already set.
                if (sharedPref.getBoolean("voz", true)){
                    String instr = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(instr);
                }
            }
        });

        // Para el GIF
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // keeping timeRemaining from the tick before.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String instr = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(instr);
                }
                isPaused = true;

            }
        });


        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer before the rest screen opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String nombrePausa = ejercicioName;
                    // The spoken phrase is the pause string joined directly to the exercise name,
                    // with no separator added here.
                    String fraseDescanso = pausa+nombrePausa;
                    ttsManager.initQueue(fraseDescanso);
                }

                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                // Passing 0 for both animations switches to Pause_24 without a transition, and
                // finish() removes this screen from the back stack.
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView der = (ImageView) findViewById(R.id.right);
        // This screen has no forward arrow.
        der.setVisibility(View.GONE);

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // DialogCerrarRutina shows itself in its constructor, so creating it is enough.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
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

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar shrink from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are set; the cues they speak rely on it being ready before
        // any click.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity24.this);

        // 35 seconds becomes 35000 milliseconds.
        int time2 = duration * 1000;

        countDownTimer = new CountDownTimer(time2, 100) {
            public void onTick(long millisUntilFinished) {
                // On a tick after pause or back, the timer cancels itself, so the display and
                // timeRemaining freeze at the last unpaused tick.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Divides by duration*10 to scale to 0–100: with 35 s the divisor is 350, so
                    // 35000 ms gives 100 and 17500 ms gives 50, while the text shows whole
                    // seconds, e.g. 34999 ms shows 34.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Runs the end sequence: bar to 0, end text, GIF stopped, whistle and voice.
            public void onFinish() {
                onCountdownFinish();
            }

        };
        countDownTimer.start();


        // Trata de crear un nuevo Interstitial en Google Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Set the adUnitId (defined in values/strings.xml)
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a new load, so a fresh ad is requested for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener(){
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
        // Restarts the GIF whenever the screen becomes visible again, such as after DetailActCls
        // closes, while the countdown stays paused until resume is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it opens the exit dialog and pauses, so the activity stays
        // open unless the dialog's exit button is used.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        // The whistle plays when "pito" is true or was never set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){
            String instr = getResources().getString(R.string.end);
            ttsManager.initQueue(instr);
        }
    }


    /**
     * Builds and shows the exit confirmation from its constructor; the close icon and the continue
     * button only dismiss it, leaving isPaused true, so the countdown waits for the resume button.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(com.dalnetor.dumbbellandbarbellworkoutathome.R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);


            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout list, shows the interstitial when the monthly flag is
                    // false, then marks the timer cancelled and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno10.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }


                    isCanceled =true;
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

    // Interstitial Function
    private void requestNewInterstitial() {
        // Builds a request marked with the test device and loads it into the shared interstitial;
        // called from onCreate and after every close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    // BottomBanner function
    private void setUpBottomBanner() {
        // Loads the bottom banner; its listener callbacks do nothing.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the banner calls; mBottomBanner is assigned in onCreate, before
        // any resume.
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
        // Cancels the current timer so it cannot tick or finish after the screen is destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
