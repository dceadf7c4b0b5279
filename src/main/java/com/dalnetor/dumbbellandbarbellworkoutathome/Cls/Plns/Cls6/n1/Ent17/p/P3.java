/*
 * Runs one timed exercise step in a workout: it shows the exercise GIF from assets, counts down 40
 * seconds with a reversed progress bar and a seconds label, and plays optional whistle and voice
 * cues, and it shows an ad banner only when no subscription flag is stored. The timer callbacks,
 * button handlers and lifecycle methods coordinate through the shared fields isPaused, isCanceled,
 * timeRemaining and resumeOnStart. Pausing only sets a flag, which the next tick turns into
 * cancel(). Continuing builds a new timer from the saved remaining time. When time runs out, or
 * the right arrow is tapped, the screen opens M3; the left arrow opens M2; and the exit dialog
 * goes back to Clase6Nivel1Entreno17.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.Clase6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.DialogInfoClases6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * ejercicioName is the title and is spoken when moving forward or when the timer ends,
     * ejercicio0Name is spoken when stepping back to M2, and the rest are handed to the detail
     * screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo =  findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and sets isPaused, so the next tick cancels the
        // countdown; nothing here resumes it, so the user must tap continue afterwards.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno17(P3.this);
            }
        });

        // Values for the exercise; the GIF name must match a file in the app's assets folder,
        // because it is opened with getAssets().open below.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";


        // The shared layout has more exercise slots than this step uses, so slots 11 to 15 are
        // hidden.
        ejer11 =  findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 =  findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 =  findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 =  findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 =  findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView ejercicioText =  findViewById(R.id.titulo);
        ejercicioText.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);
        // Loads the whole GIF into memory before animating; if the asset can't be read, the
        // IOException is swallowed and the screen runs without an animation, while later start and
        // stop calls still go to the empty view.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer3 =  findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView inicioFoto =  findViewById(R.id.image);
        inicioFoto.setImageResource(R.drawable.clases_06);

        // Final copies are taken because the anonymous listener below captures these values as
        // they are at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise under the keys titulo, desc, gif and
                // video, so those keys must match what DetailActCls reads.
                Intent detailIntent = new Intent(P3.this, DetailActCls.class);
                detailIntent.putExtra("titulo",titu);
                detailIntent.putExtra("desc",des);
                detailIntent.putExtra("gif",g);
                detailIntent.putExtra("video",v);
                startActivity(detailIntent);
            }
        });

        mBottomBanner =  findViewById(R.id.av_bottom_banner);

        // Any one of the three stored subscription flags hides the banner; only when all three are
        // false (missing keys read as false) is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView ejercicioText1 =  findViewById(R.id.textPausa);
        ejercicioText1.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds; it sets both the timer length and the progress scale, so changing
        // it keeps the bar spanning 0 to 100.
        duration = Integer.parseInt("40");

        progressBar =  findViewById(R.id.progressBar);
        // Rotated 180 degrees so that the bar visibly drains as the progress value drops toward
        // zero.
        progressBar.setRotation(180);

        textView =  findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms; the timer ticks every 100 ms.
        long millisInFuture = (duration * 1000);
        countDownTimer = new CountDownTimer(millisInFuture, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never cancels the timer directly: the first tick after isPaused or
                // isCanceled is set cancels it, so the displayed time and timeRemaining stop at
                // the last value from a tick that was not paused.
                if ( !isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Maps the remaining ms to 0–100: with duration 40 the divisor is 400, so
                    // 40000 ms gives 100, 20000 gives 50 and 399 gives 0. The label shows whole
                    // seconds truncated, e.g. 39999 ms shows 39.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    // Saved so that the continue button can restart from this point.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both cue settings default to on when the user never changed them.
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent ejercicioIntent = new Intent(P3.this, M3.class);
                startActivity(ejercicioIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the same task,
                // so Back from M3 doesn't return into the workout flow.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose =  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog leaves the timer paused; only continue or the exit button inside it
                // changes state further.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store link as plain text through the system chooser, after
                // pausing the timer.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView imageView =  findViewById(R.id.continuar);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume path: it clears both flags first so the new timer's ticks are not
                // cancelled at once.
                if (sharedPref.getBoolean("voz",true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last ticked remaining time; if no tick was recorded yet, this
                // is still 0.
                long mills = timeRemaining;
                // Cancels the old timer so that two timers never tick at once and update the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This callback repeats the first timer's logic so that a resumed countdown
                // behaves the same as the initial one.
                countDownTimer = new CountDownTimer(mills, 100L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if ( !isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent ejercicioIntent = new Intent(P3.this, M3.class);
                        startActivity(ejercicioIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause =  findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses by flag only; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets isCanceled as well as isPaused, so that onStop doesn't schedule an
                // automatic resume for this finishing screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent ejer10Intent = new Intent(P3.this, M2.class);
                startActivity(ejer10Intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's end, this uses finish(), so only this screen is removed from
                // the back stack.
                finish();
            }
        });

        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skipping forward goes to the same screen the countdown opens when it ends, but
                // without the whistle.
                Intent ejer12Intent = new Intent(P3.this, M3.class);
                startActivity(ejer12Intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on first start too; resumeOnStart is false then, so only the animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler to rebuild the timer from timeRemaining after
            // the app was in the background.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resuming; a countdown the user
        // paused stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave directly; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog at once; no reference is kept, and both close and
     * continue only dismiss it, leaving the timer paused.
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
                    // Marks the countdown cancelled before leaving, so that pending ticks cancel
                    // the timer and onStop doesn't arm a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno17.class));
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

    // **********GIF************
    private GifImageView gifImageView;

    // **********VOICE MGR*******************
    private TTSManager ttsManager = null;

    // **********PROGRESS BAR*******************
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, also used as the progress divisor (duration × 10).
     */
    private int duration;
    private TextView textView;
    /**
     * Set by every pausing action and by onStop; cleared only by the continue handler.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so that the timer is not resumed afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick that was not paused, used to start the replacement
     * timer.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    //***********SP***********
    private SharedPreferences sharedPref;

    //********************************** Métodos SP **********************************************
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; subscription flags live in their own file, separate from
        // the default preferences that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never written.
     */
    public boolean getSubscribeItemValueFromPref(String itemID) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemID, false);
    }
    /**
     * commit writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String itemID, boolean state) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(itemID, state);
        edit.commit();
    }
    public static final String PREF_FILE = "MyPrfDB";

    //AdMob
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        // Builds an ad request that registers DEVICE_ID as a test device, then loads it into the
        // banner found in onCreate.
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

    //Admob Activity lifecycle methods
    @Override
    public void onResume() {
        super.onResume();
        // The banner view is assigned in onCreate before these callbacks run; it is resumed,
        // paused and destroyed along with the activity even when it was hidden for subscribers.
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
