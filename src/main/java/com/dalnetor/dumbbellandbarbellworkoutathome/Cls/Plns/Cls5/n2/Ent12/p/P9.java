/*
 * Runs one timed exercise screen. It shows a title and an animated GIF from assets and counts down
 * 40 seconds with a text readout and a rotated progress bar. At the end it plays a whistle and
 * speaks the exercise name (each only when enabled in the default preferences), then opens M9 and
 * finishes the task's activities. The click handlers share the countdown's state: pause, info,
 * share, close and back only set isPaused, and left and right also set isCanceled. Resuming always
 * builds a fresh timer from timeRemaining, and onStop arms resumeOnStart so that onStart can
 * replay the continue click. A bottom banner ad is loaded unless a subscription flag is stored in
 * the private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.C5N2E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.DialogInfoClases5Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {


    /**
     * Created in onCreate; every spoken cue, from the countdown end or the pause, continue, left
     * and right handlers, is queued through it.
     */
    private TTSManager ttsManager = null;

    /**
     * Stopped whenever the countdown is paused or left, and restarted by continue and onStart, so
     * the animation tracks the timer state.
     */
    private GifImageView gifImageView;
    /**
     * Shown as the screen title and spoken when the countdown finishes or right is tapped.
     */
    String ejercicioName;
    /**
     * Spoken only by the left handler before it opens M8.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    /**
     * Asset file name, read in onCreate for the GIF view and also passed to DetailActCls under the
     * "gif" key.
     */
    String ejercicioGif;
    String ejercicioVideo;

    //Anuncio Banner
    private AdView mBottomBanner;
    /**
     * Registered as a test device in the banner request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    //Reloj
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; the timer runs for duration * 1000 ms and the progress divisor
     * is duration * 10, so the bar value is the percentage of time left.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Read by both timers' onTick and by onStop; only the continue handler clears it, so after
     * info, share, close or back the countdown stays halted until continue is tapped.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left via left, right or the exit dialog; onStop checks it
     * alongside isPaused before arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick; continue starts its new timer from this value, so a
     * resume can repeat up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * clears it before replaying continue.
     */
    private boolean resumeOnStart = false;

    // Preference Storage
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; subscription flags live in this named file, apart from the
     * default preferences that hold the sound and voice switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key never written reads as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName,false);
    }
    /**
     * commit() writes synchronously on the calling thread; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean purchased){
        getPreferenceEditObject().putBoolean(itemName,purchased).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info, share, close and back all pause the same way: stop the GIF and set isPaused,
        // leaving the timer to halt itself.
        ImageView buttonInfo =  findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno12(P9.this);
            }
        });

        //Datos Nombre y Descripcion
        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gifimageview
        gifImageView =  findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole asset is read into memory because setBytes takes a byte array, not a
            // stream.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // SRC_IN keeps the icon's shape and replaces its colour with the red tint.
        ImageView ejerciciosIm = findViewById(R.id.ejer9);
        ejerciciosIm.setImageResource(R.drawable.ic_ejercicios);
        ejerciciosIm.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies are captured by the anonymous listener below, which builds the DetailActCls
        // intent from them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo",title );
                intent.putExtra("desc",desc );
                intent.putExtra("gif",gif );
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //Banner Bottom
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when none is stored does
        // setUpBottomBanner request an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //Cuenta atras
        TextView preperate =  findViewById( R.id.textPausa);
        preperate.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" switches that gate the whistle and speech;
        // both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal fixes the countdown at 40 seconds.
        duration = Integer.parseInt("40");

        progressBar =  findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView =  findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The timer stops itself on its next tick once isPaused or isCanceled is set, so a pause
        // takes effect within about 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 12345 ms left shows "12" and the last second
                    // shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms gives 50
                    // and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);}
                // The last tick can leave a small value on the bar, so it is zeroed explicitly at
                // the end.
                progressBar.setProgress(0);
                final Intent intent = new Intent(P9.this, M9.class );
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task, so back
                // from M9 does not return here.
                finishAffinity();
            }
        }.start();


        //Close
        ImageView close =  findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir dialog
        ImageView share =  findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        //Continuar Entrenamiento
        ImageView continuar =  findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);}
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The continue button cancels the old timer and starts a new one from the stored
                // remaining time. Clearing both flags first keeps this timer from cancelling on its
                // first tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer repeats the tick and finish logic of the one in onCreate,
                // so a change to one must be mirrored in the other.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still the full 40 s, so the bar keeps its scale after a
                            // resume: 18000 ms left gives 45.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        final Intent intent = new Intent(P9.this, M9.class );
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausar Entrenamiento
        ImageView pausa =  findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing does not cancel the timer directly; timeRemaining keeps the last live
                // tick for continue to reuse.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);}
            }
        });

        //left
        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself on its next tick instead
                // of reaching onFinish.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);}
                final Intent intent = new Intent(P9.this, M8.class );
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the countdown's end, left and right call finish() alone, leaving earlier
                // activities in the task.
                finish();
            }
        });

        //Right
        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same exit as left, but toward M9 with ejercicioName spoken, matching what
                // onFinish does when the countdown ends.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);}
                final Intent intent = new Intent(P9.this, M9.class );
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the user left the countdown paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the click reuses continue's logic: it clears both flags, speaks the resume
            // cue when voice is on and builds a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; a paused
        // or cancelled one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here, rather than waiting for the next tick, stops the ticks while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit-confirmation dialog in its constructor; callers just create it and
     * drop the reference.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it like the close and continue buttons, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Together with the isPaused set when the dialog was opened, this keeps onStop
                    // from arming a resume while the activity finishes.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E12.class));
                }
            });

            // This only closes the dialog; the countdown stays paused until the screen's own
            // continue view is tapped.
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
     * super is not called, so back never leaves directly; it opens the exit dialog and pauses, as
     * the close button does.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when no subscription flag is set; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest bottomRequest;
        bottomRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID).
                build();
        mBottomBanner.loadAd(bottomRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    /**
     * Forwards resume to the banner; the banner is paused in onPause and destroyed in onDestroy,
     * following the activity lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Releases the banner however the activity ended: by the timer, left, right or the exit
     * dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
