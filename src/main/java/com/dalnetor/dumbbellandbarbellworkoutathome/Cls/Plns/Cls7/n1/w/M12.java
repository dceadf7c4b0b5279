/*
 * Runs one timed exercise step of a workout plan. It shows the exercise name and a looping GIF,
 * then counts down 35 seconds with a rotated progress bar and a seconds readout. When the
 * countdown ends it can whistle, can speak the next exercise by text-to-speech, and then replaces
 * itself with P13. Every button writes the shared isPaused and isCanceled flags, and each timer
 * tick reads them to stop itself. The continue handler and onStart rebuild the timer from
 * timeRemaining, while onStop and onStart pause and resume a running countdown when the screen
 * leaves view. A banner ad is loaded unless a subscription flag is stored in the MyPrfDB
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity{
    /**
     * Stays null until near the end of onCreate. The click handlers that speak can only run after
     * onCreate returns, so by then they see the initialized manager.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds. It also scales the progress value: dividing milliseconds by
     * duration*10 turns the remaining time into a percentage.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Last millisecond count written by a running tick, and the point the continue handler
     * restarts from. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, and consumed once by onStart to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * The timer is never stopped directly by the buttons. Each 100 ms tick checks this flag and
     * cancels itself without updating the display, so the readout and timeRemaining freeze at the
     * last value written.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left (previous, next or exit). Only the continue handler
     * clears it again.
     */
    private boolean isCanceled = false;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in this named store, opened with mode 0 (private), not in the
     * default preferences used for the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id that has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String subItemId) {
        return getPreferenceObject().getBoolean(subItemId, false);
    }
    /**
     * commit writes synchronously, so a following read through getSubscribeItemValueFromPref sees
     * the new value.
     */
    public void saveSubscribeItemValueToPref(String subItemId, boolean purchased) {
        getPreferenceEditObject().putBoolean(subItemId, purchased).commit();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog only pauses; closing it does not resume, so the user
                // must tap continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel1(M12.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z39);

        ImageView ic_plan = (ImageView)findViewById(R.id.image);
        ic_plan.setImageResource(R.drawable.clases_07);
        final TextView titleTextView = (TextView)findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        // Reads the whole GIF asset into a byte array for GifImageView. If opening or reading
        // fails, the exception is dropped, the view shows no animation and the rest of setup
        // continues.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ioe) {
        }
        // Final copies let the anonymous click listener pass these values as extras to
        // DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen opens on top while this activity stays alive. The pause flag
                // stops the timer at its next tick, so the countdown does not run behind it.
                Intent i = new Intent(M12.this, DetailActCls.class);
                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        // The default preferences hold the "voz" (speech) and "pito" (whistle) switches. Both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String sec_time = "35";
        // The fixed text "35" gives a 35-second exercise.
        duration = Integer.parseInt(sec_time);
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        boolean v = M12.this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || M12.this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || M12.this.getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        // If any of the three subscription flags is true, the banner is hidden and no ad request
        // is made.
        if (v) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                long startTime = timeRemaining;
                // Cancels the previous timer first so only one timer updates the text, the
                // progress bar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Builds a fresh timer for the remaining time rather than restarting the old one,
                // ticking every 100 ms.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds are truncated, so 34999 ms shows "34".
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms
                            // gives 50, and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration*10));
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
                boolean t = sharedPref.getBoolean("voz", true);
                if (t) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean t = sharedPref.getBoolean("voz", true);
                if (t) {
                    String desp = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(desp);
                }
                // Only the flag is set here. The timer cancels on its next tick, and timeRemaining
                // keeps the value the continue handler will resume from.
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer. Because onStop sees
                // isPaused, it also will not schedule a resume.
                isPaused = true;
                isCanceled = true;
                boolean t = sharedPref.getBoolean("voz", true);
                if (t) {
                    String pau = getResources().getString(R.string.pausa);
                    String actual = ejercicioName;
                    ttsManager.initQueue(pau+actual);
                }
                // Goes back to the previous step P12 with no transition animation and finishes
                // this screen, so it is not left in the back stack.
                Intent intent = new Intent(M12.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean t = sharedPref.getBoolean("voz", true);
                if (t) {
                    String pau = getResources().getString(R.string.pausa);
                    String actual = ejercicioNext;
                    ttsManager.initQueue(pau+actual);
                }
                // Skips ahead to P13 with the same no-animation, finish-this-screen sequence used
                // when the countdown ends.
                Intent intent = new Intent(M12.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is built and shown by its constructor. The countdown stays paused
                // after it is dismissed until continue is tapped.
                new DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain from the opposite side as the progress value
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds times 1000 gives 35000 ms, which is the first value the progress formula
        // turns into 100.
        long startTime = duration*1000;
        // First timer of the screen. It uses the same tick logic as the one rebuilt by the
        // continue handler.
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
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
        // The animation restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, which clears both flags, rebuilds the timer
            // from timeRemaining and speaks the resume phrase if speech is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is auto-resumed later. If the user had already paused, the
        // countdown stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so the back key never leaves directly; it opens the close dialog
        // and pauses instead.
        new DialogCerrarRutina(M12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the exit confirmation in its constructor. The instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any pending tick. finishAffinity closes this activity and
                    // the ones below it in the task before C7ActN1 is opened fresh.
                    isCanceled = true;
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), C7ActN1.class);
                    startActivity(i);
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
     * Called from onFinish of whichever timer reached zero, either the first one or one rebuilt by
     * continue.
     */
    private void onCountdownFinish() {
        final boolean t;
        // The last tick may have left a small value such as 1 on the bar, so it is forced to 0.
        progressBar.setProgress(0);
        t = sharedPref.getBoolean("pito", true);
        if (t) {
            SoundPool.playWhistle(getApplicationContext());
        }
        final boolean h = sharedPref.getBoolean("voz", true);
        if (h) {
            String pau = getResources().getString(R.string.pausa);
            String actual = ejercicioNext;
            ttsManager.initQueue(pau+actual);
        }
        // Uses the same target as the right arrow, so finishing the countdown and skipping both
        // lead to P13.
        Intent intent = new Intent(M12.this, P13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device through the builder.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad triggers no behaviour here.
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
        // The banner's lifecycle is forwarded even when a subscription has hidden it, since the
        // view reference is still set.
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
