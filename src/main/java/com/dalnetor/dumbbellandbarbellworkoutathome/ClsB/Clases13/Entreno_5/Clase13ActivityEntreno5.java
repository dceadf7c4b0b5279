/*
 * Shows a fixed list of nine exercises with animated GIFs, name labels and second labels, and runs
 * a single countdown that starts at 10 s; when it reaches zero it opens MainActivity1 and calls
 * finishAffinity. Tapping an exercise row opens DetailActCls with that row's title, description,
 * GIF asset name and video id. The tap also sets the shared isPaused and isCanceled flags, which
 * every timer tick checks before doing anything else. onStop and onStart share resumeOnStart so
 * that a running countdown halts when the screen is hidden and restarts from timeRemaining when it
 * returns. Subscription flags in a private preferences file decide whether the banner ad and the
 * Pro menu button appear, while the default preferences switch the whistle and the spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.UserSettingsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.ClaseB_13Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All countdown state lives in the fields below and is shared by the click listeners, the
 * anonymous CountDownTimer and the lifecycle methods.
 */
public class Clase13ActivityEntreno5 extends AppCompatActivity {

    /**
     * Filled with millisUntilFinished / 100, so 10000 ms gives 100 and the bar empties toward 0 as
     * time runs out.
     */
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, updated on every tick.
     */
    private TextView textView;
    /**
     * Holds the start label from onCreate until the first tick clears it.
     */
    private TextView textView2;
    /**
     * Default preferences, queried each time a cue is due, so a change made in the settings screen
     * takes effect at the next cue.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager  = null;
    /**
     * Set by the pause, share and exercise taps and by onStop; the next onTick that sees it
     * cancels the countdown, and timeRemaining keeps the last ticked value for resuming.
     */
    private boolean isPaused = false;
    /**
     * Set by the close, back and exercise taps. Like isPaused, it stops the countdown on its next
     * tick, and because onStop skips the auto-resume when either flag is set, coming back from
     * DetailActCls leaves the countdown halted until Continue is tapped.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds the next start() counts from: 10000 at launch, then updated on every tick. For
     * example, a pause after the tick at 6300 makes the next start run for 6.3 s.
     */
    private long timeRemaining = 10000;
    /**
     * Only one instance is kept; start() cancels the previous one before replacing it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop and consumed by onStart, which then restarts the countdown.
     */
    private boolean resumeOnStart = false;


