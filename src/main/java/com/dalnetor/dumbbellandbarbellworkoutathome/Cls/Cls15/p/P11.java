/*
 * Runs a timed exercise screen. It plays an exercise GIF from assets and counts down 40 seconds in
 * 100 ms ticks, showing the seconds in a text view and on a reversed progress bar. On completion
 * it can whistle and speak the exercise name, then opens M11 and finishes the task's stacked
 * activities. Pause, info, share, close and back set isPaused, and the running timer cancels
 * itself on its next tick; the continue button builds a fresh timer from timeRemaining. onStop and
 * onStart use resumeOnStart so that only a timer that was actually running is halted and later
 * restarted automatically.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Countdown length in seconds, also used to scale progress: each progress unit is duration*10
     * ms, so 40 s gives 400 ms per unit and 100 units in all.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private  TTSManager ttsManager = null;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Checked only inside onTick, so setting it stops the timer at most one 100 ms tick later
     * rather than immediately.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left (previous, next or exit) so neither a tick nor onStop
     * treats the timer as still running.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the display; continue restarts from here, so
     * up to one tick interval is counted again.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running timer, so a timer the user paused stays
     * paused after the app returns.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    private AdView mBottomBanner;
    /**
     * Registered on each ad request as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Subscription flags live in this file, opened with mode 0 (private), separate from the
     * default preferences that hold the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so an unknown item counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously before returning; its boolean result is discarded.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Spoken when the left arrow leads to M10; ejercicioName is spoken on the forward paths to
        // M11.
        ejercicio0Name = getResources().getString(R.string.z65);
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif ="z74.gif";
        // Only forwarded to DetailActCls as the "video" extra.
        ejercicioVideo = "RbeZLKiAk50";

        TextView ejercicioNombre = findViewById(R.id.titulo);
        ejercicioNombre.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Continua con la carga del GIF
        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory; if the asset
            // cannot be read the view gets no image and setup still continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicioImage = findViewById(R.id.ejer11);
        ejercicioImage.setImageResource(R.drawable.ic_ejercicios);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejercicioImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_15);

        // Final copies let the anonymous listener send these four values as the titulo, desc, gif
        // and video extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, coming back from the detail
                // screen does not auto-resume; the user must tap continue.
                isPaused = true;
                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases15NoEquip dialog = new DialogInfoClases15NoEquip(P11.this);
            }
        });

        // If any of the monthly, biyearly or yearly flags is true the banner is hidden and no ad
        // request is made.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Check if the user has subscribed, then don't show the banner Ad
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // means it is subscribed.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Show the Banner Ad
            setUpBottomBanner();
        }

        TextView textpausa = findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);

        ImageView left = findViewById(R.id.left);
        ImageView right = findViewById(R.id.right);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed string, so duration is always 40 here.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain in the opposite direction as the progress
        // value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS must be initialised here, before any listener or onFinish queues speech.
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms; for durations up to about 2.1 million seconds the int product
        // cannot overflow.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime,100) {
            public void onTick(long millisUntilFinished) {
                // Setting isPaused or isCanceled makes it cancel itself on its next tick, at most
                // 100 ms later. timeRemaining keeps the value from the last tick that ran.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Example: 30000 ms left / (40 * 10) = 75, so three quarters of the bar
                    // remains.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // Both sound switches default to true when the user never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P11.this,M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from M11 does not return to this screen.
                finishAffinity();
            } }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer keeps running until its next tick sees isPaused.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of the store link through the system chooser.
                Intent compartir = new Intent(Intent.ACTION_SEND);
                compartir.setType("text/plain");
                String linkApp = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                compartir.putExtra(Intent.EXTRA_TEXT, linkApp);
                startActivity(Intent.createChooser(compartir,"Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                // Clearing both flags lets the new timer's ticks update the display again.
                isPaused = false;
                isCanceled = false;
                long startTime = timeRemaining;
                // Cancels any timer still alive so repeated taps cannot leave two timers writing
                // the display and both firing onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer built in onCreate; a change to one must
                // be repeated in the other.
                countDownTimer = new CountDownTimer(startTime,100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P11.this,M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    } }.start();
            } });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The current timer cancels itself on its next tick and timeRemaining keeps the
                // last value for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            } });

        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled also keeps onStop, which runs during the transition, from scheduling
                // an auto-resume.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(P11.this,M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish this uses finish, so only this activity is closed.
                finish();
            } });

        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P11.this,M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            } });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start; whether the timer runs depends only on resumeOnStart.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener to rebuild the timer from timeRemaining and
            // clear the pause flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume; a paused or cancelled one is left
        // as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog at once; no reference needs to be kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside or back leaves the timer paused, as the close and
            // continue buttons do; only the main continue button restarts it.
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
                    // isCanceled is set before finish so no later tick or onStop restarts the
                    // countdown.
                    isCanceled = true;
                    finish();
                    // Returns to Cl15Act instead of M10 or M11.
                    startActivity(new Intent(getApplicationContext(), Cl15Act.class));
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
     * Called only when no subscription flag is set; the request carries the test device id.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd, and its callbacks only call the superclass.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();}
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover a layout without the banner view; the ad view follows the
        // activity's resume, pause and destroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();}
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();}
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();}
    }
}
