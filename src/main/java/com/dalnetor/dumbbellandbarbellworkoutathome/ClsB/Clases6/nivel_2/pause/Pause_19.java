/*
 * Runs a 95-second countdown screen that shows an exercise title, an animated GIF loaded from
 * assets and a draining progress bar, and opens MainActivity19 when the count reaches zero. The
 * state is shared through isPaused, isCanceled and timeRemaining. Pausing only sets a flag that
 * the running timer reads on its next tick, and continuing builds a fresh timer from the last
 * recorded time. onStop pauses a running timer and sets resumeOnStart, and onStart then replays
 * the continue button. Arrow buttons jump to neighbouring screens, back and close open an exit
 * dialog, and a banner ad is shown unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_19 extends AppCompatActivity {

    /**
     * ejercicio0Name is only spoken when the left arrow is tapped. ejercicioName is the title, and
     * it is spoken on finish and on the right arrow.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * The GIF is read from assets in onCreate. Along with the video id, it is passed as an extra
     * to DetailActCls when the info area is tapped.
     */
    String ejercicioGif;
    String ejercicioVideo;
    private TextView textView;
    /**
     * Seconds, set to 95 in onCreate. It gives both the timer start (95 * 1000 ms) and the
     * progress divisor (95 * 10 = 950).
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Each tick checks these two flags and cancels its own timer. So a pause takes effect within
     * one 100 ms tick.
     */
    private boolean isPaused=false;
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished recorded by a tick that was not cancelled, and continue
     * restarts from it. It stays 0 until a tick records a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, and cleared by onStart once it has replayed
     * continue.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Registered with AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Subscription flags live in this preference file opened with mode 0 (MODE_PRIVATE). It is
     * separate from the default preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with nothing stored counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_name) {
        return getPreferenceObject().getBoolean(pref_name, false);
    }

    /**
     * commit writes synchronously, and its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String pref_name, boolean flag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(pref_name, flag);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.barra_m9_7);

        ejercicioName = getResources().getString(R.string.man_m9_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_10);
        ejercicioGif = "man_m9_10.gif";
        ejercicioVideo = "8xUcnn-GH7U";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array before GifImageView decodes it. On IOException
        // the view gets no image and setup goes on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicioImage = (ImageView) findViewById(R.id.ejer19);
        ejercicioImage.setImageResource(R.drawable.ic_ejercicios);
        ejercicioImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView ejercicioDoImage = (ImageView) findViewById(R.id.image);
        ejercicioDoImage.setImageResource(R.drawable.clases_b_06);

        // Final copies let the anonymous info listener capture these values.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused before leaving makes the timer cancel itself on its next tick.
                // onStop then does not set resumeOnStart, so after returning the countdown stays
                // paused until continue is tapped.
                isPaused=true;
                Intent i = new Intent(Pause_19.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        //For creating banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any of the three flags is true the banner is hidden, and only when all three are
        // false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView prepare = (TextView) findViewById(R.id.textPausa);
        prepare.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 95 seconds, so startValue below is 95000 ms.
        duration = Integer.parseInt("95");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the direction in which the bar is drawn.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long startValue = duration * 1000;

        ImageView buttonInfoSuperSet = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoSuperSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoSuperSet superSet = new DialogInfoSuperSet(Pause_19.this);
            }
        });

        // Ticks every 100 ms. At 47500 ms left, the text shows 47500 / 1000 = 47 and progress is
        // 47500 / 950 = 50. At the start 95000 / 950 = 100, so the value is the percent of time
        // left.
        countDownTimer = new CountDownTimer(startValue, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused == false && isCanceled == false){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both settings are read at finish time, so a change made in the meantime applies.
                // Each defaults to true when it was never stored.
                boolean pitoSetting = sharedPref.getBoolean("pito",true);
                if (pitoSetting)
                    SoundPool.playWhistle(getApplicationContext());

                boolean vozSetting = sharedPref.getBoolean("voz",true);
                if (vozSetting){
                    String sntext = ejercicioName;
                    ttsManager.initQueue(sntext);
                }

                progressBar.setProgress(0);
                // The next screen opens with no transition. finishAffinity closes this activity
                // and the activities below it in the task that share its affinity, unlike the
                // plain finish used by the arrows.
                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();

            }
        };
        // The countdown starts as soon as the screen is created. Only the flags, onStop and the
        // buttons stop it.
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Pausing keeps time from running
                // while it is open, and closing the dialog leaves the timer paused.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_19.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonshare = (ImageView)findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonsound = (ImageView)findViewById(R.id.continuar);
        buttonsound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The continue phrase is spoken only when "voz" is on or missing.
                boolean vozSetting = sharedPref.getBoolean("voz",true);
                if (vozSetting){
                    String sntext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sntext);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts. Otherwise each of its ticks
                // would see a set flag and cancel it at once.
                isPaused=false;
                isCanceled = false;

                // A new timer is started after cancelling any old one still running. It starts from
                // the last ticked value, not from the full duration.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The progress divisor still uses the full duration, so resuming at 47500 ms shows
                // 50 and the bar carries on from where it stopped instead of refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused == false && isCanceled == false){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish path as the first timer: optional whistle, optional spoken
                        // title, then MainActivity19 and finishAffinity.
                        boolean pitoSetting = sharedPref.getBoolean("pito",true);
                        if (pitoSetting)
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String sntext = ejercicioName;
                            ttsManager.initQueue(sntext);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView buttonpause = (ImageView)findViewById(R.id.pausa);
        buttonpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag changes here. The timer keeps its last timeRemaining and cancels
                // itself on its next tick.
                gifImageView.stopAnimation();
                isPaused=true;
                boolean vozSetting = sharedPref.getBoolean("voz",true);
                if (vozSetting){
                    String sntext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sntext);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isCanceled as well as isPaused means onStop, which runs while this
                // screen finishes, sees a stopped timer and does not set resumeOnStart.
                isPaused=true;
                isCanceled = true;

                boolean vozSetting = sharedPref.getBoolean("voz",true);
                if (vozSetting)
                {
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Stepping back opens MainActivity18 without a whistle, and finish closes only
                // this screen.
                Intent previous = new Intent(Pause_19.this, MainActivity18.class);
                startActivity(previous);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping forward goes to the same screen as a natural finish, but with no
                // whistle and with finish instead of finishAffinity.
                isPaused=true;
                isCanceled = true;

                boolean vozSetting = sharedPref.getBoolean("voz",true);
                if (vozSetting)
                ttsManager.initQueue(ejercicioName);

                // The destination matches the one both timers open in onFinish.
                Intent next = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(next);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
        // performClick runs the continue handler. Resuming after onStop therefore also speaks the
        // continue phrase when voice is on, and the timer restarts from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resumption, so a countdown the user paused stays
        // paused on return. cancel is called directly here rather than waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the exit dialog and pauses like the close
        // button.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_19.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Builds and shows the dialog from its constructor, and the instance is not kept. The close
     * icon, the continue button and a cancel by touch or back only dismiss it. isPaused stays as
     * the caller set it, so the countdown resumes only through the screen's continue button.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttoncerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finish keeps onStop from setting resumeOnStart.
                    // The exit path then opens Clase6ActivityNivel_2.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_2.class));
                }
            });

            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device and loads it into the banner.
        // The listener attached afterwards has empty callbacks.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener()
        {
            public void onAdLoaded()
            {

            }
            public void onAdClosed()
            {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // These lifecycle calls are forwarded to the AdView even when it was hidden with GONE for
        // subscribers.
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
        // Destroying the AdView here ends its ad loading along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
