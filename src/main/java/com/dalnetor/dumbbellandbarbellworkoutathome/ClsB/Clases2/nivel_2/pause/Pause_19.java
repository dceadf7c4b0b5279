/*
 * Runs a timed rest screen before one exercise of a superset routine: it shows that exercise's
 * title, looping GIF and a link to its details, counts down 95 seconds on a progress bar, then
 * opens the MainActivity19 workout screen and finishes the task's activities. A CountDownTimer
 * ticks every 100 ms and reads the shared isPaused and isCanceled flags on each tick, so every
 * pause path only sets a flag and the running timer cancels itself on its next tick. Resuming
 * builds a new timer from timeRemaining, which the last live tick stored. onStop pauses a running
 * countdown and onStart resumes it, and the ad banner is loaded only when the monthly subscription
 * flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_19 extends AppCompatActivity{

    /**
     * Passed to addTestDevice in setUpBottomBanner when building every ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches; both default
     * to true when unset. This store is separate from PREF_FILE, which holds the subscription
     * flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Length of the full rest in seconds. It sets the first timer's length and is the divisor for
     * the progress value, so after a resume the bar still measures against the full rest, not the
     * shortened one.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by any pause, dialog, share or navigation action; the next timer tick then cancels the
     * timer. Only continuar clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen for good, so a tick that arrives afterwards still cancels and
     * onStop does not arm a resume.
     */
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left as of the last tick that ran; continuar restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop stopped a live countdown, so onStart resumes it; a countdown the user
     * paused stays paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. The file holds booleans keyed by the SubsActivity
     * subscription ids.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored
        // here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is spoken when going back to MainActivity18; ejercicioName is spoken on
        // finish and on skip, and is shown as the title.
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        ejercicioGif = "man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";

        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read whole from assets into memory. On an IOException the error is ignored
        // and the view stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejer = findViewById(R.id.ejer19);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageHeart = findViewById(R.id.image);
        int imageResource = R.drawable.clases_b_02;
        imageHeart.setImageResource(imageResource);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the details pauses the countdown. When this screen returns, onStart restarts
        // only the GIF, and the timer waits for continuar.
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_19.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Look up the AdView as a resource and load a request.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The monthly key alone decides: ads load whenever it is false, whatever the other two
        // keys hold; the inner checks only set GONE again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    mBottomBanner.setVisibility(View.GONE);
            }


        }else{
            setUpBottomBanner();
        }

        TextView pausaText = findViewById(R.id.textPausa);
        pausaText.setText(R.string.preparate);

        // Parsed as whole seconds: "95" gives duration 95 and a first timer of 95 * 1000 = 95000
        // ms.
        final String  PREF_DURATION = "95";

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt(PREF_DURATION);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite end, so a shrinking
        // progress value drains the other way.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialised before any timer or button can call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timeCountInMilliSeconds = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet objetoDialogSuperset = new DialogInfoSuperSet(Pause_19.this);
            }
        });

        // onTick and onFinish below are repeated unchanged in continuar's timer, so a change to
        // either must be made in both.
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {
            // onTick is called every 100 milliseconds

            @Override
            public void onTick(long leftTimeInMilliseconds) {
                // Pausing never cancels the timer directly. The flag is seen here at most about
                // 100 ms later, and this tick neither redraws nor updates timeRemaining.
                if(isPaused || isCanceled){
                    cancel();
                }
                else{
                    textView.setText(String.valueOf(leftTimeInMilliseconds/1000));
                    // The value is the remaining percentage of the full rest: with duration 95 the
                    // divisor is 950, so 95000 ms gives 100, 47500 ms gives 50 and 900 ms gives 0.
                    int duration1 = (int) (leftTimeInMilliseconds/(duration*10));
                    progressBar.setProgress(duration1 );
                    timeRemaining = leftTimeInMilliseconds;
                }
            }

            // This runs only if no tick saw a pause flag first. Sound and speech follow the
            // preference switches, and the bar is cleared before navigating.
            @Override
            public void onFinish() {
                // this function will be called when the timecount is finished

                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(ejercicioName);
                progressBar.setProgress(0);

                Intent workoutIntent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(workoutIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the task, so back
                // from the workout screen does not return here.
                finishAffinity();

            }

        }.start();

        ImageView buttonMenu = findViewById(R.id.buttonClose);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. The countdown is paused behind it,
                // and dismissing the dialog does not resume it.
                DialogCerrarRutina objetoDialogoCerrar= new DialogCerrarRutina(Pause_19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Pauses the countdown and opens a system chooser to share plain text; coming
                    // back leaves the timer paused.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                    intent.putExtra(Intent.EXTRA_TEXT, body);
                    startActivity(Intent.createChooser(intent, "Share with"));
                }
            });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Also reached through performClick from onStart, so an automatic resume also
                // speaks the "continue" prompt when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String listo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(listo);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The value is copied before the old timer is cancelled, so the new timer starts
                // from the last remaining time the old one recorded.
                long timeRemain = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling first means two timers never both reach onFinish and open the
                    // workout screen twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemain, 100) {

                    @Override
                    public void onTick(long leftTimeInMilliseconds) {
                        if(isPaused || isCanceled){
                            cancel();
                        }
                        else{
                            textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                            // The same divisor is used as in the first timer: resuming at 30000 ms
                            // with duration 95 shows 30000 / 950 = 31.
                            int duration1 = (int) (leftTimeInMilliseconds/(duration*10));
                            progressBar.setProgress(duration1 );
                            timeRemaining = leftTimeInMilliseconds;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // this function will be called when the timecount is finished
                        String ejercicio = ejercicioName;

                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent workoutIntent = new Intent(Pause_19.this, MainActivity19.class);
                        startActivity(workoutIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sets the flag only; the running timer stops itself on its next tick, and the GIF
                // stops at once.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the timer cannot reach onFinish and launch
                // MainActivity19 after the previous screen opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent workoutIntent = new Intent(Pause_19.this, MainActivity18.class);
                startActivity(workoutIntent);
                overridePendingTransition(0, 0);
                // Only this activity finishes here, unlike onFinish, which calls finishAffinity.
                finish();
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping the rest goes straight to MainActivity19 and speaks the exercise name,
                // the same as a finished countdown.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);

                }
                Intent workoutIntent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(workoutIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * The animation restarts whenever the screen becomes visible again, for example after
     * returning from the detail screen. There isPaused stays set, so the countdown stays stopped
     * until continuar is tapped; a countdown that onStop paused resumes.
     */
    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is still running gets resumeOnStart. Cancelling directly instead of
     * waiting for a tick stops it while the screen is hidden.
     */
    @Override
    protected void onStop(){
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {


        // The back key never leaves directly: it pauses the countdown and asks through the close
        // dialog.
        DialogCerrarRutina objetoDialogoCerrar= new DialogCerrarRutina(Pause_19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds, wires and shows the dialog, so creating an instance is the whole
     * call; the reference is never kept.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or an outside tap dismisses the dialog like the two dismiss
            // buttons and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marking the rest canceled keeps onStop from arming a resume while this
                    // activity finishes and the level screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_2.class));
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
     * Called from onCreate only when the monthly flag is false; the AdView is looked up from the
     * layout before this runs.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on this screen.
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
        // The banner is forwarded the activity's pause, resume and destroy events. The null check
        // guards only a layout without av_bottom_banner, because the field is set in onCreate even
        // when the banner is hidden.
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
