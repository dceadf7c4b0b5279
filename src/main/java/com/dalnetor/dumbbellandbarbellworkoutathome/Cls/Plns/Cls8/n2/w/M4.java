/*
 * Runs one timed exercise step of a workout sequence. It shows an exercise GIF loaded from assets
 * and counts down 40 seconds on a text label and a progress bar. When the countdown ends it
 * whistles, announces the next exercise and moves on to P5. Every timer tick reads the shared
 * isPaused and isCanceled flags, so any control that interrupts the step only has to set them and
 * the running timer cancels itself on its next tick. The continuar button then builds a fresh
 * timer from timeRemaining, and onStop and onStart use the same path to pause and resume.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.C8ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.DialogInfoClases8Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Filled once in onCreate: the name becomes the title and the spoken cue for going back, the
     * next name is spoken for going forward or finishing, and name, desc, gif and video are
     * forwarded to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;



    private ProgressBar progressBar;
    /**
     * Length of the step in seconds; timers take it as milliseconds (duration * 1000) and it also
     * scales the progress value.
     */
    private int duration;
    private TextView textView;

    // Text-to-speech engine used for the spoken cues
    private TTSManager ttsManager = null;

    /**
     * Checked on every tick: when either flag is true the timer cancels itself, leaving
     * timeRemaining at the last value it showed.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; continuar starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes just the countdowns the
     * user had not paused.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;


    private GifImageView gifImageView;

    /**
     * Default preferences holding the "voz" (spoken cues) and "pito" (whistle) switches, kept
     * apart from PREF_FILE, which holds subscription flags.
     */
    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Mode 0 is MODE_PRIVATE, so the file belongs to this app alone.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A product id that was never stored reads as false, that is, not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId){
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value){
        // commit() writes synchronously on the calling thread; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);



        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused freezes the step while the info dialog is
                // open; only continuar restarts the countdown.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases8Nivel2 (M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z44);
        ejercicioDesc = getResources().getString(R.string.Desc_z44);
        ejercicioGif = "z44.gif";
        ejercicioVideo = "47MsLuknI1w";
        ejercicioNext = getResources().getString(R.string.z23);

        ImageView sinGimnasio = (ImageView) findViewById(R.id.image);
        sinGimnasio.setImageResource(R.drawable.clases_07);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read the exception is swallowed, so the GIF view stays empty
        // while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(M4.this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}


        // Final locals let the anonymous listener below capture the exercise values as they were
        // set just above.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView detail = (ImageView) findViewById(R.id.ejer4);
        detail.setImageResource(R.drawable.ic_tool_8);
        LinearLayout detallesRutina = (LinearLayout) findViewById(R.id.info);
        detallesRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent i = new Intent(M4.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 40, the step length in seconds.
        duration = Integer.parseInt("40");


        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is false the banner is loaded, whatever the
        // biyearly or yearly flags hold. When it is true the banner is hidden, and the nested
        // checks hide it again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }



        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing both flags before the new timer starts means its first tick is not
                // cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;



                // Resuming cancels the paused timer and builds a new one. It starts from the last
                // value saved in timeRemaining, so the countdown continues rather than restarting
                // at duration.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long p0) {
                        if (!isPaused && !isCanceled) {
                            // Update TextView
                            textView.setText(String.valueOf(p0 / 1000));

                            // Update ProgressBar
                            int progress = (int) (p0 / (duration * 10));
                            // Maps the remaining time to a 0–100 value whatever the duration: with
                            // duration 40, p0 = 40000 gives 40000 / 400 = 100, and p0 = 20000
                            // gives 50.
                            progressBar.setProgress(progress);


                            // Saved only on ticks that pass the flag check, so a pause keeps the
                            // last value that was shown.
                            timeRemaining = p0;

                        } else {
                            // Cancelling from inside the tick is how a pause set elsewhere takes
                            // effect, at most one 100 ms tick later.
                            cancel();
                        }
                    }


                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();


                // Voice cues default to on when the "voz" setting has never been saved.
                if(sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);}

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);}

                // The timer is not cancelled here; its next tick sees this flag and stops itself.
                isPaused = true;
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused=true;
                // Setting isCanceled as well keeps the old timer from updating the views of an
                // activity that is about to finish.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String nextPause = ejercicioName;
                    ttsManager.initQueue(pause + nextPause);}

                // Goes back to the previous step's screen. overridePendingTransition(0, 0) drops
                // the switch animation and finish() removes this step from the back stack.
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String nextPause = ejercicioNext;
                    ttsManager.initQueue(pause + nextPause);}

                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens before the pause takes effect; the timer stops on its next
                // tick.
                new DialogCerrarRutina (M4.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;


                // Plain-text ACTION_SEND shown through a chooser so the user picks the app to
                // share with.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });



        progressBar = findViewById(R.id.progressBar);
        // The 180° rotation flips the bar, so it drains from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);


        // Click listeners only run after onCreate returns on the main thread, so ttsManager is
        // created before any of them read it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown covers the full 40 000 ms at 100 ms ticks; it uses the same tick
        // logic as the timer continuar builds.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long p0) {
                if (!isPaused && !isCanceled) {
                    // Update TextView
                    textView.setText(String.valueOf(p0 / 1000));

                    // Update ProgressBar
                    int progress = (int) (p0 / (duration * 10));
                    progressBar.setProgress(progress);


                    timeRemaining = p0;

                } else {
                    cancel();
                }
            }


            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();



    }

    protected void onStart(){
        super.onStart();
        // Restarts the GIF on every return to the foreground, including when the countdown itself
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so resuming rebuilds the timer from timeRemaining and
            // plays the same voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop(){
        super.onStop();
        // Only a running countdown is paused and flagged for resumption; one the user paused stays
        // paused after onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back action: the activity stays open, and the confirm dialog decides
     * whether to leave.
     */
    public void onBackPressed() {
        new DialogCerrarRutina (M4.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void onCountdownFinish() {

        // Sets the bar to 0 here, because the last tick that ran may have left it above zero.
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
        SoundPool.playWhistle(getApplicationContext());}

        if(sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String nextPause = ejercicioNext;
            ttsManager.initQueue(pause + nextPause);}

        // A finished step advances to P5, the same target as the right arrow.
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Called only for users without the monthly flag. The listener callbacks are empty, so load
     * results have no effect here.
     */
    private void setUpBottomBanner(){
        final AdRequest adRequest = new AdRequest.Builder()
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

        // The banner field is assigned in onCreate, and the null checks guard the ad calls in
        // these lifecycle methods.
        if(mBottomBanner != null){mBottomBanner.resume();}
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){mBottomBanner.pause();}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){mBottomBanner.destroy();}
    }


    /**
     * Builds and shows a titleless, transparent-background dialog as soon as it is constructed;
     * its buttons act on the enclosing activity's fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Closing or continuing only dismisses the dialog; the step stays paused until
                    // continuar is pressed.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // finishAffinity() closes every activity in this task, and the routine's main
                    // screen C8ActN2 is then started fresh; isCanceled stops any timer still
                    // ticking.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C8ActN2.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
