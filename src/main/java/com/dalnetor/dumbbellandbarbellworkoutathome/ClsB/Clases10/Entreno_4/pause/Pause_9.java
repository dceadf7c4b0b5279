/*
 * Runs a 90-second rest countdown that comes before the exercise whose title, description, asset
 * GIF and video id are loaded in onCreate. The previous exercise's name is kept for the step-back
 * button. onCreate wires the views, starts a CountDownTimer that ticks every 100 ms, and registers
 * handlers that pause, resume, skip or leave. These handlers and both timers coordinate through
 * the shared isPaused, isCanceled and timeRemaining fields: a paused timer cancels itself on its
 * next tick, and resuming builds a fresh timer from timeRemaining. onStop and onStart use
 * resumeOnStart to suspend and restart a running countdown, and the bottom banner follows the
 * activity's resume, pause and destroy calls.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.Clase10ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {
    /**
     * Rest length in seconds, set to 90 in onCreate. Both timers divide by duration * 10 to turn
     * the remaining milliseconds into a 0 to 100 progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts the countdown. A running timer sees it on its next tick
     * and calls cancel(), so the digits and bar freeze at their last values.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned when navigating away or exiting. Like isPaused, it stops
     * the ticks, and it also keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds recorded by the last tick that was not paused. The continue handler
     * starts its replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so that onStart restarts it
     * instead of leaving it frozen.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicio0Name;
    String ejercicioVideo;

    /**
     * Subscription flags are kept in this named preferences file. The whistle and voice options
     * read by the timers come from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false when the flag was never written, so a missing key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemTag) {
        return getPreferenceObject().getBoolean(itemTag, false);
    }
    /**
     * commit writes synchronously, so the flag is stored before this returns.
     */
    public void saveSubscribeItemValueToPref(String itemTag, boolean value) {
        getPreferenceEditObject().putBoolean(itemTag, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.man_m3_6);
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo ="UXKtMxFOe6M";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into a byte array because GifImageView takes raw bytes. If
        // the asset cannot be opened, the exception is swallowed and no animation is shown.
        try
        {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {

        }
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        // Copied into final locals so the anonymous click listener below can capture them.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        //SE ABRE LA ACTIVIDAD DESCRIPCION DEL EJERCICIO
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. On return it stays paused until continue
        // is pressed, because onStop found isPaused already true and left resumeOnStart false.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0);
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video0);
                startActivity(intent);
            }
        });

        //LOAD BOTTOM BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is set, the banner is hidden and no ad is requested. The nested
        // checks only hide it again, so any other case reaches setUpBottomBanner.
        boolean isSubs = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubs) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubs1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubs1) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubs2 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubs2) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }


        //TEXT PREVIO
        TextView titlePause = (TextView) findViewById(R.id.textPausa);
        titlePause.setText(R.string.preparate);

        //SET TIMER PAUSE
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixes the rest at 90 seconds, which makes millisInFuture 90000.
        duration = Integer.parseInt("90");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar drains from the side opposite its layout default.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech helper is initialised before the timer starts, because onFinish and the
        // buttons queue phrases on it.
        ttsManager.init(this);
        long millisInFuture = duration * 1000;

        //BUTTON INFO
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Showing the info dialog only pauses the countdown. Nothing here resumes it, so the
        // continue button is needed afterwards.
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_9.this);
            }
        });

        //SET COUNT DOWN TIMER PAUSE
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            // Worked example: with 45000 ms left, the text shows 45 and the progress is 45000 /
            // 900 = 50, which is half the bar. When either flag is set, the tick skips all updates
            // and cancels, so timeRemaining keeps the last unpaused value.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    int p = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(p);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            // On expiry, the whistle and the spoken name of the next exercise each play only if
            // their preference is true, and an unset key counts as true. Then MainActivity9 opens
            // without a transition, and finishAffinity closes this activity together with the ones
            // below it in the task.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(ejercicioName);
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //BUTTON CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // The close icon behaves like the back key: it shows the exit dialog and pauses both the
        // timer and the GIF.
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BUTTON SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown first, because the chooser covers this screen. It then
        // sends the app link as plain text through the system share chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String appLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, appLink);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //BUTTON CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown by replacing the timer. The old timer is canceled first so that
        // two timers never drive the same views. Both flags are cleared before the new timer
        // starts, so its first tick is not treated as paused. onStart also calls this handler
        // through performClick.
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first timer's tick and finish logic, so any change to one
                // must be made in the other as well.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            int p = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(p);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //BUTTON PAUSA
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag and announces the pause. The running timer stops itself on its next
        // tick, and timeRemaining keeps the value that continue will use.
        pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
            }
        });

        //BUTTON LEFT
        ImageView left = (ImageView) findViewById(R.id.left);
        // Steps back to MainActivity8 and speaks that exercise's name. isCanceled is set so that
        // onStop, which runs as this screen leaves, does not arm resumeOnStart. finish closes only
        // this screen, unlike finishAffinity in onFinish.
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(ejercicio0Name);
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BUTTON RIGHT
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to MainActivity9. It stops the timer
        // the same way the left button does.
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(ejercicioName);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted every time the screen becomes visible, because onStop always stops
        // it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to rebuild the timer from timeRemaining. When the voice
            // option is on, this also speaks the resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets suspended and marked for resume. One the
        // user paused or abandoned is left as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen. It opens the exit dialog and pauses the countdown, and
        // dismissing the dialog keeps the pause.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog entirely inside the constructor, so callers just create an
         * instance and drop the reference. The callers pause the countdown, so the close and
         * continue buttons only dismiss it and leave the timer paused.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it just as the close and
            // continue buttons do, with the countdown still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Setting isCanceled before finish means the pending onStop will not arm an
                    // automatic resume. After that, the workout's main screen
                    // Clase10ActivityEntreno4 is started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno4.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //INIT AND CONFIG  BOTTOM BANNER
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device and is sent only for users without the
        // monthly flag. The listener callbacks are empty.
        AdRequest bottomBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //BOTTOM BANNER
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate whether or not the banner is shown, so these calls
        // also reach a hidden view. Ad refresh follows the activity's resume here.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the ad view with the activity stops its work while the screen is in the
            // background.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view when the activity is destroyed, whether through finish,
            // finishAffinity or the exit dialog.
            mBottomBanner.destroy();
        }
    }
}
