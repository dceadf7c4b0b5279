/*
 * Runs one timed exercise step of a routine. It shows the exercise title and an animated GIF from
 * assets, counts down 50 seconds on a text view and a flipped progress bar, and then moves on to
 * M15. Two flags, isPaused and isCanceled, are shared by every button handler, lifecycle callback
 * and timer. The handlers only set these flags; the running timer cancels itself on its next tick
 * when either one is set. Resuming builds a new timer from timeRemaining, and a banner ad is shown
 * unless a stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences that are read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Length of the countdown in seconds. It also scales the progress value that each tick
     * computes.
     */
    private int duration;
    private SharedPreferences sharedPref;


    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, detail, share, close, back and navigation actions. Only the continue
     * handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog, so a timer that is still running
     * cancels itself on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue handler restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart knows it must resume
     * it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    String ejercicio0Name;


    /**
     * Mode 0 is Context.MODE_PRIVATE. The application context points every caller at the same
     * file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a flag that was never saved counts as no subscription.
        return getPreferenceObject().getBoolean(key,false);
    }
    public void saveSubscribeItemValueToPref(String key,boolean value) {
        // commit() writes synchronously and blocks until the file is saved.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

// ads *********************
public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Name of the previous exercise. It is spoken when the user steps back to M14.
        ejercicio0Name = getResources().getString(R.string.z101);

        ejercicioName = getResources().getString(R.string.z105);
        ejercicioDesc = getResources().getString(R.string.Desc_z105);
        ejercicioGif = "z105.gif";
        ejercicioVideo = "Yas0kF33MVE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is passed to the view. On an IOException the
        // view is left without an image and the rest of the screen still works.
        try {
            final InputStream inputStream = getAssets().open(ejercicioGif);
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException impossible) {
        }

        ImageView infoE = findViewById(R.id.ejer15);
        infoE.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon red while keeping its shape.
        infoE.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageRutina = findViewById(R.id.image);
        imageRutina.setImageResource(R.drawable.clases_24);

// gif info detalle ejercicio *******
        final String titu = ejercicioName;
        // These final copies let the anonymous listener below capture the values.
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif; //nombre del gif en assets
        final String videoName = ejercicioVideo;
        LinearLayout bgCarta = findViewById(R.id.info);
        bgCarta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here makes the countdown stop on its next tick while the detail screen
                // is open. It only resumes through the continue button, or through onStart if
                // onStop had armed resumeOnStart.
                isPaused = true;
                Intent i = new Intent(P15.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", desc);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoName);
                startActivity(i);
            }
        });
// fin gif info detalle ejercicio *******

        // ads adview banner
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // If any one of the three flags is true, the banner is hidden. An ad is requested only
        // when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){//true,a subscription is active
            mBottomBanner.setVisibility(View.GONE);
        }else{//false,all expired
            setUpBottomBanner();
        }
//******************************************************************************************

        final TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default preferences hold the user settings read later: "pito" for the whistle and "voz"
        // for spoken cues. Both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // This gives 50 seconds, so the first timer starts at 50 * 1000 = 50000 ms.
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains toward the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int before it is widened to long. That is fine for 50
        // but limits duration to about 2.1 million seconds.
        long millisec = duration * 1000;


        // info
        final ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases24NoEquip(P15.this);
            }
        });


        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(millisec, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing works only through this check. A tick that sees either flag cancels the
                // timer, so the stop takes effect up to 100 ms after the flag is set, and
                // timeRemaining keeps the last live value.
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 49950 ms shows 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 500. So 50000 ms gives 100, 25000 ms gives 50, and the
                    // value falls linearly to 0 over the countdown.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity. Back from M15 therefore does not return here.
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);//0 for no animation
                finishAffinity();
            }
        };
        countDownTimer.start();

        // Cerrar
        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, and the instance is not
                // used again. Dismissing it does not resume the paused countdown.
                DialogCerrarRutina dialogos = new DialogCerrarRutina(P15.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // share
        final ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed text through the system chooser. The countdown stays paused after
                // the user returns.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken cue is queued before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String textCont = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textCont);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The value is copied before the old timer is cancelled. The new timer counts down
                // from it, so progress continues where it stopped: 30000 ms left resumes at
                // progress 60.
                long currentTimeRemaining = timeRemaining;

                // A fresh timer is built on every resume, and the previous one is cancelled first.
                // It starts from the last remaining time recorded by whichever timer ran before.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its tick and finish logic is the same as the first timer's, so any change must
                // be made to both.
                countDownTimer = new CountDownTimer(currentTimeRemaining, 100) {
                    @Override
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

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);//0 for no animation
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Unlike the info and share actions, this pause is also announced when voice is
                // on.
                if (sharedPref.getBoolean("voz", true)) {
                    String textP = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textP);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags stop this screen's timer on its next tick. Because isPaused is set,
                // onStop will not arm resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The previous exercise's name is announced, because that is the screen being
                    // opened.
                    String textL = ejercicio0Name;
                    ttsManager.initQueue(textL);
                }

                Intent leftInter = new Intent(P15.this, M14.class);
                startActivity(leftInter);
                overridePendingTransition(0, 0);//0 for no animation
                // This uses plain finish(), unlike the timer's finishAffinity, so earlier
                // activities stay on the stack.
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textR = ejercicioName;
                    // Skipping forward announces this exercise's own name before opening M15, the
                    // same cue that onFinish speaks.
                    ttsManager.initQueue(textR);
                }

                Intent rightInter = new Intent(P15.this, M15.class);
                startActivity(rightInter);
                overridePendingTransition(0, 0);//0 for no animation
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, including after the detail, info
        // or share screens, even though the countdown stays paused then.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the timer is rebuilt from
            // timeRemaining exactly as a tap would rebuild it, spoken cue included.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running when the screen went to the background is marked for
        // automatic resume. One the user had already paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so no tick runs while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It shows the exit dialog and pauses the countdown.
        DialogCerrarRutina dialogos = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    // Dialog asking whether to leave the routine
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it, the same as the
            // close and continue buttons. None of these resume the timer.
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
                    // isCanceled is set before finishing, so any pending tick cancels the timer
                    // instead of updating the views.
                    isCanceled = true;

                    finish();
                    // Goes to Cl24Act instead of the next exercise.
                    startActivity(new Intent(getApplicationContext(), Cl24Act.class));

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


    // ads BannerBottom
    private void setUpBottomBanner(){
        // DEVICE_ID is registered as a test device on this request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks only call the superclass and add no behaviour.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle here even when it was hidden for subscribers.
        // The null check skips these calls if the field was never assigned.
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
