/*
 * Runs the rest screen between two superset exercises: it counts down 95 seconds while showing the
 * upcoming exercise's animated GIF, name and info links, then announces that exercise and opens
 * its workout screen. Two flags shared by every handler, isPaused and isCanceled, control the
 * timers: each tick stops its own timer once either flag is set, and the last running value is
 * kept in timeRemaining so the continue button can start a fresh timer from there. onStop pauses a
 * running countdown and sets resumeOnStart, and onStart then replays the continue button to resume
 * it. The bottom ad banner is loaded only when the monthly subscription flag in a private
 * preference file is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Name of the private preferences file (mode 0) that holds subscription flags keyed by product
     * id; it is separate from the default preferences read for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the product key was never stored, so a new install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productName){
        return getPreferenceObject().getBoolean(productName,false);
    }

    /**
     * Writes with commit, which stores synchronously on the calling thread; its success result is
     * dropped.
     */
    public void saveSubscribeItemValueToPref(String productName, boolean value){
        getPreferenceEditObject().putBoolean(productName,value).commit();
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the divisor that scales the remaining milliseconds
     * to a progress value.
     */
    private int duration;
    private SharedPreferences sharedPref; //SharedPreferences
    private TTSManager ttsManager = null; //TTS
    /**
     * Set by every pause-like action; a running timer stops itself on its next tick when this flag
     * or isCanceled is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is leaving for good, through navigation or exit, which also keeps onStop
     * from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that paused a running countdown and the next onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * The exercise shown here and the one before it (ejercicio0Name), used for the title, speech
     * and the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo,
        ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Impedir rotar pantalla
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.barra_m9_6);
        ejercicioName = getResources().getString(R.string.man_m9_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_8);
        ejercicioGif = "man_m9_8.gif";
        ejercicioVideo = "mHP-xpV4-7M";

        TextView textNombre = findViewById(R.id.titulo);
        textNombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read from the assets folder into a byte array; if opening or reading fails,
        // the exception is caught and the screen carries on without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView iconoSuperH = findViewById(R.id.ejer7);
        iconoSuperH.setImageResource(R.drawable.ic_ejercicios);
        iconoSuperH.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView gifEj7 = findViewById(R.id.image);
        gifEj7.setImageResource(R.drawable.clases_b_06);

        // Final copies let the anonymous listener below capture the detail screen's extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout textInfo = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first; coming back does not resume it,
        // because onStop sees isPaused already set, so the user must tap continue.
        textInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_7.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when it is set the banner is hidden whatever
        // the biyearly and yearly flags hold, and when it is not set the ad is requested even if
        // those other flags are true.
        boolean isPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isPurchased) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isPurchased1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isPurchased1) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isPurchased2 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isPurchased2) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Titulo Pausa Background
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 95 seconds; with ticks every 100 ms the first tick shows 95 on the label and 100 on the
        // bar.
        duration = Integer.parseInt("95");

        //Iniciar contador y cronometro
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(Pause_7.this);

        //Iniciamos el cronometro
        long duracion = duration * 1000;

        // Showing the superset info dialog pauses the countdown and stops the GIF without any
        // voice prompt.
        ImageView botonInfo = findViewById(R.id.buttonInfoClases);
        botonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet dialogo1 = new DialogInfoSuperSet(Pause_7.this);
            }
        });

        //Objeto Cronometro
        countDownTimer = new CountDownTimer(duracion, 100) {

            // Each tick either stops this timer, when paused or canceled, or updates the seconds
            // label, the bar and timeRemaining. Progress is millisUntilFinished divided by
            // duration*10 = 950: 95000 ms gives 100, 47500 gives 50 and anything under 950 gives
            // 0. The label uses integer division, so 94999 ms shows 94.
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs only if no tick cancelled the timer. Whistle and voice default to on when those
            // settings are absent, and the spoken text is the exercise about to start.
            // finishAffinity then closes this screen and the activities beneath it in the task
            // that share its affinity, so going back from the next screen does not return here.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent myIntent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // Closing asks for confirmation; the countdown is paused while the dialog is up and stays
        // paused if the user chooses to keep going.
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina Dialogo = new DialogCerrarRutina(Pause_7.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Sharing pauses the countdown before handing a link to the app's store page to the system
        // chooser.
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume before restarting the GIF and the timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last recorded tick. If "continuar" is tapped
                // before the first tick, timeRemaining is still 0 and the timer ends at once. Each
                // tap cancels the running timer and starts another.
                long durat = timeRemaining;
                //Objeto Cronometro
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh timer is needed because each tick cancels its timer once paused. For
                // example, pausing at 40200 ms left restarts a 40200 ms timer whose first tick
                // shows 40 on the label and 42 on the bar.
                countDownTimer = new CountDownTimer(durat, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only raises the flag; the timer stops at its next tick, within about 100 ms, and
        // that tick does not overwrite timeRemaining.
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Jumps back to the previous exercise's screen. Both flags are set first so the running
        // timer stops at its next tick and onStop does not schedule a resume. Unlike onFinish,
        // only this activity is finished.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent myIntent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and starts the upcoming exercise at once, with the same
        // flags and announcement as the timer's finish but without the whistle.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent myIntent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    } // End OnCreate Method

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start even while the timer is paused. The timer itself is
        // restarted here only if onStop paused it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Pauses only a countdown that is actually running, so a pause the user chose survives leaving
     * and returning; cancelling the timer here stops it at once instead of waiting for a tick.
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
     * Back does not leave the screen; it pauses the countdown and asks for confirmation, like the
     * close button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog as soon as it is constructed, and callers keep no
     * reference to it. Dismissing it, by either button or because it is cancelable, leaves the
     * countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit sets isCanceled so the onStop that follows does not schedule a resume, then
            // returns to the routine's class screen.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isCanceled = true;
                    Pause_7.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno17.class));

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Requests a banner ad built with addTestDevice for DEVICE_ID and registers a listener whose
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {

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

    /**
     * The banner is paused and resumed along with the activity; when a subscription hid it the
     * view still exists, so these calls still run.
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

    /**
     * Destroying the banner releases it together with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
