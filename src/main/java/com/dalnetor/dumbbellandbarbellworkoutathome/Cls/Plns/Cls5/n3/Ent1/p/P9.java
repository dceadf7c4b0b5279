/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and a looping GIF from
 * assets, counts down 35 seconds with a text readout and progress bar, and on completion
 * optionally whistles and speaks, then jumps to M9. The shared flags isPaused and isCanceled are
 * what every button, the dialog and the lifecycle callbacks set; each timer tick reads them and
 * cancels itself when either is true, so pausing takes effect on the next tick. Resuming builds a
 * fresh timer from timeRemaining, the last value a tick stored. A bottom banner ad is loaded only
 * when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Created in onCreate and used for every spoken cue: pause, continue, finish and navigation.
     */
    private TTSManager ttsManager = null;
    /**
     * True while the countdown should be stopped; set by the info, share, close, pause and
     * navigation actions and by onStop, and cleared only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a still-running timer cancels on its next tick instead of
     * reaching onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart can resume it automatically.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; both helpers open the same "MyPrfDB" file, separate from the
        // default preferences read in onCreate.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // keys - subs
    public boolean getSubscribeItemValueFromPref(String productId) {
        // Missing keys read as false, so a product never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(productId, false);
    }
    public void saveSubscribeItemValueToPref(String productId, boolean isSubscribed) {
        // commit() writes synchronously on the calling thread; its success result is not checked.
        getPreferenceEditObject().putBoolean(productId, isSubscribed).commit();
    }

    private AdView mBottomBanner;

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    // ejercicios
    String ejercicio0Name;
    /**
     * Spoken when the countdown ends or the right arrow is pressed, and passed to the detail
     * screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView InfoButton = findViewById(R.id.buttonInfoClases);
        InfoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog pauses both the animation and the countdown; nothing
                // here resumes them.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno1(P9.this);
            }
        });

        // obtener los valores de los ejercicio
        ejercicio0Name = this.getResources().getString(R.string.z37);
        ejercicioName = this.getResources().getString(R.string.z32);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // A missing or unreadable asset lands in the empty catch, leaving the GIF view without
            // an image while the rest of the screen still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }


        ImageView indicadorEjercicio = (ImageView) findViewById(R.id.ejer9);
        indicadorEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red tint.
        indicadorEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // obtener variables
        final String tituloEjercicio = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", tituloEjercicio);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Check if subscribed
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three stored subscription flags is enough to hide the banner and skip the
        // ad request.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

            mBottomBanner.setVisibility(View.GONE);
        } else {
            //setup the bottom ad
            setUpBottomBanner();
        }

        TextView textOverlay = (TextView) findViewById(R.id.textPausa);
        textOverlay.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35, the exercise length in seconds.
        duration = Integer.parseInt("35");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is drawn turned by 180 degrees, so its fill runs from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds become 35000 ms; with the 100 ms interval below that is about 350 ticks.
        int segundos = duration * 1000;

        countDownTimer = new CountDownTimer(segundos, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 34999 ms shows "34".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 (350) maps the remaining time to 0..100: 35000 ms
                    // gives 100, 17500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or canceled the timer stops itself here, leaving timeRemaining
                    // at the last running tick.
                    cancel();
                }
            }

            public void onFinish() {

                // Both the whistle ("pito") and voice ("voz") settings default to on when never
                // set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so the next exercise starts with this screen gone.
                finishAffinity();
            }
        }.start();

        // button open dialog exit
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; its close and continue buttons
                // only dismiss it, so the countdown stays paused until the continue button on the
                // screen is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // button share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The spoken cue is queued before the timer restarts and is independent of it.
                if (sharedPref.getBoolean("voz", true)) {
                    final String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before any new timer exists, so the restart uses the value stored by the
                // last unpaused tick.
                long currentTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is canceled first so that two timers never tick and update the
                    // same views at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(currentTime, 100){
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the full duration as divisor, so a resumed timer continues the
                            // bar from where it stopped instead of refilling it to 100.
                            int progress = (int) (millisUntilFinished / (duration*10));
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
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P9.this,M9.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }

        });

        // Pausing sets only the flag; the running timer stops on its next tick, at most about 100
        // ms later.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags makes the current timer cancel on its next tick, so it cannot
                // call onFinish and open M9 after this screen has moved to M8.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The left arrow announces the z37 string, not this exercise's name, before
                    // opening M8.
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Plain finish, unlike the onFinish path, closes only this activity.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // Same spoken name and target screen as the countdown's onFinish, reached without
                // waiting for the timer.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override protected void onStart(){
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including after the info or share
        // screens.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue button's logic, which also speaks the continue cue when
            // voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop(){
        super.onStop();
        // Only a timer that was actually running is marked for auto-resume; a user pause stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

        // The banner is forwarded the activity lifecycle so it can pause, resume and release its
        // resources with the screen.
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

    /**
     * Builds and shows the exit confirmation as a side effect of construction; callers keep no
     * reference they need to use.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close button,
            // without resuming the timer.
            dialog.setCancelable(true);
            // The transparent window background lets the rounded layout show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                    // Marking the run as canceled stops any timer that is still ticking before the
                    // activity closes.
                    isCanceled = true;
                    finish();
                    // Leaving the routine returns to the C5N3E1 screen instead of moving to the
                    // next exercise.
                    startActivity(new Intent(getApplicationContext(), C5N3E1.class));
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
}
