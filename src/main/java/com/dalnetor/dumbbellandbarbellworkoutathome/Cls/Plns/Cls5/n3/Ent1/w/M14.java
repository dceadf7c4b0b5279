/*
 * Runs one timed exercise screen: onCreate shows the exercise's name, icon and GIF, then starts a
 * 45-second countdown that redraws a circular progress bar and a seconds label on each 100 ms
 * tick. The flags isPaused and isCanceled are shared by the button handlers, the lifecycle methods
 * and the timers; a running timer checks them on each tick and cancels itself. timeRemaining keeps
 * the last ticked value so the continue button can restart from there. When the countdown ends, or
 * an arrow is pressed, the screen may speak a cue and then replaces itself with P15 or P14.
 * Subscription flags in a separate preference file decide whether a banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class M14 extends AppCompatActivity {

    //Publicidad
    public final static String PREF_FILE = "MyPrfDB";
    /**
     * Given to the ad request builder as a test device id in setUpBottomBanner.
     */
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Countdown length in seconds; also the base of the progress divisor, so the bar runs from 100
     * at the start down to 0.
     */
    private int duration;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Set by pause, info, detail, share, close and back actions; a running timer sees it on its
     * next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, written only in onTick; the continue handler starts
     * its new countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart resumes the timer rather than
     * leaving the user paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is MODE_PRIVATE; this file holds subscription flags, apart from the default
     * preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get the value of item from pref
    public boolean getSubscribeItemValueFromPref(String productId) {
        // A missing key reads as false, so a device with no stored purchase is treated as
        // unsubscribed and gets the banner.
        return getPreferenceObject().getBoolean(productId, false);
    }

    // After purchase, save the product(item) key in pref
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes synchronously, so a flag saved here is visible to the next
        // getSubscribeItemValueFromPref call.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase_ejercicio);

        //Dialog Instrucions
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and raising isPaused freezes the screen while the dialog is
                // open; the timer halts on its next tick and resumes only through the continue
                // button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno1(M14.this);
            }
        });

        //Datos Ejercicio
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z75);

        //Setting Imagen Circle
        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        //Setting Nombre Ejercicio
        TextView tv_act = (TextView)findViewById(R.id.titulo);
        tv_act.setText(ejercicioName);

        //Gif Animation
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // The GIF is read whole from assets into a byte array for the view; on an IOException
            // the view is left without an image and setup goes on.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Layout Activity DetailEx
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        //TOOL IMAGE
        ImageView imageTool = (ImageView)findViewById(R.id.ejer14);
        imageTool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.info);
        // The listener captures the local copies of the exercise data and passes them as extras to
        // the detail screen.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M14.this, DetailActCls.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);

                startActivity(i);
            }
        });

        // Default preferences supply the "voz" voice and "pito" whistle settings, both read with
        // true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String tiempo = "45";
        // The text "45" parses to 45, giving a 45000 ms countdown below.
        duration = Integer.parseInt(tiempo);

        //ShowAds
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether an ad is loaded; the nested biyearly and yearly
        // checks run only when monthly is true and just keep the banner hidden.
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

        //Temporizador - Siguiente
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Clearing both flags before building the timer keeps the new timer from
                // cancelling itself on its first tick; any older timer is cancelled first so two
                // never run together.
                long countDownTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer (countDownTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused == true || isCanceled == true) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10 turns milliseconds into a percentage of
                            // 45000: at 22500 ms left this gives 22500 / 450 = 50.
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

                // The spoken cue is queued only when the voice setting is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String ftxt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ftxt);
                }
            }
        });

        //Temporizador - Pausar
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only raises the flag; timeRemaining keeps the last tick's value, so
                // continue resumes near where the countdown stopped.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ftxt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ftxt);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised so the running timer cancels itself and onStop, called as
                // this screen finishes, does not set resumeOnStart.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ftxt = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(ftxt);
                }
                Intent a = new Intent(M14.this, P14.class);
                startActivity(a);
                // Zero transition animations make the switch between exercise screens instant;
                // finish removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as the left arrow, but the cue names the next exercise and the target
                // is P15, as when the countdown ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ftxt = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(ftxt);
                }
                Intent b = new Intent(M14.this, P15.class);
                startActivity(b);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Dialog Cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the timer paused; dismissing the dialog does not resume
                // it.
                new DialogCerrarRutina(M14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE
        ImageView share_act = (ImageView) findViewById(R.id.buttonShare);
        share_act.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text ACTION_SEND with a chooser lets the user pick any app that accepts
                // shared text.
                Intent sharintent = new Intent(Intent.ACTION_SEND);
                sharintent.setType("text/plain");
                sharintent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharintent, "Share with"));
            }
        });

        //Temporizador Circular
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation makes the circular bar fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech manager is created before any handler can run, since continue, pause, the
        // arrows and onCountdownFinish all queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Temporizador - al Inicio
        long countDownTime = duration * 1000;
        countDownTimer = new CountDownTimer (countDownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This timer behaves like the one made by the continue button: it cancels itself
                // once a flag is raised, otherwise it updates the label, the bar and
                // timeRemaining.
                if (isPaused == true || isCanceled == true) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs on first launch, when resumeOnStart is false and only the GIF is
        // started; after a detail or share screen the GIF restarts but the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A programmatic click reuses the continue handler to rebuild the timer from
            // timeRemaining and clear both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running when the screen is hidden is marked for resume; one the
        // user had already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen; it opens the same exit dialog as the close button and
        // pauses the workout.
        new DialogCerrarRutina(M14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Tick updates stop above 0 seconds, so the bar is set to 0 explicitly before leaving.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ftxt = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(ftxt);
        }
        Intent d = new Intent(M14.this, P15.class);
        startActivity(d);
        overridePendingTransition(0, 0);
        finish();
    }

    //Dialog Salir
    @SuppressWarnings("ALL")
    private class DialogCerrarRutina {

        /**
         * Builds a title-less, cancelable dialog with a transparent window background so the
         * layout's own shape shows.
         */
        private DialogCerrarRutina(final Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                    isCanceled = true;
                    // isCanceled stops the timer on its next tick; finishAffinity closes this
                    // task's activities before C5N3E1 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E1.class));
                }
            });

            // Like the close icon, this only dismisses; the workout stays paused until the
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    //Publicidad Inferior
    private void setUpBottomBanner(){
        // Called only for users whose monthly flag is false; the listener's callbacks are empty,
        // so loading has no side effects here.
        AdRequest adRequest = new AdRequest.Builder()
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

    //ShowAds
    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume, pause and destroy follow the activity lifecycle; the null checks
        // allow for findViewById returning no view.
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
