/*
 * Runs one timed exercise step of a workout class: it shows the exercise's title and animated GIF,
 * counts down 40 seconds on a progress bar, and then moves on to M3. The countdown is driven by
 * the isPaused and isCanceled flags, which every control reads and writes. Pause, info, share and
 * close only raise isPaused, and the timer stops itself on its next tick. Continue, and onStart
 * after the activity was stopped mid-count, rebuild the timer from timeRemaining. Voice and
 * whistle cues follow the "voz" and "pito" settings in default preferences, while subscription
 * flags in a separate private store decide whether the bottom ad banner is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.p;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.Cl6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.DialogInfoClases6NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {


    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every control that interrupts the count; a tick that sees it cancels the running
     * timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so a pending tick stops the timer and onStop does not
     * arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the count was running, so onStart resumes automatically after the
     * app returns to the foreground, but not after a pause the user chose.
     */
    private boolean resumeOnStart = false;

    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    ImageView ejer10;
    ImageView ejer9;
    ImageView ejer8;
    private AdView mBottomBanner;

    //param Ejercicio //
    String ejercicio0Name;
    /**
     * Exercise text is read from string resources in onCreate; ejercicio0Name is spoken when going
     * back, and ejercicioName when moving forward or finishing.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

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
     * Any key that has never been stored reads as false, so a user with no saved subscription sees
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Uses commit, so the write finishes synchronously before the method returns.
     */
    @SuppressLint("ApplySharedPref")
    public void saveSubscribeItemValueToPref(String key, boolean val) {
        getPreferenceEditObject().putBoolean(key, val).commit();
    }

    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Builds the whole screen, wires every control to the shared pause flags, and starts the first
     * 40-second countdown.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //PARAM Ejercicio //
        ejercicio0Name = getResources().getString(R.string.z03);
        ejercicioName = getResources().getString(R.string.z08);
        ejercicioDesc = getResources().getString(R.string.Desc_z08);
        ejercicioGif = "z08.gif";
        ejercicioVideo = "OzBfHyk3uvc";

        //SETEAR FOTO EJERCICIOS
        ejer11 = (findViewById(R.id.ejer11));
        ejer11.setVisibility(View.GONE);
        ejer12 = (findViewById(R.id.ejer12));
        ejer12.setVisibility(View.GONE);
        ejer13 = (findViewById(R.id.ejer13));
        ejer13.setVisibility(View.GONE);
        ejer14 = (findViewById(R.id.ejer14));
        ejer14.setVisibility(View.GONE);
        ejer15 = (findViewById(R.id.ejer15));
        ejer15.setVisibility(View.GONE);


        //SETEAR NOMBRE EJERCICIOS
        TextView t = findViewById(R.id.titulo);
        t.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view; if the asset can't
        // be read, the view shows no animation and setup goes on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView FotoEjercicio =  findViewById(R.id.ejer3);
        FotoEjercicio.setImageResource(R.drawable.ic_ejercicios);
        FotoEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //OPCIONES - DETAIL
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the count; because isPaused is already true,
                // onStop will not arm the automatic resume, so the user must press continue on
                // returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //ADS BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides visibility: when it is false the ad loads whatever the
        // other two flags hold, and the inner checks only hide the banner again.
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

        //TIMER
        TextView tituloPausa = findViewById(R.id.textPausa);
        tituloPausa.setText(R.string.preparate);

        // Obtiene las preferencias por defecto
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length in seconds; the timer length and the progress scale below are both derived
        // from it.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation makes the bar drain in the opposite direction as the remaining
        // time falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Inicializa el objeto TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Seconds to milliseconds, 40 * 1000 = 40000.
        long totalDuration = duration * 1000;

        final ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6NoEquip(P3.this);

            }
        });

        // Ticks every 100 ms so a pause is noticed within about a tenth of a second.
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 39999 ms displays as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (duration * 10) maps the remaining time to a percentage, for
                    // example 20000 / 400 = 50, and 40000 at the start gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer is stopped from inside its own tick; timeRemaining keeps the value
                    // from the last unpaused tick.
                    cancel();
                }
            }

            // Runs only when the count reaches zero without being cancelled; it plays the cues,
            // then finishAffinity closes this screen and the others below it in the same affinity
            // before M3 takes over.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        //Cancelar rutina //

        ImageView cerra = findViewById(R.id.buttonClose);
        cerra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only closes the routine when its exit button is pressed; dismissing
                // it leaves the count paused until continue is pressed.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir //
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View w) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar //
        final ImageView continuar = findViewById(R.id.continuar);
        // Also triggered by onStart through performClick, so an automatic resume speaks the same
        // cue as a manual one.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before a new one is built so that two timers never
                // tick at once and overwrite timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The restarted timer runs from timeRemaining while the progress formula still
                // divides by the full duration, so the bar resumes at the same point, for example
                // 25000 ms left gives 62.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String message = ejercicioName;
                            ttsManager.initQueue(message);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });


        //Pausa //
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing stops only the animation and sets the flag; the timer cancels itself on
                // its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
            }
        });


        //Previous //
        ImageView previous =  findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View w) {
                // Both flags are set so that a tick arriving before the screen closes stops the
                // timer and onStop does not arm a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses finish(), so only this activity closes.
                P3.this.finish();
            }
        });

        //Next
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View w) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                P3.this.finish();
            }
        });
    }

    /**
     * Restarts the GIF each time the screen becomes visible, and replays continue only if onStop
     * interrupted a running count.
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

    /**
     * Stops the timer when the screen is hidden mid-count, remembering to resume; a count already
     * paused or cancelled is left as it is.
     */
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
     * Doesn't call super, so the back key never closes the screen directly; it pauses the count
     * and asks through the close dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog cerrar rutina //
    private class DialogCerrarRutina {
        /**
         * Building an instance shows the dialog at once; the object itself is not kept, and the
         * buttons act on the enclosing activity's fields.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or a touch outside, which
            // likewise leaves the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the step cancelled so no pending tick or onStop resumes it, then
                    // closes this screen and opens Cl6Act.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl6Act.class));
                }
            });

            // Only dismisses the dialog; the countdown stays paused until the continue control on
            // the screen is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    //ADS BANNER
    private void setUpBottomBanner() {
        // Reached only for users without the monthly flag; the ad listener's callbacks have empty
        // bodies, so load and close events have no effect here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards the activity lifecycle to the banner so it resumes ad activity while the screen is
     * in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the screen is not in front, matching onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
