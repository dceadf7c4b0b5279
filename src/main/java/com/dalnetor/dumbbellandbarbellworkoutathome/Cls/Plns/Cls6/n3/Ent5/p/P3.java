/*
 * Runs one timed exercise screen. onCreate loads the exercise's title, description and asset GIF,
 * wires the buttons, and starts a 55-second countdown whose ticks update a text timer and a
 * progress bar. Pausing works through the shared isPaused and isCanceled flags, which every
 * running timer checks on each tick; resuming builds a fresh timer from timeRemaining, the value
 * saved by the last tick. When a timer finishes, or left or right is pressed, the screen
 * optionally whistles and speaks, then starts M3 or M2. onStop and onStart share resumeOnStart to
 * pause and resume the countdown while the screen is out of view, and the banner ad shows only
 * when no subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.Clase6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.DialogInfoClases6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate; ejercicioName is spoken when the timer ends or right is
     * pressed, and ejercicio0Name when left is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    //AD
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //shared pref SUSCriber
    private SharedPreferences getPreferenceObject(){
        // Mode 0 opens the file as private to the app; reads and writes here both use the file
        // named by PREF_FILE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    //to get edit object
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences.Editor editor =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }
    //to get subscription flags
    public boolean getSubscribeItemValueFromPref(String item){
        SharedPreferences pref = getPreferenceObject();
        // An item that was never stored reads as false, so a user with no saved flags counts as
        // unsubscribed and sees the banner.
        return pref.getBoolean(item, false);
    }
    public static final String PREF_FILE = "MyPrfDB";
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously; the boolean it returns is ignored.
        editor.putBoolean(item, value).commit();
    }

    //GIF
    private  GifImageView gifImageView;
    
    //Barra TIEMPO
    private ProgressBar progressBar;

    //COUNTDOWN
    private int duration;
    private TextView textView;
    /**
     * Set by every control that interrupts the countdown; a running timer only sees it on its next
     * tick, and then calls cancel() instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set by left, right and the dialog's exit button; among the shown handlers only Continuar
     * clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a tick, which Continuar uses as the length of the new
     * timer; it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only a timer that the
     * stop itself interrupted.
     */
    private boolean resumeOnStart = false;

    /**
     * Holds the sound and voice toggles under the keys pito and voz; every read below defaults to
     * true, so a missing key counts as enabled.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //INFO
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here makes the countdown cancel itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno5(P3.this);
            }
        });

        //EJERCICIO
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        //TITULO
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // If the asset cannot be opened or read, the IOException is swallowed and the view is left
        // without a GIF.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //EJERCICIOS
        ImageView iconEjercicios = (ImageView) findViewById(R.id.ejer3);
        iconEjercicios.setImageResource(R.drawable.ic_ejercicios);
        int colorCode2 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        iconEjercicios.setColorFilter(colorCode2, PorterDuff.Mode.SRC_IN);

        //FOTO
        ImageView icon6 = (ImageView) findViewById(R.id.image);
        icon6.setImageResource(R.drawable.clases_06);


        // Copies the values into final locals so the anonymous listener below can capture them for
        // the detail screen's extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info3 = (LinearLayout) findViewById(R.id.info);
        info3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //AD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the three subscription flags is true; otherwise an ad
        // request is made.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }


        //NEXT
        final TextView next6 = (TextView) findViewById(R.id.textPausa);
        next6.setText(R.string.preparate);



        //COUNTDOWN
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; it also feeds the progress divisor below.
        duration = Integer.parseInt("55");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar flipped.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Int arithmetic: 55 * 1000 = 55000 ms, with a tick requested every 100 ms.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 54900 ms shows 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining time to a range of 0 to 100: the divisor is 55 * 10 = 550,
                    // so 55000 ms gives 100 and 27500 ms gives 50.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once a pause or cancel flag is set, the next tick stops this timer without
                    // touching timeRemaining, so Continuar can pick up from the saved value.
                    cancel();
                }
            }
            public void onFinish() {
                //SONIDO
                if (sharedPref.getBoolean("pito", true) == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //VOZ
                if (sharedPref.getBoolean("voz", true) == true) {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }
                //TIEMPO BARRA
                progressBar.setProgress(0);
                //NUEVO EJERCICIO
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // M3 does not return here; left and right use plain finish() instead.
                finishAffinity();
            }
        }.start();


        //BOTON Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the pause is set; its own continue and close buttons
                // only dismiss it, so the countdown stays stopped until Continuar is pressed.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BUTTON SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //VOZ
                if (sharedPref.getBoolean("voz", true) == true) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                // Clearing both flags before the new timer starts keeps its first tick from
                // cancelling it straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any timer still running so that two timers never tick against the shared
                // fields at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last recorded time; for example, pausing at 30400 ms resumes a
                // 30400 ms timer whose bar starts at 30400 / 550 = 55.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        //VOZ
                        if (sharedPref.getBoolean("pito", true) == true) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        // Same finish sequence as the first timer: optional whistle and voice, bar
                        // reset to 0, then M3 with the stack cleared.
                        if (sharedPref.getBoolean("voz", true)) {
                            String next = ejercicioName;
                            ttsManager.initQueue(next);
                        }
                        //TIEMPO BARRA
                        progressBar.setProgress(0);
                        //NUEVO EJERCICIO
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets the flag; the timer keeps its last timeRemaining for a
                // later Continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                //VOZ
                if (sharedPref.getBoolean("voz", true) == true) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });



        // LEFT
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself on its next tick, so it
                // cannot also fire onFinish and start M3 after M2 has been opened.
                isPaused = true;
                isCanceled = true;
                //VOZ
                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                //NUEVO EJERCICIO
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // Only this activity is finished, so the back stack below it is kept.
                finish();
            }
        });
        // RIGHT
        ImageView buttonRight= findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same flag handling as left, so the old timer cannot start M3 a second time.
                isCanceled = true;
                //VOZ
                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                //NUEVO EJERCICIO
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate, where it restarts the GIF that onCreate already started.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through the Continuar button's click reuses its restart logic, including
            // the spoken resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded for resuming; one already paused by the user stays
        // paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it opens the exit dialog
        // and pauses instead.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events cause no action.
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
        // The banner's lifecycle follows the activity: resume, pause and destroy each forward to
        // it when it was found.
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

    /**
     * Building an instance shows the dialog at once; the object itself keeps no state, and the
     * button handlers act on the enclosing activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed with back or an outside touch,
            // which, like its close and continue buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled so a pending tick cannot start M3 after this
                    // screen has been left.
                    isCanceled = true;
                    finish();
                    // finish() is called first and the routine's screen is then started from the
                    // application context.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
                }
            });
            // Dismisses only; it does not restart the timer or the GIF.
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
