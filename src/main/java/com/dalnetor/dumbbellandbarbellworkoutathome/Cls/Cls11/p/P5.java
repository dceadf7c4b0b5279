/*
 * Runs one timed exercise screen. It loads the exercise title, description and animated gif,
 * starts a 40-second countdown, and when the countdown ends it can play a whistle and speak the
 * exercise name before opening M5 and clearing the task. Four fields coordinate the timer across
 * click handlers and the lifecycle. isPaused and isCanceled make the running timer cancel itself
 * at its next tick, and timeRemaining keeps the last ticked value so the continue button can
 * rebuild a timer from it. resumeOnStart lets onStop and onStart pause and resume the timer around
 * the screen leaving view, and subscription flags in a private preference file decide whether a
 * banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    /**
     * Text and asset names for the current exercise; onCreate fills them and the info button
     * forwards them to DetailActCls as extras.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private ProgressBar progressBar;
    private GifImageView gifImageView;

    private TextView textView;
    /**
     * Countdown length in seconds; it sets the timer length in milliseconds and is also the
     * divisor that turns remaining milliseconds into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate; the voice and navigation handlers queue text on it.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close buttons and by back; the timer checks it on every
     * tick and cancels itself, so a pause takes effect at the next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (left, right or the exit button in the close dialog),
     * so that the timer stops and onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the latest tick; starts at 0 and is updated only while the timer
     * is neither paused nor canceled, so a resume restarts from the last shown value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running timer and the following onStart,
     * which clears it and resumes.
     */
    private boolean resumeOnStart = false;

    /**
     * Spoken when moving back to M4; holds the z07 string.
     */
    String ejercicio0Name;

    /**
     * Preference file for the subscription flags, opened with mode 0 (private); it is separate
     * from the default preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Returns false for any key that has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z07);

        ejercicioName = getResources().getString(R.string.z08);
        ejercicioDesc = getResources().getString(R.string.Desc_z08);
        ejercicioGif = "z08.gif";
        ejercicioVideo = "OzBfHyk3uvc";

        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be opened or read, the exception is swallowed and the screen
            // continues without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer = (ImageView)findViewById(R.id.ejer5);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_11);

        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the running timer at its next tick; nothing in this handler resumes it, so
                // the user must press continue on returning.
                isPaused = true;

                Intent intent = new Intent(P5.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // When the monthly key is true the banner is hidden and no ad is requested; otherwise an
        // ad is loaded. The nested checks only hide it again.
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

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 40, so MILLIS_IN_FUTURE below is 40000.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Mirrors the bar so it is drawn from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long MILLIS_IN_FUTURE = duration * 1000L;

        ImageView dialogInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        dialogInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The instance is not kept; the timer stays paused until continue is pressed.
                DialogInfoClases11NoEquip dialog = new DialogInfoClases11NoEquip(P5.this);
            }
        });

        // Started right away with a 100 ms interval; the code treats each tick's l as the
        // remaining milliseconds.
        countDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, 100) {
            @Override
            public void onTick(long l) {
                // Once either flag is set the timer cancels itself and leaves textView,
                // progressBar and timeRemaining at their last values.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Whole seconds, truncated: 12900 ms left shows 12.
                    textView.setText(String.valueOf(l / 1000L));
                    // Divides by duration times 10, which gives percent remaining: with 40 s the
                    // divisor is 400, so 40000 ms gives 100 and 10000 ms gives 25.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {

                // Both the whistle and voice settings come from the default preferences and count
                // as on when unset.
                boolean playWhistle = sharedPref.getBoolean("pito", true);
                if (playWhistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String str = ejercicioName;
                    ttsManager.initQueue(str);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Ends this activity and those below it with the same affinity, so going back from
                // M5 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is shown by its own constructor; the instance is not kept.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens keeps the countdown from running out behind it;
                // the user resumes with continue.
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume before the timer restarts.
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Taken from the last tick; pressing continue while the timer is running also
                // restarts it from this value.
                long remaining = timeRemaining;

                // Cancels the previous timer so two timers never tick against the same views and
                // fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but its length is the saved
                // remaining time.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(l / 1000L));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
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
                            String str = ejercicioName;
                            ttsManager.initQueue(str);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausar = (ImageView)findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Only raises the flag; the timer stops at its next tick and timeRemaining keeps
                // its value for continue.
                isPaused = true;

                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the timer and stop onStop, which runs after finish, from setting
                // resumeOnStart.
                isPaused = true;
                isCanceled = true;
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String str = ejercicio0Name;
                    ttsManager.initQueue(str);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);// Con esto preveno que no me aparesta una animaci√≥n cuando salto de un intent a otro.
                // Uses finish, not the finishAffinity used when the countdown ends.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to M5 as the countdown end would, but without the whistle and with
                // finish instead of finishAffinity.
                isPaused = true;
                isCanceled = true;
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String str = ejercicioName;
                    ttsManager.initQueue(str);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif each time the screen becomes visible, even when the timer is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, which restarts from timeRemaining and also speaks its
            // resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is interrupted and marked for resume; a screen the user had already
        // paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the screen directly; it opens the exit dialog
        // and pauses.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a dialog with no title and a transparent background from its constructor;
     * its close and continue buttons only dismiss it and leave the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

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
                @Override
                public void onClick(View view) {
                    // Marks the screen canceled so onStop does not arm resumeOnStart, then closes
                    // it and opens Cl11Act.
                    isCanceled = true;
                    finish();
                    Intent returnIntent = new Intent(getApplicationContext(), Cl11Act.class);
                    startActivity(returnIntent);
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

    /**
     * Requests an ad for the bottom banner with DEVICE_ID added as a test device; both listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner gets each lifecycle call so it pauses, resumes and is destroyed with the
        // activity; the null check covers findViewById returning null.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
