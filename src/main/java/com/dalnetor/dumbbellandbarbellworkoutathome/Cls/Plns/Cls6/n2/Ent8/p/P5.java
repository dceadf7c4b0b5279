/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's GIF and title,
 * then counts down 35 seconds with a text readout and a progress bar. When the countdown ends it
 * moves on to the next screen, and the arrow buttons step back or forward. The pause, info, share,
 * close and back actions all stop the count by setting isPaused, and the continue icon rebuilds
 * the timer from timeRemaining. onStop and onStart use the same flags to suspend a running count
 * and resume it when the screen returns. The ad banner is hidden when any of three subscription
 * flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.p;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.Clase6Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.DialogInfoClases6Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    /**
     * Strings read from resources and literals in onCreate; ejercicioName is spoken when leaving
     * forward and ejercicio0Name when going back.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    /**
     * Speech helper that is initialised once in onCreate and reused by every voice prompt on this
     * screen.
     */
    private TTSManager ttsManager = null;
    /**
     * When this is set, the timer's next tick calls cancel(), so the count stops within about one
     * 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set only by navigation and exit paths, so a tick that runs after leaving cannot update the
     * views; the continue icon clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds that a running tick recorded; the continue icon restarts
     * the count from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so onStart resumes only counts the user had
     * not paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Both helpers open the app-level preference file in mode 0, which is private; this is a
     * different store from the default preferences read for the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The portrait lock is requested before the layout is set, so the screen is built in
        // portrait orientation.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel2Entreno8(P5.this);
            }
        });

        // All exercise data is fixed here, and each listener below reads only these values.
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioGif = "z38.gif";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory, because the GIF view takes a byte array and not a
        // stream.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ej1 = (ImageView) findViewById(R.id.ejer5);
        ej1.setImageResource(R.drawable.ic_ejercicios);
        ej1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView resId = (ImageView) findViewById(R.id.image);
        resId.setImageResource(R.drawable.clases_06);

        // Final copies are made so the anonymous listener can capture them; the detail screen
        // receives title, description, GIF file name and video id as extras.
        final String ejercicio1Name = ejercicioName;
        final String ejercicio1Desc = ejercicioDesc;
        final String ejercicio1Gif = ejercicioGif;
        final String ejercicio1Video= ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicio1Name);
                intent.putExtra("desc", ejercicio1Desc);
                intent.putExtra("gif", ejercicio1Gif);
                intent.putExtra("video", ejercicio1Video);
                startActivity(intent);
            }
        });

        // The shared layout has several exercise icons, and this screen keeps only the first one
        // visible.
        ImageView ej2 = (ImageView) findViewById(R.id.ejer9);
        ej2.setVisibility(View.GONE);
        ImageView ej3 = (ImageView) findViewById(R.id.ejer10);
        ej3.setVisibility(View.GONE);
        ImageView ej4 = (ImageView) findViewById(R.id.ejer11);
        ej4.setVisibility(View.GONE);
        ImageView ej5 = (ImageView) findViewById(R.id.ejer12);
        ej5.setVisibility(View.GONE);
        ImageView ej6 = (ImageView) findViewById(R.id.ejer13);
        ej6.setVisibility(View.GONE);
        ImageView ej7 = (ImageView) findViewById(R.id.ejer14);
        ej7.setVisibility(View.GONE);
        ImageView ej8 = (ImageView) findViewById(R.id.ejer15);
        ej8.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The checks run in order (monthly, then biyearly, then yearly), and the first true flag
        // hides the banner; an ad is requested only when all three are false.
        boolean status = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (status) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            boolean statuss = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (statuss) {
                mBottomBanner.setVisibility(View.GONE);
            }else {
                boolean statusss = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (statusss) {
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    setUpBottomBanner();
                }
            }
        }

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // The "pito" and "voz" sound settings come from the default preferences, not from the
        // private file used for subscriptions.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 35 seconds, and it drives both the starting time and the
        // progress scale.
        duration = Integer.parseInt("35");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so its falling progress value is drawn as it shrinks
        // from the other end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product 35 * 1000 = 35000 fits in an int before it is widened to long.
        long TIME = duration * 1000;
        // The timer ticks every 100 ms.
        countDownTimer = new CountDownTimer(TIME, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is the remaining time divided by duration * 10, so 35000 / 350 = 100 at
                // the start, 17500 / 350 = 50 at halfway, and the value falls toward 0.
                if (!isPaused && !isCanceled) {
                    // Actualiza el TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calcula el progreso actual
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or canceled the timer stops itself, and timeRemaining keeps the
                    // value from the last running tick.
                    cancel(); // Cancela el temporizador
                }
            }

            @Override
            public void onFinish() {
                // Both sound settings default to on when they have never been stored.
                boolean playWhistle = sharedPref.getBoolean("pito", true);
                if (playWhistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String ejerc = ejercicioName;
                    ttsManager.initQueue(ejerc);
                }
                progressBar.setProgress(0);
                // At the end of the count the app moves to the next screen, and finishAffinity
                // clears the activities under it from the task, which the arrow buttons below do
                // not do.
                Intent siguienteEjer = new Intent(P5.this, M5.class);
                startActivity(siguienteEjer);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only offers exit or dismiss; after a dismiss the count stays paused
                // until the continue icon is tapped.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "resume" phrase is spoken before the timer restarts, and this also happens
                // when onStart triggers the click for an automatic resume.
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String textE = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textE);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remaining time is captured before the old timer is canceled, so a stray tick
                // cannot overwrite it first. Example: a pause at 12 340 ms restarts a fresh timer
                // of 12 340 ms.
                long remainingTime = timeRemaining;
                // The old timer is canceled so that two timers never tick against the same views;
                // the null check covers a call made before a timer exists.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The restarted timer repeats the first timer's tick and finish logic. Progress
                // still divides by the full duration, so the bar continues from where it stopped
                // rather than refilling.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza el TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Calcula el progreso actual
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancela el temporizador
                        }
                    }

                    @Override
                    public void onFinish() {
                        boolean playWhistle = sharedPref.getBoolean("pito", true);
                        if (playWhistle) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        boolean playVoice = sharedPref.getBoolean("voz", true);
                        if (playVoice) {
                            String ejerc = ejercicioName;
                            ttsManager.initQueue(ejerc);
                        }
                        progressBar.setProgress(0);
                        Intent siguienteEjer = new Intent(P5.this, M5.class);
                        startActivity(siguienteEjer);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only the flag is set here; the running timer stops on its next tick, and timeRemaining
        // is left at the last recorded value.
        ImageView pausaOne = (ImageView) findViewById(R.id.pausa);
        pausaOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausa el contador
                isPaused = true;
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String textE = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textE);
                }
            }
        });

        // Both arrows set isCanceled before navigating, so any tick that is still pending neither
        // updates the views nor restarts anything.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                isCanceled = true;
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String ejerc = ejercicio0Name;
                    ttsManager.initQueue(ejerc);
                }
                // Going back opens the previous screen, and finish removes only this activity.
                Intent siguienteEjer = new Intent(P5.this, M4.class);
                startActivity(siguienteEjer);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // The forward arrow skips the rest of the count and opens the same next screen that the
        // timer's finish would open.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                isCanceled = true;
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String ejerc = ejercicioName;
                    ttsManager.initQueue(ejerc);
                }
                Intent siguienteEjer = new Intent(P5.this, M5.class);
                startActivity(siguienteEjer);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Animation restarts on every start, including the first, even though onCreate has already
     * started it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so a later start does not resume twice; the click
        // reuses the continue logic for restarting the timer.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a count that is actually running is suspended and marked for resume. A count the user
     * paused stays paused when the screen comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back press opens the exit dialog instead of leaving, and it pauses the count the same way
     * the close icon does.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Constructing this class builds and shows the dialog at once, and the instance is not kept;
     * it reaches the activity's flags and methods through the outer instance.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With a cancelable dialog, tapping outside or pressing back just dismisses it and
            // leaves the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button cerarrRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Exiting marks the count canceled, closes this screen and opens the workout's
            // overview screen.
            cerarrRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno8.class));
                }
            });

            // The in-dialog continue button only closes the dialog; the timer is not restarted
            // from here.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only when no subscription flag is set, so a subscriber's banner never receives a load
     * request.
     */
    private void setUpBottomBanner() {
        // The builder marks DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }
    /**
     * The banner is resumed and paused along with the activity, and the null check guards against
     * the view not having been found.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onDestroy() {
        // The banner is destroyed when the activity is destroyed, so it stops its work once this
        // screen is gone.
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
