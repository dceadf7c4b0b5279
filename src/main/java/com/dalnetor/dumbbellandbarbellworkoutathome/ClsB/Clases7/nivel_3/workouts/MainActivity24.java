/*
 * Runs one timed 35-second exercise screen in a giant-set workout. onCreate fills the title, loads
 * an animated GIF from assets, wires the buttons and starts a countdown that drives a rotated
 * progress bar and a seconds label. Pausing works through the shared isPaused and isCanceled
 * flags: the running timer cancels itself on its next tick, and timeRemaining keeps the last time
 * seen, from which the continue button builds a fresh timer. When the countdown ends, or the right
 * button is pressed, the screen moves to Pause_25; the left button goes to Pause_27, and the close
 * dialog can leave to Clase7ActivityNivel_3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.pause.Pause_25;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preferences file that holds the subscription flags; it is separate from the
     * default preferences that hold the voice and whistle settings.
     */
    final public static String PREF_FILE ="MyPrfDB"; //shared preferences file name

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and navigation actions; the timer checks it on each
     * tick and cancels itself when true, so a pause takes effect at the next tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is leaving; like isPaused it stops the timer on its next tick, and it
     * also keeps onStop from scheduling an auto-resume.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds, set to 35 in onCreate; it also scales the progress divisor.
     */
    private int duration;
    /**
     * Milliseconds left as of the last live tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart restarts it once when the
     * activity becomes visible again.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref (String item, boolean value) {
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The name, description, asset GIF name, video id and next exercise name are fixed for
        // this screen; the next name is spoken when moving forward.
        ejercicioName = getResources().getString(R.string.man_m6_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_5);
        ejercicioGif = "man_m6_5.gif";
        ejercicioVideo = "oDUJ_NeYJXw";
        ejercicioNext = getResources().getString(R.string.man_m6_6);

        //Header image
        ImageView Eimage = (ImageView) findViewById(R.id.image);
        Eimage.setImageResource(R.drawable.clases_b_07);
        //Nombre Ejercicio
        TextView nEjerice = (TextView) findViewById(R.id.titulo);
        nEjerice.setText(ejercicioName);

        //image loading with gifImageView
        gifImageView=(GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before being handed to the view; on IOException the
        // error is swallowed, the GIF stays blank and the rest of the screen still works.
        InputStream inputStream= null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes= IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Copied to final locals so that the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView image = (ImageView) findViewById(R.id.ejer24);
        image.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, onStart will not auto-resume
                // after the detail screen closes, so the countdown waits for the continue button.
                isPaused = true;
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Get duracion
        String dur = "35";
        // The fixed string parses to 35 seconds, which gives a first timer of 35000 ms.
        duration = Integer.parseInt(dur);

        ImageView buttonDialogInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonDialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog helper is the whole action here; the instance is not
                // kept.
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(MainActivity24.this);
            }
        });

       // check ad availability
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides between hiding the banner and loading an ad; the nested
        // biyearly and yearly checks run only when the monthly flag is set, and they hide the
        // banner again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        // Start Button
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both flags before the new timer starts so that its first tick is not
                // treated as paused.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming starts a new timer from timeRemaining; the paused one is cancelled
                // first and cannot be restarted.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Built from timeRemaining with a 100 tick interval; for example, if the timer was
                // paused with 12400 ms left, the new timer counts down from 12400.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {



                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division floors the value, so 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining milliseconds divided by duration times ten: with duration
                            // 35 the divisor is 350, so 35000 ms gives 100 and 17500 gives 50, the
                            // percentage of time left; the int cast truncates.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause or cancel seen here stops this timer for good; timeRemaining
                            // keeps the value from the previous live tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                       onCountdownFinish();
                    }
                }.start();
                // The voice cue is on by default when the preference has never been set.
                if(sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text1);
                }
            }
        });

        // Pause Button
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);
                }
                // Only isPaused is set and isCanceled stays false, so the continue button can
                // resume the countdown.
                isPaused = true;
            }

        });

        //Left Button
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags make any live timer cancel itself, and they stop onStop from arming
                // an auto-resume before finish.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text1 + text2);
                }
                // Left leads to Pause_27 after speaking the current exercise name; finish removes
                // this screen so that back does not return to it.
                Intent intent = new Intent(MainActivity24.this, Pause_27.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        //Right Button
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text1 + text2);
                    }
                // Right goes to the same Pause_25 screen that the natural end of the countdown
                // opens.
                Intent intent = new Intent(MainActivity24.this, Pause_25.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });


        // close button with dialog !
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The helper's constructor builds and shows the dialog; the timer is then paused,
                // so it stops on its next tick while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        //share app button
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text string through the system chooser, with the timer
                // paused first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareSub);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, which flips the bar's direction as the remaining-time value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS check init
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //progress bar
            countDownTimer = new CountDownTimer(duration * 1000, 100) {

                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }

                public void onFinish() {
                    onCountdownFinish();
                }
            }.start();
        }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, so the GIF animation restarts each time the
        // screen becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so a resume after onStop follows the same path
            // as a manual resume, voice cue included.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is recorded for auto-resume; a user pause or a pending exit is left
        // as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // on back press, show the close dialog
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it shows the close dialog and pauses, as the close button
        // does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // dialog close
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so a tap outside it or a back press just dismisses it and
            // leaves the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finish keeps onStop from arming resumeOnStart.
                    isCanceled = true;
                    Intent i = new Intent(getApplicationContext(), Clase7ActivityNivel_3.class);
                    startActivity(i);
                    dialog.dismiss();
                    finish();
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


    private void onCountdownFinish() {
        // Reached when the timer runs out; progress is reset to 0 because the last tick may have
        // left a small value on the bar.
        progressBar.setProgress(0);
        // The whistle, like the voice cue, is on by default when the preference is unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text1 + text2);
        }
        Intent intent = new Intent(MainActivity24.this, Pause_25.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }



    //setting up AdView
    private  void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device with the ad library.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Admob Test Device
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events change nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {
            }

        });
    }


    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // Resume, pause and destroy are forwarded so the banner follows the activity's lifecycle;
        // the null check skips this when no banner view was found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    }
