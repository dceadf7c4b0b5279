/*
 * Runs one timed exercise screen of a workout, counting down sixty seconds with a text readout and
 * a progress bar while an exercise GIF loops. A CountDownTimer ticks every 100 ms and stores the
 * remaining time. Pausing, leaving the screen or opening another screen only sets the isPaused or
 * isCanceled flags, and the running timer cancels itself on its next tick. The continue button and
 * onStart build a new timer from the stored remaining time. When a timer finishes, or the user
 * skips forward, the screen moves to M11. Back goes to M10, and exiting the routine opens
 * Clase6Nivel2Entreno5. A bottom ad banner is shown unless the monthly subscription flag is stored
 * as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.Clase6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.DialogInfoClases6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity{

    /**
     * Mode 0 is Context.MODE_PRIVATE. This is a named preference file, separate from the default
     * preferences that hold the sound and voice switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String skuId){
        return getPreferenceObject().getBoolean(skuId, false);
    }

    /**
     * commit() writes to disk before returning, so a read straight after this call sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String skuId, boolean value){
        getPreferenceEditObject().putBoolean(skuId, value).commit();
    }

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It also scales the progress bar, so changing it changes the
     * divisor used in the tick handlers.
     */
    private int duration;
    /**
     * Pausing cancels no timer directly. Each tick checks these flags and cancels its own timer,
     * so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. The continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown was stopped because the screen went to the
     * background. onStart reads it to resume the countdown automatically.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel2Entreno5(P11.this);
            }
        });

        // ejercicio0Name is spoken when moving back to M10, and ejercicioName is spoken when
        // moving forward to M11 or when a timer finishes.
        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is ignored and the GIF view stays empty,
        // while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView ejercicio = findViewById(R.id.ejer11);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies, so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent=new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly key is true. The nested biyearly and yearly
        // checks set the same GONE state again. Any other combination loads an ad.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" whistle and "voz" voice switches. Both are read
        // with a default of true, so sound and voice are on until the user stores false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationInSeconds = "60";
        duration = Integer.parseInt(durationInSeconds);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The int product 60 * 1000 = 60000 ms is widened to long after multiplying. This stays
        // within int range for any realistic duration.
        long timeToCountDown = duration * 1000;
        //Start clock
        countDownTimer = new CountDownTimer(timeToCountDown, 100){
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Integer division drops the fraction. For example, 59950 ms shows as "59".
                    String time = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(time);
                    // Dividing by duration * 10 turns milliseconds into a 100-to-0 value. With
                    // duration 60 the divisor is 600, so 60000 ms gives 100 and 30000 ms gives 50.
                    int timer = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(timer);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // On finish, the whistle and the spoken exercise name each depend on their own
                // preference.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    String corePlate1 = ejercicioName;

                    ttsManager.initQueue(corePlate1);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the task's activities below it with the
                // same affinity, so Back from M11 does not return into this workout.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first, and then the timer is flagged as paused. The
                // countdown stops on the next tick, which is at most 100 ms later.
                new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming announces the continue string by voice, if enabled, and clears both
                // flags before the new timer starts. Otherwise the new timer's first tick would
                // cancel it.
                if (sharedPref.getBoolean("voz", true)) {
                    String corePlate = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(corePlate);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                //Start clock
                long timeToCountDownP = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking at once and both
                // writing timeRemaining and the UI.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToCountDownP, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            String time = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(time);
                            // Uses the same progress scale as the first timer. The bar continues
                            // from where the pause left it, because the total is still duration,
                            // not the shorter remaining time.
                            int timer = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(timer);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String corePlate1 = ejercicioName;
                            ttsManager.initQueue(corePlate1);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer here. The next onTick sees isPaused and
                // cancels, and timeRemaining keeps its last running value.
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String corePlate = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(corePlate);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set as well as isPaused, so the timer stops on its next tick even
                // though this activity is finishing.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String corePlate = ejercicio0Name;
                    ttsManager.initQueue(corePlate);
                }
                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skipping forward speaks the current exercise name and goes to M11. It uses plain
        // finish(), unlike the finishAffinity call in onFinish.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String corePlate = ejercicioName;
                    ttsManager.initQueue(corePlate);
                }
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Builds and shows the exit-routine dialog as a side effect of construction, so callers just
     * use new and keep no reference. It has no title, a transparent window background, and is
     * dismissable by touching outside.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. They do not restart
            // the countdown, which stays paused until the screen's own continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exiting sets isCanceled so the paused timer cannot resume itself. It then finishes
            // this screen and opens Clase6Nivel2Entreno5.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class));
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

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // resumeOnStart is false on the first start, so the countdown created in onCreate is not
        // duplicated. After a background stop, the programmatic click runs the continue handler,
        // which also speaks the continue string if voice is enabled.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for auto-resume. A countdown the
        // user had paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here, rather than waiting for a tick, so no tick can run and
            // update timeRemaining while the screen is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default Back behaviour, which would finish the activity, with the
        // exit-routine dialog and a pause.
        new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // addTestDevice makes the ad SDK treat the device with this identifier as a test device
        // when it builds the request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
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
        // The banner calls are guarded for null. Each lifecycle call is forwarded to the AdView so
        // it can pause, resume and release its resources along with the activity.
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

    //TESTDEVICE
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
}
