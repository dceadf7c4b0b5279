/*
 * A single timed exercise screen for one workout routine. It shows the exercise name, a background
 * image and an animated gif read from the app assets, then runs a 35-second countdown that updates
 * a seconds label and a progress bar. When the countdown ends, or when the back or forward arrow
 * is pressed, it opens Pause_13 or Pause_12 and finishes itself. The flags isPaused and
 * isCanceled, together with timeRemaining, are shared by every timer and button: each tick cancels
 * its timer once either flag is set, and the resume button builds a fresh timer from the last
 * remaining time. Spoken cues and a whistle depend on the default preferences "voz" and "pito",
 * and banner ads load unless a monthly subscription flag is saved in MyPrfDB.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.Clase9ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    // preferences key
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * While either flag is true, the next timer tick cancels the running countdown. isCanceled
     * marks that this screen is leaving; isPaused alone can be undone by the resume button.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, as of the last tick that ran while the timer was active. The resume
     * button starts its new timer from this value.
     */
    private long timeRemaining = 0 ;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so that onStart can resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    /**
     * Countdown length in seconds. It sets the timer length and is also the divisor that scales
     * the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    // Banner Ads
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is a private file named MyPrfDB, kept apart from the default preferences that hold
     * "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get Preference Boolean
    public boolean getSubscribeItemValueFromPref(String getValueForItem) {
        SharedPreferences pref = getPreferenceObject();
        // A missing key reads as false, so a device with no saved subscription is treated as
        // unsubscribed.
        return pref.getBoolean(getValueForItem, false);
    }

    // Save Preference Boolean
    public void saveSubscribeItemValueToPref(String saveValueForItem, boolean itemValue) {
        SharedPreferences.Editor editor;
        editor = getPreferenceEditObject();
        // commit writes synchronously; its boolean result is ignored.
        editor.putBoolean(saveValueForItem, itemValue).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Clase 9 Entreno 2
        ejercicioName = getResources().getString(R.string.barra_m2_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_17);
        // Asset file name, opened at the read below and also passed to the detail screen.
        ejercicioGif = "barra_m2_17.gif";
        ejercicioVideo = "bH4BnTbBrf0";
        ejercicioNext = getResources().getString(R.string.man_m9_3);

        // Pantalla Fondo de Imagen
        ImageView backImage = findViewById(R.id.image);
        backImage.setImageResource(R.drawable.clases_b_09);

        // Pantalla titulo
        TextView txtNombre = findViewById(R.id.titulo);
        txtNombre.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the gif view is left empty and the rest of the screen still
        // works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);//Show the gif from its bytes
            gifImageView.startAnimation();//Start gif animation
        } catch (IOException ex) {
            // the gif is not shown if the asset can't be read
        }

        // Info
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Ejercicio
        ImageView backImage2 = findViewById(R.id.ejer12);
        backImage2.setImageResource(R.drawable.ic_tool_8);

        // Boton info
        LinearLayout btnInfo = findViewById(R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing through this flag stops the timer at its next tick. Because isPaused is
                // already true, a later onStop will not schedule an auto-resume, so the user has
                // to press the resume button.
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The default preferences hold "voz" (speech) and "pito" (whistle); a missing key counts
        // as true everywhere it is read.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // get the duration
        String str = "35";
        // 35 seconds: the initial timer gets 35 * 1000 = 35000 ms.
        duration = Integer.parseInt(str);

        // Boton Dialogo de Activity
        ImageView btnImfoClase = findViewById(R.id.buttonInfoClases);
        btnImfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno2 cuadro = new DialogInfoClase9Entreno2(MainActivity12.this);
            }
        });

        // Find Admob Bottom Banner View by ID
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //if user not subscribe subscription then it will show AdMob banner Ads
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //set bottom banner with Ads Id and Device Id
            setUpBottomBanner();
        } else {
            // When the monthly flag is set, no ad request is made and the banner is hidden.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        ImageView btnReanudar = findViewById(R.id.continuar);
        btnReanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume clears both flags so that the ticks of the new timer update the screen
                // again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long milisf = timeRemaining;
                // Any earlier timer is cancelled first, so two timers never write to the label and
                // bar at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is needed because a cancelled one is not restarted here; it counts
                // down from timeRemaining with 100 ms ticks.
                countDownTimer = new CountDownTimer(milisf, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Scales the remaining time to 0–100: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progressvalue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressvalue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause or cancel takes effect here, within about one tick interval,
                            // because the buttons only set flags.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String temp_value = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but clicks only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(temp_value);
                }
            }
        });

        ImageView btnPause = findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String temp_value = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(temp_value);
                }
                // The timer is not cancelled directly; the next tick sees the flag, cancels itself
                // and leaves timeRemaining at its last value.
                isPaused = true;
            }
        });
        // Boton atras
        ImageView btnAtras = findViewById(R.id.left);
        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops the old timer's ticks and keeps onStop from scheduling an
                // auto-resume while the screen closes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String temp_value = getResources().getString(R.string.pausa);
                    temp_value = temp_value + ejercicioName;
                    ttsManager.initQueue(temp_value);
                }
                Intent i = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(i);
                // A transition of 0, 0 switches screens without animation.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Boton para adelante
        ImageView btnAdelante = findViewById(R.id.right);
        btnAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String temp_value = getResources().getString(R.string.pausa);
                    temp_value = temp_value + ejercicioNext;
                    ttsManager.initQueue(temp_value);
                }
                // The forward arrow and a finished countdown both lead to Pause_13.
                Intent i = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton close
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown by its own constructor; the timer stays paused until the
                // user presses resume.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Button share
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // The bar is drawn rotated by 180 degrees.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms; this first timer starts right away when the screen is created.
        long milisinos = duration * 1000;
        countDownTimer = new CountDownTimer(milisinos, 100) {
            // Same tick logic as the resume timer: the label shows whole seconds, so 34999 ms
            // displays "34".
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progressvalue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressvalue);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, including the first start right after onCreate,
        // when resumeOnStart is still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler, which restarts the gif, rebuilds the timer from
            // timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for auto-resume; a countdown the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not close the screen. It pauses the countdown and asks through the
        // close dialog.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cuadro de dialogo para cerrar la rutina
    private class DialogCerrarRutina {
        /**
         * The dialog is built, wired and shown entirely in this constructor, so creating the
         * object is all the callers do.
         */
        private DialogCerrarRutina(Context contex) {
            final Dialog dialog = new Dialog(contex);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside or pressing back only closes the dialog; the
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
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
                    // Marks the screen as leaving before it opens the routine screen and finishes.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno2.class));
                    dialog.dismiss();
                    finish();
                }
            });
            // Continue only dismisses; the countdown resumes only through the resume button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Set to 0 explicitly because the last tick can leave a small value such as 1 on the bar.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // The spoken cue is the pause phrase followed by the next exercise name.
        if (sharedPref.getBoolean("voz", true)) {
            String temp_value = getResources().getString(R.string.pausa);
            temp_value = temp_value + ejercicioNext;
            ttsManager.initQueue(temp_value);
        }

        // A finished countdown moves on to Pause_13, the same screen the forward arrow opens.
        startActivity(new Intent(this, Pause_13.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Create Ads AdRequest
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        //load add view on bottom
        mBottomBanner.loadAd(adRequest);
        //set add Listener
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
        // Resume Admob Ads
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner, which was found in onCreate whether
            // or not an ad was loaded.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause Admob Ads
        if (mBottomBanner != null) {
            // Pauses the banner together with the activity.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy Admob Ads
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
