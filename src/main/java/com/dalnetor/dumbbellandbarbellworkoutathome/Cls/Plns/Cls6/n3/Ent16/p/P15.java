/*
 * Runs one timed exercise step in a workout sequence. It shows the exercise title and animated
 * GIF, counts down 40 seconds on a text view and a progress bar, then announces the next step and
 * opens M15. The pause, continue, info, share and close controls share the isPaused and isCanceled
 * flags. Each running timer checks these flags on every 100 ms tick and cancels itself when either
 * is set, while timeRemaining keeps the last tick's value so continue can start a fresh timer from
 * there. onStop pauses a running countdown and onStart resumes it, and a banner ad appears unless
 * the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.Clase6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.DialogInfoClases6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {

    private String ejercicioDesc;
    private String ejercicioName;
    private String ejercicioGif;
    /**
     * Name of the previous step, spoken only when the left arrow goes back to M14.
     */
    private String ejercicio0Name;

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It sets the first timer's length and is also the progress scale
     * for every later timer, including resumed ones.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private String ejercicioVideo;

    private TTSManager ttsManager = null;
    /**
     * Pausing never stops a timer directly. The next onTick sees this flag and cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the step, so onStop does not schedule an automatic resume. Continue clears
     * it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, which is the start value for the timer built by
     * continue.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Private store (mode 0) for subscription flags, kept apart from the default preferences that
     * hold the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a device with no saved flags is treated as unsubscribed and
     * gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    /**
     * commit writes synchronously, and its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(String keyFlag, boolean status) {
        getPreferenceEditObject().putBoolean(keyFlag, status).commit();
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Stops the animation and flags a pause before the info dialog appears. The timer
                // cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno16(P15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory. If the read fails, the IOException is swallowed,
        // the view stays empty and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        int colorRojo = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer15.setColorFilter(colorRojo, PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Final copies capture the current values for the anonymous listener below.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF asset name and video id
                // under these four extra keys.
                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo",titulo0);
                intent.putExtra("desc",desc0);
                intent.putExtra("gif",gif0);
                intent.putExtra("video",video0);
                startActivity(intent);
            }
        } );

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is set the banner is hidden (the inner
        // checks only hide it again), and otherwise ads load, so a stored biyearly or yearly flag
        // alone does not hide the banner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, and both read
        // as true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "40";
        duration = Integer.parseInt(time);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it fills from the opposite side of its usual
        // direction.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 s × 1000 = 40000 ms in total, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            @Override
            public void onTick(long millis) {
                if(isPaused||isCanceled){
                    cancel();
                }else {
                    // Integer division floors the seconds, so 39950 ms shows "39". Progress is
                    // millis / (40 × 10) = millis / 400, so 40000 gives 100, 20000 gives 50 and
                    // 399 gives 0.
                    textView.setText(String.valueOf(millis / 1000));
                    int i = (int) (millis / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millis;
                }
            }
            @Override
            public void onFinish() {
                // On completion: whistle and spoken name if enabled, bar cleared, then M15 opens
                // with no transition animation.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from M15 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses. Every dismiss path in that dialog leaves
                // isPaused set, so the user has to press continue afterwards.
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text message through the system chooser after pausing.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView sn = (ImageView) findViewById(R.id.continuar);
        sn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resume announcement is spoken only when voice is enabled, and so is the
                // name at the resumed timer's onFinish.
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Both flags are cleared before the new timer starts so that its ticks are not
                // cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long tiempo = timeRemaining;
                // Cancelling the old timer keeps two timers from running together when continue is
                // pressed during a live countdown.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the last recorded tick. For example, pausing at 23400
                // ms gives a 23400 ms timer whose bar resumes at 23400 / 400 = 58.
                countDownTimer = new CountDownTimer(tiempo, 100) {
                    @Override
                    public void onTick(long millis) {
                        if (isPaused||isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millis / 1000));
                            int i = (int) (millis / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millis;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView sp = (ImageView) findViewById(R.id.pausa);
        sp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag, and the running timer stops on its next tick. The pause word
                // is spoken if voice is on.
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the current timer cancel on its next tick and keeps
                // onStop from scheduling a resume. finish() closes only this activity, unlike the
                // finishAffinity call at the end of the countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P15.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M15 the same way the left arrow goes back, speaking this step's
                // name instead of the previous one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused by the user.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue view's listener, so the voice announcement and a new
            // timer from timeRemaining happen exactly as on a real tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume, so one the user paused or cancelled stays
        // that way on return. cancel() stops it now rather than waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void setUpBottomBanner() {
        // Builds the request, loads it into the banner and attaches a listener whose callbacks do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {}
            @Override public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume, pause and destroy to the banner. The null checks skip
        // this when no banner view was found.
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

    /**
     * Constructing an instance builds and shows the exit dialog. The object keeps no state of its
     * own.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable means back or an outside tap also dismisses the dialog, the same as
            // the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();  }});

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps onStop from scheduling a resume as this activity finishes
                    // and the Clase6Nivel3Entreno16 screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno16.class));
                }});

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }});

            dialog.show();
        }
    }
}
