/*
 * Runs one timed exercise screen: it shows a title and an animated GIF from assets, and counts
 * down 25 seconds with a text readout and a progress bar. Two boolean flags, isPaused and
 * isCanceled, are shared by the button handlers and the timer callbacks. Pause only sets a flag,
 * and the running timer cancels itself on its next tick. Resume builds a new timer from the last
 * saved timeRemaining. When the countdown ends, onCountdownFinish plays a whistle and speaks a
 * message, each according to the default preferences "pito" and "voz". Subscription flags read
 * from a private preference file decide whether the banner ad loads and whether leaving through
 * the close dialog shows an interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.C2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Subscription flags live in this named file, kept apart from the default preferences that
     * hold "voz" and "pito"; mode 0 is private to the app.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences (PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext() .getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never written, so an unknown or unset subscription id counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String Value) {
        return getPreferenceObject().getBoolean(Value, false);
    }

    /**
     * commit() writes synchronously and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String PrefItem, boolean value) {
        getPreferenceEditObject().putBoolean(PrefItem, value).commit();
    }

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;

    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * isPaused and isCanceled are read by whichever timer is running; setting either one stops
     * that timer at its next 100 ms tick, not at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Starts at 0 and is refreshed on every tick that is neither paused nor cancelled, so the
     * resume handler restarts from the last displayed time.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Length of the countdown in seconds; it is also the divisor base that scales the progress
     * bar.
     */
    private int duration;

    /**
     * Wires every control first, then initialises the views the timer uses, the text-to-speech
     * helper and the first timer, and starts that timer last, so the callbacks never run before
     * their views are assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen stays in portrait whatever the device orientation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.est_39);
        ejercicioDesc = getResources().getString(R.string.Desc_est_39);
        ejercicioGif = "est_39.gif";
        ejercicioVideo = "gNMPV1MlQ-o";

        // Only icons ejer1 to ejer7 stay visible on this screen; ejer8 through ejer15 are removed
        // from the layout.
        ejer8 = findViewById(R.id.ejer8); ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9); ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10); ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);


        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est_clases_02);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the exception is swallowed and the GIF view
        // simply stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        // These final locals hold the exercise values as they are now, and the detail click
        // handler sends exactly these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout buttonDet = findViewById(R.id.info);
        buttonDet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();

                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);

                // Opening the detail screen pauses the countdown, and it stays paused until the
                // user presses continue.
                isPaused = true;

                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // This yields the integer 25, so the first timer runs for 25000 ms.
        String durationValue = String.valueOf("25");

        duration = Integer.parseInt(durationValue);

        //AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true; the nested biyearly and yearly
        // checks only hide it again. Otherwise an ad request is made.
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



        final ImageView button = findViewById(R.id.continuar);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View auView) {

                gifImageView.startAnimation();

                // Iniciar o reanudar el temporizador
                isPaused = false;
                isCanceled = false; // Si se reanuda, ya no se cancela el temporizador

                // Crear un nuevo CountDownTimer con el tiempo restante guardado
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each resume cancels any previous timer object and starts a fresh one from
                // timeRemaining, which avoids two timers writing to the same views.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            // Si el temporizador está pausado o cancelado, detener el conteo
                            cancel();
                        } else {
                            // Actualizar la UI
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 25 the divisor is 250, so 25000 ms left gives
                            // 100 and 12500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice prompts default to on when "voz" has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String currentMessage = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(currentMessage);
                }
            }
        });


        final ImageView button2 = findViewById(R.id.pausa);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View auView) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String currentMessage = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(currentMessage);
                }

                // Setting the flag is the whole pause; the timer sees it on its next tick, cancels
                // itself, and keeps the timeRemaining from its last unpaused tick.
                isPaused = true; // Detener el conteo
            }
        });


        final ImageView button3 = findViewById(R.id.left);
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags are set so that the timer stops before this screen is replaced by P15
                // with no transition animation.
                isPaused = true; // Detener el conteo
                isCanceled = true;

                // Leer los valores actualizados desde SharedPreferences
                if (sharedPref.getBoolean("voz", true)) {
                    String currentMessage = getResources().getString(R.string.pausa);
                    String ejercicioName2 = ejercicioName;
                    ttsManager.initQueue(currentMessage + ejercicioName2);

                }

                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


        final ImageView button4 = findViewById(R.id.right);
        // No forward control is offered on this screen.
        button4.setVisibility(View.GONE);

        final ImageView buttonExit = findViewById(R.id.buttonClose);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Constructing the helper builds and shows the dialog at once; the countdown is
                // paused while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M15.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it is drawn mirrored as the progress value falls from
        // 100 toward 0.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // Inicializar el objeto TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Crear un nuevo CountDownTimer
        long totalMillis = duration * 1000;

        // Ticks every 100 ms; on a pause or cancel the timer cancels itself and leaves
        // timeRemaining for the resume handler.
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Actualizar la UI
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    // Si el temporizador está pausado o cancelado, detener el conteo
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        //AdMob
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Once an interstitial has been closed, a new one is requested right away, so a later exit
        // has one loading or ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF each time the activity becomes visible again, for example on return from
     * the detail screen, which stopped it.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Iniciar la animación cuando la actividad entre en primer plano
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Detener la animación cuando la actividad entre en segundo plano
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back never closes the screen directly; it pauses the countdown and
     * asks through the dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(M15.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }


    /**
     * Serves only to build and show the exit dialog in its constructor; the object itself holds no
     * state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing Back closes it just like the close icon or
            // continue; the countdown stays paused in every case.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View clickedView) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // The application context starts C2Act; it refers to this activity's app, not
                    // to the dialog.
                    Context context = getApplicationContext();

                    Intent intent = new Intent(context, C2Act.class);
                    startActivity(intent);

                    // As with the banner, the interstitial is skipped only when the monthly flag
                    // is true; the inner checks have empty bodies.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {

                        mInterstitialAd.show();
                    }

                    // Canceling stops the running timer on its next tick; then the dialog is
                    // dismissed and this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View clickedView) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }



    /**
     * Created and first loaded in onCreate, and reloaded after each close; it is shown only from
     * the exit dialog.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Called from onFinish of either timer. It resets the bar to 0, shows the end text and stops
     * the GIF. The whistle plays when "pito" is on and the end message is spoken when "voz" is on;
     * both default to true.
     */
    private void onCountdownFinish() {
        // Restablecer la barra de progreso y establecer el texto de fin cuando el temporizador ha terminado
        progressBar.setProgress(0);
        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        // Leer el valor actualizado de "pito" desde SharedPreferences
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Leer los valores actualizados desde SharedPreferences
        if (sharedPref.getBoolean("voz", true)) {
            String currentMessage = getResources().getString(R.string.end);
            ttsManager.initQueue(currentMessage);

        }


    }

    private void requestNewInterstitial() {
        // Each request is tagged with the DEVICE_ID constant below as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    // Definir el identificador de tu dispositivo de prueba
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";




    private AdView mBottomBanner;
    /**
     * Called only when the monthly flag is false; the listener callbacks are empty, so load and
     * close events change nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest;
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The null check keeps these lifecycle calls from failing if the view was never found.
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
        // The current timer is cancelled so that a later tick or onFinish does not update views or
        // speak after the activity is gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
