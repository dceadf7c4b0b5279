/*
 * Runs one timed exercise screen: it shows the exercise title, loops its GIF from assets and
 * counts down 40 seconds, then plays a whistle, speaks the exercise name and opens M6. The pause,
 * info, share and close actions only set isPaused, and each running timer cancels itself on its
 * next tick. The continue button builds a fresh timer from timeRemaining. onStop and onStart use
 * resumeOnStart to pause a running countdown while hidden and resume it on return. Boolean
 * subscription flags stored in SharedPreferences decide whether the bottom banner is loaded and
 * whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {
    /*Variables Shared preference*/
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Returns false for any token that was never saved, so a missing entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemToken) {
        return getPreferenceObject().getBoolean(subscribeItemToken, false);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; the reader and the editor both open the same PREF_FILE
     * store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * commit() writes synchronously; its success result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemToken, boolean paymentStatus) {
        getPreferenceEditObject().putBoolean(subscribeItemToken, paymentStatus).commit();
    }

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private android.content.SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds, also used to scale the progress bar in every onTick.
     */
    private int duration;
    private AdView mBottomBanner;

    /*TTS*/
    private TTSManager ttsManager = null;

    /**
     * Set by any action that should halt the countdown; the timer only sees it on its next 100 ms
     * tick and cancels itself then.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this exercise, so onStop does not arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that was still running; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart consumes it once.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when the user steps back to the previous exercise with the left button.
     */
    String ejercicio0Name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView boton = findViewById(R.id.buttonInfoClases);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses both the animation and the countdown, and nothing here
                // resumes them when the dialog closes; the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno18(P6.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z45);

        /*
         * A continuación se almacenan en variables todos los recursos para el ejercicio que se abrirá
         * */
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        // Asset file name, used both to load the animation below and as the "gif" extra for the
        // detail screen.
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";

        TextView textViewEjercicioName = findViewById(R.id.titulo);
        textViewEjercicioName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory; if the asset cannot be opened, the exception is
            // swallowed and the view stays without an image.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView grupoMuscular = findViewById(R.id.ejer6);
        grupoMuscular.setImageResource(R.drawable.ic_ejercicios);
        grupoMuscular.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView equipment = findViewById(R.id.image);
        equipment.setImageResource(R.drawable.clases_06);


        /*
         * Un onclick en el linear layout Info abrirá el DetailActCls
         * Se envían todos los recursos del ejercicio para que se muestren en el layout del intent
         * */
        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before leaving so the countdown does not finish and jump to M6 while the
                // detail screen is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the stored monthly flag is true the banner is hidden and no ad is requested;
        // otherwise setUpBottomBanner loads it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                                            }
                                        }
        } else {
            setUpBottomBanner();
        }


        final TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Evaluates to 40, so the countdown lasts 40 seconds.
        duration = Integer.parseInt("40") + 0;
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so it empties from the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        /*
         * Inicio el TTS cuando se abre el ejercicio
         * */
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms total with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    //cancel the timer
                    cancel();
                } else {
                    //display the remaining seconds to the text view
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 0 to 100, for example 40000 / (40 * 10) = 100
                    // at the start and 20000 / 400 = 50 halfway.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    // Updated only while running, so after a pause it holds the value from the
                    // last tick before the flags were set.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {


                // The "pito" and "voz" settings both default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                /* Muestro la instrucción del ejercicio en la voz del teléfono cuando comienza*/
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M6 does not return here.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit confirmation and pauses the countdown; dismissing the dialog
                // leaves it paused.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses first so the countdown cannot finish while the share chooser is in front.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the resume by voice when the "voz" setting is on.
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captures the remaining time before the new timer starts overwriting
                // timeRemaining. For example, paused at 23450 ms gives a new 23450 ms timer whose
                // bar resumes at 23450 / 400 = 58.
                long i = timeRemaining;
                //restart CountDownTimer when play button clicked
                if (countDownTimer != null) {
                    // Cancels the previous timer so that two countdowns never tick and navigate at
                    // the same time.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(i, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            //cancel the timer
                            cancel();
                        } else {
                            //display the remaining seconds to the text view
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still scales by the full duration rather than the shortened length,
                            // so the bar continues from where it stopped instead of refilling.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }


                    // Mirrors the first timer's onFinish so that a resumed countdown ends the same
                    // way: whistle, spoken name, M6, and finishAffinity.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejerName = ejercicioName;
                            ttsManager.initQueue(ejerName);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the resume point.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer and also keeps onStop from scheduling an
                // automatic resume after navigation.
                isPaused = true;
                isCanceled = true;

                /* En caso de devolverme al anterior ejercicio, escucho la voz obtenida de la instrucciones del mismo */
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerName = ejercicio0Name;
                    ttsManager.initQueue(ejerName);
                }

                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the natural end of the countdown,
                // which uses finishAffinity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward stops this countdown the same way as going back, then opens M6
                // directly.
                isPaused = true;
                isCanceled = true;

                /* En caso de pasar al siguiente ejercicio, obtengo la voz de las instrucciones del mismo */
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);
                }
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The listener requests a new ad after each close, so another interstitial is loading for
        // the next exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {

        }
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the resume announcement and the
            // timer rebuild from timeRemaining also happen here.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and marked for resume; one the user
        // already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
    // super is not called, so back opens the exit confirmation and pauses the countdown instead of
    // closing the screen.
    new DialogCerrarRutina(P6.this);
    gifImageView.stopAnimation();
    isPaused = true;
    }

    //Creating an instance of this class opens the dialog
    private class DialogCerrarRutina {

        /**
         * Building an instance shows the dialog at once; the activity keeps no reference to it.
         * "Close" and "Continue" only dismiss it, and "Exit" leaves the workout.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog div = new Dialog(context);

            //Hide the title of the dialog. Must be set before setContentView, Always!!
            div.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside also dismisses it; the countdown stays paused until continue
            // is pressed.
            div.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            div.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //Set the custom layout
            div.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = div.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = div.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = div.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    div.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the task and returns to the Clase6Nivel1Entreno18 screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }}else{
                        // The interstitial is shown on exit only when the stored monthly flag is
                        // false.
                        mInterstitialAd.show();
                    }
                    // Marks the run as cancelled so the onStop that follows leaving does not set
                    // resumeOnStart.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    div.dismiss();
                }
            });
            div.show();
        }
    }

    /**
     * Registered as a test device in both the banner request and the interstitial request.
     */
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Called once from onCreate and again after every interstitial is closed, so a loaded ad is
     * usually ready when the exit button calls show().
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Called only when the monthly flag is false; the listener's callbacks take no action.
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

    /* Anuncios bottom banner*/
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the AdView so that banner refresh stops and
            // starts together with the screen.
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
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
