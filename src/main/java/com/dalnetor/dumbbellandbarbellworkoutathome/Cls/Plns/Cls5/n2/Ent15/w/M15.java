/*
 * Runs one timed exercise screen: it shows an exercise title, a GIF read from the app assets and a
 * 35-second countdown drawn as seconds text and a progress bar, with spoken cues and a whistle
 * gated by the default preferences "voz" and "pito". The pause, info, share, close and back
 * actions only raise the isPaused or isCanceled flags and stop the GIF; the running timer sees the
 * flags on its next tick and cancels itself. The play action builds a fresh timer from
 * timeRemaining, the value saved by the last running tick. Subscription flags come from a separate
 * preference file: they decide whether the bottom banner loads and whether the interstitial is
 * shown when the close dialog exits.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Default shared preferences that hold the "voz" and "pito" switches; both are read with a
     * default of true, so a missing key means the cue is played.
     */
    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is used both to build the timer length and as the divisor
     * base that turns remaining milliseconds into progress.
     */
    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @SuppressWarnings("HardCodedStringLiteral")
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the preference file that holds subscription flags, kept apart from the default
     * preferences used for sound settings.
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
     * Reads a subscription flag from PREF_FILE; a key that was never saved reads as false, which
     * counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Starts at 0 and is only written by a tick that runs while neither flag is set.
     */
    private long timeRemaining = 0; // Variable para almacenar el tiempo restante;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every action that leaves or covers the exercise stops the GIF and sets isPaused,
                // so the timer stops on its next tick instead of running in the background.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno15(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name; it is read below and also passed to the detail screen as the "gif"
        // extra.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        byte[] bytes = null;

        // A missing or unreadable asset leaves the GIF view empty; the IOException is swallowed
        // and the rest of the screen still loads.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies are needed because the anonymous click listener below can only capture
        // effectively final locals.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                final Intent i = new Intent(M15.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        ImageView ejer = findViewById(R.id.ejer15);
        ejer.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With "35" the countdown runs 35000 ms and the progress divisor is 350.
        duration = Integer.parseInt("35");
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and only in that case; when it
        // is false, setUpBottomBanner loads an ad. The inner checks just set GONE again.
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

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well as isPaused lets play resume after any action that
                // set either flag.
                isCanceled = false; // Resetear la bandera para permitir reanudar el temporizador
                // Reanudar el temporizador con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking at once if play is tapped
                    // while one is still running.
                    countDownTimer.cancel();
                }
                // The new timer is only as long as what was left: pausing with 20000 ms remaining
                // restarts a 20000 ms countdown, and the progress keeps falling from about 57.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Continuar solo si no está pausado o cancelado
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The result is a percentage of the full length: with duration 35,
                            // 35000 ms gives 35000 / 350 = 100, 17500 ms gives 50 and 349 ms gives
                            // 0.
                            int currentProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(currentProgress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            cancel(); // Cancelar el temporizador si está pausado o cancelado

                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // ttsManager is created later in onCreate, but click handlers run only after
                // onCreate returns, so it is set by the time this line runs.
                if (sharedPref.getBoolean("voz", true)) {
                    String  sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);

                }
            }
        });
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString((R.string.sn_pause));
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;

            }
        });
        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused means only an explicit play clears this
                // stop.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s1 = getResources().getString(R.string.pausa);
                    String s2 = ejercicioName;
                    // The spoken cue is the pausa text followed directly by the exercise name,
                    // with no separator added here.
                    String f = s1 + s2;
                    ttsManager.initQueue(f);
                }
                // Starts P15 with no transition animation and finishes this screen, so it is not
                // left in the back stack.
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView siguiente = findViewById(R.id.right);
        // The forward control is hidden on this screen, so the back control, the close dialog and
        // the end of the countdown are the only ways through.
        siguiente.setVisibility(View.GONE);

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The text shared is a fixed store link, not data about this exercise.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }

        });

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees flips the side it is drawn from, so the bar shrinks from
        // the other end as progress falls toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is an int, so duration * 1000 is computed in int arithmetic before widening to
        // long; 35 gives 35000.
        long countdownDuration = duration * 1000; // Convert to milliseconds

        // Pause, back and close only set flags, and the timer cancels itself on its next tick
        // (within 100 ms). timeRemaining keeps the value from the last running tick, which the
        // play button resumes from.
        countDownTimer = new CountDownTimer(countdownDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Continuar solo si no está pausado o cancelado
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int currentProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(currentProgress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    cancel(); // Cancelar el temporizador si está pausado o cancelado
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Only one interstitial exists per screen; the listener loads the next ad each time one is
        // closed, so a later show() has an ad to display.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // Paired with onStop so the GIF stops while the screen is hidden and starts again when it
        // is shown; this does not touch the timer flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the same confirm dialog as the close button and
        // pauses the timer and GIF while the dialog is up.
        new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end handler for both the first timer and any resumed timer: it clears the bar, shows
     * the end text and plays the whistle and spoken cue as the preferences allow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation(); // Agregamos esta línea para detener el ícono animado
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sn_end = getResources().getString(R.string.end);
            ttsManager.initQueue(sn_end);
        }
    }

    /**
     * Builds and shows the confirm dialog as a side effect of construction; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        @SuppressWarnings("HardCodedStringLiteral")
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Dismissing leaves isPaused set, so the timer stays stopped until play is
                    // pressed.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), C5N2E15.class);
                    startActivity(i);
                    // The interstitial is shown only when the monthly flag is false, which matches
                    // the banner rule in onCreate.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finish makes any tick still queued cancel itself
                    // rather than update views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Continuing only closes the dialog; the timer and GIF stay paused until play
                    // is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancelling here keeps a timer from ticking against views of a destroyed screen;
        // countDownTimer is always set in onCreate, so it is non-null at this point.
        countDownTimer.cancel();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Each request marks DEVICE_ID as a test device, and each ad that is closed leads to a new
     * call here.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @SuppressWarnings("HardCodedStringLiteral")
    private void setUpBottomBanner() {


        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).
                build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed together with the screen; the null check guards these
        // calls even though onCreate always looks the banner up.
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

}
