/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise's title and looping
 * GIF, counts down 40 seconds on a text label and a progress bar, then moves on to the next
 * screen. All timing state sits in the isPaused, isCanceled and timeRemaining fields. The
 * countdown's tick callback reads and writes them, while the pause and navigation handlers only
 * set the flags and let the next tick cancel the timer. The play button builds a fresh timer from
 * the saved remaining time, and onStop and onStart reuse that path to stop and resume the count.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.C5N2E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.DialogInfoClases5Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M8 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate, so click handlers that use it can only run after it
     * exists.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Default preferences, read for the "voz" switch that gates spoken prompts and the "pito"
     * switch that gates the whistle; both default to true. They are separate from the PREF_FILE
     * store that holds subscription flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, set to 40 in onCreate. It is also the base of the progress
     * formula: millisUntilFinished / (duration * 10) maps 40000 ms to 100 and 20000 ms to 50.
     */
    private int duration;
    /**
     * Set by every handler that stops the count. The timer is never stopped directly; it cancels
     * itself on its next tick when this flag or isCanceled is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (previous, next, exit) so a pending tick cannot touch the views;
     * only the play button resets it.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in ms, recorded by a tick that ran while active; the play button
     * restarts from it. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so onStart resumes it once and clears the
     * flag; a count the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Private preference file holding subscription flags keyed by SubsActivity's ids; mode 0 is
     * Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on each banner ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for an item never stored, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the GIF and sets isPaused, so the next tick cancels the countdown while
                // the info dialog is open; the play button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                // Call Popup
                new DialogInfoClases5Nivel2Entreno11(M8.this);
            }

        });

        ejercicioName =  getResources().getString(R.string.z55);
        ejercicioDesc =  getResources().getString(R.string.Desc_z55);
        ejercicioGif =  "z55.gif";
        ejercicioVideo =  "yadSyxuu0DA";
        // Name announced when this screen hands over to P9, whether by the next button or by the
        // countdown ending.
        ejercicioNext =  getResources().getString(R.string.z64);

        //Set Img
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);;

        //Set titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Set Gif Image
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for the GIF view. On IOException the view is left
        // without an image and the rest of the setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies, so the anonymous info listener below can capture them.
        final String title =  ejercicioName;
        final String desc =  ejercicioDesc;
        final String gif =  ejercicioGif;
        final String video =  ejercicioVideo;

        //Set Img

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        //Info
        LinearLayout info= (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses the count, then opens the detail screen with the title, description, GIF
                // asset name and video id under the "titulo", "desc", "gif" and "video" keys.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M8.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                M8.this.startActivity(intent);
            }

        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is set, the banner is hidden and the inner checks
        // just hide it again. When it is not set, an ad is loaded whatever the other two flags
        // hold.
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

        //Play Button
        ImageView continuar= (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Copied to a local before the new timer's ticks overwrite the field.
                long timeRemaining = M8.this.timeRemaining;

                // The old timer is cancelled first so two timers never write into the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer: with duration 40, 30000 ms left
                            // gives 75.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Store the remaining time
                            M8.this.timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled state ends this timer from inside its own
                            // tick, and timeRemaining keeps the last active value.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }

        });

        //Pause Button
        ImageView pausa= (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the GIF is stopped here; the timer cancels itself on its next tick once
                // isPaused is set below.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }

        });

        //prevButton
        ImageView left= (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both flags so the running timer cancels itself at its next tick, announces
                // the current exercise's name, then replaces this screen with P8 without a
                // transition animation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa)+ ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(M8.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        //nextButton
        ImageView right= (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the previous button but goes to P9 and announces ejercicioNext, the same
                // hand-over that onCountdownFinish performs.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa)+ ejercicioNext;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(M8.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Call Popup
                new DialogCerrarRutina(M8.this);

                // The exit dialog is already showing; the count is held until the user presses
                // play again.
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses, then offers a fixed plain-text message through the system share chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                // Share app link
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }

        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds times 1000 gives 40000 ms as the starting time.
        long totalTimeMillis = duration * 1000;

        // The first countdown starts as soon as the screen is created, with no play press needed.
        countDownTimer = new CountDownTimer(totalTimeMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Store the remaining time
                    M8.this.timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the count stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the play button's own handler, so the new timer starts from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a running count is stopped and remembered. countDownTimer is set in onCreate, so it
        // exists here.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it opens the exit dialog and pauses the count.
     */
    @Override
    public void onBackPressed() {
        // Call Popup
        new DialogCerrarRutina(M8.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Dialog CerrarRutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            // The close icon and the continue button both only dismiss the dialog, so the count
            // stays paused until play is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the count cancelled, finishes this activity together with those below
                    // it in the task that share its affinity, then starts C5N2E11 from the
                    // application context.
                    isCanceled = true;
                    finishAffinity();


                    Intent intent = new Intent(getApplicationContext(), C5N2E11.class);

                    startActivity(intent);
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
     * Called when a countdown runs out. It empties the bar, plays the whistle and announces the
     * next exercise when their switches are on, then replaces this screen with P9 without a
     * transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa)+ ejercicioNext;
            ttsManager.initQueue(texto);
        }

        Intent intent = new Intent(this, P9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds a banner request that includes the test-device id and loads it into the bottom
        // banner; both listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * Forwards the activity lifecycle to the banner, so ad work pauses and resumes with the
     * screen. The null check guards calls made before onCreate has assigned the view.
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
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
