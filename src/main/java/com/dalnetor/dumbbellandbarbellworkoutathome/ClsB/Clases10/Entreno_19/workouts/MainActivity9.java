/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * read from assets, counts down 35 seconds with a timer label and progress bar, then opens the
 * next rest screen. Pausing works through the shared isPaused and isCanceled flags, which every
 * timer tick checks; resuming builds a fresh timer from the last stored timeRemaining. The arrow
 * buttons and the end of the countdown may speak through TTS before they start Pause_9 or Pause_10
 * and finish this activity. onStop and onStart save and restore a running countdown by simulating
 * a press on the play button. Banner and interstitial ads run unless a monthly subscription flag
 * is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.Clase10ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    /**
     * Default shared preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches,
     * both of which default to true.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; used for the initial timer and as the progress divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause, navigation or dialog action; the next tick of a running timer sees it
     * and cancels that timer, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; play restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;
    String ejercicioName ;
    String ejercicioDesc ;
    String ejercicioGif ;
    String ejercicioVideo ;
    String ejercicioNext;
    /**
     * Separate private preferences file (mode 0) that holds the subscription flags, keyed by
     * product id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the product id has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String productId){
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value){
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity mid-countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.barra_m7_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_12);
        ejercicioGif = "barra_m7_12.gif";
        ejercicioVideo = "5pr-9FUZFX0";

        ejercicioNext = getResources().getString(R.string.barra_m7_17);

        ImageView clasesImage = (ImageView)findViewById(R.id.image);
        clasesImage.setImageResource(R.drawable.clases_b_09);
        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // Reads the whole asset into memory for GifImageView; on IOException the view gets no
            // image and the rest of setup carries on.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies that the info listener below can capture.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejerGeneral= (ImageView) findViewById(R.id.ejer9);
        ejerGeneral.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layout = findViewById(R.id.info);

        // Opens the detail screen for this exercise; since isPaused is already true when onStop
        // runs, the countdown is not resumed on return and the user must press play.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity9.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                MainActivity9.this.startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer below runs 35000 ms.
        duration = Integer.parseInt("35");

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object shows itself from its constructor; the countdown stays paused
                // after it closes.
                new DialogInfoClase9Entreno8(MainActivity9.this);
            }
        });

        //Botton Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when true the banner is hidden (the nested biyearly and
        // yearly checks just hide it again), otherwise the banner is loaded.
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
        ImageView play= (ImageView) findViewById(R.id.continuar);
        // Resume: any existing timer is cancelled first so that two timers never tick at once. The
        // new timer starts from timeRemaining; if no tick has stored a value yet it is 0 and the
        // timer finishes at once, opening the next screen.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @SuppressLint("SetTextI18n")
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // duration * 10 is 350, so 35000 ms left gives 100 and 17500 ms gives
                            // 50: the percentage of the exercise still remaining.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update the time remaining
                        } else {
                            cancel(); // Cancel the countdown
                        }
                    }


                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but clicks only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pause= (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer is not cancelled here; its next tick sees the flag, cancels itself and
                // leaves timeRemaining at the last shown value.
                isPaused = true;

            }
        });

        ImageView back= (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop any pending tick, so the old timer cannot call onCountdownFinish
                // after this screen has moved on.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(text+ejercicio);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                MainActivity9.this.startActivity(intent);
                // Zero animations make the switch to the rest screen instant; finish removes this
                // exercise from the back stack.
                MainActivity9.this.overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView nex= (ImageView) findViewById(R.id.right);
        nex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(text+ejercicio);
                }
                // Right arrow skips ahead to the same screen that the end of the countdown opens.
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                MainActivity9.this.startActivity(intent);
                MainActivity9.this.overridePendingTransition(0, 0);
                finish();

            }
        });





        // Same behaviour as the system back key.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares plain text through the system chooser; the timer is paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                MainActivity9.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar runs from the opposite end as the progress value falls.
        progressBar.setRotation(180);


        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity9.this);

        // 35 * 1000 = 35000 ms; the tick interval of 100 ms sets how quickly pause is noticed.
        final long time = duration*1000; // Time in milliseconds

        countDownTimer = new CountDownTimer(time, 100) {

            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34999 ms shows "34".
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update the time remaining
                } else {
                    cancel(); // Cancel the countdown
                }
            }


            public void onFinish() {
            onCountdownFinish();
            }
        }.start();
        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after every close, so a fresh ad is requested for the next show.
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
        gifImageView.startAnimation();
        // Presses play, which resumes from timeRemaining and repeats the spoken resume cue if
        // enabled.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Reached when a timer runs out unpaused; it resets the bar, plays the optional whistle and
     * cue, then hands over to Pause_10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(text+ejercicio);
        }

        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        MainActivity9.this.startActivity(intent);
        MainActivity9.this.overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {
        // Both ad requests register DEVICE_ID as a test device.
        final AdRequest adRequest = new AdRequest.Builder()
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
    /**
     * Confirm-exit dialog; the constructor builds, wires and shows it, and no reference is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit goes to the workout's class screen; the interstitial is shown only when
                    // the monthly flag is false, and isCanceled stops any tick that is still
                    // pending before finish.
                    MainActivity9.this.startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno19.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue and the close icon only dismiss the dialog; the countdown stays paused
            // until play is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle events are forwarded to the banner so it pauses, resumes and releases together
        // with the activity.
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
     * Called once from onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
}
