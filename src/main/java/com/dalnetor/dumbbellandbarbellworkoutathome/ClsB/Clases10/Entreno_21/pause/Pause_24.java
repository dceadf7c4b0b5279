/*
 * Runs a 60-second get-ready countdown before an exercise, showing its title, looping GIF, icon
 * and background, then opens MainActivity24 and finishes the task's activities. The timer, the
 * buttons and the lifecycle callbacks share four fields: isPaused, isCanceled, timeRemaining and
 * countDownTimer. A button sets a flag, and the next tick sees the flag and cancels its own timer.
 * The continue button then builds a fresh timer from the last stored timeRemaining. onStop pauses
 * a running countdown, and onStart resumes it by clicking continue. A bottom ad banner loads
 * unless a monthly subscription flag is stored in the PREF_FILE preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity in the exercise flow that sits between MainActivity23 (left arrow) and MainActivity24
 * (right arrow, or the end of the countdown).
 */
public class Pause_24 extends AppCompatActivity {
    private GifImageView gifImageView;
    /**
     * These values are filled once from fixed resources in onCreate and are later read by the info
     * button and the spoken announcements.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicio0Name, ejercicioVideo;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * isPaused stops ticks from updating views and makes the active timer cancel itself; it is
     * cleared only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * isCanceled is set when the user leaves through the arrows or the exit dialog, so onStop does
     * not schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * timeRemaining holds the milliseconds left at the last accepted tick; the continue button
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * resumeOnStart is set only by onStop when the countdown was running, so onStart resumes it
     * exactly once.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onStart() {
        super.onStart();
        // This runs after onCreate, so gifImageView is already assigned here.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener so that an automatic resume follows the same
            // path as a manual one: speech, GIF and a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the user had already paused, for example through the info, share or close buttons,
        // resumeOnStart stays false, so returning to the screen leaves the countdown paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String id) {
        // A missing key reads as false, so with no stored flag the banner is shown.
        return getPreferenceObject().getBoolean(id, false);
    }

    public void saveSubscribeItemValueToPref(String id, boolean value) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //EJERCICIO ANTERIOR
        ejercicio0Name = getResources().getString(R.string.man_m3_25);

        //TEXTO TITULO
        ejercicioName = getResources().getString(R.string.man_m3_25);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_25);
        ejercicioGif = "man_m3_25.gif";
        ejercicioVideo="J9K7aiY9dY0";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if opening or reading fails, the IOException
            // is swallowed and the view gets no bytes.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }
        // ICONO
        ImageView imageView = findViewById(R.id.ejer24);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it fully in the colorRojo resource.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //FONDO
        ImageView backgroundImageView = findViewById(R.id.image);
        backgroundImageView.setImageResource(R.drawable.clases_b_09);
        // Final copies so the anonymous listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout button = findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before starting DetailActCls means onStop will not set resumeOnStart, so
                // the countdown stays paused when the user returns.
                isPaused =true;
                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides visibility: when it is true, the banner is hidden
        // whatever the other two flags hold. When it is false, the ad is loaded even if the
        // biyearly or yearly flag is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        //------------TIMER---------------------------------------------------//----------------------------
        //PREPARADO O DESCANZO
        TextView tviw = findViewById(R.id.textPausa);
        // The same layout is used for rest screens; here it shows the get-ready label.
        tviw.setText(R.string.preparate);
        //TIEMPO DE DESCANZO SHAREDPREFERENCE
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //TIEMPO DE DESCANZO
        duration = Integer.parseInt("60");
        //CIRCULO CONTADOR
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, and the ticks below set a falling progress value on it.
        progressBar.setRotation(180);
        //CONTADOR
        textView = findViewById(R.id.timer);
        //---VOZ-----------------------
        ttsManager = new TTSManager();
        ttsManager.init(Pause_24.this);
        // 60 * 1000 = 60000 ms, the length of the first timer.
        final long totalTime = duration * 1000;
        //ICONO INFO
        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener((new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                // The dialog is only constructed here; the flag set above cancels the timer at its
                // next tick until continue is pressed.
                new DialogInfoClase9Entreno10(  Pause_24.this);

            }
        }));

        // The timer gets the total time and a 100 ms interval, the cadence at which onTick
        // delivers the time left.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // This divides by duration * 10 = 600, so 60000 ms gives 100 and 30000 ms
                    // gives 50. The bar value goes from 100 down to 0 over the countdown.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here, not in the button, is what stops the timer; timeRemaining
                    // keeps the value from the last accepted tick.
                    cancel();
                }
            }
            public void onFinish() {
                // The "pito" and "voz" settings are both on by default when never stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the upcoming exercise by name as this screen hands over to it.
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from MainActivity24 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        //BOTON CERRAR-------------------------------------------------------//----------------------
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog does not resume the timer when it is dismissed; the user has to press
                // continue.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });

        //BOTON SHARE--------------------------------------------------------//----------------------
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                // A fixed store-listing text sent through the system share chooser.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent,"Share with"));

            }
        });

        //BOTON CONTINUAR----------------------------------------------------//-----------------------
        final ImageView buttonProsiguir = findViewById(R.id.continuar);
        buttonProsiguir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // The sn_weiter string resource is spoken when the countdown resumes.
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer runs for the time left at the last tick, not the full duration,
                // while progress still scales by the full duration. For example, resuming at 30000
                // ms starts the bar at 50.
                long currentTime = timeRemaining;
                // The old timer is cancelled first so that two timers never both update the views
                // and launch MainActivity24.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(currentTime, 100) {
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
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Mirrors the first timer's onFinish so that a resumed countdown ends the
                        // same way.
                        finishAffinity();
                    }
                }.start();
            }
        });


        //BOTON PAUSA-----------------------------------------------------//----------------------------------------
        final ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick.
                isPaused =true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //RETROCEDER
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener((new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops further ticks, and onStop does not schedule a resume
                // while this activity is finishing.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name in ejercicio0Name, which is loaded from the same string
                    // resource as ejercicioName.
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish(), unlike the timer's finishAffinity(), leaves earlier activities
                // in the task.
                finish();
            }
        }));

        //AVANZAR
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener((new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        }));
    }
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving the screen, and it pauses the countdown.
        new DialogCerrarRutina( Pause_24.this);
        gifImageView.stopAnimation();
        isPaused =true;
    }
    /**
     * The constructor builds and shows the exit dialog. Creating an instance is enough; nothing
     * keeps a reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a touch outside or Back dismisses the dialog like the close and
            // continue buttons, and the timer stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finishing, so onStop will not arm an automatic
                    // resume.
                    isCanceled = true;
                    finish();
                    // Leaves the countdown for the Clase10ActivityEntreno21 screen.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno21.class));

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // The ad request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad load and close events change nothing on this screen.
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
        // These null checks guard the banner lifecycle calls in case the banner view was never
        // assigned.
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
        // Destroying the banner after super.onDestroy releases the ad view along with the
        // activity.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
