/*
 * A ten-second lead-in screen for one exercise: it loops the exercise GIF and counts down with a
 * timer and a progress bar, then opens M7. Pause, the info and share buttons, the close dialog and
 * onStop only raise isPaused, and the running timer's next tick cancels itself. Continue, and
 * onStart through it, rebuild the timer from timeRemaining. At the end, depending on the "pito"
 * and "voz" settings, it whistles or speaks the exercise name before switching screens. A bottom
 * banner ad loads unless the stored monthly flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.C5N3E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.DialogInfoClases5Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken when moving left. ejercicioName is the shown title and is spoken on
     * the right button and when the countdown ends.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    private TTSManager ttsManager = null;

    // Screen views
    private TextView textView;
    private ProgressBar progressBar;

    // Interval and playback
    private int duration;
    /**
     * The timer's own tick sees these flags and cancels itself within about 100 ms, so a paused or
     * left screen never reaches onFinish.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last value seen by a running tick, in milliseconds. Continue starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared again in onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Holds the default preferences, which store the "pito" and "voz" settings. The subscription
     * flags live in the separate PREF_FILE store.
     */
    private SharedPreferences sharedPref;
    String ejercicioVideo;
    private AdView mBottomBanner;
    String ejercicioDesc;

    //Shared Preference
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Both helpers open the same PREF_FILE store in mode 0, so reads and writes share one file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so the app counts as unsubscribed until a flag
     * is saved.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // This only pauses the countdown. Nothing here restarts it, so the user must tap
                // continue.
                new DialogInfoClases5Nivel3Entreno4(P7.this);
            }
        });

        // These locals are each assigned once, so the detail-button listener below can capture
        // them.
        String titulo;
        String video;
        String desc;
        String gif;
        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        // ejercicioGif names an asset file read below. ejercicioVideo is passed unchanged to
        // DetailActCls.
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        titulo = ejercicioName;
        desc= ejercicioDesc;
        gif = ejercicioGif;
        video= ejercicioVideo;
        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // The asset is read whole into a byte array for the GIF view. On IOException the view gets
        // no image, but setup goes on and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer1 = findViewById(R.id.ejer7);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        LinearLayout goToDetalle = findViewById(R.id.info);
        goToDetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the ad loads. When it is true the banner is hidden
        // whatever the biyearly and yearly flags hold.
        if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Get preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixes the lead-in at 10 seconds. The tick math below scales progress by this value.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 10 × 1000 gives 10000 ms, with a tick about every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 turns the remaining milliseconds into hundredths
                    // of the interval. For example, 10000 / 100 = 100 at the start, 4550 / 100 =
                    // 45 midway, and the label then shows 4550 / 1000 = 4.
                    int remaining = (int)(millisUntilFinished /
                            (duration * 10));
                    progressBar.setProgress(remaining);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {

                // Both settings default to true when never saved, so the whistle and the voice are
                // on unless they were turned off.
                if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textoName = ejercicioName;
                    ttsManager.initQueue(textoName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task that share
                // its affinity, so back from M7 does not land here. The left and right buttons
                // call only finish().
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon acts like the back key: it shows the exit dialog and freezes the
                // countdown.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap cancels the old timer and starts a fresh one from timeRemaining.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoName);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel it.
                isPaused = false;
                isCanceled = false;

                // The new timer runs only for the time left when the last running tick fired, so
                // the label and bar carry on from where they stopped.
                long start = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(start, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int remaining = (int)(millisUntilFinished /
                                    (duration * 10));
                            progressBar.setProgress(remaining);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoName = ejercicioName;
                            ttsManager.initQueue(textoName);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here. timeRemaining keeps the last running tick's
                // value for continue to resume from.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoName);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the timer at its next tick before
                // onFinish can open M7 a second time. It also keeps onStop from arranging a resume
                // while this activity closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoName = ejercicio0Name;
                    ttsManager.initQueue(textoName);
                }
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity finishes here, with no transition animation, unlike the
                // countdown's end.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to the same next screen the countdown opens on finish, without
                // waiting for it and without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoName = ejercicioName;
                    ttsManager.initQueue(textoName);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarted on every return to the foreground. A countdown that onStop paused resumes; one
        // the user paused stays paused until continue is tapped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue handler, so it also speaks the sn_weiter prompt when
            // "voz" is on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a countdown that is still running is marked to resume later. Here the timer is
        // cancelled at once rather than waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same confirm dialog as the close icon and
        // pauses the countdown.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner(){
        // DEVICE_ID is registered as a test device on the request. The listener callbacks do
        // nothing.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner gets these lifecycle calls even when it was hidden and never loaded.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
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

    /**
     * An inner class, so its listeners can set the outer isCanceled flag and call the activity's
     * finish(). The constructor builds and shows the dialog, and the object itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // When cancelable, back or a tap outside closes the dialog like the X button. In each
            // case the countdown stays paused until continue is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonCerrar = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarA = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finish() only schedules the close, so C5N3E4 is still started afterward.
                    // Setting isCanceled keeps onStop from arranging a resume.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), C5N3E4.class);
                    startActivity(intent);
                }
            });

            buttonContinuarA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // The dialog's Continue button only dismisses the dialog. It does not restart the
            // countdown.
            dialog.show();
        }
    }
}
