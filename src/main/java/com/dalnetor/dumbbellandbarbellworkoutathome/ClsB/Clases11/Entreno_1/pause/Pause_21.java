/*
 * Runs a 60-second rest countdown between two exercise screens, showing the next exercise's title,
 * animated GIF and description. A CountDownTimer ticking every 100 ms updates the seconds label,
 * the progress bar and timeRemaining. The shared isPaused and isCanceled flags let every button
 * and lifecycle method stop it, and the continue handler and onStart rebuild it from
 * timeRemaining. When the count ends, an optional whistle and spoken name follow the "pito" and
 * "voz" settings and MainActivity21 opens. Subscription flags in a private preference file decide
 * whether a bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {
    /**
     * Test-device identifier for the ad request; setUpBottomBanner uses its own local copy of the
     * same value.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Details of the exercise that follows this rest, set once in onCreate and passed to the info
     * screen and to speech.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Spoken when the left arrow returns to the previous exercise; onCreate loads it from the same
     * string resource as ejercicioName.
     */
    String ejercicio0Name;
    //Gif
    private GifImageView gifImageView;
    //tts
    private TTSManager mTtsManager = null;
    //timer
    private boolean isPaused = false;
    /**
     * Together with isPaused this gates each tick, so a timer only updates the screen while both
     * are false. isCanceled is set when leaving the screen, and isPaused by any pause, dialog or
     * info action.
     */
    private boolean isCanceled = false; //current timer un-canceled status
    private TextView textView;
    private ProgressBar progressBar;
    //next activity
    private SharedPreferences sharedPref;
    /**
     * Rest length in whole seconds; both the timer length and the progress divisor are derived
     * from it.
     */
    private int duration;
    //banner
    private AdView mBottomBanner;
    /**
     * Milliseconds left at the last accepted tick, the starting point when the continue handler
     * builds a fresh timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can restart it automatically.
     */
    private boolean resumeOnStart = false;

    //Shared Pref
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in this named file in private mode (0), separate from the default
     * preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String buyProductId, boolean flag) {
        // commit() writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(buyProductId, flag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = (getResources().getString(R.string.man_m3_11));
        ejercicioName = (getResources().getString(R.string.man_m3_11));
        ejercicioDesc = (getResources().getString(R.string.Desc_man_m3_11));
        ejercicioGif = "man_m3_11.gif";
        ejercicioVideo = "HzSHOATeY6s";

        //Nombre ejercicio
        TextView mTextbx = findViewById(R.id.titulo);
        mTextbx.setText(ejercicioName);
        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it goes to the GIF view. If the file cannot
        // be opened, the IOException is swallowed and the view stays blank while the rest of the
        // screen works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        //Nummero
        ImageView ejer21 = findViewById(R.id.ejer21);
        ejer21.setImageResource(R.drawable.ic_ejercicios);
        // Tints the icon with the red colour resource; SRC_IN keeps the icon's shape.
        ejer21.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //Fondo
        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        //Ir a info
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout mPanel = findViewById(R.id.info);
        // Opening the details screen pauses the countdown. Because isPaused is already true when
        // onStop runs, no auto-resume is set up, and the user must tap continue on return.
        mPanel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent videoShort = new Intent(Pause_21.this, DetailActCls.class);
                videoShort.putExtra("titulo", titleText);
                videoShort.putExtra("desc", descText);
                videoShort.putExtra("gif", gifName);
                videoShort.putExtra("video", videoId);
                startActivity(videoShort);
            }
        });

        //banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // A stored monthly flag hides the banner without loading an ad; when that flag is false an
        // ad request is made instead.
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

        //prepare for next activity
        TextView textView2 = (TextView) findViewById(R.id.textPausa);
        textView2.setText(R.string.preparate);
        // Sound preferences come from the default store, not from PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60 seconds.
        duration = Integer.parseInt("60");

        //timers
        //progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar is drawn from the opposite end.
        progressBar.setRotation(180);
        //countdown timer
        textView = findViewById(R.id.timer);
        // init gets this activity as context before any initQueue call in the handlers below.
        mTtsManager = new TTSManager();
        mTtsManager.init(this);

        // 60 × 1000 = 60000 milliseconds, the length of the first countdown.
        final long seconds = (duration * 1000);

        //Class info
        ImageView mMoreDevImage = findViewById(R.id.buttonInfoClases);
        // Showing class info pauses the countdown and the GIF before the info dialog is created
        // from this activity.
        mMoreDevImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno3 d = new DialogInfoClase9Entreno3(Pause_21.this);
            }
        });

        //Timer//
        countDownTimer = new CountDownTimer(seconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The zero guard sets the bar to 0 when no time remains.
                    int mDividerNo = millisUntilFinished != 0 ? (int) (millisUntilFinished / (duration * 10)) : 0;
                    progressBar.setProgress(mDividerNo);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                //chimes
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    String speakStart = ejercicioName;
                    mTtsManager.initQueue(speakStart);
                }

                //reset progress bar for next activity
                progressBar.setProgress(0);
                //to next activity
                Intent intent2 = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so going back from the next exercise does not land
                // here.
                finishAffinity();
            }
        }.start();
        //Timer//
        ImageView mImageViewCerrar = findViewById(R.id.buttonClose);
        // Close pauses the countdown and shows the quit dialog; dismissing the dialog keeps the
        // timer paused.
        mImageViewCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina d = new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView mImageViewShare = findViewById(R.id.buttonShare);
        mImageViewShare.setOnClickListener(new View.OnClickListener() {
            // Sharing pauses the countdown first, then offers a plain-text store address through
            // the system chooser.
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //resume timer
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            // Resumes from timeRemaining rather than the full duration. The flags are cleared
            // before the new timer starts so its ticks are accepted; for example, paused at 30000
            // ms, the new timer runs 30 s and the bar continues from 50.
            public void onClick(View v) {
                //text to speech //nach Pause..
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    mTtsManager.initQueue(mensaje);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restart to previously paused remaining time
                long milliseconds = timeRemaining;

                // The old timer is cancelled before the field is replaced, so two timers do not
                // both update the screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divided by the full duration, so the bar keeps its scale
                            // instead of restarting at 100.
                            int mDividerNo1 = millisUntilFinished != 0 ? (int) (millisUntilFinished / (duration * 10)) : 0;
                            progressBar.setProgress(mDividerNo1);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakStart = ejercicioName;
                            mTtsManager.initQueue(speakStart);
                        }
                        progressBar.setProgress(0);
                        //to next activity
                        Intent intent2 = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent2);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //pause timer
        ImageView mPausa = findViewById(R.id.pausa);
        mPausa.setOnClickListener(new View.OnClickListener() {
            // Pausing only raises isPaused. The running timer calls cancel() on its next tick, and
            // timeRemaining keeps the last accepted tick for continue.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    mTtsManager.initQueue(mensaje);
                }
            }
        });
        //Back to Previous Exercise//
        ImageView imageViewBack12 = findViewById(R.id.left);
        imageViewBack12.setOnClickListener(new View.OnClickListener() {
            // Both flags are set first, so the still-running timer stops updating and calls
            // cancel() at its next tick.
            public void onClick(View v) {
                //to stop current timer
                isPaused = true;
                isCanceled = true;
                //text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    String speakStart = ejercicio0Name;
                    mTtsManager.initQueue(speakStart);
                }

                //to next activity
                Intent intent2 = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, plain finish() leaves the activities below this one
                // in the task.
                finish();
            }
        });
        //Next to activity//
        ImageView imageViewNext = findViewById(R.id.right);
        imageViewNext.setOnClickListener(new View.OnClickListener() {
            // Skipping ahead opens the same MainActivity21 the timer would, without waiting for
            // the rest to end, and speaks the next exercise name.
            public void onClick(View v) {
                //to stop current timer
                isPaused = true;
                isCanceled = true;
                //text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    mTtsManager.initQueue(ejercicioName);
                }
                //to next activity
                Intent intent2 = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        // The flag is cleared before the simulated click so a later onStart does not resume twice.
        // The click runs the continue handler, including its spoken message.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for auto-resume; one the user already
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the countdown and asks through the quit dialog.
        DialogCerrarRutina d = new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    // Cuadro dialogo
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside also dismisses it, leaving the countdown
            // paused just as the two dismiss buttons do.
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
                    // Marks the timer canceled so no tick updates the screen, then leaves for
                    // Clase11ActivityEntreno1.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno1.class));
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

    /**
     * Builds an ad request registered with the test-device identifier and loads it into the
     * banner; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        String device_id = "899ABEC6DA55F3824DEA401D5FBA9793";
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(device_id).build();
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
        // The banner ad is paused, resumed and destroyed alongside this activity; the null checks
        // cover a layout without the banner view.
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

}
