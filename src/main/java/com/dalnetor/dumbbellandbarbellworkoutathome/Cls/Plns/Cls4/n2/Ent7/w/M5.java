/*
 * Runs one timed exercise screen. onCreate fills the title from string resources, plays a GIF read
 * from assets and starts a 40-second countdown that drives a text label and a progress bar. The
 * buttons and the timer share the isPaused and isCanceled flags: any tick that finds either flag
 * set cancels the timer, and the continue button builds a new timer from timeRemaining. The screen
 * is left by the countdown ending, by the arrow buttons or by the exit dialog; each of these
 * starts another activity and finishes this one, with optional voice and whistle cues read from
 * the default preferences. Banner and interstitial ads are used only when the monthly subscription
 * flag, kept in a separate preference file, is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.C4N2E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.DialogInfoClases4Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity{
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Set by every control that stops the exercise; the running timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Milliseconds left at the last tick while running; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences that hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Exercise length in seconds; it sets the first timer length and the divisor for progress.
     */
    private int duration;
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String skuName) {
        SharedPreferences pref = getPreferenceObject();
        // A subscription key that was never saved reads as false, so ads stay on by default.
        return pref.getBoolean(skuName, false);
    }

    public void saveSubscribeItemValueToPref(String skuName, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(skuName, value);
        // commit writes before it returns, so a read made right after sees the new value.
        edit.commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixar orientação retrato
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Definir layout
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Building the dialog object also shows it; the timer has already been stopped by
                // the pause flag.
                DialogInfoClases4Nivel2Entreno7 d = new DialogInfoClases4Nivel2Entreno7(M5.this);
            }
        });

        //Informaciones del ejercicio
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name, read as bytes further down.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z28);

        // Set Visibility(Gone)
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);
        // Only ejer11 to ejer15 are hidden on this screen.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        //Set imagem class
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        //Title
        TextView t = findViewById(R.id.titulo);
        t.setText(ejercicioName);

        //GIF StartAnimation
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF asset into memory; if it cannot be opened the screen carries on
            // with no animation.
            byte[] decode = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(decode);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the info click listener can put them into the detail intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M5.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40 seconds: the first timer runs 40 * 1000 = 40000 ms, and progress divides by 40
        // * 10 = 400.
        duration = Integer.parseInt("40");// Segundos del Ejercicio

        // ANUNCIOS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden exactly when the monthly flag is true; the nested checks only hide
        // it again, so the biyearly and yearly flags do not change the result.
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
        //CONTINUAR
        final ImageView button2 = findViewById(R.id.continuar);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanuda el timer con el tiempo restante
                if (countDownTimer != null) {
                    // Cancels any earlier timer so that two timers never tick at once, for example
                    // when continue is pressed while already running.
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time with a 100 ms tick interval; the handlers
                // repeat those of the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto a 0–100 scale, for example 20000 ms /
                            // 400 = 50 and 40000 ms / 400 = 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Kept so that a later pause, or a stop of the activity, can resume
                            // from here.
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            // Stops at the first tick after a flag is set, so timeRemaining can be
                            // up to one tick older than the real pause moment.
                            cancel(); // Detener el contador si está en pausa o cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
            }
        });

        //PAUSE
        final ImageView button3 = findViewById(R.id.pausa);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
                // Pausing only sets the flag; the timer itself stops at its next tick.
                isPaused = true;
            }
        });

        //Exercício Anterior
        final ImageView button4 = findViewById(R.id.left);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags stops the timer and also keeps onStop from arranging a
                // resume, because this activity is about to finish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(sn);
                }
                // Goes to P5, then finishes with no transition animation so this screen leaves the
                // back stack.
                Intent i = new Intent(M5.this, P5.class);// Actividad a ir
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Próximo Exercício
        final ImageView button5 = findViewById(R.id.right);
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(sn);
                }
                // Same as the previous button but goes to P6, and the voice cue names the next
                // exercise.
                Intent i = new Intent(M5.this, P6.class);// Actividad a ir
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Sair do Treino
        final ImageView button6 = findViewById(R.id.buttonClose);
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit confirmation; the exercise stays paused while it is shown.
                DialogCerrarRutina d = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTILHAR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Contador
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the filled part is drawn from the opposite end as the value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners are set, but before any of them can run, since they need a
        // user click.
        ttsManager = new TTSManager();
        ttsManager.init(M5.this);
        // First countdown of the full duration; it follows the same rules as the timer built by
        // the continue button.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new interstitial each time one is closed, so a later exit has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First interstitial request, made when the screen opens.
        requestNewInterstitial();

    }

    //GIF - Atualizar Imagen
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first launch too; resumeOnStart is false then, so only the GIF starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic to rebuild the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; if the user paused by hand, the exercise
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly; it opens the exit dialog and pauses.
        DialogCerrarRutina d = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end handler for both timers: it clears the bar, plays the optional cues and moves on
     * to P6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sn = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(sn);
        }

        // Finishing without an animation, so this screen leaves the back stack.
        Intent i = new Intent(this, P6.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    //ANUNCIO RODAPÉ
    private void setUpBottomBanner() {
        // Builds the banner request with the DEVICE_ID test device added.
        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads the banner; the listener callbacks below are empty.
        mBottomBanner.loadAd(mAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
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
        // Passes the activity lifecycle to the banner; the null check guards the calls if the view
        // was not found.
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
     * Builds an interstitial request with a test device and loads it into the shared
     * mInterstitialAd.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog for leaving the workout; its constructor builds, wires and shows the
     * dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog without leaving.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Leaves for C4N2E7; the interstitial is shown only when the monthly flag is
                    // false, and the inner checks change nothing.
                    startActivity(new Intent(getApplicationContext(), C4N2E7.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }

                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Cancels the exercise so that no later tick or onStop resume runs before
                    // finish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

}
