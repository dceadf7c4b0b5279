/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title, an animated
 * GIF read from assets and static images, then counts down 40 seconds on a seconds label and a
 * progress bar. When the countdown ends it plays a whistle and speaks the exercise name if those
 * preferences allow, then opens M4. Pause, info, share, exit and back set isPaused, and the
 * running timer cancels itself on its next tick. Continuar rebuilds a new timer from
 * timeRemaining, and onStop and onStart reuse that button to pause and resume automatically. The
 * bottom banner and the interstitial shown on exit depend on the monthly subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when the user steps back to M3, while ejercicioName is the title
     * and is spoken when the countdown finishes or the user skips forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Started in onStart and by continuar, and stopped in onStop and by every action that pauses
     * the countdown.
     */
    private GifImageView gifImageView;

    // SharedPreferences for whistle and voice settings
    private SharedPreferences sharedPref;

    // CountDownTimer
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Whole seconds for the countdown, used both to build the starting milliseconds and to scale
     * the progress value in each tick.
     */
    private int duration;

    // Variables for tracking state and progress
    private boolean isPaused = false;
    /**
     * Each tick checks isPaused and isCanceled, and either being true makes the timer cancel
     * itself. Only the left, right and exit actions set isCanceled, and continuar clears it again.
     */
    private boolean isCanceled=false;
    /**
     * The last millisUntilFinished seen while the timer was running. Continuar restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance on every continuar, so code that cancels it must use the field,
     * not a saved reference.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was actually running, so onStart resumes a countdown the
     * system interrupted but not one the user paused.
     */
    private boolean resumeOnStart = false;

    // TTS Manager
    private TTSManager ttsManager = null;

    // Interstitial Ad
    private InterstitialAd mInterstitialAd;

    /**
     * Loaded only for users without the monthly flag. Otherwise it stays hidden but is still
     * paused, resumed and destroyed with the activity.
     */
    private AdView mBottomBanner;

    // For Subscription Item Value
    public static final String PREF_FILE = "MyPrfDB";;
    /**
     * Passed as the test device to both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // DEVICE ID เอาไว้ทดสอบ

    // Get SubscribeItem Value From SharePreference
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. The same file name is used for reading and for editing.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so a device with no saved purchase counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously. Its boolean success result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // ---------------------------------------------------- < Activity set up > ---------------------------------------------------- //


        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so the activity is not recreated on rotation and the
        // countdown keeps running.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // ---------------------------------------------------- < Título, gif, desc & imágenes set up > ---------------------------------------------------- //


        // Set up de título, gif, desc & video

        ejercicio0Name = getResources().getString(R.string.z06);
        ejercicioName = getResources().getString(R.string.z08);
        ejercicioDesc = getResources().getString(R.string.Desc_z08);
        // Asset file name used both to load the GIF here and to pass to DetailActCls.
        ejercicioGif = "z08" + ".gif";
        ejercicioVideo = "OzBfHyk3uvc";

        // Título
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory. If opening fails, the IOException is ignored and the
        // GIF view stays empty while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Imagen principal
        ImageView principal = findViewById(R.id.ejer4);
        principal.setImageResource(R.drawable.ic_ejercicios);
        principal.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // ---------------------------------------------------- < Imagen secundaria > ---------------------------------------------------- //

        // Imagen secundaria (local)
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_01);

        // ---------------------------------------------------- < DetailActCls Activity > ---------------------------------------------------- //

        // OnClickListener DetailActCls Activity (> gif, desc, video <)
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening details pauses through isPaused. When the user returns, onStop has already seen
        // isPaused as true and left resumeOnStart false, so the user must press continuar to
        // resume.
        info.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });


        // ---------------------------------------------------- < AdView set up > ---------------------------------------------------- //


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides whether the banner loads. The nested biyearly and yearly
        // checks only set GONE again on a banner that is already hidden.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();
        }


        // ---------------------------------------------------- < Textos estáticos set up > ---------------------------------------------------- //


        // Texto estático
        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);


        // ---------------------------------------------------- < Temporizador (ProgressBar & TextView) set up > ---------------------------------------------------- //


        // Duración del timer en segundos

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. For example, 40 becomes 40,000 ms for the timer and a
        // progress divisor of 400.
        duration = Integer.parseInt("40");

        // ProgressBar set up
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it drains toward the opposite end as the progress
        // falls.
        progressBar.setRotation(180f);

        // TextView control del timer
        textView = findViewById(R.id.timer);

        // Inicializar el TTSManager
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because both onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);

        // el countdown usa la variable milisegundos
        long millisInFuture = duration * 1000; /// params milisegundos por segundos

        // ---------------------------------------------------- < ButtonInfo & TimerActivity & ProgressBar & TextView > ---------------------------------------------------- //


        // OnClick listener of ButtonInfo = DialogInfoClases //
        ImageView ButtonInfo = findViewById(R.id.buttonInfoClases);
        ButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stops within one 100 ms tick and stays stopped until continuar builds
                // a new one.
                isPaused = true;
                DC1ActM3 dc = new DC1ActM3(P4.this);
            }
        });

        // Timer

        // imparte el siguiente texto segun el tiempo "millisUntilFinished / 1000" en el "millisInFuture * 1000"
        // y el progreso del contador segun el tiempo "millisUntilFinished" en el "milisegundos"

        countDownTimer = new CountDownTimer(millisInFuture, 100) { // params

            // With duration 40 the progress divisor is 400. At 20,000 ms left progress is 50, and
            // at 39,950 ms the label shows 39 because integer division truncates. Progress
            // therefore falls from 100 to 0 as a percentage of the full time.
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // calcular el progreso

                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // actualizar el progreso y el tiempo restante

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick stops further ticks and skips onFinish.
                    // timeRemaining keeps the last value recorded while the timer was running.
                    cancel();
                }
            }

            public void onFinish() {

                // reproducir pitido al final del contador
                if (sharedPref.getBoolean("pito", true)) {
                    // "pito" and "voz" default to true, so a user who never changed the settings
                    // hears both the whistle and the voice.
                    SoundPool.playWhistle(getApplicationContext());
                }

                // reproducir voz al final del contador
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // actualizar el progressBar de 0 a 0
                progressBar.setProgress(0);

                // acceder a la M4 automaticamente al final del contador

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so going back from M4 does not return here.
                finishAffinity();

            }
        };
        // Starts the first countdown right away in onCreate. Later countdowns come only from
        // continuar.
        countDownTimer.start();

        // ---------------------------------------------------- < Btns > ---------------------------------------------------- //


        // OnClick listener of ButtonClose = DialogCerrarRutina //
        ImageView ButtonExit  = findViewById(R.id.buttonClose);
        ButtonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown by its own constructor. Dismissing it with close or continue
                // does not restart the timer.
                DialogCerrarRutina d = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // OnClick listener of ButtonShare = Share app //
        ImageView ButtonShare  = findViewById(R.id.buttonShare);
        ButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store link as plain text through the system chooser, and the countdown
                // stays paused while the user shares.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent,"Share with");
                startActivity(shareIntent);


            }
        });

        // OnClick listener of ButtonContinue = Continue //
        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // reproducir la voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // detener la pausa, continuar el gif y poner el contador
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;
                // The timer cannot be resumed, so a new one starts from the saved remaining time.
                // The old one is cancelled first so two timers never tick at once. Pressing
                // continuar while the timer runs restarts it from the latest tick, losing at most
                // about 100 ms.
                long millisInFuture = timeRemaining;
                countDownTimer.cancel();

                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // calcular el progreso

                            int progress = (int) (millisUntilFinished / (duration * 10));

                            // actualizar el progreso y el tiempo restante

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    // Does the same as the first timer's onFinish, so a resumed countdown ends the
                    // same way as an uninterrupted one.
                    public void onFinish() {

                        // reproducir el nombre del ejercicio al final del contador
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // actualizar el progressBar de 0 a 0
                        progressBar.setProgress(0);

                        // M4
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();
            }
        });

        // OnClick listener of ButtonPause y play de nuevo Continuar//
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // detener el gif
                gifImageView.stopAnimation();
                // No cancel() call here. The timer notices isPaused and cancels itself on its next
                // tick.
                isPaused = true;

                // Reproducir la voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        // OnClick listener of ButtonLeft = Go Back to M3 //
        ImageView ButtonLeft  = findViewById(R.id.left);
        ButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused means onStop will not arm resumeOnStart.
                // Unlike onFinish, finish() closes only this activity.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // OnClick listener of ButtonRight = Go to M4 //
        ImageView ButtonRight = findViewById(R.id.right);
        // Skips the rest of the countdown. It speaks the current exercise name, the same text
        // spoken on a normal finish, and opens M4.
        ButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // ---------------------------------------------------- < GoogleAds set up> ---------------------------------------------------- //


        // Interstitial ad

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources. The first load is requested at the end of
        // onCreate.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();


        // Each time an interstitial closes, a new load is requested so an ad can be ready for the
        // next exit.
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
        // Restarts the GIF on every start, even while paused. onStop stops it again.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continuar listener, which also speaks the resume text when "voz"
            // is true and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Records a resume only for a running countdown, then pauses and cancels it so it does not
        // finish while the activity is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the activity. It opens the close-routine dialog and pauses the
        // countdown, as the close button does.
        DialogCerrarRutina d = new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class, so its listeners can reach the activity's ad, preference and finish methods. It
     * builds and shows its dialog entirely in the constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses the dialog and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts C1ActM3 first, then may show the interstitial, then finishes this
                    // activity.
                    startActivity(new Intent(getApplicationContext(), C1ActM3.class));
                    // GoogleAd Code Start
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // GoogleAd Code End
                    isCanceled=true;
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

    // ---------------------------------------------------- < GoogleAds extended > ---------------------------------------------------- //

    /**
     * INTERSTICIAL AD
     */

    private void requestNewInterstitial() {
        // Each call builds a fresh request with the test device and starts loading into the same
        // InterstitialAd instance.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Called only from onCreate for users without the monthly flag, so a hidden banner never
        // loads an ad.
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
     * AdView Section
     */

    @Override
    public void onResume() {
        // The banner is resumed, paused and destroyed with the activity so it does not keep
        // running while the screen is not in the foreground.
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
}
