/*
 * Runs a one-minute rest countdown between two exercises of a level-one routine. It shows the next
 * exercise's title, GIF and description, and opens the next workout screen when time runs out.
 * onCreate wires every control and starts the first timer. Pause, close, share, info and back stop
 * the countdown only by setting isPaused, which the running timer checks on its next tick before
 * cancelling itself. The continue button, and onStart after a stop, rebuild the timer from
 * timeRemaining, the last value a tick recorded. Subscription flags in a private preferences file
 * decide whether ads appear, while the whistle and voice cues follow the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    String ejercicioName;
    /**
     * Spoken when the left arrow leads back to the previous workout screen; onCreate loads it from
     * the same string resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    private GifImageView gifImageView;
    String ejercicioVideo;
    private TextView textView;
    /**
     * Countdown length in seconds; it sets the start time and is also the divisor that scales
     * remaining milliseconds to the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Set by the pause, info, detail, share and close buttons and by back; each running timer
     * checks it on every tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Marks that this screen is being left, by the arrows or the exit dialog; the continue button
     * clears it, and onStop arms no automatic resume while it or isPaused is set.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick; continue restarts from it, so any time between
     * that tick and the pause is counted again.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it automatically while
     * a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;


    /**
     * Subscription flags live in the private file "MyPrfDB" (mode 0), separate from the default
     * preferences that hold the whistle and voice settings.
     */
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref =
                getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * An id that was never saved reads as false, so a missing entry counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subsID) {
        return getPreferenceObject().getBoolean(subsID, false);
    }

    public void saveSubscribeItemValueToPref(String subsID, boolean value) {
        // commit writes synchronously; its boolean success result is ignored.
        getPreferenceEditObject().putBoolean(subsID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Both names load the same resource, so the back and forward arrows announce the same
        // exercise.
        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory at once; if it cannot be opened the
            // exception is swallowed and the screen shows without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e2) {
        }
        //End Gif
        //start img

        ImageView imageView = (ImageView) findViewById(R.id.ejer2);
        imageView.setImageResource(R.drawable.ic_ejercicios);// Cambiar imagen
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);// cambiar color

        //end img
        ImageView img1 = findViewById(R.id.image);
        img1.setImageResource(R.drawable.clases_b_01);// Cambiar imagen

        //Detail Clase Ejercicio

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout linerlayout = findViewById(R.id.info);
        linerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the detail screen pauses the countdown, and it stays paused on return
                // because isPaused keeps onStop from setting resumeOnStart.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //End Detail Clase Ejercicio

        //ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is requested only when the monthly flag is false; when that flag is set the
        // banner is hidden, whatever the other two flags hold.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        //end ads
        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Whistle ("pito") and voice ("voz") cues read this default store and count as on when the
        // key is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The int product is widened afterwards: a duration of 60 gives 60000 ms, well inside int
        // range.
        long milliseconds = duration * 1000;

        //Detail Info
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog pauses the countdown the same way; only the continue
                // button restarts it.
                DialogInfoWeider dialog = new DialogInfoWeider(Pause_2.this);
            }
        });
        //Fin detail info

        //Timer
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or leaving screen stops this timer from inside its own tick, which
                // leaves timeRemaining at the previous tick's value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 45900 ms shows as 45 and the final second
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 = 600 maps 60000 ms to 100 and 30000 ms to 50, the
                    // percentage left of a 60-second pause.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Cues play only at the natural end: a whistle, then the next exercise's name
                // spoken, before the next screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    final Context context = getApplicationContext();
                    SoundPool.playWhistle(context);
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back never returns to this rest screen.
                finishAffinity();
            }
        }.start();
        //Fin timer

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; isPaused set just after still
                // stops the countdown on its next tick, whichever dialog button is then chosen.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown before handing a plain-text link to the system
                // chooser.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, String.format("https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue announces itself, restarts the animation and clears both flags before
                // building a fresh timer from timeRemaining.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long milliseconds = timeRemaining;
                // Crea un nuevo objeto CountDownTimer con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza la vista del tiempo restante y el progreso del ProgressBar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration still holds 60, so progress stays a share of the full
                            // minute: resuming at 42300 ms gives 42300 / 600 = 70.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            final Context context = getApplicationContext();
                            SoundPool.playWhistle(context);
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag; the running timer cancels itself on its next tick and
                // the voice says the pause phrase if enabled.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer on its next tick and keeps onStop
                // from arming resumeOnStart as this screen goes away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                // Back arrow to the previous exercise screen; finish closes only this activity,
                // unlike the timer's finishAffinity.
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                // Forward arrow skips the rest of the pause and opens the same screen the timer
                // would open at zero.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The first load is requested right after the listener is set, and each close requests a
        // new ad so one is loading for the next exit.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //end Interstitial

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, pairing with onStop, which stops
        // it.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, so returning rebuilds the timer
            // from timeRemaining and speaks the continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is cancelled and marked for automatic resume; a paused or
        // leaving screen is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine confirmation instead of leaving, and the countdown pauses
        // while it is up.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {

        // Both the interstitial and the banner requests register DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty; the banner's only behaviour here is loading.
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
        // mBottomBanner is found in onCreate even when hidden for subscribers, so the lifecycle
        // calls here and below reach it in both cases.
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
     * Builds and shows a cancelable, title-less confirmation with a transparent background, all
     * from its constructor, so creating an instance is all a caller does. The close icon and
     * continue button only dismiss it; neither resets isPaused, so the countdown stays paused
     * until the screen's own continue button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    // Leaving opens the level's class list and shows the interstitial only when
                    // the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_1.class));
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }
                    // isCanceled stops the timer on its next tick and keeps onStop from arming an
                    // automatic resume before finish runs.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
