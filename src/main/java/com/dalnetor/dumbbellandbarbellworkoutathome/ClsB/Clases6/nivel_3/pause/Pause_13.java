/*
 * Runs a rest countdown before an exercise. It shows the exercise title and an animated GIF from
 * assets, then starts a 70-second timer whose ticks update a text timer and a rotated progress
 * bar. When the timer ends, it can play a whistle and speak the exercise name, then opens
 * MainActivity13. The fields isPaused, isCanceled and timeRemaining carry pause state between
 * handlers: any handler that sets isPaused makes the next tick cancel the timer, and the continue
 * button builds a new timer from the saved remaining time. onStop and onStart use resumeOnStart to
 * pause while hidden and resume on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Names the private preferences file that holds boolean subscription flags keyed by product
     * id. Sound settings are read from the default shared preferences in onCreate instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicio0Name;
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences( PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A product id that was never stored returns false, so an absent flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences preferences = getPreferenceObject();
        return preferences.getBoolean(productId, false);
    }
    /**
     * commit() writes synchronously and blocks until the write finishes.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    private TTSManager ttsManager = null;
    /**
     * Set by every handler that should stop the countdown; the running timer checks it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so neither a tick nor onStop treats the countdown as
     * still running.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so returning resumes it but a pause the
     * user chose stays paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Length of the rest in seconds, used both for the timer length and as the divisor that scales
     * progress.
     */
    private int duration;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name of the exercise spoken when the left arrow goes back to MainActivity12.
        ejercicio0Name = getResources().getString(R.string.barra_m9_4);

        ejercicioName = getResources().getString(R.string.barra_m9_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_2);
        ejercicioGif   = "barra_m9_2.gif";
        ejercicioVideo = "47O2YtExQQg";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gif visor
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory. An IOException is swallowed, which leaves the view
        // empty while the rest of setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // The listener below captures these values and sends them as extras to the detail screen.
        final String nombre = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById( R.id.info );
        info.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening details only raises the flag, so the timer cancels on its next tick.
                // Because isPaused is already true when onStop runs, returning does not
                // auto-resume; the continue button is needed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", nombre);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        } );

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether setUpBottomBanner runs. The inner biyearly and
        // yearly checks run only inside this branch and apply the same GONE state.
        if( getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
            mBottomBanner.setVisibility( View.GONE );
            if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ) {
                mBottomBanner.setVisibility( View.GONE );
                if( getSubscribeItemValueFromPref(SubsActivity.yearlyId) ) {
                    mBottomBanner.setVisibility( View.GONE );
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById( R.id.textPausa );
        textPausa.setText(R.string.preparate);

        // The "pito" (whistle) and "voz" (voice) settings come from default preferences and
        // default to true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences( this );
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as the remaining time
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        //inicializar el motor de voz
        ttsManager = new TTSManager();
        // The speech engine is set up before the timer starts so the finish callback and the
        // buttons can queue speech.
        ttsManager.init(this);

        // 70 * 1000 gives 70000 ms.
        long duracion = (duration * 1000);

        ImageView info2clases = findViewById(R.id.buttonInfoClases);
        info2clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_13.this);
            }
        });
        // Inicarrrr
        countDownTimer = new CountDownTimer(duracion, 100) {
            // Called every 100 ms. The text shows whole seconds, truncated, so 69950 ms shows 69.
            // Progress is millis / (duration * 10): 70000 maps to 100 and 35000 to 50. A paused or
            // cancelled state cancels from inside the tick, up to 100 ms after the flag is set,
            // and leaves timeRemaining at its last value.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }
            public void onFinish() {

                // The whistle and the spoken exercise name are each controlled by their own
                // setting.
                boolean pitoPist = sharedPref.getBoolean("pito", true);
                if (pitoPist) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean vozPist = sharedPref.getBoolean("voz", true);
                if (vozPist) {
                    String f = ejercicioName;
                    ttsManager.initQueue(f);
                }
                progressBar.setProgress(0);
                // overridePendingTransition(0, 0) removes the switch animation. finishAffinity
                // closes this activity together with the ones below it that share its affinity, so
                // going back from the workout does not return to this rest screen.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                Pause_13.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
                //fin
            }
        }.start();
        ImageView closed = findViewById(R.id.buttonClose);
        closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Shows the exit confirmation and pauses; the dialog's own buttons decide what happens
            // next.
            new DialogCerrarRutina(Pause_13.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Pauses before the share chooser takes the foreground, so onStop will not arm an
            // automatic resume.
            gifImageView.stopAnimation();
            isPaused = true;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            intent.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase, then clears both flags so the new timer's ticks are
                // accepted.
                boolean vozPist = sharedPref.getBoolean("voz", true);
                if (vozPist) {
                    String f = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(f);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long time = timeRemaining;
                // The old timer is cancelled first so two timers never tick together and race on
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration, so the bar continues from where it
                // stopped. For example, a pause at 35000 ms resumes at 50.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    // Ends the same way as the first timer: optional whistle and speech, then
                    // MainActivity13 with the earlier activities finished.
                    public void onFinish() {
                        boolean pitoPist = sharedPref.getBoolean("pito", true);
                        if (pitoPist) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String f = ejercicioName;
                            ttsManager.initQueue(f);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        Pause_13.this.startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                        //fin
                    }
                }.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the running timer cancels on its next tick and
                // timeRemaining keeps the time left.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean vozPist = sharedPref.getBoolean("voz", true);
                if (vozPist) {
                    String f = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(f);
                }
            }
        });
        // PARTE INFERIOR

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from arming a resume. The
                // voice announces the earlier exercise, and finish() closes only this activity.
                isPaused = true;
                isCanceled = true;
                boolean f = sharedPref.getBoolean("voz", true);
                if (f) {
                    String voz = ejercicio0Name;
                    ttsManager.initQueue(voz);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens MainActivity13 directly, without the
                // whistle. finish() closes only this activity, unlike the finishAffinity used when
                // the timer ends.
                isPaused = true;
                isCanceled = true;
                boolean f = sharedPref.getBoolean("voz", true);
                if (f) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        // Restarts the GIF on every return to the foreground, including first launch after
        // onCreate.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's click handler, so it also speaks the
            // resume phrase and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here. Its timer is cancelled at once rather than on
        // the next tick, and resumeOnStart is set so onStart can resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not close the screen; it shows the exit
        // confirmation and pauses instead.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {
        // Builds the banner request and starts loading it into the AdView found in onCreate.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * Constructing this class builds and shows the dialog; the instance is not kept. The close and
     * continue buttons only dismiss it, so the countdown stays paused until the continue button on
     * the screen is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it too, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so onStop does not arm a resume. The user
                    // then goes to the Clase6ActivityNivel_3 screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));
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
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the AdView so it resumes ad activity while the screen
        // is visible.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the AdView while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the AdView's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
