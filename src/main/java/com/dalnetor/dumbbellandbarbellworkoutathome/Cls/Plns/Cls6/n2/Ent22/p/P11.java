/*
 * Runs one timed exercise step: a 40-second countdown with an animated GIF, a progress bar and
 * optional whistle and speech cues, then jumps straight to M11 when the countdown ends. The pause,
 * continue, navigation and lifecycle handlers share the isPaused and isCanceled flags and the
 * saved timeRemaining. Each timer tick checks those flags and stops itself, and the continue
 * button builds a new timer from the last remaining time. The left and right buttons move to M10
 * or M11, while the close button and back open an exit dialog. A banner ad loads unless a monthly
 * subscription flag is stored in the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {

    /**
     * Speaks the cue strings; it is set up in onCreate before any timer or button can queue text.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Pausing never stops a timer directly: the next tick sees this flag and cancels itself, and
     * only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the step is left for good (left, right, exit), so onStop does not schedule an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; it stays 0 until the first tick, so a
     * continue before then starts a countdown of 0 ms.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown; onStart consumes it and resumes.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * A separate file from the default shared preferences that hold the pito and voz switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private com.google.android.gms.ads.AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never saved, so the banner shows by default.
     */
    public boolean getSubscribeItemValueFromPref(String ItemKey) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(ItemKey, false);
    }

    public void saveSubscribeItemValueToPref(String ItemKey, boolean value) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        // commit writes synchronously, so the value is stored before this method returns.
        prefEditor.putBoolean(ItemKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait keeps rotation from rebuilding the activity, which would start the
        // countdown again from 40.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // ---------- Info ----------

        ImageView ImageInfo = findViewById(R.id.buttonInfoClases);
        // Pauses via the flag before showing the info dialog; closing that dialog does not resume,
        // so the user must press continue.
        ImageInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno22(P11.this);
            }
        });

        // ---------- Custom View ----------
        ejercicio0Name = getResources().getString(R.string.z78);

        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        // Asset file name read below, and also passed to the detail screen.
        ejercicioGif = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";

        TextView Name = findViewById(R.id.titulo);
        Name.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array before the view can play it.
        try {
            InputStream inputStream;
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes;
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ImageViewImage = findViewById(R.id.ejer11);
        ImageViewImage.setImageResource(R.drawable.ic_ejercicios);
        ImageViewImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView SetImage = findViewById(R.id.image);
        SetImage.setImageResource(R.drawable.clases_06);

        // ---------- Detail Info ----------

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout Info = findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // ---------- AdMob ----------

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when true the banner is hidden, otherwise an
        // ad is loaded.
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

        // ---------- CountDownTimer ----------

        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds; it also scales the progress value in every tick.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, with ticks every 100 ms.
        long timerDuration = duration * 1000 ;
        long interval = 100 ;

        countDownTimer = new CountDownTimer(timerDuration, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled tick leaves timeRemaining unchanged, so it keeps the value
                // from the previous tick.
                if (isPaused || isCanceled){
                    cancel();
                } else {
                    //Progreso del temporizador
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to 0..100: with duration 40 the divisor is 400, so
                    // 40000 ms gives 100 and 20000 ms gives 50; the label shows whole seconds, so
                    // 39999 ms reads 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Pito
                boolean pito = sharedPref.getBoolean("pito",true);
                if  (pito) {
                    SoundPool.playWhistle(P11.this.getApplicationContext());
                }

                // Voz
                boolean voz = sharedPref.getBoolean("voz",true);
                if (voz) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task, so the next screen starts without this step behind it.
                finishAffinity();
            }

        };

        countDownTimer.start();

        // ---------- Close ----------

        ImageView ImageClose = findViewById(R.id.buttonClose);
        ImageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown first, then the countdown is paused; dismissing it leaves
                // the timer paused.
                new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // ---------- Share ----------

        ImageView ImageShare = findViewById(R.id.buttonShare);
        ImageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the step, then offers a fixed text through the system share chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // ---------- Continue ----------

        ImageView ImageContinuar = findViewById(R.id.continuar);
        // Resumes by replacing the timer rather than restarting it, because the helper timer is
        // cancelled once paused and is started again here with the saved remaining time.
        ImageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean voz = sharedPref.getBoolean("voz",true);
                if (voz){
                    String startText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(startText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timerDuration = timeRemaining;
                long interval = 100;

                // Cancels the old timer so that two timers never tick at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            //Progreso del temporizador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar continues from where
                            // it stopped: 25000 ms left gives 62.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Voz
                        boolean pito = sharedPref.getBoolean("pito",true);
                        if  (pito) {
                            SoundPool.playWhistle(P11.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();
            }
        });

        // ---------- Pause ----------

        ImageView ImagePausa = findViewById(R.id.pausa);
        ImagePausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag and speaks; the running timer notices it on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz",true);
                if (voz){
                    String modoName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(modoName);
                }

            }
        });

        // ---------- Left ----------

        ImageView ImageLeft = findViewById(R.id.left);
        ImageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer on its next tick and keeps onStop from
                // scheduling a resume once this activity leaves the screen.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz",true);
                if (voz) {
                    // Announces the z78 string before moving to M10.
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's end, only this activity is finished here.
                finish();
            }
        });

        // ---------- Right ----------

        ImageView ImageRight = findViewById(R.id.right);
        ImageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz",true);
                if (voz) {
                    // Announces this step's own exercise name before moving to M11.
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even while the countdown is paused. A countdown
        // paused by onStop resumes here; one the user paused still waits for the continue button.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets paused here and flagged for resume; one
        // already paused or cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly, because super.onBackPressed is not called; the exit dialog
        // decides instead.
        new P11.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its buttons can set isCanceled and start activities on this instance; the
     * constructor builds and shows the dialog at once.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses the dialog without exiting, leaving the countdown
            // paused.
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
                    // Marks the step as cancelled before finishing, so onStop does not set
                    // resumeOnStart, then opens the Clase6Nivel2Entreno22 screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(P11.this.getApplicationContext(), Clase6Nivel2Entreno22.class));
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

    /*\
    |*| ------------------------- Google AdMob -------------------------
    \*/

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
        // The banner stays null only when the layout lacks it; otherwise it follows this
        // activity's resume, pause and destroy calls.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses banner ad activity while this screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed, including after the finish and
            // finishAffinity calls above.
            mBottomBanner.destroy();
        }
    }

}
