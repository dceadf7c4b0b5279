/*
 * Runs one timed step of a workout. The screen shows the exercise title and a gif loaded from
 * assets, then counts down ten seconds with a number and a progress bar. When the count ends it
 * may whistle and speak the exercise name, then opens M3 and closes the task's stacked activities.
 * The pause, continue, skip and exit controls and the lifecycle callbacks share isPaused,
 * isCanceled and timeRemaining. A running timer stops on its next tick once either flag is set,
 * and continue starts a new timer from timeRemaining. A bottom banner ad is loaded unless the
 * monthly subscription flag is set in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.Clase6Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.DialogInfoClases6Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity{

    /**
     * Name of the private preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref. It is separate from the default preferences held in
     * sharedPref.
     */
    public static final String PREF_FILE="MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    /**
     * Set by every control that interrupts the countdown. Only the continue button clears it;
     * dialogs closing and onStart leave it true.
     */
    private boolean isPaused = false;
    /**
     * Set by the skip buttons and by the exit dialog. Like isPaused, it makes the next tick cancel
     * the timer, and only continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran. The continue button uses this value as the
     * length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it suspends a timer that was running, so that onStart can resume
     * that timer automatically.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE. Each call looks the file up by name, so every caller sees
     * the same store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never saved, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key)
    {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * Saves a boolean {@code value} into the preferences.
     */

    public void saveSubscribeItemValueToPref(String key,boolean value)
    {
        // commit writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        ImageView imageView = (ImageView) findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting isPaused stops the countdown at its next tick. The info dialog does not
                // resume it; the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno3(P3.this);
            }
        });

        // z15 is the name spoken by the left button before it opens M2. z78 is this step's
        // exercise, used for the title, the details screen and the spoken announcements.
        ejercicio0Name=getResources().getString(R.string.z15);
        ejercicioName=getResources().getString(R.string.z78);
        ejercicioDesc=getResources().getString(R.string.Desc_z78);
        ejercicioGif="z78.gif";
        ejercicioVideo="P4JLDGwpY1w";

        //titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is dropped. The gif view then stays empty,
        // but the countdown still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) {}

        //ejercicio 3
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen clase 06
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //detalles
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout detalles = (LinearLayout) findViewById(R.id.info);
        detalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. The biyearly and yearly checks
        // only run inside that branch, so with the monthly flag false the banner loads whatever
        // the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        //Preparate
        TextView textPre = (TextView) findViewById(R.id.textPausa);
        textPre.setText(R.string.preparate);

        //Temporizador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. The tick arithmetic below scales by this value.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it empty from the opposite end.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        // Total is duration * 1000 = 10000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled ) {
                    // Integer division rounds down, so 7350 ms shows "7" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 100, giving the percentage of the full duration.
                    // For example, 7350 ms gives progress 73, and the value falls from 100 toward
                    // 0.
                    int j = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(j);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A flag set by a button takes effect here, on the next tick, so the timer can
                    // run up to one more interval after a pause.
                    this.cancel();
                }
            }

            public void onFinish() {
                // The whistle plays here and in the resumed timer's onFinish, in both only when
                // "pito" is on.
                if(sharedPref.getBoolean("pito", true)){SoundPool.playWhistle(getApplicationContext());}
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // The final tick can leave a small value on the bar, so it is set to zero before
                // leaving.
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it that share its
                // affinity, so going back from M3 does not land on this step.
                finishAffinity();
            }
        }.start();

        //Botones
        ImageView salir = (ImageView) findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown first, and then the gif and the countdown are paused behind
                // it.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        // Continue announces itself, restarts the gif, clears both flags and replaces the timer.
        // Clearing isCanceled means continue also resumes after an exit or skip that has not yet
        // left the screen.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first, so two timers cannot tick together, and both
                // of them reach onFinish and open M3 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A timeRemaining of 4200 ms starts a timer that shows 4, 3, and so on, and ends
                // in the same onFinish path as the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The scale still uses the full duration, not the remaining time, so
                            // the bar continues from where it stopped rather than refilling.
                            int j = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(j);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){SoundPool.playWhistle(getApplicationContext());}
                        if(sharedPref.getBoolean("voz", true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                }.start();

            }
        });
        // Pause only sets the flag and announces it. The running timer cancels itself on its next
        // tick.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        // Left goes back to the previous step. Both flags stop the timer, the previous exercise
        // name is spoken, M2 opens, and only this activity finishes, unlike onFinish.
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        // Right skips ahead to M3 at once. It stops the timer the same way left does and speaks
        // this step's name first.
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                    }
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the gif on every return to the screen, for example from DetailActCls.
        // isPaused stays true after such a pause, so the countdown stays stopped until the continue
        // button is pressed; one paused by onStop resumes.
        gifImageView.startAnimation();
        // The flag is cleared before the click, so later starts do not resume again. performClick
        // runs the full continue listener, including its spoken "continue".
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is suspended. If the user had already paused,
        // resumeOnStart stays false and the countdown waits for continue.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly, instead of waiting for a tick, because ticks may
            // not arrive while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key opens the exit dialog and pauses instead of closing
        // the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog in its constructor; callers keep no reference to it. The close
     * and continue buttons only dismiss it, and setCancelable lets back or an outside tap do the
     * same. None of these clears isPaused, so the timer stays stopped until the continue button is
     * pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView DialogCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button DialogSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button DialogContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            DialogCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            DialogSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // Setting isCanceled makes any tick that still arrives cancel the timer,
                        // so onFinish cannot open M3 after the exit. The activity then finishes
                        // and returns to Clase6Nivel2Entreno3.
                        isCanceled = true;
                        finish();
                        startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno3.class));

                }
            });
            DialogContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Builds the request with the test device id and loads it into the banner. Both listener
     * callbacks are left empty, so load and close events cause no extra action.
     */
    private void setUpBottomBanner() {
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is null until onCreate assigns it, hence the check in this and the two
        // callbacks below. The resume, pause and destroy calls keep the ad view in step with the
        // activity.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    //Temporizador
    private ProgressBar progressBar;
    /**
     * Seconds, set once in onCreate and read by both timers' tick code.
     */
    private int duration;
    private TextView textView;
    /**
     * The app's default preferences. The keys "pito" (whistle) and "voz" (voice) are read here,
     * and each defaults to true when unset.
     */
    private SharedPreferences sharedPref;

}
