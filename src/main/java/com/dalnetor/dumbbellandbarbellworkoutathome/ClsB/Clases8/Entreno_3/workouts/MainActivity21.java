/*
 * Runs one timed exercise screen of a workout. It shows the exercise's animated GIF and name,
 * counts down 35 seconds with a progress bar and spoken cues, then opens the next pause screen. A
 * single CountDownTimer is controlled by the isPaused and isCanceled flags: any handler that sets
 * a flag makes the next tick cancel the timer, and the resume button builds a new timer from
 * timeRemaining, which each tick saves. The lifecycle methods reuse that path, stopping the
 * countdown when the screen leaves view and clicking resume when it returns. Subscription flags
 * decide whether the bottom ad banner is loaded or hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity21 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds. It sets the starting timer length and is the divisor in
     * the progress formula, so it must not be zero.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Checked on every tick rather than stopping the timer directly, so a pause takes effect
     * within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so that onStop does not arrange a resume and any
     * running timer cancels itself.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick. The resume button restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running when the screen went out of view, so
     * onStart resumes only a timer the user had not paused.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Name of the preference file that holds the subscription flags, separate from the default
     * preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE= "MyPrfDB";


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any id that has never been saved, so a user with no stored flag is treated
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId) {
        return getPreferenceObject().getBoolean(subscribeId, false);
    }
    /**
     * commit writes synchronously, so the flag can be read back as soon as this returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeId, boolean booleanValue) {
        getPreferenceEditObject().putBoolean(subscribeId, booleanValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName= getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";
        ejercicioNext= getResources().getString(R.string.man_m3_16);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        TextView textViewE = (TextView) findViewById(R.id.titulo);
        textViewE.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the GIF asset cannot be read, the exception is swallowed and the screen runs without
        // the animation.
        try {
            byte[] imgBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(imgBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Añadir link tanto como Titulo, Desc, gif ... a una imagen o linea para abrir la activity
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc; //hace enlace
        final String gif = ejercicioGif; //hace enlace
        final String video = ejercicioVideo; //hace enlace

        ImageView ejer = findViewById(R.id.ejer21);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown before the detail screen opens. Because isPaused is already
                // true when onStop runs, no automatic resume is set up, so the user must press
                // resume after coming back.
                isPaused = true;

                Intent intent = new Intent(MainActivity21.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc); //hace enlace
                intent.putExtra("gif", gif); //hace enlace
                intent.putExtra("video", video); //hace enlace
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (spoken cue) and "pito" (whistle) switches, and both
        // default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35");

        ImageView bInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        bInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                    new DialogInfoGiantSet(MainActivity21.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is stored, the banner is hidden and no ad is requested. In every
        // other case an ad is requested and shown.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);
                } }
        } else {
            setUpBottomBanner();
        }

        // Resume button. It is also clicked from code by onStart to continue a countdown that
        // stopped because the screen went out of view.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any timer that is still running, so that pressing resume twice does not
                // leave two timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remaining time, not from the full duration,
                // so progress continues where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int position = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(position);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue is queued after the timer starts. Like every cue here, it needs
                // ttsManager, which is created near the end of onCreate, before any click can
                // arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String text= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only sets the flag. The running timer notices it on its next tick and cancels
                // itself, leaving timeRemaining at the last shown value.
                isPaused = true;
            }
        });

        // Back arrow. It announces the current exercise, opens Pause_21 and finishes this screen.
        // Setting both flags first stops the timer and keeps onStop from arranging a resume.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text= getResources().getString(R.string.pausa);
                    text= text + ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(MainActivity21.this, Pause_21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        // Forward arrow. It takes the same path as a finished countdown: it announces the next
        // exercise and opens Pause_22, but without the whistle.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text= getResources().getString(R.string.pausa);
                    text= text + ejercicioNext;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(MainActivity21.this, Pause_22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        // Opens the leave-or-stay dialog and pauses the countdown while it is shown. Staying
        // leaves the timer paused until resume is pressed.
        ImageView bCerrar = (ImageView) findViewById(R.id.buttonClose);
        bCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity21.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses the exercise and offers a plain-text share of the app's store link through the
        // system chooser.
        ImageView bShare = (ImageView) findViewById(R.id.buttonShare);
        bShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the shrinking progress value display as a bar emptying from
        // the other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initial countdown of 35 × 1000 = 35000 ms, ticking every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 34999 ms displays as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining milliseconds to a progress value: 35000 / (35 × 10) = 100 at
                    // the start, 17500 / 350 = 50 halfway, and it falls towards 0.
                    int position = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(position);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs only if no flag was set before the timer ran out, because a set flag cancels
            // the timer on its next tick.
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Clears the flag before clicking resume, so a later restart does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resumption. A countdown that was
        // already paused or cancelled stays as it is when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * The system back action does not leave directly. It shows the same confirmation dialog as the
     * close button and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Ends the exercise normally: whistle and voice cue if enabled, then Pause_22 with no
     * transition animation, and this screen is finished.
     */
    private void onCountdownFinish() {

        // Forces the bar to empty, since the last tick may have set a value above zero.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text= getResources().getString(R.string.pausa);
            text= text + ejercicioNext;
            ttsManager.initQueue(text);
        }

        Intent intent = new Intent(this, Pause_22.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Builds and shows the close-routine dialog in its constructor, so creating an instance is all
     * a caller does. It uses the enclosing activity's state and navigation.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons. In every such case the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close= (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the exercise as cancelled before leaving, so the timer stops and
                    // onStop does not arrange a resume, then opens Clase8ActivityEntreno3 and
                    // finishes this screen.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno3.class));
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
    /**
     * Requests a banner ad with the test-device setting. The listener callbacks are left empty, so
     * the banner's load result changes nothing else on the screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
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

        // The banner is only found in onCreate, so the null checks guard lifecycle calls that
        // could come before it is assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pausing the banner together with the activity keeps it from doing work while the
            // screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the banner whether or not an ad was ever requested for it.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
