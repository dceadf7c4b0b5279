/*
 * Runs a ten-second rest countdown before a superset exercise, with the exercise GIF playing from
 * assets, and then opens the next workout screen. One timer at a time shares three pieces of state
 * with the buttons: the isPaused and isCanceled flags, and timeRemaining, which each tick stores
 * so that continue can start a fresh timer where the last one stopped. Buttons mostly just set a
 * flag, and a running timer cancels itself on its next tick when it sees one; continue and onStop
 * cancel it directly. When a timer finishes, it can whistle and speak the exercise name, depending
 * on the default preferences, and then replaces the task with the workout screen. The bottom ad
 * banner loads only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences used for the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created in onCreate and used by both timers and the buttons to queue spoken text.
     */
    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds, which also scales the progress calculation in every tick.
     */
    private int duration;
    /**
     * Set by any button that interrupts the rest, and read on every tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen so that a timer still ticking cancels itself instead of running
     * onFinish and opening another screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while unpaused. It starts at 0, so if continue
     * is tapped before any tick has run, the new timer starts from 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed once by onStart to resume
     * it.
     */
    private boolean resumeOnStart = false;

    // Detalle Clases
    private GifImageView gifImageView;

    /**
     * Filled in onCreate. ejercicio0Name is spoken when going back, and ejercicioName when going
     * forward or when the rest ends.
     */
    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;

    // Private Shared Function
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // Function to Get Values from Shared Object
    public boolean getSubscribeItemValueFromPref(String pref_key) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, so an unknown subscription counts as not
        // subscribed.
        return pref.getBoolean(pref_key, false);
    }
    // Function to Save Values in Shared Object
    public void saveSubscribeItemValueToPref(String pref_key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(pref_key, value);
        // commit writes synchronously, and its boolean result is ignored here.
        editor.commit();
    }




    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means rotating the device does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Datos de la Clase
        ejercicio0Name = getResources().getString(R.string.barra_m3_6);
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        // Passed to the detail screen as the "video" extra along with the other exercise data.
        ejercicioVideo = "UXKtMxFOe6M";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // Imagen+Gif-clase
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory because the view takes a byte array. An
        // IOException is swallowed, which leaves the view blank while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}
        // ImagenDemostracional
        ImageView imageDemo = findViewById(R.id.ejer16);
        imageDemo.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints every opaque pixel of the icon in the red colour while keeping its shape.
        imageDemo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_03);
        // Info-Clase
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // Opening the details pauses the countdown and the GIF. On return, onStop has already seen
        // isPaused set and did not schedule a resume, so the user must tap continue.
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);
            }
        });
        //-------------------------------------------------------------------//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether ads load; the nested biyearly and yearly checks
        // set the same GONE visibility again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        // Preparese!
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // The default preferences hold the "pito" whistle and "voz" voice toggles, and both read
        // as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ten seconds, which gives millisInFuture = 10 * 1000 = 10000 ms below.
        duration = Integer.parseInt("10"); // TIEMPO-PAUSA
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the draining bar empties from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);



        ttsManager = new TTSManager();
        ttsManager.init(this);
        final long millisInFuture = duration * 1000;

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is created only after the countdown has been flagged as paused;
                // resuming is left to the continue button.
                DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(Pause_16.this);
            }
        });

        // The first countdown starts at once with the full rest and 100 as its tick interval
        // argument.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by letting the timer cancel itself here, so timeRemaining keeps
                // the value from the last unpaused tick.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9999 ms shows 9 and the last 999 ms show 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto a 0 to 100 scale. With duration 10 the divisor
                    // is 100, so 10000 ms gives 100, 5000 ms gives 50 and 99 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle plays unless the user has turned the "pito" setting off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String text_1 = ejercicioName;
                    ttsManager.initQueue(text_1);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(i);
                // Zero animations make the switch to the workout screen instant.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it with the same
                // affinity, so going back from the workout screen does not return here.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close dialog shows itself from its constructor while the countdown and GIF
                // are paused behind it.
                DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Boton Compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Aqui es para que la persona comparta la app con otros usuarios
                String sharebody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharing = new Intent(Intent.ACTION_SEND);
                sharing.setType("text/plain");
                sharing.putExtra(Intent.EXTRA_TEXT,sharebody);
                // The chooser lets the user pick any app that accepts plain text; the rest stays
                // paused until continue is tapped.
                startActivity(Intent.createChooser(sharing,"Share with"));
            }
        });
        // Boton Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The resume phrase is spoken when voice is on, including when onStart resumes the
                // countdown automatically.
                if (sharedPref.getBoolean("voz", true)){
                    String text_1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_1);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local copy shadows the field, so the new timer below must write
                // Pause_16.this.timeRemaining explicitly.
                long timeRemaining = Pause_16.this.timeRemaining;
                // Any timer still held is cancelled first so that only the new one keeps ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration, so the bar picks up from its paused
                // position instead of refilling; for example, 4300 ms left gives 43.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            Pause_16.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // These are the same end-of-rest steps as in the first timer, so a change
                        // to one onFinish has to be made in both.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text_1 = ejercicioName;
                            ttsManager.initQueue(text_1);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // Boton Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The next tick cancels the timer without updating the
                // view, so the display freezes at the last value shown.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text_1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_1);
                }

            }
        });

        // 2 botones
        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes any running timer stop on its next tick, so it cannot
                // fire onFinish after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text_1 = ejercicio0Name;
                    ttsManager.initQueue(text_1);
                }
                // Goes back to the previous exercise screen. Unlike onFinish, finish() closes only
                // this activity.
                Intent i = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text_1 = ejercicioName;
                    ttsManager.initQueue(text_1);
                }
                // Skips the rest of the countdown and opens the same workout screen that onFinish
                // would, closing only this activity.
                Intent i = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(i);
                overridePendingTransition(0, 0);

                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, even if the countdown is paused.
        // A countdown that onStop paused is resumed through continue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Clearing the flag before resuming means a later onStart does not resume a second
            // time.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resuming; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick to notice the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves the screen directly; it pauses and opens the
        // close dialog instead.
        DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the quit dialog inside its constructor, so callers do not need to keep the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog the same way Continuar does, leaving the
            // countdown paused.
            dialog.setCancelable(true); //Optional
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //Setting the background to invisible
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);//Setting the View
            //-------------------------------------------------------------------//
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            //-------------------------------------------------------------------//
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not resume the countdown; continue still has to be tapped.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set so that any timer still alive cancels itself instead of opening the
                    // workout screen after leaving.
                    isCanceled = true;

                    // finish() only schedules closing, so the start call that follows still opens
                    // the level class list.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_2.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //-------------------------------------------------------------------//
            dialog.show();
            //-------------------------------------------------------------------//
        }
    }
    //-------------------------------------------------------------------//

    //-------------------------------------------------------------------//
    private void setUpBottomBanner() {
        //Tell the banner what devices we are testing on
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //Ready the ad
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the listener leaves the banner unchanged.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume, pause and destroy follow the activity lifecycle, and the null check
        // covers a layout without the banner view.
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

}
