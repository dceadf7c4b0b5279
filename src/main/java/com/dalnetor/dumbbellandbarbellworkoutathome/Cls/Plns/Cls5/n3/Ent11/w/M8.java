/*
 * Runs one timed exercise step of a workout: it shows the exercise's animated GIF and title,
 * counts down 45 seconds on a text view and a progress bar, and then moves on to P9. A pause, a
 * stop or a dialog sets the shared isPaused and isCanceled flags, and the running timer cancels
 * itself on its next tick. Resuming builds a new timer from the saved timeRemaining. onStop and
 * onStart repeat that pause and resume across visibility changes. A banner ad loads only for users
 * without the monthly subscription flag, and spoken cues and a whistle depend on the "voz" and
 * "pito" preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M8 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preferences file, opened with mode 0, that holds the subscription
     * booleans keyed by SKU.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    private TextView textView;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set in onCreate. Both timers multiply it by 1000 for their start
     * time and by 10 to scale progress.
     */
    private int duration ;

    private TTSManager ttsManager = null;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,
            ejercicioNext;

    private GifImageView gifImageView;
    /**
     * Set by every control that leaves or interrupts the exercise. An onTick that sees it true
     * cancels its own timer instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when the user navigates away or quits. Unlike isPaused, only the continue button clears
     * it.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last counted tick. The continue button starts its new timer from
     * this value, so the countdown picks up where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Recorded by onStop when the timer was running, so that onStart can resume it automatically.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /*
     * return subscribe item value which saved in shared preference
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        // An SKU that was never saved reads as false, which counts as not subscribed.
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(sku,false);
    }
    /*
     * store key value pair
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the value is stored before this method returns.
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(key, value);
        edit.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is fixed to portrait, so rotation never recreates the activity and never
        // starts a second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog stops the animation and sets isPaused, so the running
                // timer cancels itself within one 100 ms tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno11(M8.this);
            }

        });
        // Fixed data for this step: its name and description resources, the GIF asset, the video
        // id passed to DetailActCls, and the name of the next exercise, which is spoken on skip or
        // finish.
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext =  getResources().getString(R.string.z64);
        ImageView image = (ImageView) findViewById(R.id.image) ;
        image.setImageResource(R.drawable.clases_05);
        TextView titulo  = (TextView) findViewById(R.id.titulo) ;
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory for GifImageView. If reading fails, the
        // exception is swallowed and the view stays without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // Final copies are needed because the anonymous click listener below captures them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8) ;
        ejer8.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info) ;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M8.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);
            }
        });

        // The default preferences hold the "voz" and "pito" switches. They are separate from the
        // PREF_FILE subscription store.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);



        // The banner is hidden when the monthly key is true, and loaded otherwise.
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





        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resume: any old timer is cancelled first so that only one timer drives the
                // screen. A fresh timer then counts down from timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Progress scales milliseconds to 0–100. With duration 45 the divisor is
                        // 450, so 45000 ms gives 100 and 22500 ms gives 50. The text shows whole
                        // seconds, so 22500 ms shows 22.
                        int progress = (int) (millisUntilFinished / (duration *
                                10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                        }else{
                            // A paused or cancelled timer stops itself here, and timeRemaining
                            // keeps the last value it counted.
                            this.cancel();
                    }}

                    @Override
                    public void onFinish() {
                        onCountdownFinish();

                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                };
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause only sets the flag and stops the animation. The timer itself stops on its
                // next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                };
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels itself instead
                // of reaching onFinish and starting P9 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String p = getResources().getString(R.string.pausa);
                    String n = ejercicioName;
                    ttsManager.initQueue(p + n);
                }
                // Starts P8 with no transition animation and finishes this step, so it is not kept
                // on the back stack.
                Intent intent = new Intent(M8.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();}

        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String p = getResources().getString(R.string.pausa);
                    String n = ejercicioNext;
                    ttsManager.initQueue(p + n);
                }
                // Skipping forward leads to the same P9 screen that onCountdownFinish opens.
                Intent intent = new Intent(M8.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();}

        });


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close dialog leaves isPaused true, so the timer stays stopped even when the
                // dialog is dismissed, until the continue button is pressed.
                new DialogCerrarRutina(M8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system chooser. The exercise is paused
                // first.
                Intent shareIntent = new Intent( Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));




            }
        });





        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the falling progress value read as a bar emptying in
        // the opposite direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // se prende el texto a text to speech
        ttsManager = new TTSManager();
        // The TTS manager is created before any timer starts. The click handlers and
        // onCountdownFinish call initQueue on it.
        ttsManager.init(M8.this);



        //iniciamos el countdown timer parametrizado con la duracion anterior
        long totalMillis = duration * 1000; // converting seconds to milliseconds
        // The first run counts down the full duration with 100 ms ticks. Its tick logic matches
        // the timer built by the continue button.
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
        }}
            @Override
            public void onFinish() {
                onCountdownFinish();

            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even though the timer resumes only when
        // resumeOnStart is set.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, so it uses the same timer
            // rebuild and spoken cue as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for automatic resume. A timer the user paused stays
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
        // Back is handled by the same confirmation dialog as the close button instead of finishing
        // the activity.
        new DialogCerrarRutina(M8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for quitting the routine. Creating it shows it at once, and it refers to
     * the activity's flags.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside dismisses the dialog, the same as the close and continue buttons.
            // None of these clears isPaused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quitting sets isCanceled, clears the task's activities with finishAffinity,
                    // and then opens C5N3E11.
                    isCanceled = true;
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N3E11.class);
                    startActivity(intent);
                }
            });


            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   dialog.dismiss();
                }
            });


            dialog.show();
        }
    }


    private void onCountdownFinish() {


        // Runs when a timer reaches zero without being cancelled: it resets the bar, optionally
        // whistles and announces the next exercise, and then replaces this step with P9.
        progressBar.setProgress(0);

        //antes de continuar, comprueba las preferencias que tiene seleccionado el pito.

        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays by default, unless "pito" has been saved as false.
            SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {
            String p = getResources().getString(R.string.pausa);
            String n = ejercicioNext;
            // The spoken text is the pause string directly followed by the next exercise's name.
            ttsManager.initQueue(p + n);
        }

        Intent intent = new Intent(M8.this, P9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
// Create an ad request.
        final AdRequest BbannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
// Start loading the ad.
        mBottomBanner.loadAd(BbannerAdRequest);
        // Both listener callbacks are empty, so load and close events have no effect here.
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
        // The banner may be hidden but is always found in onCreate, so subscribers' banners are
        // still forwarded resume, pause and destroy.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
