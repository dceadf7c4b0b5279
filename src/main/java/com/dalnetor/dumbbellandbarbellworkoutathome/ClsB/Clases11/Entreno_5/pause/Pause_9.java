/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's looping GIF
 * and title, and a bottom ad unless the stored monthly subscription flag is true. The timer and
 * the button handlers share the isPaused and isCanceled flags: pausing only sets a flag, so the
 * running timer cancels itself on its next tick. Resuming builds a fresh timer from the
 * timeRemaining saved by the last tick. When a countdown ends it can whistle and speak the
 * exercise name, then opens MainActivity9 and closes this task's activities. onStop and onStart
 * pause and resume through the same resume button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Checked on every tick, so a pause takes effect up to 100 ms after the flag is set, when the
     * timer cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so onStop does not mark the countdown for resuming.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by a running tick; the resume handler starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and read and cleared once by onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is private mode; both helpers reopen the same "MyPrfDB" file on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String item)
    {
        // Returns false for a key that has never been saved.
        return getPreferenceObject().getBoolean(item,false);
    }
    public void saveSubscribeItemValueToPref(String item,boolean value) {
        // commit writes the flag synchronously before returning.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Added as a test device to every banner ad request.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names hold the same string resource here; the left arrow speaks ejercicio0Name and
        // the right arrow and finish speak ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m6_3);
        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        // The GIF name is an asset file name read just below; the video id is only passed on to
        // the details screen.
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because the view takes its frames as a byte
            // array.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the GIF stays empty if the asset can't be read
        }

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_16);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        final LinearLayout l_i_df = (LinearLayout) findViewById(R.id.info);
        l_i_df.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting the flag before opening the details screen stops the countdown at its
                // next tick; onStop then leaves resumeOnStart false.
                isPaused = true;
                Intent i = new Intent(Pause_9.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true every branch below sets the banner to
        // GONE, and when it is false the ad is loaded whatever the biyearly or yearly flags say.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else
            setUpBottomBanner();

        TextView text = (TextView)findViewById(R.id.textPausa);
        text.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; the tick handlers also divide by it to scale the progress
        // bar.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, which mirrors the direction in which it fills and
        // empties.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds times 1000 gives 60 000 ms for the first timer.
        final long D = duration * 1000;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase16(Pause_9.this);
            }
        });

        // Ticks every 100 ms, which sets how soon a pause flag is noticed.
        countDownTimer = new CountDownTimer(D, 100) {
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    // The timer cancels itself here, and timeRemaining keeps the value from the
                    // previous tick.
                    this.cancel();
                }else{
                    // Integer division truncates, so 59 950 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progress as a percentage of the full duration
                    int i = (int) (millisUntilFinished / (duration * 10));
                    // The divisor is duration times 10, which is 600 here, so 30 000 ms left gives
                    // 50 and 59 950 gives 99.
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Both "pito" and "voz" count as on when the setting has never been stored.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so Back from the next exercise does not return to this rest
                // screen.
                finishAffinity();
            }

        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                // The dialog only opens; its close and continue buttons dismiss it without
                // restarting the timer, so the user must tap resume.
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Resume handler, also run from onStart through performClick. It speaks the resume phrase
        // when voice is on, clears both flags and restarts the countdown from timeRemaining.
        ImageView reanudar = (ImageView)findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local D shadows the one in onCreate and holds only the time that was left.
                long D = timeRemaining;

                if (countDownTimer != null) {
                    // Cancelling first keeps a second timer from ticking alongside the new one.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(D, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so the bar stays a share
                            // of 60 seconds and not of the remaining time.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Like the first countdown's finish, this onFinish follows the "pito" and
                        // "voz" settings.
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the timer stops at its next tick and timeRemaining
                // keeps its last value for resume.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView flecha_izquierda = (ImageView)findViewById(R.id.left);
        flecha_izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled keeps onStop from scheduling a resume. finish() closes only this
                // screen while the previous exercise, MainActivity8, opens.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                Intent i = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                Pause_9.this.finish();
            }
        });

        ImageView flecha_derecha = (ImageView)findViewById(R.id.right);
        flecha_derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Same exit as the left arrow, but it skips the rest and opens the next exercise
                // at once.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent i = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                Pause_9.this.finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The resume handler also speaks its resume phrase here when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; a paused or cancelled one stays that
        // way when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set in onCreate before this can run.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {
        // Back does not close the screen; it pauses and asks through the exit dialog instead.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**** METHOD FOR BANNER ****/
    private void setUpBottomBanner(){
        // Builds the request with the test device id, loads the ad and attaches a listener whose
        // callbacks do nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the banner calls below; the field is set in onCreate before these
        // run.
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

    /* DIALOGS */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // A dialog that can be cancelled, with no title bar and a see-through window
            // background around the layout.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so onStop does not mark the countdown for
                    // resuming; the workout's Clase11ActivityEntreno5 screen is then opened.
                    isCanceled = true;
                    Pause_9.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno5.class));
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
}
