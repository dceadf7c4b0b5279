/*
 * Runs one timed exercise step of a workout. It shows the exercise title, a GIF read from assets,
 * and a countdown with a progress bar, then moves to P15 when time runs out. Every tick checks two
 * flags, isPaused and isCanceled, and any action that sets one makes the running timer cancel
 * itself on its next tick. timeRemaining keeps the last running value, so the continue button can
 * build a fresh timer from it, and onStop and onStart reuse that same path to resume. Voice cues
 * and the whistle depend on switches in the default preferences, while the banner depends on
 * subscription flags kept in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M14 extends AppCompatActivity {

    /**
     * Created and initialised near the end of onCreate, after the listeners that use it are
     * registered; it is only used once a click or the countdown end happens.
     */
    private TTSManager ttsManager = null;

    /*BANNER PROPERTIES*/
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TextView    textView;
    /**
     * Exercise length in seconds; it sets the first timer's length (duration * 1000 ms) and the
     * divisor that scales the progress bar.
     */
    private int         duration;
    private GifImageView gifImageView;

    private ProgressBar progressBar;

    /**
     * Set by the pause, info, dialog and navigation actions; tick callbacks cancel the timer when
     * either flag is set, and only the continue listener clears them.
     */
    private boolean isPaused = false;
    /**
     * Marks the step as being left, which also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, so onStart resumes it once and then clears
     * it.
     */
    private boolean resumeOnStart = false;

    /**
     * Default preferences holding the voz and pito switches, separate from the PREF_FILE store
     * used for subscription flags.
     */
    private SharedPreferences sharedPref;

    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    @SuppressWarnings("ConstantConditions")
    private SharedPreferences getPreferenceObject() {
        // Mode 0 equals MODE_PRIVATE, so both helpers open the same file in the same mode.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    @SuppressWarnings("ConstantConditions")
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false for a key never stored, so the banner shows unless some subscription flag
        // was saved as true.
        return getPreferenceObject().getBoolean(key, false);

    }

    @SuppressWarnings("SameParameterValue")
    public void saveSubscribeItemValueToPref(String key, boolean val) {
        SharedPreferences.Editor editor;
        editor=getPreferenceEditObject();
        // commit writes synchronously; its boolean result is ignored.
        editor.putBoolean(key, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

         /*DIALOG*/
         ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
         buttonInfoClases.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 gifImageView.stopAnimation();
                 isPaused = true;
                 // The timer is not cancelled here: the next tick sees isPaused and cancels
                 // itself, and only the continue button restarts it.
                 new DialogInfoClases6Nivel1Entreno22(M14.this); }});

        /*VALORES DEL TEXTO*/
        ejercicioName = getResources().getString(R.string.z76);
        ejercicioDesc = getResources().getString(R.string.Desc_z76);
        ejercicioGif  = "z76.gif";
        ejercicioVideo= "5P_54Ds7-D4";
        ejercicioNext = getResources().getString(R.string.z77);

        /*IMAGEN PRINCIPAL*/
        ImageView imgBackground = findViewById(R.id.image);
        imgBackground.setImageResource(R.drawable.clases_06);

        /*TEXTO*/
        TextView tvName23 = findViewById(R.id.titulo);
        tvName23.setText(ejercicioName);

        /*GIF*/
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // If the asset cannot be opened or read, the exception is swallowed, the GIF view
            // stays empty and the rest of onCreate still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous info listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        /*IMAGEN PEQUE#*/
        ImageView imgTool = findViewById(R.id.ejer14);
        imgTool.setImageResource(R.drawable.ic_tool_8);

        /*ACTIVIDAD INFO*/
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                /*CLASE INFO*/
                Intent intent = new Intent(M14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);}});

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        /*ADS*/
        mBottomBanner  = findViewById(R.id.av_bottom_banner);

        /*REMOVE ADS*/
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) || getSubscribeItemValueFromPref(SubsActivity.biyearlyId) || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { mBottomBanner.setVisibility(View.GONE); }
        else { setUpBottomBanner(); }

        /*CONTINUAR*/
        ImageView imgBtn22 = findViewById(R.id.continuar);
        imgBtn22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any earlier timer is cancelled first so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                long remaining = timeRemaining;

                // Same tick logic as the first timer in onCreate, but it starts from timeRemaining
                // instead of the full duration.
                countDownTimer = new CountDownTimer(remaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled){
                            // Integer division truncates, so 34950 ms left shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 35 the divisor is 350: 35000 ms left gives 100 and
                            // 17500 ms gives 50, so the value falls from 100 to 0 over the
                            // exercise.
                            int timeLeft = (int)(millisUntilFinished/(duration *10));

                            progressBar.setProgress(timeLeft);

                            timeRemaining = millisUntilFinished;

                        }else{
                            // Cancelling inside onTick is what actually stops a paused timer;
                            // nothing above runs on this tick, so timeRemaining keeps the last
                            // unpaused reading.
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();

                    }
                };

                countDownTimer.start();

                // The voice switch counts as on when it was never saved.
                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        /*PAUSA*/
        ImageView imgBtn33 = findViewById(R.id.pausa);
        imgBtn33.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // The flag is set after the voice cue; the timer stops on its next tick, at most
                // one 100 ms interval later.
                isPaused = true; }});

        /*BACK*/
        ImageView imgBtn32 = findViewById(R.id.left);
        imgBtn32.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well keeps onStop from scheduling a resume while this
                // activity finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    ttsManager.initQueue(pausa + text); }

                // Opens P14 with no transition animation and finishes this activity, so it does
                // not stay on the back stack.
                Intent intent = new Intent(M14.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish(); }});

        /*NEXT*/
        ImageView imgBtn38 = findViewById(R.id.right);
        imgBtn38.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next); }

                // Same destination as the end of the countdown in onCountdownFinish.
                Intent intent = new Intent(M14.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish(); }});

        /*CERRAR*/
        ImageView btnCerrar = findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close dialog and freezes the step; closing the dialog does not resume
                // it.
                new DialogCerrarRutina(M14.this);
                gifImageView.stopAnimation();
                isPaused = true; }});

        /*SHARE*/
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share intent sent through a system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));}});


        progressBar = findViewById(R.id.progressBar);

        // Rotating the bar by 180 degrees mirrors it, so it drains from the opposite side as the
        // value drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run covers the full 35000 ms at 100 ms ticks.
        countDownTimer = new CountDownTimer(duration *1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int timeLeft = (int)(millisUntilFinished/(duration *10));

                    progressBar.setProgress(timeLeft);

                    timeRemaining = millisUntilFinished;

                }else{
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                onCountdownFinish();

            }
        };

        countDownTimer.start();

    }

    protected void onStart()
    {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, including the first launch.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick re-runs the continue listener, which builds a new timer from
            // timeRemaining and speaks the continue cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop()
    {
        super.onStop();
        // Only a running timer schedules a resume; if the user had paused, opened info or left,
        // the step stays paused on return and needs the continue button.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key shows the close dialog instead of finishing the activity.
        new DialogCerrarRutina(M14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog from its constructor; creating an instance is all a
     * caller does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new android.app.Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonOk = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonOk2 = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss(); }});

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity, then Clase6Nivel1Entreno22 is started in a fresh state.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class)); }});

            buttonOk2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; the step stays paused until the continue button on the main
                    // screen is pressed.
                    dialog.dismiss(); }});
            dialog.show(); }}

    /**
     * Called from either timer's onFinish, so it runs once per completed countdown.
     */
    private void onCountdownFinish() {

        // Sets the bar empty whatever value the last tick left.
        progressBar.setProgress(0);

        // The whistle switch, like voz, counts as on when never saved.
        if(sharedPref.getBoolean("pito",true))
            SoundPool.playWhistle(getApplicationContext());

        if(sharedPref.getBoolean("voz",true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next); }

        // Moves to P15 exactly as the next button does, then finishes without a transition
        // animation.
        startActivity(new Intent(this, P15.class));

        overridePendingTransition(0, 0);
        finish();
    }

    /*BANNER BOTTOM*/
    private void setUpBottomBanner() {
        // Built only when no subscription flag is set, since onCreate hides the banner otherwise.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() { }});}

    @Override
    public void onResume() {
        super.onResume();
        // The null check skips forwarding if the banner view was not found; the same holds for
        // pause and destroy below.
        if (mBottomBanner != null) { mBottomBanner.resume(); }}

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); } }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) { mBottomBanner.destroy(); } }
}
