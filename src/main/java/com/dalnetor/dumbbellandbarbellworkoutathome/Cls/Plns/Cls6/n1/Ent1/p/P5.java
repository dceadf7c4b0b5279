/*
 * Runs one timed exercise screen of a workout. It shows the exercise name and a looping GIF read
 * from assets, then counts 45 seconds down on a text view and a progress bar; at the end it
 * whistles and speaks, subject to user preferences, and moves on to M5. The isPaused and
 * isCanceled flags are shared by every click handler, the lifecycle methods and the timer's
 * onTick: setting either one makes the running timer cancel itself on its next tick. The continue
 * button then builds a new timer from timeRemaining. onStop and onStart use resumeOnStart to pause
 * while the screen is hidden and to resume afterwards by clicking continue in code.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.Clase6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.DialogInfoClases6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {



    /**
     * Exercise data is set in onCreate from string resources and literals; ejercicio0Name is only
     * spoken by the left arrow, while ejercicioName is spoken when moving to M5.
     */
    String ejercicioName,ejercicioGif, ejercicioVideo, ejercicioDesc,ejercicio0Name;

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    //////////////////Timer/////////////////////

    private ProgressBar progressBar;

    private TextView textView;

    private int duration ;

    private SharedPreferences sharedPref;

    /**
     * Milliseconds left as of the last tick while running; continue and the onStop/onStart pair
     * restart the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes only timers
     * that the system stopped, not ones the user paused.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, separate from the
     * default preferences that hold "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a user with no stored purchase counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key)
    {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key,boolean value)
    {
        // commit writes synchronously; its success result is not returned to the caller.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so rotation never recreates the activity in the middle of a
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Opening the info dialog stops the GIF and pauses the timer on its next tick;
                // nothing here resumes it, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno1 dialog = new DialogInfoClases6Nivel1Entreno1(P5.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z01);
        ///////////////////////Datos////////////////////////////////////////////////////

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo= "8XToAM3I8YE";


        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);


        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // If the asset cannot be read, the empty catch leaves the GIF view blank and the rest of
        // the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);




        // Copied into final locals so the anonymous click listener below can capture them.
        final String title = ejercicioName ;
        final String desc = ejercicioDesc ;
        final String gif = ejercicioGif ;
        final String video = ejercicioVideo;


        LinearLayout informacion = (LinearLayout) findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent3 = new Intent(P5.this, DetailActCls.class);
                intent3.putExtra("titulo",title);
                intent3.putExtra("desc",desc);
                intent3.putExtra("gif",gif);
                intent3.putExtra("video",video);
                startActivity(intent3);

            }
        });





        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);



        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks only hide it again; when it is false, an ad loads whatever
        // the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }




        ///////////////////////////////////Timer/////////////////////////////////////////////////



        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" whistle switch and the "voz" voice switch; both
        // count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // A total of duration * 1000 = 45000 and 100 are passed to the CountDownTimer helper. The
        // same tick and finish logic is repeated in the continue handler, so any change must be
        // made in both places.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long leftTimeInSeconds) {
                // Pausing works by cancelling from inside the tick, so a pause can take effect up
                // to one tick after the flag is set.
                if(isPaused||isCanceled){
                    //If the user request to cancel or paused the
                    //CountDownTimer we will cancel the current instance
                    cancel();
                }else{
                    // The parameter holds milliseconds despite its name; 44999 / 1000 shows 44,
                    // because integer division truncates.
                    long seconds = leftTimeInSeconds / 1000;
                    textView.setText(String.valueOf(seconds));

                    // Divides by duration * 10 to scale into 0..100: 45000 / 450 = 100 at the
                    // start and 22500 / 450 = 50 halfway through.
                    int progress = (int) (leftTimeInSeconds / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = leftTimeInSeconds;
                }

            }

            @Override
            public void onFinish() {


                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the arrow buttons, which call finish, this also finishes the activities
                // below this one that share its task affinity.
                finishAffinity();
            }
        }.start();



        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {

                // Building the helper shows the close dialog at once; the reference is not needed
                // afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {

                gifImageView.stopAnimation();
                // Sharing pauses the timer and stops the GIF the same way as the info and close
                // buttons.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });



        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {

                // Announced before restarting; the "voz" preference gates every spoken line in
                // this class.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Cancels the old instance first, so two timers never drive the text and progress
                // bar at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last recorded milliseconds. If the user presses continue while
                // the timer is running, it simply restarts from that point.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long leftTimeInSeconds) {
                        if(isPaused||isCanceled){
                            //If the user request to cancel or paused the
                            //CountDownTimer we will cancel the current instance
                            cancel();
                        }else{
                            long seconds = leftTimeInSeconds / 1000;
                            textView.setText(String.valueOf(seconds));

                            int progress = (int) (leftTimeInSeconds / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = leftTimeInSeconds;
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Same finish sequence as the first timer: whistle, speak the name, clear
                        // the bar, then go to M5.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });



        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Stops only the GIF and sets the flag; the timer object is cancelled by its own
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });



        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Setting both flags makes the timer cancel itself, and it keeps onStop from
                // arming resumeOnStart as this screen closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips ahead to M5 without waiting for the countdown, speaking ejercicioName just as the
        // natural finish does.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }





    /**
     * Also runs on the first start, where resumeOnStart is false and only the GIF animation
     * restarts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue in code reuses its handler, so the resume speaks the continue
            // phrase (when voice is on) and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted here; one the user already paused stays paused
        // after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, not through the flag, because ticks may not arrive while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back button opens the close dialog instead of leaving the screen, and it pauses the
     * timer the same way.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Sends one banner request marked with DEVICE_ID as a test device; the listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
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

    /**
     * Wraps a Dialog whose buttons are wired and shown entirely in its constructor; it captures
     * the activity's flags.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);



            // Closing or continuing only dismisses the dialog; the timer stays paused until the
            // screen's continue button is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }

            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The cancel flag stops the timer on its next tick, and onStop then does not
                    // schedule a resume for this finishing screen.
                    isCanceled =true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
                }

            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }

            });

            dialog.show();
        }
    }

    /**
     * Forwards the activity's resume, pause and destroy to the banner so that it matches the
     * screen's lifecycle.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }


}
