/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a looping
 * GIF, then counts 50 seconds down on a text label and a progress bar. When time runs out it
 * whistles and announces the exercise name if those preferences are on, then moves to M3. The
 * flags isPaused and isCanceled and the saved timeRemaining are shared by the buttons, the timer
 * ticks and the lifecycle callbacks. Pausing takes effect on the next tick, and resuming builds a
 * new timer from the saved remainder. A bottom ad banner loads only when the monthly subscription
 * flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.C5N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.DialogInfoClases5Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Single-exercise countdown activity. The previous step is M2, the next is M3, and leaving the
 * routine goes to C5N3E5.
 */
public class P3 extends AppCompatActivity {

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name of the private preference file that holds the subscription booleans, which is separate
     * from the default preferences read for sound and voice.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Using the application context means the same file is
        // reached from any activity.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never saved, so a user with no stored subscription is
     * treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);

    }
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously, so the value is on disk before this method returns. Its
        // boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or interrupts the countdown. The running timer does not stop
     * at once: it cancels itself on its next tick after seeing this flag.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned (navigation or exit). Unlike isPaused, onStop leaves it
     * alone, so a canceled screen is never auto-resumed.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds recorded by a live tick. The continue button restarts
     * from this value, so a pause at 31400 ms resumes with 31400 ms left.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so that onStart resumes the countdown after
     * the screen comes back.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttind = findViewById(R.id.buttonInfoClases);
        buttind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only stops the GIF and raises the flag. The countdown then ends itself
                // on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno5 popUP = new DialogInfoClases5Nivel3Entreno5(P3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        // The whole GIF asset is read into memory and handed to the view as bytes. If opening or
        // reading fails, the screen still loads, just without an animation.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView nivelIcon = findViewById(R.id.ejer3);
        nivelIcon.setImageResource(R.drawable.ic_ejercicios);
        nivelIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView mImage = findViewById(R.id.image);
        mImage.setImageResource(R.drawable.clases_05);


        // These final copies are captured by the click listener below, so the detail screen
        // receives the values set at this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoTrx = findViewById(R.id.info);
        infoTrx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the keys titulo, desc, gif and video. This screen
                // stays paused underneath until the continue button is pressed.
                Intent detailIntent = new Intent(P3.this,DetailActCls.class);
                detailIntent.putExtra("titulo",titulo);
                detailIntent.putExtra("desc",desc);
                detailIntent.putExtra("gif",gif);
                detailIntent.putExtra("video",video);
                startActivity(detailIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner );

        // Whether the ad loads depends on the monthly flag alone. When it is false the banner is
        // set up whatever the biyearly and yearly flags hold, and when it is true the inner checks
        // only set the same GONE state.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound and voice settings come from the default preferences, not from PREF_FILE. Both the
        // "pito" and "voz" keys default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, the bar drains from the opposite end as the countdown falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duracion;
        // 50 seconds becomes 50000 ms, the starting length of the countdown.
        duracion = duration*1000;

        countDownTimer = new CountDownTimer(duracion,100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 (500 here) turns milliseconds into a percentage of
                    // the full 50 s. For example, 50000 gives 100, 25000 gives 50, and anything
                    // under 500 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent x = new Intent(P3.this, M3.class);
                startActivity(x);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so back
                // from M3 does not return to earlier steps.
                finishAffinity();
            }
        }.start();

        ImageView buttonc = findViewById(R.id.buttonClose);
        buttonc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the exit dialog pauses the countdown. Dismissing the dialog does not
                // clear isPaused, so the timer stays stopped until continue is pressed.
                DialogCerrarRutina popUP = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttons = findViewById(R.id.buttonShare);
        buttons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the workout first, so the chooser can be used without time
                // running out in the background.
                Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView button1 = findViewById(R.id.continuar);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sharedPref.getBoolean("voz", true)) {
                    String getTextoContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(getTextoContinuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick rather than from the full duration. Any
                // older timer is cancelled first so that two timers never tick together.
                long duracion = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer has the same tick and finish behaviour as the first one, but its
                // length is only the remaining time. The progress percentage is still taken
                // against the full 50 s, so the bar continues from where it stopped.
                countDownTimer = new CountDownTimer(duracion,100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent x = new Intent(P3.this, M3.class);
                        startActivity(x);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView button2 = findViewById(R.id.pausa);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the flag changes here. The active timer notices it within one tick,
                // cancels, and keeps timeRemaining at the last value shown.
                if(sharedPref.getBoolean("voz", true)) {
                    String getTextoPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(getTextoPausa);
                }
            }
        });

        ImageView button3 = findViewById(R.id.left);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so that the running timer cancels on its next tick. The flags
                // also stop onStop from scheduling an auto-resume while this screen closes.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(P3.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView button4 = findViewById(R.id.right);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to M3 without waiting for the countdown. Unlike a natural finish, it
                // plays no whistle and calls finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent r = new Intent(P3.this, M3.class);
                startActivity(r);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs on first launch. At that point resumeOnStart is false, so only the GIF
        // starts and the timer begun in onCreate keeps running.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates a tap on continue, which rebuilds the timer from timeRemaining and, if
            // voice is on, speaks the continue prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is stopped and marked for resumption. A countdown
        // the user had paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly. It pauses the countdown and asks for confirmation
        // through the same exit dialog as the close button.
        DialogCerrarRutina popUP = new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog in its constructor, so creating an instance is enough
     * to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the back key or an outside tap dismiss it, and that leaves the
            // countdown paused just like the close and continue buttons.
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
                    // Marking the screen canceled before finishing keeps onStop from queuing an
                    // automatic resume.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), C5N3E5.class);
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


    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner load starts. The
        // listener is attached after loadAd, and both of its callbacks are empty.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
        // The banner is guarded against a null view before it is resumed, paused or destroyed
        // along with the activity.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
