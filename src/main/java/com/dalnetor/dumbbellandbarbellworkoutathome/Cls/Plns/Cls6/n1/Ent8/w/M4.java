/*
 * Runs one timed exercise screen. It loads an animated GIF from assets and counts down 25 seconds
 * on a 100 ms tick that updates a text label and a progress bar. When time runs out it plays a
 * whistle and speaks the next exercise name, each only if its preference is on, then replaces
 * itself with P5. Handlers stop a countdown only through the shared flags isPaused and isCanceled,
 * while continue builds a new timer from timeRemaining. Arrows leave for P4 or P5, close and back
 * open an exit dialog, and onStop/onStart pause and resume a running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.Clase6Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.DialogInfoClases6Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen state lives in fields that the anonymous listeners and timer callbacks below read and
 * write.
 */
public class M4 extends AppCompatActivity {
    //audioss
    private TTSManager ttsManager = null;
    /**
     * Each tick checks isPaused and isCanceled and cancels its own timer, so a pause takes effect
     * within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through an arrow or the exit dialog; together with isPaused it stops the
     * current timer, and it keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; a paused tick does not update it, so it
     * holds the time at the moment the pause was seen.
     */
    private long timeRemaining = 0;
    /**
     * Always the most recently started timer; continue cancels it before replacing it, and onStop
     * cancels it directly.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown; onStart consumes and clears it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences, separate from PREF_FILE; the "voz" key gates speech and "pito" gates
     * the whistle, and both default to true.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also serves as the divisor base for the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /**
     * Passed to the ad request as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // Preference File Name
    public static final String PREF_FILE = "MyPrfDB";

    /*Get Preference object*/
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /*Get Preference Editor object*/
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /*Get data from shared preference*/
    public boolean getSubscribeItemValueFromPref(String id) {
        // Missing keys read as false, so a user with nothing stored counts as not subscribed.
        return getPreferenceObject().getBoolean(id, false);
    }

    /*Save data to shared preference*/
    public void saveSubscribeItemValueToPref(String id, boolean status) {
        // commit writes synchronously, and its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(id, status).commit();
    }

    /**
     * Text and asset names for this exercise, fixed in onCreate; ejercicioNext is spoken when
     * moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means rotation does not recreate the activity and restart the
        // countdown from 25 s.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView b1 = findViewById(R.id.buttonInfoClases);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // It pauses by flag only: the next tick cancels the timer, and the user resumes
                // with continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno8(M4.this);
            }
        });

        ejercicioName = this.getResources().getString(R.string.z01);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = this.getResources().getString(R.string.z38);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView textViewi = findViewById(R.id.titulo);
        textViewi.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory for GifImageView. The stream is closed by
        // try-with-resources, and a read failure leaves the view empty while setup continues.
        try (InputStream inputStream = getAssets().open(ejercicioGif)) {
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These are final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        //Equipamentto
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);
        LinearLayout l1 = findViewById(R.id.info);
        l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // It opens the detail screen with this exercise's strings as extras, while the
                // countdown stays paused behind it.
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // Only the equipment icon set above stays; icons 9 to 15 are hidden.
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //audios
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With 25 seconds, the timer gets 25000 ms and the progress divisor becomes 250.
        duration = Integer.parseInt("25");

        //Init AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three stored subscription flags hides the banner; otherwise an ad is
        // requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        ImageView b6 = findViewById(R.id.continuar);
        b6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resumes from timeRemaining. The old timer is cancelled first.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long startTime2;
                startTime2 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The tick interval and callbacks are the same as the initial timer in onCreate,
                // so pausing and finishing behave identically after a resume.
                countDownTimer = new CountDownTimer(startTime2, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress is the percentage of the full duration still left: with
                            // duration 25, 12500 ms gives 12500 / 250 = 50, and 25000 ms gives
                            // 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speech is queued after the timer starts and does not affect timing.
                if (sharedPref.getBoolean("voz", true)) {
                    String longText2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(longText2);
                }
            }
        });

        ImageView b2 = findViewById(R.id.pausa);
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String longText2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(longText2);
                }
                // The running timer stops on its next tick, and timeRemaining keeps the last value
                // it recorded.
                isPaused = true;
            }
        });

        ImageView b3 = findViewById(R.id.left);
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags stop the current timer on its next tick. isCanceled also keeps onStop
                // from scheduling a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String longText1 = getResources().getString(R.string.pausa);
                    String longText2 = ejercicioName;
                    ttsManager.initQueue(longText1 + longText2);
                }
                //Ejercicio anterior
                Intent i = new Intent(M4.this, P4.class);
                startActivity(i);
                // A zero transition makes the swap to the previous exercise look like one
                // continuous screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView b4 = findViewById(R.id.right);
        b4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String longText1 = getResources().getString(R.string.pausa);
                    String longText2 = ejercicioNext;
                    ttsManager.initQueue(longText1 + longText2);
                }
                //Siguiente Ejercicio
                Intent i = new Intent(M4.this, P5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog decides between leaving and staying, and the countdown is paused
                // meanwhile.
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text link through the system chooser, pausing the countdown
                // first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //Temporizador
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn flipped, so it drains from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // This must exist before any handler or onCountdownFinish calls initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(M4.this);

        long startTime1;
        // 25 * 1000 = 25000 ms, computed as an int and widened to long.
        startTime1 = duration * 1000;

        countDownTimer = new CountDownTimer(startTime1, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 24999 ms shows 24.
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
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
        // The animation restarts on every start, even while the countdown is still paused.
        gifImageView.startAnimation();
        // Only a countdown that was running when the app stopped is resumed, so a user's own pause
        // survives leaving and returning.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, which clears both flags and starts a new
            // timer from timeRemaining; it also speaks the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked to resume. The timer is cancelled here
        // directly rather than waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //Dialog Cerrar
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back, outside touches, the close icon and the continue button all only dismiss, so
            // the countdown stays paused until continue on the screen is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView ButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any pending tick, and finishAffinity closes this task's
                    // activities before the plan screen is started fresh.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno8.class));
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

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity directly; it pauses and asks
        // through the dialog instead.
        new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // The bar is cleared explicitly rather than left at the last tick's value.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String longText1 = getResources().getString(R.string.pausa);
            String longText2 = ejercicioNext;
            ttsManager.initQueue(longText1 + longText2);
        }
        //Siguiente Ejercicio
        Intent i = new Intent(M4.this, P5.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    //GMS. PAUSE AND DESTROY
    public void onResume() {
        // mBottomBanner is assigned in onCreate even when hidden for subscribers, so this call and
        // the pause and destroy calls below also reach a hidden banner.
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
            // This releases the banner once the activity is gone; the banner isn't used after
            // this.
            mBottomBanner.destroy();
        }
    }
}
