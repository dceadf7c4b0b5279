/*
 * Runs one timed exercise screen: it plays an exercise GIF from the assets, counts down 50 seconds
 * on a text timer and a progress bar, and then opens the P13 screen. The click handlers, the timer
 * callbacks and the lifecycle methods share the isPaused, isCanceled and timeRemaining fields.
 * Pausing sets a flag, and the next tick then cancels the timer. Resuming builds a new timer from
 * timeRemaining. Voice prompts go through TTSManager when the "voz" preference is on, and a
 * whistle plays when "pito" is on. A bottom banner ad is loaded unless a stored subscription flag
 * hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w;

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
import com.google.android.gms.ads.AdRequest;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.DialogInfoClases7Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Package-private exercise data set in onCreate: ejercicioNext is the name spoken when moving
     * on, and the other four are also passed to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the divisor base for the progress value in onTick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    public final static String PREF_FILE = "MyPrfDB";
    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Set by every pause-like action; the next tick that sees it true cancels the running timer
     * instead of updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or quitting, so that any pending tick stops the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the views, so it can lag the real timer
     * by up to one 100 ms interval; Continuar restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that stopped a running timer and the next onStart, which then
     * resumes it.
     */
    private boolean resumeOnStart = false;

    //shareprefrance get
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; this named file holds the subscription flags, which are separate
        // from the default preferences used for "voz" and "pito".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //shareprefrance edit
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //get & save data to & from sharepref
    public boolean getSubscribeItemValueFromPref(String pref_name) {
        SharedPreferences pref = getPreferenceObject();
        // An absent key reads as false, so a flag counts as unsubscribed until it has been saved
        // as true.
        return pref.getBoolean(pref_name, false);
    }

    public void saveSubscribeItemValueToPref(String pref_name, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(pref_name, value);
        // commit writes synchronously and returns a success boolean, which is ignored here.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView Info = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and marks the timer paused; the user must press
        // Continuar to start it again.
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel3(M12.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z39);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        final TextView txtTitulo = findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);



        // The whole GIF asset is read into memory and handed to the view as bytes. If opening or
        // reading throws, the exception is dropped and the view shows no animation.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imgTool = findViewById(R.id.ejer12);
        imgTool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout txtInfo = findViewById(R.id.info);
        txtInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the four values under the keys "titulo", "desc",
                // "gif" and "video".
                Intent detail = new Intent(M12.this, DetailActCls.class);
                detail.putExtra("titulo", titulo);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        //create default shareprefrance
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 50 seconds, which becomes 50 * 1000 = 50000 ms further down.
        duration = Integer.parseInt("50");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored true, and an ad is requested
        // only in the else branch; the nested biyearly and yearly checks set the same GONE state.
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

        final ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both flags before the new timer starts, because onTick cancels itself
                // when either flag is set.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long time = timeRemaining;
                // The old timer is cancelled first, so two timers never update the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is millis / (duration * 10) = millis / 500, so 50000 ms
                            // gives 100, 25000 ms gives 50 and 499 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // An absent "voz" key defaults to true, so prompts are spoken unless they were
                // turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String temp = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(temp);
                }
            }
        });
        ImageView Pausa = findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String temp = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(temp);
                }
                // Only the flag is set here; the running timer is cancelled on its next tick,
                // within about 100 ms.
                isPaused = true;
            }
        });
        ImageView Left = findViewById(R.id.left);
        Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the timer cannot reach onFinish and open a
                // second screen after this one finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String temp = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    ttsManager.initQueue(temp + text);
                }
                Intent detail = new Intent(M12.this, P12.class);
                startActivity(detail);
                // Zero animation resources switch to the new screen with no transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView Right = findViewById(R.id.right);
        Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String temp = getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    ttsManager.initQueue(temp + text);
                }
                Intent detail = new Intent(M12.this, P13.class);
                startActivity(detail);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView Close = findViewById(R.id.buttonClose);
        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the close dialog leaves isPaused true even if the dialog is dismissed,
                // so the countdown stays stopped until Continuar is pressed.
                new DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView Share = findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text share through the system chooser; the GIF and timer stay
                // paused while the chooser is shown.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String extraText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, extraText);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // The progress bar and timer text are looked up before the first timer is built below, so
        // its ticks never see null views.
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so it empties from the opposite side as the
        // value drops.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);

        //create ttsmanager object to play text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //time = duration in seconds converted to milliseconds
        long milliseconds = 1000;
        long seconds = duration;
        long time = milliseconds * seconds;
        //time in milisecond, interval in milisecond
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down: 49999 ms shows 49.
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
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * onStart also runs right after onCreate, but resumeOnStart is false then, so only the GIF is
     * restarted.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continuar handler, so resuming after the screen returns also speaks the
            // continue prompt and builds a fresh timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is remembered for resumption; a screen the
        // user had already paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer was assigned in onCreate, so it is non-null here.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back never closes the screen directly; it opens the quit dialog and
     * pauses instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M12.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows a custom quit dialog as a side effect of construction; the instance itself
     * is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, Back or a tap outside dismisses it, just as the
            // Cerrar and Continuar buttons do, and the timer stays paused.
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
                    // isCanceled is set first so any pending tick stops the timer. finishAffinity
                    // then closes this activity and the ones below it in the task before C7ActN3
                    // is started.
                    isCanceled= true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C7ActN3.class));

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
     * Runs when a timer reaches zero, and does the same switch to P13 as the right arrow but with
     * a whistle.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small value, for example 1 at 599 ms, so the bar is cleared
        // explicitly.
        progressBar.setProgress(0);
        //play whistle sound (pito) after countdown finish
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String temp = getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            // The spoken prompt is the pausa string followed directly by the next exercise's name.
            ttsManager.initQueue(temp + text);
        }
        Intent detail = new Intent(M12.this, P13.class);
        startActivity(detail);
        overridePendingTransition(0, 0);
        finish();

    }


    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; the ad loads only when setUpBottomBanner
        // is called, that is, when the monthly flag is false.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so loading and closing the ad change nothing on this
        // screen.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // The banner view is forwarded the activity's resume, pause and destroy events so that it
        // follows the activity lifecycle.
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
