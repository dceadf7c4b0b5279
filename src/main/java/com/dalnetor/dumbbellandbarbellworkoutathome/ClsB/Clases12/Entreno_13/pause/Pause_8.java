/*
 * Runs a 60-second rest countdown that shows the next exercise's title and looping GIF, then opens
 * MainActivity8 when the time runs out. The timer callbacks and the button listeners share the
 * isPaused, isCanceled and timeRemaining fields. Setting isPaused makes the running timer cancel
 * itself on its next tick, and the continue button builds a fresh timer from timeRemaining. onStop
 * and onStart use resumeOnStart to halt a running countdown while the screen is hidden and resume
 * it afterwards. The left and right buttons jump to MainActivity7 or MainActivity8, the close
 * button and the back key ask before leaving, and ads load unless the monthly subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences that hold the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that halts the countdown; a running timer checks it on each tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is left for good, so onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was displayed; the continue button restarts from
     * this value, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it by
     * clicking the continue button.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in seconds; it also scales the progress value on each tick.
     */
    private int duration;
    /**
     * Spoken by the left button; it is set from the same string resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Opens PREF_FILE in mode 0, which is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    /**
     * commit writes synchronously, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String value, boolean flag) {
        getPreferenceEditObject().putBoolean(value, flag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait fixed, rotating the device does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = this.getResources().getString(R.string.man_m1_16);
        ejercicioName = this.getResources().getString(R.string.man_m1_16);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m1_16);
        // Asset file name, which is also forwarded to the detail screen.
        ejercicioGif = "man_m1_16.gif";
        ejercicioVideo = "9JRRe3zgWZE";

        TextView text = findViewById(R.id.titulo);
        text.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole asset into memory for GifImageView; if the asset can't be read, the view
        // is left without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        ImageView cir = (ImageView) findViewById(R.id.ejer8);
        cir.setImageResource(R.drawable.ic_ejercicios);
        cir.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);


        // Final copies so the anonymous listener below can capture the values set here.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout linear = (LinearLayout) findViewById(R.id.info);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and pauses; the timer cancels itself on its next tick, and onStop
                // will not arrange an auto-resume because isPaused is already set.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is stored; the nested checks set the
        // same GONE value, and without the monthly flag the banner loads whatever the other two
        // flags say.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        // Fin publicidad banner

        text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" switches, and both are treated as on when
        // missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 60 seconds, so millisInFuture below is 60000.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it shrinks.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Must run before any initQueue call in the listeners and timer callbacks.
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        long countDownInterval = 100; //ms

        //cuadro info clase_9_entreno5
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(Pause_8.this);
            }
        });

        // First countdown, started at once from the full 60000 ms with a 100 ms interval.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millis) {
                if (isPaused || isCanceled) {
                    // Cancelling here makes a pause take effect at the next tick, while
                    // timeRemaining keeps the value from the last shown tick.
                    cancel();
                } else {
                    // Whole seconds, truncated, so 29999 ms shows 29.
                    textView.setText(String.valueOf(millis / 1000));
                    // The divisor is duration*10 = 600, so 60000 ms gives 100, 30000 ms gives 50
                    // and 0 gives 0.
                    int prog = (int) (millis / (duration * 10));
                    progressBar.setProgress(prog);
                    timeRemaining = millis;
                }
            }

            @Override
            public void onFinish() {
                //Aqui inicia el siguiente ejercicio...
                if (sharedPref.getBoolean("pito", true) == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true) == true) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                // Clears the bar, which otherwise keeps the value from the last tick.
                progressBar.setProgress(0);

                Intent execute = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(execute);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from MainActivity8 does not return here.
                Pause_8.this.finishAffinity();

            }

        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown by its constructor; the countdown stays paused until the
                // continue button is pressed, even after the dialog is dismissed.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown like the other overlays, and it does not resume on
                // return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, (shareBody));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The voice line is queued first, then the GIF restarts and a new timer is built.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Restarts from the last shown tick: paused at 42000 ms, the new timer runs 42000
                // ms and the progress starts at 70.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100; //ms

                // Cancelling the previous timer keeps two timers from updating the views at once,
                // for example when continue is pressed while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer, so both paths end by opening MainActivity8
                // and calling finishAffinity.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millis) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millis / 1000));
                            int prog = (int) (millis / (duration * 10));
                            progressBar.setProgress(prog);
                            timeRemaining = millis;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true) == true) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true) == true) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);

                        //Aqui tengo que llamar a la siguiente activity...
                        Intent execute = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(execute);
                        overridePendingTransition(0, 0);
                        Pause_8.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPauza = (ImageView) findViewById(R.id.pausa);
        buttonPauza.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Only sets the flag; the running timer stops on its next tick, and timeRemaining
                // is left for the continue button.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }
            }
        });


        ImageView buttonIzquierda = (ImageView) findViewById(R.id.left);
        buttonIzquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // isCanceled is set as well as isPaused, so the old timer stops and onStop, which
                // runs as this screen leaves, does not arrange a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                // Aqui tengo que volver al inicio del ejercicio anterior...
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike the finishAffinity at the end of the countdown.
                Pause_8.this.finish();
            }
        });


        ImageView buttonDerecha = (ImageView) findViewById(R.id.right);
        buttonDerecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                // Skips ahead the same way the countdown ends, but with no whistle and only this
                // activity finished.
                Intent execute = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(execute);
                overridePendingTransition(0, 0);
                Pause_8.this.finish();
            }
        });


        //Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads the next ad as soon as one is closed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad may be ready by the time the exit button is pressed.
        requestNewInterstitial();
        //Fin Intersticial

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, which also queues its voice line and
            // rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted here; one already paused by a button stays
        // paused after return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never leaves directly; it shows the exit dialog and pauses
        // the countdown.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor, and the caller keeps no reference
     * to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key dismisses the dialog and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrarAviso = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirAviso = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarAviso = (Button) dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the continue button only dismiss; the countdown resumes only
            // through the screen's continue button.
            cerrarAviso.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salirAviso.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens Clase12ActivityEntreno13 before the interstitial is shown and this
                    // activity is finished.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno13.class);
                    startActivity(intent);

                    // Show the interstitial to users without a monthly subscription
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Set before finish so that onStop skips arranging a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuarAviso.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //Intersticial
    private void requestNewInterstitial() {
        // Every interstitial request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    //Intersticial

    //Publicidad banner
    // Call this method in onCreate to setup banner
    private void setUpBottomBanner() {
        // The banner uses the same test-device request as the interstitial and is only called when
        // the monthly flag is absent.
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner view, which is null-checked before each
        // call.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner view when the activity is destroyed.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
    //Publicidad banner

}
