/*
 * Runs a 10-second get-ready countdown before an exercise, showing that exercise's title, animated
 * GIF and an info link, then whistles, speaks its name and opens MainActivity23 while clearing the
 * task's activities. The fields isPaused, isCanceled and timeRemaining tie the buttons, the
 * lifecycle callbacks and the timers together. Each tick stops its own timer once either flag is
 * set, and Continuar restarts the countdown with a new timer that starts from the last recorded
 * remaining time. Left and right skip the countdown to the previous or the same exercise, and a
 * bottom banner ad loads unless the stored monthly flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags; the "pito" and "voz" sound
     * settings are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //Test devices

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, 10 after onCreate; it is also the divisor base that scales the
     * progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown, and cleared only by Continuar. A running
     * timer sees it on its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set by left, right and the dialog's Salir button when leaving the screen, so that onStop
     * does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. Continuar starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so that onStart restarts it by
     * clicking Continuar.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Mode 0 opens the private preferences file. Every call looks up the file again rather than
     * caching it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * A missing key reads as false, so a flag that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean newValue) {
        // commit writes synchronously and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(item, newValue).commit();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicio0Name is spoken when moving back to MainActivity22, and ejercicioName when
        // moving on to MainActivity23.
        ejercicio0Name = getResources().getString(R.string.man_m3_16);
        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF bytes come from the assets folder. If the asset cannot be read, the IOException
        // is swallowed and the view stays without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer23);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat
                        .getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);


        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_03);

        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final  String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout boton = (LinearLayout) findViewById(R.id.info);
        // Stops the animation and pauses the countdown before opening the detail screen. Because
        // isPaused is then true, onStop does not set resumeOnStart, so the user must press
        // Continuar after returning.
        boton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // -------------------------------AD BANNER-----------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true the banner is hidden, and the nested biyearly and yearly
        // checks only hide it again. In every other case setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);

                }

            }
        } else

        {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing "10" gives duration 10, which duration2 turns into 10,000 ms.
        String value = "10";
        duration = Integer.parseInt(value);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar draw from the opposite side as it shrinks.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        int duration2 = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is only shown; the countdown stays paused until Continuar is pressed.
                new DialogInfoGiantSet(Pause_23.this);
            }
        });

        // Only this timer exists until Continuar is pressed. Once it has been cancelled, only a
        // new timer started from timeRemaining moves the countdown again.
        countDownTimer = new CountDownTimer(duration2, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds are truncated, so 7,900 ms left shows as "7".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10,000 ms gives 100 and 7,500 ms
                    // gives 75; progress counts down in hundredths of the full length.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is how a pause takes effect: the timer cancels itself on the next tick
                    // after a flag is set, and timeRemaining keeps the value from the last
                    // unpaused tick.
                    cancel();
                }
            }

            public void onFinish() {

                // Both sound settings default to true when they were never saved.
                boolean pitido = sharedPref.getBoolean("pito", true);
                if (pitido) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String previous = ejercicioName;
                    ttsManager.initQueue(previous);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity23 does not return to this countdown.
                finishAffinity();

            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shows the leave dialog and pauses the countdown; dismissing the dialog does not
                // resume it.
                new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pauses before sharing, so the countdown stays stopped after the chooser closes
                // until Continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String message = ("https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The spoken resume cue is also played when onStart resumes through performClick.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String previous = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(previous);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it straight away.
                isPaused = false;
                isCanceled = false;
                // Captured once, so the new timer starts from the time left at the pause; the
                // shared timeRemaining then keeps being updated by the new timer's ticks.
                long remaining = timeRemaining;
                // A new timer replaces the old one, which is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same divisor as the first timer, so the bar continues from
                            // the level it had reached when paused.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this path follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        boolean pitido = sharedPref.getBoolean("pito", true);
                        if (pitido) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String previous = ejercicioName;
                            ttsManager.initQueue(previous);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only the flag is set here; the running timer stops itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String previous = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(previous);
                }
            }
        });


        ImageView buttonAnterior = (ImageView) findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before leaving, so the running timer cancels itself on its
                // next tick and onStop does not schedule a resume.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String previous = ejercicio0Name;
                    ttsManager.initQueue(previous);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the countdown's finish, which uses
                // finishAffinity.
                finish();
            }
        });

        ImageView buttonSiguiente = (ImageView) findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips the rest of the countdown and opens the same exercise that the countdown
                // would have opened, announcing its name first.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String previous = ejercicioName;
                    ttsManager.initQueue(previous);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    /**
     * Dialog asking whether to leave the routine.
     */
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog in its constructor, so creating an instance is all callers
         * need to do. It is cancelable and has a transparent window background so that the
         * layout's own shape shows through.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close and continue buttons only dismiss the dialog and leave the
                    // countdown paused.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps onStop from scheduling a resume while the activity
                    // finishes and Clase10ActivityEntreno14 is opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno14.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on each return to the foreground, including after dialogs and other
        // screens, even though the countdown may still be paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the Continuar button so that the restart follows the same path as a
            // manual resume, starting a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets resumeOnStart, so a pause made by the user
        // stays in place after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly rather than waiting for the next tick, because the activity is
            // leaving the foreground.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so back never leaves the screen directly; it shows
        // the leave dialog and pauses the countdown instead.
        new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {

        // addTestDevice marks the device with DEVICE_ID as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);


        // Both callbacks are empty, so loading and closing the ad have no effect on this screen.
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
        // The banner field is null only before onCreate assigns it, so these calls simply forward
        // the activity lifecycle to the AdView.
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
        // destroy releases the AdView once the activity is gone; this screen's timers and TTS
        // manager are not released here.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
