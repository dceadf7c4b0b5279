/*
 * Runs one timed exercise screen: it shows the exercise's title, image and an animated asset GIF,
 * counts down 50 seconds with a progress bar and timer text, then opens the next exercise screen.
 * The pause, continue, previous, next, info, share and close controls all work through the shared
 * isPaused, isCanceled and timeRemaining fields. A running CountDownTimer checks the two flags on
 * each tick and cancels itself, and continuing builds a fresh timer from the last recorded
 * remaining time. onStop and onStart use resumeOnStart to halt a running countdown and later
 * restart it. Speech cues and a whistle follow the "voz" and "pito" default preferences, and a
 * stored monthly subscription flag decides whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.Cl23Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.DialogInfoClases23NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single exercise; the shared fields below carry the countdown state between the
 * click listeners, the timer callbacks and the lifecycle methods.
 */
@SuppressWarnings("ConstantConditions")
public class M13 extends AppCompatActivity {

    /**
     * Shows whole seconds left, written on each timer tick.
     */
    private TextView textView;

    /**
     * Countdown length in seconds; it is also the divisor base for the progress percentage.
     */
    private int duration;

    private ProgressBar progressBar;
    /**
     * Set by any action that leaves the countdown halted; a running timer sees it on its next tick
     * and cancels itself rather than being cancelled at once.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned for good, as when leaving for another exercise or closing
     * the routine, so onStop will not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; continuing starts a new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes just the countdowns
     * the user did not pause.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Shown when the routine is exited without the monthly subscription flag, and reloaded each
     * time it is closed.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Created in onCreate before the timer starts and before any button can be pressed, so the
     * listeners can queue speech through it.
     */
    private TTSManager ttsManager = null;

    //Voz
    private SharedPreferences sharedPref;

    //Subs
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Per-exercise values: the name and next name are read from string resources, the GIF is an
     * asset file name and the video value is passed on to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    //Gif
    private GifImageView gifImageView;

    /**
     * Passed to every ad request builder as a test device, unchanged.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Subs
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so only this app can read the subscription flags in this
        // file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subcsribeItemId) {
        SharedPreferences pref = getPreferenceObject();
        // A missing key reads as false, so a flag that was never saved counts as not subscribed.
        return pref.getBoolean(subcsribeItemId, false);
    }

    public void saveSubscribeItemValueToPref(String subcsribeItemId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subcsribeItemId, value);
        // commit writes synchronously, so the flag is stored before the method returns.
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // Fixed to portrait; the layout is only used in this orientation.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Información XML
        ejercicioName = this.getResources().getString(R.string.z23);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";
        ejercicioNext= this.getResources().getString(R.string.z20);

        //Foto
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_23);

        //Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and starts it; if the asset cannot be opened, the
        // GIF view just stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final locals for the info click listener to capture and pass as extras to the detail
        // screen.
        final String
                titulo2 = ejercicioName,
                desc = ejercicioDesc,
                gif = ejercicioGif,
                video = ejercicioVideo;

        //Imagene del Equipo
        ImageView equipo = findViewById(R.id.ejer13);
        equipo.setImageResource(R.drawable.ic_tool_8);


        //Play Descarga Info
        LinearLayout info = findViewById(R.id.info);
        // Opening details stops the GIF and sets isPaused, so the timer halts on its next tick;
        // since the countdown is then paused, onStop does not set resumeOnStart and the user must
        // press continue after returning.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        int time = 50;
        // Gives 50, so the timer below runs for 50 000 ms.
        duration = Integer.parseInt(String.valueOf(time));

        //Info Clases
        ImageView buttoninfoclases = findViewById(R.id.buttonInfoClases);
        // Like the info row, this stops the GIF and pauses the countdown before showing the info
        // dialog.
        buttoninfoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases23NoEquip(M13.this);
            }
        });


        //Subs
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Mensual
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Any stored monthly flag hides the banner; only without it is the banner loaded.
            mBottomBanner.setVisibility(View.GONE);
            //Trimestral
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                //Anual
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();
        }


        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes from timeRemaining with a fresh timer, because a cancelled CountDownTimer is not
        // restarted here; the old one is cancelled first so two timers never tick together.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Percent of the duration still left: with duration 50 the divisor is 500,
                        // so 25 000 ms left gives 50 and 50 000 ms gives 100.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speech cues are on unless the "voz" preference has been turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String textsn= M13.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textsn);
                }

            }

        });


        //PauseCuenta
        ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag; the timer stops on its next tick, within about 100 ms, keeping the
        // last timeRemaining for continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textsn= M13.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textsn);
                }
                isPaused = true;
            }
        });

        //Anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer stops and onStop, called after finish,
                // does not arrange a resume.
                isPaused=true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textpausa = M13.this.getResources().getString(R.string.pausa);;
                    String ejercicio = ejercicioName;
                    // Announces the current exercise name after the pause text before opening the
                    // previous screen, P13.
                    ttsManager.initQueue(textpausa + ejercicio);
                }

                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                // Passing 0, 0 turns off the switch animation, so the exercise screens replace
                // each other without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Siguiente
        ImageView right = findViewById(R.id.right);
        // Same as the previous-exercise handler, but it announces ejercicioNext and opens P14, the
        // same screen reached when the countdown ends.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused=true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textpausa = M13.this.getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(textpausa + ejercicio);
                }

                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar
        ImageView buttoncerrar = findViewById(R.id.buttonClose);
        buttoncerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the confirm dialog and halts the countdown; leaving the dialog without
                // exiting keeps the screen paused until continue is pressed.
                new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttoncompartir = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown like the other leave-the-screen actions, then sends a fixed
        // plain-text store address through a chooser.
        buttoncompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Tiempo
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so the fill drawn for the remaining percentage
        // shrinks from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMillis = duration * 1000;
        // Ticks every 100 ms; each tick updates the text, the bar and timeRemaining unless a flag
        // asks it to stop.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        //Anuncio Intesrticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requesting a new ad when one is closed keeps an interstitial loading for the next exit.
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
        // The GIF restarts on every start, but the countdown only resumes if onStop halted a
        // running one.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so resuming follows the same path as a manual
            // continue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted here and marked for resume; one already paused or
        // cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //AlertDialog
    @Override
    public void onBackPressed() {
        // Back does not leave at once; it opens the confirm dialog and pauses the countdown as the
        // close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //AlertDialgo (Cerrar)
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself; callers create an instance only for
         * this effect and keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the dialog be dismissed like the close and continue buttons,
            // leaving the routine paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //Cerrar
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            //Salir
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            //Continuar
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
                    // Exiting opens the class list screen and, without the monthly subscription
                    // flag, shows the interstitial before this screen finishes.
                    startActivity(new Intent(getApplicationContext(), Cl23Act.class));

                    //Mesual
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //Trimestral
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //Anual
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown abandoned so no resume is arranged when the activity
                    // stops.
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
            // Shown at the end so all three buttons are wired before the user can tap them.
            dialog.show();
        }
    }

    //Final Countdown
    private void onCountdownFinish() {
        //Cuenta
        progressBar.setProgress(0);

        //Pito//Voz
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays unless the "pito" preference has been turned off.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textpausa = this.getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(textpausa + ejercicio);
        }

        // A finished countdown moves on to the next exercise screen in the same way as the next
        // button.
        Intent intent = new Intent(M13.this, P14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Each ad request is built with DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the banner needs no further handling once its load is
        // requested.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate, so this null check only matters if the layout has no
        // banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads in the background; show is only called when the user exits the routine through the
        // dialog.
        mInterstitialAd.loadAd(adRequest);
    }
}
