/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and an animated
 * GIF read from assets, and counts down 45 seconds, updating a seconds label and a progress bar
 * every 100 ms. When the count ends it can play a whistle and speak the next exercise's name, then
 * opens P9; the left and right buttons jump to P8 or P9. Pausing, skipping and exiting only set
 * the shared isPaused and isCanceled flags, which the running timer reads on each tick. Continuing
 * starts a new timer from timeRemaining, and onStop and onStart use resumeOnStart to pause and
 * resume across the screen being hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.Clase6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.DialogInfoClases6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M8 extends AppCompatActivity {
    /**
     * Names the preferences file that holds the subscription flags. The voice and whistle switches
     * live in the default preferences held by sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;
    /**
     * Set by the pause, info, close, share and back actions, and cleared only by the continue
     * button; a running timer cancels itself once it sees this set.
     */
    private boolean isPaused = false;
    /**
     * Set by the left, skip and exit actions, and cleared only by the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, i.e. not subscribed.
        return getPreferenceObject().getBoolean(key, false);

    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses the countdown before the info dialog is built;
                // the countdown then stays paused until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno2 dialogInfoClases6Nivel3Entreno2 = new DialogInfoClases6Nivel3Entreno2(M8.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        // Spoken when skipping forward and when the countdown ends; it names the exercise shown by
        // P9.
        ejercicioNext = getResources().getString(R.string.z32);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        final TextView descendSet = findViewById(R.id.titulo);
        descendSet.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF into memory before handing it to the view. On an IOException the
        // screen still opens, without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView img_ej = findViewById(R.id.ejer8);
        img_ej.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linear = findViewById(R.id.info);
        linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Pausing here also means that when the details screen covers this one, onStop
                // sees isPaused set and leaves resumeOnStart false, so the user must press
                // continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The shared layout has slots for more exercises; this screen hides slots 11 to 15.
        ImageView img_ej11 = findViewById(R.id.ejer11);
        img_ej11.setVisibility(View.GONE);
        ImageView img_ej12 = findViewById(R.id.ejer12);
        img_ej12.setVisibility(View.GONE);
        ImageView img_ej13 = findViewById(R.id.ejer13);
        img_ej13.setVisibility(View.GONE);
        ImageView img_ej14 = findViewById(R.id.ejer14);
        img_ej14.setVisibility(View.GONE);
        ImageView img_ej15 = findViewById(R.id.ejer15);
        img_ej15.setVisibility(View.GONE);

        // Holds the "voz" (voice) and "pito" (whistle) switches, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length of the exercise in seconds. It gives the first timer 45000 ms and makes the
        // progress divisor duration * 10 = 450.
        duration = Integer.parseInt("45");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is set up only when the monthly flag is false; the nested checks only hide it
        // again.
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

        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both flags and cancels any previous timer, so only one timer updates the
                // views. It then counts down from timeRemaining; for example, a pause at 30000 ms
                // restarts a 30 s timer that shows 30 and a bar at 30000 / 450 = 66.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause, skip and exit only set the flags. Each timer checks them on its
                        // next tick (every 100 ms) and cancels itself, so they take effect within
                        // one tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Remaining milliseconds over duration * 10 gives 0 to 100: 45000 /
                            // 450 = 100 at the start, 22500 / 450 = 50 halfway.
                            int progress = (int) (millisUntilFinished /(duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();

                    }
                };
                countDownTimer.start();
                // Announces the resume by voice unless the voice switch is off.
                if (sharedPref.getBoolean("voz", true)) {
                    String mTextTos = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mTextTos);
                }
            }
        });

        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the timer notices on its next tick and cancels, leaving
                // timeRemaining at the last shown value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mTextTos = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mTextTos);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the timer on its next tick, so it cannot fire onCountdownFinish
                // and open P9 after this screen has gone to P8.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mTextTos = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(mTextTos);
                }
                // Goes back to the previous exercise with no transition animation and removes this
                // screen from the back stack.
                Intent intent = new Intent(M8.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView btnSkip = findViewById(R.id.right);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the timer the same way as the left button, then moves to P9 just as a
                // finished countdown would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mTextTos = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(mTextTos);
                }
                Intent intent = new Intent(M8.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the close dialog and pauses; choosing continue in that dialog does not
                // restart the timer.
                DialogCerrarRutina dialogCerrarRutina= new DialogCerrarRutina(M8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the store link as plain text through the system chooser.
                Intent intentShareFile = new Intent(android.content.Intent.ACTION_SEND);
                intentShareFile.setType("text/plain");
                intentShareFile.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intentShareFile, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180 degree rotation makes the bar fill from the opposite end.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        // The TTS manager is created after the click listeners that use it are set; those
        // listeners and the timer only call it later, from user clicks or timer callbacks.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Worked value: 45 * 1000 = 45000 ms. Ticks come every 100 ms.
        int millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds rounded down, so 44999 ms shows as 44.
                    textView.setText("" + millisUntilFinished / 1000);
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Clicking the continue button resumes with the same path as a manual resume, starting
        // from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running gets marked for auto-resume; one the user had paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the close dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // Empties the bar, because the last tick may still have shown a small value.
        progressBar.setProgress(0);

        // Plays the whistle unless the "pito" switch is off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String mTextTos = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(mTextTos);
        }

        // Moves on to the next exercise and takes this screen off the back stack.
        Intent intent = new Intent(M8.this, P9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows a confirmation dialog; all its work happens in the constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the custom layout's shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops any running timer on its next tick, then closes every activity in this
                    // task's affinity stack before opening the routine overview.
                    isCanceled = true;
                    finishAffinity();
                    Intent intent = new Intent(M8.this.getApplicationContext(), Clase6Nivel3Entreno2.class);
                    startActivity(intent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused set, so the countdown resumes only through the
                    // screen's continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice so that device is served test ads.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private void setUpBottomBanner() {
        // Builds the request and starts loading the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(
                new AdListener() {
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
        // mBottomBanner is assigned in onCreate; the ad view is paused, resumed and destroyed
        // together with the activity.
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
