/*
 * Runs the ten-second rest screen shown before a giant-set exercise. It shows that exercise's
 * title and looping GIF and counts down on a text view and a progress bar. At zero it plays a
 * whistle and speaks the exercise name if those settings are on, then opens MainActivity3. Every
 * button, lifecycle callback and timer tick shares the flags isPaused and isCanceled: a tick that
 * sees either flag set cancels its own timer, and timeRemaining keeps the last live millisecond
 * count so continuar can start a fresh timer from it. onStop and onStart use resumeOnStart to hand
 * a running count across a trip to the background.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity
{
    private AdView mBottomBanner;
    /**
     * Name of the private preferences file that holds the subscription flags. Both helpers below
     * open it through the application context with mode 0, the private mode, so they read the same
     * file whichever screen calls them.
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
     * Returns false for a key that was never stored, so a device with no saved purchase state is
     * treated as unsubscribed and shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String item)
    {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }
    /**
     * commit() writes synchronously before returning, so a read made straight afterwards sees the
     * new value.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        editor.commit();
    }
        public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
        private TTSManager ttsManager = null;

        String ejercicioName;
        String ejercicioName0;
        String ejercicioDesc;
        String ejercicioGif;
        String ejercicioVideo;
        private GifImageView gifImageView;

        private SharedPreferences sharedPref;
        private ProgressBar progressBar;
        private TextView textView;
        /**
         * Countdown length in whole seconds. It also sets the divisor in the progress formula used
         * by both timers.
         */
        private int duration;
        private boolean isPaused = false;
        private boolean isCanceled = false;
        /**
         * Milliseconds left at the last tick that ran while neither flag was set. continuar
         * restarts from this value, so it is only written on live ticks.
         */
        private long timeRemaining = 0;
        private CountDownTimer countDownTimer;
        /**
         * Set by onStop when it interrupted a running count. onStart reads it once and clears it.
         */
        private boolean resumeOnStart = false;

        @Override
        protected void onCreate ( Bundle savedInstanceState )
        {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio_giantset);

            // Name spoken when the left arrow goes back to the previous exercise.
            ejercicioName0 = getResources().getString(R.string.man_m3_7);

            ejercicioName = getResources().getString(R.string.man_m3_22);
            ejercicioDesc = getResources().getString(R.string.Desc_man_m3_22);
            ejercicioGif = "man_m3_22.gif";
            ejercicioVideo = "N2RsY3175lM";

            TextView titulo = (TextView) findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

            gifImageView = (GifImageView) findViewById(R.id.gifImageView);
            try
            {
                // Reads the whole GIF asset into memory. If the asset cannot be opened the
                // exception is swallowed and the view stays without animation.
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            }
            catch (IOException ignored) {}

            ImageView icon = (ImageView) findViewById(R.id.ejer3);
            icon.setImageResource(R.drawable.ic_ejercicios);
            icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

            ImageView nivel_3 = (ImageView) findViewById(R.id.image);
            nivel_3.setImageResource(R.drawable.clases_b_03);

            // These locals capture the current values for the detail screen's extras inside the
            // listener below.
            final String finalTitulo = ejercicioName;
            final String finalDesc = ejercicioDesc;
            final String finalGif = ejercicioGif;
            final String finalVideo = ejercicioVideo;

            LinearLayout ejercicios = (LinearLayout) findViewById(R.id.info);
            ejercicios.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opening the detail screen pauses the count. Because isPaused is already set
                    // when onStop runs, resumeOnStart stays false, so the count resumes only
                    // through continuar.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                    intent.putExtra("titulo", finalTitulo);
                    intent.putExtra("desc", finalDesc);
                    intent.putExtra("gif", finalGif);
                    intent.putExtra("video",finalVideo);
                    startActivity(intent);
                }
            });

            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            // Any active subscription hides the banner
            boolean disableAdvertising = getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                    || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                    || getSubscribeItemValueFromPref(SubsActivity.yearlyId);
            if (disableAdvertising==true) {
                mBottomBanner.setVisibility(View.GONE);
            }else{
                setUpBottomBanner();
            }


            TextView textWeiter = (TextView) findViewById(R.id.textPausa);
            textWeiter.setText(R.string.preparate);

            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // The duration is parsed from a fixed string, giving 10 seconds, so timer below is 10
            // × 1000 = 10000 ms.
            String text="10";
            duration = Integer.parseInt(text);
            progressBar = findViewById(R.id.progressBar);
            // Turning the bar by 180 degrees flips the direction in which it drains as progress
            // falls.
            progressBar.setRotation(180);
            textView = findViewById(R.id.timer);
            ttsManager = new TTSManager();
            ttsManager.init(this);
            final long timer = (long) duration * 1000;
            ImageView infoCLases = findViewById(R.id.buttonInfoClases);

            infoCLases.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // The dialog is built and shown from its constructor, and the count stays
                    // paused behind it.
                    DialogInfoGiantSet infoGiantSet = new DialogInfoGiantSet(Pause_3.this);
                }
            });

            // Ticks every 100 ms. Pausing never stops this timer directly: the next tick sees a
            // flag and cancels it, and timeRemaining keeps the last live value.
            countDownTimer = new CountDownTimer(timer, 100)
            {

                @Override
                public void onTick(long millisUntilFinished)
                {
                    if (!isPaused && !isCanceled)
                    {
                        // Integer division truncates, so 7300 ms left shows as 7.
                        String text = String.valueOf(millisUntilFinished / 1000);
                        textView.setText(text);
                        // With duration 10 the divisor is 100, so 10000 ms left gives progress 100
                        // and 7300 ms gives 73.
                        int progress = (int) (millisUntilFinished / (duration*10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else
                    {
                        cancel();
                    }
                }

                @Override
                public void onFinish()
                {

                    // Both sound settings come from the default preferences and count as on when
                    // the user has never set them.
                    if (sharedPref.getBoolean("pito", true))
                    {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true))
                    {
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }
                    progressBar.setProgress(0);
                    Intent exercise = new Intent(Pause_3.this, MainActivity3.class);
                    startActivity(exercise);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this screen and the activities below it in the task
                    // that share its affinity, so going back from the next exercise does not land
                    // here.
                    finishAffinity();
                }

            }.start();

            ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The close icon asks for confirmation through the dialog. It also pauses the
                    // count, which stays stopped if the dialog is dismissed.
                    DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    gifImageView.stopAnimation();
                    // Sharing pauses the count too. It resumes only when continuar is pressed,
                    // since onStop finds isPaused already set.
                    isPaused = true;
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent
                            .setType("text/plain");
                    shareIntent
                            .putExtra(
                                    Intent.EXTRA_TEXT,
                                    "https://play.google.com/store/apps/details?id=" +
                                            "com.dalnetor.dumbbellandbarbellworkoutathome");
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
                }
            });

            ImageView buttonWeiter = (ImageView) findViewById(R.id.continuar);
            buttonWeiter.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Spoken feedback for resuming follows the same voice setting as the other
                    // prompts.
                    if (sharedPref.getBoolean("voz", true))
                    {
                        String text = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(text);
                    }
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // Read before the old timer is cancelled so the new one starts where the last
                    // live tick stopped. For example, a count paused at 6400 ms restarts with 6400
                    // ms, shows 6 and a progress of 64.
                    long remainingTime = timeRemaining;

                    // Cancelling first keeps two timers from writing to the same views and from
                    // both opening the next exercise.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Repeats the first timer's tick and finish steps, so a change to one needs
                    // the same change in the other.
                    countDownTimer = new CountDownTimer(remainingTime, 100)
                    {
                        @Override
                        public void onTick(long millisUntilFinished)
                        {
                            if (!isPaused && !isCanceled)
                            {
                                String text = String.valueOf(millisUntilFinished / 1000);
                                textView.setText(text);
                                int progress = (int) (millisUntilFinished / (duration*10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else
                            {
                                cancel();
                            }
                        }
                        @Override
                        public void onFinish()
                        {
                            if (sharedPref.getBoolean("pito", true))
                            {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true))
                            {
                                String text = ejercicioName;
                                ttsManager.initQueue(text);
                            }
                            progressBar.setProgress(0);
                            Intent exercise = new Intent(Pause_3.this, MainActivity3.class);
                            startActivity(exercise);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start();
                }
            });

            ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
            buttonPausa.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only the flag is set here. The running timer stops at its next tick, at most
                    // 100 ms later.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    if (sharedPref.getBoolean("voz", true))
                    {
                        String text = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(text);
                    }
                }
            });
            ImageView left = (ImageView) findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Setting isCanceled as well as isPaused makes any pending tick cancel the
                    // timer. It also keeps onStop from marking a resume while this screen closes.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true))
                    {
                        String text = ejercicioName0;
                        ttsManager.initQueue(text);
                    }
                    // Plain finish() closes only this screen, unlike the countdown's
                    // finishAffinity, and opens the previous exercise.
                    Intent exercise = new Intent(Pause_3.this,MainActivity2.class);
                    startActivity(exercise);
                    overridePendingTransition(0, 0);
                    finish();

                }
            });

            ImageView buttonLast = (ImageView) findViewById(R.id.right);
            buttonLast.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The right arrow skips the rest of the pause. It uses the same flag pair as
                    // the left arrow so the countdown cannot also open MainActivity3.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true))
                    {
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }
                    Intent exercise = new Intent(Pause_3.this,MainActivity3.class);
                    startActivity(exercise);
                    overridePendingTransition(0, 0);
                    // finish() here closes only this activity, while natural completion uses
                    // finishAffinity.
                    finish();
                }
            });
        }

        @Override
        protected void onStart()
        {
            // The animation restarts on return and a countdown paused by onStop resumes. One the
            // user paused stays paused until continuar is pressed.
            super.onStart();
            gifImageView.startAnimation();
            // Reuses continuar's click handler, so the resume also speaks the continue prompt when
            // voice is enabled and starts a fresh timer from timeRemaining.
            if (resumeOnStart) {
                resumeOnStart = false;
                findViewById(R.id.continuar).performClick();
            }
        }

        @Override
        protected void onStop()
        {
            super.onStop();
            // Only a count that was actually running is marked for resume. A user pause or a
            // cancel is left as it is.
            if (!isPaused && !isCanceled) {
                resumeOnStart = true;
                isPaused = true;
                // The timer is cancelled directly here because no tick will run while the screen
                // is stopped.
                countDownTimer.cancel();
            }
            gifImageView.stopAnimation();
        }

        @Override
        public void onBackPressed()
        {
            // Back does not leave the screen. It opens the quit confirmation and pauses the count,
            // the same as the close icon.
            DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

    private void setUpBottomBanner()
    {
        // The request registers DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The banner is forwarded the activity's lifecycle so it pauses, resumes and is destroyed
        // together with this screen.
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the quit-routine dialog from its constructor, so callers create it only for
     * that effect. As an inner class it sets the outer activity's flags and finishes it directly.
     */
    private class DialogCerrarRutina {


    private DialogCerrarRutina(Context context)
        {
         final Dialog dialog = new Dialog(context);
         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         // The dialog is cancelable, so back or a tap outside dismisses it, like the close and
         // continue buttons. None of these clears isPaused, so the count stays stopped until
         // continuar is pressed.
         dialog.setCancelable(true);
         // A transparent window background lets the dialog layout's own shape show without the
         // default frame.
         dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // isCanceled is set so a pending tick cancels the timer and onStop leaves
                    // resumeOnStart false. The activity then finishes and the level screen opens
                    // instead of the next exercise.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_3.class));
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
}
