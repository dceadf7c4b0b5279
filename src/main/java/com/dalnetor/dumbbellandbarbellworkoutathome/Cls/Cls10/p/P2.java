/*
 * Runs one timed exercise step: it shows the exercise title and animation, counts down 40 seconds
 * on a text view and progress bar, then announces the exercise and moves on to M2. Two flags,
 * isPaused and isCanceled, are shared by every button and lifecycle callback; the countdown's own
 * tick checks them and stops the timer, so pausing only has to set a flag. Continuing rebuilds the
 * timer from the saved timeRemaining, and onStop/onStart use resumeOnStart to pause and then
 * resume through the same continue button. Subscription flags in a private preference file decide
 * whether the bottom banner loads and whether an interstitial shows on exit, while whistle and
 * voice cues follow the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.Cl10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.DialogInfoClases10NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Added as a test device to every ad request built in requestNewInterstitial and
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    // Adview
    private AdView mBottomBanner;
    /**
     * Set by pause, info, share, close and back; cleared only by the continue button. A running
     * timer stops itself on its next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the step with the arrows or the exit dialog, so a pending tick
     * cancels instead of updating views.
     */
    private boolean isCanceled = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    private int duration;

    /**
     * Last remaining time seen by a live tick, in milliseconds; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, so onStart resumes just those timers and
     * leaves a user pause in place.
     */
    private boolean resumeOnStart = false;

    //Preferencias
    public final static String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, separate from the
     * default preferences read for "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // To Get Preference
    public boolean getSubscribeItemValueFromPref(String key)
    {
        // A key that was never saved reads as false, so an unknown subscription counts as not
        // purchased.
        return getPreferenceObject().getBoolean(key, false);
    }

    // To Save Preference
    public void saveSubscribeItemValueToPref(String key,boolean value)
    {
        // commit writes synchronously, so a read right after this call sees the new value.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait before the layout is set, so the screen is laid out only once.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";

        //Para que no aparezca ningun circulo por defecto
        ejer11 = findViewById(R.id.ejer11);
        // Steps 11 to 15 are hidden, so the progress strip shows only the circles this routine
        // uses.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Pintar círculo
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // Step 2's circle is tinted red to mark it as the current step.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Obtener la referencia al título
        TextView textTitulo = findViewById(R.id.titulo);
        // Establecer el texto en el TextView
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from assets into a byte array for GifImageView; if the asset can't be
        // read, the view stays without animation and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Pintar imagenes
        ImageView imageClase = findViewById(R.id.image);
        imageClase.setImageResource(R.drawable.clases_10);

        // Final copies let the click listener below capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen stops the countdown while the user
                // reads; it resumes only through the continue button.
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases10NoEquip(P2.this);
            }
        });

        //Anuncio de adMob in Activity
        // Adview
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // IF Purchase Subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Suscripción mensual activa
            mBottomBanner.setVisibility(View.GONE); // Ocultar el banner
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Suscripción bianual activa
                mBottomBanner.setVisibility(View.GONE); // Ocultar el banner
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Suscripción anual activa
                    mBottomBanner.setVisibility(View.GONE); // Ocultar el banner
                }
            }
        } else {
            // No se ha comprado ninguna suscripción
            setUpBottomBanner();
        }

        //boton pausa
        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        //Cronometro
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration is in seconds; it feeds millisInFuture below and the progress divisor in each
        // tick.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar visibly drains the other way as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // One TTS manager serves every spoken cue on this screen: the exercise name, pause,
        // continue and the previous step's name.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000; // 40 segundos

        // Ticks every 100 ms, so a pause flag set by any button stops the countdown within about a
        // tenth of a second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing milliseconds by duration*10 maps the remaining time to 0..100: with
                    // duration 40 the divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Actualiza el progreso
                    progressBar.setProgress(progress);
                    // Saved on each live tick so the continue button can rebuild the timer from
                    // this point.
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                } else {
                    cancel(); // Detener el temporizador si está en pausa o cancelado
                }
            }

            @Override
            public void onFinish() {
                // Both settings default to true, so a user who never changed them hears the
                // whistle and the spoken exercise name.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName; // Usa directamente el nombre del ejercicio

                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the same task,
                // so back from M2 does not return here.
                finishAffinity();
            }

        };
        countDownTimer.start();

        //Boton Cerrar
        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is paused at the
                // same time so it does not run out behind the dialog.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton compartir
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;

                // Shared as plain text through the system chooser; the countdown stays paused
                // until the user continues.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Dale continua
        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spoken before restarting, so the user hears the continue cue as the timer picks
                // up from the saved time.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false; // Reanudar el temporizador
                isCanceled = false; // Indicar que el temporizador no ha sido cancelado

                // Iniciar el temporizador nuevamente con el tiempo restante
                long millisInFuture = timeRemaining; // Usa el tiempo restante guardado
                // The old timer is cancelled first so two timers never update the same views,
                // which could happen if continue is pressed while one is still ticking.
                countDownTimer.cancel();
                // Same tick logic as the first timer, but the countdown starts from timeRemaining
                // rather than the full 40 seconds.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Actualiza el progreso
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                        } else {
                            cancel(); // Detener el temporizador si está en pausa o cancelado
                        }
                    }

                    // Like the first timer, this finish path follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        String text = ejercicioName; // Usa directamente el nombre del ejercicio

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                };
                countDownTimer.start();
            }
        });

        //Boton pausa
        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer sees it on its next tick and cancels
                // itself, keeping timeRemaining at the last shown value.
                isPaused=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //anterior
        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so any pending tick cancels and never touches views after
                // this screen finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise by name before moving back to M1.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the timer's finishAffinity, so activities below this one in
                // the task stay.
                finish();
            }
        });

        //siguiente
        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping ahead announces this step's own exercise name, as the timer's
                    // finish path does, then opens M2.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Inter
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time an interstitial closes, a new one is requested, so one is ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load starts here so an ad may be ready by the time the exit dialog is used.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted every time the screen becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the continue voice cue plays and
            // the timer is rebuilt from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here, so a user's own pause is not later turned into an
        // automatic resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loading is asynchronous; show() in the exit dialog displays the ad only if one has
        // loaded by then.
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called only when no monthly subscription flag is saved, so subscribers never request a
        // banner.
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

    //Dialog Cerrar Rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon;
            // none of these clear isPaused, so the countdown stays paused until continue is
            // pressed.
            dialog.setCancelable(true);
            // Transparent window background lets the rounded layout in dialog_cerrar_rutina show
            // without the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The class screen is started before the ad check, so an interstitial, when
                    // shown, appears over the returning screen.
                    startActivity(new Intent(getApplicationContext(), Cl10Act.class));

                    // IF Purchase Subscription
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Suscripción mensual activa
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // Suscripción bianual activa
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // No se ha comprado ninguna suscripción
                        mInterstitialAd.show();
                    }

                    // Marked cancelled before finishing so any timer tick still pending cancels
                    // instead of touching views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner field is always assigned in onCreate; the check keeps these lifecycle calls
        // from failing if that lookup returns null.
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
            // Destroying the banner here releases its ad resources together with the activity.
            mBottomBanner.destroy();
        }
    }

}
