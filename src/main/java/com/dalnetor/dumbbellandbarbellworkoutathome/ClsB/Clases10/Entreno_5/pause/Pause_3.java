/*
 * Runs a 60-second rest countdown between exercises of a workout, showing the coming exercise's
 * title, animated GIF and a progress bar. The countdown ends on its own by whistling, speaking the
 * exercise name and moving on to MainActivity3, or the user can pause, resume, open info, share,
 * skip forward or back, or quit. The flags isPaused and isCanceled are shared by every button,
 * every lifecycle hook and every timer callback: a tick that sees either flag set cancels its own
 * timer. The field timeRemaining keeps the last ticked value so that a resume, from the continue
 * button or from onStart, can build a new timer from that point.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one rest screen: the exercise data is fixed in onCreate, and a banner ad is shown
 * unless the monthly subscription flag is stored.
 */
public class Pause_3 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences used for sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it also scales the progress bar value in both onTick bodies.
     */
    private int duration;
    private AdView mBottomBanner;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // Your Device ID
    /**
     * Set by pause, info, share, close and back; any timer that ticks while this is true cancels
     * itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (left, right, or quit in the dialog), so ticks stop for
     * good and onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a tick; stays 0 until the first tick runs, so a resume
     * before then builds a timer of length zero.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes just the timers that
     * the system stopped, not ones the user paused.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;



    /*
     * Here onward to verify whether item is already subscribed so as to show the banner or not
     * */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app reads these flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the item was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }
    /*
     * End verification codes here
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the views must be looked up after setContentView, and
        // sharedPref and the text-to-speech manager must exist before the timer can finish.
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Datos
        ejercicio0Name = getResources().getString(R.string.barra_m1_3);
        // ejercicio0Name is spoken when going back and ejercicioName when going forward or
        // finishing; here both hold the same string.
        ejercicioName = getResources().getString(R.string.barra_m1_3);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_3);
        // File name inside the app's assets folder; it is read whole into memory below.
        ejercicioGif = "barra_m1_3.gif";
        ejercicioVideo = "KI05yvHOIBk";

        //Asignar titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Asignar gif
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened the exception is swallowed, and the screen stays up
        // without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //ejercicio
        ImageView ejer3 = findViewById(R.id.ejer3);
        // SRC_IN keeps the icon's shape but paints it fully in the red colour.
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer3.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        //Cambiar fondo de pantalla
        ImageView imagenFondo = findViewById(R.id.image);
        imagenFondo.setImageResource(R.drawable.clases_b_09);

        //INFO
        final String titulo0 = titulo.getText().toString();
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Pauses the countdown and opens the detail screen with the title, description, GIF name
        // and video id under the keys "titulo", "desc", "gif" and "video".
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0);
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video0);
                startActivity(intent);
            }
        });

        // Setting up the banner ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Oh and the test ads too
        // place holder to verify if the products are already subscribed or not
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Item is already subscribed, do nothing here
            mBottomBanner.setVisibility(View.GONE);
            // place holder to verify if the products are already subscribed or not
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Item is already subscribed, do nothing here
                mBottomBanner.setVisibility(View.GONE);
                // place holder to verify if the products are already subscribed or not
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Item is already subscribed, do nothing here
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Reached only when the monthly flag is false; the banner is hidden whenever the
            // monthly flag is true, whatever the biyearly and yearly flags hold.
            setUpBottomBanner();
        }

        //PREPARATE
        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // Initializing the preferences and the duration
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");

        // Initializing the progress bar and the TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Text to Speech method declaration
        ttsManager = new TTSManager();
        // Set up before the timer starts, because onFinish and the buttons queue speech through
        // it.
        ttsManager.init(this);

        // Defining timeRemaining
        final long timeRemaining = (duration) * 1000;

        //Boton info
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the countdown while the info dialog is shown; the user must press continue to
        // start it again.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno1(Pause_3.this);
            }
        });

        // Initializing a CountDownTimer with a duration of 60 seconds
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            // The project's timer, built with the full 60000 ms and a 100 ms tick interval; the
            // local timeRemaining above shadows the field of the same name.
            @Override
            public void onTick(long timeRemaining) {
                // Pausing works by letting the next tick see the flag and cancel this timer; the
                // field still keeps the value of the previous tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(timeRemaining / 1000));
                    // duration*10 turns the milliseconds into percent of the full rest: for
                    // example 30000 / (60*10) = 50, while the text shows 30000/1000 = 30.
                    int progress = (int) (timeRemaining / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved so that the continue button can rebuild the timer from this point.
                    Pause_3.this.timeRemaining = timeRemaining; // Update the timeRemaining variable
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                //Play Sound
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // If the "voz" setting is missing it counts as on, so the name is spoken by
                    // default; "pito" works the same way for the whistle.
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }

                // Resetting the progress bar
                progressBar.setProgress(0);

                // finishAffinity closes this activity and the ones below it in the same task, so
                // back from MainActivity3 does not return here.
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //Boton Cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Opens the quit dialog and pauses; closing the dialog without quitting leaves the
        // countdown paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Pause_3.DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the countdown and hands a plain-text store link to the system share chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // Setting up the continue button
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown by replacing the timer with a new one of the saved length; onStart
        // also triggers this by calling performClick.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // The resume word is spoken each time, including automatic resumes from
                    // onStart.
                    String title = Pause_3.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(title);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Taken before cancel and restart, because the new timer's ticks overwrite the
                // field.
                final long duration1 = Pause_3.this.timeRemaining; // Use the last timeRemaining value
                // The old timer is cancelled first so that two timers never tick at once and both
                // call onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration1, 100) {
                    @Override
                    public void onTick(long timeRemaining) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeRemaining / 1000));
                            // Still divides by the full duration, so the bar continues from its
                            // old level: for example 20000 ms left gives 20000/600 = 33.
                            int progress = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(progress);

                            Pause_3.this.timeRemaining = timeRemaining; // Update the timeRemaining variable
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        //Voz
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String title = ejercicioName;
                            ttsManager.initQueue(title);
                        }

                        // Resetting the progress bar
                        progressBar.setProgress(0);

                        // Same finish as the first timer: whistle, spoken name, then MainActivity3
                        // with no transition animation.
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Setting up the pause button
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag; the running timer cancels itself on its next tick, within about 100
        // ms.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String title2 = Pause_3.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(title2);
                }
            }
        });

        //botones inferiores
        //izquierda
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the old timer stops and onStop does not set
                // resumeOnStart while this screen goes away.
                isPaused = true;
                isCanceled = true;
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicio0Name;
                    ttsManager.initQueue(title);
                }
                // finish removes only this screen, unlike onFinish, which clears the activities
                // below it as well.
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //derecha
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the pause and goes straight to the next exercise, with the same flag
        // handling as the left button.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Runs on first launch as well; resumeOnStart is false then, so only the animation starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart does not resume a second
        // time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Runs after onPause whenever the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // A timer that is already paused or cancelled is left as it is, so coming back does not
        // restart a pause the user chose.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the quit dialog and pauses the countdown.
        new Pause_3.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds an ad request marked with the test device id and loads it into the banner; the
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // the test ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // it will be responsible to load an ads
        mBottomBanner.loadAd(adRequest);
        // AdListener class responds to various events during an ads life cycle.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the user has finished interacting with the ad
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });
    }
    /**
     * Passes the activity lifecycle on to the banner so that it stops and restarts refreshing with
     * the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * The banner is paused before onStop runs.
     */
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Quit confirmation shown by the close button and by back; the caller has already set
     * isPaused, so the countdown stays stopped while the dialog is open.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a touch outside the dialog or back also dismisses it, with the same
            // result as continue.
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

            // Quitting sets isCanceled so that the stopped timer is never resumed, then ends this
            // screen and opens Clase10ActivityEntreno5.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    Pause_3.this.finish();
                    final Intent open_info = new Intent(getApplicationContext(), Clase10ActivityEntreno5.class);
                    startActivity(open_info);
                }
            });

            // Dismisses the dialog only; the countdown stays paused until the user presses the
            // continue button on the screen.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
