/*
 * A timed exercise screen that shows an exercise title and a GIF loaded from assets, then counts
 * down 50 seconds on a text label and a progress bar. When the countdown ends it plays a whistle
 * and speaks the exercise name, each only if its default-preference flag allows, then opens M9 and
 * finishes the task's activities. Pause, info, share, close and back set isPaused, and the running
 * timer cancels itself on its next tick. The play button builds a new timer from timeRemaining.
 * onStop pauses a running timer and sets resumeOnStart, so onStart can resume it by clicking play,
 * while subscription flags decide whether the bottom ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.Cl23Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.DialogInfoClases23NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity{

    /**
     * Holds the subscription flags; it is a separate file from the default shared preferences that
     * hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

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
     * A key that was never stored reads as false, so a plan counts as bought only after it has
     * been saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit() writes synchronously and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value).commit();
    }

    /**
     * Filled in onCreate; ejercicio0Name is spoken before going back to M8, and ejercicioName is
     * spoken before moving on to M9.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the scale divisor for the progress bar, including
     * after a resume.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; a timer only sees it on its next tick, when it
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen, so later ticks cancel and onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Written only in onTick, so it holds 0 until a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and read once by onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z86);
        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        ejercicioGif = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";

        // Final copies so the anonymous info listener can capture them.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read fully into memory from assets; an IOException is swallowed, which leaves
        // the view without an animation while the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ejer23 = findViewById(R.id.ejer9);
        ejer23.setImageResource(R.drawable.ic_ejercicios);
        ejer23.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView imageimage = findViewById(R.id.image);
        imageimage.setImageResource(R.drawable.clases_23);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown before opening the detail screen; the timer stays paused
                // until play is pressed or onStart resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        final boolean purchased_monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // The three plans are checked in turn and the first true one hides the banner; an ad is
        // requested only when all three are false.
        if (purchased_monthly) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            final boolean purchased_biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (purchased_biyearly) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                final boolean purchased_yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (purchased_yearly) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView tpausa = findViewById(R.id.textPausa);
        tpausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final String cuenta = "50";
        // "50" parses to 50 seconds.
        duration = Integer.parseInt(cuenta); // stringToInt
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees flips its fill direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 * 1000 = 50000 ms; the int product is widened to long.
        final long time = duration * 1000;

        ImageView info23 = findViewById(R.id.buttonInfoClases);
        info23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The constructor presumably builds and shows the dialog; the countdown is paused
                // while the dialog is shown.
                new DialogInfoClases23NoEquip(P9.this);
            }
        });

        // Ticks every 100 ms, so the label and bar update about ten times per second.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds are truncated, e.g. 49999 ms shows "49".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 (500 for 50 s) gives a percentage, e.g. 50000 → 100
                    // and 25000 → 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Self-cancellation is how a pause flag stops this timer; the flags are not
                    // checked anywhere else during the run.
                    this.cancel();
                }
            }
            public void onFinish() {
                // Both the whistle and the voice default to on when the user has not set them.
                boolean pito = sharedPref.getBoolean("pito", true);
                    if (pito) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                boolean isChecked = sharedPref.getBoolean("voz", true);
                    if (isChecked) {
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }
                progressBar.setProgress(0);
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities beneath this one in the task,
                // whereas the left and right buttons call only finish().
                finishAffinity();
            }
        }.start();

        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first; the countdown is then paused so it does not run on
                // behind the dialog.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, url);
                // Sharing pauses the countdown, so the user must press play on return unless
                // onStop had marked it for resuming.
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the resume before the timer restarts, when voice is enabled.
                boolean isChecked = sharedPref.getBoolean("voz", true);
                if (isChecked) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last ticked value, e.g. a pause at 31400 ms gives
                // a 31400 ms timer whose first tick shows 31 s and about 62 percent.
                long time = timeRemaining;
                // Resuming cancels the earlier timer and starts a new one from timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar continues from where
                            // it stopped instead of refilling to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }
                    // Same finish sequence as the first timer, so a resumed countdown ends exactly
                    // like an uninterrupted one.
                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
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

        ImageView stop = findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; its next tick, within 100 ms, sees isPaused and
                // cancels itself, leaving timeRemaining at the last shown value.
                isPaused = true;
                boolean isChecked = sharedPref.getBoolean("voz", true);
                if (isChecked) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled keeps onStop from scheduling a resume while this screen is being
                // replaced by M8.
                isCanceled = true;
                boolean isChecked = sharedPref.getBoolean("voz", true);
                if (isChecked) {
                    String previo = ejercicio0Name;
                    ttsManager.initQueue(previo);
                }
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same as the left button but moves forward to M9, announcing ejercicioName.
                isCanceled = true;
                boolean isChecked = sharedPref.getBoolean("voz", true);
                if (isChecked) {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Builds and shows the exit confirmation in its constructor. The close and continue buttons
     * only dismiss it and leave the countdown paused until play is pressed. The exit button
     * cancels the routine, finishes this screen and opens Cl23Act.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also dismisses the dialog with the
            // countdown still paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape.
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
                    // isCanceled stops any later tick and keeps onStop from arranging a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl23Act.class));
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

    /**
     * The GIF restarts on every start, even while the countdown stays paused; only a countdown
     * that onStop interrupted is resumed.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking play rebuilds the timer from timeRemaining and, if voice is on, speaks the
            // resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is cancelled and marked for resuming; one the
        // user paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here because no further tick would otherwise stop it while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back opens the exit dialog instead of closing the screen.
        new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*------------------- admob ---------------------------------------*/

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Requests an ad marked for the DEVICE_ID test device; the listener callbacks are empty, so
     * load and close events have no effect.
     */
    private void setUpBottomBanner() {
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
        // Each banner lifecycle call is guarded against a null banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner together with the activity; onResume resumes it.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
