/*
 * Runs a 60-second get-ready countdown before an exercise, then moves on to the next workout
 * screen when time runs out. The screen shows the exercise title, an animated GIF from assets, a
 * numeric timer and a progress bar. The controls and the timer share two flags, isPaused and
 * isCanceled. Controls that pause or leave the screen set them, and each timer tick checks them
 * and cancels its own timer, keeping the time left in timeRemaining. The continue button and
 * onStart build a fresh timer from timeRemaining, so a pause cancels the timer and a resume
 * replaces it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also used as the base for the progress calculation in onTick.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that pauses or leaves the screen; the next onTick sees it and cancels
     * the running timer.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned; among the controls, only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick; it stays 0 until the first tick runs, and it is
     * the start value for a resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the application context keeps the lookup independent of
        // this activity.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so an unknown subscription counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        // Asset file name, read as raw bytes below and also passed to the detail screen.
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        final TextView myText = findViewById(R.id.titulo);
        String ejerciciotitulo = ejercicioName;
        myText.setText(ejerciciotitulo);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory; if opening or reading the asset throws, the catch
            // does nothing and the view gets no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView ejercicios = findViewById(R.id.ejer3);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red color resource.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView myImageView = findViewById(R.id.image);
        myImageView.setImageResource(R.drawable.clases_b_09);

        // These final copies are what the anonymous click listener below captures.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout myLayout = findViewById(R.id.info);
        myLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is paused before the detail screen opens. Because isPaused is
                // already true when onStop runs, resumeOnStart is not set, so on return the timer
                // waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent (Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // nested checks find, and when it is false ads load regardless of the biyearly or yearly
        // flags.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // The default preferences hold the sound settings pito and voz, and every read of them
        // below defaults to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String numberWithDots = "60";

        // duration becomes 60, so timeInMilliseconds below is 60000.
        duration = Integer.parseInt(numberWithDots);
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
            ttsManager = new TTSManager();
            ttsManager.init(this);
        // The int product 60 * 1000 = 60000 is computed before widening to long.
        long timeInMilliseconds = duration*1000;
        ImageView butinfo = findViewById(R.id.buttonInfoClases);
        butinfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused first; the dialog object is then created with this
                // activity as its context.
                DialogInfoClase9Entreno7 dialogInfo = new DialogInfoClase9Entreno7(Pause_3.this);
            }
        });

        // Ticks every 100 ms, so a pause is noticed within about a tenth of a second.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that comes after a pause or cancel stops this timer instead of updating
                // the UI, so timeRemaining keeps the last value shown.
                if (!isPaused && !isCanceled) {
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Maps milliseconds to 0..100: 60000 / (60 * 10) = 100 at the start, and 30000 /
                // 600 = 50 halfway.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                    // The whistle plays unless the pito preference has been switched off.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        final String mensaje = ejercicioName;
                        ttsManager.initQueue(mensaje);//Reproduce el sonido
                    }
                progressBar.setProgress(0);
                // Opens MainActivity3 with no transition animation. finishAffinity also closes the
                // activities below this one in the task that share its affinity.
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        ImageView butclo = findViewById(R.id.buttonClose);
        butclo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation dialog and pauses the countdown behind it.
                Pause_3.DialogCerrarRutina pause_dialog = new Pause_3.DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView butsh = findViewById(R.id.buttonShare);
        butsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers a plain-text store link through the system share chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareMessage= "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView butel = findViewById(R.id.continuar);
        butel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume prompt when voice prompts are enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    final String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);//Reproduce el sonido
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The remaining time is read first, and any old timer is cancelled so that only
                // the new one drives the view.
                long remaining = Pause_3.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the saved
                // remaining time. Progress still divides by the full duration, so with 30000 ms
                // left the bar resumes at 50.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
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
                            final String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);//Reproduce el sonido
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView butpausar = findViewById(R.id.pausa);
        butpausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer cancels itself at its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);//Reproduce el sonido
                }
            }
        });

        final ImageView leftee = findViewById(R.id.left);
        leftee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags make the old timer's next tick cancel it rather than keep updating
                // this screen.
                isPaused = true;
                isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        // Announces ejercicio0Name and goes back to MainActivity2; finish() closes
                        // only this activity.
                        final String mensaje = ejercicio0Name;
                        ttsManager.initQueue(mensaje);//Reproduce el sonido
                    }
                    Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();
            }
        });

        final ImageView rightee = findViewById(R.id.right);
        rightee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity3.
                isPaused = true;
                isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        final String mensaje = ejercicioName;
                        ttsManager.initQueue(mensaje);//Reproduce el sonido
                    }
                    Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();


            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler to rebuild the timer from timeRemaining; this
            // also plays its spoken prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming, so one paused by the user stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the exit dialog and pauses the countdown.
        Pause_3.DialogCerrarRutina pause_dialog = new Pause_3.DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor; callers create it and
     * never use the instance again.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the back key dismiss the dialog, with the same effect as the
            // close button.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // the continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown abandoned, then closes this screen and opens
                    // Clase12ActivityEntreno15.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno15.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device, then loads it into the
        // banner.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(Pause_3.DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so a load or a close triggers nothing here.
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
        super.onResume();
        // Forwards resume to the ad view; the null check guards against a banner that was never
        // found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards pause to the ad view, keeping it in step with the activity lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad view's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
