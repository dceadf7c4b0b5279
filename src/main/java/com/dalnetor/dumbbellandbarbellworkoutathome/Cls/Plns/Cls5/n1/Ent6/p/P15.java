/*
 * Runs one timed exercise step: it shows the exercise title, a looping GIF from assets and a
 * 45-second countdown, then opens M15 when time runs out. The countdown callbacks, the pause and
 * continue buttons and the lifecycle methods share the isPaused, isCanceled, resumeOnStart and
 * timeRemaining fields. Pausing only sets a flag, and the running timer cancels itself on its next
 * tick. Continuing builds a new timer from the last recorded remaining time. The arrows jump to
 * M14 or M15, and the close button and Back open a confirm dialog that can exit to C5N1E6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.C5N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.DialogInfoClases5Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {
    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) flags; both default to
     * true, so the cues play unless they have been saved as false.
     */
    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private ProgressBar progressBar;
    /**
     * Step length in whole seconds; it is also the divisor that turns remaining milliseconds into
     * a progress percentage.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick handled while running; Continue uses it as the length of
     * the new timer, and it stays 0 until that first tick.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halts a running timer, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    /**
     * Both helpers open the PREF_FILE store in private mode (0), not the default preferences held
     * in sharedPref, so subscription flags are kept apart from the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Keys never saved read as false, so with no stored subscription the banner is loaded.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait locked, the activity is not recreated on rotation, which would rerun
        // onCreate and start a fresh 45-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the GIF and sets isPaused, so the running timer cancels itself within
                // about 100 ms; only Continue restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno6(P15.this);
            }
        });

        //si queremos el nombre del anterior ejercicio
        ejercicio0Name = getResources().getString(R.string.z32);
        // These strings describe this step; the name is also spoken when the timer finishes or the
        // right arrow is used.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory; if the asset cannot be opened, the view stays empty
        // and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // SRC_IN keeps the icon's shape but replaces its colours with colorRojo.
        ImageView ejer19 = findViewById(R.id.ejer15);
        ejer19.setImageResource(R.drawable.ic_ejercicios);
        ejer19.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        final String title2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;


        LinearLayout buttonInfoClase = (LinearLayout) findViewById(R.id.info);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused is already true when onStop runs for the detail screen, so
                // resumeOnStart stays false. On return, onStart restarts the GIF but the countdown
                // waits for Continue.
                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", title2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                P15.this.startActivity(intent);
            }
        });

        // Bottom-Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the stored monthly flag is false; the biyearly and yearly
        // flags are read only after the monthly flag is found true.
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

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String myValue = "45";
        // Fixed at 45 seconds; every progress value below is relative to this full length.
        duration = Integer.parseInt(myValue);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain toward the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        int durationInMillis = duration * 1000;
        // Ticks every 100 ms. The label shows whole seconds, truncated, so 44,950 ms shows "44".
        // Progress is millis / (duration*10), the percentage of 45 s left: 22,500 ms / 450 = 50.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once either flag is set, the timer cancels itself from inside the tick.
                // timeRemaining keeps the last running value, so a resume starts at most about 100
                // ms after the pause point.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining=  millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // On finish it whistles and speaks ejercicioName if those settings allow. It then
                // opens M15 with no transition, and finishAffinity closes this activity and those
                // below it in the task with the same affinity.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String str = ejercicioName;
                    ttsManager.initQueue(str);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent ( P15.this , M15.class ) ;
                P15.this.startActivity (intent) ;
                P15.this.overridePendingTransition ( 0, 0) ;
                P15.this.finishAffinity() ;
            }
        }.start();

        ImageView ButtonCerrar = (ImageView) findViewById(R.id.buttonClose);
        ButtonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens and the timer pauses; dismissing the dialog does not resume it.
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView ButtonCompartir= (ImageView) findViewById(R.id.buttonShare);
        ButtonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser with a plain-text share; the timer stays paused
                // afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT,body);
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        ImageView ButtonContinuar= (ImageView) findViewById(R.id.continuar);
        ButtonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue says the resume phrase when voice is on, restarts the GIF and clears
                // both flags so the new timer's ticks are not ignored.
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;

                long remaining =  timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so two timers never update
                    // the same label and bar.
                    countDownTimer.cancel();
                }
                // Paused at 30,400 ms, this timer runs 30,400 ms. Progress still divides by 450,
                // so the bar resumes at 67 rather than restarting at 100.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled ) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining=  millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String str = ejercicioName;
                            ttsManager.initQueue(str);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent ( P15.this , M15.class ) ;
                        P15.this.startActivity (intent) ;
                        P15.this.overridePendingTransition ( 0, 0) ;
                        P15.this.finishAffinity() ;
                    }
                }.start();
            }
        });

        ImageView ButtonPausa= (ImageView) findViewById(R.id.pausa);
        ButtonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer itself stops on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
            }
        });

        ImageView Buttonleft= (ImageView) findViewById(R.id.left);
        Buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any running timer cancel itself rather than reach
                // onFinish after leaving. finish() closes only this screen, unlike the
                // finishAffinity used when time runs out.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name held in ejercicio0Name before opening M14.
                    String str = ejercicio0Name;
                    ttsManager.initQueue(str);
                }
                Intent intent = new Intent ( P15.this , M14.class ) ;
                P15.this.startActivity(intent) ;
                P15.this.overridePendingTransition ( 0, 0) ;
                P15.this.finish() ;
            }
        });

        ImageView Buttonright= (ImageView) findViewById(R.id.right);
        Buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = ejercicioName;
                    ttsManager.initQueue(str);
                }
                Intent intent = new Intent ( P15.this , M15.class ) ;
                P15.this.startActivity (intent) ;
                P15.this.overridePendingTransition ( 0, 0) ;
                P15.this.finish() ;

            }
        });

    }


    /**
     * An inner class, so its listeners can reach isCanceled, finish and startActivity.
     * Constructing it builds and shows the dialog at once, and the timer stays paused whichever
     * button is used.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView ButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled makes onStop skip its resume bookkeeping; the activity
                    // then finishes and C5N1E6 is started.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N1E6.class));
                }
            });
            ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the Continue handler, so the resume phrase is also spoken when
            // voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume. A timer paused or cancelled by
        // the user stays that way after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

            new DialogCerrarRutina(this);
            gifImageView.stopAnimation();
            isPaused = true;

    }

    private void setUpBottomBanner() {
        // Builds one ad request with the test device id, loads it into the banner and attaches a
        // listener whose callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(P15.DEVICE_ID)
                .build();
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

    // BANNER
    @Override
    public void onResume() {
        // The banner follows the activity's lifecycle: paused in onPause, resumed in onResume and
        // destroyed in onDestroy.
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
