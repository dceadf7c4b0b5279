/*
 * Runs one timed exercise screen. It shows the exercise title and a looping GIF, counts down 45
 * seconds on a label and a rotated progress bar, then moves to the next screen. Pausing works
 * through the shared isPaused and isCanceled flags, which each timer checks on every 100 ms tick
 * before cancelling itself; continue then builds a new timer from the last saved timeRemaining.
 * Navigation buttons, the close dialog and the finish path may speak a phrase before starting
 * another activity and finishing this one. Subscription flags stored in a private preferences file
 * decide whether a bottom ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {

    /**
     * Bottom ad view: hidden for subscribers, otherwise loaded in setUpBottomBanner, and it
     * receives the resume, pause and destroy calls from this activity's lifecycle methods.
     */
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //SharedPreferences
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is private mode; subscription flags live in this named file, separate from the
     * default preferences that hold the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so the banner loads unless a flag was stored as
     * true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously before returning, unlike apply.
        editor.putBoolean(key, value).commit();
    }

    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches; both read as
     * true when absent.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private GifImageView gifImageView;

    // pause
    private boolean isPaused = false;
    /**
     * Together with isPaused, this flag is how user actions stop a running timer: onTick checks
     * both and cancels itself, so a stop takes effect on the next tick, within about 100 ms.
     * isCanceled marks a run that is leaving this screen for good.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from this value,
     * and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so that onStart can resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise texts fixed in onCreate; ejercicioNext holds the following exercise's name, which
     * is spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog freezes the animation and sets isPaused, so the
                // countdown cancels itself on its next tick. Dismissing the dialog does not
                // restart it; only the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno11(M12.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z83);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // The whole GIF asset is read into memory because the view takes a byte array; if
            // reading fails, the exception is swallowed and the view stays empty.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the title, description, GIF file name and video id to the detail screen;
                // pausing first stops the countdown while that screen is on top.
                Intent intent = new Intent(M12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds: 45, which gives the 45000 ms countdown below.
        duration = Integer.parseInt("45");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Ads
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

        // Continue
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                // Resumes from the saved remainder; for example, a pause at 30000 ms builds a new
                // 30000 ms timer.
                long currentTime = timeRemaining;
                // Both flags must be cleared before start, or the new timer's first tick would
                // cancel it at once.
                isCanceled = false;
                if (countDownTimer != null) {
                    // The old timer is cancelled so two timers never update the label and bar at
                    // the same time.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(currentTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 44999 ms displays 44.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // progress is remaining ms divided by duration × 10, which is 450
                            // here: 45000 gives 100 and 22500 gives 50, so the bar falls from 100
                            // toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // voz inicial if voz or not
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks a resume phrase only when voice is enabled.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        // Pause
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause only sets the flag; the running timer cancels itself on its next tick,
                // which leaves timeRemaining at that tick's value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });
        // Left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes any live timer cancel itself on its next tick instead
                // of finishing and launching the next screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String prev = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Spoken text is the string resource followed directly by the exercise name,
                    // with no separator added here.
                    String text = prev + name;
                    ttsManager.initQueue(text);
                }
                // Goes back to P12 with no transition animation and finishes this screen so it
                // does not stay in the back stack.
                Intent intent = new Intent(M12.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String prev = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    String text = prev + name;
                    ttsManager.initQueue(text);
                }
                // Goes forward to P13, the same target a completed countdown uses.
                Intent intent = new Intent(M12.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Constructing the dialog is what shows it; the reference is not used afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Wraps the plain-text send intent in a chooser titled "Share with".
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the filled part is drawn from the opposite end as the value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created before the first timer starts and before any button can be pressed, so the
        // listeners that call initQueue find it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // First run over the full 45 × 1000 ms, ticking every 100 ms; its tick and finish logic
        // match the continue timer's.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    // Modal Cerrar
    private class DialogCerrarRutina {
        //variables del dialog
        private ImageView buttonCerrar;
        private Button buttonSalir;
        private Button buttonContinuar;

        /**
         * Builds and shows a borderless, cancelable confirmation dialog. Closing or continuing
         * only dismisses it, so the run stays paused until the continue button is pressed.
         */
        private DialogCerrarRutina(Context context) {
            //creamos el dialog y lo configuramos
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Color 0 is fully transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            //capturamos los controles del dialog
            buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            //les asignamos un listener a los diferentes botones
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the run as cancelled, closes this activity and those below it with the
                    // same affinity, then opens C5N3E11.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E11.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //mostramos el dialog
            dialog.show();
        }
    }

    // On Start
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue click reuses its logic to rebuild the timer from
            // timeRemaining and speak the resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    // On Stop
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is auto-resumed; one the user paused or
        // cancelled stays that way when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than left for the next tick, because the screen is no
            // longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Salir
    @Override
    public void onBackPressed() {
        // Back shows the close confirmation instead of leaving, and pauses the countdown.
        DialogCerrarRutina dialogSair = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Next Done
    private void onCountdownFinish() {
        // Clears the bar, because the last tick may have left a small nonzero value, such as 1 at
        // 500 ms.
        progressBar.setProgress(0);
        //sound
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only when "pito" is true, which is the default.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String prev = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            String text = prev + name;
            ttsManager.initQueue(text);
        }
        // Same forward target as the right arrow, with the same no-animation switch and finish.
        Intent intent = new Intent(this, P13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Ads Banner
    private void setUpBottomBanner() {
        // The request includes the DEVICE_ID test-device entry; the listener callbacks below do
        // nothing.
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

    /**
     * Forwards resume to the banner when the view was found.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    /**
     * Pauses the banner along with the activity.
     */
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * Releases the banner when the activity is destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
