/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, an animated
 * GIF read from assets and a 35-second countdown with a progress bar, then moves to the next
 * screen when time runs out. Pause, resume, back, next and close controls share the isPaused and
 * isCanceled flags, which the running timer reads on every tick and uses to stop itself. Spoken
 * cues go through a text-to-speech helper and a whistle plays at the end, each gated by a default
 * preference that counts as on when absent. A bottom ad banner is loaded unless a subscription
 * flag is stored, and its lifecycle follows the activity's.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M8 extends AppCompatActivity {

    /**
     * Name of the preference file holding subscription flags, kept apart from the default
     * preferences that hold the voz and pito settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Registered as a test device on each banner ad request.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false for a key that was never saved, so a fresh install counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so a read straight afterwards sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Exercise data loaded from resources in onCreate.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in whole seconds; both the start time and the progress scaling derive from
     * it.
     */
    private int duration;
    /**
     * Pause and cancel do not stop the timer directly: each tick checks these flags and cancels
     * its own timer when either is set, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; the resume button builds a fresh timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart can restart it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = ((ImageView) findViewById(R.id.buttonInfoClases));
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise; only the resume button restarts the
                // timer.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel2Entreno19 dialog = new DialogInfoClases6Nivel2Entreno19(M8.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        ejercicioNext = getResources().getString(R.string.z64);


        int img = R.drawable.clases_06;
        ImageView image = ((ImageView) findViewById(R.id.image));
        image.setImageResource(img);

        TextView textTitulo = ((TextView) findViewById(R.id.titulo));
        textTitulo.setText(ejercicioName);

        gifImageView = ((GifImageView) findViewById(R.id.gifImageView));

        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Captured by the info listener below, which passes them to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imgequip8 = ((ImageView) findViewById(R.id.ejer8));
        imgequip8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout button = ((LinearLayout) findViewById(R.id.info));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The receiving screen gets the exercise under the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(M8.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Default preferences hold the voz and pito flags read throughout, each treated as true
        // when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Yields 35 seconds, which becomes 35000 ms for the first timer.
        duration = Integer.parseInt("35");

        mBottomBanner = ((AdView) findViewById(R.id.av_bottom_banner));

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // The view is hidden but kept, so the lifecycle forwarding below still reaches it.
            mBottomBanner.setVisibility(View.GONE);
        } else {

            setUpBottomBanner();

        }

        ImageView buttonClose = ((ImageView) findViewById(R.id.buttonClose));
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create custom dialog object
                final DialogCerrarRutina dialog = new DialogCerrarRutina(M8.this);

                // Opening the close dialog pauses the countdown; choosing to continue only
                // dismisses it, so the user must press resume.
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = ((ImageView) findViewById(R.id.buttonShare));
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing first means onStop sees a paused timer and does not set resumeOnStart,
                // so returning from the chooser leaves the exercise paused.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView buttonIniciar = ((ImageView) findViewById(R.id.continuar));
        buttonIniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any earlier timer is cancelled so two timers never update the display together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining, the value saved at the last running tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34999 ms shows as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // remaining time as a percentage of the total duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer stops itself here; resuming always
                            // builds a new one.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The resume cue is spoken only when voz is true, which it is by default.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPausar = ((ImageView) findViewById(R.id.pausa));
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not cancel the timer; it sets isPaused and the next tick cancels it,
                // leaving timeRemaining at the last running value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String wait = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(wait);
                }

                isPaused = true;
            }
        });

        ImageView buttonleft = ((ImageView) findViewById(R.id.left));
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer cancels itself on its next tick and onStop
                // does not mark it for resuming.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    // Announces the current exercise name after the pausa prefix, while the next
                    // and finish paths announce ejercicioNext.
                    ttsManager.initQueue(pausa + nombre);
                }

                // overridePendingTransition(0, 0) removes the switch animation and finish drops
                // this screen from the back stack.
                Intent intent = new Intent(M8.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = ((ImageView) findViewById(R.id.right));
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pausa + nombre);
                }

                // Goes to the same screen as a finished countdown, but without the whistle.
                Intent intent = new Intent(M8.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotated 180 degrees so the bar shrinks from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first countdown starts; every voice cue in the listeners and
        // onCountdownFinish uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int durationInMilliseconds = duration * 1000;
        // First run: 35 s at 100 ms ticks. Progress is millisUntilFinished / 350, so 35000 ms
        // gives 100 and 17500 ms gives 50.
        countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {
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
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start even when paused; only the timer depends on
        // resumeOnStart.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the resume button reuses its handler, which recreates the timer from
            // timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resuming; a timer the user already paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Create custom dialog object
        final DialogCerrarRutina dialog = new DialogCerrarRutina(M8.this);

        // Back is handled entirely by the close dialog; super is not called, so the screen stays
        // until the user exits there.
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Runs when a timer reaches zero without being cancelled: clears the bar, plays the whistle
     * and speaks the next exercise when their preferences allow, then replaces this screen with
     * P9.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);


        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pausa + nombre);
        }

        Intent intent = new Intent(M8.this, P9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the close-routine dialog in its constructor, so creating an instance is
     * enough to display it; the object itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by any path leaves isPaused set, so the exercise stays paused afterwards.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = ((ImageView) dialog.findViewById(R.id.buttonCerrar));
            Button buttonSalir = ((Button) dialog.findViewById(R.id.buttonSalir));
            Button buttonContinuar = ((Button) dialog.findViewById(R.id.buttonContinuar));

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps any remaining timer tick from updating the views;
                    // finishAffinity closes this activity and those below it in the task sharing
                    // its affinity before the plan screen is started.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class));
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
     * Requests a banner ad with DEVICE_ID registered as a test device; the listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {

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


    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is set in onCreate even when hidden, so resume, pause and destroy reach
        // the ad view regardless of subscription.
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
