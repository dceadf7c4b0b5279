/*
 * Runs the rest screen before the next exercise of a giant set. It shows the upcoming exercise's
 * name and GIF, counts down 90 seconds on a text label and a progress bar, then opens
 * MainActivity10. All handlers share the isPaused and isCanceled flags: buttons only set them, and
 * the running timer cancels itself on its next tick. Resuming builds a fresh timer from
 * timeRemaining. onStop and onStart pause the countdown and later resume it by replaying the
 * continue click. Other controls skip back or forward, open detail or info screens, share, or
 * confirm leaving. The monthly subscription flag decides whether the ads load and show.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by any control that halts the countdown. The timer is never stopped directly here; it
     * checks this flag on each tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Holds the millis from the last tick that was not cancelled. The continue handler restarts
     * from this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only if the countdown was running, then consumed by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in seconds. It is also the divisor base for the progress calculation.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    //GIF.
    private GifImageView gifImageView;

    //NAME_EJERCICIO.
    String ejercicio0Name;
    /**
     * The upcoming exercise: it is spoken when the timer finishes and when skipping forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //PUTSHARE :)
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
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
     * A missing key reads as false, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //ADMOB
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Loaded once in onCreate and reloaded after each close; it is only shown from the exit
     * dialog.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the orientation so a rotation cannot recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //EJERCICIO 0.
        ejercicio0Name = getResources().getString(R.string.man_m9_12);

        //EJERCICIO 2.
        ejercicioName = getResources().getString(R.string.barra_m9_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_2);
        // The same name serves as the asset path for the GIF view and as the "gif" extra for
        // DetailActCls.
        ejercicioGif = "barra_m9_2.gif";
        ejercicioVideo = "47O2YtExQQg";

        //LLAMAR EJERCICIOS.
        TextView nameEjercicio = (TextView)findViewById(R.id.titulo);
        nameEjercicio.setText(ejercicioName);

        //CONECTAR CON PARTE GRÁFICA.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A failed asset read is ignored and leaves the GIF view empty, while the countdown still
        // runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView ejercicios = (ImageView)findViewById(R.id.ejer10);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in the red colour resource.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final copies, because the anonymous listener below can only capture final locals.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //INFO :).
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Setting isPaused stops the countdown on its next tick. Because the timer is then already
        // paused, onStop does not arm resumeOnStart. Coming back from the detail screen therefore
        // leaves the rest halted until continue is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //PAUSA EL GIF.
                gifImageView.stopAnimation();
                isPaused = true;

                //ESTRUCTURA ACTIVITY.
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //ADMOB BANNER ABAJO.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //NO SUSCRITO
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner loads only when the monthly flag is false. Otherwise it is hidden
            // whatever the biyearly and yearly flags hold, since those branches only repeat the
            // same GONE call.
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

        TextView textPause = (TextView)findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        //CUENTA ATRÁS.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 90 seconds of rest.
        duration = Integer.parseInt("90");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar so it fills and drains from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //VOZ.
        ttsManager = new TTSManager();
        // The TTS engine starts up here so it is ready before any handler queues speech.
        ttsManager.init(this);

        // 90 * 1000 = 90000 ms, computed in int arithmetic and then widened to long.
        final long time = (duration * 1000);

        //CUADRO DE DIALOGO INFO GIANTSET
        ImageView dialog = (ImageView)findViewById(R.id.buttonInfoClases);
        // Opens the giant-set info dialog and pauses the countdown. Closing that dialog does not
        // resume it.
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //PAUSA EL GIF.
                gifImageView.stopAnimation();
                isPaused = true;

                //LLAMAR EL CUADRO DE DIÁLOGO.
                DialogInfoGiantSet giantset = new DialogInfoGiantSet(Pause_10.this);
            }
        });

        // Inicializar Contador.
        countDownTimer = new CountDownTimer(time, 100) {
            // Fires about every 100 ms. A pause takes effect at the next tick, so up to one
            // interval can pass before the timer cancels itself.
            public void onTick(long millisUntilFinished) {

                //EMPEZAR TIMER EL PROGRESSBAR DE LO CONTRARIO NO
                //BAJA LA DURACIÓN DEL CIRCULO!!
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the fraction, for example 89950 ms shows "89".
                    textView.setText("" + millisUntilFinished / 1000);
                    // duration * 10 = 900, so 90000 ms gives 100 and 45000 ms gives 50. The bar
                    // therefore runs on a 0–100 scale for any duration.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // This value is what the continue button resumes from.
                    timeRemaining = millisUntilFinished;
                }
            }

            // Both sound preferences default to true when unset, so a fresh install gets the
            // whistle and the voice.
            public void onFinish() {
                //PITO.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //SONIDO.
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    // Announces the exercise that the next screen starts.
                    ttsManager.initQueue(nombre);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so Back
                // from the exercise screen cannot return to this rest.
                finishAffinity();
            }
        }.start();

        //ELEMENTOS.
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        // Opens the leave-routine confirmation and pauses. Choosing continue in that dialog only
        // dismisses it, so the countdown stays halted.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //DIALOGO CERRAR RUTINA.
                DialogCerrarRutina cerrarrutina = new DialogCerrarRutina(Pause_10.this);

                //PAUSA EL GIF.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        // Pauses the countdown, then offers a plain-text share through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //PAUSA EL GIF.
                gifImageView.stopAnimation();
                isPaused = true;

                //COMPARTIR :).
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // Resumes the countdown from where it stopped. onStart also calls this handler through
        // performClick.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //SONIDO.
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombre);
                }

                //si se ha pausado reanudamos el timer desde el tiempo restante
                gifImageView.startAnimation();
                // The flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;

                // This local time shadows the outer 90000 ms value and holds the remaining millis
                // instead.
                long time = timeRemaining;
                // The old timer is cancelled first so two timers never tick together and both
                // reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    // Same tick and finish logic as the first timer, including the 0–100 progress
                    // scale based on the full duration.
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        //SONIDO.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // Only sets the flag and stops the GIF. The timer cancels on its next tick, and
        // timeRemaining keeps the last value for continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //PAUSA EL GIF.
                gifImageView.stopAnimation();
                isPaused = true;

                //SONIDO.
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombre);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        // Setting both flags makes the running timer cancel itself and keeps onStop from arming a
        // resume. It then speaks the previous exercise's name and reopens MainActivity9.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //SONIDO.
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicio0Name;
                    ttsManager.initQueue(nombre);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the timer's finishAffinity.
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        // Skips the rest and opens MainActivity10 straight away, announcing the same name as a
        // finished countdown.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //SONIDO.
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //ANUNCIOS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each close triggers a fresh load, so the interstitial is ready again for the next show.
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
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue click, which resumes the timer from timeRemaining and speaks
            // the continue phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume. A rest the user already
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //DIALOGO CERRAR RUTINA.
        DialogCerrarRutina cerrarrutina = new DialogCerrarRutina(Pause_10.this);

        //PAUSA EL GIF.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //ANUNCIOS
    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events have no effect.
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
        // The banner view is assigned in onCreate, and the null checks guard these lifecycle
        // calls.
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
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    //CUADRO DE DIALOGO CERRAR
    private class DialogCerrarRutina {

        /**
         * An inner, non-static class, so its handlers use the outer activity's preferences,
         * interstitial and flags. The constructor builds the dialog and shows it at once.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //CONECTAR CUADRO DE DIALOGO - XML.
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            //CERRAR DIÁLOGO.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); //CERRAR.
                }
            });

            //SALIR :)
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //LLAMAR CLASES 13 - ENTRENO 6.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno6.class));

                    //COMPROBAR SI SUSCRITO.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // The interstitial is shown only when the monthly flag is false.
                        mInterstitialAd.show();
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    // Marks the screen as canceled before finish(), so the coming onStop will not
                    // arm an automatic resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //CONTINUAR :)
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown that was paused when it opened
                    // stays paused until the main continue button is tapped.
                    dialog.dismiss(); //CERRAR.
                }
            });

            dialog.show(); //MOSTRAR CUADRO DE DIALOGO.
        }
    }
}
