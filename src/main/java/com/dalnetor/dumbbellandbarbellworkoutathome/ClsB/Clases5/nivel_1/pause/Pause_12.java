/*
 * Runs a fixed 60-second rest countdown before the next exercise, showing its title, its animated
 * GIF from assets and a progress bar that drains as time runs out. When the countdown ends it
 * optionally whistles and speaks the exercise name, then opens MainActivity12 and clears the task
 * with finishAffinity. The pause, continue, left, right and close controls and the lifecycle
 * callbacks share the isPaused, isCanceled and timeRemaining fields. Pausing only sets a flag that
 * makes the timer cancel itself on its next tick, and continuing builds a new timer from the last
 * remaining time. Banner and interstitial ads are used only while the stored monthly subscription
 * flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity{

    /**
     * Countdown length in seconds, also used as the divisor that scales milliseconds left into
     * progress-bar units.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Added as a test device to every ad request built in this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * ejercicio0Name is what the left button speaks; here it is set from the same string resource
     * as ejercicioName.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicio0Name, ejercicioVideo;

    /**
     * Set by every control that interrupts the countdown; the running timer reads it on each tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through left, right or exit, so any tick arriving afterwards
     * also cancels.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced each time continue is pressed, so onStop always cancels whichever instance is
     * current.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only after onStop interrupted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Holds the subscription booleans keyed by SKU id, separate from the default preferences that
     * hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    // get share preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    // get edit share preferences to edit it
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String skuID)
    {
        SharedPreferences pref = getPreferenceObject();
        // An SKU that was never saved reads as false, so a fresh install counts as unsubscribed.
        return pref.getBoolean(skuID, false);
    }

    public void saveSubscribeItemValueToPref(String skuID, boolean value)
    {
        // commit writes synchronously rather than in the background as apply would.
        getPreferenceEditObject().putBoolean(skuID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.barra_m8_1);
        ejercicioName = getResources().getString(R.string.barra_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_1);
        // Asset file name, loaded below as raw bytes and also passed to the detail screen.
        ejercicioGif = "barra_m8_1.gif";
        ejercicioVideo = "EM6dZSEsgFk";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory; if the asset cannot be opened the IOException is
            // swallowed, the view stays empty and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView iconoEjer = (ImageView) findViewById(R.id.ejer12);
        iconoEjer.setImageResource(R.drawable.ic_ejercicios);
        iconoEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView background = (ImageView) findViewById(R.id.image);
        background.setImageResource(R.drawable.clases_b_05);


        // Final copies so the anonymous click listener can capture them.
        final String t = ejercicioName;
        final String d = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout desc = (LinearLayout) findViewById(R.id.info);
        desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v13) {

                gifImageView.stopAnimation();
                // Only the flag is set; the timer cancels on its next tick, within about 100 ms,
                // and timeRemaining keeps the value continue will resume from.
                isPaused = true;

                Intent i = new Intent(Pause_12.this, DetailActCls.class);
                i.putExtra("titulo", t);
                i.putExtra("desc", d);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when true the banner is hidden and the nested biyearly
        // and yearly checks just hide it again; when false the banner loads regardless of the
        // other two flags.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else setUpBottomBanner();

        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Default preferences hold the "pito" whistle and "voz" voice switches, and every read
        // below treats a missing key as on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duracion = "60";
        duration = Integer.parseInt(duracion);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipped 180 degrees so the bar shrinks toward the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts so the finish handler and the buttons can queue
        // speech.
        ttsManager.init(this);

        // 60 becomes 60000 ms; the cast to long happens before the multiplication.
        long timer = (long)duration * 1000;

        ImageView clsTuto = (ImageView) findViewById(R.id.buttonInfoClases);
        clsTuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoWeider(Pause_12.this);
            }
        });

        // Ticks every 100 ms. Progress is ms left divided by duration*10, so with 60 s it starts
        // at 60000/600 = 100 and at 45000 ms shows 45000/600 = 75.
        countDownTimer = new CountDownTimer(timer, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Obtener tiempo restante
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms displays as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick is how every pause or cancel flag takes
                    // effect on this timer.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true) == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true) == true) {
                    String message = ejercicioName;
                    // Announces the upcoming exercise by name before switching screens.
                    ttsManager.initQueue(message);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones beneath it in the task, so back
                // from MainActivity12 does not return to this pause screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears before the flag is set; the countdown stops at the next tick
                // and stays stopped whichever dialog button is used, until continue is pressed.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing first keeps the countdown from finishing while the share chooser is
                // open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true) == true) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanudar temporizador
                long duration1 = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the previous instance keeps a single timer driving the display;
                    // pressing continue while already running would otherwise leave two timers
                    // updating the bar and both reaching onFinish.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so any change must be made in
                // both places.
                countDownTimer = new CountDownTimer(duration1, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Obtener tiempo restante
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int)((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true) == true) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true) == true) {
                            String message = ejercicioName;
                            ttsManager.initQueue(message);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set, as with the other pause controls; the spoken cue follows
                // if voice is enabled.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so any tick that arrives before this activity is gone cancels
                // the timer.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                // Goes to the previous exercise screen; finish rather than finishAffinity leaves
                // earlier activities in place.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                // Skips the rest of the countdown and opens the next exercise screen straight
                // away.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is requested after each close so one is loaded for the next show.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again.
        gifImageView.startAnimation();
        // A countdown the user paused stays paused, because onStop leaves resumeOnStart false when
        // a flag was already set.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so an automatic resume follows the same path,
            // spoken cue included.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The countdown counts as running only when neither flag is set.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown like the close
        // button.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing an instance builds and shows the dialog at once; the object itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside dismisses it just like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Cuando cierre el dialogo
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //Salir de la rutina
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Returns to the level screen for this class of workouts.
                    Intent b = new Intent(getApplicationContext(), Clase5ActivityNivel_1.class);
                    startActivity(b);

                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // whenever it is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                            }
                        }
                    } else mInterstitialAd.show();
                    // Marks the countdown cancelled before this activity finishes, so no later
                    // tick can resume it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            //Continuar con la rutina
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Built the same way as the banner request, with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        ///banner ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // The listener's callbacks are empty, so load and close events cause no action here.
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
        // The banner follows the activity lifecycle even when it was hidden for subscribers, since
        // it is always looked up in onCreate.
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
