/*
 * Shows a 70-second rest countdown with an exercise GIF, title and a row of controls, then opens
 * MainActivity25 when it ends. onCreate loads the exercise texts and GIF, shows or loads the
 * bottom banner, and starts a countdown that ticks every 100 ms. Each tick writes the seconds, the
 * progress and timeRemaining. The click listeners, both timers and the onStop/onStart pair all
 * share isPaused, isCanceled, timeRemaining, countDownTimer and resumeOnStart. onStop must stop a
 * running countdown before onStart can restart it through the continue button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest countdown shown before MainActivity25. The pause button never cancels a timer directly: the
 * flags make the running timer cancel itself on its next tick, and "continuar" cancels it and
 * starts a fresh timer from timeRemaining.
 */
public class Pause_25 extends AppCompatActivity {
    /**
     * Rest length in whole seconds. It is set once in onCreate and is also the progress scale for
     * every timer, including resumed ones.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read by each tick; once it is true, the running timer cancels itself on its next tick,
     * within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (previous, next, exit), so a timer still ticking stops
     * instead of reaching onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed by the next onStart
     * so the countdown resumes automatically.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicio0Name, ejercicioGif, ejercicioVideo, ejercicioDesc;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Registered as a test device on every banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Separate from the default preferences in sharedPref: this file holds the subscription flags,
     * while the "pito" and "voz" settings come from the default preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    /**
     * Mode 0 is Context.MODE_PRIVATE. The application context is used so the store is the same one
     * any other screen opens with this name.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Uses commit, so the flag is written synchronously before the call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicio0Name is spoken when going back to MainActivity24. ejercicioName is both the
        // title here and the text spoken when moving on to MainActivity25.
        this.ejercicio0Name = getResources().getString(R.string.man_m2_8);
        this.ejercicioName = getResources().getString(R.string.man_m2_6);
        this.ejercicioDesc = getResources().getString(R.string.Desc_man_m2_6);
        this.ejercicioGif = "man_m2_6.gif";
        this.ejercicioVideo = "OKmjt5j5oH4";
        // Final copies so the info click listener can pass them to the detail screen as the
        // "titulo", "desc", "gif" and "video" extras.
        final String ejerciciotitulo = this.ejercicioName;
        final String ejerciciodesc = this.ejercicioDesc;
        final String ejerciciogif = this.ejercicioGif;
        final String ejerciciovideo = this.ejercicioVideo;

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into memory. On an IOException the view simply has no
        // animation, and setup of the timer and buttons continues.
        try {
            InputStream inputStream = getAssets().open(this.ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageView = (ImageView) findViewById(R.id.ejer25);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        // Opening the detail screen pauses the countdown. When the user comes back, onStart will
        // not resume it because isPaused was already true before onStop, so the continue button
        // has to be pressed.
        final LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_25.this, DetailActCls.class);
                i.putExtra("titulo", ejerciciotitulo);
                i.putExtra("desc", ejerciciodesc);
                i.putExtra("gif", ejerciciogif);
                i.putExtra("video", ejerciciovideo);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden (the nested checks
        // only hide it again), and when it is false an ad is loaded whatever the other two flags
        // hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else{
            setUpBottomBanner();
        }



        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound and voice settings are read from here at each use, so a change made in another
        // screen takes effect on the next prompt.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 70 seconds. The local long on the next use shadows this field, giving 70 * 1000 = 70000
        // ms for the first timer.
        duration = Integer.parseInt("70");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as the value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long duration = this.duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Showing the giant-set info dialog pauses the countdown. Dismissing that dialog does not
        // restart it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_25.this);
            }
        });

        // Ticks every 100 ms. Like the resumed timer, this one plays the whistle and checks the
        // voice setting in onFinish.
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 so the value runs from 100 down to 0. With 70 s:
                    // 70000 / 700 = 100, 42000 / 700 = 60, and anything under 700 ms gives 0.
                    int progress = (int) (millisUntilFinished / ((Pause_25.this.duration) * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is the only place the first timer stops after a pause; timeRemaining
                    // keeps the value from the last unpaused tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Both settings default to true, so whistle and voice are on until turned off.
                if ((sharedPref.getBoolean("pito", true))) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if ((sharedPref.getBoolean("voz", true))) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(intent);
                Pause_25.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity25 does not return to this rest screen. The
                // arrow buttons use plain finish instead.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button, like the back key, shows the exit dialog and pauses. Only
                // "Salir" leaves the screen; the other two dialog buttons just dismiss it and
                // leave the countdown paused.
                new Pause_25.DialogCerrarRutina(Pause_25.this);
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
                // Sharing pauses the countdown, and it stays paused after the chooser returns
                // until continue is pressed.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing continue while the countdown is already running restarts it from the
                // last tick value, losing at most about 100 ms.
                if ((sharedPref.getBoolean("voz", true))) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first, and this new timer covers only the time left.
                // It keeps using the original duration as its progress scale.
                long timeRemainingCopy = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / ((Pause_25.this.duration) * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if ((sharedPref.getBoolean("pito", true))) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_25.this, MainActivity25.class);
                        startActivity(intent);
                        Pause_25.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running timer is not cancelled here; it sees isPaused on its next tick and
                // cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if ((sharedPref.getBoolean("voz", true))) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonAtras = (ImageView) findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so a tick arriving after finish stops the timer rather than
                // letting it finish and open MainActivity25.
                isPaused = true;
                isCanceled = true;
                if ((sharedPref.getBoolean("voz", true))) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_25.this, MainActivity24.class);
                startActivity(intent);
                Pause_25.this.overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the countdown's own end, which uses
                // finishAffinity.
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown; the voice announces the exercise about to
                // start, just as the countdown's onFinish does.
                isPaused = true;
                isCanceled = true;
                if ((sharedPref.getBoolean("voz", true))) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(intent);
                Pause_25.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Calls the continue button's listener, so a resumed countdown also speaks the continue
        // prompt if the voice setting is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a countdown that was actually running is flagged for resumption. One the user had
        // already paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It shows the exit dialog and pauses, just like
        // the close button.
        new Pause_25.DialogCerrarRutina(Pause_25.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A helper whose constructor builds, wires and shows the exit dialog; creating an instance is
     * all the callers do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finishing so a pending tick cancels the timer
                    // instead of reaching onFinish.
                    isCanceled = true;
                    finish();
                    Intent t = new Intent(getApplicationContext(), Clase8ActivityEntreno7.class);
                    startActivity(t);
                }
            });

            // Continuing from the dialog only closes it; the countdown stays paused until the
            // screen's own continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner()  {
        // Called only when the monthly subscription flag is false. The listener callbacks are
        // empty, so load results have no effect here.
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
     * Forwards the activity's lifecycle to the AdView, which pauses and resumes with it. The null
     * check covers a layout without the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroys the AdView together with the activity. The countdown timer is not stopped here; it
     * stops only through the flags or an explicit cancel.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
