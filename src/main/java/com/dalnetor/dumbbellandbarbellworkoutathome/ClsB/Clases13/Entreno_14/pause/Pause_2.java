/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title and
 * animated GIF, and then opens the next workout screen. onCreate builds the screen and starts a
 * CountDownTimer. Its ticks update the text and progress bar and record timeRemaining. The pause,
 * info, share, close, back and skip handlers stop it by setting the shared isPaused/isCanceled
 * flags, and the continue handler starts a new timer from timeRemaining. onStop and onStart use
 * resumeOnStart to pause a running timer while the screen is hidden and resume it on return.
 * Subscription flags in a private preferences file decide whether the banner and exit interstitial
 * appear, while default preferences "pito" and "voz" switch the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.Clase13ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken when stepping back with the left arrow, and ejercicioName titles
     * this screen and is spoken on finishing or skipping forward. Here both come from the same
     * string resource.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Passed unchanged as the "video" extra to the detail screen.
     */
    String ejercicioVideo;

    /**
     * Rest length in seconds; it is also the base of the divisor that turns remaining milliseconds
     * into a progress percent.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * The running timer reads these flags on every 100 ms tick and cancels itself when either is
     * set. Setting them is how the pause and exit handlers stop it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled; the continue
     * handler restarts from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only countdowns the user
     * had not paused.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    /**
     * Holds subscription booleans keyed by product id, separate from the default preferences read
     * for "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product id that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_1);

        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view. An IOException is
        // swallowed, so a missing asset leaves the view without animation while the countdown
        // still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //ponemos el icono de ejercicios.
        ImageView ejer = (ImageView) findViewById(R.id.ejer2);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //mandamos estos datos
        final String titulo_ = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening details pauses the timer first. Because isPaused is then true, onStop does not
        // arm resumeOnStart, so on return the countdown stays paused until continue is tapped,
        // even though onStart restarts the GIF.
        info.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        //banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks only hide it again. Otherwise an ad is requested for it.
        boolean mb = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (mb == true) {
            mBottomBanner.setVisibility(View.GONE);
            boolean b = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (b == true) {
                mBottomBanner.setVisibility(View.GONE);
                boolean y = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (y == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        ///TTS

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length is fixed at 60 seconds, parsed from a string.
        String value = "60";
        duration = Integer.parseInt(value);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before any handler or timer callback calls initQueue.
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms; the int product is widened to long.
        long totalMilisInFuture = duration * 1000;


        ImageView info_ejercicio_music = (ImageView) findViewById(R.id.buttonInfoClases);
        info_ejercicio_music.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown the same way the pause button does; the
                // dialog's constructor is expected to display it.
                new DialogInfoClase9Entreno7(Pause_2.this);

            }
        });


        countDownTimer = new CountDownTimer(totalMilisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so at 59900 ms the label shows 59 and it reads 0
                    // during the last second.
                    textView.setText("" + millisUntilFinished / 1000);
                    // The divisor is duration * 10 = 600, so 60000 ms gives 100, 30000 gives 50
                    // and 599 gives 0.
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both "pito" and "voz" default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);


                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from the next screen does not return here.
                finishAffinity();


            }
        }.start();

        ImageView info_ejercicio_close = (ImageView) findViewById(R.id.buttonClose);
        info_ejercicio_close.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The dialog's own continue button only dismisses it, so the countdown resumes
                // only through the continue icon.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView info_ejercicio_share = (ImageView) findViewById(R.id.buttonShare);
        info_ejercicio_share.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store page address as plain text through the system chooser,
                // pausing the countdown first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView info_ejercicio_continuar = (ImageView) findViewById(R.id.continuar);
        info_ejercicio_continuar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer is built, so its first tick does not
                // cancel it at once.
                isPaused = false;
                isCanceled = false;

                // The remaining time is captured before the old timer is cancelled. Cancelling
                // means a tap on continue while a timer runs does not leave two timers writing to
                // the same views.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic, started from the remaining
                // time; a change to one must be mirrored in the other.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_2.this,MainActivity2.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });


        ImageView info_ejercicio_pause = (ImageView) findViewById(R.id.pausa);
        info_ejercicio_pause.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag; the timer cancels itself at its next tick, and
                // timeRemaining keeps the value from the last completed tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView info_ejercicio_left = (ImageView) findViewById(R.id.left);
        info_ejercicio_left.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels at its next tick and onStop does
                // not arm resumeOnStart after leaving.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text =ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_2.this,MainActivity1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish removes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();}
        });

        ImageView info_ejercicio_right = (ImageView) findViewById(R.id.right);
        info_ejercicio_right.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skipping forward goes to the same screen the finished countdown would open.
                Intent i = new Intent(Pause_2.this,MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Created with the application context and the ad unit id from resources. The close
        // listener requests a new ad so a later exit has one loading.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // The GIF restarts every time the screen becomes visible, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through performClick runs the whole continue handler, including its spoken
            // cue when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here; resumeOnStart records that this pause came from the
        // lifecycle rather than from the user.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing it builds and shows the dialog; no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Exiting opens the workout list, shows the interstitial only when the monthly
                    // flag is false, marks the countdown canceled and finishes this screen. The
                    // nested reads for the other plans do not change that outcome.
                    Intent mostrarlistado = new Intent(getApplicationContext(), Clase13ActivityEntreno14.class);
                    startActivity(mostrarlistado);

                    boolean m = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (m == true) {
                            boolean b = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                            if (b == true) {
                                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                                    }
                        } else {
                            mInterstitialAd.show();
                    }

                    // isCanceled keeps onStop, which runs after finish, from arming resumeOnStart.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * The request registers DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Called from onCreate only when the monthly flag is false; both listener callbacks are empty.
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

    /** Called when the activity resumes. */
    @Override
    public void onResume() {
        super.onResume();

        // The banner view exists even when hidden for subscribers, so resume, pause and destroy
        // are forwarded in that case too.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when another activity is taking focus. */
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
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
