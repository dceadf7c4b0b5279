/*
 * Runs one timed exercise screen in a workout sequence: it shows an exercise GIF from assets, a
 * title and a 40-second countdown that drives a rotated progress bar and a seconds label. Pause,
 * info, share, close and back set flags that make the running timer cancel itself on its next
 * tick, and the continue button builds a new timer from the saved remaining milliseconds. When the
 * countdown ends it can whistle and speak the exercise name, depending on the "pito" and "voz"
 * preferences, then opens M15 and finishes the affine task stack. Arrow buttons jump straight to
 * M14 or M15, and a bottom ad banner loads unless a monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.C4N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.DialogInfoClases4Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {

    /**
     * Private preferences file holding subscription flags, opened with mode 0 (MODE_PRIVATE) by
     * the helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Set once in onCreate; ejercicio0Name is spoken when going back, ejercicioName when finishing
     * or skipping ahead, and the name, description, GIF and video values are sent to the detail
     * screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;


    /**
     * Shows whole seconds left as millisUntilFinished / 1000, so 12,900 ms displays "12".
     */
    private TextView textView; // red progress bar

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, and also the progress divisor: millis / (duration * 10) gives
     * 100 at the start of a 40 s run and 50 at 20,000 ms.
     */
    private int duration;// red progress bar
    /**
     * Default shared preferences, separate from PREF_FILE, holding the "pito" whistle and "voz"
     * voice switches, both treated as on when absent.
     */
    private SharedPreferences sharedPref;// red progress bar
    private TTSManager ttsManager = null;
    /**
     * Any running timer reads this on its next tick, within 100 ms, and cancels itself when it is
     * true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the routine; only the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, used as the length of the timer that continue
     * builds; it stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance each time continue runs, so onStop cancels whichever timer is
     * current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart can resume it by
     * clicking continue.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**
     * Creating an instance shows the dialog at once and the object is not kept. The close icon and
     * continue both just dismiss, leaving the timer paused by the caller; exit marks the run as
     * left, finishes this screen and opens C4N2E6.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //para ocultar el titulo en el cuadro de dialogo
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own drawing shows, not the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the run as left, so a timer still alive cancels itself on its next
                    // tick instead of reaching onFinish and opening M15.
                    isCanceled = true; // red progress bar
                    finish();
                    startActivity(new Intent(getApplicationContext(), C4N2E6.class));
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

    // subscribe
    private SharedPreferences getPreferenceObject() {
        // Opened through the application context, so every screen using the same file name sees
        // the same flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    // subscribe
    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false for a key never stored, so an unknown subscription counts as not
        // subscribed and ads load.
        return getPreferenceObject().getBoolean(key, false);
    }

    // subscribe
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread; its success result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait so rotation cannot recreate the activity and run onCreate, which would
        // start the countdown again from 40 s.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses through the flag only; nothing resumes until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno6(P15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);// previous exercise
        ejercicioName = getResources().getString(R.string.z75);// COUNTDOWN
        ejercicioDesc = getResources().getString(R.string.Desc_z75);//DETAIL
        ejercicioGif = "z75.gif";//GIF
        ejercicioVideo = "sFNgGBd9M7w";//VIDEO ID
        TextView titulo = (TextView) findViewById(R.id.titulo); titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);//GIF
        // Reads the whole asset into memory before handing it to the view; if opening or reading
        // fails the screen carries on without animation and the timer still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(P15.this.getAssets().open(ejercicioGif));//GIF
            gifImageView.setBytes(bytes);//GIF
            gifImageView.startAnimation();//GIF

        } catch (IOException ex) {
        }

        final ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha shape and replaces its colours, so the marker shows in
        // solid colorRojo.
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04); // IMAGE CHANGE

        // Final copies so the anonymous click listener can capture them.
        final String titulo0 = ejercicioName;  //DETAIL CHANGE
        final String desc0 = ejercicioDesc;//DETAIL CHANGE
        final String gif0 = ejercicioGif;//DETAIL CHANGE
        final String video0 = ejercicioVideo;//DETAIL CHANGE
        LinearLayout info = (LinearLayout) findViewById(R.id.info);//DETAIL CHANGE
        info.setOnClickListener(new View.OnClickListener() {//DETAIL CHANGE
            @Override
            public void onClick(View v) {//DETAIL CHANGE
                gifImageView.stopAnimation(); //DETAILGIF
                isPaused = true;
                // Timer is paused before leaving; since isPaused is already true, onStop does not
                // set resumeOnStart and the screen comes back still paused.
                Intent intent = new Intent(P15.this, DetailActCls.class);// CHANGE
                intent.putExtra("titulo", titulo0);  //DETAIL CHANGE
                intent.putExtra("desc", desc0); //DETAIL CHANGE
                intent.putExtra("gif", gif0);//DETAILGIF
                intent.putExtra("video", video0);//DETAIL CHANGE
                startActivity(intent);//DETAIL CHANGE
            }
        });

        // ADS BOTTOM BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: true hides the banner, false loads an ad
        // through setUpBottomBanner.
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

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);// PROGRESSBAR ROJO
        textPausa.setText(R.string.preparate);

        // PROGRESSBAR ROJO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the constant to 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties in the opposite direction as progress falls from
        // 100 toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Initialised here, before any timer callback or button can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // ROJO
        long countdown = duration * 1000; //40 segundos
        // 40 * 1000 = 40,000 ms, ticking every 100 ms.
        countDownTimer = new CountDownTimer(countdown, 100) {
            public void onTick(long millisUntilFinished) {
                // The timer stops itself from inside its own tick rather than from the button
                // handlers; the last unpaused tick leaves timeRemaining for a later resume.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Integer division against the full duration, e.g. 30,000 / 400 = 75.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {

                // Both sound cues default to on when the preference was never set.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String text0 = ejercicioName;// SOUND
                    ttsManager.initQueue(text0);  // REMEMBER : sound
                }

                progressBar.setProgress(0);

                // startActivity is called before finishAffinity so the next screen is launched
                // before this one and the activities below it with the same affinity are finished;
                // overridePendingTransition(0, 0) removes the animation.
                Intent intent = new Intent(P15.this, M15.class);// CHANGE
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity(); // REMEMBER AFTER INTENT
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);// modal
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens first; the timer stops through the flag on its next tick.
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();//escala
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);// modal
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();//escala
                isPaused = true;
                // Sends a plain-text message through a system chooser after pausing the timer.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);//compartir texto
                sendIntent.setType("text/plain");//compartir texto
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);// progressbar rojo
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase, restarts the GIF, clears both flags and builds a new
                // timer lasting timeRemaining; progress still divides by the full duration, so
                // resuming at 22,000 ms shows 55, not 100.
                if (sharedPref.getBoolean("voz", true)) {
                    String resume = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resume);
                }
                gifImageView.startAnimation(); //escala
                isPaused = false;
                isCanceled = false;

                long countdownResumen = timeRemaining;// progressbar rojo
                if (countDownTimer != null) {
                    // Cancels the previous instance so it cannot also tick or finish alongside the
                    // new one.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownResumen, 100) {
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

                    // Same finish path as the first timer: optional whistle and voice, empty bar,
                    // then M15 with the affine stack finished.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text00 = ejercicioName;// SOUND
                            ttsManager.initQueue(text00); // REMEMBER : sound
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P15.this, M15.class);// CHANGE
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity(); // REMEMBER AFTER INTENT
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {  //countdown
            @Override
            public void onClick(View view) {
                // Only sets the flag and speaks; the timer cancels itself on its next tick and
                // timeRemaining keeps the last value.
                gifImageView.stopAnimation(); //escala
                isPaused = true;// progressbar rojo
                if (sharedPref.getBoolean("voz", true)) { // sound
                    String pausen = getResources().getString(R.string.sn_pause); // REMEMBER : sound
                    ttsManager.initQueue(pausen);  // REMEMBER : sound

                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to M14, speaking the previous exercise name; finish() closes only this
                // screen, unlike the finishAffinity used on completion.
                isPaused = true;
                isCanceled = true; // red progress bar
                if (sharedPref.getBoolean("voz", true)) {  // REMEMBER : sound
                    String text2 = ejercicio0Name;
                    ttsManager.initQueue(text2);  // REMEMBER : sound
                }
                Intent intent = new Intent(P15.this, M14.class);// CHANGE
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to M15, speaking this exercise's name when voice is on, and closes
                // only this screen.
                isPaused = true;// progressbar rojo
                isCanceled = true; // red progress bar
                String text1 = ejercicioName;  // REMEMBER : sound
                if (sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(text1);  // REMEMBER : sound
                Intent intent = new Intent(P15.this, M15.class);// CHANGE
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {//escala
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible; if onStop interrupted a running
        // countdown, the continue click rebuilds the timer from timeRemaining and speaks the
        // resume phrase when voice is on.
        gifImageView.startAnimation();//escala
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {//escala
        super.onStop();
        // Interrupts only a timer that is actually running; after a user pause or exit
        // resumeOnStart stays false, so the screen returns paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();//escala
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirm dialog and pauses instead of leaving; super is not called, so
        // back alone never closes the screen.
        new DialogCerrarRutina(this);// REMEMBER : modal
        gifImageView.stopAnimation();//escala
        isPaused = true;// progressbar rojo
    }

    /**
     * Builds an {@link AdRequest} and loads the bottom banner ad.
     */
    //BANNER SUBSCRIBE
    private void setUpBottomBanner() {

        // Builds a request that registers one test device, then loads the banner; the listener is
        // attached after loadAd and both of its callbacks do nothing.
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mBottomBanner.loadAd(adRequest2);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    //BANNER SUBSCRIBE
    @Override
    public void onResume() {
        // Keeps the banner in step with the activity lifecycle: resumed here, paused in onPause,
        // destroyed in onDestroy.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //BANNER SUBSCRIBE
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //BANNER SUBSCRIBE
    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
