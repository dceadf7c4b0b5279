/*
 * Runs a ten-second rest countdown before the exercise named in the title and shown as an asset
 * GIF, then opens MainActivity27 when the countdown ends. onCreate loads the exercise strings,
 * wires every button and starts a CountDownTimer. The pause, info, share, close and back actions
 * set isPaused, and the running timer cancels itself on its next tick while keeping timeRemaining.
 * The continue button builds a fresh timer from timeRemaining, and onStop and onStart use
 * resumeOnStart to stop and restart the countdown while the screen is hidden. Stored subscription
 * flags decide whether the bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_27 extends AppCompatActivity {

    /**
     * Private preferences file that holds only the subscription flags; the whistle and voice
     * settings are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Each call opens a new Editor, so the put and the commit must be chained on the same returned
     * object, as saveSubscribeItemValueToPref does.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no recorded purchase keeps the
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously on the calling thread before returning.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it also scales the progress value computed on each tick.
     */
    private int duration;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * isPaused is raised by every interrupting action and checked on each tick; isCanceled is
     * raised when leaving for another screen, so onStop will not arm a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is the previous exercise, spoken when the left arrow is pressed; the others
     * describe the exercise that follows this rest.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking orientation also avoids recreating the activity on rotation, which would rebuild
        // the timer from the full ten seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //para que no cambie cuando rotamos el celular
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m8_8);
        ejercicioName = getResources().getString(R.string.man_m8_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_5);
        ejercicioGif = "man_m8_5.gif";
        ejercicioVideo = "LqnD4MgXw-s";

        // Show Title
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Show GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory; if it cannot be opened, the IOException is
        // ignored and the rest of the screen still works without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // image sets
        ImageView BImage = (ImageView) findViewById(R.id.ejer27);
        BImage.setImageResource(R.drawable.ic_ejercicios);
        BImage.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView BImage2 = (ImageView) findViewById(R.id.image);
        BImage2.setImageResource(R.drawable.clases_b_05);

        // Final copies so the anonymous info listener can capture them and pass them as extras.
        final String titleText = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Show Activity Info / Cerrar info
        LinearLayout onclickExPlay = (LinearLayout) findViewById(R.id.info);
        onclickExPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The timer is not cancelled here; it stops itself on its next tick. Because
                // isPaused stays true, onStop will not arm a resume, so after returning from
                // DetailActCls the countdown waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_27.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // requisitos para el boton de adMob
        mBottomBanner= (AdView)findViewById(R.id.av_bottom_banner);
        //Remove Ad
        boolean a = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean b = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean c = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        // Any one of the three subscription flags hides the banner and skips the ad request
        // entirely.
        if (a || b || c) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        //get the SharedPrefences values
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest is fixed at ten seconds, so startMillis becomes 10 * 1000 = 10000 ms.
        String durationString = "10";
        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it flipped, so it drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long startMillis = duration * 1000;

        ImageView onclickInfoGiant = (ImageView) findViewById(R.id.buttonInfoClases);
        onclickInfoGiant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog only pauses; resuming needs the continue button.
                new DialogInfoGiantSet(Pause_27.this);
            }
        });

        // Ticks every 100 ms so the number and the bar update smoothly.
        countDownTimer = new CountDownTimer(startMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Example: at 7350 ms left the text shows 7 and progress is 7350 / (10 * 10) = 73;
                // the first tick gives about 100. Once paused or cancelled, the next tick cancels
                // this timer, so it stops within about 100 ms and timeRemaining keeps its last
                // value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else cancel();
            }
            @Override
            public void onFinish() { //despues del Rest vamos a nuestro siguiente ejercicio

                // "pito" and "voz" are on by default when the user never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",  true)){
                    final String text1 = ejercicioName;

                    ttsManager.initQueue(text1);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so the
                // next exercise screen is left as the remaining screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView cerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog appears while the countdown and GIF pause behind it.
                new DialogCerrarRutina(Pause_27.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown and sends a plain-text store link through a
                // chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //boton continuar: reanuda el timer con el tiempo restante
        ImageView onclickContinuar = (ImageView) findViewById(R.id.continuar);
        onclickContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume by voice when voice prompts are enabled.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String text15 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text15);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first so it cannot keep updating the text and bar
                // alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The progress formula still divides by duration * 10, so the bar continues where
                // it stopped; for example, 4200 ms left gives 42.
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    @Override
                    public void onTick(long millisUntilFinished1) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished1 / 1000));
                            int progress = (int) (millisUntilFinished1 / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished1;
                        }
                        else cancel();
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text15 = ejercicioName;
                            ttsManager.initQueue(text15);
                        }

                        progressBar.setProgress(0);
                        Intent intent15 = new Intent(Pause_27.this, MainActivity27.class);
                        startActivity(intent15);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //boton de pausa: detiene el timer
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set; the running timer notices it on its next tick and cancels
                // itself.
                gifImageView.stopAnimation();
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String text15 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text15);
                }
            }
        });

        // Botones para ir a Main 26 o 27
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer on its next tick and keeps onStop
                // from arming a resume after this screen goes away.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String text15 = ejercicio0Name;
                    ttsManager.initQueue(text15);
                }

                // Uses finish instead of finishAffinity, so earlier activities in the task stay.
                Intent intent = new Intent(Pause_27.this, MainActivity26.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the next exercise at once.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String text15 = ejercicioName;
                    ttsManager.initQueue(text15);
                }

                Intent intent = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        // Also runs on the first launch, when resumeOnStart is still false, so only the GIF
        // starts.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so an automatic resume also speaks the continue prompt
            // if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() { //cuando salimos de la App, detenemos la animacion
        super.onStop();
        // Only a running countdown is stopped and marked to resume; a countdown the user paused
        // stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() { //si preciona el boton de backpress tambien solo sale el boton de cerrar
        // Back does not leave directly; it pauses and asks through the close dialog.
        new DialogCerrarRutina(Pause_27.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Everything happens in the constructor: it builds, wires and shows the dialog. Being an inner
     * class lets it set isCanceled and finish the activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // the continue button on the screen is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so onStop does not arm a resume for a
                    // screen that is going away.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno5.class));
                }
            });
            continar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // CODIGO DE ADMOB
    private void setUpBottomBanner() {

        // The request is built with the test device id registered through the builder.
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
        // The banner gets resume, pause and destroy calls even when it was hidden for subscribers,
        // because the view itself is always found in onCreate.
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
            // Releases the ad view when the activity goes away.
            mBottomBanner.destroy();
        }
    }

}
