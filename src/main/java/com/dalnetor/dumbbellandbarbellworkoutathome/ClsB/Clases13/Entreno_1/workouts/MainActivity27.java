/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, an image, a looping
 * GIF read from assets and a 35-second countdown with a progress bar and optional spoken cues. The
 * pause, info, share and close controls only set flags. The running timer reads those flags on
 * each tick and cancels itself, and the continue button builds a new timer from the last saved
 * remaining time. Voice and whistle cues follow the default preferences "voz" and "pito", which
 * count as on when unset. Banner and interstitial ads appear only when none of three subscription
 * keys is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity27 extends AppCompatActivity {

    // Propaganda
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //Contadores
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds. It is set to 35 in onCreate and is also used as the
     * divisor base for the progress value.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Either flag stops the countdown on its next tick. Only the continue button clears them
     * again. isCanceled is set on the paths that leave this screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds, recorded by a tick while the countdown runs. The
     * continue button uses it as the length of the new timer, so a resume picks up where the last
     * tick left off.
     */
    private long timeRemaining = 0;
    /**
     * Holds whichever timer is current. The continue button replaces it, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    private ProgressBar progressBar;

    // Detail Act
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    private GifImageView gifImageView;

    // Preferencias de suscripción
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is the private mode. Subscription flags are read from this named file, not from the
     * default preferences used for voice and whistle.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously. No code in this class calls this method.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Blocker de Orientación (fijar el contenido en una ubicación y que no se mueva)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Every findViewById below depends on this layout, so it must be set before them.
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // EJERCICIO TEXTO TITULO
        ejercicioName = getResources().getString(R.string.barra_m1_13);
        // EJERCICIO TEXTO DESC
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_13);
        // EJERCICIO GIF
        ejercicioGif = "barra_m1_13.gif";
        // EJERCICIO VIDEO
        ejercicioVideo = "MqrHz96JmvU";

        // COMPONENTES
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before it is handed to the view. If opening or
        // reading the asset throws, the view simply has no animation and the rest of onCreate
        // still runs.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // CUADRO INFO
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;


        LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.info);
        linearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity27.this);
                // Pauses the countdown while the detail screen is shown. Coming back only restarts
                // the GIF in onStart. The timer stays stopped until the continue button is
                // pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity27.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                MainActivity27.this.startActivity(intent);
            }
        });

        // AJUSTE DE ICONOS DE MATERIAL USADO
        ImageView ico = (ImageView) findViewById(R.id.ejer27);
        ico.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity27.this);
        // Worked value: "35" parses to 35, so the first timer runs for 35 * 1000 = 35000 ms.
        String count = "35";
        duration = Integer.parseInt(count);

        // CUADRO DIALOGO INFO
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity27.this);
            }
        });

        // Propaganda
        // Propaganda Banner abajo
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys being true hides the banner. Only when all three
        // are false or absent does the banner get loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // AJUSTE DE MENU INFERIOR
        // BOTÓN_DERECHO
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();

                // Reiniciar
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before the new one is built, so two timers never both
                // update the text, the progress bar and timeRemaining. Example: a pause at 20400
                // ms left gives a new 20400 ms timer.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A pause or cancel takes effect here: the running timer cancels itself on
                        // the first tick after either flag is set.
                        if(!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 35 the divisor is 350. So 35000 ms gives 100, 17500 ms
                            // gives 50 and 349 ms gives 0, which means the bar moves in steps of
                            // about 1 percent.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // getBoolean defaults to true, so the spoken cue plays unless the user has stored
                // false for "voz".
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });



        // BOTÓN_IZQUIERDO
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // PAUSAR
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The flag does not stop the timer at once. The current timer cancels itself at
                // its next tick, at most about 100 ms later, and the text keeps its last value.
                isPaused=true;
            }
        });

        // FLECHA_IZQUIERDA
        ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before the activity is finished, so the running timer cancels
                // itself instead of updating views of a finished screen. The spoken text is the
                // pause string followed directly by the exercise name.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.pausa);
                    String exerciseName = ejercicioName;
                    ttsManager.initQueue(pauseText + exerciseName);
                }
                Intent intent = new Intent(MainActivity27.this, Pause_27.class);
                MainActivity27.this.startActivity(intent);
                // Passing 0 for both animations removes the transition between this screen and the
                // pause screen.
                MainActivity27.this.overridePendingTransition(0, 0);
                MainActivity27.this.finish();
            }
        });

        // FLECHA_DERECHA
        ImageView imageViewRigth = (ImageView) findViewById(R.id.right);
        // The right arrow is hidden, so from this screen the only way out is the left arrow or the
        // close dialog.
        imageViewRigth.setVisibility(View.GONE);

        // BOTON CERRAR
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button and the back key behave the same way: they open the
                // confirmation dialog, stop the GIF and pause the countdown.
                new DialogCerrarRutina(MainActivity27.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BOTÓN COMPARTIR
        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        // CONTADOR
        // PROGRESS BAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees so that it drains from the other side as the progress
        // value falls from 100 toward 0.
        progressBar.setRotation(180f);

        // TEXTO EN CENTRO
        textView = (TextView) findViewById(R.id.timer);

        // Text-To-Speech Engine
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity27.this);

        // CUENTA ATRÁS INICIAL
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the continue button's timer. Keep the two copies in step when
                // changing either one.
                if(!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else{
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Propaganda
        // Propaganda Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart () {
        super.onStart();
        // The animation restarts whenever the screen becomes visible, whether or not the countdown
        // is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop () {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back no longer leaves the screen directly. It opens the same dialog as the close button
        // and pauses the countdown.
        new DialogCerrarRutina(MainActivity27.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //FINAL DE CONTADOR
    private void onCountdownFinish () {
        progressBar.setProgress(0);
        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String endText = getResources().getString(R.string.end);
            final String greeting = endText;
            ttsManager.initQueue(greeting);
        }
    }

    // DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also just dismisses and keeps the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonDelete = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCancel = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The workout list is started before the interstitial is shown and before this
                    // activity finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno1.class);
                    startActivity(intent);

                    // Solo se muestra el intersticial sin ninguna suscripción activa
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown on its next tick; the dialog is then dismissed and this
                    // activity finished.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    // Cargar anuncio intersticial
    private void requestNewInterstitial () {
        // Requests a test ad for the device matching DEVICE_ID. Other devices get a normal
        // request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    // Propaganda
    private void setUpBottomBanner () {
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest2);

        // The listener is attached after loadAd is called, and both of its callbacks do nothing.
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
    public void onResume () {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when it is hidden, so pausing and resuming
        // are passed to the banner in every case once onCreate has run.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause () {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();

    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // countDownTimer is always assigned in onCreate, so it is not null here. Cancelling it
        // stops ticks and the finish callback from touching this screen's views after it is
        // destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
