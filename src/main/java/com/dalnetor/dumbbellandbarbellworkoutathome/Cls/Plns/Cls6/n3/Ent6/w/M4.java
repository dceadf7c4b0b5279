/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF read from app assets, then counts down 45 seconds with a seconds label and a
 * progress bar. Pause, resume, info, share, close and back controls all work through the shared
 * isPaused and isCanceled flags and the saved timeRemaining: each timer tick checks the flags and
 * cancels itself, and resuming builds a new timer from timeRemaining. The screen moves on to P5
 * when time runs out or next is pressed, or back to P4, with optional spoken prompts and a
 * whistle. A banner ad is loaded unless a subscription flag is stored, and its lifecycle follows
 * the activity's.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.Clase6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.DialogInfoClases6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Default preferences that hold the "voz" (spoken prompts) and "pito" (whistle) toggles; both
     * are read with a default of true, so prompts are on until a setting stores false.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, also used as the divisor base that turns remaining milliseconds
     * into a 0 to 100 progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicioNext;
    /**
     * Name of a private preferences file holding only the subscription flags, kept apart from the
     * default preferences in sharedPref.
     */
    public static final String PREF_FILE="MyPrfDB";
    public static final String DEVICE_ID="YOUR_TEST_DEVICE_ID";
    /**
     * Set by every control that leaves or interrupts the exercise; the running timer does not stop
     * at once but cancels itself on its next tick once it sees this flag.
     */
    private boolean isPaused = false;
    /**
     * Marks that the exercise was left (previous, next or exit), so no further tick updates the
     * screen even if a timer is still scheduled.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a tick, in milliseconds; resume starts a fresh timer from this
     * value, so progress survives a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was actually running, so that onStart resumes
     * automatically just in that case.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Yields false for any key never stored, so a device with no subscription record is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String s) {
        return getPreferenceObject().getBoolean(s, false);
    }
    public void saveSubscribeItemValueToPref(String s, boolean value) {
        // commit writes synchronously and returns once the value is stored.
        getPreferenceEditObject().putBoolean(s, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases =  findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog halts both the GIF and, at its next tick, the countdown;
                // the user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno6(M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";
        ejercicioNext = getResources().getString(R.string.z28);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        // Local copies are captured by the anonymous info listener below and passed as extras to
        // the detail screen.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // The whole GIF is read into a byte array because the view takes the image as bytes
            // rather than as a stream.
            InputStream inputStream=getAssets().open(ejercicioGif);
            bytes= IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView imageViewEjercicios = findViewById(R.id.ejer4);
        imageViewEjercicios.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dura = "45";
        // Parses to 45, giving a 45 second exercise.
        duration = Integer.parseInt(dura);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly subscription flag is stored as true; the nested
        // checks only hide it again. Otherwise an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume clears both flags before creating the timer so the new timer's first tick
                // is not cancelled straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any earlier timer is cancelled first so two timers never tick and write
                // timeRemaining at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same percentage formula as the first timer: remaining milliseconds
                            // divided by duration times 10.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // use cancel() instead of onFinish()
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The resume prompt is spoken also when onStart replays this click after the app
                // returns to the foreground.
                if (sharedPref.getBoolean("voz", true)) {
                    String mStringName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mStringName);
                }
            }

        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String mStringName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mStringName);
                }

                isPaused = true;
            }

        });

        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so a tick arriving before finish() cancels the timer instead
                // of updating views.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String mStringName = getResources().getString(R.string.pausa);
                    String mStringEjercicio = ejercicioName;
                    ttsManager.initQueue(mStringName + mStringEjercicio);
                }

                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                // Zero animation ids make the switch to the previous exercise instant.
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String mStringName = getResources().getString(R.string.pausa);
                    String mStringEjercicio = ejercicioNext;
                    ttsManager.initQueue(mStringName + mStringEjercicio);
                }

                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView mCerrarRutina = findViewById(R.id.buttonClose);
        mCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog only pauses the exercise; dismissing it leaves the countdown stopped
                // until continue is pressed.
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareimage = findViewById(R.id.buttonShare);
        shareimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar makes it fill from the opposite end as the remaining percentage drops.
        progressBar.setRotation(180); // Rotate 180 degrees
        textView = findViewById(R.id.timer);
        // The speech manager is created only here, but the listeners that use it cannot run until
        // onCreate has returned, so it exists by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 45 this is 45000 ms; the timer reports every 100 ms.
        long totalDurationInMillis = duration * 1000;

        countDownTimer = new CountDownTimer(totalDurationInMillis, 100) { // update timer every 100ms
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: 45000 / 450 gives 100, 22500 / 450 gives 50, and anything under 450
                    // ms gives 0, so the bar goes from 100 down to 0.
                    int progress = (int) ((millisUntilFinished / (duration * 10))); // remaining time as a percentage
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here keeps timeRemaining at the last value written, which resume
                    // later starts from.
                    cancel(); // use cancel() instead of onFinish()
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the exercise itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button so resuming after onStop goes through the same path as a
            // manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here; if the user had already paused, resumeOnStart stays
        // false and the exercise stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it asks through the close dialog and pauses
        // meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine; it is built and shown from its constructor, so
     * creating an instance is all callers do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss it, with the same effect as the
            // close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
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
                    // Setting isCanceled stops any pending tick from updating views while the task
                    // is torn down.
                    isCanceled = true;
                    // finishAffinity closes this and the other activities of the task before the
                    // routine overview screen is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class));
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

    private void onCountdownFinish() {
        // This method will be called when the countdown finishes
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String mStringName = getResources().getString(R.string.pausa);
            // The prompt announces the next exercise, using the name loaded in onCreate.
            String mStringEjercicio = ejercicioNext;
            ttsManager.initQueue(mStringName + mStringEjercicio);
        }

        // Reaching zero has the same result as pressing next: P5 opens with no transition and this
        // screen finishes.
        Intent iClase2 = new Intent (this, P5.class);
        startActivity(iClase2);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {

        // DEVICE_ID is registered as a test device on the request before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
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
        // The banner is found in onCreate before onResume runs, and these callbacks pass the
        // activity lifecycle on to the ad view.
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
        // Releases the ad view's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
