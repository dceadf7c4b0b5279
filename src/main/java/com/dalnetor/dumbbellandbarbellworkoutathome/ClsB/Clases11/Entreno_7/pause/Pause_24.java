/*
 * Runs the rest countdown shown before the next exercise. It shows that exercise's name and
 * looping GIF, then counts down 60 seconds with a progress bar. When the count reaches zero it
 * plays an optional whistle and spoken name, then opens MainActivity24 and clears the screens
 * beneath it. The flags isPaused, isCanceled and timeRemaining are shared by the click handlers,
 * both timers and the lifecycle callbacks. Any interrupting action sets isPaused, and the running
 * timer cancels itself on its next tick. Continuar restarts the countdown from the last remaining
 * time, and onStop/onStart pause and auto-resume it when the screen is hidden and shown again.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /**
     * Subscription flags live in this private preferences file, separate from the default
     * preferences held in sharedPref that store the "pito" and "voz" sound settings.
     */
    public final static String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so a user with no saved subscription counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }
    /**
     * commit() writes synchronously; its boolean result is not returned to the caller.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    /**
     * ejercicio0Name is spoken when the left arrow is pressed, ejercicioName when the countdown
     * ends or the right arrow is pressed; onCreate fills both from the same string resource.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;
    /**
     * Raised by every action that interrupts the countdown; the tick handler sees it and cancels
     * the timer within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (left, right, dialog exit); it also stops ticks and keeps
     * onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by an active tick; continuar starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes just in that
     * case.
     */
    private boolean resumeOnStart = false;

    /**
     * Rest length in seconds; the progress formula divides by duration * 10, so it must not be
     * zero.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = getResources().getString(R.string.man_m3_15);
        ejercicioName = getResources().getString(R.string.man_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_15);
        ejercicioGif = "man_m3_15.gif";
        ejercicioVideo = "Fw7hQr0gPs0";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from assets into memory in one piece for GifImageView; an
            // IOException leaves the view without animation while the rest of the screen keeps
            // working.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejer24 = (ImageView) findViewById(R.id.ejer24);
        ejer24.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints every opaque pixel of the icon with the red color, keeping only its shape.
        ejer24.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clases_b_15 = (ImageView) findViewById(R.id.image);
        clases_b_15.setImageResource(R.drawable.clases_b_15);

        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; onStop then sees isPaused already set
        // and does not schedule an automatic resume, so the user restarts with continuar.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outer branch: when it is true the banner is hidden,
        // and the biyearly and yearly flags are read only inside that branch; when it is false an
        // ad is requested whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }



        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds gives totalTime = 60 * 1000 = 60000 ms; the multiplication is done in int
        // before widening to long.
        duration = Integer.parseInt("60");
        progressBar = (android.widget.ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (android.widget.TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS is initialised before the timer starts so that later speech requests have an engine
        // to queue on.
        ttsManager.init(this);

        long totalTime = duration * 1000;


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase15(Pause_24.this);

            }
        });

        // Ticks every 100 ms; the label shows whole seconds truncated, so 59999 ms displays 59.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to 0–100: 45000 / (60 * 10) = 75, and 60000 / 600
                    // = 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The flags never stop the timer directly; this cancel does, and timeRemaining
                    // keeps the value from the last unpaused tick.
                    cancel();
                }
            }
            public void onFinish() {
                // Both sound settings default to on when the key has never been written.
                if (sharedPref.getBoolean("pito", true))  SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String testo = ejercicioName;
                    ttsManager.initQueue(testo);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it with the same
                // affinity, so back from MainActivity24 does not return to the rest screen;
                // overridePendingTransition(0, 0) suppresses the switch animation.
                finishAffinity();
            }
        }.start();




        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so no reference needs to
                // be kept.
                DialogCerrarRutina dialogToCloseFullRutina = new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The link is sent as plain text through the system chooser; the countdown stays
                // paused until continuar is pressed.
                Intent sendIntent = new Intent();
                final String finalLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                String message = finalLink;
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Resuming cancels any earlier timer and starts a fresh one from timeRemaining. Like the
        // first timer's onFinish, this one plays the whistle when "pito" is on and the voice cue
        // when "voz" is on.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String testo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(testo);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before cancelling so the new timer starts from the last value the old
                // one recorded.
                long millisToResume = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling first prevents two timers from ticking and both launching
                    // MainActivity24.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisToResume, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))  SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String testo = ejercicioName;
                            ttsManager.initQueue(testo);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set here; the running timer stops itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String testo = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(testo);
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled keeps both the timer and onStop from restarting the countdown;
                // finish() rather than finishAffinity leaves earlier screens on the back stack.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String testo = ejercicio0Name;
                    ttsManager.initQueue(testo);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping the rest goes straight to MainActivity24 without the whistle, speaking
                // only the exercise name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String testo = ejercicioName;
                    ttsManager.initQueue(testo);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called again on every return to the screen, since onStop stops the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming by simulating the continuar click reuses its whole path, including the
            // spoken resume cue and the fresh timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered for resumption; a countdown the user had already
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly rather than waiting for a tick, since it must not
            // finish while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving and pauses the countdown meanwhile.
        DialogCerrarRutina dialogToCloseFullRutina = new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Close and continue only dismiss the dialog, leaving the countdown paused until continuar is
     * pressed; the dialog is cancelable, so tapping outside it has the same effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina( Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marking the run canceled stops any pending tick and keeps onStop from
                    // scheduling a resume while the workout list opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno7.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both callbacks are empty, so loading has no
        // effect beyond showing the ad.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });


    }

    public void onResume() {
        super.onResume();
        // Pausing and resuming the banner with the activity keeps the ad view from refreshing
        // while the screen is hidden; the null check covers a layout without the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroying the AdView with the activity releases its resources once the screen goes
            // away.
            mBottomBanner.destroy();
        }
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


}
