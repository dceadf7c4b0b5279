/*
 * Runs a 55-second countdown screen in the workout sequence for the exercise held in
 * ejercicioName, showing its looping GIF, a reversed progress bar and a seconds label, then opens
 * M9 when the countdown ends. One CountDownTimer field drives the display. The pause, info, share,
 * close and back controls set isPaused, and the timer cancels itself on its next tick. The
 * continue button replaces the timer with a new one started from timeRemaining. The left and right
 * buttons set isCanceled and jump at once to M8 or M9, while onStop and onStart pause and resume a
 * running countdown through resumeOnStart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.p;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.Clase6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.DialogInfoClases6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    //Previous and current exercise data
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo;

    //Exercise step indicators
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    //Ads
    private AdView mBottomBanner;
    /**
     * Handed to the ad request builder in setUpBottomBanner, which registers it as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Prefs
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    /**
     * Created and initialised in onCreate, then used by every spoken cue on this screen.
     */
    private TTSManager ttsManager = null;

    /**
     * Ticks that see this true call cancel() instead of updating the screen, so a pause takes
     * effect at the next tick and the last shown value stays on screen.
     */
    private boolean isPaused = false;
    /**
     * Set only by the controls that leave the screen; unlike isPaused it also stops onStop from
     * scheduling an automatic resume, and only the continue handler clears it.
     */
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continue restarts from this
     * value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that exactly the next onStart
     * resumes it.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds, used for the first timer and for scaling every tick into a
     * progress value.
     */
    private int duration;

    /**
     * Mode 0 opens PREF_FILE as a private store, and each call looks it up again rather than
     * caching it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, which leaves the banner set up with ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    /**
     * commit writes synchronously, and its boolean success result is not checked here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Open Dialog info ejercicio
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown as well as the GIF, and nothing here
        // resumes it, so the user has to press continue afterwards.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno9(P9.this);
            }
        });

        // Only spoken, when the left button goes back to M8.
        ejercicio0Name = getResources().getString(R.string.z37);

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        // An asset path read into the GIF view below; all four exercise values are also passed to
        // DetailActCls.
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        //GONE
        ejer11 = findViewById(R.id.ejer11);
        // Hides the step indicators after ejer10 and leaves the earlier ones as the layout defines
        // them.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Set title
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the exception is swallowed and the view gets no frames,
            // but the later start and stop calls on it still run.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            //do nothing
        }

        ImageView ejerc = findViewById(R.id.ejer9);
        ejerc.setImageResource(R.drawable.ic_ejercicios);
        // Marks ejer9 as the current step by tinting its icon with the red colour resource.
        ejerc.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //Set DetailActivity
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                // Like the info button, this pauses the countdown before leaving, so on return the
                // user must press continue (or onStart must resume it).
                gifImageView.stopAnimation();
                isPaused = true;
                Intent elegirEntrenosIntent = new Intent(P9.this, DetailActCls.class);
                elegirEntrenosIntent.putExtra("titulo", titu);
                elegirEntrenosIntent.putExtra("desc", des);
                elegirEntrenosIntent.putExtra("gif", g);
                elegirEntrenosIntent.putExtra("video", v);
                startActivity(elegirEntrenosIntent);
            }
        });

        //Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and otherwise
        // setUpBottomBanner loads an ad whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default store holds the "pito" (whistle) and "voz" (voice) settings, both read with
        // a default of true, so both cues are on until a stored false turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String count2 = "55";
        // Parses to 55 seconds, which becomes 55000 ms below.
        duration = Integer.parseInt(count2);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so it shrinks from the opposite side as
        // progress falls.
        progressBar.setRotation(180);

        textView= (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The long literal makes the multiplication run in long, e.g. 55 × 1000 = 55000 ms, and
        // 100 is passed as the tick interval argument.
        long millis3 = duration * 1000L;
        countDownTimer = new CountDownTimer(millis3, 100){

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Scales the remaining time by the full duration, e.g. 27500 ms / (55 × 10) =
                    // 50, while the label shows 27500 / 1000 = 27 seconds.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // timeRemaining is not updated on this path, so it keeps the value from the
                    // last running tick.
                    cancel();
                }

            }

            @Override
            public void onFinish() {

                // The finish sequence plays the optional whistle, speaks the exercise name,
                // empties the bar and moves to M9 with no transition animation.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String Name = ejercicioName;
                    ttsManager.initQueue(Name);
                }

                progressBar.setProgress(0);
                Intent siguienteServicioCls = new Intent(P9.this, M9.class);
                startActivity(siguienteServicioCls);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so back does not return to this sequence.
                finishAffinity();
            }

        }.start();


        //Close
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the instance is not
                // used after creation.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store listing link as plain text through the system chooser,
                // pausing the countdown first.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continue
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    // When voice is on, speaks the resume phrase before the GIF and timer restart.
                    String Name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Name);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue cancels the paused timer and starts a new one from the last remaining
                // time stored by a tick.
                long millis2 = timeRemaining;

                // Cancelling the old timer first keeps two timers from updating the same label and
                // bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis2, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress is still divided by the full duration, so the bar resumes
                            // where it stopped: a restart from 27500 ms shows 50 again.
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer's finish, the name is spoken here only when the
                        // "voz" setting allows it.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String Name = ejercicioName;
                            ttsManager.initQueue(Name);
                        }
                        progressBar.setProgress(0);
                        Intent siguienteServicioCls = new Intent(P9.this, M9.class);
                        startActivity(siguienteServicioCls);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer notices it and cancels on its next
                // tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String Name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Name);
                };
            }
        });

        //Before
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer at its next tick and keeps onStop from
                // scheduling a resume before finish runs.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Name = ejercicio0Name;
                    ttsManager.initQueue(Name);
                }
                // Plain finish, unlike the timer's finishAffinity, so only this screen is closed.
                Intent siguienteServicioCls = new Intent(P9.this, M8.class);
                startActivity(siguienteServicioCls);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Next
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown, speaking the same name and opening the same M9
                // screen as a normal finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Name = ejercicioName;
                    ttsManager.initQueue(Name);
                }
                Intent siguienteServicioCls = new Intent(P9.this, M9.class);
                startActivity(siguienteServicioCls);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start too, restarting the GIF after onStop stopped it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which clears both flags, speaks the resume phrase when
            // voice is on and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown, so a countdown the user had already paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for a tick, because the screen is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it opens the exit dialog and pauses, like the
        // close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog. The close icon and the continue button only dismiss it, so
     * the paused countdown stays paused until the screen's continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so that the following onStop does not
                    // schedule a resume, and the user is returned to Clase6Nivel1Entreno9.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class));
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

    private void setUpBottomBanner(){
        // Builds an ad request that includes DEVICE_ID as a test device and loads it into the
        // bottom banner.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        // The listener callbacks are empty, so loading or closing an ad has no effect on this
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
    @Override
    public void onResume(){
        super.onResume();
        // Forwards the activity lifecycle to the banner, which is paused, resumed and destroyed
        // along with the activity.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Releases the banner when the activity is destroyed, including when it was hidden for
        // subscribers.
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
