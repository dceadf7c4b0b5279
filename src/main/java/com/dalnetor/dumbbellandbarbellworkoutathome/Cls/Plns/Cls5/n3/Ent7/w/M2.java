/*
 * Runs one timed exercise step of a workout routine. It shows the exercise title, an animated GIF
 * from assets and a 45-second countdown with a draining progress bar, and it speaks cues through
 * TTSManager when the "voz" preference is on. onCreate wires every button and starts the first
 * countdown. The pause, info, share and close actions only set isPaused, and the running timer's
 * onTick sees that flag and cancels itself; the continue button and onStart build a new timer from
 * timeRemaining. When the countdown ends, or an arrow is tapped, the activity replaces itself with
 * P2 or P3, and a banner ad shows unless a stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.C5N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.DialogInfoClases5Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public  class M2 extends AppCompatActivity {


    /**
     * Name of the preferences file holding the subscription flags, opened with mode 0, the private
     * mode.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    ImageView ejer11,ejer10,ejer12,ejer13,ejer14,ejer15,ejer9,ejer8;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so with no saved subscription the banner is
     * loaded.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes synchronously, so a read made right after it sees the new value.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo,ejercicioNext;
    private SharedPreferences sharedPref;
    private int duration;
    private GifImageView gifImageView;
    /**
     * isPaused makes the running timer cancel itself on its next tick and is cleared by continue;
     * isCanceled is set when the screen is being left, by arrow or exit.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left at the last tick, used as the length of a resumed timer; stays 0 until the
     * first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and consumed by onStart to resume
     * automatically.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info=(ImageView)findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases5Nivel3Entreno7(M2.this);
            }
        });

        // The exercise shown on this screen; ejercicioNext is the name announced when moving on to
        // P3.
        ejercicioName= getResources().getString(R.string.z15);
        ejercicioDesc=getResources().getString(R.string.Desc_z15);
        ejercicioGif="z15.gif";
        ejercicioVideo="SzlE8B9SV6U";

        ejercicioNext=getResources().getString(R.string.z32);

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


        ImageView foto=(ImageView)findViewById(R.id.image);
        foto.setImageResource(R.drawable.clases_05);

        TextView titu=(TextView)findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        // The whole GIF asset is read into a byte array before GifImageView gets it; on an
        // IOException the view simply gets no bytes and the rest of the screen still works.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open( ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are needed because the info listener captures them and passes them to
        // DetailActCls as the "titulo", "desc", "gif" and "video" extras.
        final String titu2 =ejercicioName; final String des =ejercicioDesc; final String gif;
        final String video;
        gif =ejercicioGif; video=ejercicioVideo; ImageView iconoTool=(ImageView)findViewById(R.id.ejer2); iconoTool.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info2=(LinearLayout)findViewById(R.id.info); info2.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { gifImageView.stopAnimation(); isPaused=true;
                Intent intent=new Intent(M2.this, DetailActCls.class); intent.putExtra("titulo", titu2); intent.putExtra("desc",des);
                intent.putExtra("gif",gif); intent.putExtra("video",video); startActivity(intent); } });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M2.this);
        // Exercise length in seconds; sets both the first timer's length and the progress divisor
        // (duration * 10).
        duration = Integer.parseInt("45");


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three flags is enough to hide the banner, and then no ad request is
            // made.
            mBottomBanner.setVisibility(View.GONE);
        }else{

            setUpBottomBanner();
        }







        // Continue clears both flags and cancels any older timer first, so two timers never tick
        // at once and overwrite timeRemaining.
        ImageView continuar=(ImageView)findViewById(R.id.continuar); continuar.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View v) {
            gifImageView.startAnimation();

            isPaused=false; isCanceled=false;

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(timeRemaining, 100) { @Override public void onTick(long millisUntilFinished) { if (isPaused || isCanceled) { cancel(); } else {
                // With duration 45 the divisor is 450, so 45000 ms gives progress 100 and 22500 ms
                // gives 50: the bar shows the percent of time left.
                textView.setText(String.valueOf(millisUntilFinished / 1000)); int progress = (int) (millisUntilFinished / (duration *10));
                progressBar.setProgress(progress); timeRemaining = millisUntilFinished;} }
                @Override public void onFinish() { onCountdownFinish(); } }.start();
            // "voz" defaults to true, so cues are spoken until the user turns them off.
            if(sharedPref.getBoolean("voz",true))
            {

                String message =  getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(message);

            }
        } });


        ImageView pause=(ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true))
                {

                    String message =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);

                }

                isPaused=true;
            }
        });

        ImageView ejerant=(ImageView)findViewById(R.id.left);
        ejerant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so a tick that still arrives cancels its
                // timer instead of updating views.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {

                    String pause= getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(pause+next);

                }
                // Goes back to P2 with no transition animation; finish() removes this step from
                // the back stack.
                Intent siguiente=new Intent(M2.this,P2.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView ejernext=(ImageView)findViewById(R.id.right);
        ejernext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {

                    String pause= getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pause+next);

                }
                // Forward to P3, the same target onCountdownFinish uses.
                Intent siguiente=new Intent(M2.this,P3.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Dismissing the dialog does not restart the countdown; the user has to press continue.
        ImageView cerrar=(ImageView)findViewById(R.id.buttonClose); cerrar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { new DialogCerrarRutina(M2.this); gifImageView.stopAnimation(); isPaused=true;
        } });

        ImageView compartir=(ImageView)findViewById(R.id.buttonShare); compartir.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent= new Intent(Intent.ACTION_SEND); intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent,"Share with")); } });


        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created in onCreate, so it exists before any listener that calls initQueue can run.
        ttsManager = new TTSManager();
        ttsManager.init(M2.this);



        // First countdown: 45000 ms with 100 ms ticks; the label shows whole seconds, so 44999 ms
        // reads 44.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // resumeOnStart is cleared before performClick, and the continue handler rebuilds the
        // timer from timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume; a timer the user paused stays paused after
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

        // Back shows the exit confirmation and pauses instead of leaving directly.
        new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }
    private void onCountdownFinish() {


        // The last tick can leave the bar above 0, so it is reset explicitly.
        progressBar.setProgress(0);

        // Whistle on "pito", default true, then the next exercise is announced before P3 starts.
        if(sharedPref.getBoolean("pito", true))
        { SoundPool.playWhistle(getApplicationContext());}

        if(sharedPref.getBoolean("voz",true)) {

            String pause= getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pause+next);

        }
        Intent siguiente=new Intent(M2.this,P3.class);
        startActivity(siguiente);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Building an instance shows the dialog at once; no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context s) {
            final Dialog dialog = new Dialog(s);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); dialog.setContentView(R.layout.dialog_cerrar_rutina);
            // The close icon and the continue button both only dismiss, leaving isPaused as the
            // caller set it.
            ImageView buttonCerrar=(ImageView) dialog.findViewById(R.id.buttonCerrar); Button buttonSalir=(Button)dialog.findViewById(R.id.buttonSalir); Button buttonContinuar=(Button)dialog.findViewById(R.id.buttonContinuar); buttonCerrar.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) { dialog.dismiss(); } }); buttonSalir.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { isCanceled=true;
                // Exit marks the step canceled, closes this task's activities with finishAffinity,
                // then starts C5N3E7.
                finishAffinity(); Intent siguiente=new Intent(getApplicationContext(), C5N3E7.class); startActivity(siguiente); } }); buttonContinuar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dialog.dismiss(); } });
            dialog.show(); } }

    private void setUpBottomBanner() {

        // A new request is built on each call; only onCreate calls this, and only when no
        // subscription flag is set.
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
        // Lifecycle calls are forwarded to the AdView even when it is hidden for subscribers.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }


    }
