/*
 * Runs a 95-second rest countdown in a superset workout, showing the exercise named by
 * ejercicioName with its animated GIF, then opening MainActivity7 when time runs out. A project
 * CountDownTimer ticks every 100 ms and writes the seconds left, a progress value and
 * timeRemaining. The shared isPaused and isCanceled flags make a tick cancel its own timer, and
 * the continue button builds a new timer from timeRemaining. Pause, info, share, close and back
 * only set isPaused, so the countdown stays halted until continue is pressed. onStop and onStart
 * pause and resume by themselves only when the timer was running. Voice and whistle cues follow
 * the "voz" and "pito" preferences, and a bottom ad banner loads unless the monthly subscription
 * flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * All are filled from resources in onCreate; ejercicio0Name is spoken only by the left button,
     * and the others describe the exercise shown here and go to the detail screen.
     */
    String ejercicio0Name = null;
    String ejercicioName = null;
    String ejercicioDesc = null;
    String ejercicioGif = null;
    String ejercicioVideo = null;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Subscription flags live in the PREF_FILE store opened in private mode (0), which is separate
     * from the default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the flag was never written, so a user with no stored flag is treated as
     * unsubscribed and sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously, so the flag is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    /**
     * Run state is shared by both timers, the buttons and the lifecycle methods. isPaused halts
     * ticks, isCanceled marks leaving the screen, timeRemaining holds the last accepted tick, and
     * resumeOnStart records that onStop interrupted a running countdown.
     */
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    /**
     * Rest length in seconds; it sets the first timer's length and is the base of the progress
     * divisor in both timers.
     */
    private int duration;

    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = this.getResources().getString(R.string.man_m3_3);
        ejercicioName = this.getResources().getString(R.string.man_m3_24);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m3_24);
        ejercicioGif = "man_m3_24.gif";
        ejercicioVideo = "89Qpzf1X1Oc";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        InputStream inputStream;

        gifImageView =  findViewById(R.id.gifImageView);

        // The GIF is read whole from assets into a byte array; an IOException is swallowed, so a
        // missing asset only leaves the view without bytes.
        try {

            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {}

        ImageView icon1 =  findViewById(R.id.ejer7);
        icon1.setImageResource(R.drawable.ic_ejercicios);
        icon1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clsClase =  findViewById(R.id.image);
        clsClase.setImageResource(R.drawable.clases_b_03);

        // Final locals captured by the info listener below; they fix the values sent as extras.
        final String titleName = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearInfo =  findViewById(R.id.info);
        // Opening the details only sets isPaused, and the timer cancels on its next tick. Because
        // isPaused is already true, onStop will not set resumeOnStart, so the user must press
        // continue after returning.
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", titleName);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides. When it is true the banner is hidden, and the nested
        // checks just hide it again; otherwise an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView mTextPausa = findViewById(R.id.textPausa);
        mTextPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" whistle and "voz" voice switches, and every read
        // uses a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest is 95 seconds, so millisInFuture below is 95000.
        duration = Integer.parseInt("95");

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // One TTS instance serves every voice cue on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;

        ImageView buttonInfo =  findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_7.this);
            }

        });

        // Ticks every 100 ms. A tick that sees isPaused or isCanceled calls cancel(), which is how
        // the pause, info, share and close controls halt this timer without touching it.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 94999 ms left shows 94.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progress as a percentage of the full rest duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 95 the divisor is 950, so 95000 ms gives 100 and 47500 ms
                    // gives 50. timeRemaining is stored so continue can restart from here.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // After the optional cues, MainActivity7 opens without a transition, and
            // finishAffinity closes this activity along with those below it in the task.
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String myText1 = ejercicioName;
                    ttsManager.initQueue(myText1);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finishAffinity();

            }
        }.start();

        ImageView buttonCerrar =  findViewById(R.id.buttonClose);
        // Choosing to stay in the dialog only dismisses it, so the countdown remains halted until
        // continue is pressed.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView buttonShare =  findViewById(R.id.buttonShare);
        // Pauses before handing a fixed plain-text message to the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView buttonContinue =  findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // sn_weiter is also spoken on the automatic continue triggered from onStart.
                if(sharedPref.getBoolean("voz", true)) {
                    String myText1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(myText1);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Continue always starts a fresh timer from the last recorded timeRemaining. The
                // earlier timer is cancelled first.
                long millisInFuture = timeRemaining;

                // timeRemaining starts at 0 and is set only by accepted ticks, so the new length
                // is whatever the last such tick recorded.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by the full duration rather than this timer's length keeps
                            // progress continuous; for example, resuming at 30000 ms shows 31.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one plays the whistle when "pito" is on,
                    // speaks the name when "voz" is on, and moves on.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            String myText2 = ejercicioName;
                            ttsManager.initQueue(myText2);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // The timer object stays alive after a pause; its next tick sees isPaused and cancels it,
        // which leaves timeRemaining at the last shown value.
        ImageView buttonPausa =  findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String myText2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(myText2);
                }
            }
        });

        // Setting both flags makes any running timer cancel on its next tick. This button speaks
        // ejercicio0Name and opens MainActivity6, and finish() leaves the rest of the task in
        // place, unlike finishAffinity on timeout.
        ImageView buttonLeft =  findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String myText2 = ejercicio0Name;
                    ttsManager.initQueue(myText2);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        // Goes where the timeout goes, but speaks the name without the whistle and closes only
        // this activity.
        ImageView buttonRight =  findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String myText2 = ejercicioName;
                    ttsManager.initQueue(myText2);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This also runs on the first start, after onCreate has already started the animation.
        gifImageView.startAnimation();
        // Only onStop sets resumeOnStart, so returning after a manual pause does not restart the
        // countdown.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so the resumed timer and voice cue match a manual
            // continue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is auto-paused, and here the timer is cancelled directly
        // instead of waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it opens the same dialog as the close button and pauses.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creating an instance builds and shows a titleless dialog with a transparent window
     * background, so callers only construct it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so a tick arriving before the activity is gone
                    // cancels the timer instead of updating views; then the routine screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_2.class));
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Registers DEVICE_ID as a test device, loads the request, and attaches a listener whose
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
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

    /**
     * The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
     * destroyed in onDestroy.
     */
    @Override
    public void onResume() {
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
