/*
 * Runs one timed exercise step of a workout: it shows the exercise title and a looping GIF from
 * assets, counts down 40 seconds on a text view and progress bar, then whistles and/or speaks
 * according to default preferences and opens M3. Pause, close, info, share and back set isPaused,
 * which makes the running timer cancel itself on its next tick while timeRemaining keeps the last
 * value. The continue button then builds a fresh timer from that value. onStop and onStart use
 * resumeOnStart to pause while hidden and resume through a simulated continue click. The previous
 * and next buttons set isCanceled and jump straight to M2 or M3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.Clase6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.DialogInfoClases6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (previous, next, exit). Any tick that sees this or
     * isPaused true cancels its own timer.
     */
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    /**
     * Milliseconds left as of the last tick that ran while not paused. It starts at 0 and becomes
     * the length of the timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15;
    ImageView ejer8, ejer9, ejer10;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Holds the subscription flags, separate from the default preferences that hold the "pito" and
     * "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemName) {
        // A key that was never saved reads as false, so an unknown item counts as not subscribed.
        return getPreferenceObject().getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //PANTALLA VERTICAL
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //INICIO DE LA CLASE---------------------------------------
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView mybutton = (ImageView) findViewById(R.id.buttonInfoClases);
        mybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before the info dialog opens lets the timer stop itself on its next tick
                // instead of running behind the dialog.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno20(P3.this);
            }
        });

        //EJERCICIOS----------------------------

        ejercicio0Name = getResources().getString(R.string.z79);
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        // Asset file name, read into the GIF view below and also passed to the detail screen.
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //EJERCICIOS----------------------------

        //EJERCICIOINFO

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for the GIF view. If the asset can't be opened, the
        // exception is swallowed and the view is left without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener can capture them.
        final String name = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent ClASE = new Intent(P3.this, DetailActCls.class);
                ClASE.putExtra("titulo", name);
                ClASE.putExtra("desc", desc);
                ClASE.putExtra("gif", gif);
                ClASE.putExtra("video", video);
                startActivity(ClASE);
            }
        });

        //BOTTONBANNER-----------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any one of the three subscription flags is true, the banner is hidden and
        // setUpBottomBanner is never called, so no ad request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        //BOTTONBANNER--------------------

        //PREPÁRATE
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);



        //CÓDIGO DEL COUNTDOWN
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Seconds. The timer runs for duration * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated so that the falling progress value empties the bar from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(P3.this);


        // The second argument is the tick interval in milliseconds.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // 100 means, onTick function will be called every 100 milliseconds

            @Override
            public void onTick(long p) {

                if (!isPaused && !isCanceled){
                // Integer division truncates, e.g. p = 39950 shows "39".
                textView.setText(String.valueOf(p / 1000));

                // Divisor is 40 * 10 = 400, so p = 40000 gives 100 and p = 20000 gives 50, i.e.
                // the percent of the full duration still left.
                int progress = (int) (p / (duration * 10));
                progressBar.setProgress(progress);

                //needed for pause and resume
                timeRemaining = p;
                } else {
                    // A pause therefore takes effect up to 100 ms after it is requested, and
                    // timeRemaining keeps the value from the last unpaused tick.
                    this.cancel();
                }

            }

            @Override
            public void onFinish() {

                // Both sound settings default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToRead = ejercicioName;
                    ttsManager.initQueue(textToRead);
                }

                progressBar.setProgress(0);

                Intent myIntent = new Intent(P3.this, M3.class);
                P3.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so going back from M3 doesn't return here.
                finishAffinity();
            }
        }.start();
        //CÓDIGO DEL COUNTDOWN

        //CERRAR*********************************
        ImageView EXIT = (ImageView) findViewById(R.id.buttonClose);
        EXIT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens first and the pause follows; the dialog's own buttons decide
                // whether the step is left.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        //CONTINUAR------------------------------------
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textToRead = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToRead);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling any earlier timer first keeps two timers from ticking at once, e.g.
                // when continue is pressed twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer lasts only the remaining time, but progress still divides by the
                // full duration, so the bar resumes where it stopped: timeRemaining 20000 starts
                // at 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // 100 means, onTick function will be called every 100 milli seconds

                    @Override
                    public void onTick(long p) {
                        if (!isPaused && !isCanceled) {

                        textView.setText(String.valueOf(p / 1000));

                        int progress = (int) (p / (duration * 10));
                        progressBar.setProgress(progress);

                        //needed for pause and resume
                        timeRemaining = p;

                    } else {
                        this.cancel();
                    }
                    }

                    // Same ending as the first timer: sounds depending on settings, bar reset,
                    // then M3 replacing the task's lower activities.
                    @Override
                    public void onFinish() {

                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String textToRead = ejercicioName;
                                ttsManager.initQueue(textToRead);
                            }

                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(P3.this, M3.class);
                        P3.this.startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSA-----------------------------------
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer isn't cancelled here; it stops itself on its next tick once it sees
                // the flag.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToRead = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToRead);
                }
            }
        });

        //PASTEJERCICIO
        ImageView pastEjercicio = (ImageView) findViewById(R.id.left);
        pastEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes any pending tick cancel the timer rather than update
                // the views of an activity that is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToRead = ejercicio0Name;
                    ttsManager.initQueue(textToRead);
                }

                // Uses finish() rather than finishAffinity, so activities below this one stay on
                // the stack.
                Intent intent = new Intent(P3.this, M2.class);
                P3.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //NEXTEJERCICIO==================================
        ImageView nextEjercicio = (ImageView) findViewById(R.id.right);
        nextEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToRead = ejercicioName;
                    ttsManager.initQueue(textToRead);
                }

                Intent intent = new Intent(P3.this, M3.class);
                P3.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //INICIO DE LA CLASE---------------------------------------

    }
        @Override
        protected void onStart() {
            super.onStart();
            // Runs on every start, including the first right after onCreate has already started
            // the animation.
            gifImageView.startAnimation();

            // resumeOnStart is set only when the countdown was running at onStop, so a step the
            // user paused stays paused on return.
            if (resumeOnStart) {
                resumeOnStart = false;
                // performClick runs the continue listener: spoken cue, flags cleared, and a fresh
                // timer built from timeRemaining.
                findViewById(R.id.continuar).performClick();
            }
        }

        @Override
        protected void onStop() {
            super.onStop();
            // Only a running countdown is remembered; the timer is cancelled at once instead of
            // waiting for it to notice the flag on a tick.
            if (!isPaused && !isCanceled) {
                resumeOnStart = true;
                isPaused = true;
                countDownTimer.cancel();
            }
            gifImageView.stopAnimation();

        }

    @Override
    public void onBackPressed(){
        // Back never leaves directly; it opens the close-confirmation dialog and pauses the step.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing an instance builds and shows the dialog; as an inner class, its buttons can set
     * P3's flags and finish it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or outside touch only closes the dialog; the countdown stays
            // paused until the continue image is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                    // Marks the step cancelled, so a pending tick stops the timer, before
                    // finishing and opening Clase6Nivel3Entreno20.
                    isCanceled = true;
                    P3.this.finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno20.class);
                    P3.this.startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown is not restarted here.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    //BANNER ANUNCIOS-----------------------------------------------------------------
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";  //ANUNCIOS
    private void setUpBottomBanner() {
        // The request registers the DEVICE_ID constant as a test device; both listener callbacks
        // are left empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();  //ANUNCIOS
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
        // mBottomBanner is assigned in onCreate, so for subscribers the hidden banner is still
        // resumed, paused and destroyed along with the activity.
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
    //BANNER ANUNCIOS-----------------------------------------------------------------

}
