/*
 * Runs a 40-second "get ready" countdown before the M2 exercise, showing that exercise's title and
 * an animated GIF loaded from assets. Two flags, isPaused and isCanceled, are shared by every
 * button, lifecycle callback and timer callback. Buttons only set these flags, and the running
 * timer cancels itself on its next tick. Resuming builds a new timer from timeRemaining, the value
 * saved by the last tick. When the countdown ends, or the user uses the arrows or the exit dialog,
 * the screen moves to M2, M1 or Cl8Act. Banner and interstitial ads are skipped based on
 * subscription flags in the MyPrfDB preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.Cl8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.DialogInfoClases8NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one countdown step; all of its state lives in the fields below and is changed on
 * the main thread by view listeners, timer callbacks and lifecycle methods.
 */
public class P2 extends AppCompatActivity {

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also sets the divisor that turns remaining milliseconds into
     * a 0–100 progress value.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action (pause button, info, share, close, back, onStop); the active
     * timer sees it on its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving toward another screen; unlike isPaused, it is never cleared except by
     * the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume
     * automatically.
     */
    private boolean resumeOnStart = false;
    ImageView ejer8;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private InterstitialAd mInterstitialAd;
    /**
     * Subscription flags come from the MyPrfDB file, while the whistle and voice settings come
     * from the default preferences read into sharedPref.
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
     * Returns false when the key has never been stored, so a user with no saved flag is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously and blocks until the value is on disk.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before inflating the layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Strings
        ejercicio0Name = getResources().getString(R.string.z11);
        // Text for the exercise that follows; ejercicio0Name is announced instead when going back
        // with the left arrow.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // Progress bar
        ejer11 = findViewById(R.id.ejer11);
        // Hides indicator slots 11 to 15 in the shared layout, leaving the other slots as the
        // layout defines them.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //titulo ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for the view; if the asset cannot be read, the
        // exception is ignored and the screen runs without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        //img Ejercicios
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer2 icon with the red colour resource, using SRC_IN so only the icon's shape
        // takes the colour.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_08);

        //Info
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Pauses the countdown and opens the detail screen with four extras. Because isPaused is
        // already true when onStop runs, resumeOnStart stays false, so on return the timer stays
        // paused until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P2.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //Ads config
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is stored as true; the nested checks only set
        // the same visibility again. In every other case a banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        //text pausa
        String pausa = "40";
        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // Progress bar
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt(pausa);
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so its fill visibly shrinks from the other end as
        // progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Inicializar lector
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds × 1000 = 40000 ms, the start value for the first timer.
        long timePause = duration * 1000;

        //Info clases
        ImageView infoClase = findViewById(R.id.buttonInfoClases);
        // Pauses like the info button, then builds the class info dialog with this activity as its
        // context.
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases8NoEquip infoClases8 = new DialogInfoClases8NoEquip(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P2.this);
            }
        });

        // PAUSA INICIO CUENTA ATRAS
        countDownTimer = new CountDownTimer(timePause, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing never cancels the timer directly. The next tick sees a flag, calls
                // cancel() and leaves timeRemaining as it was, so at most about 100 ms passes
                // before the pause takes effect.
                if (!isPaused && !isCanceled) {
                    String newTime = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(newTime);
                    // duration × 10 = 400, so 40000 ms gives 100 (full), 20000 gives 50 and 399
                    // gives 0; the bar's maximum is taken from the layout.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {

                //Pitido
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Lector Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String currentString = ejercicioName;
                    ttsManager.initQueue(currentString);
                }

                // Empties the bar before switching to M2 with no transition animation.
                // finishAffinity() also finishes the activities below this one that share its
                // affinity, so back from M2 does not return here.
                progressBar.setProgress(0);
                Intent i = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P2.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        //btn cerrar cuenta atras
        ImageView buttonCClose = findViewById(R.id.buttonClose);
        // Opens the exit confirmation and pauses the countdown; dismissing the dialog leaves it
        // paused.
        buttonCClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //btn compartir
        ImageView btnShare = findViewById(R.id.buttonShare);
        // Pauses, then offers a plain-text share of the app's store listing address through the
        // system chooser.
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Continuar cuenta atras
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes the countdown. The old timer is cancelled and a new one starts from the saved
        // timeRemaining, so the remaining time carries over. For example, a pause at 23400 ms
        // restarts from 23400 ms, and the bar continues from 58.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Lector Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String currentString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(currentString);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The value is copied before the new timer exists, because that timer's ticks
                // overwrite timeRemaining.
                long timeRemainingOnResume = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling first means two timers never tick together, even when continue is
                    // pressed while the countdown is already running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingOnResume, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            String newTime = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(newTime);

                            // Uses the same progress formula as the first timer, since duration is
                            // unchanged, so the bar lines up with the original 40-second scale.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Ends the same way as the first timer: whistle, spoken name, an empty bar,
                    // then M2 with finishAffinity().
                    public void onFinish() {

                        //Lector Voz
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String currentString = ejercicioName;
                            ttsManager.initQueue(currentString);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P2.this, M2.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        //Pausa cuenta atras
        ImageView buttonPausa = findViewById(R.id.pausa);
        // Only sets the flag and stops the GIF; the running timer stops itself on its next tick,
        // and timeRemaining keeps the last value shown.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Lector Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String currentString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(currentString);
                }

            }


        });

        //LEFT Flecha
        ImageView left = findViewById(R.id.left);
        // Sets both flags so the timer's next tick cancels it and onStop does not arrange a
        // resume, then moves back to M1 and announces the earlier exercise's name.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //Lector Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String currentString = ejercicio0Name;
                    ttsManager.initQueue(currentString);
                }
                // Uses plain finish(), unlike the countdown's end, so only this activity is
                // closed.
                startActivity(new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P2.this, M1.class));
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Right Flecha
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to M2, announcing the same name the
        // countdown's end would.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                //Lector Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String currentString = ejercicioName;
                    ttsManager.initQueue(currentString);
                }

                startActivity(new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P2.this, M2.class));
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Ads Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());  // Declare in onCreate()
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Starts the next load as soon as the shown ad is dismissed.
        mInterstitialAd.setAdListener(new AdListener() {  // For reload Ads
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * Restarts the GIF whenever the screen becomes visible. If onStop interrupted a running
     * countdown, the flag is cleared and the continue button is clicked in code, so the timer
     * resumes from timeRemaining and the resume phrase is spoken.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * When the screen leaves view mid-countdown, it records that it should resume, pauses and
     * cancels the timer. A countdown the user had already paused or cancelled is left untouched,
     * so it stays stopped after returning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it opens the same exit confirmation as the close button and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed(){
        // code here to show dialog
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request that marks one device as a test device and starts loading the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Test device id passed to the banner request; the interstitial request uses the same literal.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**
     * Loads one banner ad; both listener callbacks are empty, so loading and closing have no
     * further effect here.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * Forwards resume, pause and destroy to the banner. The null checks are there because these
     * callbacks also reach the banner when it was hidden rather than loaded.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Confirmation dialog for ending the routine. It is shown as soon as it is constructed, and
     * callers pause the countdown themselves.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonEntendido = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonEntendido.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Opens the class screen and ends this step; the interstitial is shown unless the
            // monthly flag is true, the same rule as the banner.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Cl8Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finish() means the onStop that follows does not
                    // arrange an automatic resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Closing the dialog either way keeps the countdown paused; the user must press
            // continue to go on.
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
