/*
 * Runs one timed exercise screen. It shows the exercise name and a looping GIF read from assets,
 * then counts 40 seconds down on a text view and a progress bar. When the count ends it may
 * whistle and speak the name, then opens M8 and clears the task. The pause, continue, lifecycle
 * and navigation handlers all share isPaused, isCanceled and timeRemaining: a paused count is
 * rebuilt from timeRemaining rather than resumed. Subscription flags in a private preferences file
 * decide whether the bottom banner loads and whether the interstitial shows.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.C5N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.DialogInfoClases5Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Holds the exercise animation; it is stopped by every handler that pauses, and restarted by
     * continue and onStart.
     */
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * ejercicio0Name is the name spoken when moving left to M7; ejercicioName is shown as the
     * title and spoken on finish or when moving right.
     */
    private String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo;

    private TTSManager ttsManager = null;
    /**
     * Read by the running timer on every tick rather than acted on at once, so pausing takes
     * effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen while running; continue starts a fresh timer from it, so a
     * paused screen loses at most one tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the count was running, so onStart resumes automatically only after a
     * stop that interrupted an active count.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * The same literal is passed to addTestDevice in both ad requests below.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    public static final String PREF_FILE= "MyPrfDB";

    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 opens the file as private to the app; every subscription flag is read through here.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product whose flag was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String productID){
        return getPreferenceObject().getBoolean(productID,false);
    }

    /**
     * commit writes synchronously on the calling thread instead of in the background.
     */
    public void saveSubscribeItemValueToPref(String productID,boolean value){
        getPreferenceEditObject().putBoolean(productID,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked before the layout is set, so the screen is laid out in portrait only.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built with this activity as its context; the count stays paused
                // until continue is pressed.
                new DialogInfoClases5Nivel2Entreno6(P8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(ejercicioName);

        /*Gif*/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before the view receives it; if the asset cannot be
        // opened, the view is simply left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) {

        }

        // Ejercicios del dia
        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(this.getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Fondo
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Desc ejer
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout infoAct = (LinearLayout) findViewById(R.id.info);
        infoAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if ((getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            // Bottom banner Ads settings and loading
            setUpBottomBanner();
        }

        TextView desc = (TextView) findViewById(R.id.textPausa);
        desc.setText(R.string.preparate);


        // Default preferences hold the sound settings; "pito" and "voz" both count as on when
        // never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P8.this);
        // Whole seconds; 40 gives millisInFuture = 40000 below.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain in the opposite direction as the progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration is an int, so duration*1000 is computed in int before widening; 40 gives 40000.
        final long millisInFuture=duration*1000;
        final long countDownInterval=100;

        // The timer starts as soon as onCreate runs, so the count is already going when the screen
        // first appears.
        countDownTimer = new CountDownTimer(millisInFuture,countDownInterval){
            // Texto del timer inicial
            @Override
            public void onTick(long millisUnitFinished){
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, rounded down: 39999 ms shows 39.
                    textView.setText("" + millisUnitFinished / 1000);
                    // Dividing by duration*10 turns milliseconds into a percentage of the full
                    // count: with 40 s, 40000 gives 100 and 20000 gives 50.
                    int progress = (int) (millisUnitFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUnitFinished;
                } else {
                    // Pause only sets a flag, so the timer cancels itself here on its next tick,
                    // and timeRemaining keeps the last value stored while running.
                    cancel();
                }
            }

            @Override
            public void onFinish(){
                // Comprobamos el audio del timer
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P8.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio4Name = ejercicioName;
                    // Speaks the name of this exercise as the screen moves on to M8.
                    ttsManager.initQueue(ejercicio4Name);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those beneath it in the task that share
                // its affinity, so back from M8 does not return here.
                finishAffinity();
            }
        }.start();

        // Botón Cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back and close both open the same dialog and pause the count in the same way.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the chooser opens, so the count does not run out while the user is
                // sharing.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Botón Normal Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                // Restarts the animation and clears both flags before the new timer starts, so its
                // first tick is not cancelled.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // The old timer is cancelled so that only one timer ticks; two would each run
                    // onFinish and open M8 twice.
                    countDownTimer.cancel();
                }
                // The new timer runs for timeRemaining, not the full duration, but progress still
                // divides by duration*10, so the bar resumes at its old level.
                countDownTimer = new CountDownTimer(timeRemaining,countDownInterval){
                    // Texto del timer principal
                    @Override
                    public void onTick(long millisUnitFinished){
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUnitFinished / 1000);
                            int progress = (int) (millisUnitFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUnitFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish(){
                        // Like the first timer, this finish whistles only when "pito" is on and
                        // announces the name only when "voz" is on.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P8.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio5Name = ejercicioName;
                            ttsManager.initQueue(ejercicio5Name);
                        }
                        progressBar.setProgress(0);
                        // Same as the first timer's finish: clears the bar, opens M8 and closes
                        // the task beneath it.
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Botón Normal Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // No timer is cancelled here; the running timer sees isPaused on its next tick and
                // stops itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Botón Normal Izquierda
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled keeps the old timer from reaching onFinish and opening M8 while this
                // handler leaves for M7.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio8Name = ejercicio0Name;
                    ttsManager.initQueue(ejercicio8Name);
                }
                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the timer's finishAffinity, so activities
                // below it stay on the back stack.
                finish();
            }
        });

        // Botón Normal Derecha
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // The flags are set before navigating, so a tick that arrives in between cancels
                // the timer instead of running onFinish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio9Name = ejercicioName;
                    ttsManager.initQueue(ejercicio9Name);
                }
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Anuncios
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading again after each close gives the next show call a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, so one is already under way before the close dialog can call
        // show.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate as well as after each stop, so the animation plays again whenever
        // the screen comes back.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the resume also speaks the
            // continue phrase when "voz" is on and builds a fresh timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is recorded for resume; a count the user paused stays paused when
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once, without waiting for the next tick, so it cannot
            // finish and start M8 while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so back never leaves the screen without the dialog.
        new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


// ----------------------------------------------------------------------------------------------------
// AD MOB
// ----------------------------------------------------------------------------------------------------

    private void requestNewInterstitial() {
        // Built fresh for every load, marking the repeated literal as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Called only when the monthly subscription flag is false.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        // The request is passed to the banner before the listener is set; both callbacks of the
        // listener are empty.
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
        // The null checks guard the banner calls in every lifecycle method below.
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


// ----------------------------------------------------------------------------------------------------
// DIALOGOS
// ----------------------------------------------------------------------------------------------------
    //Dialogo Cerrar Rutina
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context) {
            // Built with the activity as context and shown at once; nothing keeps a reference to
            // the helper object.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes it like the close icon, and
            // the count stays paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button rutinas = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cont = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            rutinas.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Finishing the task before starting C5N2E6 leaves that routine screen as the
                    // only screen left in the task.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E6.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks beneath it change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Stops the paused timer from running on if a tick still arrives after the
                    // activity begins to close.
                    isCanceled = true;
                }
            });
            cont.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses; the count stays paused until the user presses continue.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
