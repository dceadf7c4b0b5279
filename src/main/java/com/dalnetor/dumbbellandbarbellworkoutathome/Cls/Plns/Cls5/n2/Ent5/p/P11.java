/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise title and an animated
 * GIF from assets, counts down 55 seconds with a text readout and a progress bar, and then opens
 * the next step screen. A single CountDownTimer drives the countdown, and the shared flags
 * isPaused and isCanceled make it cancel itself from inside its own onTick. timeRemaining keeps
 * the value from the last tick, so the continue button can build a fresh timer from there. The
 * lifecycle callbacks and the pause, info, share and close controls all work through these same
 * flags. The end of the countdown plays a whistle and speaks through text-to-speech, each gated by
 * a user setting, and a bottom banner ad loads only when the stored monthly subscription flag is
 * not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.C5N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.DialogInfoClases5Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {

    /**
     * Texts for this step, set once in onCreate: ejercicioName is the title and is spoken when
     * moving on to M11, ejercicio0Name is spoken when stepping back to M10, and the GIF and video
     * values go to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    /**
     * Restarts the GIF and, if onStop interrupted a running countdown, resumes it by simulating a
     * press of the continue button, which builds a new timer from timeRemaining. resumeOnStart is
     * cleared first, so the resume happens once per stop.
     */
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * Only a countdown that is running (neither paused nor canceled) is marked for resuming, so
     * one the user paused stays paused when the screen returns. Cancelling here stops the timer at
     * once instead of waiting for the next tick to see the flag.
     */
    protected void onStop(){
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * super is not called, so Back never closes the screen by itself; it only pauses and asks
     * through DialogCerrarRutina whether to leave the routine.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;

    private TTSManager ttsManager = null;
    /**
     * isPaused makes the running timer cancel itself at its next tick and is cleared only by the
     * continue button. isCanceled marks that the screen is being left, so onStop does not schedule
     * a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Countdown length in seconds; it also sets the divisor that turns milliseconds into the
     * progress value.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, and consumed by onStart.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in their own private preference file (mode 0), apart from the
     * default preferences that hold the whistle and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so the banner ad loads until a subscription flag
     * has been saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its success result is dropped.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the countdown: the next tick sees isPaused and cancels
        // the timer, and the user resumes with the continue button.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno5(P11.this);
            }
        });

        ejercicio0Name = this.getResources().getString(R.string.z64);
        ejercicioName = this.getResources().getString(R.string.z33);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        final TextView Title = findViewById(R.id.titulo);
        Title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes. If opening
            // or reading fails, setBytes and startAnimation are skipped and setup carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView Ejer = findViewById(R.id.ejer11);
        Ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red tint.
        Ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView ivList = findViewById(R.id.image);
        ivList.setImageResource(R.drawable.clases_05);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout Info = findViewById(R.id.info);
        // Pauses the countdown and opens the detail screen with the title, description, GIF and
        // video values as the extras "titulo", "desc", "gif" and "video".
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The monthly flag decides: when it is true the banner is hidden and no ad is requested,
        // otherwise setUpBottomBanner loads one.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else { setUpBottomBanner(); }

        TextView textview = (TextView) findViewById(R.id.textPausa);
        textview.setText(R.string.preparate);

        //Initialisieren: Referenzen von SharedPreferences und der TTSManager
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Die Übungsdauer festlegen
        String seconds = "55";
        //Die Übungsdauer jetzt in einen Integer-Wert konvertieren, weil wir die Dauer für einen CountDownTimer brauchen
        duration = Integer.parseInt(seconds);

        progressBar = findViewById(R.id.progressBar);
        // With the 180-degree rotation the bar is drawn from the opposite end, and the shrinking
        // progress value makes it drain as time runs out.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is set up before the timer starts, because onFinish and the button
        // listeners queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Den Timer starten
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // Runs every 100 ms. The readout shows whole seconds, truncated, so 54900 ms shows 54.
            // Progress divides by duration times 10, here 550, so 55000 ms gives 100 and 27500 ms
            // gives 50. When either flag is set, the timer cancels itself and timeRemaining keeps
            // the last unpaused value.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; //Timer-Zeit speichern
                } else {
                    cancel();
                }
            }

            // At zero it plays the whistle if "pito" is on and speaks ejercicioName if "voz" is on
            // (both count as on when never set), empties the bar and opens M11 without a
            // transition. finishAffinity then closes this screen and those below it with the same
            // affinity, so Back from M11 does not return here.
            public void onFinish() {
                //Überprüfen, wann der Pff-Ton wiedergegeben werden sollte
                if (sharedPref.getBoolean("pito", true)) {
                    //Den Pff-Ton wiedergeben
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Überprüfen, ob die Übungs-Ansage wiedergegeben werden sollte
                if (sharedPref.getBoolean("voz", true)) {
                    //Die Übungs-Ansage wiedergeben
                    String command = ejercicioName;
                    ttsManager.initQueue(command);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        // Same as Back: pauses and shows the leave-routine dialog.
        ImageView Close = findViewById(R.id.buttonClose);
        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses the countdown and opens a system chooser to share a plain-text message.
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"); //'Share' button
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // Resumes the countdown; onStart also fires this handler after a stop. Clearing both flags
        // lets the new timer's ticks update the screen.
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Überprüfen, ob die Übungs-Ansagen wiedergegeben werden sollten
                if (sharedPref.getBoolean("voz", true)) {
                    //Die Übungs-Ansagen wiedergeben
                    String command = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(command);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Den Timer starten
                if (countDownTimer != null) {
                    // The old timer is cancelled before a new one is built; otherwise pressing
                    // continue twice would leave two timers ticking, both reaching onFinish and
                    // opening M11 twice.
                    countDownTimer.cancel();
                }
                // The new timer runs only for timeRemaining, while progress still divides by the
                // full duration, so the bar carries on from where it stopped: 27500 ms left still
                // shows 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; //Timer-Zeit speichern
                        } else {
                            cancel();
                        }
                    }

                    // Same ending as the first timer: whistle, spoken name, empty bar, then M11
                    // with finishAffinity.
                    public void onFinish() {

                        //Die Übungs-Ansage wiedergeben
                        if (sharedPref.getBoolean("pito", true)) {
                            //Den Pff-Ton wiedergeben
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String command = ejercicioName;
                            ttsManager.initQueue(command);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only sets the flag, so the timer stops itself within one 100 ms tick, and timeRemaining
        // keeps the value from the last tick before that.
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //Die Übungs-Ansagen wiedergeben
                    String command = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(command);
                }
            }
        });

        // Stepping back: both flags make any pending tick cancel the timer and keep onStop from
        // scheduling a resume. It speaks ejercicio0Name, opens M10, and closes only this screen
        // with finish.
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                //Überprüfen, ob die Übungs-Ansage wiedergegeben werden sollte
                if (sharedPref.getBoolean("voz", true)) {
                    //Die Übungs-Ansage wiedergeben
                    String command = ejercicio0Name;
                    ttsManager.initQueue(command);
                }

                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips ahead to M11 without waiting for the countdown, using the same flags and
        // announcement as reaching zero, but closes only this screen.
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                //Überprüfen, ob die Übungs-Ansage wiedergegeben werden sollte
                if (sharedPref.getBoolean("voz", true)) {
                    //Die Übungs-Ansage wiedergeben
                    String command = ejercicioName;
                    ttsManager.initQueue(command);
                }

                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Builds and shows the leave-routine dialog inside its constructor, so creating an instance is
     * the whole call. The close and continue buttons only dismiss it and leave isPaused set, so
     * the countdown stays stopped until the screen's continue button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // requireNonNull throws if the dialog has no window; the transparent background lets
            // the layout's own shape show instead of the default dialog frame.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // isCanceled is set before finish so that onStop does not mark the countdown
                    // for resuming; C5N2E5 is then started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E5.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds an ad request that marks DEVICE_ID as a test device and loads it into the banner
        // view.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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
    /**
     * The banner follows the activity's lifecycle through these callbacks: resume here, pause in
     * onPause, and destroy in onDestroy. Each call is skipped when the view reference is null.
     */
    @Override
    public void onResume() {
        super.onResume();
        {
            if (mBottomBanner != null) {
                mBottomBanner.resume();
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        {
            if (mBottomBanner != null) {
                mBottomBanner.pause();
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        {
            if (mBottomBanner != null) {
                mBottomBanner.destroy();
            }
        }
    }
}
