/*
 * Runs a 60-second rest screen before an exercise: it shows the exercise title, an animated GIF
 * from assets and a countdown with a progress bar. When the countdown ends it may whistle and
 * speak the exercise name, then opens MainActivity20 and closes this task's activities. Pausing
 * works through shared flags: pausing controls set isPaused, the running timer cancels itself on
 * its next tick, and timeRemaining keeps the last value seen so the continue button can build a
 * fresh timer from there. onStop and onStart reuse these flags to suspend and resume, and a banner
 * ad loads unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches; both default
     * to true when unset. Subscription flags are kept in a separate file, PREF_FILE.
     */
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds; it also scales the progress value, so changing it keeps the
     * bar's range unchanged.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown; the timer notices it only on its next tick
     * and then cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; like isPaused it stops the timer at the next tick, but
     * it also keeps onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continue starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop suspended a running countdown, so onStart knows to resume it. A
     * countdown the user paused before leaving stays paused on return.
     */
    private boolean resumeOnStart = false;

    //Para el GIF
    private GifImageView gifImageView;
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously; its success result is ignored here.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //oRIENTACIÖN BLOCK
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        //textview de titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif player
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory, because GifImageView is fed a byte array rather
            // than a stream.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Si el GIF no se puede leer, la pantalla sigue sin animación
        }

        ImageView ejer20 = findViewById(R.id.ejer20);
        ejer20.setImageResource(R.drawable.ic_ejercicios);
        ejer20.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView t = findViewById(R.id.image);
        t.setImageResource(R.drawable.clases_b_16);


        // Copies taken once here for the info listener, so the details screen gets the values as
        // they stood after setup.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout botondescripcion = findViewById(R.id.info);
        botondescripcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Stops the countdown before the details screen opens; since isPaused is already
                // true when this screen stops, onStop does not set resumeOnStart and the user must
                // press continue on return.
                isPaused = true;

                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when true the banner is hidden (the nested checks just
        // hide it again), and when false an ad is requested whatever the biyearly and yearly flags
        // hold.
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

        //AL ENTRAR EN LA PAUSA EL TEXTVIEW MUESTRA "PREPÁRATE"
        TextView textPausito = findViewById(R.id.textPausa);
        textPausito.setText(R.string.preparate);

        //CONFIGURACIÓN PARA EL TIEMPO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60, so timeInMillis below is 60000.
        duration = Integer.parseInt("60");
        progressBar =  findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialise TTS Manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Countdown length in milliseconds
        final long timeInMillis = duration * 1000;

        ImageView IBtninfoclases = findViewById(R.id.buttonInfoClases);
        IBtninfoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only pauses the countdown; nothing here resumes it, so the user must press
                // continue afterwards.
                isPaused = true;
                //contador pausado
                DialogInfoClase16 info = new DialogInfoClase16(Pause_20.this);

            }
        });



        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Integer division shows whole seconds rounded down, e.g. 59 900 ms left
                    // displays 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 0 to 100: with duration 60 the divisor is 600,
                    // so 60000 ms gives 100, 30000 gives 50 and values under 600 give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // If the timer is paused or canceled, stop the timer

                    this.cancel();
                }
            }


            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texta = ejercicioName;
                    ttsManager.initQueue(texta);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the ones below it in the task that share
                // its affinity, so back from the exercise screen does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();




        //dialogo parar rutina
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens first and the countdown is halted right after; the dialog's
                // close and continue buttons only dismiss it, so the timer stays paused until
                // continue is pressed.
                new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing only pauses; the countdown resumes through the continue button.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                String urldeshare = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, urldeshare);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When onStart triggers this handler, the spoken continue phrase plays too.
                if (sharedPref.getBoolean("voz", true)) {
                    String prueba = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(prueba);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled; a zero value makes the new timer as long
                // as zero milliseconds.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Guards against two timers running at once when continue is pressed while a
                    // countdown is already active.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, built afresh because a cancelled
                // timer is not restarted here.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Check if the timer is paused or canceled
                        if (!isPaused && !isCanceled) {
                            // Update the TextView and ProgressBar with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar resumes at the same
                            // level it showed when paused.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);


                            timeRemaining = millisUntilFinished;
                        } else {
                            // If the timer is paused or canceled, stop the timer
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texta = ejercicioName;
                            ttsManager.initQueue(texta);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });





        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Unlike the buttons that leave the screen, pause leaves isCanceled false, so
                // continue can pick the countdown up again.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String prueba = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(prueba);
                }

            }
        });

        //IR AL ANTERIOR
        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so any tick still delivered cancels the timer instead of
                // updating the views of a closing screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise the user is stepping back to, before MainActivity19
                    // opens.
                    String texta = ejercicio0Name;
                    ttsManager.initQueue(texta);
                }

                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish closes only this screen, unlike the finishAffinity used when the
                // countdown completes.
                finish();
            }
        });

        //IR AL SIGUIENTE EJERCICIO
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Same shutdown as going back, but it skips the rest of the pause and opens
                // MainActivity20 at once.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texta = ejercicioName;
                    ttsManager.initQueue(texta);
                }

                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is stopped in onStop, so it is restarted on every return to view, even
        // when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before the click so that resuming runs once per stop and start.
            resumeOnStart = false;
            // Reuses the continue handler so the resume path matches a manual resume, restarting
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is suspended here; an already paused or cancelled
        // one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so back never leaves directly; it pauses and asks through the
        // dialog instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog within the constructor, so creating an instance is enough to
         * display it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by back or an outside touch, which leaves
            // the countdown paused, like the close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled so a pending tick stops it, then leaves for
                    // the workout overview screen.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno3.class));
                }
            });
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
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
     * Request a new ad from the Google Mobile Ads SDK with a AdRequest.
     */
    private void setUpBottomBanner() {
        // The request lists DEVICE_ID as a test device for the ads SDK.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Set the AdListener.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the screen's lifecycle to the ad view so it can resume its work; the null check
        // covers a banner never found in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the ad view while the screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view's resources when the screen is torn down.
            mBottomBanner.destroy();
        }
    }

}
