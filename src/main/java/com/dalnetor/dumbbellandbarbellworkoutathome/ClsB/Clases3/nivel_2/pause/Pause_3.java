/*
 * Runs a rest countdown before the next superset exercise: it shows that exercise's title and
 * looping GIF, counts down 70 seconds on a text timer and a progress bar, and then opens
 * MainActivity3 after an optional whistle and a spoken exercise name. The timers, the buttons and
 * the lifecycle methods share three fields: isPaused, isCanceled and timeRemaining. Pausing only
 * raises a flag, and the running timer cancels itself on its next tick. Continuing builds a new
 * timer from the last remaining time. The banner ad is loaded only when the monthly subscription
 * flag is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * The exercise texts and asset names are filled in onCreate, shown on screen, and forwarded to
     * the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the rest in seconds; it sets the timer length and also scales the progress value
     * on each tick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;


    /**
     * The running timer checks these flags on every tick, and a true flag makes it cancel itself.
     * isCanceled marks that the screen is being left for good.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * The last millisecond count seen by a live tick; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was still running, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * The previous exercise's name, spoken when the user navigates back to it.
     */
    String ejercicio0Name;
    /**
     * This store holds the subscription flags, apart from the default preferences that hold the
     * sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(Pause_3.PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(Pause_3.PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String query){
        SharedPreferences myPreference = getPreferenceObject();
        // An absent key yields false, so a subscription that was never recorded counts as not
        // subscribed.
        return myPreference.getBoolean(query,false);
    }

    public void saveSubscribeItemValueToPref(String query,boolean value){
        SharedPreferences.Editor myEditor = getPreferenceEditObject();
        // commit() writes synchronously before returning.
        myEditor.putBoolean(query,value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Lock to portrait
        setContentView(R.layout.activity_clase_ejercicio_superset);
        ejercicio0Name= getResources().getString(R.string.man_m3_3);
        ejercicioName= getResources().getString(R.string.man_m3_2);
        ejercicioDesc= getResources().getString(R.string.Desc_man_m3_2);
        ejercicioGif="man_m3_2.gif";
        ejercicioVideo="6cD9NJJ4Xmg";


        final TextView titleView = findViewById(R.id.titulo);
        titleView.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read fully into memory from assets. On an IOException the view stays empty
        // and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);


        // Final local snapshots of the exercise data for the click listener below.
        final String titulo= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;
        final LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the details pauses the countdown. onStop will not set resumeOnStart because
        // isPaused is already true, so the user must press continue on return.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent=new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // banner ads

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner. The nested biyearly and yearly checks run only
        // when the banner is already hidden, and they hide it again. Without the monthly flag, the
        // ad is requested.
        if( this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if( this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if( this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                }
            }

        }else {
            setUpBottomBanner();
        }
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) toggles, both read
        // with true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_3.this);

        String duration1 = "70";
        duration = Integer.parseInt(duration1);

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn so it drains from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is computed in int and then widened: 70 * 1000 = 70000 ms.
        long mTimestampRight = this.duration * 1000;
        ImageView help = findViewById(R.id.buttonInfoClases);
        help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is paused before the help dialog is created, and it stays paused until
                // continue is pressed.
                isPaused=true;
                DialogInfoSuperSet customDialog = new DialogInfoSuperSet(Pause_3.this);
            }

        });

        // Ticks arrive every 100 ms. The text shows whole seconds, so 65432 ms reads "65". The
        // progress is millis / (duration * 10): 70000 / 700 = 100 at the start, and 65432 / 700 =
        // 93, falling toward 0.
        countDownTimer = new CountDownTimer(mTimestampRight ,100) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int p = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(p);
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is how a pause takes effect: the first tick after a flag is set stops
                    // the timer, and timeRemaining keeps the value from the previous tick.
                    cancel();
                }
            }


            // The finish order is whistle, spoken name, empty bar, then the next activity without
            // a transition. finishAffinity() closes this activity and the ones beneath it in the
            // same task.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);

                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();



        // Closing asks for confirmation through the dialog and pauses the countdown and the GIF
        // meanwhile.
        ImageView send = findViewById(R.id.buttonClose);
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Context context = Pause_3.this;
                new DialogCerrarRutina (context);

                gifImageView.stopAnimation();
                isPaused=true;
            }
        });




        // Sharing pauses the countdown and offers the app's store link as plain text through a
        // system chooser.
        ImageView botton3 = findViewById(R.id.buttonShare);
        botton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });




        // Continue speaks the resume word when voice is on, clears both flags, and replaces any
        // timer with a new one that starts from timeRemaining.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mText);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                long timeRemainingInMillis = timeRemaining;
                // Cancelling first keeps two timers from ticking at once and both writing
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The tick and finish logic matches the first timer. Because progress still
                // divides by the full duration, the bar continues from where it stopped rather
                // than refilling.
                countDownTimer = new CountDownTimer(timeRemainingInMillis ,100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int p = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(p);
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
                            String mText = ejercicioName;
                            ttsManager.initQueue(mText);
                        }

                        progressBar.setProgress(0);
                        Intent oneRight = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(oneRight);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // Pause only sets the flag, so the timer stops within one 100 ms tick.
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText);

                }
            }
        });

        // Going back cancels the countdown, announces the previous exercise, and opens
        // MainActivity2. finish() closes only this activity, unlike the finishAffinity() used when
        // the timer ends.
        ImageView boton2 = findViewById(R.id.left);
        boton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicio0Name;
                    ttsManager.initQueue(mText);
                }
                Intent oneRight = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(oneRight);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        // Skipping ends the rest early and goes straight to MainActivity3 without the whistle.
        ImageView boton1 = findViewById(R.id.right);
        boton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }
                Intent oneRight = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(oneRight);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
    }

    /**
     * The GIF restarts on every start. When onStop interrupted a running countdown, a simulated
     * continue click resumes it, which also speaks the resume word.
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
     * Only a timer that is still running is marked for resumption. Setting isPaused makes the
     * later continue path restart from timeRemaining.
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
     * Back does not leave the screen directly; it opens the same confirmation used by the close
     * button and pauses.
     */
    @Override
    public void onBackPressed() {
        Context context = Pause_3.this;
        new DialogCerrarRutina (context);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * The constructor builds and shows the dialog, so creating an instance is enough. Dismissing
     * the dialog leaves the countdown paused until continue is pressed.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from arming resumeOnStart while this screen is
                    // closing, before the routine's main screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_2.class));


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

    private void setUpBottomBanner() {
        // The builder is given the test device constant. The listener callbacks below have empty
        // bodies.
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
        // The banner's pause, resume and destroy calls follow the activity lifecycle, and the null
        // guard skips them when no banner view was found.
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
