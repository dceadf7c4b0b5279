/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, an animated GIF read
 * from the app assets and a 35-second countdown that drives a text timer and a progress bar. The
 * click handlers and the countdown share the isPaused and isCanceled flags. Controls only set
 * these flags, and the running timer cancels itself on its next tick, while the continue button
 * builds a fresh timer from timeRemaining. When the countdown ends, or an arrow is pressed, the
 * screen can speak a cue, opens a pause screen and finishes itself. onStop and onStart suspend a
 * running countdown and later resume it through the continue button, and a bottom ad banner is
 * loaded unless a subscription flag is stored in a separate preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.Clase13ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Whole seconds of the exercise. The timers multiply it by 1000 for milliseconds, and it is
     * also the divisor base for the progress percentage.
     */
    private int duration;
    /**
     * Set by every control that should halt the countdown. The timer never stops directly; its
     * next tick sees the flag and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (arrows, leaving via the close dialog), so the
     * tick stops and onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button restarts from
     * this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and consumed by onStart to
     * restart it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioNext, ejercicioGif, ejercicioDesc, ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * Name of the separate preferences file that holds the subscription flags, as opposed to the
     * default preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m2_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_17);
        // Asset file name opened below, also passed to the detail screen as the "gif" extra.
        ejercicioGif = "barra_m2_17.gif";
        ejercicioVideo = "bH4BnTbBrf0";
        ejercicioNext = getResources().getString(R.string.man_m9_3);

        //Pintamos la imagen del entrenamiento
        ImageView picture = (ImageView) findViewById(R.id.image);
        picture.setImageResource(R.drawable.clases_b_09);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Image GyF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        // The whole GIF is read into memory before playback. On IOException the view stays empty
        // and the animation start is skipped.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Info ejercicio
        String titu=ejercicioName;
        String des=ejercicioDesc;
        String g=ejercicioGif;
        String v=ejercicioVideo;
        ImageView ejer = (ImageView) findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info=(LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here means the countdown stays stopped after returning from the detail
                // screen. onStop sees isPaused already true, so onStart will not resume it, and
                // the user must press continue.
                isPaused = true;
                Intent i = new Intent(MainActivity12.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String s= "35";
        // Fixed at 35 seconds, which the initial timer below turns into 35000 ms.
        duration =Integer.parseInt(s);

        ImageView btn_mas_detalles = (ImageView) findViewById(R.id.buttonInfoClases);
        btn_mas_detalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the info dialog halts the countdown in the same way, through the flag.
                isPaused = true;
                new DialogInfoClase9Entreno14(MainActivity12.this);
            }
        });

        //Adds
        // Look up the AdView as a resource and load a request.
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Only reached when none of the three subscription flags is true in the subscription
            // file.
            setUpBottomBanner();
        }

        //CerrayPause_setValues
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the field, which is why the progress line below reaches the
                // seconds value through MainActivity12.this.duration.
                final long duration=timeRemaining;
                // The old timer is cancelled first so that two timers never tick and update the
                // same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused&&!isCanceled)
                        {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // The result is the percentage left. With duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50, using integer
                            // division.
                            final int progress = (int) (millisUntilFinished / (MainActivity12.this.duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining=millisUntilFinished;
                        }
                        else
                        {
                            // The timer stops itself here once a flag is set.
                            // cancel() also keeps onFinish from running.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish(); // Call the method when the countdown finishes
                    }
                }.start();

                // The spoken resume cue is on unless the "voz" preference has been set to false.
                if ( sharedPref.getBoolean("voz",true) ) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });
        ImageView parars = (ImageView) findViewById(R.id.pausa);
        parars.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if ( sharedPref.getBoolean("voz",true) ) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                // Only the flag is set, so the timer ticks at most once more (every 100 ms) before
                // cancelling itself.
                isPaused = true;
            }
        });

        // Items Play Pause left and Right
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer cancels on its next tick, and onStop
                // will not mark it for resuming.
                isCanceled = true;
                if ( sharedPref.getBoolean("voz",true) ) {
                    String str = getResources().getString(R.string.pausa);
                    String str2 = String.valueOf(ejercicioName);
                    String str3 = str + str2;
                    ttsManager.initQueue(str3);
                }
                // The left arrow goes to Pause_12. The right arrow and a natural finish both go to
                // Pause_13, and the activity finishes so it is not left on the back stack.
                Intent play = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(play);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right= (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if ( sharedPref.getBoolean("voz",true) ) {
                    String str = getResources().getString(R.string.pausa);
                    // The announced name is the next exercise, matching what onCountdownFinish
                    // says.
                    String str2 = String.valueOf(ejercicioNext);
                    String str3 = str + str2;
                    ttsManager.initQueue(str3);
                }
                Intent play = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(play);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Close y Share
        ImageView bClose = (ImageView) findViewById(R.id.buttonClose);
        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing does not leave directly. It pauses and asks through DialogCerrarRutina,
                // whose exit button sets isCanceled.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView bShare = (ImageView) findViewById(R.id.buttonShare);
        bShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String strAppLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, strAppLink );
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        //ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite side as progress drops toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // The click handlers above call ttsManager. They cannot run until onCreate returns, so it
        // is assigned by then.
        ttsManager.init(MainActivity12.this);
        // Set the duration of the countdown in milliseconds
        final long duration = this.duration * 1000;
        // Create a new CountDownTimer instance
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused&&!isCanceled)
                {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    final int progress = (int) (millisUntilFinished / (MainActivity12.this.duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining=millisUntilFinished;
                }
                else
                {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish(); // Call the method when the countdown finishes
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic: a new timer from timeRemaining, with the flags
            // cleared and the spoken resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended. One already paused by a control
        // stays paused after the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // CerrarEntreno
    @Override
    public void onBackPressed() {
        // Back never exits directly. It pauses and shows the same confirmation dialog as the close
        // button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave the bar above 0, so it is cleared explicitly before leaving.
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference is false, and both sound preferences
        // default to true.
        if ( sharedPref.getBoolean("pito",true) ) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if ( sharedPref.getBoolean("voz",true) ) {
            String str = getResources().getString(R.string.pausa);
            String str2 = String.valueOf(ejercicioNext);
            String str3 = str + str2;
            ttsManager.initQueue(str3);
        }
        Intent play = new Intent(this, Pause_13.class);
        startActivity(play);
        overridePendingTransition(0, 0);
        finish();
    }

    //DIALOGCERRARENTRENO
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context1) {
            final Dialog dialog = new Dialog(context1);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by tapping outside, like the close and continue buttons,
            // leaves isPaused true, so the countdown waits for the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView ox = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button irHome = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuarEntrenando = (Button)dialog.findViewById(R.id.buttonContinuar);
            ox.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            irHome.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) {
                    // Marks the screen as cancelled before finishing. isPaused is already true
                    // from whoever opened the dialog.
                    isCanceled = true;
                    // Goes back to the workout's own screen rather than just finishing, so the
                    // user lands there instead of on the previous activity.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno21.class));
                    dialog.dismiss();
                    finish();
                }
            });
            continuarEntrenando.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //====ADDS=====
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading into the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener.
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
        // Resume ad for bottom banner
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause ad for bottom banner
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy ad for bottom banner
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //====Sharepref______________________________//
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, opening the subscription file named by PREF_FILE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so only an explicitly stored true counts as an active
        // subscription.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // Writes to the same PREF_FILE store that getSubscribeItemValueFromPref reads, and commit
        // performs the write synchronously.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
}
