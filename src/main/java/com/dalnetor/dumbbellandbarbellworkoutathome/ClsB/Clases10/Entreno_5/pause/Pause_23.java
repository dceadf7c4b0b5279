/*
 * Runs a 60-second rest countdown before one exercise of a workout sequence, showing that
 * exercise's GIF from assets, a progress bar and a seconds counter, with optional whistle and
 * spoken cues. One CountDownTimer is started in onCreate. Any control that halts it sets isPaused,
 * and the next tick then cancels the timer. The continue button builds a fresh timer from
 * timeRemaining. When the countdown ends, or the right arrow is tapped, it opens MainActivity23;
 * the left arrow opens MainActivity22. onStop and onStart pause and resume a running countdown
 * through resumeOnStart and a replayed click on the continue button.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Checked on every tick; once true the running timer cancels itself within about 100 ms, and
     * only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so neither onTick nor onStop treats the countdown as
     * still running.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick, used as the length of the timer built on
     * resume.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart can restart it.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager  = null;

    /**
     * Rest length in seconds; also the divisor base for the progress value.
     */
    private int duration;

    private GifImageView gifImageView;

    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo, ejercicio0Name;

    private AdView mBottomBanner;
    /**
     * Separate file from the default preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    //Get Application's preference file
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //Get Application's preference editor to change values
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //get value of item from shared preference using key of that item
    public boolean getSubscribeItemValueFromPref(String key) {
        // Defaults to false, so a key that was never stored counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    //save or update subscribe item value to shared pref using its key
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously; its success flag is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Spoken when the left arrow goes back; here it holds the same string as the current
        // exercise name.
        ejercicio0Name    = getResources().getString(R.string.man_m8_8);
        ejercicioName = getResources().getString(R.string.man_m8_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_8);
        // Asset file name, loaded below and also passed to the detail screen.
        ejercicioGif = "man_m8_8.gif";
        ejercicioVideo = "kGWLLbB3Wy0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory; on IOException the view stays empty and the countdown
        // still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //IMAGENES
        ImageView imageView = findViewById(R.id.ejer23);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView rutina = findViewById(R.id.image);
        rutina.setImageResource(R.drawable.clases_b_09);

        // IR DETALLE-DESCRIPCION
        LinearLayout info = findViewById(R.id.info);
        // Snapshots of the exercise fields for the click listener's extras.
        final String finalTitulo1 = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Halts the countdown; on return it stays paused, because onStop only sets
                // resumeOnStart when isPaused was false.
                isPaused = true;
                Intent  intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo1);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; the nested checks set the same
        // GONE state again. With the monthly flag false, setUpBottomBanner runs whatever the other
        // two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // adView is disabled for subscriber
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // adView is disabled for subscriber
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // adView is disabled for subscriber
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        ///// ---------- BOTTOM BANNER -------------- /////

        //PAUSA---------------------------------------------------------------------------------------------
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences, distinct from PREF_FILE, read for the whistle ("pito") and voice
        // ("voz") toggles.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar drains in the opposite direction as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 × 1000 = 60000 ms for the first run.
        long countDown = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog halts the countdown the same way as the pause button.
                new DialogInfoClase9Entreno1(Pause_23.this);
            }
        });

        // Ticks every 100 ms, so the text, the bar and timeRemaining stay within a tenth of a
        // second of the real value.
        countDownTimer = new CountDownTimer(countDown, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59950 ms shows "59".
                    textView.setText(("" + millisUntilFinished / 1000));
                    // Divides by duration × 10 (600 for 60 s) to get a percentage: 30000 / 600 =
                    // 50, 60000 / 600 = 100.
                    int timer = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(timer);
                    // Updated only while running, so after a pause it holds the value from the
                    // last unpaused tick.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                boolean pito;
                // Both sound settings default to true when never stored.
                pito  = sharedPref.getBoolean("pito", true);
                if (pito){
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);

                Intent  intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this screen and the activities below it with the same affinity, so the
                // next exercise screen is not stacked on the rest screens.
                finishAffinity();

            }
        }.start();
        //END TIMER!!!!

        //CERRAR--------------------------------------------------------------------------------------------
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closing also halts the countdown; the dialog's continue button only dismisses
                // it, and the timer stays paused until the main continue button is pressed.
                new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE---------------------------------------------------------------------------------------------
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Halts the countdown while the share chooser is open.
                isPaused = true;
                // Share the app with other people
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");  // Set the MIME type
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"); // Add the text to the intent
                // figure out the activity on the phone that can receive this sort of intent, and put that in a dialog box to be chosen from
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //CONTINUAR--------------------------------------------------------------------------------------------

        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Resumes a paused countdown; onStart also triggers this path through
                // performClick, so the spoken cue plays there too.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be false before the new timer starts, or its first tick would
                // cancel it.
                isCanceled = false;

                // Resumes from the last recorded value. Pressed while already running, the old
                // timer is cancelled and restarted from that value.
                long countDown = timeRemaining;

                // Cancels the previous timer so that only one instance updates the views and fires
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the tick and finish logic of the first timer, but starts from the
                // remaining time instead of the full 60 s.
                countDownTimer = new CountDownTimer(countDown, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(("" + millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so the bar resumes where
                            // it stopped rather than restarting at 100.
                            int timer = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(timer);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        boolean pito;
                        pito  = sharedPref.getBoolean("pito", true);
                        if (pito){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        boolean voz = sharedPref.getBoolean("voz", true);
                        if (voz) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);

                        Intent  intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSA--------------------------------------------------------------------------------------------

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer cancels itself on its next tick.
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        //IZQUIERDA--------------------------------------------------------------------------------------------

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // isCanceled also stops onStop from scheduling a resume while the activity is
                // going away.
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent  intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so only this screen is closed.
                finish();
            }
        });

        //DERECHA--------------------------------------------------------------------------------------------

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // Skips the remaining rest and opens the next exercise straight away.
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent  intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even if the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button so resuming uses exactly the same timer setup.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A countdown paused by the user is left paused; only one still running is marked for
        // resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no further ticks may arrive while stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //----------------------------------------------------------------------------------------------------        //CERRAR RUTINA------------------------------------------------------------------------------------
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog without resuming the countdown.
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
                    // Marks the screen as left before finishing, then returns to the routine
                    // screen.
                    isCanceled = true;
                    finish();
                    Intent intent=new Intent( getApplicationContext(), Clase10ActivityEntreno5.class );
                    startActivity(intent);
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

    //Método onBackPressed--------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Replaces the default back action, which would close the screen, with the exit dialog,
        // and halts the countdown.
        new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    ////// ---- AD BANNER --------

    private void setUpBottomBanner() {

        // The request is tagged with DEVICE_ID as a test device.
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
        // The banner is only set up when no monthly subscription is stored, but it is forwarded
        // the lifecycle calls either way.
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
            // Releases the AdView's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
