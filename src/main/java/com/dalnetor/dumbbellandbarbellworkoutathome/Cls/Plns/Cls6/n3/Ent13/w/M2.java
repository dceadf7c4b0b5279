/*
 * Runs one timed exercise screen. It loads an exercise GIF from the app assets and counts down 20
 * seconds, showing the seconds left as text and on a progress bar. It speaks optional voice
 * prompts and opens the P3 screen when time runs out. The fields isPaused, isCanceled and
 * timeRemaining are shared by the countdown callbacks, the pause, continue, previous, next and
 * close buttons, and onStop/onStart. A running timer stops itself on its next tick once either
 * flag is set, and is resumed by building a new timer from the last remaining time.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.Clase6Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.DialogInfoClases6Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity  {

    /**
     * Name of the private preferences file that holds the subscription flags; the "voz" and "pito"
     * settings are read from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Default shared preferences. They are read for "voz" (speak prompts) and "pito" (play whistle
     * at the end), and each defaults to true when unset.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;

    private GifImageView gifImageView;
    /**
     * Exercise length in seconds. It is used for the timer start (duration*1000 ms) and for the
     * progress divisor (duration*10).
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Polled by every countdown tick. Setting it stops the timer at its next tick, within about
     * 100 ms, rather than at the moment of the click.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo,ejercicioNext;

    private AdView mBottomBanner;


    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }



    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();

    }

    public boolean getSubscribeItemValueFromPref(String item) {

        return getPreferenceObject().getBoolean(item, false);

    }



    public void saveSubscribeItemValueToPref(String item, boolean value) {

        // commit() writes synchronously and returns only after the flag is stored in PREF_FILE.
        getPreferenceEditObject().putBoolean(item, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog pauses both the animation and the countdown. Only the
                // continue button restarts them.
                new DialogInfoClases6Nivel3Entreno13(M2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        ImageView two = (ImageView) findViewById(R.id.ejer2);
        two.setImageResource(R.drawable.ic_tool_8);
        gifImageView = findViewById(R.id.gifImageView);


        String ejerciciotitulo = ejercicioName;
        String ejerciciodesc = ejercicioDesc;

        String ejerciciogif = ejercicioGif;
        String ejerciciovideo = ejercicioVideo;
        try {
            // The GIF is read fully into memory before GifImageView gets it. If the asset can't be
            // opened, the exception is swallowed and the screen stays without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before opening the detail screen, so the countdown does not keep running
                // behind it. The extras carry the exercise title, description, GIF file name and
                // video id.
                Intent intent = new Intent(M2.this, DetailActCls.class);
                intent.putExtra("titulo", ejerciciotitulo);
                intent.putExtra("desc", ejerciciodesc);
                intent.putExtra("gif", ejerciciogif);
                intent.putExtra("video",ejerciciovideo);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 20 seconds. With this value the timer starts at 20000 ms and the progress
        // divisor is 200.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Subscription flags are looked up in PREF_FILE by the keys that SubsActivity defines. The
        // banner is hidden whenever the monthly flag is true, and ads load only when it is false.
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

        ImageView contnuar = (ImageView) findViewById(R.id.continuar);
        contnuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                long timeLeftInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is built because the paused one already cancelled itself. Any timer
                // still referenced is cancelled first, so two timers never tick the shared fields
                // at once.
                countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // This gives a 0–100 scale: 20000 / (20*10) = 100 at the start and
                            // 10000 / 200 = 50 at the halfway point.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is assigned near the end of onCreate. Clicks can only arrive after
                // onCreate returns, so it is non-null here.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag is set. The timer notices it on its next tick, cancels itself, and
                // leaves timeRemaining at the last shown value.
                isPaused = true;
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before leaving, so this screen's timer cancels on its next
                // tick and never reaches onCountdownFinish.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text1 = ejercicioName;
                    ttsManager.initQueue(text + text1);
                }
                // The previous exercise (P2) replaces this screen without an animation, and
                // finish() takes this screen off the back stack.
                Intent intent = new Intent(M2.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView skip2 = (ImageView) findViewById(R.id.right);
        skip2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text1 = ejercicioNext;
                    ttsManager.initQueue(text + text1);
                }
                // Skipping forward goes to the same screen (P3) that a finished countdown opens.
                Intent intent = new Intent(M2.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the dialog opens here, with the timer paused. Exiting happens through the
                // dialog's own buttons.
                DialogCerrarRutina r = new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);

        // The bar is flipped so that its fill drains toward the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS engine is set up before the first timer starts, so a prompt can be queued from
        // onCountdownFinish or a button.
        ttsManager.init(this);

        // The countdown starts immediately when the screen is created, at 20 × 1000 = 20000 ms
        // with a 100 ms tick.
        long timeLeftInMillis = duration*1000;
        countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Integer division rounds the seconds down, so 19999 ms shows as "19".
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
        // The animation restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        // The flag is cleared first, then the continue button's click is replayed. That click
        // rebuilds the timer from timeRemaining and clears both pause flags.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded for auto-resume. A countdown the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * A confirmation dialog built entirely in its constructor. Creating an instance shows it, and
     * no reference needs to be kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog (close icon, continue, back or an outside tap) does not resume
            // the countdown; the user must press continue on the main screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // isCanceled stops any remaining timer tick, and finishAffinity clears this
                    // task's activities before the workout's main screen is opened.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno13.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }



    @Override
    public void onBackPressed() {
        // The back button does not leave directly; it shows the exit dialog and pauses, the same
        // as the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from a timer's onFinish, which only happens when no tick saw a pause or cancel flag.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // The whistle and the spoken prompt each follow their own setting, and both default to on.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text1 + text2);
        }
        // Advances to P3 and finishes this screen, so back navigation does not return to a
        // completed timer.
        startActivity(new Intent(this, P3.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Built with DEVICE_ID registered as a test device. The listener's callbacks are empty, so
        // load results have no effect on the screen.
        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(mAdRequest);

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
        // The banner is always assigned in onCreate, even for subscribers, so these null checks
        // only guard calls made before it is found.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad view is destroyed with the activity whether or not an ad was ever loaded.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
