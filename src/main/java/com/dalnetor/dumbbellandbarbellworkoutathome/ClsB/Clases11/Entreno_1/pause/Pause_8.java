/*
 * A 60-second rest countdown shown before an exercise, with a looping exercise GIF, a progress
 * bar, spoken cues and ads. onCreate wires every button and starts the first timer; when the timer
 * finishes it may whistle and speak the exercise name, then opens MainActivity8 and clears the
 * task. The click handlers, the timer callbacks and onStop/onStart share the isPaused and
 * isCanceled flags: setting either one makes the running timer cancel itself on its next tick.
 * Continue then builds a fresh timer from timeRemaining. Subscription booleans stored in the
 * "MyPrfDB" preferences decide whether the bottom banner is loaded and whether the interstitial is
 * shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Single activity that owns the countdown, the navigation to the neighbouring workout screens and
 * the exit dialog; all state lives in its fields and the anonymous listeners read and write them
 * directly.
 */
public class Pause_8 extends AppCompatActivity {
    /**
     * Opens the "MyPrfDB" store in mode 0 (private); the subscription helpers below read it
     * through this method.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a new editor each call, so each write must be committed on the editor it was made
     * with.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An item id that was never saved reads as false, so the screen behaves as unsubscribed by
     * default.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit() writes synchronously; its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Resource strings and asset names filled once in onCreate; the timers speak ejercicioName and
     * the left button speaks ejercicio0Name.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Countdown length in seconds; it is also the divisor base when mapping remaining milliseconds
     * to progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * isPaused stops the timer without leaving; isCanceled marks that the screen is being left;
     * timeRemaining holds the last ticked millis for Continue; resumeOnStart records that onStop
     * paused a running countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so rotation never recreates the activity and restarts the
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // anterior ejercicio******************************************************
        ejercicio0Name = getResources().getString(R.string.man_m3_5);

        // Cargar el nombre del ejercicio
        ejercicioName = getResources().getString(R.string.man_m3_5);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Cargar la descripción del ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);

        // Cargar el gif del ejercicio
        ejercicioGif = "man_m3_5.gif";
        // Cargar reproductor de youtube del ejercicio
        ejercicioVideo = "i4hJLPsjNgU";

        // Create and start the animation.
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before it is handed to the view; animation
        // starts only if that read succeeds.
        byte[] gifResource = null;
        try {
            gifResource = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifResource);
            gifImageView.startAnimation();
        }
        catch (IOException e) { }

        ImageView orig = findViewById(R.id.ejer8);
        orig.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer8 indicator with colorRojo in SRC_IN mode, so only the icon's opaque
        // pixels take the colour.
        orig.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        // Info
        final String nomEjerc = ejercicioName;
        // The anonymous listener captures these final locals; they hold the same values as the
        // fields at this point.
        final String Desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and pauses; the timer is not cancelled here but cancels itself on
                // its next tick, within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", nomEjerc);
                intent.putExtra("desc", Desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // ANUNCIOS*********************************************************************************************************************************
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner stays hidden only when the monthly flag is true; the inner checks set the
        // same GONE state again. When monthly is false the banner is loaded regardless of the
        // other two flags.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        else {
            // Sets up an ad listener on the ad view to respond to lifecycle events for the
            // bottom banner.
            setUpBottomBanner();
        }
        // fin ANUNCIOS----------------------------------------------------------------------------------------------------------------

        TextView textView1 = findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);

        // Temporizador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is a fixed literal, parsed to 60 seconds.
        String time = "60";
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the other end as progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is initialised here, before any timer or button can queue speech.
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms starting span for the first timer.
        long milisegundos = duration * 1000;

        // INFO CLASES
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and stops the GIF, like the other dialogs and screens opened from
        // here; Continue is the way to restart the timer.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno3 dialogInfo = new DialogInfoClase9Entreno3(Pause_8.this);
            }
        });

        // Ticks every 100 ms. Pausing works by letting the next tick see a flag and cancel, so a
        // tick never sleeps or waits.
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, truncated: 42300 ms shows "42".
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Divisor is duration*10 = 600, so 60000 ms gives 100, 30000 ms gives 50 and
                    // 300 ms gives 0; the bar value runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick leaves timeRemaining at the last running
                    // value, so a resume can lose up to one 100 ms interval.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // "pito" and "voz" come from the default shared preferences and are treated as on
                // when unset.
                if (sharedPref.getBoolean("pito", true) == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true) == true) {
                    String next =  ejercicioName;
                    // Announces the exercise that follows, the same name shown in the title.
                    ttsManager.initQueue(next);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so Back from
                // MainActivity8 does not return to the countdown.
                finishAffinity();
            }
        }.start();

        // CERRAR
        final ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building the dialog also shows it; the countdown is paused while it is open, and
                // closing it with its own buttons does not resume.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // COMPARTIR
        final ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of the store page through the system chooser; the timer stays
                // paused afterwards.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // CONTINUAR
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume handler, also triggered by onStart after a stop. It speaks sn_weiter when
                // voice is on, then clears both flags before building the new timer.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String next =  getResources().getString(R.string.sn_weiter);;
                    ttsManager.initQueue(next);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue the countdown timer from the remaining time
                if (countDownTimer != null) {
                    // Cancels the old timer so two timers never tick together and call onFinish
                    // twice.
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time: with timeRemaining 42300 the new timer
                // shows 42 and progress 70, keeping the same scale because duration is unchanged.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same finish path as the first timer: optional whistle and spoken name, reset
                    // the bar, open MainActivity8 and clear the task.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true) == true) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        // Treated the same as the other "voz" checks; the default is true.
                        if (sharedPref.getBoolean("voz", true)) {
                            String next =  ejercicioName;
                            ttsManager.initQueue(next);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // PAUSA
        final ImageView Pausa = findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets only the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the value Continue will restart from.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String next =  getResources().getString(R.string.sn_pause);;
                    ttsManager.initQueue(next);
                }
            }
        });

        // LEFT
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set, so the timer stops and onStop does not arm resumeOnStart
                // while the next screen opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String next =  ejercicio0Name;
                    ttsManager.initQueue(next);
                }
                // Goes back to MainActivity7 and speaks ejercicio0Name; finish() closes only this
                // activity, unlike the timer's finishAffinity.
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // RIGHT
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String next =  ejercicioName;
                    ttsManager.initQueue(next);
                }
                // Skips the rest and opens MainActivity8 directly, the same target the timer would
                // reach at zero.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Create the interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial uses the ad unit id from resources; the listener below keeps a fresh ad
        // loaded after each close.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            // Listen for when the ad finishes closing.
            @Override
            public void onAdClosed() {
                // Reloads as soon as the shown ad closes, so a later exit has an ad ready.
                requestNewInterstitial();
            }
        });

        // Load the first interstitial ad
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start; onStop always stops it.
        gifImageView.startAnimation();
        // Only a countdown that was running when the activity stopped is resumed, by replaying the
        // Continue click, which also speaks sn_weiter when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had paused or left stays as it was; only a running one is paused
        // and marked for resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels the timer directly instead of waiting for a tick, because the activity may
            // not come back soon.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // DIALOGO SALIR ********************************************************
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog, so callers only create an instance and keep
         * no reference.
         */
        private DialogCerrarRutina(final Context context) {

            // DIALOGO CERRAR
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses without resuming; the countdown stays paused until Continue is
                    // pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the routine screen; the interstitial is shown only when the monthly
                    // flag is false, and the nested checks do nothing.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno1.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {

                            }
                        }
                    }
                    else
                    mInterstitialAd.show();
                    // Marks the screen as left so the timer is not restarted by onStart and
                    // cancels on any further tick.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the caller already paused the countdown, so Continue
                    // on the main screen is needed to restart it.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving the screen at once.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Request an ad
    private void requestNewInterstitial() {
        // Every interstitial request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Device id passed to both ad request builders.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Sets up an ad listener on the adView.
    private void setUpBottomBanner() {
        // Loads the banner with the same test-device request; its listener callbacks do nothing.
        AdRequest bannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() { }
            @Override
            public void onAdLoaded() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a lifecycle call arriving before onCreate has assigned the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses banner activity while the screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
