/*
 * Runs one timed exercise step of a workout. It shows the exercise title, a GIF read from assets
 * and a 35-second countdown with a progress bar, and it speaks cues through TTSManager when the
 * "voz" preference allows. Pausing, info, share and close only set isPaused, and the running
 * CountDownTimer cancels itself on its next tick, leaving timeRemaining for the continue button to
 * restart from. The left button moves to P15 and the exit dialog returns to Clase6Nivel1Entreno15,
 * and both finish this screen. Ads show only when none of the three subscription flags is stored
 * as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * These four values are set once in onCreate and passed as extras to DetailActCls when the
     * info panel is tapped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //Timer
    private TextView textView;
    /**
     * Countdown length in seconds. It sets the start time (duration * 1000 ms) and the progress
     * divisor (duration * 10), so changing it rescales both the number and the bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    //Voz
    private TTSManager ttsManager = null;
    /**
     * Private preference file that holds the subscription flags, kept apart from the default
     * preferences read for "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";

    //Gif
    private GifImageView gifImageView;

    // Zeit
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen by the left button or by the exit dialog. Like isPaused, it
     * makes a running timer cancel on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick. It starts at 0, so pressing continue before
     * any tick has run starts a timer of 0 ms.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    //Suscripcion
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    //Suscripcion
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    //Suscripcion
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences pref = getPreferenceObject();
        // A missing key reads as false, so a user with no stored flag counts as not subscribed.
        return pref.getBoolean(itemId, false);
    }

    //Suscripcion
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        // commit() writes synchronously and returns whether it worked, but the result is not
        // checked here.
        prefEditor.putBoolean(itemId, value).commit();
    }


    ////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixes the screen to portrait for the whole activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Info clasecita
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the class info dialog stops the GIF and pauses the countdown, which
                // stays paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno15(M15.this);
            }
        });

        //Zuweisung:               titulo,       desc,         gif,       video
        ejercicioName  = getResources().getString(R.string.z102);
        ejercicioDesc  = getResources().getString(R.string.Desc_z102);
        // The GIF name is used both as the asset path loaded below and as the "gif" extra sent to
        // DetailActCls.
        ejercicioGif   = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        // titulo image
        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into a byte array before it goes to the view. An IOException
            // leaves the view without an image, and the rest of setup still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Info ejercicio
        LinearLayout mInfo = (LinearLayout) findViewById(R.id.info);
        mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                startActivity(intent);
            }
        });

        // titulo top
        ImageView mEjer15 = (ImageView) findViewById(R.id.ejer15);
        mEjer15.setImageResource(R.drawable.ic_tool_8);

        // sharedPref has to be set here, before any listener or timer callback can run, because
        // every one of them reads "voz" from it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);

        // Timer
        duration = Integer.parseInt("35");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Se valida que el usuario esta suscrito, en caso de no estarlo se muestra publicidad
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // Continuar
        ImageView weiter = (ImageView) findViewById(R.id.continuar);
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Continue restarts the GIF and clears both flags before building a new timer; the
              // flags must be clear or the new timer would cancel on its first tick. It also works
              // while the countdown is already running, restarting from the last tick.
              gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last ticked value by starting a new timer, after cancelling the
                // earlier one.
                long timeRemaining = M15.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets a flag, and the running timer cancels itself on its
                        // next tick, up to 100 ms later.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0–100. With duration 35 the divisor is
                            // 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            M15.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                };
                countDownTimer.start();
                // Voice cues default to on when the preference was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but clicks can only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(speak);
                }
            }
        });

        // Pause
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
                // The timer is not cancelled here. The flag is read by the timer's next tick,
                // which then cancels it.
                isPaused = true;
            }
        });

        // Botón izquierdo
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops on its next tick rather than
                // ticking on against a finishing activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.pausa);
                    speak += ejercicioName;
                    ttsManager.initQueue(speak);
                }
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch to P15 happen with no
                // transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón derecho
        ImageView right = (ImageView) findViewById(R.id.right);
        // The right button is hidden, so this screen offers no forward step.
        right.setVisibility(View.GONE);

        // Botón cerrar rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog is built and shown at once in its constructor. Closing it
                // without exiting keeps the countdown paused until continue is pressed.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text link through the system chooser, with the countdown
                // paused first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Timer
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation draws the bar mirrored, so as progress falls from 100 to 0 it
        // empties toward the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar el temporizador
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    String time = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(time);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Both timers end through onCountdownFinish, so end behaviour lives in one place.
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //Interstitial Full Screen Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial load starts as soon as the screen is created.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, so the animation started there is started again
        // here. Returning from another activity restarts the GIF without resuming the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
      // Stops the GIF whenever the activity is no longer visible.
      gifImageView.stopAnimation();
    }

    //Zurück
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses, instead of finishing the activity the default
        // way.
        new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Holds no state: creating it builds and shows the exit dialog, and no reference to it is
     * kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside only dismisses the dialog, the same as the
            // close icon and Continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Exiting opens the class screen and, for users without a subscription flag,
                    // shows the interstitial. It then finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));

                    if (!(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {
                        mInterstitialAd.show();
                    }

                    // Makes any timer still running cancel on its next tick after the activity
                    // finishes.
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

    // Fin del temporizador
    private void onCountdownFinish() {

        // Shows the end state. It plays a whistle when "pito" is on and speaks the end text when
        // "voz" is on, and both default to on.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }
    }

    private void requestNewInterstitial() {
        // Builds a fresh request each time, since it is called both at start-up and after every
        // close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /////////////////////////////ANUNCIO DE BASE///////////////////////////////
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        // The banner's listener is set after loadAd, and both of its callbacks do nothing.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /////////////////////////////ANUNCIO DE BASE///////////////////////////////
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, and pause, resume and destroy are passed to it
        // for subscribers too, whose banner is only hidden.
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
        // Cancels the last timer, so no tick updates views or speaks after the activity is
        // destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
