/*
 * Runs one timed exercise screen. It shows the exercise name and an animated GIF loaded from
 * assets, and counts 60 seconds down on a text view and a progress bar. When the count ends it
 * plays a whistle and speaks the exercise name, each only if switched on in the default
 * preferences, then opens M9 and finishes this task's activities. Pause, info, share, close and
 * back all set isPaused, which makes the running timer cancel itself on its next tick. The
 * continuar button then builds a new timer from timeRemaining, and onStop and onStart reuse that
 * same pause-and-continue path so the countdown survives the screen going to the background.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.C8ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.DialogInfoClases8Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {
    //ads
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //prefs
    public static final String PREF_FILE = "MyPrfDB";
    //tts
    private TTSManager ttsManager = null;
    //time
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default preferences that hold the "pito" whistle and "voz" voice switches, both read with
     * true as the default. This store is separate from the PREF_FILE store used for subscription
     * flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set in onCreate. Both timers divide the remaining milliseconds
     * by duration * 10, so the bar value is the percent of the full length that is left.
     */
    private int duration;
    /**
     * Every control that halts or leaves the exercise sets this. Each timer tick checks it and
     * cancels the timer when it is true, so clearing it alone does not restart counting; continuar
     * must also build a new timer.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left. onStop treats the timer as stopped when this flag is
     * true, so no resume is arranged.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Paused ticks do not update it, and
     * continuar starts its replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this only when the countdown was running, so that onStart resumes it. It is
     * cleared before the resume so the resume happens once.
     */
    private boolean resumeOnStart = false;
    //---info------------------------------------
    String ejercicioName, ejercicioDesc, ejercicio0Name;
    String ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    /**
     * Reads a subscription flag from the PREF_FILE store; a key that was never saved reads as
     * false.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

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
     * commit writes synchronously and returns whether the write succeeded; that result is not used
     * here.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        getPreferenceEditObject().putBoolean(id, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info Pop Up Button Clicks
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses both the animation and the countdown, and isPaused stays
                // true until continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel1(P9.this);
            }
        });

        // Content View Elements
        ejercicio0Name = getResources().getString(R.string.z93);
        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        ejercicioGif = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";

        TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        //---gifImageView-----
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory before handing it to the view. If the asset cannot
            // be opened, the view gets no bytes and the rest of onCreate still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //---ejercicio9er imagen------------
        ImageView ejercicio9 = (ImageView) findViewById(R.id.ejer9);
        ejercicio9.setImageResource(R.drawable.ic_ejercicios);
        int colorRed = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's shape from its alpha and replaces its colors with the red tint.
        ejercicio9.setColorFilter(colorRed, PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);
        // on info click: open the exercise detail
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown, so the user must tap continuar
                // after coming back.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Prepare the Bottom Banner Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The monthly flag alone chooses between hiding the banner and loading an ad. The nested
        // biyearly and yearly checks run only inside the hidden branch.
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

        // Begin countdown
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // This single number drives both the timer length and the progress scaling.
        duration = Integer.parseInt("60");

        // progressBar: countdown bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so as the progress value falls the bar shrinks
        // toward the opposite end.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        //tts
        ttsManager = new TTSManager();
        // The TTS manager is set up here, before any initQueue call in the listeners or timers.
        ttsManager.init(this);

        // Counts 60000 ms with a tick every 100 ms. For example, at 30000 ms left the text shows
        // 30 and progress is 30000 / 600 = 50. Because of integer division, 59950 ms shows 59.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // On the first tick after a pause or cancel, the timer stops itself and
                    // timeRemaining is left unchanged.
                    cancel();
                }
            }

            public void onFinish() {
                // silbato
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = ejercicioName;
                    ttsManager.initQueue(frase);
                }
                progressBar.setProgress(0);
                // The bar is reset and M9 opens with no transition animation. finishAffinity also
                // finishes the activities below this one in the task that share its affinity, so
                // pressing back does not return here.
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        // Buttons
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first, then the countdown is paused while the user decides.
                new DialogCerrarRutina(P9.this);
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
                // Sends a plain-text store listing through the system chooser. The countdown stays
                // paused when the user returns.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com" +
                        ".dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //se oye la voz!
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced, so repeated taps do not leave
                // an earlier timer ticking alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last saved timeRemaining. Progress still divides by duration *
                // 10, so the bar continues where it stopped; for example, 42000 ms left gives
                // 42000 / 600 = 70.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's onFinish, this one plays the whistle when "pito" is
                    // on.
                    public void onFinish() {
                        //voz
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String frase = ejercicioName;
                            ttsManager.initQueue(frase);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only sets the flag. The running timer cancels itself on its next tick, and
                // timeRemaining keeps the last running value for continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                //se oye la voz!
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }
            }
        });

        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops on its next tick and onStop will not
                // arrange a resume, since onStop acts only when both flags are false.
                isPaused = true;
                isCanceled = true;
                //se oye la voz!
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, a different string from the name shown on this
                    // screen, before moving to M8.
                    String frase = ejercicio0Name;
                    ttsManager.initQueue(frase);
                }
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this activity closes.
                finish();
            }
        });

        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same stop sequence as the left arrow, but it speaks this screen's exercise name
                // and opens M9.
                isPaused = true;
                isCanceled = true;
                //se oye la voz!
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = ejercicioName;
                    ttsManager.initQueue(frase);
                }
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }// End of onCreate Method

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The resume goes through the continuar click handler, so the voice prompt, the flag
            // reset and a new timer built from timeRemaining all happen as if the user had tapped
            // it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here. If the user had already paused,
        // resumeOnStart stays false and the screen returns still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit confirmation as part of construction. Both callers create it
     * without keeping a reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or an outside tap dismisses it and the
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown waits for the continuar
                    // button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps any pending tick from updating the views. This activity
                    // then finishes and C8ActN1 opens.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), C8ActN1.class);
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

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it pauses the exercise
        // and asks for confirmation through the dialog.
        new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing the ad changes nothing on this
        // screen.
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
        // Forwards the activity lifecycle to the banner. The null check covers a layout that lacks
        // the ad view.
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
