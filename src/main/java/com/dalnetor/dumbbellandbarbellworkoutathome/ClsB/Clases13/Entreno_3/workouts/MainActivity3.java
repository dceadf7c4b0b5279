package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    // AdMob
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    // Pref
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, the same file and mode used for editing below.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String itemID, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemID, value);
        // commit() writes synchronously, so a read right after this sees the new value.
        editor.commit();
    }
    public static final String PREF_FILE = "MyPrfDB";

    // Ejercicio
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // TEXT TO SPEECH
    private TTSManager ttsManager = null;

    // Progress du timer de l'exercice
    private ProgressBar progressBar;
    private TextView textView; // text view to show countdown
    private int duration; // time duration in seconds
    // Activer pause
    private boolean isPaused = false; // boolean flag to check if CountDownTimer is in onPause or onResume status
    private boolean isCanceled = false; // @Activer annuler mise pause
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    // Var du gestionnaire des préférences partagées
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m3_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_22);
        ejercicioGif = "man_m3_22.gif";
        ejercicioVideo = "N2RsY3175lM";
        ejercicioNext = getResources().getString(R.string.man_m3_1);

        // Imagen
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the screen carries on without an animation and the timer
        // still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // These copies are final so the click listener below can capture them.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        ImageView imageView3 = (ImageView) findViewById(R.id.ejer3);
        imageView3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop Gif
                gifImageView.stopAnimation();
                // Stops the countdown while the detail screen is open. It stays stopped until
                // continuar is pressed.
                isPaused = true;
                Intent Execercise = new Intent(MainActivity3.this, DetailActCls.class);
                Execercise.putExtra("titulo", finalTitulo);
                Execercise.putExtra("desc", finalDesc);
                Execercise.putExtra("gif", finalGif);
                Execercise.putExtra("video", finalVideo);
                startActivity(Execercise);
            }
        });

        // Tts
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Temps d'exercice
        duration = Integer.parseInt("35"); // duration in seconds

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop Gif
                gifImageView.stopAnimation();
                // Pauses the countdown while the info dialog is up.
                isPaused = true;
                new DialogInfoGiantSet(MainActivity3.this);
            }
        });

        // Anuncio en la parte inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads. The nested checks run only when
        // it is already true, and they hide a banner that is already gone.
        boolean result = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (result) {
            mBottomBanner.setVisibility(View.GONE);
            boolean result2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (result2) {
                mBottomBanner.setVisibility(View.GONE);
                boolean result3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (result3) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start Gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Both flags were cleared just above, so the new timer does not cancel itself on
                // its first tick. The earlier timer is cancelled just below.
                long finaltimeRemaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(finaltimeRemaining,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The flags are checked only here, so a pause or cancel stops this timer
                        // on its next tick, within 100 ms.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000); // showing countdown

                            // Set progress to progress bar
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);

                            // The last tick's value is where a resume continues from. Before any
                            // tick has run it is still 0.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        MainActivity3.this.onCountdownFinish();
                    }
                }.start();

                // Voice prompts default to on when the "voz" setting has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String nextExercise = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextExercise);
                }
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop Gif
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // isCanceled stays false here, so continuar can resume from timeRemaining.
                isPaused = true;
            }
        });

        // Pause 3
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled stops the running timer before finish(). Without it, the
                // timer could still reach onCountdownFinish and open Pause_4 after leaving.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio1 = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicio1);
                }
                Intent Execercise = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(Execercise);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Pause 4
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled stops the running timer before finish(). Without it,
                // onCountdownFinish could open Pause_4 a second time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio2 = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio2);
                }
                Intent Execercise = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(Execercise);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity3.this);
                // Stop Gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop Gif
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        // Barre de progression
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains in the opposite direction from its default fill.
        progressBar.setRotation(180);
        // Mesage
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        long finalduration = duration*1000;
        countDownTimer = new CountDownTimer(finalduration,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing or leaving stops this timer from inside its own tick. A resumed run
                // cancels it and starts a new timer rather than restarting this one.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds, truncated: 34999 ms shows "34".
                    textView.setText("" + millisUntilFinished / 1000); // showing countdown

                    // Set progress to progress bar
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                MainActivity3.this.onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close, so the next show() has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial now, so it can be ready when Salir is pressed.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so the GIF only animates while the screen is visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It opens the close dialog and pauses the
        // countdown.
        new DialogCerrarRutina(MainActivity3.this);
        // Stop Gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when the countdown reaches zero without being paused or cancelled.
     */
    private void onCountdownFinish() {
        // Clears any leftover progress, because the last tick may have stopped just above zero.
        progressBar.setProgress(0);

        // Mode pito var
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio2 = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicio2);
        }

        Intent Execercise = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(Execercise);
        overridePendingTransition(0, 0);
        // Finishing removes this screen from the back stack. overridePendingTransition(0, 0) makes
        // the switch instant.
        finish();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    // Cuadro diálogo Cerrar
    private class DialogCerrarRutina {
        /**
         * Builds the dialog and shows it right away, so creating the object is enough to display
         * it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Atributos de la ventana de pantalla completa
            Window window = dialog.getWindow();
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Fondo transparente

            // Set Content View
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Decoración
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Button Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Button Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent about = new Intent(getApplicationContext(), Clase13ActivityEntreno3.class);
                    startActivity(about);

                    // Anuncio Interstitial
                    boolean result = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (result) {
                        boolean result2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (result2) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown, so onCountdownFinish does not open Pause_4 after
                    // leaving for the workout list.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Button Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Only called when the monthly flag is false. Otherwise the banner is hidden and never loads.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The banner field is assigned in onCreate, and the null check covers lifecycle calls that
        // arrive before that.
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
            // Releases the banner's resources along with the activity.
            mBottomBanner.destroy();
        }
    }
}
