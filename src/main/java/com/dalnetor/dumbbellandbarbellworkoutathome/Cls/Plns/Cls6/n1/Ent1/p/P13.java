/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF from
 * assets, then counts down 45 seconds on a text view and a progress bar. When the count ends it
 * may play a whistle and speak the exercise name, depending on stored settings, then opens M13 and
 * closes the task's activities. The pause, info, share and close buttons, the class-info button
 * and the back key all set the isPaused flag, which the timer checks on every tick; continuar
 * builds a fresh timer from timeRemaining. The left and right buttons jump straight to M12 or M13,
 * onStop and onStart pause and auto-resume a running countdown, and a banner ad is loaded unless a
 * monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.Clase6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.DialogInfoClases6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Hidden for monthly subscribers and loaded in setUpBottomBanner otherwise; onResume, onPause
     * and onDestroy forward the activity lifecycle to it.
     */
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    /**
     * Private preferences file (mode 0 is MODE_PRIVATE) holding subscription booleans keyed by the
     * SubsActivity ids.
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
     * A key that was never stored reads as false, so a device with no saved purchase shows the
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean val) {
        getPreferenceEditObject().putBoolean(key, val).commit();
    }

    /**
     * ejercicio0Name is spoken when stepping back to M12; ejercicioName is spoken when moving on
     * to M13 or when the countdown ends.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds, used both to start the timer (times 1000 ms) and to scale the
     * progress value (times 10).
     */
    private int duration;
    /**
     * Set by every interruption and read on each tick. isCanceled is also set when leaving the
     * screen, so onStop does not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; continuar starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown was interrupted; onStart consumes it once and resumes
     * the countdown.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only flags the pause; the running timer sees isPaused on its next tick, within
                // 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno1(P13.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view as bytes. If the asset
        // cannot be read, the view stays without an animation while the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener below send the values set above as extras to
        // DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses between hiding and loading the banner. The biyearly and
        // yearly checks run only when monthly is true, and they set the same GONE state.
        boolean monthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthlySubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearlySubscribed =  getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearlySubscribed) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearlySubscribed =  getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearlySubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 45-second exercise length.
        duration = Integer.parseInt("45");    

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);     

        ttsManager = new TTSManager();
        ttsManager.init(this);    
        // Ticks every 100 ms. The text shows whole seconds by integer division, so 44900 ms shows
        // 44.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled screen calls cancel() instead of updating, so the text,
                // the bar and timeRemaining keep their values from the last running tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int i = (int) (millisUntilFinished / (duration * 10));
                    // Example: 30000 ms left gives 30000 / (45 * 10) = 66, and a full 45000 ms
                    // gives 100.
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both the "pito" and "voz" settings default to true when unset.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = ejercicioName;
                    ttsManager.initQueue(sentence);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P13.this, M13.class);                
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so back
                // from M13 does not return here.
                finishAffinity();
            }
        }.start();

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                
                // Shares a plain-text store link through the system chooser; the countdown is
                // paused first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the sn_weiter phrase when voice is on. This also runs when onStart
                // resumes the countdown through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sentence);
                }
                
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer before replacing it. A second running timer would also
                // reach onFinish and launch M13 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down only the saved remainder, but progress is still scaled by the full
                // duration, so the bar continues where it stopped. For example, 20000 ms left
                // resumes at about 44.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sentence = ejercicioName;
                            ttsManager.initQueue(sentence);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P13.this, M13.class);                
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing relies on the tick check rather than cancelling the timer here.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sentence);
                }
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled keeps onStop from scheduling a resume. Plain finish, unlike onFinish,
                // leaves earlier activities in the task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = ejercicio0Name;
                    ttsManager.initQueue(sentence);
                }
                Intent intent = new Intent(P13.this, M12.class);                
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and goes straight to M13 without the whistle.
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = ejercicioName;
                    ttsManager.initQueue(sentence);
                }
                Intent intent = new Intent(P13.this, M13.class);                
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even while the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so resuming after onStop also replays its spoken
            // phrase.
            findViewById(R.id.continuar).performClick();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving, and pauses the countdown like the close
        // button.
        new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor and keeps no state of its own.
     */
    private class DialogCerrarRutina {
        
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by any route leaves isPaused true, so the countdown stays stopped until
            // continuar is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);          

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish, so onStop skips the resume bookkeeping; the
                    // user then returns to the Clase6Nivel1Entreno1 screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // addTestDevice asks the ads SDK to serve test ads to the device with that id.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}
            @Override
            public void onAdLoaded() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, and these calls run even when the banner was
        // hidden and never loaded.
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
}
