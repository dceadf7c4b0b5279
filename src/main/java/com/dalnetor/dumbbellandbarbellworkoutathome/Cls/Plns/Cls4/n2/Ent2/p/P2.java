/*
 * Runs one timed exercise step in a workout sequence. It shows the exercise title and an animated
 * GIF from assets, then counts down 50 seconds on a text view and a progress bar. When the count
 * ends it plays a whistle and/or speaks the exercise name, depending on the default preferences,
 * and opens M2. The pause, info, share and close controls and the back key set the shared isPaused
 * flag; previous, next and the dialog's exit button also set isCanceled. Every timer tick checks
 * both flags. Continue rebuilds the timer from the timeRemaining saved by the last running tick,
 * and onStop/onStart use resumeOnStart to pause and resume around the activity leaving the screen.
 * Banner and interstitial ads are loaded only when the monthly subscription flag in PREF_FILE is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.C4N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.DialogInfoClases4Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Created in onCreate before the timer starts, so every tick callback and button handler that
     * queues speech finds it initialised.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; also the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;
    /**
     * Set by pause, info, share, close and the back key, and by previous, next and the dialog's
     * exit button; cleared only by continue. A running tick that sees it set cancels the timer, so
     * a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set by previous, next and the dialog's exit button, which leave the screen, so onStop does
     * not schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue starts its new timer from
     * this value. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes just that case.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, separate from the
     * default preferences that hold the sound options.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been saved, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value ) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to addTestDevice in both ad requests below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks to portrait, so the activity is not recreated by rotation and the timer is not
        // restarted that way.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info =  findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses the countdown at its next tick; the dialog object
                // is not kept.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno2 dialogInfoHome = new DialogInfoClases4Nivel2Entreno2(P2.this);
            }
        });

        // ejercicio0Name is spoken when going back to M1; ejercicioName is spoken on finish and on
        // next.
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        gifImageView = findViewById(R.id.gifImageView);

        // On IOException the GIF view stays empty, but the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // Tints the current-step indicator with the red colour resource.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04); // Establecer la imagen

        LinearLayout informacion = findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        ImageView ejer11 = findViewById(R.id.ejer11);
        // ejer11 to ejer15 are hidden on this screen.
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Bottom Banner Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Req to get Ads
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides; the nested biyearly and yearly checks hide the
            // already hidden banner again, and with monthly false the banner loads whatever the
            // other flags hold.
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

        TextView textPausa = findViewById(R.id.textPausa);
        // Shows the get-ready label above the countdown.
        textPausa.setText(R.string.preparate);

        // Obtener el valor del SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Obtener la cadena de la duración
        String durationString = "50";

        // Convertir la duración a entero
        duration = Integer.parseInt(durationString);

        // Obtener el ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees mirrors the bar, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);

        // Obtener el TextView
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised with this activity as context before any initQueue call.
        ttsManager.init(this);

        // Iniciar el temporizador
        long totalTime = duration * 1000; // Convertir la duración a milisegundos

        // Total of 50 × 1000 = 50000 ms with 100 ms ticks.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                // The text shows whole seconds rounded down, so 49999 ms displays 49. Progress is
                // ms / (50 × 10) = ms / 500: 50000 gives 100 and 25000 gives 50, a percentage of
                // the full length.
                if (!isPaused && !isCanceled) {
                    // Actualizar el TextView con la cuenta regresiva
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar el progreso del ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Detener la cuenta regresiva
                    cancel();
                }
            }

            public void onFinish() {
                // Both "pito" and "voz" default to true when the preference has never been set.
                String a = sharedPref.getBoolean("pito", true) ? "true" : "false";
                if (a.equals("true")) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                String c = sharedPref.getBoolean("voz", true) ? "true" : "false";
                if (c.equals("true")) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                // The last tick can leave a small nonzero value, so the bar is forced empty.
                progressBar.setProgress(0);

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and any below it in the task with the same affinity, after
                // M2 has been started.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses as well, so the countdown stops while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text share through the system chooser; the countdown is paused first.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes by speaking the continue phrase if voice is enabled, restarting the GIF
                // and clearing both flags.
                String c = sharedPref.getBoolean("voz", true) ? "true" : "false";
                if (c.equals("true")) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Comenzar cuenta desde timeRemaining
                long timeRemaining = P2.this.timeRemaining;

                // Cancels the previous timer before making a new one, so two timers never tick and
                // call onFinish together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused at 32400 ms, the new timer starts at 32400 and shows 32, with
                // progress 32400 / 500 = 64. The bar keeps its scale because duration is
                // unchanged.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar el TextView con la cuenta regresiva
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar el progreso del ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            P2.this.timeRemaining = millisUntilFinished;
                        } else {
                            // Detener la cuenta regresiva
                            cancel();
                        }
                    }

                    // The same finish path as the first timer: optional whistle and spoken name,
                    // an empty bar, then M2.
                    public void onFinish() {
                        String a = sharedPref.getBoolean("pito", true) ? "true" : "false";
                        if (a.equals("true")) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        String c = sharedPref.getBoolean("voz", true) ? "true" : "false";
                        if (c.equals("true")) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags the pause; timeRemaining keeps the last running value
                // for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                String c = sharedPref.getBoolean("voz", true) ? "true" : "false";
                if (c.equals("true")) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });

        ImageView buttonAnterior = findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so any pending tick cancels the timer and onStop does not
                // arrange a resume.
                isPaused = true;
                isCanceled = true;

                String c = sharedPref.getBoolean("voz", true) ? "true" : "false";
                if (c.equals("true")) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                // Goes back to M1 with no transition animation; finish() closes only this
                // activity.
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonSiguiente = findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same as previous but moves forward to M2, announcing this exercise's name.
                isCanceled = true;

                String c = sharedPref.getBoolean("voz", true) ? "true" : "false";
                if (c.equals("true")) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built on the application context; the close listener loads a fresh ad after each close,
        // so a later show has one ready.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Preload the next interstitial
                requestNewInterstitial();
            }
        });
        // The first load starts at creation; the close dialog's exit button shows it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first after onCreate, so the GIF animates again after
        // returning to the screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which also speaks the continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer the user had already paused stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the close-routine dialog and pauses the
        // countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Runs only when the monthly subscription flag is false.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is always found in onCreate, so these lifecycle calls also reach a hidden
        // banner that never loaded.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request each time, because each load consumes one.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Constructing it builds and shows the dialog; the instance is not kept by callers.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap closes it and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing only closes the dialog; the user resumes with the continue
                    // control.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes this activity and any same-affinity ones below it, then opens the
                    // C4N2E2 overview.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), C4N2E2.class);
                    startActivity(intent);

                    // Si no es suscriptor muestra el anuncio inters
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // These nested checks use the flags only to choose a branch; with monthly
                        // true no ad is shown.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Shown only to users whose monthly flag is false.
                        mInterstitialAd.show();
                    }
                    // Keeps onStop from arranging an automatic resume as the activity leaves.
                    isCanceled = true;
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes only; the timer stays paused until the continue control is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