    /**
     * Private file holding the subscription flags, kept apart from the default preferences used
     * for the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; going through the application context gives the same file
     * whichever activity asks for it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Get SharedPreferences editor object.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Opens the same PREF_FILE as getPreferenceObject, so a flag written through this editor
        // is what getSubscribeItemValueFromPref reads back.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Get purchased item value from SharedPreferences.
     *
     * @return the stored value of the purchased item
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        // A key that was never saved reads as false, so a fresh install counts as not subscribed.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * Saves the purchased item value to SharedPreferences.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit() writes synchronously on the calling thread; the boolean it returns is not
        // checked.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Assigned in onCreate; onResume, onPause and onDestroy null-check it before forwarding to the
     * AdView.
     */
    private AdView mBottomBanner;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Every findViewById below depends on the ids in this layout.
        setContentView(R.layout.activity_clase_giantset);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia7);

        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.musculo_8);

        // The nine name labels appear in display order. Each uses the same string resource as the
        // matching titu constant and the same base name as the GIF asset below, so label,
        // animation and detail screen stay paired by position.
        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.man_m8_1);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.man_m8_7);
        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.man_m8_13);

        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.barra_m8_6);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.barra_m8_9);
        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.barra_m8_16);

        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.man_m8_16);
        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.man_m8_8);
        TextView text09 = findViewById(R.id.text09);
        text09.setText(R.string.man_m8_5);


        // Each block reads a whole asset into memory with IOUtils.toByteArray, hands the bytes to
        // the GifImageView and starts playback.
        GifImageView gif01 = findViewById(R.id.gif01);

        try {
            byte[] gif = IOUtils.toByteArray(Clase13ActivityEntreno5.this.getAssets().open("man_m8_1.gif"));
            gif01.setBytes(gif);
            gif01.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif02 = findViewById(R.id.gif02);

        try {
            byte[] gif = IOUtils.toByteArray(Clase13ActivityEntreno5.this.getAssets().open("man_m8_7.gif"));
            gif02.setBytes(gif);
            gif02.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif03 = findViewById(R.id.gif03);

        try {
            byte[] gif = IOUtils.toByteArray(Clase13ActivityEntreno5.this.getAssets().open("man_m8_13.gif"));
            gif03.setBytes(gif);
            gif03.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif04 = findViewById(R.id.gif04);

        try {
            byte[] gif = IOUtils.toByteArray(Clase13ActivityEntreno5.this.getAssets().open("barra_m8_6.gif"));
            gif04.setBytes(gif);
            gif04.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif05 = findViewById(R.id.gif05);

        try {
            byte[] gif = IOUtils.toByteArray(Clase13ActivityEntreno5.this.getAssets().open("barra_m8_9.gif"));
            gif05.setBytes(gif);
            gif05.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif06 = findViewById(R.id.gif06);

        try {
            byte[] gif = IOUtils.toByteArray(Clase13ActivityEntreno5.this.getAssets().open("barra_m8_16.gif"));
            gif06.setBytes(gif);
            gif06.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif07 = findViewById(R.id.gif07);

        try {
            byte[] gif = IOUtils.toByteArray(Clase13ActivityEntreno5.this.getAssets().open("man_m8_16.gif"));
            gif07.setBytes(gif);
            gif07.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif08 = findViewById(R.id.gif08);

        try {
            byte[] gif = IOUtils.toByteArray(Clase13ActivityEntreno5.this.getAssets().open("man_m8_8.gif"));
            gif08.setBytes(gif);
            gif08.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif09 = findViewById(R.id.gif09);

        try {
            byte[] gif = IOUtils.toByteArray(Clase13ActivityEntreno5.this.getAssets().open("man_m8_5.gif"));
            gif09.setBytes(gif);
            gif09.startAnimation();
        } catch (IOException ex) {

        }

        // Each label shows a fixed 35. The countdown never reads these labels; it runs from
        // timeRemaining instead.
        TextView seconds01 = findViewById(R.id.secs01);
        seconds01.setText("35");

        TextView seconds02 = findViewById(R.id.secs02);
        seconds02.setText("35");

        TextView seconds03 = findViewById(R.id.secs03);
        seconds03.setText("35");

        TextView seconds04 = findViewById(R.id.secs04);
        seconds04.setText("35");

        TextView seconds05 = findViewById(R.id.secs05);
        seconds05.setText("35");

        TextView seconds06 = findViewById(R.id.secs06);
        seconds06.setText("35");
        
        TextView seconds07 = findViewById(R.id.secs07);
        seconds07.setText("35");

        TextView seconds08 = findViewById(R.id.secs08);
        seconds08.setText("35");

        TextView seconds09 = findViewById(R.id.secs09);
        seconds09.setText("35");

        // The whole row layout, not just its GIF, is the tap target for each exercise.
        LinearLayout btn01 = findViewById(R.id.layoutEjer01);
        LinearLayout btn02 = findViewById(R.id.layoutEjer02);
        LinearLayout btn03 = findViewById(R.id.layoutEjer03);
        LinearLayout btn04 = findViewById(R.id.layoutEjer04);
        LinearLayout btn05 = findViewById(R.id.layoutEjer05);
        LinearLayout btn06 = findViewById(R.id.layoutEjer06);
        LinearLayout btn07 = findViewById(R.id.layoutEjer07);
        LinearLayout btn08 = findViewById(R.id.layoutEjer08);
        LinearLayout btn09 = findViewById(R.id.layoutEjer09);


//01
        final String titu01 = getString(R.string.man_m8_1);
        // Titles and descriptions are resolved once here and captured as finals by the click
        // listeners below.
        final String des01 = getString(R.string.Desc_man_m8_1);
//02
        final String titu02 = getString(R.string.man_m8_7);
        final String des02 = getString(R.string.Desc_man_m8_7);
//03
        final String titu03 = getString(R.string.man_m8_13);
        final String des03 = getString(R.string.Desc_man_m8_13);
//04
        final String titu04 = getString(R.string.barra_m8_6);
        final String des04 = getString(R.string.Desc_barra_m8_6);
//05
        final String titu05 = getString(R.string.barra_m8_9);
        final String des05 = getString(R.string.Desc_barra_m8_9);
//06
        final String titu06 = getString(R.string.barra_m8_16);
        final String des06 = getString(R.string.Desc_barra_m8_16);
//07
        final String titu07 = getString(R.string.man_m8_16);
        final String des07 = getString(R.string.Desc_man_m8_16);
//08
        final String titu08 = getString(R.string.man_m8_8);
        final String des08 = getString(R.string.Desc_man_m8_8);
//09
        final String titu09 = getString(R.string.man_m8_5);
        final String des09 = getString(R.string.Desc_man_m8_5);



        // Both flags are set before leaving, so the running countdown cancels itself on its next
        // tick and onStop does not arm the auto-resume.
        btn01.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;
                        final Intent intent = new Intent(Clase13ActivityEntreno5.this, DetailActCls.class);

                            // The keys titulo, desc, gif and video must match what the detail
                            // screen reads. The gif value is the same asset name loaded above for
                            // this row.
                            intent.putExtra("titulo", titu01);
                            intent.putExtra("desc", des01);
                            intent.putExtra("gif", "man_m8_1.gif");
                            intent.putExtra("video", "pepNEunDZx4");
                            startActivity(intent);
                    }
                });

        // Same steps as the first row, using the second exercise's strings, its asset and its own
        // video id.
        btn02.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;
                        final Intent intent = new Intent(Clase13ActivityEntreno5.this, DetailActCls.class);

                            intent.putExtra("titulo", titu02);
                            intent.putExtra("desc", des02);
                            intent.putExtra("gif", "man_m8_7.gif");
                            intent.putExtra("video", "3zouEtlijSo");

                            startActivity(intent);
                    }
                });

        btn03.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;
                        final Intent intent = new Intent(Clase13ActivityEntreno5.this, DetailActCls.class);

                            intent.putExtra("titulo", titu03);
                            intent.putExtra("desc", des03);
                            intent.putExtra("gif", "man_m8_13.gif");
                            intent.putExtra("video", "PvTe4FS6EcA");

                            startActivity(intent);
                    }
                });

        btn04.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;
                        final Intent intent = new Intent(Clase13ActivityEntreno5.this, DetailActCls.class);

                            intent.putExtra("titulo", titu04);
                            intent.putExtra("desc", des04);
                            intent.putExtra("gif", "barra_m8_6.gif");
                            intent.putExtra("video", "3x9CD2-sm40");

                            startActivity(intent);
                    }
                });

        btn05.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;
                        final Intent intent = new Intent(Clase13ActivityEntreno5.this, DetailActCls.class);

                            intent.putExtra("titulo", titu05);
                            intent.putExtra("desc", des05);
                            intent.putExtra("gif", "barra_m8_9.gif");
                            intent.putExtra("video", "psuFzZ1UwhE");

                            startActivity(intent);
                    }
                });

        btn06.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;
                        final Intent intent = new Intent(Clase13ActivityEntreno5.this, DetailActCls.class);

                            intent.putExtra("titulo", titu06);
                            intent.putExtra("desc", des06);
                            intent.putExtra("gif", "barra_m8_16.gif");
                            intent.putExtra("video", "oa1nVvMlWwk");

                            startActivity(intent);
                    }
                });

        btn07.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;
                        final Intent intent = new Intent(Clase13ActivityEntreno5.this, DetailActCls.class);

                            intent.putExtra("titulo", titu07);
                            intent.putExtra("desc", des07);
                            intent.putExtra("gif", "man_m8_16.gif");
                            intent.putExtra("video", "gAW1o9027cI");

                            startActivity(intent);
                    }
                });

        btn08.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;
                        final Intent intent = new Intent(Clase13ActivityEntreno5.this, DetailActCls.class);

                            intent.putExtra("titulo", titu08);
                            intent.putExtra("desc", des08);
                            intent.putExtra("gif", "man_m8_8.gif");
                            intent.putExtra("video", "kGWLLbB3Wy0");

                            startActivity(intent);
                    }
                });

        // The last row follows the same steps; adding a row means repeating the label, the GIF
        // block, the strings and a listener with matching names.
        btn09.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;
                        final Intent intent = new Intent(Clase13ActivityEntreno5.this, DetailActCls.class);

                            intent.putExtra("titulo", titu09);
                            intent.putExtra("desc", des09);
                            intent.putExtra("gif", "man_m8_5.gif");
                            intent.putExtra("video", "LqnD4MgXw-s");

                            startActivity(intent);
                    }
                });

        // Looked up before the subscription check, because both branches below use it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden, and no ad is requested, only when the monthly flag is true; the
        // nested biyearly and yearly checks leave it GONE. In every other case setUpBottomBanner
        // requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // purchased
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // purchased
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // purchased
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            // not purchased. Show banner ad.
            setUpBottomBanner();

        }

        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, which mirrors the direction in which it fills and
        // empties.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        textView2.setText(R.string.start);
        // The TTS helper is created and initialised here, before any listener or the countdown can
        // pass it text.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView btnCerrar = findViewById(R.id.buttonClose);
        // isCanceled makes the countdown cancel itself on its next tick; after finish(),
        // ClaseB_13Activity is started as a new screen.
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), ClaseB_13Activity.class));

            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only isPaused is set. That halts the countdown and also keeps onStop from arming
                // the auto-resume, so after sharing the user resumes with Continue.
                isPaused = true;

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String ShareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, ShareSub);

                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        ImageView btnMenu = findViewById(R.id.buttonMenu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The constructor builds and shows the dialog by itself; the instance is not kept.
                new DialogMenu(Clase13ActivityEntreno5.this);

            }
        });

        ImageView btnEditar = findViewById(R.id.buttonEditar);
        btnEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The countdown is not paused here. If this screen stops while the countdown runs,
                // onStop halts it and onStart restarts it on return.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Holds the voz and pito switches, both read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Starts, or resumes from timeRemaining. onStart triggers this same button through
        // performClick.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The pause cue is queued first; the countdown itself stops on the tick that
                // follows the flag change.
                if (sharedPref.getBoolean("voz", true)) {
                    String resString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resString);
                }

                isPaused = true;
            }
        });

        // This class does not override onNewIntent, so the inherited handler runs with the launch
        // intent.
        onNewIntent(getIntent());
    }

    /**
     * A non-static inner class, so it calls this activity's preference helpers and startActivity
     * directly.
     */
    public class DialogMenu {

        DialogMenu(final Context context){

            final Dialog dialog = new Dialog(context);
            // The title bar is removed and the window background made transparent, so only the
            // custom layout is drawn.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with Back or an outside tap, not only with
            // buttonCerrar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button subs = (Button) dialog.findViewById(R.id.buttonPro);
            Button btnApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Uses the same rule as the banner: the Pro button is hidden only when the monthly
            // flag is true, and stays visible otherwise.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                // purchased
                subs.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    // purchased
                    subs.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        // purchased
                        subs.setVisibility(View.GONE);
                    }
                }

            }

            subs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the subscription screen, which is where the flags read above get their
                    // values.
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });

            btnApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens an external address with ACTION_VIEW; the system chooses the app that
                    // handles it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                    startActivity(intent);
                }
            });

            dialog.show();


        }
    }

    /**
     * Clears both flags first; otherwise the new timer's first tick would see a leftover pause or
     * cancel and stop at once.
     */
    private void start()
    {
        isPaused = false;
        isCanceled = false;

        // A fresh start counts 10000 ms, while a resume counts whatever the last tick stored.
        long time = timeRemaining;

        // Cancelling the old timer keeps two countdowns from updating the views and timeRemaining
        // at the same time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 100 ms; each tick checks the shared flags before it touches any view.
        countDownTimer = new CountDownTimer(time, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Cancelling from inside the tick is how the pause, close, back and exercise taps
                // reach the timer; timeRemaining keeps the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Shows whole seconds, truncated: 6950 ms shows 6 and sets the progress to 69.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Stored so that start() can resume from this point after a pause or onStop.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // The whistle plays only when pito is on; a missing key counts as on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the first exercise's name, the same string shown in text01, before
                    // moving on.
                    String resString = getResources().getString(R.string.man_m8_1);
                    ttsManager.initQueue(resString);
                }

                // The bar is cleared because the final tick may leave it slightly above zero.
                progressBar.setProgress(0);

                // MainActivity1 takes over the next stage of the workout.
                final Intent intent = new Intent(Clase13ActivityEntreno5.this, MainActivity1.class);

                startActivity(intent);
                // Passing zero for both animations makes the switch appear instant.
                overridePendingTransition(0, 0);

                // Finishes this activity and the ones below it in the task with the same affinity,
                // so Back from MainActivity1 does not return here.
                finishAffinity();

            }
        }.start();

        // Queued after the timer starts, on every start, including the automatic resume from
        // onStart.
        if (sharedPref.getBoolean("voz", true)) {
            String resString = getResources().getString(R.string.start2);
            ttsManager.initQueue(resString);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before performClick, so only a later onStop can arm it again.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is halted and marked for resume. A countdown
        // already stopped by a pause or cancel stays stopped when the screen comes back.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {

        // Works like the close button: the countdown is cancelled, this activity finishes and
        // ClaseB_13Activity is started.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, ClaseB_13Activity.class));

    }

    private void setUpBottomBanner() {
        // addTestDevice with DEVICE_ID marks that device for test ads.
        AdRequest adRequest = new AdRequest.Builder()
                // Check logcat output for hashed device ID to get test ads on a physical device.
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, and the listener is attached after loadAd has been
        // called.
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
        // The null check skips the forwarding if the banner view was not found in onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the AdView while the activity is paused; onResume resumes it.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the AdView together with the activity.
            mBottomBanner.destroy();
        }

    }
}
