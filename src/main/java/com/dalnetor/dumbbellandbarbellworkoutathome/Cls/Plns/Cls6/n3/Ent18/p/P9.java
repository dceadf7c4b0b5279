/*
 * Runs one timed exercise screen in a workout: it shows the exercise title and an animated GIF
 * read from assets, counts 40 seconds down on a text view and a progress bar, and when time runs
 * out it plays a whistle and speaks the exercise name (each only if enabled in preferences), then
 * opens M9 and finishes the task's activities. The pause, info, share and close buttons and the
 * back button stop the GIF and set isPaused, and the running timer stops itself on its next tick.
 * The continue button builds a fresh timer from timeRemaining. The fields isPaused, isCanceled,
 * timeRemaining and resumeOnStart are shared between the click handlers, the timer callbacks and
 * onStart/onStop, which pause the timer when the screen is left and replay the continue click when
 * it returns. A bottom banner ad is loaded only when the stored monthly subscription flag is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.DialogInfoClases6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * ejercicio0Name is what the left arrow speaks, and ejercicioName is what the timer's finish
     * and the right arrow speak; both are set from the same string resource in onCreate.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left as of the last tick that ran while not paused; this is where the continue
     * button restarts the countdown. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes only a timer the
     * user had not paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private int duration;

    /**
     * Name of the private preferences file that holds the subscription flags. The sound and voice
     * switches are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so the screen treats the user as not
        // subscribed and shows the banner.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced because the layout is built for it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is only constructed with this activity. The timer is not restarted
                // when it closes; the user resumes with the continue button.
                new DialogInfoClases6Nivel3Entreno18(P9.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name. It is read in full below and also passed to the detail screen.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before it is handed to the view. If the asset cannot
        // be opened, the exception is swallowed and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }




        ImageView imageViewNumeroEjer = findViewById(R.id.ejer9);
        imageViewNumeroEjer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        imageViewNumeroEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        // These are final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout imageInfo = findViewById(R.id.info);
        imageInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the title, description, GIF name and video id as extras
                // under the keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden, and the biyearly
        // and yearly checks inside can only hide it again. When it is false the ad is requested,
        // whatever the other two flags hold.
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
        TextView textPreparate = findViewById(R.id.textPausa);
        textPreparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(P9.this);

        // Exercise length in seconds. It is used both for the timer length and as the divisor that
        // turns milliseconds into progress.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P9.this);

        // The long cast happens before the multiply, so 40 becomes 40000 ms with no int overflow
        // for large durations.
        long durationInMillis = (long)duration * 1000L;

        // Ticks every 100 ms, so the display updates about ten times a second.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works through the flags alone: the next tick after isPaused or isCanceled
                // is set cancels the timer, within about 100 ms.
                if (!isPaused && !isCanceled) {
                    // Whole seconds, rounded down: 39950 ms shows "39", and the last second shows
                    // "0".
                    textView.setText("" + (int) (millisUntilFinished / 1000));
                    // millisUntilFinished / (duration*10) gives a 0–100 scale. With duration 40
                    // the divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                    // gives 0.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else cancel();

            }

            @Override
            public void onFinish() {
                // The "pito" and "voz" switches both default to true when never set.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String previousEjercicio = ejercicioName;
                    ttsManager.initQueue(previousEjercicio);
                }

                // The bar is emptied here because the last tick may have come up to 100 ms before
                // the end.
                progressBar.setProgress(0);
                Intent siguiente = new Intent(P9.this, M9.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // M9 does not return into this workout. The manual arrows use finish(), which
                // closes only this screen.
                finishAffinity();;
            }
        }.start();



        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog is shown and the countdown is paused. It resumes only through
                // the continue button, because the dialog's keep-going and close buttons just
                // dismiss it.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });




        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                // A chooser is always shown, even if one share target is set as the default.
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });



        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The resume cue is spoken before the timer restarts. onStart triggers this same
                // click, so returning to the app also speaks it.
                if(sharedPref.getBoolean("voz", true)) {
                    String input = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(input);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first. Otherwise, with both flags just cleared, it
                // would keep ticking beside the new one and both would reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This restarts from the last recorded remaining time, so progress stays on the
                // same 40-second scale: with 15000 ms left it resumes at 37.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (int) (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else cancel();


                    }

                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String previousEjercicio = ejercicioName;
                            ttsManager.initQueue(previousEjercicio);
                        }

                        progressBar.setProgress(0);
                        // Same end-of-exercise path as the first timer: whistle and name cue,
                        // empty bar, then M9, clearing the task.
                        Intent siguiente = new Intent(P9.this, M9.class);
                        startActivity(siguiente);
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
                gifImageView.stopAnimation();
                // The pause only sets the flag. The timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the tick before.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String input = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(input);
                }
            }
        });



        ImageView ejercicioAnterior = findViewById(R.id.left);
        ejercicioAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops any further ticks and keeps onStop from arming a resume while
                // this screen closes.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String previousEjercicio = ejercicio0Name;
                    ttsManager.initQueue(previousEjercicio);
                }

                Intent ejercicioAnterior = new Intent(P9.this, M8.class);
                startActivity(ejercicioAnterior);
                overridePendingTransition(0, 0);
                // Only this activity finishes, so earlier screens in the task stay below M8.
                finish();
            }
        });



        ImageView proximoEjercicio = findViewById(R.id.right);
        proximoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This skips the rest of the countdown with no whistle, and speaks the name of
                // this exercise, not the next one.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String nextEjercicio = ejercicioName;
                    ttsManager.initQueue(nextEjercicio);
                }

                Intent proximoEjercicio = new Intent(P9.this, M9.class);
                startActivity(proximoEjercicio);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the screen, even if the countdown was paused before
        // leaving.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the continue click rebuilds the timer from timeRemaining and speaks the
            // resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the user had already paused or cancelled, the screen stays paused when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here because tick-based cancelling would not run
            // while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the close dialog and pauses the countdown, the same
        // as the close button.
        new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // A title-less dialog with a transparent window background, so only the custom
            // layout's own shape is visible. Tapping outside the dialog dismisses it.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                    // isCanceled keeps any pending timer tick from updating the screen, and keeps
                    // onStop from arming a resume, after exit is chosen.
                    isCanceled = true;
                    finish();
                    // The user is sent back to the Clase6Nivel3Entreno18 screen instead of
                    // whatever activity lies below.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class));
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
     * Called only when the monthly subscription flag is false. The request is tagged with
     * DEVICE_ID as a test device.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks only call the AdListener defaults, so loading and closing the ad change
        // nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner's resume, pause and destroy follow the activity's lifecycle. The null checks
        // cover a layout without the banner view.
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
