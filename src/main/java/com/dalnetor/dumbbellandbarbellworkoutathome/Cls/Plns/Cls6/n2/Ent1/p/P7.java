/*
 * Runs one timed exercise screen. It loads an exercise's title, description, GIF and video id,
 * plays the GIF, and counts down 40 seconds on a text timer and a reversed progress bar. When the
 * countdown ends it may whistle and speak, starts M7 and finishes the task. Any control that
 * should halt the countdown sets isPaused or isCanceled, and the next tick then cancels the timer
 * while timeRemaining keeps the last live value. The continue button builds a fresh timer from
 * that value, and onStop/onStart reuse the same path through resumeOnStart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.Clase6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.DialogInfoClases6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    // Test device id for showing test ads
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also the divisor base for the progress percentage in every
     * onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; a running timer stops itself on its next tick
     * when this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving via left, right or the exit dialog, so a pending tick cancels instead of
     * updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * the countdown from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running countdown, so onStart resumes it but leaves a user
     * pause alone.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        // A missing key reads as false, meaning "not subscribed".
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit() writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // Button info
        ImageView ejerceAll = findViewById(R.id.buttonInfoClases);
        ejerceAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Stops the GIF and marks the countdown paused before the info dialog opens;
                // resuming needs the continue button.
                new DialogInfoClases6Nivel2Entreno1(P7.this);
            }
        });
        // ejercicio0
        ejercicio0Name = getResources().getString(R.string.z73);
        // ejercicio
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Asset file name opened below and also passed to DetailActCls, so it must exist under
        // assets.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        //Titulo Rutina
        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);
        // Pantalla GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because GifImageView takes a byte array; if the asset
        // cannot be opened the exception is ignored and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejerce = (ImageView) findViewById(R.id.ejer7);
        ejerce.setImageResource(R.drawable.ic_ejercicios);
        ejerce.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);
        ImageView planImage = (ImageView) findViewById(R.id.image);
        planImage.setImageResource(R.drawable.clases_06);
        // Desc ejercicios
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout sliderInfo = (LinearLayout) findViewById(R.id.info);
        sliderInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mainIntent = new Intent(P7.this, DetailActCls.class);
                mainIntent.putExtra("titulo", titulo);
                mainIntent.putExtra("desc", desc);
                mainIntent.putExtra("gif", gif);
                mainIntent.putExtra("video", video);
                startActivity(mainIntent);
            }
        });

        //Obtener referencia
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Whether the banner loads depends only on the monthly flag; the nested biyearly and
        // yearly checks set the same GONE state again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }

        } else {
            setUpBottomBanner();
        }

        // Texto Preparate
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        // Initialize
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 40, giving a 40000 ms countdown ticking every 100 ms.
        duration = Integer.parseInt("40");
        //progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the shrinking bar empty toward the opposite side.
        progressBar.setRotation(180);
        //text view
        textView = (TextView) findViewById(R.id.timer);
        //Speach Text
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //Timer
        long milliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long leftTimeInMilliseconds) {
                // Cancelling from inside onTick means a pause takes effect on the next tick, up to
                // 100 ms later, and timeRemaining keeps the value of the last live tick.
                if (!isPaused && !isCanceled) {
                    //display the remaining seconds
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    // Calculate progress percentage
                    int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = leftTimeInMilliseconds;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The next exercise's name is spoken as the switch to M7 happens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent mainIntent = new Intent(P7.this, M7.class);
                startActivity(mainIntent);
                P7.this.overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity, so back from M7 does not return here.
                finishAffinity();
            }
        }.start();
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens before the timer is flagged paused; both happen in this
                // handler, so no tick runs between them.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, which stays paused after returning until continue
                // is pressed.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spoken resume cue; with voice off the countdown restarts silently.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If no tick has recorded a value yet, timeRemaining is still 0 and the new timer
                // starts with zero length.
                long milliseconds = timeRemaining;
                // The old timer is cancelled first so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long leftTimeInMilliseconds) {
                        if (!isPaused && !isCanceled) {
                            //display the remaining seconds
                            textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                            // Calculate progress percentage
                            int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = leftTimeInMilliseconds;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // Same finish path as the first timer: optional whistle and voice, then
                        // M7, clearing the task.
                        Intent mainIntent = new Intent(P7.this, M7.class);
                        startActivity(mainIntent);
                        P7.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only flags the pause; the timer itself is cancelled by its own next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Left
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name while opening M6; unlike the finish path
                    // this uses finish(), leaving lower activities in place.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent mainIntent = new Intent(P7.this, M6.class);
                startActivity(mainIntent);
                P7.this.overridePendingTransition(0, 0);
                P7.this.finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Right
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping forward announces the same name as a normal finish and opens M7.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent mainIntent = new Intent(P7.this, M7.class);
                startActivity(mainIntent);
                P7.this.overridePendingTransition(0, 0);
                P7.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start Gif
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button so the restart logic and spoken cue stay in one
            // place.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is recorded for resumption; cancel() stops it at once rather than
        // waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stop Gif
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //Back Key Pressed
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog in its constructor, so creating an instance is all a caller
     * does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back dismisses it like the close and resume
            // buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonResume = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not clear isPaused; the countdown stays halted until
                    // continue is pressed.
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flags cancel before finishing so a pending tick does not touch views, then
                    // returns to Clase6Nivel2Entreno1.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class));
                }
            });

            buttonResume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener's callbacks are empty, so load and close events have no effect here.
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
        // The AdView is tied to the activity lifecycle here, in onPause and in onDestroy; the null
        // checks cover a lifecycle call made before onCreate assigned it.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
