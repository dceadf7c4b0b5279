/*
 * Runs a ten-second countdown screen before an exercise in a giant-set sequence. It shows the
 * exercise name and an animated GIF from assets, an ad banner unless a subscription flag is
 * stored, and controls for info, share, pause, continue, previous, next and close. The timer, the
 * buttons and the lifecycle callbacks share the isPaused, isCanceled and timeRemaining fields.
 * Ticks stop while either flag is set. Continue builds a new timer from the last remaining time.
 * When the count ends, a whistle and spoken name play if enabled, and MainActivity9 replaces the
 * whole task.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    /**
     * Name of the private preferences file that holds subscription flags; it is separate from the
     * default preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB" ;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; both the timer length and the progress divisor are derived from
     * it.
     */
    private int duration;
    /**
     * Set by pause, info, share, close and back; the running timer checks it on each tick and
     * stops updating once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving to another screen, so the old timer stops ticking and onStop does not
     * schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while active; continue starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop paused a running countdown, so onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName ;
    String ejercicioDesc ;
    String ejercicioGif ;
    String ejercicioVideo ;

    /**
     * Mode 0 opens the preferences file as private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been stored, so the user counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * Uses commit, so the flag is written synchronously before the method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    /**
     * Builds the screen, starts the countdown at once and wires every control; all handlers work
     * on the fields above rather than on local state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Contenido Items
        String source2 = getResources().getString(R.string.man_m7_7);
        this.ejercicio0Name = source2;
        String source = getResources().getString(R.string.man_m7_22);
        this.ejercicioName = source;
        String source0 = getResources().getString(R.string.Desc_man_m7_22);
        this.ejercicioDesc = source0;
        // Asset file name for the GIF; it is loaded here and also passed to the detail screen.
        this.ejercicioGif = "man_m7_22.gif";
        this.ejercicioVideo = "CoQBvYXcNzs";
        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);


        // carga GIF
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // Reads the whole asset into memory and hands the bytes to the GIF view. On IOException
        // the view gets no image and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Ejercicios Icon
        ImageView ejercicios = (ImageView) findViewById(R.id.ejer9);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Carga Items
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the exercise's title, description, GIF and video extras.
        // isPaused is set first, so onStop sees no running count and the timer stays paused until
        // continue is tapped.
        info.setOnClickListener (new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Banner
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is set GONE, and when it
        // is false an ad is loaded into it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // descripcion
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the sound options; "pito" (whistle) and "voz" (voice) both read
        // as enabled when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("10") ;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so it shrinks from the opposite end
        // as the time runs down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds times 1000 gives a 10,000 ms countdown.
        long TIMER = duration * 1000;

        // Dialog info
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the count and stops the GIF, then builds the info dialog; the instance is not
        // stored.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet cuadro = new DialogInfoGiantSet(Pause_9.this);
            }
        });

        // Ticks every 100 ms. Each tick that runs while active updates the seconds label and the
        // bar and stores the remaining time for a later resume.
        countDownTimer = new CountDownTimer(TIMER, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Dividing by duration times 10 turns milliseconds into hundredths of the full
                    // time. For example, 7,500 ms divided by 100 gives 75. The label shows 7,500 /
                    // 1000 = 7, since integer division drops the fraction.
                    int progress = (int) (millisUntilFinished / (duration * 10) );
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // On the first tick after a pause or cancel the timer cancels itself, and
                    // timeRemaining keeps the value from the tick before.
                    cancel();
                }
            }

            // Plays the optional whistle, speaks the exercise name if voice is on, empties the
            // bar, then opens the workout screen.
            public void onFinish() {
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike the previous and next buttons, which use finish, this closes every
                // activity in the task beneath the new screen.
                finishAffinity();
            }
        }.start();

        // boton cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Shows the quit dialog and pauses the count; none of the dialog's choices resume it.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // boton Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses before opening the system chooser and shares a fixed store-page address as plain
        // text.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // boton continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes after any pause. It speaks the continue phrase if voice is on, restarts the GIF
        // and clears both flags, then replaces the timer. onStart also triggers this handler
        // through performClick.
        continuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (sharedPref.getBoolean("voz",true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts from the remaining time saved at the last active tick, not from the full
                // duration.
                long TIMER = timeRemaining;
                // Cancels any earlier timer so that only one timer drives the label and the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Progress still divides by the
                // full duration, so the bar resumes at the level where it stopped.
                countDownTimer = new CountDownTimer(TIMER, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished / (duration * 10) );
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // boton pause
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Stops the GIF, sets the flag and speaks the pause phrase if voice is on; the timer stops
        // itself on its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });

        // boton Left
        ImageView left = (ImageView) findViewById(R.id.left);
        // Cancels the countdown, speaks the previous exercise's name if voice is on, and goes back
        // to MainActivity8.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // boton Right
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the pause and opens MainActivity9 directly, speaking the upcoming
        // exercise's name first if voice is on.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    /**
     * Restarts the GIF on every start. If onStop interrupted a running count, clicking continue
     * rebuilds the timer from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a count that was running gets paused and marked for resume. A pause the user chose
     * earlier stays paused on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it opens the same quit dialog as the close button and pauses
     * the countdown.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the quit dialog inside its constructor, so callers only create an instance
     * and do not keep it.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it, which leaves the
            // countdown paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog. findViewById(R.id.buttonCerrar);
            Button buttonSalir     = (Button)    dialog. findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)    dialog. findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Sets isCanceled so onStop does not schedule a resume, closes this screen and opens
            // the level's class list.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_3.class));
                }
            });

            // Only dismisses the dialog; the countdown stays paused until the main continue button
            // is tapped.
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
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner.
     */
    private void setUpBottomBanner() {
        //Banner
        AdRequest adRequestBottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottomBanner);
        // Both callbacks are empty, so loading and closing an ad have no further effect on the
        // screen.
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
     * Forwards the resume to the banner so ad refreshing follows the activity lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner's ad activity while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Frees the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
