/*
 * Runs a ten-second rest countdown before the next exercise of a workout. It shows that exercise's
 * animated GIF, a flipped progress bar and the seconds left, then opens MainActivity24 when the
 * count reaches zero. Two flags, isPaused and isCanceled, are shared by the click handlers, the
 * lifecycle callbacks and the timer: handlers only set them, and the running timer cancels itself
 * on its next tick. The milliseconds left are kept in timeRemaining, so the continue button can
 * build a fresh timer from where the old one stopped. onStop pauses a running countdown and sets
 * resumeOnStart, and onStart replays the continue click to restart it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Pause length in whole seconds. It also scales the progress bar: millisUntilFinished /
     * (duration * 10) gives 100 at the full length and falls toward 0.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Pausing works only through this flag: every handler that stops the countdown sets it, and
     * the timer checks it on each tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen (left, right, or the exit button in the close dialog). Like
     * isPaused, it stops the timer and keeps onStop from arming a resume. Only the continue
     * handler clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not cancelled. The continue handler starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a countdown that was running, so onStart should resume it.
     * It is cleared before the resume runs, so each stop resumes at most once.
     */
    private boolean resumeOnStart = false;

    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) switches. Both are read
     * with a default of true, so a missing key means on.
     */
    private SharedPreferences sharedPref;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Opens the "MyPrfDB" file in private mode (0). It holds one boolean per subscription item id.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * An item that was never stored reads as false.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit() writes synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }


    private AdView mBottomBanner;
    /**
     * Registered as a test device on each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked so that turning the device cannot recreate the activity and start a
        // new ten-second countdown in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicio0Name is spoken when the left button goes back to MainActivity23. ejercicioName
        // is spoken when the countdown ends or right is pressed, and it is the title shown here.
        ejercicio0Name = this.getResources().getString(R.string.man_m1_21);
        ejercicioName = this.getResources().getString(R.string.barra_m1_13);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m1_13);
        // Asset file name, loaded below and also passed to the detail screen as the "gif" extra.
        ejercicioGif = "barra_m1_13.gif";
        ejercicioVideo = "MqrHz96JmvU";

        final TextView textTitleBar = findViewById(R.id.titulo);
        textTitleBar.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes a byte array. If opening
        // or reading fails, the IOException is caught and the screen carries on without the
        // animation.
        try {
            // To load an image from assets folder.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView b1 = findViewById(R.id.ejer24);
        b1.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer24 indicator with colorRojo in SRC_IN mode, which recolours the icon's
        // opaque pixels and keeps its shape.
        b1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        // These final locals are captured by the anonymous listener below. They hold the values
        // assigned above when onCreate ran.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoGif = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown stops at its next tick.
        // Because the flag is set, onStop does not arm a resume, and the count stays paused on
        // return until continue is tapped.
        infoGif.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        Intent clase = new Intent(Pause_24.this, DetailActCls.class);
                        clase.putExtra("titulo",titulo);
                        clase.putExtra("desc",desc);
                        clase.putExtra("gif",gif);
                        clase.putExtra("video",video);
                        startActivity(clase);
                    }
                }
        );

        // check for subscription on Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true, the banner is hidden. When it is
        // false, an ad is loaded, whatever the biyearly or yearly flags hold.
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

        final TextView text_pausa = findViewById(R.id.textPausa);
        text_pausa.setText(R.string.preparate);

        // Get shared preferences for settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Pause duration in seconds
        String time = "10";

        duration = Integer.parseInt(time);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it empties from the opposite side as
        // progress falls.
        progressBar. setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Init TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is computed in int and then widened: 10 * 1000 gives 10000 ms.
        long millisInFuture = duration*1000;
        final ImageView infoLayout = findViewById(R.id.buttonInfoClases);
        // This handler only pauses the countdown and constructs DialogInfoGiantSet. The countdown
        // stays stopped afterward until continue is tapped.
        infoLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        DialogInfoGiantSet DI = new DialogInfoGiantSet(Pause_24.this);
                    }
                }
        );

        // The 100 ms interval bounds how late a pause takes effect and moves the bar in 1% steps.
        // For example, at 7350 ms left the text shows 7 (integer division) and the progress is
        // 7350 / 100 = 73.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing only sets the flags; the timer cancels itself on its next tick, within
                // about 100 ms of the flag being set.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // When the countdown ends, it plays the whistle and speaks the next exercise name if
            // their switches are on, zeroes the bar, and opens MainActivity24. finishAffinity()
            // then closes this activity and those below it in the task with the same affinity, so
            // Back cannot return into this pause.
            public void onFinish() {

                // Check pref for whistle
                boolean pito = sharedPref.getBoolean("pito", true);
                if(pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }


                // Check pref for voice
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }
                progressBar.setProgress(0);


                    Intent clase = new Intent(Pause_24.this, MainActivity24.class);
                    startActivity(clase);
                    // Passing 0 for both animations makes the switch to the next screen instant.
                    overridePendingTransition( 0, 0);
                    finishAffinity();

            }
        }.start();

        final ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is built and shown before the flag is set; the tick check
                        // still stops the timer. If the dialog is dismissed, the countdown stays
                        // paused until continue.
                        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_24.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        // Sends a plain-text share through the system chooser; the countdown is
                        // paused first.
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share with"));
                    }
                }
        );

        // A cancelled timer cannot be restarted, so continue speaks a cue and builds a new timer
        // from timeRemaining. For example, if paused with 4230 ms left, the new timer runs 4230 ms
        // and first shows 4.
        ImageView b2 = findViewById(R.id.continuar);
        b2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hablar
                        // Check pref for voice
                        boolean voz = sharedPref.getBoolean("voz", true);
                        if(voz) {
                            String nombre = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(nombre);
                        }

                        gifImageView.startAnimation();
                        // Both flags must be cleared before the new timer starts; otherwise its
                        // first tick would see them and cancel it at once.
                        isPaused = false;
                        isCanceled = false;

                        long millisInFuture = timeRemaining;

                        // After the flags are cleared, an old timer that has not yet reached its
                        // next tick would keep running. Cancelling it here keeps a single timer
                        // writing timeRemaining and the views.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CountDownTimer(millisInFuture, 100) {

                            // Same tick logic as the first timer, including the 1% progress steps
                            // and the self-cancel on either flag.
                            public void onTick(long millisUntilFinished) {
                                if (isPaused || isCanceled) {
                                    cancel();
                                } else {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                }
                            }

                            // Same ending as the first timer: whistle, the next exercise name
                            // spoken, bar zeroed, then MainActivity24 with the task's affinity
                            // group finished.
                            public void onFinish() {

                                boolean pito = sharedPref.getBoolean("pito", true);
                                if(pito) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String nombre = ejercicioName;
                                    ttsManager.initQueue(nombre);
                                }
                                progressBar.setProgress(0);

                                Intent clase = new Intent(Pause_24.this, MainActivity24.class);
                                startActivity(clase);
                                overridePendingTransition( 0, 0);
                                finishAffinity();

                            }
                        }.start();
                    }
                }
        );

        // Pause stops the GIF and sets the flag. The timer halts within one tick, and
        // timeRemaining keeps the last value for continue.
        ImageView b3 = findViewById(R.id.pausa);
        b3.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused=true;
                        boolean voz = sharedPref.getBoolean("voz", true);
                        if(voz) {
                            String nombre = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(nombre);
                        }
                    }
                }
        );

        // Going back to the previous exercise sets both flags, so the timer stops and onStop will
        // not arm a resume. It uses finish() rather than finishAffinity(), so earlier activities
        // stay in the task.
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isPaused=true;
                        isCanceled=true;
                        boolean voz = sharedPref.getBoolean("voz", true);
                        if(voz) {
                            String nombre = ejercicio0Name;
                            ttsManager.initQueue(nombre);
                        }

                            Intent clase = new Intent(Pause_24.this, MainActivity23.class);
                            startActivity(clase);
                            overridePendingTransition( 0, 0);
                            finish();

                    }
                }
        );

        // Skips the rest of the pause and opens MainActivity24 at once. The flags stop this
        // screen's timer, as with left.
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isPaused=true;
                        isCanceled=true;
                        boolean voz = sharedPref.getBoolean("voz", true);
                        if(voz) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }

                        Intent clase = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(clase);
                        overridePendingTransition( 0, 0);
                        finish();

                    }
                }
        );

    }

    /**
     * The GIF restarts on every start, even when the countdown itself stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Replaying the continue click reuses the whole resume path, including the spoken cue and
        // the rebuild from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that was running when the activity left the screen is marked for resume. A
     * manual pause or cancel stays as it was.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly stops the timer now instead of waiting for the next tick after
            // the flag. The timer was created in onCreate, so the reference is set by this point.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen: it pauses the countdown and asks for confirmation through
     * the close dialog.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * The dialog is built and shown entirely in the constructor, so callers only construct it.
     * Exit sets isCanceled, finishes this activity and opens Clase1ActivityNivel_3. The other two
     * buttons only dismiss it, leaving the countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // load dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, Back or a tap outside dismisses it, with the same
            // effect as its close and continue buttons.
            dialog.setCancelable(true);

            //for initiate transparent background
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // set layout
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled means onStop, which runs as this activity goes away, will
                    // not arm a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class) );
                }
            });
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Builds one ad request with the test device registered and loads it into the banner. The
     * listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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
        // The banner is paused, resumed and destroyed along with the activity. The null check
        // skips this when the layout has no banner view.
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
