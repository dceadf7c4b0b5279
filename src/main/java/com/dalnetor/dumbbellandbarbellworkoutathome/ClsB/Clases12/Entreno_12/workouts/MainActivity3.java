/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, a looping GIF from the
 * assets, and a 35-second countdown that drives a progress bar and a seconds label. Every button
 * and lifecycle callback shares two flags, isPaused and isCanceled. Each timer checks them on its
 * next tick and cancels itself, while timeRemaining keeps the last ticked value so the continue
 * button can restart a fresh timer from there. When the countdown ends, or the next or back button
 * is pressed, it speaks an optional cue, opens a pause screen and finishes; subscription flags
 * decide whether ads are loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds. It sets the first timer's length and is also the divisor
     * that turns remaining milliseconds into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the exercise; a running timer sees it only at its next 100
     * ms tick and then cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so neither a ticking timer nor onStop treats the
     * exercise as still running.
     */
    private boolean isCanceled = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Milliseconds left at the last tick, kept so the continue button can build a new timer that
     * resumes from this point.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was actually running, so onStart can resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;
    /**
     * Registered as a test device on the banner ad request.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens PREF_FILE in mode 0 (private to the app); the subscription getter and setter both read
     * and write this same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A product id that was never saved reads as false, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ProductId) {
        return getPreferenceObject().getBoolean(ProductId, false);
    }

    public void saveSubscribeItemValueToPref(String ProductId, boolean value) {
        // commit writes synchronously, so a later read in the same process sees the new value.
        getPreferenceEditObject().putBoolean(ProductId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //  ESTATIC DATA FROM EJERCICIOS

        //Tittle
        ejercicioName = getResources().getString(R.string.man_m7_1);
        //Description
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        //GIF ASSET
        ejercicioGif =  "man_m7_1.gif";
        //ID VIDEO YOUTUBE
        ejercicioVideo = "yqgVG9zGJmY";
        //Next EJERCICIO
        ejercicioNext = getResources().getString(R.string.man_m7_15);

        //  VARIABLES FOR VOIDS

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        //  icono ENTEÑAMIENTO
        ImageView ivEntrenamiento = findViewById(R.id.image);
        ivEntrenamiento.setImageResource(R.drawable.clases_b_09);

        //  titulo ENTRENAMIENTO
        TextView tvTitulo=findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory. On IOException the view simply stays empty
            // and the timer still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        //  ICONO IMPLEMENTOS FITNESS
        ImageView ejericicio3 = findViewById(R.id.ejer3);
        ejericicio3.setImageResource(R.drawable.ic_tool_8);

        // VENTANA DESCRIPCION CON DATOS DEL EJERCICIO
        LinearLayout llInfo = findViewById(R.id.info);
        llInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the exercise. Because isPaused is already true,
                // onStop does not arm resumeOnStart, so the user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String seconds = "35";
        // With "35", the first timer runs for 35000 ms.
        duration = Integer.parseInt(seconds);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno4(MainActivity3.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks only hide it again; otherwise a banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else setUpBottomBanner();

        // IMPLEMENTO DE BOTON START O CONTINUAR
        ImageView ivContinuar = findViewById(R.id.continuar);
        ivContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer first so two timers never tick and write the label at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last ticked value; for example, paused at 12400 ms, the new
                // timer runs 12.4 seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // This is where a pause or cancel set elsewhere takes effect, up to 100 ms
                        // after the flag changed.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division drops the fraction; 12400 ms shows as 12.
                            textView.setText(String.valueOf(millisUntilFinished / 1000 + 0));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50, tracking the share of the exercise left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The voice cue preference "voz" defaults to true when it was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // IMPLEMENTOS DE BOTON PAUSA
        ImageView ivPausa = findViewById(R.id.pausa);
        ivPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag is set; the running timer cancels itself on its next tick, leaving
                // timeRemaining where it stopped.
                isPaused = true;
            }
        });

        // IMPLEMENTOS DE BOTON BACK
        ImageView ivLeft = findViewById(R.id.left);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set so the timer stops and onStop will not arm an automatic
                // resume as the activity goes away.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt_pause = getResources().getString(R.string.pausa);
                    String txt_next = ejercicioName;
                    ttsManager.initQueue(txt_pause + txt_next);
                }
                // Back leads to the Pause_3 screen, while next and a finished countdown both lead
                // to Pause_4.
                Intent intent2 = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent2);
                // Passing 0 for both animations switches screens without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // IMPLEMENTO DE BOTON NEXT
        ImageView ivRight = findViewById(R.id.right);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt_pause = getResources().getString(R.string.pausa);
                    String txt_next = ejercicioNext;
                    ttsManager.initQueue(txt_pause + txt_next);
                }
                Intent intent2 = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //  IMPLEMENTOS DE BOTON CLOSE
        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog decides whether to leave the routine; the exercise stays paused
                // meanwhile, since continue is the only control that clears isPaused.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BOTON SHARE
        ImageView imgShare = findViewById(R.id.buttonShare);
        // Sharing pauses the exercise in the same way as the info screen, so it stays paused after
        // the chooser closes.
        imgShare.setOnClickListener(new View.OnClickListener() {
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

        progressBar = findViewById(R.id.progressBar);
        // The progress bar is rotated 180 degrees, so it is drawn mirrored as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created here, before any click can reach initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long milliseks= duration* 1000L;
        // The first timer covers the full duration and uses the same tick logic as the one built
        // by the continue button.
        countDownTimer = new CountDownTimer(milliseks, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000 + 0));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The interstitial is built with the application context and the ad unit id from
        // resources.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloading after each close means the next show call has a fresh ad to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial is requested now, so one can be loaded by the time the close
        // dialog asks to show it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its handler, which builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is stopped only if it was running, and its state is remembered; an already
        // paused or cancelled exercise stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog instead of the default finish, pausing the exercise while it
        // is open.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //ON COUNTDOWN FINISH TIMER AND MOVE TO NEXT ACTIVITY E.G - PAUSE
    private void onCountdownFinish() {
        // Zeroes the bar because the last tick can leave a small nonzero value.
        progressBar.setProgress(0);
        // The whistle preference "pito" defaults to true when it was never set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String txt_pause = getResources().getString(R.string.pausa);
            String txt_next = ejercicioNext;
            ttsManager.initQueue(txt_pause + txt_next);
        }
        // A finished countdown goes to the same Pause_4 screen as the next button.
        Intent intent2=new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent2);
        overridePendingTransition(0, 0);
        finish();
    }

    //Sets up a Banner Ad when the User is Unsubscribed
    private void setUpBottomBanner(){

        // Loads one banner; the listener callbacks are empty, so load and close events cause no
        // further action.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice (DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    //Google Ads
    @Override
    public void onResume() {
        super.onResume();
        // Banner lifecycle calls are forwarded only when the view was found.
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

    //ADMOB INTERSTITIAL ADS
    private void requestNewInterstitial() {
        // Each call builds a new request with the same test device and reloads the interstitial.
        AdRequest adRequest=new AdRequest.Builder().addTestDevice ( "89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
        mInterstitialAd.loadAd(adRequest);
    }

    //DIALOG FOR QUITTING THE CURRENT ROUTINE
    private class DialogCerrarRutina {
        /**
         * Builds and shows a titleless dialog with a transparent background. The close icon and
         * continue button only dismiss it, so the exercise remains paused until continue is
         * pressed on the main screen.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView imgCancel = dialog.findViewById(R.id.buttonCerrar);
            Button btnOK = dialog.findViewById( R.id.buttonSalir);
            Button btnC=dialog.findViewById (R.id.buttonContinuar);
            imgCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the routine screen. This activity and the dialog are closed at the end.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno12.class);
                    startActivity(intent);
                    // Only the monthly flag decides whether the interstitial is shown; when it is
                    // false, the ad appears over the routine screen just started.
                    if(getSubscribeItemValueFromPref (SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref (SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref (SubsActivity.yearlyId);
                        }
                    } else{
                        mInterstitialAd.show();
                    }
                    // Marks the exercise as cancelled so any still-running timer cancels itself on
                    // its next tick before the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            btnC.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
