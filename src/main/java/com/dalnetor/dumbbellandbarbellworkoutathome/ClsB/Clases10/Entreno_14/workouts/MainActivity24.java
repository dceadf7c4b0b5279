/*
 * Runs one timed exercise of a giant set: it shows the exercise animation from an asset, counts
 * down on a text view and a progress bar, and then opens the next pause screen. Two flags,
 * isPaused and isCanceled, are shared by every button and lifecycle callback. Setting either flag
 * makes the running CountDownTimer cancel itself on its next tick, and the continue button builds
 * a new timer from timeRemaining. onStop and onStart use resumeOnStart to halt a running countdown
 * while the screen is hidden and restart it afterwards. Spoken cues, a whistle and a bottom ad
 * banner depend on stored preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_25;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds. It sets the first timer's length and also scales the
     * progress bar in every onTick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Checked by every onTick. Once it is true, the timer cancels itself on its next tick instead
     * of updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, by the arrows or the exit dialog. Like isPaused,
     * it stops the timer on its next tick.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;


    private   AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String productId)
    {
        return getPreferenceObject().getBoolean(productId, false);
    }
    /**
     * commit writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value)
    {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    /**
     * Milliseconds left, as reported by the last tick that updated the views. The continue button
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;


    /**
     * Name of the following exercise. The right arrow and the end of the countdown append it to
     * the spoken cue.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";

        ejercicioNext = getResources().getString(R.string.man_m3_16);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_03);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset is missing or unreadable, the view stays without animation and the rest of
        // setup still runs.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }



        ImageView ejer = findViewById(R.id.ejer24);
        ejer.setImageResource(R.drawable.ic_tool_8);

        // Local copies that the info click listener captures for the detail screen's extras.
        final String finalTitulo = ejercicioName;
        final String dese = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting isPaused does not cancel the timer directly. The next tick, within 100
                // ms, sees the flag and cancels, which leaves timeRemaining at the last displayed
                // value.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo" , finalTitulo);
                intent.putExtra("desc" , dese);
                intent.putExtra("gif" , gif);
                intent.putExtra("video" , video);
                startActivity(intent);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Evaluates to 35, so the first countdown lasts 35000 ms.
        duration = Integer.parseInt("35");
        ImageView buttonto =  findViewById(R.id.buttonInfoClases);
        buttonto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog displays it. The timer stays paused until the continue
                // button is pressed.
                new DialogInfoGiantSet(MainActivity24.this);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is stored as true. Otherwise an ad is
        // requested.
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


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick rather than from the full duration.
                long totalMilliSeconds = timeRemaining;

                // Cancels any earlier timer so that two timers never write to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalMilliSeconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the time left onto a 0–100 scale when duration is 35. For
                            // example, 17500 / (35 * 10) = 50, and 35000 gives 100.
                            int setProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(setProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                //voz start//
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
                //voz stop//


            }
        });



        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                //voz start//
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                //voz stop//

                isPaused = true;
            }
        });



        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the timer stops for good. finish then removes this screen,
                // and going back from the pause screen will not return here.
                isPaused = true;
                isCanceled = true;


                //voz start//
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    // Speaks the pause text followed directly by the current exercise's name, with
                    // no separator between them.
                    ttsManager.initQueue(voz + ejercicioName);
                }
                //voz stop//


                Intent intent = new Intent(MainActivity24.this, Pause_27.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same shutdown as the left arrow, except it opens Pause_25 and announces the next
                // exercise. onCountdownFinish takes the same path.
                isPaused = true;
                isCanceled = true;


                //voz start//
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(voz + ejercicioNext);
                }
                //voz stop//

                Intent intent = new Intent(MainActivity24.this, Pause_25.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ImageView close =  findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself. The countdown is halted
                // through isPaused.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(MainActivity24.this);

                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView compartir =  findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Pauses the countdown while the chooser is open. Coming back does not resume it;
                // that requires the continue button.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });



        progressBar = findViewById(R.id.progressBar);
        // Flips the bar on screen, so it drains in the opposite direction as the progress value
        // falls from 100 toward 0.
        progressBar.setRotation(180);

        // textView and progressBar must be assigned before the timer below starts, because onTick
        // writes to both.
        textView = findViewById(R.id.timer);

        // Created before the first timer starts. Button handlers and onCountdownFinish use it for
        // spoken cues.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms. Ticks arrive every 100 ms, and the text shows whole seconds
        // rounded down, so 34999 ms displays as 34.
        long totalMilliSeconds = duration * 1000;

        countDownTimer = new CountDownTimer(totalMilliSeconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int setProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(setProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * Restarts the animation every time the screen becomes visible. If onStop interrupted a
     * running countdown, a simulated click reuses the continue logic, which also plays its voice
     * cue.
     */
    @Override
    protected void onStart() {
        super.onStart();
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


    /**
     * Confirmation dialog for leaving the routine. The constructor builds the dialog, wires its
     * three buttons and shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);


            // Dismissing only closes the dialog. The countdown stays paused until continue is
            // pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Sets isCanceled so the paused timer can never resume before the workout list
                    // opens and this screen finishes.
                    isCanceled = true;
                    Intent intentsalir = new Intent(getApplicationContext(), Clase10ActivityEntreno14.class);
                    startActivity(intentsalir);

                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Back opens the exit confirmation and pauses the countdown instead of leaving straight away.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(MainActivity24.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called when a timer runs out. It sets the bar to zero because the last tick may have left it
     * above zero.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //voz start//
        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            ttsManager.initQueue(voz + ejercicioNext);
        }
        //voz stop//

        Intent intent = new Intent(MainActivity24.this, Pause_25.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }




    /**
     * Requests a banner ad for non-subscribers. The listener callbacks have no effect.
     */
    private void setUpBottomBanner() {

        // Not yet pay subscription then We load Banner For it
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





    /**
     * Forwards the activity's lifecycle to the banner. The same applies to onPause and onDestroy
     * below.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


}
