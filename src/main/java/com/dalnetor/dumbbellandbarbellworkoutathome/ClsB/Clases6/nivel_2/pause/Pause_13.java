/*
 * Runs a 95-second rest countdown before the next exercise in a workout sequence, showing that
 * upcoming exercise's name, animated GIF and a shortcut to its detail screen. A CountDownTimer
 * updates the seconds text and the progress bar. When it ends, it plays a whistle and/or speaks
 * the exercise name according to two preference flags, then opens MainActivity13. Pausing is
 * cooperative: handlers set isPaused or isCanceled, the next tick cancels the timer, and
 * timeRemaining keeps the last tick so the continue button can start a fresh timer from there.
 * onStop and onStart use resumeOnStart to pause automatically and resume only a countdown that was
 * running, while subscription flags in a private preference file decide whether a bottom banner ad
 * loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds subscription flags; it is separate from the
     * default preferences read for the sound and voice options.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default shared preferences, assigned in onCreate and read for the "pito" flag (gates the
     * whistle) and the "voz" flag (gates speech), both treated as on when absent.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * ejercicio0Name is spoken only when the left button returns to MainActivity12; ejercicioName
     * is the upcoming exercise that is shown, spoken at the end and passed to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Countdown length in seconds; it is also the base of the divisor that turns remaining
     * milliseconds into a progress value.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Both flags are checked on every tick, and either one makes that tick cancel the timer;
     * isCanceled additionally marks that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value. It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user paused by hand stays paused after returning.
     */
    private boolean resumeOnStart = false;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Reads from the private subscription file and returns false for an item that was never
     * stored.
     */
    public boolean getSubscribeItemValueFromPref(String ItemId) {
        return getPreferenceObject().getBoolean(ItemId, false);
    }

    /**
     * commit writes synchronously, and its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean Status) {
        getPreferenceEditObject().putBoolean(itemId, Status).commit();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.man_m9_5);
        ejercicioName = getResources().getString(R.string.barra_m9_11);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_11);
        ejercicioGif = "barra_m9_11.gif";
        ejercicioVideo = "QIEisJxSt9g";

        TextView ejerNumber = (TextView)findViewById(R.id.titulo);
        ejerNumber.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // If the asset can't be read, the IOException is swallowed and the GIF view stays empty;
        // the countdown below still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        ImageView ejercicio = findViewById(R.id.ejer13);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // Final copies so the anonymous click listener can capture them for the detail screen
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout ToDetailAct = findViewById(R.id.info);
        // Stopping the animation and setting isPaused halts the countdown at its next tick while
        // the detail screen is open; since the timer was already paused, onStop does not set
        // resumeOnStart, so the user must press continue on return.
        ToDetailAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mainIntent = new Intent(Pause_13.this, DetailActCls.class);
                mainIntent.putExtra("titulo", titu);
                mainIntent.putExtra("desc", des);
                mainIntent.putExtra("gif", g);
                mainIntent.putExtra("video", v);
                Pause_13.this.startActivity(mainIntent);
            }
        });

        // The banner stays hidden whenever the monthly subscription flag is true, and the ad is
        // requested only when that flag is false.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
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

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_13.this);
        // The rest period: "95" parses to 95 seconds, which becomes 95000 ms below.
        String tiempo = "95";
        duration = Integer.parseInt(tiempo);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored and empties toward the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializar TTSManager:
        ttsManager = new TTSManager();
        // Initialised once here and reused for every spoken prompt on this screen.
        ttsManager.init(this);

        // Duración en milisegundos:
        long mDuration = duration * 1000L;

        //----------------  Botón InfoClase  ---------------//
        ImageView buttonInfoClase = findViewById(R.id.buttonInfoClases);
        // isPaused is set before the info dialog is constructed, so the countdown stops at its
        // next tick while the dialog is in use.
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet buttonInfoClase = new DialogInfoSuperSet(Pause_13.this);
            }
        });

        // Contador de tiempo y progressbar:
        countDownTimer = new CountDownTimer(mDuration, 100) {
            public void onTick(long mSec) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(mSec / 1000));
                    // progress = mSec / (duration * 10) = mSec / 950, so 95000 ms gives 100, 47500
                    // gives 50 and anything under 950 gives 0; the text shows truncated whole
                    // seconds, so 94999 ms displays 94.
                    int progress = (int) (mSec / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante:
                    timeRemaining = mSec;
                } else {
                    // The timer cancels itself here; timeRemaining keeps the value from the last
                    // unpaused tick for the continue button.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice are independent options; both play when neither preference has
                // been set.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String exercise = ejercicioName;
                    ttsManager.initQueue(exercise);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the ones below it in the task that
                // share its affinity, so back from the next exercise does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();
        //----------------  Fin Contador de tiempo  ---------------//


        //----------------  Botón cerrar pausa  ---------------//
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The close and continue buttons of this dialog only dismiss it, so the countdown stays
        // paused until the continue button on this screen is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina buttonClose = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //----------------  Botón Compartir  ---------------//
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses before opening the system chooser to share a plain-text link to the app.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        //----------------  Botón continuar  ---------------//
        ImageView buttonContinue = findViewById(R.id.continuar);
        // Both flags are cleared before the new timer is created, because its ticks check them;
        // the old timer is cancelled so two instances never tick at once. onStart also reaches
        // this handler by a simulated click.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sharedPref.getBoolean("voz", true)) {
                    String exercise = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(exercise);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If no unpaused tick has stored a value yet, timeRemaining is 0 and the new timer
                // is given a zero duration.
                long mDuration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; a change to one must be mirrored
                // in the other.
                countDownTimer = new CountDownTimer(mDuration, 100) {
                    public void onTick(long mSec) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(mSec / 1000));
                            int progress = (int) (mSec / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = mSec;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String exercise = ejercicioName;
                            ttsManager.initQueue(exercise);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //-------------------------------------------------------------------//

        ImageView buttonPausa = findViewById(R.id.pausa);
        // Pause only sets isPaused; the running timer cancels itself on its next tick, and the
        // continue button restarts it from timeRemaining.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String exercise = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(exercise);
                }
            }
        });

        ImageView buttonIzquierda = findViewById(R.id.left);
        // Returns to the previous exercise screen. Both flags are set so a pending tick cancels
        // the timer and onStop does not schedule a resume; finish() closes only this screen,
        // unlike finishAffinity at the end of the countdown.
        buttonIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String exercise = ejercicio0Name;
                    ttsManager.initQueue(exercise);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonDerecha = findViewById(R.id.right);
        // Skips the rest and opens the next exercise at once, speaking its name like the normal
        // end of the countdown but without the whistle.
        buttonDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String exercise = ejercicioName;
                    ttsManager.initQueue(exercise);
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
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The simulated click reuses the continue handler's restart logic, including its
            // spoken prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is paused and flagged for resume; one already
        // paused or cancelled is left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // super is not called, so back never closes the screen directly; the confirmation dialog
        // is shown and the countdown is paused instead.
        DialogCerrarRutina onBackPressed = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //------------------------------------- Anuncios -------------------------//

    private void setUpBottomBanner() {
        // The request registers the DEVICE_ID constant as a test device before loading into the
        // banner.
        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(mAdRequest);

        // Both callbacks are empty, so loading or closing the ad has no effect on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        // Forwards the activity lifecycle to the banner view so it resumes, pauses and is
        // destroyed along with this screen.
        super.onResume();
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
            mBottomBanner.destroy();
        }
    }


    //--------------------------- Cuadro de diálogo Cerrar Rutina -------------------------//

    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog entirely inside its constructor, so creating an instance is
         * enough to display it and the instance is not kept.
         */
        private DialogCerrarRutina(Context context) {
            {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Cancelable, so back dismisses the dialog as well, leaving the countdown paused.
                dialog.setCancelable(true);
                // A transparent window background lets the layout's own shape show instead of the
                // default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
                ImageView button = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
                Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // isCanceled is set before finishing so the onStop that follows does not
                        // set resumeOnStart; the class screen Clase6ActivityNivel_2 is then
                        // opened.
                        isCanceled = true;
                        Pause_13.this.finish();
                        Pause_13.this.startActivity( new Intent(getApplicationContext(), Clase6ActivityNivel_2.class) );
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
    }
}
