/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF from assets, counts down 40 seconds on a text label and progress bar, then
 * whistles, speaks the exercise name and moves on to M12. Every button and lifecycle callback
 * controls the countdown through two shared flags, isPaused and isCanceled, which the running
 * timer checks on each tick before cancelling itself. timeRemaining keeps where the countdown
 * stopped, so the continue button can start a fresh timer from there. Left and right jump to M11
 * or M12, a close dialog leaves for C1ActM5, and ads appear only when a stored subscription flag
 * is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.C1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.DC1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Preferences come from two stores: subscription flags live in the private file named by
 * PREF_FILE, while the sound and voice settings ("pito", "voz") are read from the default shared
 * preferences held in sharedPref.
 */
public class P12 extends AppCompatActivity {

    /**
     * The exercise fields are set once in onCreate from string resources and fixed asset and video
     * identifiers, then passed to the detail screen and the text-to-speech queue.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * isPaused makes the countdown cancel on its next tick and is cleared only by the continue
     * button; isCanceled marks that the screen is being left for another exercise or for the exit.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it stays 0 until the first such
     * tick, and the continue button restarts from whatever value it holds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it automatically; a timer
     * the user had already paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id never stored, so with nothing saved the user counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String Itemid) {
        return getPreferenceObject().getBoolean(Itemid, false);
    }

    public void saveSubscribeItemValueToPref(String ItemId, boolean value) {
        // commit writes synchronously before returning; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(ItemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z44);
        ejercicioName = getResources().getString(R.string.z48);
        ejercicioDesc = getResources().getString(R.string.Desc_z48);
        ejercicioGif = "z48.gif";
        ejercicioVideo = "8BLeDR1QCwc";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory and handed to the view; if the asset cannot be
            // opened the exception is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ImageView ejercicio1 = findViewById(R.id.ejer12);
        ejercicio1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red colour while keeping its shape.
        ejercicio1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Final local copies let the click listener below send the values held at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen pauses the workout but nothing resumes it on return: isPaused
                // is already true when onStop runs, so resumeOnStart stays false and the user must
                // tap continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the banner is loaded regardless of them.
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

        TextView textTitle = findViewById(R.id.textPausa);
        textTitle.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Each exercise screen counts down 40 seconds; duration also scales the progress bar
        // below.
        String durationString = "40";
        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // The 180 degree rotation flips the bar so its fill runs the other way as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Inicializar TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 seconds become 40000 ms; the int product is widened to long after multiplying.
        long time = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer is paused before DC1ActM5 opens and, as with the detail screen,
                // restarts only through continue.
                new DC1ActM5(P12.this);
            }
        });

        // Iniciar el temporizador
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause, close, info, back and the arrows never halt the timer in place; they only
                // set flags, and the next tick, up to 100 ms later, cancels it. timeRemaining
                // keeps the last value seen while running.
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds: 39999 ms shows 39, and the label reads
                    // 0 during the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by duration*10 (400) maps the remaining time onto 0 to 100: 40000
                    // ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancelar el temporizador si se presionó el botón "pausa" o "cerrar"
                }
            }

            public void onFinish() {
                // Both settings default to true, so with no saved preference the whistle plays and
                // the name is spoken.
                boolean play = sharedPref.getBoolean("pito", true);
                if (play) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Utilizar TTSManager para reproducir el texto
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0); // Reiniciar la ProgressBar

                // Ir a la siguiente actividad
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Desactiva la animación al iniciar la nueva actividad
                finishAffinity(); // Termina la actividad actual
            }
        };
        countDownTimer.start();


        // Al hacer clic en el botón "cerrar", mostrar el diálogo de cierre y pausar el ejercicio
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only offers choices; the pause is set here, so dismissing it with its
                // close or continue button leaves the timer stopped until continue on the main
                // screen is tapped.
                new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Al hacer clic en el botón "compartir", pausar el ejercicio y compartir el enlace de la aplicación
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the workout and nothing resumes it afterwards; the user returns
                // to a paused screen.
                gifImageView.stopAnimation();
                isPaused = true;
                // Crear un Intent para compartir el enlace de la aplicación
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                // Iniciar la actividad de compartir
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Al hacer clic en el botón de "continuar", reanudar el temporizador y el tiempo de ejecución
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Utilizar TTSManager para reproducir el texto
                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Reanudar el temporizador y el tiempo de ejecución
                gifImageView.startAnimation();
                isPaused = false; // Cambia el valor de isPaused para reanudar el ejercicio
                isCanceled = false; // El temporizador sigue corriendo

                // A new timer is started and any previous one is cancelled first. Starting from
                // timeRemaining keeps the countdown where it stopped.
                long time = timeRemaining; // Usar el tiempo restante como tiempo de inicio

                // Without this cancel the old timer could keep ticking alongside the new one; once
                // both flags are false it would pass its own checks and write its stale time into
                // timeRemaining and the label.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Behaves like the first timer but starts from the saved remaining time; with
                // 12500 ms left the label starts at 12 and the bar at 31.
                countDownTimer = new CountDownTimer(time, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            // Mostrar el tiempo en el TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Uses the full-duration divisor so the bar continues on the same 0 to
                            // 100 scale instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel(); // Cancelar el temporizador si se presionó el botón "pausa" o "cerrar"
                        }
                    }

                    // Finishing after a resume mirrors the first timer: whistle, spoken name, then
                    // M12 opens and finishAffinity closes this screen.
                    public void onFinish() {

                        // Utilizar TTSManager para reproducir el texto
                        boolean play = sharedPref.getBoolean("pito", true);
                        if (play) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoPreparate = ejercicioName;
                            ttsManager.initQueue(textoPreparate);
                        }
                        progressBar.setProgress(0); // Reiniciar la ProgressBar

                        // Ir a la siguiente actividad
                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // Desactiva la animación al iniciar la nueva actividad
                        finishAffinity(); // Termina la actividad actual
                    }
                };
                countDownTimer.start();
            }
        });

        // Al hacer clic en el botón "pausa", detener el tiempo de ejecución
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Unlike leaving the screen, a manual pause means onStop will not set
                // resumeOnStart, so the workout stays paused after returning to the app.
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

// Al hacer clic en el botón de "izquierda", cancelar el temporizador y volver al ejercicio anterior
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the current timer cancels on its next tick; ejercicio0Name
                // is spoken, M11 opens, and finish closes only this screen.
                isPaused = true;
                isCanceled = true; // El temporizador se cancela
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Desactiva la animación al iniciar la nueva actividad
                finish();

            }
        });
// Al hacer clic en el botón "derecha", cancelar el temporizador y reproducir el nombre del ejercicio en voz alta
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks ejercicioName, the same text the timer speaks on completion, then opens
                // M12; finish closes only this screen, unlike onFinish, which uses finishAffinity.
                isPaused = true;
                isCanceled = true; // El temporizador se cancela
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Desactiva la animación al iniciar la nueva actividad
                finish();
            }
        });
        // The interstitial is loaded on every visit but shown only from the exit dialog's leave
        // button, and only when the monthly flag is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Reloading on close keeps another ad ready after one has been shown.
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

        // The GIF restarts on every start, even when the workout stays paused; onStop stops it
        // again.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue tap reuses its restart logic: voice prompt, both flags
            // cleared, and a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is remembered for auto-resume; cancel is called directly so the
        // timer stops now rather than on its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the same exit dialog as the close button and
        // pauses the workout.
        new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Bottom banner
    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device and loads it into the banner;
        // both listener callbacks are empty.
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
        // The banner receives resume, pause and destroy even when hidden for subscribers; the null
        // checks matter only if the layout lacks the view.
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

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Called once from onCreate and again after each close of the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Creating an instance shows the dialog at once; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or a tap outside dismisses it, with the same result as the
            // close and continue buttons: the workout stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView mClose = dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = dialog.findViewById(R.id.buttonContinuar);

            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving opens C1ActM5 and shows the interstitial when the monthly flag is
                    // false; when it is true the inner lookups change nothing and no ad is shown.
                    // isCanceled then marks the exercise abandoned before finish closes this
                    // screen.
                    startActivity(new Intent(getApplicationContext(), C1ActM5.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
}
