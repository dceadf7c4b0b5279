/*
 * Runs the rest countdown shown before one exercise in a workout sequence. It shows the upcoming
 * exercise's title and looping GIF, counts 60 seconds down on a text view and a rotated progress
 * bar, and at the end plays a whistle, speaks the exercise name and opens MainActivity9. The
 * pause, continue, previous, next, info, share and close controls share two flags, isPaused and
 * isCanceled. The timer's own onTick reads them, so setting either flag stops the countdown at its
 * next 100 ms tick. Resuming builds a fresh timer from timeRemaining, and onStop/onStart reuse
 * that path so leaving the screen freezes the countdown and returning continues it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Name of the private preferences store that holds subscription booleans; it is separate from
     * the default preferences that hold the whistle and voice settings read below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * ejercicio0Name is spoken when going back to the previous exercise; the other values describe
     * the upcoming exercise and are handed to the detail screen.
     */
    private String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; it is also the progress divisor, since duration * 10
     * milliseconds equals one percent of the bar.
     */
    private int duration;

    /**
     * isPaused makes the running timer cancel itself at its next tick and is cleared only by
     * Continue; isCanceled marks that the screen is being left, so onStop does not arrange a
     * resume.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; Continue restarts from this value, so
     * it carries progress across timer instances.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart resumes it once and then
     * clears it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Missing keys read as false, so a user with no stored purchase counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribeItemKey) {
        return getPreferenceObject().getBoolean(SubscribeItemKey, false);
    }
    public void saveSubscribeItemValueToPref(String SubscribeItemKey, boolean SubscribeItemValue) {
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(SubscribeItemKey, SubscribeItemValue).commit();
    }

    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // valores ejercicio anterior;
        ejercicio0Name = getResources().getString(R.string.man_m2_5);

        // valores Ejercicio
        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        ejercicioGif = "man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // The GIF is read fully into memory from the app assets; if the asset cannot be opened,
        // the view stays empty and the screen carries on without animation.
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicio9 = findViewById(R.id.ejer9);
        ejercicio9.setImageResource(R.drawable.ic_ejercicios);
        ejercicio9.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN );
        ImageView imageview = findViewById(R.id.image);
        imageview.setImageResource(R.drawable.clases_b_09);

        // Copied into final locals because the anonymous listener below captures them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. It does not resume on return,
                // because onStop sees isPaused already set and skips arranging a resume; the user
                // must press Continue.
                isPaused = true;
                Intent mainIntent2 = new Intent(Pause_9.this, DetailActCls.class);
                mainIntent2.putExtra("titulo", titulo);
                mainIntent2.putExtra("desc", desc);
                mainIntent2.putExtra("gif", gif);
                mainIntent2.putExtra("video", video);
                startActivity(mainIntent2);
            }
        });

        // START Anuncio Banner Inferior START
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is set, the banner is hidden and no ad is requested. The biyearly
        // and yearly flags are read only inside that branch, and when the monthly flag is false
        // the ad loads whatever they hold.
        boolean monthlyId = getSubscribeItemValueFromPref(SubsActivity.monthlyId );
        if (monthlyId){
            mBottomBanner.setVisibility(View.GONE);
            boolean biYearlyId = getSubscribeItemValueFromPref(SubsActivity.biyearlyId );
            if (biYearlyId){
                mBottomBanner.setVisibility(View.GONE);
                boolean yearlyId = getSubscribeItemValueFromPref(SubsActivity.yearlyId );
                if (yearlyId){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        // END Anuncio Banner Inferior END

        TextView textView9 = (TextView)findViewById(R.id.textPausa);
        textView9.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60 seconds.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The same manager speaks every cue on this screen.
        ttsManager.init(this);

        // With duration 60 this is 60000 ms; the product is computed as an int before it is
        // widened to long.
        long timeInMillis = duration * 1000;

        ImageView Info = findViewById(R.id.buttonInfoClases);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog pauses the countdown; nothing here resumes it.
                DialogInfoClase9Entreno2 dialog = new DialogInfoClase9Entreno2(Pause_9.this);

            }

        });

        // START cuenta regresiva START
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by the timer cancelling itself from inside its tick once a flag is
                // set; that cancelling tick does not update timeRemaining, so the last unpaused
                // value is kept.
                if (isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: with 45000 ms left and duration 60 the divisor is 600, giving
                    // progress 75; 60000 ms gives 100, and the value falls toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both sound cues default to on when the user has never set them.
                boolean whistle = sharedPref.getBoolean("pito", true);
                if (whistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);

                Intent mainIntent2 = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(mainIntent2);
                Pause_9.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so the next exercise screen starts a clean stack.
                finishAffinity();
            }
        };
        countDownTimer.start();
        // END cuenta regresiva END

        ImageView Cerrar = findViewById(R.id.buttonClose);
        Cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the close dialog pauses the countdown; choosing to continue in the
                // dialog only dismisses it, so the countdown stays paused until the Continue
                // control is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }

        });

        ImageView Share = findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing also pauses; coming back from the chooser does not resume, because
                // onStop skips the resume when the countdown is already paused.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView Continue = findViewById(R.id.continuar);
        Continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume cue, then clears both flags before the new timer is built, so
                // its ticks are not cancelled at once.
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    final String name =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // START cuenta regresiva START
                if (countDownTimer != null) {
                    // Cancelling any existing timer first means that pressing Continue while
                    // already running does not leave two timers both updating the views and both
                    // finishing into the next screen.
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining rather than the full duration, while
                // progress still divides by duration * 10, so the bar picks up where it stopped:
                // 30000 ms left restarts at 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same completion path as the first timer: sound cues, an empty bar, then
                        // the next exercise screen.
                        boolean whistle = sharedPref.getBoolean("pito", true);
                        if (whistle) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);

                        Intent mainIntent2 = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(mainIntent2);
                        Pause_9.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
                // END cuenta regresiva END
            }
        });

        // pause button
        ImageView Pause = findViewById(R.id.pausa);
        Pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A pause only stops the GIF and sets the flag; the timer cancels itself on its
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    final String name =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });

        // Previous
        ImageView Previous = findViewById(R.id.left);
        Previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that the running timer cancels and onStop, which runs as
                // this activity leaves, does not schedule a resume.
                isPaused = true;
                isCanceled = true;
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    final String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                // Previous opens MainActivity8 and calls finish(), closing only this activity,
                // whereas the countdown's end uses finishAffinity.
                Intent mainIntent3 = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(mainIntent3);
                Pause_9.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Next
        ImageView Next = findViewById(R.id.right);
        Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping the rest goes straight to MainActivity9 and speaks the same name the
                // countdown would have spoken at its end.
                isPaused = true;
                isCanceled = true;
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent mainIntent3 = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(mainIntent3);
                Pause_9.this.overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a Continue click reuses its restart logic, including the spoken resume
            // cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted here; one already paused or cancelled is left as
        // it is and will not resume by itself.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly, rather than waiting for the next tick, stops the timer at once
            // while the activity is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Builds and shows the dialog inside its constructor; callers keep no reference to the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back dismisses it as the close and
            // continue buttons do, and all of these leave the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finishing so that onStop does not arrange a resume;
                    // the routine screen Clase11ActivityEntreno2 is opened afterwards.
                    isCanceled = true;
                    Pause_9.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno2.class));

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Called only when the monthly subscription flag is unset; the listener callbacks do
        // nothing.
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
        // The banner follows the activity lifecycle, resumed and paused here and destroyed with
        // the activity; the null checks cover a failed view lookup.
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
}
