/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from the app
 * assets, counts down 25 seconds with a text readout and a progress bar, and plays a whistle and
 * speaks prompts when the count ends. Pause, resume, back, info, share and close controls all work
 * through two shared flags, isPaused and isCanceled. A running timer reads these flags on each
 * tick and cancels itself when either is set, while the last seen remaining time is kept so that
 * resume can start a fresh timer from it. Subscription flags in a private preference file decide
 * whether the bottom banner is loaded and whether closing the routine shows an interstitial ad.
 * Voice and whistle switches are read from the default shared preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.w;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.C3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Passed to addTestDevice on every ad request built in this class, which marks that device as
     * a test device for the banner and the interstitial.
     */
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793" ;
    /**
     * These image views are looked up in onCreate only to be hidden; none of them is used after
     * that.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private TTSManager ttsManager = null;
    private  TextView textView;
    private  ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Both flags are read in onTick of every timer this screen creates, so setting either one
     * stops the running countdown at its next tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private int duration;
    /**
     * Milliseconds left at the last tick that was not paused or canceled; resume starts a new
     * timer with this length, and until the first such tick it is still 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    /**
     * Name of the private preference file that holds the subscription flags, which is separate
     * from the default preferences that hold the voice and whistle switches.
     */
    public final static String PREF_FILE = "MyPrfDB";



    /* private method to get the SharedPref object */
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    /* private method to get the editor object, to edit in the prf file */
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /*
        Returns the boolean value for a given string key, if exists.
        Returns false if key does not exist in prf file.
        @return  boolean
    */
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences pref 	= getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /*
        Saves the key - value in prf file. Over writes, if key exists already
        This will overwrite existing value if key exists already.
         return void
         @param key - this is key for to find the saved value.
         @param value - value that needs to be saved against the key.
    */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes to disk synchronously on the calling thread and returns whether it
        // succeeded, but that result is discarded here.
        editor.putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.est_63);
        ejercicioDesc = getResources().getString(R.string.Desc_est_63);
        ejercicioGif = "est_63.gif";
        ejercicioVideo = "J4bK1WX5Sn8";

        // These final locals shadow the fields, and the anonymous click listeners below read these
        // captured copies.
        final String ejercicioName = M15.this.ejercicioName;
        final String ejercicioDesc = M15.this.ejercicioDesc;
        final String ejercicioGif = M15.this.ejercicioGif;
        final String ejercicioVideo = M15.this.ejercicioVideo;

        // The layout is shared with other exercise screens, so the slots this screen does not use
        // are removed with GONE, which also frees their space.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);

        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);



        //titulo
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //imagen de la clase
        ImageView imagenClase = findViewById(R.id.image);
        imagenClase.setImageResource(R.drawable.est_clases_03);

        //set images
        //imagen
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        InputStream inputStream;

        // The GIF is read fully into a byte array because GifImageView takes raw bytes; if the
        // asset is missing, the IOException is swallowed and the view stays blank.
        try{
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ignored){}

        //icono de info
        LinearLayout info = findViewById(R.id.info);
        // Opening the details screen sets isPaused, so the countdown stops at its next tick, and
        // the user has to press resume on return to carry on from timeRemaining.
        info.setOnClickListener(new View.OnClickListener(){
            public void onClick (View v){
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this );

                isPaused = true;
                Intent intent = new Intent(M15.this , DetailActCls.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                M15.this.startActivity(intent);

            }
        });

        //herramientas
        ImageView herramientas = findViewById(R.id.ejer7);
        herramientas.setImageResource(R.drawable.ic_tool_8);

        // Default preferences hold the "voz" (speech) and "pito" (whistle) switches, and each is
        // read with a default of true, so both are on until set otherwise.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; here it is 25, so the first timer runs for 25000 ms.
        duration = Integer.parseInt("25");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: if it is true, the banner is hidden (the nested
        // biyearly and yearly checks only hide it again); if it is false, the banner is loaded.
        boolean active_monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(active_monthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean active_biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(active_biyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean active_yearl = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(active_yearl) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume clears both flags before the new timer starts, because a timer that sees
                // either flag set on its first tick cancels itself.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer so that two timers do not update the same text and
                // progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, the value saved at the last live tick,
                // so the count carries on where the pause left it, with a tick every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        }else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same progress scale as the first timer: 12500 ms left with duration
                            // 25 gives 12500 / 250 = 50.
                            int progressFin = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressFin);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speech is queued only when the "voz" switch is on; ttsManager is set later in
                // onCreate, but clicks can only arrive after onCreate returns.
                if(sharedPref.getBoolean("voz", true)){
                    String nextSn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextSn);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String linkMetas = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(linkMetas);
                }
                // The timer is not canceled here directly; it cancels itself on its next tick,
                // within about 100 ms.
                isPaused = true;
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself before this activity
                // finishes.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String atras = getResources().getString(R.string.pausa);
                    String exe = ejercicioName;
                    ttsManager.initQueue(atras + exe);
                }
                // Goes to the P15 screen and closes this one, so back from there does not return
                // here.
                Intent intent = new Intent(M15.this, P15.class);
                M15.this.startActivity(intent);
                // Passing 0 for both animations switches off the window transition for this change
                // of screen.
                overridePendingTransition(0, 0);
                M15.this.finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        // There is no next control on this screen, so the right arrow is hidden.
        right.setVisibility(View.GONE);

        ImageView buttonCerrar = (ImageView)findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building a DialogCerrarRutina shows the close dialog at once, so no reference to
                // it is kept; the countdown and animation are paused while it is open.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir
        ImageView compartir = (ImageView)findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other controls, and the timer resumes only
                // through the continue button.
                isPaused = true;
                final String productURL = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent linkintent = new Intent();
                linkintent.setAction(Intent.ACTION_SEND);
                linkintent.setType("text/plain");
                linkintent.putExtra(Intent.EXTRA_TEXT,productURL);
                startActivity(Intent.createChooser(linkintent,"Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite end, so it
        // empties in that direction as the count runs down.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // The text-to-speech helper is set up before the first timer starts, and the text view and
        // progress bar are looked up just above, because onTick and onFinish use them.
        ttsManager = new TTSManager();
        ttsManager.init(M15.this);

        // duration is in seconds and the timer takes milliseconds: 1000 * 25 = 25000.
        long max = 1000 * duration;
        countDownTimer = new CountDownTimer(max, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Canceling from inside onTick ends this timer; the remaining time stays at the
                // value from the previous live tick.
                if(isPaused || isCanceled){
                    cancel();
                }else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor duration * 10 maps the full run onto 0 to 100: at 25000 ms,
                    // 25000 / 250 = 100; at 2500 ms, 2500 / 250 = 10.
                    int progressFin = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressFin);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        //Anuncio
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is built with the application context and its unit id comes from a
        // string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // When an interstitial is closed, another one is requested, so a loaded ad is ready if
        // show is called again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, so an ad may already be loaded by the time the user leaves
        // through the close dialog.
        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        // The GIF animation follows visibility: it starts when the screen becomes visible and
        // stops in onStop.
        super.onStart();
        //iniciar gif
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        //frenar gif
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the confirm dialog and pauses, as the close
        // button does.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirm dialog in its constructor; the object itself has no other
     * members.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or a touch outside, which leaves the
            // countdown paused just as the cerrar and continuar buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exiting opens the C3Act screen before this one finishes.
                    Intent intent = new Intent(getApplicationContext(), C3Act.class);
                    M15.this.startActivity(intent);
                    // As with the banner, only the monthly flag decides: if it is false, the
                    // interstitial is shown; the nested branches do nothing.
                    boolean active_monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(active_monthly) {
                        boolean active_biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(active_biyearly) {
                            boolean active_yearl = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if(active_yearl) {

                            }
                        }
                    } else {
                        //anuncio
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled stops any running timer at its next tick, and onDestroy
                    // cancels it as well.
                    isCanceled = true;

                    dialog.dismiss();
                    // This finishes the outer activity, since the dialog itself is dismissed on
                    // the line above.
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }
    /**
     * Runs when a timer reaches zero without being canceled: it empties the bar, shows the end
     * text and stops the GIF.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        //pitido final
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // The whistle and the spoken end message each follow their own preference switch, which
        // defaults to on.
        if(sharedPref.getBoolean("voz", true)) {
            String fin = getResources().getString(R.string.end);
            ttsManager.initQueue(fin);
        }

    }

    /**
     * Each call builds a new request with the test device set, and it is called once at creation
     * and again after every close of the ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly subscription flag is false; both listener callbacks are left
     * empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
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

        // The banner comes from findViewById and is null-checked before it is resumed, paused or
        // destroyed.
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
        // Cancels the countdown so that its callbacks do not touch the views of a destroyed
        // activity.
        countDownTimer.cancel();

        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
